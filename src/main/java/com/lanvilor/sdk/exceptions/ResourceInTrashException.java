package com.lanvilor.sdk.exceptions;

/**
 * The item is in the trash (HTTP 403, additional code 223). Built by RestStatusCodeException.fromResponse.
 */
public class ResourceInTrashException extends RestStatusCodeException {
}
