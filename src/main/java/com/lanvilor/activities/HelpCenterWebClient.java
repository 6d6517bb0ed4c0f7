/*
 * Intercepts each navigation in the help-center WebView. A URL containing requestmorehelpios opens
 * ReportByEmailActivity; any other URL loads in place. Both paths return true.
 */
package com.lanvilor.activities;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanvilor.ReportByEmailFragment;

class HelpCenterWebClient extends WebViewClient {
    final HelpCenterFragment fragment;
    HelpCenterWebClient(HelpCenterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.contains("requestmorehelpios")) {
            // getActivity() is null once the fragment is detached, so this branch needs the
            // fragment to be attached.
            this.fragment.getActivity().startActivity(new Intent(this.fragment.getActivity(), ReportByEmailFragment.ReportByEmailActivity.class));
        }
        else {
            view.loadUrl(url);
        }

        return true;
    }

}
