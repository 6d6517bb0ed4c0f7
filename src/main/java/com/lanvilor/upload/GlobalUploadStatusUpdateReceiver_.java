/*
 * Subclass of the upload status receiver that adds no members of its own.
 */
package com.lanvilor.upload;

public final class GlobalUploadStatusUpdateReceiver_ extends GlobalUploadStatusUpdateReceiver {

}
