/*
 * Binds the full-name screen's views and handlers onto FullNameEditActivity and reacts to a local
 * "AUTHENTICATION_SUCCESSES" broadcast. onCreate makes this instance's notifier current and
 * registers the activity as view listener along with the receiver. It then runs the parent's
 * onCreate, whose setContentView reaches onViewChanged. onViewChanged wires the continue button to
 * submitFullName, attaches editor and error-clearing listeners, and copies a full name already in
 * AuthInfo back into the field.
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
import android.widget.TextView;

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
import com.lanvilor.social.AuthInfo;
import com.lanvilor.utils.ViewUtils;
import com.lanvilor.views.TextInputErrorWatcher;
import com.google.android.material.textfield.TextInputLayout;

public final class FullNameEditActivity_
  extends FullNameEditActivity
  implements HasViews, OnViewChangedListener
{
  public static final int DEFAULT_VALUE;
  /**
   * Gets its action in onCreate and stays registered with authReceiver until onDestroy.
   */
  private final IntentFilter authIntentFilter = FilterFactory.createFilter();
  private final BroadcastReceiver authReceiver = new BroadcastReceiver()
  {
    public void onReceive(Context paramAnonymousContext, Intent paramAnonymousIntent)
    {
      // Passes ActivityFinisher.fullNameEditFinisher to Threads.runOnActivity with this activity
      // rather than finishing directly.
      Threads.runOnActivity(FullNameEditActivity_.this, ActivityFinisher.fullNameEditFinisher);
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
    // The previous static notifier is kept and restored after super.onCreate, so only this
    // activity's registration goes to viewInjector.
    OnViewChangedNotifier localViewInjector = OnViewChangedNotifier.replaceNotifier(viewInjector);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    authIntentFilter.addAction("AUTHENTICATION_SUCCESSES");
    LocalBroadcastManager.getInstance(this).registerReceiver(authReceiver, authIntentFilter);
    super.onCreate(paramBundle);
    OnViewChangedNotifier.replaceNotifier(localViewInjector);
  }
  
  public void onDestroy()
  {
    // Unregistering before super.onDestroy stops success broadcasts from reaching a destroyed
    // activity.
    LocalBroadcastManager.getInstance(this).unregisterReceiver(authReceiver);
    super.onDestroy();
  }
  
  public void onViewChanged(HasViews paramViewFinder)
  {
    // fullNameEdit and fullNameLayout are used unchecked below, so the layout must contain both
    // ids; the button is optional.
    fullNameEdit = ((TextView)paramViewFinder.internalFindViewById(R.id.fullnameTextView));
    fullNameLayout = ((TextInputLayout)paramViewFinder.internalFindViewById(R.id.fullnameTextInputLayout));
    Button localButton = (Button)paramViewFinder.internalFindViewById(R.id.continueButton);
    if (localButton != null) {
      localButton.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View paramAnonymousView)
        {
          Button localButton = (Button)paramAnonymousView;
          submitFullName();
        }
      });
    }
    fullNameEdit.setOnEditorActionListener(new FullNameEditorActionListener(this));
    // The watcher gets the same layout that submitFullName sets errors on.
    fullNameEdit.addTextChangedListener(new TextInputErrorWatcher(fullNameLayout));
    AuthInfo localAuthInfo = AuthenticatorController.getInstance().getAuthInfo();
    if (!TextUtils.isEmpty(localAuthInfo.getFullName()))
    {
      // The field is cleared, then filled with the stored name; an empty stored name leaves the
      // field as it was inflated.
      ViewUtils.setTextSafely(fullNameEdit, null);
      ViewUtils.setTextSafely(fullNameEdit, localAuthInfo.getFullName());
    }
  }
  
  public void setContentView(int paramInt)
  {
    super.setContentView(paramInt);
    // Each setContentView overload binds the views again through viewInjector.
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
  
  public static class FullNameEditIntentBuilder
    extends ActivityIntentBuilder<FullNameEditActivity_.FullNameEditIntentBuilder>
  {
    public FullNameEditIntentBuilder(Context paramContext)
    {
      super(paramContext, FullNameEditActivity_.class);
    }
    
    public PostActivityStarter startForResult(int paramInt)
    {
      // Only Activity contexts receive the request code; others start without a result.
      if ((context instanceof Activity)) {
        ((Activity)context).startActivityForResult(intent, paramInt, null);
      } else {
        context.startActivity(intent);
      }
      return new PostActivityStarter(context);
    }
  }
}
