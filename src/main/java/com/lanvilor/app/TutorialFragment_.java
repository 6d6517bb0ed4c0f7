/*
 * Inflates the tutorial layout and fills the view fields of TutorialFragment through the
 * AndroidAnnotations notifier. onCreate installs viewHelper as the current notifier, registers the
 * fragment with it, and restores the previous notifier after super.onCreate. onCreateView keeps
 * the inflated root. onViewCreated then notifies, and onViewChanged looks every view up in that
 * root and calls setupViews last. Because lookups return null while rootView is unset, the fields
 * hold views only between onViewCreated and onDestroyView.
 */
package com.lanvilor.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;
/**
 * Binds the tutorial views once the root view exists and releases them in onDestroyView.
 */
public final class TutorialFragment_ extends TutorialFragment implements  HasViews, OnViewChangedListener {


    private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();
    private View rootView;

    public TutorialFragment_() {
        new HashMap<>();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Binding needs rootView from onCreateView; if it is unset, every field below becomes null.
        viewHelper.notifyViewChanged(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(viewHelper);
        // Registers into viewHelper, which was installed on the line above, so only this
        // fragment's notifyViewChanged reaches onViewChanged.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previous);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        this.rootView = inflater.inflate(R.layout.fragment_tutorial, container, false);
        return rootView;
    }

    @Override
    public void onViewChanged(HasViews viewFinder) {
        // Each field takes the view with the id on its line; an id absent from the layout leaves
        // that field null without an error.
        this.doneButton = viewFinder.internalFindViewById(R.id.buttonOk);
        this.labelView1 = viewFinder.internalFindViewById(R.id.tvShare);
        this.labelView2 = viewFinder.internalFindViewById(R.id.tvSave);
        this.labelView3 = viewFinder.internalFindViewById(R.id.tvRename);
        this.labelView4 = viewFinder.internalFindViewById(R.id.tvCopyMove);
        this.labelView5 = viewFinder.internalFindViewById(R.id.tvDelete);
        this.labelView6 = viewFinder.internalFindViewById(R.id.tvAllowSearch);
        this.menuToggle = viewFinder.internalFindViewById(R.id.layoutAllowSearch);
        this.searchCheckBox = viewFinder.internalFindViewById(R.id.cbAllowSearch);
        this.menuPanel = viewFinder.internalFindViewById(R.id.layoutItem);
        this.thumbnailView = viewFinder.internalFindViewById(R.id.imgThumbnail);
        this.nameView = viewFinder.internalFindViewById(R.id.titleTextView);
        this.sizeView = viewFinder.internalFindViewById(R.id.extra1TextView);
        this.dateView = viewFinder.internalFindViewById(R.id.extra2TextView);
        this.moreButton = viewFinder.internalFindViewById(R.id.overflowImageView);
        this.headerView = viewFinder.internalFindViewById(R.id.upShadow);
        this.overlayView = viewFinder.internalFindViewById(R.id.bottomShadow);
        this.hintView = viewFinder.internalFindViewById(R.id.bottomItemLine);
        this.footerView = viewFinder.internalFindViewById(R.id.topItemLine);
        this.menuContainer = viewFinder.internalFindViewById(R.id.menuItemsLayout);
        this.scrollView = viewFinder.internalFindViewById(R.id.scrollView);
        this.rippleBackground = viewFinder.internalFindViewById(R.id.rippleWave);
        // setupViews comes last so it can use every field assigned above.
        setupViews();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView inflates the layout and after onDestroyView clears it.
        if (rootView == null) {
            return null;
        }
        // The cast is unchecked, so a view whose class does not match the field type fails with
        // ClassCastException at the assignment in onViewChanged.
        return (T) rootView.findViewById(id);
    }

    @Override
    public void onDestroyView() {
        // super.onDestroyView runs first, while the views are still referenced; then all of them are dropped
        // so they can be collected while the fragment lives on.
        super.onDestroyView();
        this.rootView = null;
        this.doneButton = null;
        this.labelView1 = null;
        this.labelView2 = null;
        this.labelView3 = null;
        this.labelView4 = null;
        this.labelView5 = null;
        this.labelView6 = null;
        this.menuToggle = null;
        this.searchCheckBox = null;
        this.menuPanel = null;
        this.thumbnailView = null;
        this.nameView = null;
        this.sizeView = null;
        this.dateView = null;
        this.moreButton = null;
        this.headerView = null;
        this.overlayView = null;
        this.hintView = null;
        this.footerView = null;
        this.menuContainer = null;
        this.scrollView = null;
        this.rippleBackground = null;
    }
}
