/*
 * Enumerates two connection choices, ALL and WIFI_ONLY, with no behavior.
 */
package com.lanvilor.sdk.client;

public enum LoadConnectionType {
    ALL,
    WIFI_ONLY
}
