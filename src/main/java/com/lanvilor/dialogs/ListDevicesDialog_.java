/*
 * Subclass that sets the two collaborators before creation and runs the device refresh on the UI
 * thread; its builder creates this subclass with the builder's arguments.
 */
package com.lanvilor.dialogs;

import android.os.Bundle;

import com.lanvilor.components.DeviceSelection;
import com.lanvilor.components.dlna.DlnaDeviceRegistry;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;

import org.androidannotations.api.builder.FragmentBuilder;

/**
 * Injects the device selection and the DLNA registry before onCreate, and runs refreshDevices on
 * the UI thread.
 */
public final class ListDevicesDialog_ extends ListDevicesDialog {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both fields are set before super.onCreate so the base onCreate can already use them.
        deviceSelection = DeviceSelection.getInstance(getContext());
        dlnaManager = DlnaDeviceRegistry.getInstance(getContext());
        super.onCreate(savedInstanceState);
    }

    @Override
    public void refreshDevices() {
        PackageUtils.runInUIThread(new Runnable() {
            @Override
            public void run() {
                // Calls the base implementation; calling refreshDevices here would post again
                // without end.
                ListDevicesDialog_.super.refreshDevices();
            }
        });
    }

    public static final class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, ListDevicesDialog> {
        @Override
        public ListDevicesDialog build() {
            ListDevicesDialog_ fragment = new ListDevicesDialog_();
            fragment.setArguments(args);
            return fragment;
        }
    }
}
