/*
 * Reads and changes the signed-in user's profile on the server. Each profile the server returns
 * goes through saveUser, which writes it to the local user table, stores it as the current user
 * info and sends an account-updated event. resetUser is the only method that saves nothing.
 * Instances come from getInstance as the shared UserInfoUpdaterSingleton.
 */
package app.sync;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.lanvilor.cache.FileCache;
import com.lanvilor.client.CloudUser;
import com.lanvilor.platform.BatchOperation;
import com.lanvilor.platform.UserQueries;
import com.lanvilor.platform.UserStorage;
import com.lanvilor.sdk.exceptions.NotAllowedConnectionException;
import com.lanvilor.sdk.exceptions.NotAllowedRequestExecution;
import com.lanvilor.sdk.exceptions.RestIOException;
import com.lanvilor.sdk.exceptions.RestJsonSyntaxException;
import com.lanvilor.sdk.exceptions.RestStatusCodeException;
import com.lanvilor.sdk.models.UserProfile;
import com.lanvilor.sdk.upload.exceptions.UploadEmptyDataException;
import com.lanvilor.sdk.upload.exceptions.UploadLargeDataException;
import com.lanvilor.sdk.wrapper.Api;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.Log;
import com.lanvilor.utils.UserUtils;

import app.async.Threads;
import app.authflow.AvatarUpdateTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class UserInfoUpdater {

  /**
   * Every call returns the same lazily created object, built from the application context.
   */
  public static UserInfoUpdater getInstance() {
    UserInfoUpdaterSingleton instance =
        UserInfoUpdaterSingleton.getSingleton(PackageUtils.getAppContext());
    return instance;
  }

  /**
   * The order is local table first, then current-user info, then the event, so listeners run after
   * both stores hold the new profile. The batch is executed without a callback.
   */
  private void saveUser(UserProfile userProfile) {
    String userId = userProfile.getId();
    CloudUser localUser = UserQueries.findByUserId(userId);
    BatchOperation batchOperation = new BatchOperation();
    UserStorage.saveUserFromRemote(localUser, userProfile, true, batchOperation);
    batchOperation.execute(null);
    UserUtils.saveCurrentUserInfo(userProfile);
    UserUtils.sendAccountUpdatedEvent();
  }

  /**
   * Compresses the bitmap to JPEG at quality 90 in memory and uploads it. The returned profile is
   * then used to cache the bitmap under a name built from the user id and to save the user. Last,
   * an AvatarUpdateTask is posted to the main thread.
   */
  private void uploadAvatar(Bitmap bitmap)
      throws NotAllowedConnectionException, NotAllowedRequestExecution, RestIOException,
          RestJsonSyntaxException, RestStatusCodeException, UploadEmptyDataException,
          UploadLargeDataException, IOException {
    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    try {
      // If compress returns false, nothing is uploaded and no error is raised.
      if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, byteArrayOutputStream)) {
        UserProfile mUserInfo;
        mUserInfo =
            Api.getInstance().getShareBuilder().uploadPicture(byteArrayOutputStream);

        String userId = mUserInfo.getId();
        String fileName =
            FileCache.buildFileName(userId, FileCache.CacheFileType.USER_AVATAR);
        FileCache fileCache = FileCache.getInstance();
        fileCache.putBitmap(fileName, bitmap, FileCache.CacheType.USER);

        saveUser(mUserInfo);

        String id = mUserInfo.getId();
        Threads.postToMain(new AvatarUpdateTask(id, 1));
      }
    } finally {
      byteArrayOutputStream.close();
    }
  }

  /**
   * Reloads the current profile from the server and saves it locally.
   */
  public void refreshUser(boolean fill)
      throws NotAllowedConnectionException, NotAllowedRequestExecution, RestIOException,
          RestJsonSyntaxException, RestStatusCodeException {
    Api api = Api.getInstance();

    UserProfile userProfile = api.getShareBuilder().getUser();
    saveUser(userProfile);
  }

  /**
   * The request carries only first name, last name and email. What is saved locally is the
   * server's reply, not the object that was sent.
   */
  public void updateName(String firstName, String lastName, String email)
      throws NotAllowedConnectionException, NotAllowedRequestExecution, RestIOException,
          RestJsonSyntaxException, RestStatusCodeException {
    UserProfile profileUpdate = new UserProfile();
    profileUpdate.setFirstName(firstName);
    profileUpdate.setLastName(lastName);
    profileUpdate.setEmail(email);

    UserProfile userProfile;

    Api api = Api.getInstance();

    userProfile = api.getShareBuilder().updateUser(profileUpdate);

    saveUser(userProfile);
  }

  public void updateAccount(String oldPassword, String newPassword, String login)
      throws NotAllowedConnectionException, NotAllowedRequestExecution, RestIOException,
          RestJsonSyntaxException, RestStatusCodeException {
    Api api = Api.getInstance();

    UserProfile userProfile;

    // Three calls in fixed order: a login with the old password (a wrong one stops here), the
    // password change, then a login with the new password for a fresh token.
    api.loginWithPassword(login, oldPassword);
    userProfile = api.getShareBuilder().changePassword(newPassword);
    api.loginWithPassword(login, newPassword);
    saveUser(userProfile);
  }

  public void updateAvatar(String filePath)
      throws NotAllowedConnectionException, NotAllowedRequestExecution, RestIOException,
          RestJsonSyntaxException, RestStatusCodeException, UploadEmptyDataException,
          UploadLargeDataException {
    // A null or empty path removes the picture on the server and saves the profile that comes
    // back.
    if (TextUtils.isEmpty(filePath)) {
      Api api = Api.getInstance();

      UserProfile userProfile;

      userProfile = api.getShareBuilder().deletePicture();

      saveUser(userProfile);
    } else {
      File localFile = new File(filePath);

      // A missing or empty file leads to no request and no error.
      if (localFile.exists() && localFile.length() > 0L
          && localFile.exists() && localFile.length() > 0L) {
        try {
          InputStream fileInputStream = new FileInputStream(localFile);
          Bitmap bitmap;
          try {
            bitmap = BitmapFactory.decodeStream(fileInputStream);
          } finally {
            fileInputStream.close();
          }
          // decodeStream returns null for data it cannot decode. In that case the upload is
          // skipped without notice.
          if (bitmap != null) {
            uploadAvatar(bitmap);
          }
        } catch (IOException e) {
          Log.error("UpdateUserInfoService", e.getMessage(), e);
        }
      }
    }
  }

  /**
   * Only asks the server to verify the user. No profile is read or saved.
   */
  public void resetUser() throws NotAllowedConnectionException, NotAllowedRequestExecution,
      RestIOException, RestStatusCodeException {
    Api.getInstance().getShareBuilder().verifyUser();
  }
}
