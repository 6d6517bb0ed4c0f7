/*
 * Builds the One Tap BeginSignInRequest that GoogleSignInProvider holds lazily. It asks only for a
 * Google ID token for the server client id read from the resource "auth_server_client_id". It
 * offers all accounts on the device rather than only previously authorized ones, and disables
 * automatic selection so the user always picks. The shared INSTANCE returns the request as an
 * Object through ValueCallable.call.
 */
package com.lanvilor.social;

import com.lanvilor.utils.ResourceUtils;
import com.google.android.gms.auth.api.identity.BeginSignInRequest;

import app.tasks2.ValueCallable;

public final class GoogleSignInRequestFactory implements ValueCallable {

    public static final GoogleSignInRequestFactory INSTANCE = new GoogleSignInRequestFactory();

    private GoogleSignInRequestFactory() {
    }

    @Override
    public final Object call() {
        BeginSignInRequest.Builder requestBuilder = new BeginSignInRequest.Builder();
        BeginSignInRequest.GoogleIdTokenRequestOptions.Builder tokenOptionsBuilder =
                new BeginSignInRequest.GoogleIdTokenRequestOptions.Builder();
        tokenOptionsBuilder.setSupported(true);
        tokenOptionsBuilder.setServerClientId(ResourceUtils.getStringByName("auth_server_client_id"));
        tokenOptionsBuilder.setFilterByAuthorizedAccounts(false);
        requestBuilder.setGoogleIdTokenRequestOptions(tokenOptionsBuilder.build());
        requestBuilder.setAutoSelectEnabled(false);
        return requestBuilder.build();
    }
}
