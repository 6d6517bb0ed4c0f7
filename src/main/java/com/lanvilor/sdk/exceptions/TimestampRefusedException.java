package com.lanvilor.sdk.exceptions;

/**
 * The server refused the request's timestamp (HTTP 400, additional code 319). Built by RestStatusCodeException.fromResponse.
 */
public class TimestampRefusedException extends RestStatusCodeException {
}
