/*
 * An empty final subclass of CloudProvider, with the DefaultLocale lint warning suppressed.
 */
package com.lanvilor.provider;

import android.annotation.SuppressLint;

@SuppressLint("DefaultLocale")
public final class CloudProvider_ extends CloudProvider{

}
