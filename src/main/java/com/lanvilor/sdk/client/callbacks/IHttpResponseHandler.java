/*
 * Contract for turning a response and its request into an Action that tells the caller to finish,
 * retry, redirect or throw.
 */
package com.lanvilor.sdk.client.callbacks;

import com.lanvilor.sdk.client.HttpRequest;

import okhttp3.Response;

public interface IHttpResponseHandler {
    public enum Action {
        SUCCESS,
        REPEAT,
        IGNORE,
        THROW_EXCEPTION,
        DEFAULT,
        UPDATE_TIMESTAMP,
        REDIRECT
    }

    public Action handle(Response response, HttpRequest request, int code);
}
