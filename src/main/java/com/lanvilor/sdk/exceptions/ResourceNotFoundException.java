package com.lanvilor.sdk.exceptions;

/**
 * No such item on the server (HTTP 404). Built by RestStatusCodeException.fromResponse.
 */
public class ResourceNotFoundException extends RestStatusCodeException {
}
