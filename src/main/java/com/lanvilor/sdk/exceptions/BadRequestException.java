package com.lanvilor.sdk.exceptions;

/**
 * The server rejected the request as malformed (HTTP 400). Built by RestStatusCodeException.fromResponse.
 */
public class BadRequestException extends RestStatusCodeException {
}
