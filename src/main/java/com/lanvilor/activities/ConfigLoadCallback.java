/*
 * Permission outcome for AboutFragment. On grant it posts a ConfigReloadTask to the main thread;
 * on denial it broadcasts ACTION_CONFIG_LOADED and re-syncs the fragment's switch directly.
 */
package com.lanvilor.activities;

import app.async.Threads;

import permission.PermissionDispatcher.PermissionCallback;

import java.util.List;

class ConfigLoadCallback implements PermissionCallback {
    final AboutFragment fragment;
    ConfigLoadCallback(AboutFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGranted() {
        Threads.postToMain(new ConfigReloadTask(this));
    }

    @Override public void onDenied(List<String> deniedList) {
        AboutFragment.updateAfterConfigLoad(this.fragment);
    }
}
