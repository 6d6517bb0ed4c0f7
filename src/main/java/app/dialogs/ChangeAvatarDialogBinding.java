package app.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.artifex.mupdfdemo.k_2;
import com.lanvilor.ViewClickListener;
import com.lanvilor.app.R;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;

import listeners.AltActionClickListener;

import views.ViewChangedListener;
import views.ViewFinder;
import views.ViewInjector;

import java.util.HashMap;

/**
 * Binds the three option views from the inflated layout and wires their clicks.
 */
public final class ChangeAvatarDialogBinding extends ChangeAvatarDialog implements ViewFinder, ViewChangedListener {
    
    private final ViewInjector binder = new ViewInjector();
    private View rootView;

    public ChangeAvatarDialogBinding() {
        new HashMap<>();
    }

    @Override
    public void t0(Bundle savedInstanceState) {
        // This binder is current only while super.t0 runs. The earlier one is restored afterwards.
        ViewInjector binder_ = ViewInjector.exchange(binder);
        ViewInjector.activate(this);

        super.t0(savedInstanceState);

        ViewInjector.exchange(binder_);

    }

    @Override
    public View v0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        z1().requestWindowFeature(Window.FEATURE_NO_TITLE);

        rootView = inflater.inflate(R.layout.fragment_dialog_change_avatar, container, false);
        return rootView;

    }

    @Override
    public void H0(View rootView, Bundle savedInstanceState) {
        binder.inject(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
    // Gives null before v0 and after x0, since rootView is unset then.
    return rootView == null ? null : (T)rootView.findViewById(id);
}

    @Override
    public void x0() {
        super.x0();
        // Drops the view references so nothing still points at the destroyed layout.
        rootView = null;
        takePhotoView = null;
        galleryView = null;
        removeView = null;

    }

    @Override
    public void onViewChanged(ViewFinder view) {
        takePhotoView = (android.view.View) view.internalFindViewById(R.id.photoTake);
        galleryView = (android.view.View) view.internalFindViewById(R.id.photoGallery);
        removeView = (android.view.View) view.internalFindViewById(R.id.photoRemove);

        // Clears extras left by an earlier choice so they do not ride along on the next result.
        Intent intent = F().getIntent();
        intent.removeExtra("delete_profile_image");
        intent.removeExtra("profile_image_from_gallery");
        // taking a photo is only offered on devices with a camera
        takePhotoView.setVisibility(PackageUtils.getAppContext().getPackageManager().hasSystemFeature("android.hardware.camera")
                ? View.VISIBLE : View.GONE);
        // This is the same check as the visibility above: without a camera, the hidden view also
        // gets no listener.
        if (PackageUtils.getAppContext().getPackageManager().hasSystemFeature("android.hardware.camera")) {
            takePhotoView.setOnClickListener(new AltActionClickListener(this, 1));
        }
        removeView.setOnClickListener(new k_2(this, 4));
        galleryView.setOnClickListener(new ViewClickListener(this, 2));
    }

}
