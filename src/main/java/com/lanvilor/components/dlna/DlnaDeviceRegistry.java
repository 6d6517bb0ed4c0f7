package com.lanvilor.components.dlna;

import android.content.Context;

import com.lanvilor.utils.Logger;

import org.jupnp.DefaultUpnpServiceConfiguration;
import org.jupnp.UpnpService;
import org.jupnp.UpnpServiceImpl;
import org.jupnp.model.meta.Device;
import org.jupnp.model.types.UDAServiceType;
import org.jupnp.protocol.ProtocolFactory;
import org.jupnp.registry.Registry;
import org.jupnp.registry.RegistryListener;
import org.jupnp.transport.Router;
import org.jupnp.transport.RouterImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * The UPnP service of the app and the media renderers (devices with an AVTransport service) that
 * its registry holds: found on the network, or added to the registry.
 */
public final class DlnaDeviceRegistry {

    private static DlnaDeviceRegistry instance;

    private final UpnpService upnpService;

    private DlnaDeviceRegistry() {
        // The runtime check of the plain configuration refuses Android; Android's own one skips it.
        upnpService = new UpnpServiceImpl(new DefaultUpnpServiceConfiguration(false) {
        }) {
            @Override
            protected Router createRouter(ProtocolFactory protocolFactory, Registry registry) {
                return new RouterImpl(getConfiguration(), protocolFactory) {
                    @Override
                    public boolean enable() {
                        // Without a network transport the registry and the control point still
                        // serve the devices that are added to the registry.
                        try {
                            return super.enable();
                        } catch (Throwable e) {
                            Logger.error("DlnaDeviceRegistry", "UPnP network unavailable", e);
                            return false;
                        }
                    }
                };
            }
        };
        upnpService.startup();
        upnpService.getControlPoint().search();
    }

    public static synchronized DlnaDeviceRegistry getInstance(Context context) {
        if (instance == null) {
            instance = new DlnaDeviceRegistry();
        }
        return instance;
    }

    public UpnpService getUpnpService() {
        return upnpService;
    }

    public void addListener(RegistryListener listener) {
        upnpService.getRegistry().addListener(listener);
    }

    public void removeListener(RegistryListener listener) {
        upnpService.getRegistry().removeListener(listener);
    }

    public DlnaDevice[] getDevices() {
        List<DlnaDevice> devices = new ArrayList<>();
        for (Device device : upnpService.getRegistry().getDevices(new UDAServiceType("AVTransport"))) {
            devices.add(new DlnaDevice(device));
        }
        return devices.toArray(new DlnaDevice[0]);
    }
}
