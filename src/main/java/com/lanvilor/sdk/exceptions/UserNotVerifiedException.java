package com.lanvilor.sdk.exceptions;

/**
 * The account's e-mail address is not verified yet (HTTP 401 or 403, additional code 214). Built by RestStatusCodeException.fromResponse.
 */
public class UserNotVerifiedException extends RestStatusCodeException {
}
