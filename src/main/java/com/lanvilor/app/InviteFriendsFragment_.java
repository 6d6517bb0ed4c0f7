/*
 * Generated subclass that inflates the invite layout, binds its views and sets up the send button
 * and recipient input. onCreate installs its own OnViewChangedNotifier so this fragment registers
 * as listener, and onViewCreated fires onViewChanged. A send click validates the input, toggles
 * the soft keyboard, collects the destinations of valid chips, records a referral for each, tracks
 * analytics when any were found and finishes the activity. The recipient field is given a comma
 * tokenizer and an email suggestion adapter. focusRecipientInput is re-routed as a task on the UI
 * thread.
 */
package com.lanvilor.app;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.MultiAutoCompleteTextView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.ex.chips.BaseRecipientAdapter;
import com.android.ex.chips.RecipientEditTextView;
import com.android.ex.chips.RecipientEntry;
import com.android.ex.chips.recipientchip.DrawableRecipientChip;
import com.lanvilor.sdk.wrapper.utils.GoogleAnalyticsUtils;
import com.lanvilor.syncadapter.SyncService;
import com.lanvilor.utils.ViewUtils;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.ArrayList;
import java.util.HashMap;

public final class InviteFriendsFragment_
    extends InviteFriendsFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();
    private View rootView;

    public InviteFriendsFragment_() {
        new HashMap<>();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, when rootView is null.
        return ((rootView == null) ? null : rootView.findViewById(id));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(injector);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated here without being attached to container; the fragment manager
        // adds the returned root itself.
        rootView = inflater.inflate(R.layout.fragment_invite_friends, container, false);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view fields are cleared with the view and rebound by the next onViewChanged.
        this.rootView = null;
        this.shareTextView = null;
        this.referralCodeText = null;
        this.recipientInput = null;
        this.inviteButton = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        injector.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        shareTextView = ((TextView) hasViews.internalFindViewById(R.id.message1));
        referralCodeText = ((TextView) hasViews.internalFindViewById(R.id.message2));
        hasViews.internalFindViewById(R.id.logoView);
        recipientInput = ((RecipientEditTextView) hasViews.internalFindViewById(R.id.newInvites));
        this.inviteButton = ((Button) hasViews.internalFindViewById(R.id.btnSendInvite));
        ScrollView scrollView = ((ScrollView) hasViews.internalFindViewById(R.id.scrollView));
        Button inviteButton = this.inviteButton;
        // Only the button is null-checked. recipientInput and the text views are used
        // unconditionally below, so the layout must contain them.
        if (inviteButton != null) {
            inviteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    InviteFriendsFragment_ fragment = InviteFriendsFragment_.this;
                    // Validation runs before the recipients are read below.
                    fragment.recipientInput.performValidation();
                    ((InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                    ArrayList<String> destinations = new ArrayList<>();
                    DrawableRecipientChip[] chips = fragment.recipientInput.getRecipients();
                    // Only chips whose entry is valid are collected, and one invite
                    // is sent per collected value.
                    for (DrawableRecipientChip chip : chips) {
                        RecipientEntry entry = chip.getEntry();
                        if (entry.isValid()) {
                            destinations.add(entry.getDestination());
                        }
                    }
                    // Nothing here removes duplicates, so the same destination held by two chips
                    // gives two addReferral calls.
                    for (String destination : destinations) {
                        SyncService.addReferral(destination);
                    }
                    // With no valid chips nothing is sent or tracked, but the activity still
                    // finishes below.
                    if (!destinations.isEmpty()) {
                        GoogleAnalyticsUtils.getInstance().trackAppEvent("Referral", "Popup - Send invite");
                    }
                    fragment.getActivity().finish();
                }
            });
        }
        ViewUtils.prepareTextView(shareTextView);
        ViewUtils.prepareTextView(referralCodeText);
        // Entries in the recipient field are split on commas.
        recipientInput.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
        // The adapter is built with the email query type, so suggestions come from email
        // addresses.
        BaseRecipientAdapter adapter = new BaseRecipientAdapter(getActivity(), 10, BaseRecipientAdapter.QUERY_TYPE_EMAIL);
        recipientInput.setAdapter(adapter);
        recipientInput.setOnFocusListShrinkRecipients(true);
        recipientInput.dismissDropDownOnItemSelected(true);
    }

    @Override
    protected void focusRecipientInput() {
        // The superclass's focusRecipientInput is posted to the UI thread with an empty id and
        // zero delay instead of running directly, whichever thread calls it.
        UiThreadExecutor.runTask(
            "",
            new Runnable() {
                @Override
                public void run() {
                    InviteFriendsFragment_.super.focusRecipientInput();
                }
            },
            0L);
    }

}
