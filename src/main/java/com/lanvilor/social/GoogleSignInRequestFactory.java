package com.lanvilor.social;

import com.lanvilor.utils.ResourceUtils;
import com.google.android.gms.auth.api.identity.BeginSignInRequest;

import app.tasks2.ValueCallable;

/**
 * Shared instance that builds the BeginSignInRequest on demand. The server client id is read from
 * the "auth_server_client_id" string resource on each call.
 */
public final class GoogleSignInRequestFactory implements ValueCallable {

    public static final GoogleSignInRequestFactory INSTANCE = new GoogleSignInRequestFactory();

    private GoogleSignInRequestFactory() {
    }

    @Override
    public final Object call() {
        BeginSignInRequest.a_2 requestBuilder = new BeginSignInRequest.a_2();
        BeginSignInRequest.GoogleIdTokenRequestOptions.a_2 tokenOptionsBuilder =
                new BeginSignInRequest.GoogleIdTokenRequestOptions.a_2();
        tokenOptionsBuilder.d(true);
        tokenOptionsBuilder.c(ResourceUtils.getStringByName("auth_server_client_id"));
        tokenOptionsBuilder.b(false);
        requestBuilder.c(tokenOptionsBuilder.a());
        requestBuilder.b(false);
        return requestBuilder.a();
    }
}
