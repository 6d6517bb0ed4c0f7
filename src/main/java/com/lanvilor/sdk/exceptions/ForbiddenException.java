package com.lanvilor.sdk.exceptions;

/**
 * The server refused the request (HTTP 403). Built by RestStatusCodeException.fromResponse.
 */
public class ForbiddenException extends RestStatusCodeException {
}
