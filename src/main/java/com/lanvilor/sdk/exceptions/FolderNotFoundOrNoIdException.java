package com.lanvilor.sdk.exceptions;

/**
 * The folder of the request is missing or has no id (HTTP 400, additional code 402). Built by RestStatusCodeException.fromResponse.
 */
public class FolderNotFoundOrNoIdException extends RestStatusCodeException {
}
