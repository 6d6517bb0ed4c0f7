package com.lanvilor.sdk.upload.exceptions;

/**
 * Возникает при проверке MD5.
 */
public class UploadCheckMD5Exception extends UploadException {
}
