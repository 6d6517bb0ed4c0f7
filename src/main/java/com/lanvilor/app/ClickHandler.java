/*
 * A click listener that picks its action by an integer kind and casts the stored target to the
 * type that action needs. Kind 0 opens or closes the tutorial's file menu: it stops the ripple,
 * animates the menu panel's height between 72 and 144 dp, and cross-fades the hint, footer, header
 * and overlay views. Kind 1 opens the change-name dialog, filled with the user's current names.
 * Any other kind forwards the click to SelectLocalFilesFragment.onDoneClicked. A target whose type
 * does not match its kind fails with a ClassCastException when clicked.
 */
package com.lanvilor.app;

import android.os.Bundle;
import android.view.View;

import animation.AlphaAnimator;

import app.dialogs.ChangeNameDialog;
import app.dialogs.ChangeNameDialogBinding;

import com.lanvilor.sdk.wrapper.utils.GoogleAnalyticsUtils;
import com.lanvilor.utils.UserUtils;
import com.lanvilor.utils.ViewUtils;

public final class ClickHandler implements View.OnClickListener {
    /**
     * Selects the branch in onClick: 0 expects a FileInfoBinder target, 1 an EditProfileFragment,
     * and any other value a SelectLocalFilesFragment.
     */
    public final int kind;
    public final Object target;

    public ClickHandler(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            default:
                // This is the fallback for every kind other than 0 and 1.
                SelectLocalFilesFragment.onDoneClicked((SelectLocalFilesFragment) target, v);
                break;
            case 0: {
                // If ripple is visible hide it and send event
                FileInfoBinder binder = (FileInfoBinder)target;
                TutorialFragment fragment = binder.fragment;
                if (fragment.rippleBackground.isRippleAnimationRunning()) {
                    fragment.rippleBackground.stopRippleAnimation();
                    // Send event "Menu"
                    GoogleAnalyticsUtils.getInstance().
                            trackAppEvent("Add files to search", "Menu");
                }

                // The flag is flipped before the sizes are chosen, so showMenu holds the new
                // state. Opening animates from 72 dp to 144 dp, and closing animates from 144 dp
                // back to 72 dp.
                fragment.menuOpen = !fragment.menuOpen;
                boolean showMenu = fragment.menuOpen;
                View target = fragment.menuPanel;
                int startDimension = ViewUtils.dpToPx(showMenu ? 72 : 144);
                int endDimension = ViewUtils.dpToPx(showMenu ? 144 : 72);
                // HeightAnimation takes the target height before the start height, so endDimension
                // is passed first.
                HeightAnimation animation = new HeightAnimation(fragment, target, endDimension, startDimension);
                animation.setDuration(300);
                target.startAnimation(animation);

                // Swap visible views depending on menu state
                if (fragment.menuOpen) {
                    // Hide hint and footer
                    AlphaAnimator.animateAlpha(fragment.hintView, 0, 300, View.VISIBLE);
                    AlphaAnimator.animateAlpha(fragment.footerView, 0, 300, View.VISIBLE);
                    // Show header and overlay view
                    AlphaAnimator.animateAlphaWithListener(fragment.headerView, 1.0f, 300, null);
                    AlphaAnimator.animateAlphaWithListener(fragment.overlayView, 1.0f, 300, null);
                } else {
                    // Show hint and footer
                    AlphaAnimator.animateAlphaWithListener(fragment.hintView, 1.0f, 300, null);
                    AlphaAnimator.animateAlphaWithListener(fragment.footerView, 1.0f, 300, null);
                    // Hide header and overlay view
                    AlphaAnimator.animateAlpha(fragment.headerView, 0, 300, View.VISIBLE);
                    AlphaAnimator.animateAlpha(fragment.overlayView, 0, 300, View.VISIBLE);
                }
                break;
            }
            case 1: {
                EditProfileFragment fragment = (EditProfileFragment)target;
                GoogleAnalyticsUtils.getInstance().
                        trackAppEvent("Settings", "Edit profile - Change name");
                String firstName = UserUtils.getFirstName();
                String lastName = UserUtils.getLastName();
                ChangeNameDialog dialog = new ChangeNameDialogBinding();
                Bundle args = new Bundle();
                args.putString("firstName", firstName);
                args.putString("lastName", lastName);
                // The same request code, 2, goes into the arguments and into setTargetFragment, so
                // the dialog's result reaches EditProfileFragment under that code.
                args.putInt("requestCode", 2);
                dialog.setArguments(args);
                dialog.setTargetFragment(fragment, 2);
                dialog.show(fragment.getParentFragmentManager(), "change_name");
                break;
            }
        }
    }
}
