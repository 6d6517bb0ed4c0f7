/*
 * Handles the storage case of PermissionRequest, which the dispatcher uses for its storage
 * permission set. On API 30 and later it opens the all-files-access settings screen with
 * startActivityForResult, and the answer returns through PermissionDispatcher.onActivityResult. On
 * older versions it uses the runtime dialog like the base class and is answered through
 * handleResult. Access that is already held leads straight to onGranted.
 */
package permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

import com.lanvilor.utils.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

@TargetApi(Build.VERSION_CODES.R)
public class StoragePermissionRequest extends PermissionRequest {

    public StoragePermissionRequest(CopyOnWriteArraySet<PermissionRequest> pendingRequests,
                                    String[] permissions, int requestCode,
                                    PermissionDispatcher.PermissionCallback callback) {
        super(pendingRequests, permissions, requestCode, callback);
    }

    @Override
    public PermissionRequest requestPermissions(final Activity activity) {
        // True means nothing has to be asked: all-files access is held on API 30+, or no
        // permission is missing below it.
        boolean needPermissionRequest;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            needPermissionRequest = Environment.isExternalStorageManager();
        } else {
            List<String> permissionsToRequestList = new ArrayList<>();
            for (String permission : permissions) {
                // Each permission is judged by checkStoragePermission, that is by the
                // READ_EXTERNAL_STORAGE state, not by its own name.
                boolean permissionGranted = PermissionDispatcher.checkStoragePermission() ==
                        PackageManager.PERMISSION_GRANTED;

                boolean requestPermissionRationale = false;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissionRationale = activity.shouldShowRequestPermissionRationale(permission);
                }
                if (!permissionGranted || requestPermissionRationale) {
                    permissionsToRequestList.add(permission);
                }
            }
            permissionsToRequest = new String[permissionsToRequestList.size()];
            for (int i = 0; i < permissionsToRequestList.size(); i++) {
                permissionsToRequest[i] = permissionsToRequestList.get(i);
            }
            // For example, one missing permission gives a list of size 1, so the flag is false and
            // the dialog is shown.
            needPermissionRequest = permissionsToRequestList.isEmpty();
        }

        if (!needPermissionRequest) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // The package URI opens the settings page for this app, and requestCode lets
                // onActivityResult find this request again.
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                intent.setData(uri);
                activity.startActivityForResult(intent, requestCode);
            } else {
                Log.info("StoragePermissionRequestObject",
                        text.MessageBuilder.create("Check for permissions: ")
                                .append(Arrays.toString(permissionsToRequest)).toString());
                ActivityCompat.requestPermissions(activity, permissionsToRequest, requestCode);
            }
        } else {
            Log.info("StoragePermissionRequestObject", "No need to check for permissions");
            if (callback != null) {
                pendingRequests.remove(this);
                callback.onGranted();
            }
        }
        return this;
    }

    @Override
    public int getRequestCode() {
        return requestCode;
    }
}
