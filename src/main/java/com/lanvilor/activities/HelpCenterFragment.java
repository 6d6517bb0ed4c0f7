/*
 * Inflates fragment_help_center with attachToRoot false, because the fragment manager attaches the
 * returned view to container itself.
 */
package com.lanvilor.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.lanvilor.app.R;

public class HelpCenterFragment extends Fragment {
    WebView webView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_help_center, container, false);
        return view;
    }

}
