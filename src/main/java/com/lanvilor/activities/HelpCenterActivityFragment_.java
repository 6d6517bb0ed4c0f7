/*
 * Builds the help center screen: it inflates a layout, then sets up the action bar and loads a
 * localized help URL into a WebView once the view exists. onCreate registers the fragment with its
 * own view-change notifier, and onCreateView stores the inflated root. onViewCreated then fires
 * the notifier, which calls onViewChanged, and that method finds views through
 * internalFindViewById on the stored root. onDestroyView clears the root and WebView references,
 * so lookups return null until the next onCreateView.
 */
package com.lanvilor.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.lanvilor.app.R;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;

import java.util.HashMap;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HelpCenterActivityFragment_
  extends HelpCenterFragment
  implements HasViews, OnViewChangedListener
{
  /**
   * Inflated layout root, set in onCreateView and cleared in onDestroyView; internalFindViewById
   * searches only this tree.
   */
  private View rootView;
  /**
   * Holds this fragment as its listener after onCreate; calling notifyViewChanged on it is what
   * runs onViewChanged.
   */
  private final OnViewChangedNotifier injectionHelper = new OnViewChangedNotifier();

  public HelpCenterActivityFragment_()
  {
    new HashMap<>();
  }

  @Override
  public void onViewCreated(View paramView, Bundle paramBundle)
  {
    // Runs onViewChanged against this fragment, so it depends on onCreateView having already set
    // rootView.
    this.injectionHelper.notifyViewChanged(this);
  }

  @Override
  public <T extends View> T internalFindViewById(int paramInt)
  {
    // Before onCreateView or after onDestroyView there is no view tree, so every lookup yields null.
    if (this.rootView == null)
      return null;
    return this.rootView.findViewById(paramInt);
  }

  @Override
  public void onViewChanged(HasViews paramViewFinder)
  {
    this.webView = ((WebView)paramViewFinder.internalFindViewById(R.id.webView));
    // The host must be an AppCompatActivity or this cast throws ClassCastException. When there is
    // no support action bar, the up arrow and title are left untouched.
    ActionBar localActionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
    if (localActionBar != null)
    {
      boolean isReader = PackageUtils.is4sharedReader();
      localActionBar.setDisplayHomeAsUpEnabled(true);
      localActionBar.setHomeAsUpIndicator(isReader ? R.drawable.back_white : R.drawable.back_50);
      localActionBar.setTitle(getString(R.string.title_activity_help_center));
    }
    String str1 = PackageUtils.getAppProperties().getHelpCenterUrl().get();
    // The dot is a regex metacharacter, so it is escaped to split the URL on literal dots.
    String[] arrayOfString = str1.split("\\.");
    String str2 = getResources().getConfiguration().locale.getLanguage();
    // Put the UI language in front of the help center host
    if (arrayOfString.length > 2)
    {
      for (int k = 1; k < arrayOfString.length; k++)
        str2 = str2 + (TextUtils.isEmpty(str2) ? "" : ".") + arrayOfString[k];
      str1 = "https://" + str2;
    }
    else if (str1.contains("https://"))
    {
      str1 = str1.replace("https://", "https://" + str2 + ".");
    }
    else if (str1.contains("http://"))
    {
      // Same prefixing as above, but the scheme is switched to https.
      str1 = str1.replace("http://", "https://" + str2 + ".");
    }
    else
    {
      String str3 = str2;
      String str4;
      if (!TextUtils.isEmpty(str3))
        str4 = ".";
      else
        str4 = "";
      // No scheme is present, so the language and a dot are prefixed and no scheme is added:
      // host.tld becomes en.host.tld.
      str1 = str3 + str4 + str1;
    }
    this.webView.getSettings().setJavaScriptEnabled(true);
    this.webView.setWebChromeClient(new WebChromeClient());
    this.webView.loadUrl(str1);
    this.webView.setWebViewClient(new HelpCenterWebClient(this));
  }

  @Override
  public void onCreate(Bundle paramBundle)
  {
    // While super.onCreate runs, listener registration goes to this instance's helper. The previous
    // notifier is put back afterwards.
    OnViewChangedNotifier localViewInjector = OnViewChangedNotifier.replaceNotifier(this.injectionHelper);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    super.onCreate(paramBundle);
    OnViewChangedNotifier.replaceNotifier(localViewInjector);
  }

  @Override
  public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
  {
    this.rootView = paramLayoutInflater.inflate(R.layout.fragment_help_center, paramViewGroup, false);
    return this.rootView;
  }

  @Override
  public void onDestroyView()
  {
    super.onDestroyView();
    this.rootView = null;
    this.webView = null;
  }
}
