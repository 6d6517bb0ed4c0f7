package com.lanvilor.sdk.exceptions;

/**
 * An item of the same name already exists in the target folder (HTTP 403, additional code 201). Built by RestStatusCodeException.fromResponse.
 */
public class ItemExistsException extends RestStatusCodeException {
}
