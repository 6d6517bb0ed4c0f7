/*
 * Maps a response status to an action for the caller. The listed 2xx codes and 308 succeed, 301,
 * 302 and 307 redirect, and a 400 or 401 may be retried once through the request's budgets. A 404
 * counts as success only for DELETE; every other status throws.
 */
package com.lanvilor.sdk.client.callbacks;

import android.util.Log;

import com.lanvilor.sdk.client.HttpRequest;
import com.lanvilor.sdk.client.RequestExecutor;
import com.lanvilor.sdk.exceptions.RestStatusCodeException;
import com.lanvilor.sdk.exceptions.TimestampRefusedException;
import com.lanvilor.sdk.exceptions.UserNotVerifiedException;

import okhttp3.Response;

public class DefaultHttpResponseHandler implements IHttpResponseHandler {

    @Override
    public Action handle(Response response, HttpRequest request, int code){
        int statusCode = response.code();
        switch (statusCode){
            case 200:
            case 201:
            case 202:
            case 204:
            case 206:
            case 308:
                return Action.SUCCESS;
            case 400:
                // The first 400 spends the timestamp budget and retries, refreshing the timestamp
                // if the body parses as a timestamp refusal. A parse failure gives null, which
                // falls through to REPEAT.
                if(request.consumeTimestampRetry()){
                    RestStatusCodeException ex = toException(response);
                    return ex instanceof TimestampRefusedException ?
                        Action.UPDATE_TIMESTAMP :
                        Action.REPEAT;
                }
                return Action.THROW_EXCEPTION;
            case 404:
                if(request.getMethod() == RequestExecutor.Method.DELETE){
                    return Action.SUCCESS;
                }
                return Action.THROW_EXCEPTION;
            case 401:
                RestStatusCodeException ex = toException(response);
                // An unverified user is never retried; for any other 401, the auth budget allows
                // one repeat by default.
                if(ex instanceof UserNotVerifiedException){
                    return Action.THROW_EXCEPTION;
                }
                if(request.consumeAuthRetry()){
                    return Action.REPEAT;
                }
                return Action.THROW_EXCEPTION;

            case 301:
            case 302:
            case 307:
                return Action.REDIRECT;
        }

        return Action.THROW_EXCEPTION;
    }

    /**
     * Logs the error and returns null, rather than throwing, when the response cannot be parsed.
     */
    protected RestStatusCodeException toException(Response response) {
        try {
            return RestStatusCodeException.fromResponse(response);
        }
        catch(Exception ex){
            Log.e("DefHttpResponseHandler", ex.getMessage(), ex);
            return null;
        }
    }

}
