/*
 * Binds the password screen's views and handlers onto EnterPasswordEditActivity and reacts to
 * local authentication broadcasts. onCreate makes this instance's notifier current and registers
 * the activity as view listener. It also registers a success receiver and a failure receiver, then
 * runs the parent's onCreate, whose setContentView binds the views through onViewChanged. The
 * continue button and the forgot-password link both pass their work on: the button to a
 * SubmitPasswordCallback, the link to the controller's resetPassword with a
 * ResetPasswordResultCallback. onDestroy removes both receivers.
 */
package com.lanvilor.activities.authenticator;

import app.dispatch.ContentSwapCallback;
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
import android.widget.EditText;
import android.widget.TextView;

import app.async.Threads;
import app.authflow.EnterPasswordEditorListener;
import app.authflow.LoginScreenCloser;
import app.login.SubmitPasswordCallback;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import com.lanvilor.app.R;
import com.lanvilor.controllers.AuthenticatorController;
import com.lanvilor.social.AuthInfo;
import com.lanvilor.utils.ProgressDialogUtils;
import com.lanvilor.utils.ViewUtils;
import com.lanvilor.views.TextInputErrorWatcher;
import com.google.android.material.textfield.TextInputLayout;

public final class EnterPasswordEditActivity_
  extends EnterPasswordEditActivity
  implements HasViews, OnViewChangedListener
{
  public static final int DEFAULT_VALUE;
  private final IntentFilter authIntentFilter = FilterFactory.createFilter();
  private final BroadcastReceiver authReceiver = new BroadcastReceiver()
  {
    public void onReceive(Context paramAnonymousContext, Intent paramAnonymousIntent)
    {
      // On success, LoginScreenCloser.enterPasswordCloser is handed to Threads.runOnActivity
      // together with this activity.
      Threads.runOnActivity(EnterPasswordEditActivity_.this, LoginScreenCloser.enterPasswordCloser);
    }
  };
  /**
   * Unlike authIntentFilter, this is a plain new filter; onCreate gives it only the
   * "AUTHENTICATION_FAILED" action.
   */
  private final IntentFilter failIntentFilter = new IntentFilter();
  private final BroadcastReceiver failReceiver = new BroadcastReceiver()
  {
    public void onReceive(Context paramAnonymousContext, Intent paramAnonymousIntent)
    {
      // On failure, a ContentSwapCallback built for this activity is handed to
      // Threads.runOnActivity.
      Threads.runOnActivity(EnterPasswordEditActivity_.this, new ContentSwapCallback(EnterPasswordEditActivity_.this, 2));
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
    // This swap makes the registration land on viewInjector; the old notifier comes back after the
    // parent's onCreate, whose setContentView triggers onViewChanged.
    OnViewChangedNotifier localViewInjector = OnViewChangedNotifier.replaceNotifier(viewInjector);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    authIntentFilter.addAction("AUTHENTICATION_SUCCESSES");
    failIntentFilter.addAction("AUTHENTICATION_FAILED");
    // Both receivers are registered before super.onCreate, and onDestroy must remove both; one
    // left out there would stay registered after the activity is gone.
    LocalBroadcastManager.getInstance(this).registerReceiver(authReceiver, authIntentFilter);
    LocalBroadcastManager.getInstance(this).registerReceiver(failReceiver, failIntentFilter);
    super.onCreate(paramBundle);
    OnViewChangedNotifier.replaceNotifier(localViewInjector);
  }
  
  public void onDestroy()
  {
    LocalBroadcastManager.getInstance(this).unregisterReceiver(authReceiver);
    LocalBroadcastManager.getInstance(this).unregisterReceiver(failReceiver);
    super.onDestroy();
  }
  
  public void onViewChanged(HasViews paramViewFinder)
  {
    // passwordEdit and passwordLayout are used without null checks, so the layout must contain
    // those ids; the link and the continue button are optional.
    passwordEdit = ((EditText)paramViewFinder.internalFindViewById(R.id.passwordTextView));
    passwordLayout = ((TextInputLayout)paramViewFinder.internalFindViewById(R.id.enterPasswordLayout));
    forgotPasswordLink = ((TextView)paramViewFinder.internalFindViewById(R.id.textForgotPassword));
    continueButton = ((Button)paramViewFinder.internalFindViewById(R.id.continueButton));
    if (forgotPasswordLink != null) {
      forgotPasswordLink.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View paramAnonymousView)
        {
          final TextView localTextView = (TextView)paramAnonymousView;
          // The progress message appears before the reset request starts, and this listener does
          // not hide it.
          ProgressDialogUtils.showMessageById(EnterPasswordEditActivity_.this, R.string.account_authorization_in_progress);
          AuthenticatorController.getInstance().resetPassword(new ResetPasswordResultCallback(EnterPasswordEditActivity_.this));
        }
      });
    }
    if (continueButton != null) {
      continueButton.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View paramAnonymousView)
        {
          Button localButton = (Button)paramAnonymousView;
          // Continue does not call submitPassword directly. It posts SubmitPasswordCallback to
          // this activity.
          Threads.runOnActivity(EnterPasswordEditActivity_.this, new SubmitPasswordCallback(EnterPasswordEditActivity_.this));
        }
      });
    }
    passwordEdit.setOnEditorActionListener(new EnterPasswordEditorListener(this));
    passwordEdit.addTextChangedListener(new TextInputErrorWatcher(passwordLayout));
    AuthInfo localAuthInfo = AuthenticatorController.getInstance().getAuthInfo();
    // Only a non-empty stored password is copied back, after the field is cleared, so a password
    // already kept in AuthInfo reappears when the views are bound.
    if (!TextUtils.isEmpty(localAuthInfo.getPassword()))
    {
      ViewUtils.setTextSafely(passwordEdit, null);
      ViewUtils.setTextSafely(passwordEdit, localAuthInfo.getPassword());
    }
  }
  
  public void setContentView(int paramInt)
  {
    super.setContentView(paramInt);
    // Each setContentView overload notifies viewInjector, so the views are bound again after the
    // layout changes.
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
  
  public static class EnterPasswordEditIntentBuilder
    extends ActivityIntentBuilder<EnterPasswordEditActivity_.EnterPasswordEditIntentBuilder>
  {
    public EnterPasswordEditIntentBuilder(Context paramContext)
    {
      super(paramContext, EnterPasswordEditActivity_.class);
    }
    
    public PostActivityStarter startForResult(int paramInt)
    {
      // The request code only reaches startActivityForResult for an Activity context; otherwise
      // the screen is started plainly.
      if ((context instanceof Activity)) {
        ((Activity)context).startActivityForResult(intent, paramInt, null);
      } else {
        context.startActivity(intent);
      }
      return new PostActivityStarter(context);
    }
  }
}
