/*
 * Shows a dialog that lists cast routes from MediaRouter and devices from the DLNA registry
 * together, lets the user pick one, and can stop the current session. onCreate registers a router
 * callback and a DLNA listener and seeds selectedDevice from the stored selection or the router's
 * selected route; onDetach unregisters both and drops the selection. refreshDevices rebuilds the
 * shared devices list, which DeviceAdapter wraps directly, and it runs on each route add, remove
 * or change and from the refresh button. Tapping a row disconnects the previous device and marks
 * the new one as pending. The Choose button then selects it and stores it in deviceSelection.
 */
package com.lanvilor.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.AlertDialog;
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lanvilor.app.R;
import com.lanvilor.components.DeviceSelection;
import com.lanvilor.components.cast.VideoCastManager;
import com.lanvilor.components.dlna.DlnaDevice;
import com.lanvilor.components.dlna.DlnaDeviceRegistry;
import com.lanvilor.sdk.client.SdkClientState;
import com.lanvilor.utils.Logger;
import com.lanvilor.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.UiThread;
import org.jupnp.registry.DefaultRegistryListener;

public class ListDevicesDialog extends DialogFragment {

    DeviceSelection deviceSelection;

    DeviceAdapter deviceAdapter;

    DlnaDeviceRegistry dlnaManager;

    private List<DeviceEntry> devices = new ArrayList<>();
    private MediaRouter mediaRouter;
    private MediaRouteSelector routeSelector = MediaRouteSelector.EMPTY;
    private DlnaListener dlnaListener = new DlnaListener();
    private RouterCallback routerCallback = new RouterCallback();
    private boolean attached;

    private DeviceEntry selectedDevice;

    private Button stopSessionButton;

    private DeviceListener listener;

    /**
     * The listener is set on the instance before show, so it is in place when the lifecycle
     * methods read it. It is a plain field, so an instance the system recreates has none, and
     * every use checks for null.
     */
    public static void showDialog(FragmentManager manager, DeviceListener listener) {
        ListDevicesDialog dialog = new ListDevicesDialog_.FragmentBuilder_().build();
        dialog.listener = listener;
        dialog.show(manager, "ListDevicesDialog");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mediaRouter = MediaRouter.getInstance(getContext());
        routeSelector = VideoCastManager.getInstance().getMediaRouteSelector();
        // Registered here and removed in onDetach.
        mediaRouter.addCallback(routeSelector, routerCallback, 1);
        dlnaManager.addListener(dlnaListener);

        // A stored selection takes priority. Otherwise the router's route counts as current only
        // if it is selected and can be disconnected. An IllegalStateException from the router is
        // caught and ignored, leaving selectedDevice null.
        if(deviceSelection.getSelectedDevice() != null) {
            selectedDevice = new DeviceEntry<>(deviceSelection.getSelectedDevice(), false);
        } else {
            try {
                MediaRouter.RouteInfo rt = mediaRouter.getSelectedRoute();
                if(rt.isSelected() && rt.canDisconnect()) {
                    selectedDevice = new DeviceEntry<>(rt, false);
                }
            } catch (IllegalStateException e) {}
        }
    }

    /**
     * Performs the same two steps as the refresh button.
     */
    final void clearAndRefreshDevices() {
        Logger.debug("ListDevicesDialog", "onClearAndRefreshDevices");
        updateRouteSelection();
        refreshDevices();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // refreshDevices does nothing while this is false, so router events that arrive after
        // onDetach change nothing.
        attached = true;
    }

    @Override
    public void onDetach() {
        attached = false;
        mediaRouter.removeCallback(routerCallback);
        dlnaManager.removeListener(dlnaListener);

        // Cleared so that the next onCreate seeds it again from deviceSelection or the router.
        selectedDevice = null;

        super.onDetach();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Runs before the adapter and the buttons below exist, so on this pass it only fills
        // devices. The adapter created below then wraps that same list.
        refreshDevices();

        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.list_devices_layout, null, false);

