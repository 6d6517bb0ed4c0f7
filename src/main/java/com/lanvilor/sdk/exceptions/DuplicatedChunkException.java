package com.lanvilor.sdk.exceptions;

/**
 * An upload chunk was sent twice (HTTP 403, additional code 502). Built by RestStatusCodeException.fromResponse.
 */
public class DuplicatedChunkException extends RestStatusCodeException {
}
