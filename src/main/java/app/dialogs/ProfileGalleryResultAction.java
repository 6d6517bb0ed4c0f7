/*
 * Once the permission is granted, reports a gallery choice to the avatar dialog's target fragment
 * as a successful result, then closes the dialog.
 */
package app.dialogs;

import android.content.Intent;

import permission.PermissionDispatcher;

class ProfileGalleryResultAction extends PermissionDispatcher.ToastDeniedCallback {
    final ChangeAvatarDialog fragment;

    ProfileGalleryResultAction(ChangeAvatarDialog changeAvatarDialog) {
        this.fragment = changeAvatarDialog;
    }

    @Override // permission.PermissionDispatcher.ToastDeniedCallback
    public void onGranted() {
        Intent intent = this.fragment.getActivity().getIntent();
        intent.putExtra("profile_image_from_gallery", true);
        // -1 is the value of Activity.RESULT_OK; the activity's own intent, now carrying the
        // gallery flag, is passed as the result data.
        this.fragment.getTargetFragment().onActivityResult(this.fragment.requestCode, -1, intent);
        this.fragment.getDialog().dismiss();
    }
}
