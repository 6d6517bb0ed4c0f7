/*
 * Wraps a jUPnP Device so it can be listed and compared: equality and hash code go by the device's
 * UDN, and the friendly name serves as its display text.
 */
package com.lanvilor.components.dlna;

import org.jupnp.model.meta.Device;

/**
 * A UPnP media renderer found on the network. Two entries are equal when they wrap devices with
 * the same identity.
 */
public class DlnaDevice {
    private final Device device;

    public DlnaDevice(Device device) {
        this.device = device;
    }

    public Device getDevice() {
        return device;
    }

    public String getName() {
        return device != null ? device.getDetails().getFriendlyName() : null;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof DlnaDevice)) {
            return false;
        }
        Device otherDevice = ((DlnaDevice) other).device;
        // A wrapper around a null device equals only itself, though it hashes to 0.
        return device != null && otherDevice != null
                && device.getIdentity().getUdn().equals(otherDevice.getIdentity().getUdn());
    }

    @Override
    public int hashCode() {
        return device != null ? device.getIdentity().getUdn().hashCode() : 0;
    }

    @Override
    public String toString() {
        // Null when no device is wrapped.
        return getName();
    }
}
