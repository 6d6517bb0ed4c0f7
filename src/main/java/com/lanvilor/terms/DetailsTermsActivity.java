/*
 * Shows the disclosure screen: a toolbar, accept and later buttons, and a WebView that loads the
 * disclosure URL stored in settings preferences. That WebView has scripting, DOM storage, the
 * database and the default cache mode enabled. The static handleClick and onLaterClick entry
 * points and the back key all end in acceptAndClose. It posts ConsentState.INSTANCE through
 * Threads.postToMain and finishes the activity, so either button and back take the same path.
 */
package com.lanvilor.terms;

import consent.ConsentState;

import app.authflow.AuthClickHandler;

import app.async.Threads;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.artifex.mupdfdemo.MultiTargetClickListener;
import com.lanvilor.app.R;
import com.lanvilor.prefs.PrefsProvider;

import listeners.AltActionClickListener;

public class DetailsTermsActivity extends AppCompatActivity {

    public static final int RESULT_NONE;

    static {
        RESULT_NONE = 0;
    }

    private View.OnClickListener acceptListener = new AuthClickHandler(this, 4);
    private View.OnClickListener laterListener = new AltActionClickListener(this, 4);

    public static void handleClick(DetailsTermsActivity activity, View view) {
        activity.acceptAndClose();
    }

    public static void onLaterClick(DetailsTermsActivity activity, View view) {
        // The later button takes the same path as accept.
        activity.acceptAndClose();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_terms);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.dialog_disclosure_title);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new MultiTargetClickListener(this, 13));

        findViewById(R.id.btn_accept).setOnClickListener(acceptListener);
        findViewById(R.id.btn_later).setOnClickListener(laterListener);

        // The URL is read once per onCreate, so a changed preference takes effect only the next
        // time the screen is created.
        final String url = PrefsProvider.getSettingsPrefs().disclosureUrl().get();
        final WebView webView = (WebView) findViewById(R.id.web_view_content);

        final WebSettings webSettings = webView.getSettings();
        // This page gets JavaScript, DOM storage, database and the cache enabled, the opposite of
        // the GDPR page's settings.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }

    /**
     * ConsentState.INSTANCE is handed to Threads.postToMain before finish(), so the consent step
     * is issued whichever of the three paths closes the screen.
     */
    private void acceptAndClose() {
        Threads.postToMain(ConsentState.INSTANCE);
        finish();
    }

    @Override
    public void onBackPressed() {
        // acceptAndClose runs first, and the default back handling still runs after it.
        acceptAndClose();
        super.onBackPressed();
    }
}
