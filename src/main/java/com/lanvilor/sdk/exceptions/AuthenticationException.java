package com.lanvilor.sdk.exceptions;

/**
 * The request was not authorized (HTTP 401). Built by RestStatusCodeException.fromResponse.
 */
public class AuthenticationException extends RestStatusCodeException {
}
