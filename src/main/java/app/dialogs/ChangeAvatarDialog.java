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
import androidx.fragment.app.DialogFragment;

import com.lanvilor.app.R;

import permission.PermissionDispatcher;

/**
 * Offers camera, gallery or removal of the profile image. The chosen action is reported to getTargetFragment()
 * through onActivityResult with RESULT_OK and requestCode.
 */
public class ChangeAvatarDialog extends DialogFragment {
    View takePhotoView;
    View galleryView;
    View removeView;

    int requestCode;

    /**
     * Puts the flag on the intent returned by getActivity(). The binding removes it again on the next view
     * setup.
     */
    public static void onRemoveClicked(ChangeAvatarDialog avatarDialog, View v) {
        Intent intent = avatarDialog.getActivity().getIntent();
        intent.putExtra("delete_profile_image", true);
        Fragment fragment = avatarDialog.getTargetFragment();
        fragment.onActivityResult(avatarDialog.requestCode, Activity.RESULT_OK, intent);
        Dialog dialog = avatarDialog.getDialog();
        dialog.dismiss();
    }

    public static void onGalleryClicked(ChangeAvatarDialog avatarDialog, View v) {
        PermissionDispatcher.requestReadStorage(new ProfileGalleryResultAction(avatarDialog));
    }

    public static void onTakePhotoClicked(ChangeAvatarDialog avatarDialog, View v) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Nothing happens when no installed activity handles ACTION_IMAGE_CAPTURE.
        if (takePictureIntent.resolveActivity(avatarDialog.getActivity().getPackageManager()) != null) {
            Fragment fragment = avatarDialog.getTargetFragment();
            // The target fragment starts the camera, so the captured image's result reaches it with
            // 2001.
            Dialog dialog = avatarDialog.getDialog();
            dialog.dismiss();
            fragment.startActivityForResult(takePictureIntent, 2001);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When getArguments() is null, requestCode stays 0.
        if (getArguments() != null) {
            requestCode = getArguments().getInt("requestCode");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        requireDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.fragment_dialog_change_avatar, container, false);
    }
}
