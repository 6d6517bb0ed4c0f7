/*
 * Empty subclass that adds no behavior to MusicIntentReceiver.
 */
package com.lanvilor.core;

public final class MusicIntentReceiver_ extends com.lanvilor.core.MusicIntentReceiver {

}
