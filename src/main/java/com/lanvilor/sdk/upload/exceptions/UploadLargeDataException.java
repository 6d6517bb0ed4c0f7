package com.lanvilor.sdk.upload.exceptions;

/**
 * Возникает, если закачиваемые данные слишком длинные.
 */
public class UploadLargeDataException extends UploadException {
}
