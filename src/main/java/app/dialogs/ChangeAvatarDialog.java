package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.k_2;

import com.lanvilor.app.R;

import permission.PermissionDispatcher;

/**
 * Offers camera, gallery or removal of the profile image. The chosen action is reported to d0()
 * through q0 with RESULT_OK and requestCode.
 */
public class ChangeAvatarDialog extends k_2 {
    View takePhotoView;
    View galleryView;
    View removeView;

    int requestCode;

    /**
     * Puts the flag on the intent returned by F(). The binding removes it again on the next view
     * setup.
     */
    public static void onRemoveClicked(ChangeAvatarDialog avatarDialog, View v) {
        Intent intent = avatarDialog.F().getIntent();
        intent.putExtra("delete_profile_image", true);
        Fragment fragment = avatarDialog.d0();
        fragment.q0(avatarDialog.requestCode, Activity.RESULT_OK, intent);
        Dialog dialog = avatarDialog.u1();
        dialog.dismiss();
    }

    public static void onGalleryClicked(ChangeAvatarDialog avatarDialog, View v) {
        PermissionDispatcher.requestReadStorage(new ClassForNameFactory(avatarDialog));
    }

    public static void onTakePhotoClicked(ChangeAvatarDialog avatarDialog, View v) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Nothing happens when no installed activity handles ACTION_IMAGE_CAPTURE.
        if (takePictureIntent.resolveActivity(avatarDialog.F().getPackageManager()) != null) {
            Fragment fragment = avatarDialog.d0();
            // The result goes out before the camera starts, carrying F()'s intent with whatever
            // extras it holds.
            fragment.q0(avatarDialog.requestCode, Activity.RESULT_OK, avatarDialog.F().getIntent());
            Dialog dialog = avatarDialog.u1();
            dialog.dismiss();
            avatarDialog.startActivityForResult(takePictureIntent, 2001);
        }
    }

    @Override
    public void t0(Bundle savedInstanceState) {
        super.t0(savedInstanceState);
        // When G() is null, requestCode stays 0.
        if (G() != null) {
            requestCode = G().getInt("requestCode");
        }
    }

    @Override
    public View v0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        z1().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.fragment_dialog_change_avatar, container, false);
    }
}