        final ListView contentListView = (ListView) view.findViewById(R.id.contentListView);
        final View placeholder = view.findViewById(R.id.placeholder);

        stopSessionButton = (Button) view.findViewById(R.id.stop_current_session);
        stopSessionButton.setOnClickListener(new StopSessionClickListener());

        Button refreshList = (Button) view.findViewById(R.id.refresh_list);
        refreshList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateRouteSelection();
                refreshDevices();
            }
        });

        // The override reads the deviceAdapter field, which this statement assigns, so its first
        // real run is the explicit call below. It shows the list when there are entries and the
        // placeholder when there are none.
        deviceAdapter = new DeviceAdapter(getContext(), devices) {
            @Override
            public void notifyDataSetChanged() {
                super.notifyDataSetChanged();
                if(deviceAdapter.isEmpty()){
                    contentListView.setVisibility(View.GONE);
                    placeholder.setVisibility(View.VISIBLE);
                } else {
                    contentListView.setVisibility(View.VISIBLE);
                    placeholder.setVisibility(View.GONE);
                }
            }
        };

        contentListView.setAdapter(deviceAdapter);
        // The adapter also handles row taps, which set the pending selection.
        contentListView.setOnItemClickListener(deviceAdapter);

        deviceAdapter.notifyDataSetChanged();

        builder.setView(view);
        builder.setTitle("Choose devices");
        builder.setPositiveButton("Choose", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A route is selected on the router and then stored. A DLNA device is only stored,
                // and the listener is told. The dialog closes in every case, including when
                // nothing was picked.
                if(selectedDevice != null) {
                    DeviceType type = deviceTypeOf(selectedDevice);
                    if(type == DeviceType.CHROMECAST) {
                        // This local shadows the field, which is why the field is reached through
                        // ListDevicesDialog.this.
                        MediaRouter.RouteInfo selectedDevice =
                                (MediaRouter.RouteInfo) ListDevicesDialog.this.selectedDevice.value;
                        selectedDevice.select();
                        deviceSelection.setSelectedDevice(selectedDevice);
                    } else if(type == DeviceType.DLNA) {
                        DlnaDevice selectedDevice = (DlnaDevice) ListDevicesDialog.this.selectedDevice.value;
                        deviceSelection.setSelectedDevice(selectedDevice);
                        if(listener != null) listener.onDlnaDeviceSelected();
                    }
                }

                ListDevicesDialog.this.dismiss();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ListDevicesDialog.this.dismiss();
            }
        });
        return builder.create();
    }

    /**
     * Each call starts from an empty list: routes first, then DLNA devices, then the check mark
     * and the stop button are restored from selectedDevice, and finally the adapter is refreshed.
     */
    @UiThread
    public void refreshDevices() {
        if(attached) {

            devices.clear();

            // Walks from the last route to the first, so routes [A, B, C] are added as C, B, A.
            // The default route, disabled routes and routes that do not match the selector are
            // left out.
            for (int i = mediaRouter.getRoutes().size(); i > 0; --i) {
                MediaRouter.RouteInfo routeInfo = mediaRouter.getRoutes().get(i - 1);
                if (routeInfo != null && (!routeInfo.isDefault() && routeInfo.isEnabled() && routeInfo.matchesSelector(routeSelector))) {
                    devices.add(new DeviceEntry<>(routeInfo, false));
                }
            }

            DlnaDevice[] dlnaDevices = dlnaManager.getDevices();
            for (int i = dlnaDevices.length; i > 0; --i) {
                DlnaDevice device = dlnaDevices[i - 1];
                // Devices without an underlying device are skipped because getView reads its
                // name.
                if (device != null && device.getDevice() != null) {
                    devices.add(new DeviceEntry<>(device, false));
                }
            }

            // For a route, connected means the route itself is selected. For a DLNA device, the
            // listener decides. With no listener, the value stays false.
            boolean isConnectedDevice = false;

            if(selectedDevice != null) {
                if(deviceTypeOf(selectedDevice) == DeviceType.CHROMECAST) {
                    MediaRouter.RouteInfo rt = (MediaRouter.RouteInfo) selectedDevice.value;
                    isConnectedDevice = rt != null && rt.isSelected();

                } else if(listener != null) {
                    isConnectedDevice = listener.isConnected();
                }
            }

            // The entry that equals selectedDevice gets the check mark. For example, if route R is
            // selected and connected, the fresh entry wrapping R is checked and the stop button is
            // shown. When not connected, every entry is unchecked, although selectedDevice is
            // kept.
            if(isConnectedDevice) {
                clearDeviceChecks();
                if(selectedDevice != null) {
                    for(DeviceEntry devEntry : devices) {
                        if(selectedDevice.equals(devEntry)) {
                            devEntry.checked = true;
                            break;
                        }
                    }
                }
                ViewUtils.setVisible(stopSessionButton, true);
            } else {
                clearDeviceChecks();
                ViewUtils.setVisible(stopSessionButton, false);
            }

            // ArrayAdapter.clear empties the list it wraps, which is devices, and notifies the
            // adapter, so the placeholder appears.
            if (!SdkClientState.isAvailable(false)) {
                if (deviceAdapter != null) {
                    deviceAdapter.clear();
                }
            } else if (deviceAdapter != null) {
                deviceAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Only resets the flags. Callers refresh the adapter afterwards.
     */
    private void clearDeviceChecks() {
        for(DeviceEntry d : devices) {
            d.checked = false;
        }
    }

    /**
     * Asks the router to re-evaluate its selected route for the current selector, then registers
     * the DLNA listener with the registry.
     */
    private void updateRouteSelection() {
        mediaRouter.updateSelectedRoute(routeSelector);
        dlnaManager.addListener(dlnaListener);
    }

    /**
     * Route selection events are ignored here. Any addition, removal or change triggers a full
     * rebuild through refreshDevices, which checks attached.
     */
    final class RouterCallback extends MediaRouter.Callback {
        @Override
        public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo info) {
        }

        @Override
        public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route) {
            refreshDevices();
        }

        @Override
        public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo route) {
            refreshDevices();
        }

        @Override
        public void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo route) {
            refreshDevices();
        }

        private ListDevicesDialog dialog = ListDevicesDialog.this;
    }

    final class DlnaListener extends DefaultRegistryListener {
    }


    /**
     * Backed by the dialog's devices list itself, so any change to that list shows up after a
     * notify.
     */
    class DeviceAdapter extends ArrayAdapter<DeviceEntry> implements AdapterView.OnItemClickListener {
        private final LayoutInflater inflater;
        private ListDevicesDialog dialog;

        public DeviceAdapter(Context context, List<DeviceEntry> devices) {
            super(context, 0, devices);
            dialog = ListDevicesDialog.this;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        /**
         * Route entries follow the route's enabled state, and DLNA entries are always enabled.
         */
        @Override
        public boolean isEnabled(int position) {
            DeviceEntry e = getItem(position);
            return deviceTypeOf(e) == DeviceType.CHROMECAST ? ((MediaRouter.RouteInfo)e.value).isEnabled() : true;
        }

        /**
         * Reuses a recycled row when one is given. The radio button mirrors the entry's checked
         * flag, and the subtitle names the device kind.
         */
        @Override
        public View getView(int position, View cv, ViewGroup parent) {
            if (cv == null) {
                cv = inflater.inflate(R.layout.item_device_info, parent, false);
            }

            TextView titleTextView = (TextView) cv.findViewById(R.id.title);
            TextView subTitleTextView = (TextView) cv.findViewById(R.id.sub_title);
            RadioButton radioButton = (RadioButton) cv.findViewById(R.id.control);

            DeviceEntry devEntry = getItem(position);

            radioButton.setChecked(devEntry.checked);

            if(deviceTypeOf(devEntry) == DeviceType.CHROMECAST) {
                MediaRouter.RouteInfo device = (MediaRouter.RouteInfo) devEntry.value;
                titleTextView.setText(device.getName());
                subTitleTextView.setText(R.string.chromecast_device);
                cv.setEnabled(device.isEnabled());
            } else {
                titleTextView.setText(((DlnaDevice) devEntry.value).getName());
                subTitleTextView.setText(R.string.dlna_device);
            }

            return cv;
        }

        /**
         * Tapping the pending entry or a checked row does nothing. Otherwise, the previous device
         * is disconnected and the stored selection is cleared. The tapped entry becomes pending,
         * and it is stored only when Choose is pressed.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final DeviceEntry item = getItem(position);

            // equals returns false for a null argument, so this is safe when nothing is selected.
            if(item.equals(dialog.selectedDevice)) return;
            if(item.checked) return;

            clearDeviceChecks();

            if(dialog.selectedDevice != null) {
                if(deviceTypeOf(dialog.selectedDevice) == DeviceType.CHROMECAST) {
                    mediaRouter.unselect(MediaRouter.UNSELECT_REASON_DISCONNECTED);
                } else if(listener != null) {
                    listener.onDlnaDeviceUnselected();
                }
            }

            dialog.selectedDevice = null;
            dialog.deviceSelection.setSelectedDevice(null);

            // getItem returns the same instance as item, so setting checked here marks the tapped
            // row.
            dialog.selectedDevice = getItem(position);
            dialog.selectedDevice.checked = true;

            dialog.deviceAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Disconnects the current device, clears both the pending and the stored selection, and
     * rebuilds the list. With nothing selected, that rebuild hides this button and clears all
     * checks.
     */
    final class StopSessionClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
                if (selectedDevice != null) {
                    if(deviceTypeOf(selectedDevice) == DeviceType.CHROMECAST) {
                        mediaRouter.unselect(MediaRouter.UNSELECT_REASON_DISCONNECTED);
                    } else if(listener != null) {
                        listener.onDlnaDeviceUnselected();
                    }
                }

            selectedDevice = null;
            deviceSelection.setSelectedDevice(null);

            refreshDevices();
        }

        private ListDevicesDialog dialog = ListDevicesDialog.this;
    }


    /**
     * Equality and hash depend only on the wrapped value, ignoring checked. This lets an entry
     * rebuilt by refreshDevices match the one held in selectedDevice.
     */
    final class DeviceEntry<T> {
        private T value;
        private boolean checked;

        // The flag argument is ignored; a new entry always starts unchecked.
        public DeviceEntry(T value, boolean checked) {
            this.value = value;
            this.checked = false;
        }

        @Override
        public final boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            DeviceEntry devEntry = (DeviceEntry) o;

            // Two entries wrapping null are equal, and an entry wrapping null never equals one
            // wrapping a value.
            return !(value != null ? !value.equals(devEntry.value) : devEntry.value != null);

        }

        @Override
        public final int hashCode() {
            return value != null ? value.hashCode() : 0;
        }
    }


    /**
     * Decides the type from the runtime class of the wrapped value. A null value or any other
     * class throws.
     */
    private static DeviceType deviceTypeOf(DeviceEntry e) {
        if(e.value instanceof MediaRouter.RouteInfo) {
            return DeviceType.CHROMECAST;
        } else if(e.value instanceof DlnaDevice) {
            return DeviceType.DLNA;
        }

        throw new IllegalArgumentException("unknown device type");
    }

    enum DeviceType {
        DLNA,
        CHROMECAST,
    }

    /**
     * isConnected is consulted only when the selection is not a route. The select and unselect
     * callbacks fire only for DLNA devices.
     */
    public interface DeviceListener {
        boolean isConnected();
        void onDlnaDeviceSelected();
        void onDlnaDeviceUnselected();
    }
}
