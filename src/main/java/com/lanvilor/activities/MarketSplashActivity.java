/*
 * Empty activity base; MarketSplashActivity_ adds the layout and button handling.
 */
package com.lanvilor.activities;

import androidx.appcompat.app.AppCompatActivity;

public class MarketSplashActivity extends AppCompatActivity {}
