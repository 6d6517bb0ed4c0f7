/*
 * Generated subclass that binds the edit-profile views and attaches their click handlers. onCreate
 * installs its own OnViewChangedNotifier around super.onCreate so that this fragment registers as
 * listener. The superclass inflates the layout, and onCreateView keeps its root for id lookups.
 * onViewCreated then fires onViewChanged, which binds the fields, sets the toolbar title,
 * refreshes the profile views and wires the four rows; onDestroyView clears the fields again. Two
 * builders both produce this subclass.
 */
package com.lanvilor.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.authflow.AuthClickHandler;

import com.artifex.mupdfdemo.MultiTargetClickListener;
import com.artifex.mupdfdemo.SecondaryClickListener;
import com.makeramen.roundedimageview.RoundedImageView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.HashMap;

public final class EditProfileActivityFragment_
    extends EditProfileFragment
    implements HasViews, OnViewChangedListener
{

    public final static int FLAG_NONE = 0;
    /**
     * Receives this fragment as listener during onCreate and calls its onViewChanged from
     * onViewCreated.
     */
    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();
    private View rootView;

    public EditProfileActivityFragment_() {
        new HashMap<>();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, when rootView is null.
        return ((rootView == null) ? null : rootView.findViewById(id));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous global notifier is restored right after super.onCreate, so only
        // registrations made during this creation reach injector.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(injector);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the fields drops references to the destroyed views; they stay null until the
        // next onViewChanged.
        this.rootView = null;
        this.nameText = null;
        this.emailText = null;
        this.profileNameRow = null;
        this.emailRow = null;
        this.passwordRow = null;
        this.avatarRow = null;
        this.avatarImage = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        injector.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        nameText = ((TextView) hasViews.internalFindViewById(R.id.textUserName));
        emailText = ((TextView) hasViews.internalFindViewById(R.id.textUserEmail));
        // The row with id layoutChangeEmail opens the change-email dialog and the row with id
        // layoutChangeName the change-name dialog, whatever the field names say.
        profileNameRow = ((RelativeLayout) hasViews.internalFindViewById(R.id.layoutChangeEmail));
        emailRow = ((RelativeLayout) hasViews.internalFindViewById(R.id.layoutChangeName));
        passwordRow = ((RelativeLayout) hasViews.internalFindViewById(R.id.layoutChangePassword));
        avatarRow = ((RelativeLayout) hasViews.internalFindViewById(R.id.layoutChangeAvatar));
        avatarImage = ((RoundedImageView) hasViews.internalFindViewById(R.id.imgAvatar));
        // The title and refreshProfileViews() run after every field is bound and before any click
        // listener is attached.
        getToolbar().setTitleRes(R.string.title_activity_edit_profile);
        refreshProfileViews();
        // Each listener gets this fragment and a numeric code and handles the click in its own
        // class. The number 1 goes to two different listener types. A row id missing from the
        // layout would leave its field null and fail here.
        profileNameRow.setOnClickListener(new SecondaryClickListener(this, 3));
        emailRow.setOnClickListener(new ClickHandler(this, 1));
        passwordRow.setOnClickListener(new MultiTargetClickListener(this, 7));
        avatarRow.setOnClickListener(new AuthClickHandler(this, 1));
    }

    /**
     * The same builder under the name the activity's generated code uses.
     */
    public static class Builder
        extends FragmentBuilder<Builder, EditProfileFragment> {

        @Override
        public EditProfileFragment build() {
            // Creates the generated subclass and copies args into its arguments, exactly as the
            // other builder does.
            EditProfileActivityFragment_ fragment = new EditProfileActivityFragment_();
            fragment.setArguments(args);
            return fragment;
        }
    }

    /**
     * A second builder with the same behaviour as Builder; either one creates the fragment.
     */
    public static class EditProfileFragmentBuilder
        extends FragmentBuilder<EditProfileFragmentBuilder, EditProfileFragment> {

        @Override
        public EditProfileFragment build() {
            EditProfileActivityFragment_ fragment = new EditProfileActivityFragment_();
            fragment.setArguments(args);
            return fragment;
        }

    }

}
