package com.lanvilor.sdk.exceptions;

/**
 * The user may not access the item (HTTP 403, additional code 303). Built by RestStatusCodeException.fromResponse.
 */
public class AccessDeniedException extends RestStatusCodeException {
}
