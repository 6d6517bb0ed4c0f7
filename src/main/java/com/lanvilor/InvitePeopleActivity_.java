/*
 * Binds InvitePeopleActivity to its intent extra and views. onCreate installs this instance's
 * notifier, registers the listener and reads "sourceId", then runs the base onCreate; the base's
 * setContentView lands on an override here, whose notification calls onViewChanged to look up the
 * views, configure the recipient field and attach the permission listener. The earlier notifier is
 * put back afterwards, and IntentBuilder starts this class.
 */
package com.lanvilor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import com.android.ex.chips.BaseRecipientAdapter;
import com.android.ex.chips.RecipientEditTextView;
import com.lanvilor.views.ToolbarWithActionMode;
import org.androidannotations.api.builder.PostActivityStarter;

import java.util.HashMap;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.builder.ActivityIntentBuilder;

public final class InvitePeopleActivity_
    extends InvitePeopleActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public InvitePeopleActivity_() {
        new HashMap<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Replacing the notifier first makes the registration in init_ attach to
        // onViewChangedNotifier_; extras are read before super.onCreate, so sourceId is set before
        // the layout is bound.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // A missing bundle or key leaves sourceId unchanged.
        if (extras_!= null) {
            if (extras_.containsKey("sourceId")) {
                this.sourceId = ((String) extras_.getString("sourceId"));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // A new intent re-reads the extra, replacing sourceId only when the key is present.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        recipientsView = ((RecipientEditTextView) hasViews.internalFindViewById(com.lanvilor.app.R.id.newInvites));
        permissionText = ((TextView) hasViews.internalFindViewById(com.lanvilor.app.R.id.textFolderPermissionChanger));
        permissionLayout = hasViews.internalFindViewById(com.lanvilor.app.R.id.layoutFolderPermission);
        toolbar = ((ToolbarWithActionMode) hasViews.internalFindViewById(com.lanvilor.app.R.id.toolbarWithActionMode));

        // Commas separate addresses, and the adapter supplies email-address suggestions.
        recipientsView.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
        BaseRecipientAdapter adapter = new BaseRecipientAdapter(this, 10, BaseRecipientAdapter.QUERY_TYPE_EMAIL);
        recipientsView.setAdapter(adapter);
        recipientsView.setOnFocusListShrinkRecipients(true);
        recipientsView.dismissDropDownOnItemSelected(true);

        permissionLayout.setOnClickListener(permissionClickListener);
        // Focus goes to the recipient field and the keyboard is forced open so typing can start at
        // once.
        recipientsView.requestFocus();
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView variant notifies only after the content is in place, so the lookups
        // in onViewChanged can find the views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lookups go through getDelegate() rather than the activity's own findViewById.
        return getDelegate().findViewById(id);
    }

    public static class IntentBuilder
        extends ActivityIntentBuilder<InvitePeopleActivity_.IntentBuilder>
    {

        public IntentBuilder(Context context) {
            super(context, InvitePeopleActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Only an Activity context can receive a result; other contexts start the screen
            // without one and requestCode is unused.
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode, null);
            } else {
                context.startActivity(intent);
            }
            return new PostActivityStarter(context);
        }

    }

}
