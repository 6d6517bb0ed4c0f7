package com.lanvilor.components;

import android.content.Context;

/**
 * The device that playback goes to: a Cast route (MediaRouter.RouteInfo) or a DLNA renderer
 * (DlnaDevice); null plays on this device. One selection per process.
 */
public final class DeviceSelection {

    private static final DeviceSelection instance = new DeviceSelection();

    private volatile Object selectedDevice;

    private DeviceSelection() {
    }

    public static DeviceSelection getInstance(Context context) {
        return instance;
    }

    public Object getSelectedDevice() {
        return selectedDevice;
    }

    public void setSelectedDevice(Object device) {
        selectedDevice = device;
    }
}
