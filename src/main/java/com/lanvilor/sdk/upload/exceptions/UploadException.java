package com.lanvilor.sdk.upload.exceptions;

import com.lanvilor.sdk.exceptions.ForsharedSdkException;

/**
 * Базовый класс для всех исключений API закачек.
 */
public class UploadException extends ForsharedSdkException {

    public UploadException() {
        // Every upload exception, including subclasses with no constructor of their own, carries
        // code 600.
        super( 600 );
    }
}
