/*
 * Loads every requested URL in the same WebView and returns true to mark each navigation as
 * handled.
 */
package com.lanvilor.activities;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class AbuseWebClient extends WebViewClient {
    AbuseWebClient(AbuseFragment fragment) {}

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }

}
