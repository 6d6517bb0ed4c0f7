/*
 * Turns an error HTTP response into a typed exception. fromResponse reads the status code and
 * reason phrase from the status line and parses the body into an ApiError. The status code,
 * refined by the ApiError's additional code, selects the subclass to create. The status, reason
 * and ApiError are then written into that instance's fields, so every exception built here carries
 * them whatever its subclass. The public constructor uses code 200, and the fields stay at 0 and
 * null unless fromResponse fills them.
 */
package com.lanvilor.sdk.exceptions;

import okhttp3.internal.http.StatusLine;

import android.text.TextUtils;

import com.lanvilor.sdk.models.ApiError;

import java.io.IOException;

import app.events.internal.AppEventsUtil;

import okhttp3.Response;

/**
 * Base class for exceptions that are thrown for an error HTTP status code.
 */
@SuppressWarnings("SpellCheckingInspection")
public class RestStatusCodeException extends ForsharedSdkException {

    private int statusCode;
    private String reasonPhrase;
    private ApiError sdk4Error;

    public RestStatusCodeException() {
        super(200);
    }

    /**
     * Throws IOException if reading the response fails. When parseErrorResponse yields null, the
     * status code alone decides: for example, a 403 without a parsed error gives
     * ForbiddenException.
     */
    public static RestStatusCodeException fromResponse(Response response) throws IOException {
        StatusLine errorParams = StatusLine.get(response);
        int statusCode = errorParams.code;
        String reasonPhrase = errorParams.message;
        ApiError error = AppEventsUtil.parseErrorResponse(response);
        RestStatusCodeException ex;

        // Only 400, 401, 403 and 404 have dedicated types. Any other status, such as 500 or 409,
        // becomes a plain RestStatusCodeException.
        switch (statusCode) {
            case 400:
                if (error != null) {
                    // For example, a 400 whose additional code is 319 becomes
                    // TimestampRefusedException. An unlisted additional code falls back to
                    // BadRequestException.
                    switch (error.getAdditionalCode()) {
                        case 319:
                            ex = new TimestampRefusedException();
                            break;

                        case 402:
                            ex = new FolderNotFoundOrNoIdException();
                            break;

                        default:
                            ex = new BadRequestException();
                            break;
                    }
                } else {
                    ex = new BadRequestException();
                }
                break;

            case 401:
                if (error != null) {
                    // Additional code 214 maps to UserNotVerifiedException under both 401 and 403.
                    switch (error.getAdditionalCode()) {
                        case 214:
                            ex = new UserNotVerifiedException();
                            break;

                        default:
                            ex = new AuthenticationException();
                            break;
                    }
                } else {
                    ex = new AuthenticationException();
                }
                break;

            case 403:
                if (error != null) {
                    // Any 403 additional code not listed below yields ForbiddenException.
                    switch (error.getAdditionalCode()) {
                        case 100:
                            ex = new InsufficientStorageSpaceException();
                            break;

                        case 101:
                            ex = new FileSizeLimitExceededException();
                            break;

                        case 201:
                            ex = new ItemExistsException();
                            break;

                        case 214:
                            ex = new UserNotVerifiedException();
                            break;

                        case 223:
                            ex = new ResourceInTrashException();
                            break;

                        case 303:
                            ex = new AccessDeniedException();
                            break;

                        case 322:
                            ex = new InvalidSignatureException();
                            break;

                        case 409:
                            ex = new AbusiveContentException();
                            break;

                        case 502:
                            // Duplicated chunk
                            ex = new DuplicatedChunkException();
                            break;

                        default:
                            ex = new ForbiddenException();
                            break;
                    }
                } else {
                    ex = new ForbiddenException();
                }
                break;

            case 404:
                if (error != null) {
                    switch (error.getAdditionalCode()) {
                        case 405:
                            ex = new UserNotFoundException();
                            break;

                        case 406:
                            ex = new ResourceNotCreatedException();
                            break;

                        default:
                            ex = new ResourceNotFoundException();
                            break;
                    }
                } else {
                    ex = new ResourceNotFoundException();
                }
                break;

            default:
                ex = new RestStatusCodeException();
                break;
        }

        // These fields are filled once here for every branch, so the chosen subclass needs no
        // constructor arguments to carry the response details.
        ex.statusCode = statusCode;
        ex.reasonPhrase = reasonPhrase;
        ex.sdk4Error = error;

        return ex;
    }

    public ApiError getSdk4Error() {
        return sdk4Error;
    }

    public String getReasonPhrase() {
        return reasonPhrase;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public String getMessage() {
        // The server's ApiError message comes first. Next comes "[status] reason", for example
        // "[404] Not Found". Otherwise the inherited code-group text is used.
        if (sdk4Error != null) {
            return sdk4Error.getMessage();
        }

        return !TextUtils.isEmpty(reasonPhrase) ? "[" + statusCode + "] " + reasonPhrase : super
            .getMessage();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("RestStatusCodeException{");
        sb.append("statusCode=").append(statusCode);
        sb.append(", reasonPhrase='").append(reasonPhrase).append('\'');
        // Shows only the ApiError's code, or an empty value when there is no ApiError.
        sb.append(", sdk4Error=").append(sdk4Error != null ? sdk4Error.getCode() : "");
        sb.append('}');
        return sb.toString();
    }
}
