/*
 * Shows a store promotion screen with two buttons. Close finishes the activity; the action button
 * opens a store page for a configured package and then finishes. onCreate registers the activity
 * with its own view-change notifier before setting the layout. Each setContentView overload fires
 * that notifier, so onViewChanged wires the buttons once views exist. IntentBuilder starts this
 * activity from any Context.
 */
package com.lanvilor.activities;


import org.androidannotations.api.builder.PostActivityStarter;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.lanvilor.app.R;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.IntentUtils;

import java.util.HashMap;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MarketSplashActivity_
  extends MarketSplashActivity
  implements HasViews, OnViewChangedListener
{
  /**
   * Holds this activity as its listener after onCreate; each setContentView overload notifies it.
   */
  private final OnViewChangedNotifier injectionHelper = new OnViewChangedNotifier();

  public MarketSplashActivity_()
  {
    new HashMap<>();
  }

  @Override
  public <T extends View> T internalFindViewById(int paramInt)
  {
    // Looks views up through the AppCompat delegate, which searches the content set by
    // setContentView.
    return getDelegate().findViewById(paramInt);
  }

  @Override
  public void onCreate(Bundle paramBundle)
  {
    // Registration goes to this activity's own notifier only while super.onCreate runs; the
    // previous notifier is restored afterwards.
    OnViewChangedNotifier localViewInjector = OnViewChangedNotifier.replaceNotifier(this.injectionHelper);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    super.onCreate(paramBundle);
    OnViewChangedNotifier.replaceNotifier(localViewInjector);
    // Runs after the notifier is restored, but injectionHelper already holds the listener, so the
    // overridden setContentView still reaches onViewChanged.
    setContentView(R.layout.activity_market);
  }

  @Override
  public void onViewChanged(HasViews paramViewFinder)
  {
    View localView1 = paramViewFinder.internalFindViewById(R.id.btnClose);
    View localView2 = paramViewFinder.internalFindViewById(R.id.btnAction);
    // If either button is missing from the layout, it simply gets no handler.
    if (localView1 != null)
      localView1.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View paramView)
        {
          MarketSplashActivity_.this.finish();
        }
      });
    if (localView2 != null)
      localView2.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View paramView)
        {
          // Falls back to a fixed package name when the app properties give no store package.
          IntentUtils.openInMarket(PackageUtils.getAppProperties().getMarketAppPackage().getOr("com.lanvilor.files"));
          MarketSplashActivity_.this.finish();
        }
      });
  }

  @Override
  public void setContentView(int paramInt)
  {
    super.setContentView(paramInt);
    this.injectionHelper.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View paramView, ViewGroup.LayoutParams paramLayoutParams)
  {
    super.setContentView(paramView, paramLayoutParams);
    this.injectionHelper.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View paramView)
  {
    super.setContentView(paramView);
    this.injectionHelper.notifyViewChanged(this);
  }

  public static class IntentBuilder extends ActivityIntentBuilder<IntentBuilder>
  {
    public IntentBuilder(Context paramContext)
    {
      super(paramContext, MarketSplashActivity_.class);
    }

    @Override
    public PostActivityStarter startForResult(int paramInt)
    {
      // Only an Activity can receive a result; any other Context starts the activity plainly and
      // drops the request code.
      if (this.context instanceof Activity)
      {
        Activity activity = (Activity)this.context;
        // the value is not used
        activity.startActivityForResult(this.intent, paramInt, null);
      }
      else
      {
        this.context.startActivity(this.intent);
      }
      return new PostActivityStarter(this.context);
    }
  }
}
