/*
 * Shows the privacy details screen: a toolbar whose title embeds the app's base name, an accept
 * button, and a WebView that loads the privacy link from string resources. onCreate inflates the
 * layout, wires the listeners, stores the WebView in a field and passes a CallbackGroup to
 * Threads.runOnActivity. setupWebView reads that field, so it can only work after onCreate has
 * assigned it. Pressing back finishes the screen with result code 0.
 */
package com.lanvilor.terms;

import app.async.Threads;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.artifex.mupdfdemo.SecondaryClickListener;
import com.facebook.login.CallbackGroup;
import com.lanvilor.app.R;
import com.lanvilor.utils.ResourceUtils;

import listeners.GdprAcceptListener;

public class DetailsGDPRActivity extends AppCompatActivity {

    public static final int RESULT_NONE;
    public static final int STATE = 0;

    static {
        RESULT_NONE = 0;
    }

    WebView webView;
    private View.OnClickListener acceptListener = new GdprAcceptListener(this, 9);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_gdpr);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The title resource is used as a format pattern, and the app's base name is substituted
        // into it.
        toolbar.setTitle(String.format(ResourceUtils.getString2(R.string.dialog_gdpr_title_2), ResourceUtils.getString2(R.string.app_base_name)));
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new SecondaryClickListener(this, 10));

        findViewById(R.id.btn_accept).setOnClickListener(acceptListener);

        webView = (WebView) findViewById(R.id.web_view_content);
        Threads.runOnActivity(this, new CallbackGroup(this));
    }

    public static void setupWebView(DetailsGDPRActivity activity, DetailsGDPRActivity sameActivity) {
        final WebSettings webSettings = activity.webView.getSettings();
        // JavaScript, DOM storage, database and the cache are all off for this page, unlike the
        // disclosure page in DetailsTermsActivity.
        webSettings.setJavaScriptEnabled(false);
        webSettings.setDomStorageEnabled(false);
        webSettings.setDatabaseEnabled(false);
        // LOAD_NO_CACHE makes every load go to the network instead of reusing cached responses.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

        activity.webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // A plain WebViewClient keeps links opened inside this WebView rather than handing them to
        // another app.
        activity.webView.setWebViewClient(new WebViewClient());
        
        String link = ResourceUtils.getString2(R.string.privacy_link);
        activity.webView.loadUrl(link);
    }

    @Override
    public void onBackPressed() {
        // RESULT_NONE is 0, the same value as Activity.RESULT_CANCELED.
        setResult(RESULT_NONE);
        finish();
    }
}
