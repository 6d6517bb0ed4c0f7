package com.lanvilor.sdk.exceptions;

/**
 * No such user (HTTP 404, additional code 405). Built by RestStatusCodeException.fromResponse.
 */
public class UserNotFoundException extends RestStatusCodeException {
}
