/*
 * Binds the email entry screen's views and listeners onto EmailEditActivity, and hands off to a
 * finisher when a local success broadcast arrives. onCreate makes this instance's notifier current
 * and registers the activity and the receiver. It then runs the parent's onCreate, so a
 * setContentView made there reaches onViewChanged. onViewChanged wires the views, prefills the
 * login kept in the shared AuthInfo and starts SmartLock only while the field is still empty. The
 * nested builder starts this screen.
 */
package com.lanvilor.activities.authenticator;

import app.dispatch.FilterFactory;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import app.async.Threads;
import app.authflow.ActivityFinisher;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import com.lanvilor.app.R;
import com.lanvilor.controllers.AuthenticatorController;
import com.lanvilor.controllers.SmartLockController;
import com.lanvilor.social.AuthInfo;
import com.lanvilor.utils.ViewUtils;
import com.lanvilor.views.TextInputErrorWatcher;
import com.google.android.material.textfield.TextInputLayout;

public final class EmailEditActivity_
  extends EmailEditActivity
  implements HasViews, OnViewChangedListener
{
  public static final int DEFAULT_VALUE;
  /**
   * onCreate adds the "AUTHENTICATION_SUCCESSES" action to this filter and registers it with
   * authReceiver; onDestroy drops the receiver again.
   */
  private final IntentFilter authIntentFilter = FilterFactory.createFilter();
  private final BroadcastReceiver authReceiver = new BroadcastReceiver()
  {
    public void onReceive(Context paramAnonymousContext, Intent paramAnonymousIntent)
    {
      // Rather than finishing the screen itself, the receiver passes
      // ActivityFinisher.emailEditFinisher to Threads.runOnActivity along with this activity.
      Threads.runOnActivity(EmailEditActivity_.this, ActivityFinisher.emailEditFinisher);
    }
  };
  private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();
  
  static
  {
    DEFAULT_VALUE = 0;
  }
  
  public <T extends View> T internalFindViewById(int paramInt)
  {
    return (T)(View)getDelegate().findViewById(paramInt);
  }
  
  public void onCreate(Bundle paramBundle)
  {
    // The previous static notifier is kept so it can be restored after super.onCreate; in between,
    // registration lands on viewInjector.
    OnViewChangedNotifier localViewInjector = OnViewChangedNotifier.replaceNotifier(viewInjector);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    authIntentFilter.addAction("AUTHENTICATION_SUCCESSES");
    // The receiver is registered before super.onCreate and is only removed in onDestroy.
    LocalBroadcastManager.getInstance(this).registerReceiver(authReceiver, authIntentFilter);
    // A setContentView call inside the parent's onCreate goes through the overrides below, so the
    // views are bound before this returns.
    super.onCreate(paramBundle);
    OnViewChangedNotifier.replaceNotifier(localViewInjector);
  }
  
  public void onDestroy()
  {
    LocalBroadcastManager.getInstance(this).unregisterReceiver(authReceiver);
    super.onDestroy();
  }
  
  public void onViewChanged(HasViews paramViewFinder)
  {
    // emailField and emailLayout are used without null checks, so any layout set here must contain
    // both ids; the continue button is optional.
    emailField = ((android.widget.AutoCompleteTextView)paramViewFinder.internalFindViewById(R.id.emailTextView));
    emailLayout = ((TextInputLayout)paramViewFinder.internalFindViewById(R.id.emailTextInputLayout));
    nextButton = ((Button)paramViewFinder.internalFindViewById(R.id.continueButton));
    if (nextButton != null) {
      nextButton.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View paramAnonymousView)
        {
          validateAndSubmitEmail();
        }
      });
    }
    emailField.setOnEditorActionListener(new EditorActionDispatcher(this, EditorActionDispatcher.EMAIL));
    emailField.addTextChangedListener(new TextInputErrorWatcher(emailLayout));
    AuthInfo localAuthInfo = AuthenticatorController.getInstance().getAuthInfo();
    if (!TextUtils.isEmpty(localAuthInfo.getLogin()))
    {
      // The field is cleared, then filled with the stored login, and the cursor is placed after
      // it: a 14-character login puts the selection at 14.
      ViewUtils.setTextSafely(emailField, null);
      ViewUtils.setTextSafely(emailField, localAuthInfo.getLogin());
      emailField.setSelection(localAuthInfo.getLogin().length());
    }
    // Runs only when no login was prefilled and no controller exists yet, so a later
    // setContentView does not create a second one; both listeners are attached before the
    // controller's onCreate.
    if ((TextUtils.isEmpty(emailField.getText())) && (smartLockController == null))
    {
      smartLockController = SmartLockController.getInstance(this);
      smartLockController.setCredentialSmartLockListener(new EmailEditSmartLockListener(this));
      smartLockController.setConnectionCallback(new EmailEditConnectionListener(this));
      smartLockController.onCreate();
    }
  }
  
  public void setContentView(int paramInt)
  {
    super.setContentView(paramInt);
    viewInjector.notifyViewChanged(this);
  }
  
  public void setContentView(View paramView, ViewGroup.LayoutParams paramLayoutParams)
  {
    super.setContentView(paramView, paramLayoutParams);
    viewInjector.notifyViewChanged(this);
  }
  
  public void setContentView(View paramView)
  {
    super.setContentView(paramView);
    viewInjector.notifyViewChanged(this);
  }
  
  public static class EmailEditIntentBuilder
    extends ActivityIntentBuilder<EmailEditActivity_.EmailEditIntentBuilder>
  {
    public EmailEditIntentBuilder(Context paramContext)
    {
      super(paramContext, EmailEditActivity_.class);
    }
    
    public PostActivityStarter startForResult(int paramInt)
    {
      // An Activity context passes the request code to startActivityForResult; any other context
      // starts the screen plainly and drops the code.
      if ((context instanceof Activity)) {
        ((Activity)context).startActivityForResult(intent, paramInt, null);
      } else {
        context.startActivity(intent);
      }
      return new PostActivityStarter(context);
    }
  }
}
