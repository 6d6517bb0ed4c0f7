/*
 * Finishes ChangeAvatarDialog's setup by binding its three option views once the layout exists.
 * onCreate registers this object with its own notifier, onCreateView inflates and keeps the root
 * view, and onViewCreated fires that notifier, which calls onViewChanged to look the views up
 * through internalFindViewById and attach click listeners. onDestroyView drops the root and every
 * view reference, so none outlives the view hierarchy.
 */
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

import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.HashMap;

public final class ChangeAvatarDialogBinding extends ChangeAvatarDialog implements HasViews, OnViewChangedListener {
    
    private final OnViewChangedNotifier binder = new OnViewChangedNotifier();
    private View rootView;

    public ChangeAvatarDialogBinding() {
        new HashMap<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This binder is current only while super.onCreate runs. The earlier one is restored afterwards.
        OnViewChangedNotifier binder_ = OnViewChangedNotifier.replaceNotifier(binder);
        // registerOnViewChangedListener adds to whichever notifier is current, so it has to run
        // after the swap above to land on binder; otherwise onViewChanged would never be called.
        OnViewChangedNotifier.registerOnViewChangedListener(this);

        super.onCreate(savedInstanceState);

        OnViewChangedNotifier.replaceNotifier(binder_);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature is requested before the layout is inflated and returned, since a
        // window feature has to be requested before content is added to the window.
        requireDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        rootView = inflater.inflate(R.layout.fragment_dialog_change_avatar, container, false);
        return rootView;

    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        // Runs after onCreateView has stored rootView, so the lookups in onViewChanged can resolve
        // the ids.
        binder.notifyViewChanged(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
    // Gives null before onCreateView and after onDestroyView, since rootView is unset then.
    return rootView == null ? null : (T)rootView.findViewById(id);
}

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
        takePhotoView = null;
        galleryView = null;
        removeView = null;

    }

    @Override
    public void onViewChanged(HasViews view) {
        takePhotoView = (android.view.View) view.internalFindViewById(R.id.photoTake);
        galleryView = (android.view.View) view.internalFindViewById(R.id.photoGallery);
        removeView = (android.view.View) view.internalFindViewById(R.id.photoRemove);

        // Results travel on the activity's own intent, which outlives this dialog, so both flags
        // are cleared before a new choice can be made and stale values cannot reach the target
        // fragment.
        Intent intent = getActivity().getIntent();
        intent.removeExtra("delete_profile_image");
        intent.removeExtra("profile_image_from_gallery");
        // taking a photo is only offered on devices with a camera
        takePhotoView.setVisibility(PackageUtils.getAppContext().getPackageManager().hasSystemFeature("android.hardware.camera")
                ? View.VISIBLE : View.GONE);
        // Without a camera the take-photo view is hidden and also gets no click listener.
        if (PackageUtils.getAppContext().getPackageManager().hasSystemFeature("android.hardware.camera")) {
            takePhotoView.setOnClickListener(new AltActionClickListener(this, 1));
        }
        removeView.setOnClickListener(new k_2(this, 4));
        galleryView.setOnClickListener(new ViewClickListener(this, 2));
    }

}
