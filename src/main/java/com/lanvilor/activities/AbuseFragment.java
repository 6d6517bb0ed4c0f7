/*
 * Shows a web form in a JavaScript-enabled WebView, with its address built from the fragment
 * arguments. When the page asks for a file, chooseFile stores a one-shot resultHandler and starts
 * the system chooser with request code 56701. onActivityResult then routes that code back to the
 * handler, which hands the parsed Uris to the WebView's callback.
 */
package com.lanvilor.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.lanvilor.app.R;
import com.lanvilor.utils.ActivityResultHandler;

public class AbuseFragment extends Fragment {
    WebView webView;
    ActivityResultHandler resultHandler;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes are ignored. A 56701 result that arrives with no pending
        // handler is dropped.
        if (requestCode == 56701) {
            if (this.resultHandler != null) {
                this.resultHandler.onResult(resultCode, data);
            }
            return;
        }
        else {
            return;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_abuse, container, false);
        webView = view.findViewById(R.id.webView);
        // Setting a plain WebViewClient keeps link navigation inside this WebView rather than
        // handing it to another app.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback,
                                             FileChooserParams params) {
                return chooseFile(callback, params);
            }
        });
        webView.loadUrl(getFormUrl());
        return view;
    }

    /**
     * The abuse form, filled in advance with the reported file's link and the reporter's name and
     * e-mail from the arguments.
     */
    String getFormUrl() {
        // With no arguments, an empty Bundle supplies "" for each key, so url, name and email are
        // always present. For example, this gives abuse_link followed by "?url=&name=&email=".
        // Uri.Builder percent-encodes each value, so "A B" becomes "A%20B".
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        return Uri.parse(getString(R.string.abuse_link)).buildUpon()
                .appendQueryParameter("url", args.getString("arg_file_url", ""))
                .appendQueryParameter("name", args.getString("arg_name", ""))
                .appendQueryParameter("email", args.getString("arg_email", ""))
                .build().toString();
    }

    /**
     * A file field of the form: the picked files come back through resultHandler (request code
     * 56701).
     */
    boolean chooseFile(ValueCallback<Uri[]> callback, WebChromeClient.FileChooserParams params) {
        // The handler clears itself before delivering, so a second result can never invoke the
        // same ValueCallback twice.
        resultHandler = (resultCode, data) -> {
            resultHandler = null;
            callback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
        };
        try {
            startActivityForResult(params.createIntent(), 56701);
            return true;
        } catch (ActivityNotFoundException e) {
            // Clearing the handler and returning false tells WebView that this callback will not
            // be invoked.
            resultHandler = null;
            return false;
        }
    }

}
