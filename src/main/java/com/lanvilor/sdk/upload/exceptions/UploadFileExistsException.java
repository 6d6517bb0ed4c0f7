package com.lanvilor.sdk.upload.exceptions;

/**
 * Возникает, если файл уже существует.
 */
public class UploadFileExistsException extends UploadException {
}
