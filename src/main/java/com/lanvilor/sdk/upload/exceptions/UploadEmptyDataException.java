package com.lanvilor.sdk.upload.exceptions;

/**
 * Возникает, если закачиваемые данные имеют длину 0.
 */
public class UploadEmptyDataException extends UploadException {
}
