package com.lanvilor.sdk.exceptions;

/**
 * The file is larger than the account allows (HTTP 403, additional code 101). Built by RestStatusCodeException.fromResponse.
 */
public class FileSizeLimitExceededException extends ForbiddenException {
}
