/*
 * Turns a failed HTTP response into a checked exception whose message gives the request URI, the
 * status line, the headers and a bounded readable body, so the caller can log or report the whole
 * reply.
 */
package com.lanvilor.sdk.download.core;

import okhttp3.internal.http.StatusLine;

import android.net.Uri;

import okhttp3.MediaType;
import okhttp3.Response;

public class BadHttpResponseException extends Exception {

    /**
     * Package-private, so only code in this package creates it, such as the content-size check in
     * DownloadController.
     */
    BadHttpResponseException(Uri uri, Response response) {
        super(buildMessage(uri, response));
    }

    /**
     * Builds the message as the URI, the status line, the headers and at most the first 8192
     * characters of a text, JSON or form body. Any other body type contributes an empty string.
     */
    private static String buildMessage(Uri uri,
                                       Response response) {
        StatusLine errorInfo = StatusLine.get(response);
        String message;
        try {
            MediaType mediaType = response.body().contentType();
            if (mediaType != null) {
                switch (mediaType.type()) {
                    case "text":
                        // Reading the body consumes it, so the response body cannot be read again
                        // after this message is built.
                        message = response.body().string();
                        break;
                    case "application":
                        switch (mediaType.subtype()) {
                            case "json":
                            case "x-www-form-urlencoded":
                                message = response.body().string();
                                break;
                            default:
                                message = "";
                                break;
                        }
                        break;
                    default:
                        message = "";
                        break;
                }
            } else {
                message = "";
            }
        } catch (Exception e) {
            // A body that cannot be read, including a missing one, leaves the body part empty
            // instead of hiding the HTTP error behind a read failure.
            message = "";
        }

        return uri.toString() + "\n" + errorInfo.toString() + "\n" +
                response.headers().toString() + "\n" +
                message.substring(0, Math.min(message.length(), 8192));
    }
}
