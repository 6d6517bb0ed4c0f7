/*
 * Binds ForgotPasswordActivity's views and reads the "username" extra into its username field. The
 * extra is read before the parent's onCreate and again on every setIntent. As a result, username
 * is already set when setContentView triggers onViewChanged. onViewChanged copies it into the
 * email field and turns the shared account layout into an email-only reset form. The nested
 * builder starts this screen.
 */
package com.lanvilor.activities.authenticator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import com.lanvilor.app.R;

import java.util.HashMap;

public final class ForgotPasswordActivity_
  extends ForgotPasswordActivity
  implements HasViews, OnViewChangedListener
{
  private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();
  
  public ForgotPasswordActivity_()
  {
    new HashMap();
  }
  
  private void readUsernameExtra()
  {
    // Only a present "username" key overwrites username; with no extras or no key the old value
    // stays, which is null on first launch.
    Bundle localBundle = getIntent().getExtras();
    if ((localBundle != null) && (localBundle.containsKey("username"))) {
      username = localBundle.getString("username");
    }
  }
  
  public <T extends View> T internalFindViewById(int paramInt)
  {
    return (T)(View)getDelegate().findViewById(paramInt);
  }
  
  public void onCreate(Bundle paramBundle)
  {
    // Makes viewInjector current so that this activity registers on it; the prior notifier is
    // restored afterwards.
    OnViewChangedNotifier localViewInjector = OnViewChangedNotifier.replaceNotifier(viewInjector);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    // Must run before super.onCreate, because that calls setContentView, which binds the views and
    // writes username into emailEdit.
    readUsernameExtra();
    super.onCreate(paramBundle);
    OnViewChangedNotifier.replaceNotifier(localViewInjector);
  }
  
  public void onViewChanged(HasViews paramViewFinder)
  {
    // None of these six lookups is null-checked, so the layout must contain every one of them.
    userNameLayout = paramViewFinder.internalFindViewById(R.id.layoutUserName);
    emailEdit = ((EditText)paramViewFinder.internalFindViewById(R.id.editEmail));
    passwordEdit = ((EditText)paramViewFinder.internalFindViewById(R.id.editPassword));
    actionButton = ((Button)paramViewFinder.internalFindViewById(R.id.btnAction));
    termsView = ((TextView)paramViewFinder.internalFindViewById(R.id.textTerms));
    forgotPasswordView = ((TextView)paramViewFinder.internalFindViewById(R.id.btnForgotPassword));
    // The username row, password, terms and forgot link are hidden, leaving only
    // email and the action button.
    userNameLayout.setVisibility(View.GONE);
    // A null username leaves the field empty.
    emailEdit.setText(username);
    passwordEdit.setVisibility(View.GONE);
    actionButton.setText(getString(R.string.reset_password));
    // Clicks go to the parent's onClick, which reacts only to this button.
    actionButton.setOnClickListener(this);
    termsView.setVisibility(View.GONE);
    forgotPasswordView.setVisibility(View.GONE);
  }
  
  public void setContentView(int paramInt)
  {
    super.setContentView(paramInt);
    viewInjector.notifyViewChanged(this);
  }
  
  public void setIntent(Intent paramIntent)
  {
    super.setIntent(paramIntent);
    // Reading the extra again here picks up the "username" from intents delivered through
    // onNewIntent.
    readUsernameExtra();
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
  
  public static class ForgotPasswordIntentBuilder
    extends ActivityIntentBuilder<ForgotPasswordActivity_.ForgotPasswordIntentBuilder>
  {
    public ForgotPasswordIntentBuilder(Context paramContext)
    {
      super(paramContext, ForgotPasswordActivity_.class);
    }
    
    public PostActivityStarter startForResult(int paramInt)
    {
      // Activity contexts start for a result with the request code; other contexts start plainly.
      if ((context instanceof Activity)) {
        ((Activity)context).startActivityForResult(intent, paramInt, null);
      } else {
        context.startActivity(intent);
      }
      return new PostActivityStarter(context);
    }
  }
}
