/*
 * Invite-friends screen that inflates its layout, sets the action bar title and back icon, and
 * focuses the recipient field when the launching intent asks for it. Its menu is emptied each time
 * it is prepared. Leaving through the home button, or through the Searchable hook, records a
 * referral popup close event.
 */
package com.lanvilor.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.preview.LegacyMenuFragment;
import app.preview.Searchable;

import com.android.ex.chips.RecipientEditTextView;
import com.lanvilor.sdk.wrapper.utils.DoubleTapGuard;
import com.lanvilor.sdk.wrapper.utils.GoogleAnalyticsUtils;

public class InviteFriendsFragment extends LegacyMenuFragment implements Searchable {

    RecipientEditTextView recipientInput;
    TextView referralCodeText;
    Button inviteButton;
    TextView shareTextView;

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        // Removes every item each time the menu is prepared, so this screen shows no actions.
        menu.clear();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            GoogleAnalyticsUtils.getInstance().trackAppEvent("Referral", "Popup - Close");
            getActivity().finish();
            return true;
        }
        return false;
    }

    protected void focusRecipientInput() {
        // The input_focused extra defaults to false, so the field is focused only on request.
        boolean isInputFocused = getActivity().getIntent().getBooleanExtra("input_focused", false);
        if (isInputFocused) {
            recipientInput.requestFocus();
        }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The cast needs an AppCompatActivity host; when there is no action bar, the title and
        // icon are skipped.
        final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.invite_friends);
            actionBar.setHomeAsUpIndicator(R.drawable.back_white);
        }
        focusRecipientInput();
    }

    @Override
    public boolean isSearchable() {
        // Returns true either way; the close event is logged only when
        // DoubleTapGuard.allowFragmentTap allows it.
        if (!DoubleTapGuard.allowFragmentTap(this)) {
            return true;
        }
        GoogleAnalyticsUtils.getInstance().trackAppEvent("Referral", "Popup - Close");
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_invite_friends, container, false);
    }
}
