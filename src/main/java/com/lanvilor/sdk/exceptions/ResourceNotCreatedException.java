package com.lanvilor.sdk.exceptions;

/**
 * The item is not created yet on the server (HTTP 404, additional code 406). Built by RestStatusCodeException.fromResponse.
 */
public class ResourceNotCreatedException extends ResourceNotFoundException {
}
