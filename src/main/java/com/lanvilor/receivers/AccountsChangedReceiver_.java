/*
 * Final subclass of AccountsChangedReceiver that adds nothing and inherits all receive behavior.
 */
package com.lanvilor.receivers;

public final class AccountsChangedReceiver_ extends AccountsChangedReceiver {}
