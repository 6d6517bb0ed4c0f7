package com.lanvilor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.lanvilor.app.R;
import com.lanvilor.utils.ActivityResultHandler;

public class AbuseFragment extends Fragment {
    WebView webView;
    ActivityResultHandler resultHandler;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 56701 is forwarded. Without a resultHandler its result is dropped, and
        // every other code is ignored.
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
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_abuse, container, false);
        return view;
    }

}
