package com.lanvilor.sdk.exceptions;

/**
 * The account has no storage space left (HTTP 403, additional code 100). Built by RestStatusCodeException.fromResponse.
 */
public class InsufficientStorageSpaceException extends ForbiddenException {
}
