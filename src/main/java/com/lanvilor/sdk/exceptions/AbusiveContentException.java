package com.lanvilor.sdk.exceptions;

/**
 * The item was blocked as abusive content (HTTP 403, additional code 409). Built by RestStatusCodeException.fromResponse.
 */
public class AbusiveContentException extends RestStatusCodeException {
}
