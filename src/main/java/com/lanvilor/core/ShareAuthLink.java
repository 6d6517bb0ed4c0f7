/*
 * Holds a URI, a title and the AuthInfo for sharing it, all set once in the constructor, which
 * takes the title as its second argument.
 */
package com.lanvilor.core;

import android.net.Uri;

import com.lanvilor.social.AuthInfo;

public class ShareAuthLink {

    private String title;
    private Uri uri;
    private AuthInfo auth;

    public ShareAuthLink(Uri uri, String string, AuthInfo info) {
        this.uri = uri;
        this.title = string;
        this.auth = info;
    }

    public AuthInfo getAuth() {
        return auth;
    }

    public String getTitle() {
        return title;
    }

    public Uri getUri() {
        return uri;
    }
}
