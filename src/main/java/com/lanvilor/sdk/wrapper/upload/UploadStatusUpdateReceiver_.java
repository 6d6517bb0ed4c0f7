/*
 * Final subclass of UploadStatusUpdateReceiver that adds no members or behavior.
 */
package com.lanvilor.sdk.wrapper.upload;

public final class UploadStatusUpdateReceiver_ extends UploadStatusUpdateReceiver
{

}
