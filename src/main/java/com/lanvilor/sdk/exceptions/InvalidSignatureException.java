package com.lanvilor.sdk.exceptions;

/**
 * The request's signature was not accepted (HTTP 403, additional code 322). Built by RestStatusCodeException.fromResponse.
 */
public class InvalidSignatureException extends RestStatusCodeException {
}
