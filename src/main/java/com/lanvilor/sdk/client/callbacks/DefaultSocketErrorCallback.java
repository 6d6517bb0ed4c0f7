/*
 * Adds nothing to ISocketErrorCallback, which declares only its Action enum.
 */
package com.lanvilor.sdk.client.callbacks;

public class DefaultSocketErrorCallback implements ISocketErrorCallback {
}
