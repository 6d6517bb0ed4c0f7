/*
 * Shows discovered network devices in a four-column grid with a refresh control, fed by local
 * broadcasts. A receiver that is registered while the view is attached adds a device for each
 * discovery broadcast, and resets the list to a single full-width placeholder when discovery
 * starts. DevicesListener gets clicks on a device and on refresh. setListener needs the adapter,
 * so it has to be called after inflation has finished.
 */
package com.lanvilor.share.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import devices.FoundDevice;

import com.lanvilor.ViewClickListener;
import com.lanvilor.app.R;
import com.lanvilor.core.AvatarLoader;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;

import java.util.ArrayList;
import java.util.List;

public class DevicesView extends LinearLayoutCompat {
    /**
     * Created along with the view, and registered and unregistered with the attach and detach
     * calls.
     */
    private DiscoveryReceiver receiver = new DiscoveryReceiver();
    private DevicesAdapter adapter;
    private DevicesListener listener;

    public DevicesView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrientation(VERTICAL);
    }

    public DevicesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        final RefreshDevicesView refresh = findViewById(R.id.refresh_devices);
        refresh.setOnClickListener(new ViewClickListener(this, 5));

        final RecyclerView devices = findViewById(R.id.network_devices);
        final GridLayoutManager manager = new GridLayoutManager(getContext(), 4);
        // A placeholder fills the whole row of 4 columns, and each device takes one column. So a
        // placeholder row holds nothing else, while devices line up four to a row.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                final DevicesAdapter.ViewType viewType =
                        DevicesAdapter.ViewType.valueOf(adapter.getItemViewType(position));
                return viewType == DevicesAdapter.ViewType.PLACEHOLDER ? 4 : 1;
            }
        });
        devices.setLayoutManager(manager);
        // The adapter is only set after inflation. Before then, setListener would throw and the
        // receiver drops every broadcast.
        devices.setAdapter(adapter = new DevicesAdapter());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Receivers are not registered in layout previews.
        if (!isInEditMode()) {
            final IntentFilter filter = new IntentFilter();
            filter.addAction("DISCOVER_DEVICE");
            filter.addAction("START_DISCOVER_DEVICES");
            filter.addAction("STOP_DISCOVER_DEVICES");
            PackageUtils.getLocalBroadcastManager().registerReceiver(receiver, filter);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clearing the adapter's listener stops it being passed to view holders created after
        // detach.
        if (adapter != null) {
            adapter.setListener(null);
        }

        PackageUtils.getLocalBroadcastManager().unregisterReceiver(receiver);

        super.onDetachedFromWindow();
    }

    public void setListener(DevicesListener listener) {
        this.listener = listener;
        // Each DeviceViewHolder keeps the listener it was given when it was created. A listener
        // set later only reaches holders created after this call.
        adapter.setListener(listener);
    }

    /**
     * Forwards a refresh click to the listener. Nothing happens when no listener is set.
     */
    public static void onRefreshClicked(DevicesView devicesView, View view) {
        if (devicesView.listener != null) {
            devicesView.listener.onRefreshClicked(view);
        }
    }

    private class DiscoveryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive before onFinishInflate has created the adapter are dropped.
            if (adapter == null) {
                return;
            }

            switch (intent.getAction()) {
                case "DISCOVER_DEVICE":
                    final FoundDevice device = (FoundDevice) intent.getSerializableExtra("PARAM_VALUE");
                    if (device != null) {
                        adapter.addDevice(device);
                    }
                    break;
                case "START_DISCOVER_DEVICES":
                    adapter.showPlaceholder();
                    break;
                // The end of discovery changes nothing in the list; the devices found so far stay
                // on screen.
                case "STOP_DISCOVER_DEVICES":
                    break;
            }
        }
    }

    private static class DevicesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * The list starts as one placeholder item and holds either that placeholder alone or
         * device items only.
         */
        private List<DeviceListItem> items = new ArrayList<>();
        private DevicesListener listener;

        public DevicesAdapter() {
            items.add(new DeviceListItem(ViewType.PLACEHOLDER, null));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The view type is the enum ordinal, and ViewType.valueOf(int) turns it back into the
            // enum.
            return items.get(position).type.ordinal();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final ViewType viewType = ViewType.valueOf(getItemViewType(position));
            switch (viewType) {
                case PLACEHOLDER:
                    // do nothing
                    break;
                case DEVICE:
                    ((DeviceViewHolder) holder).bind((FoundDevice) items.get(position).value, position);
                    break;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final ViewType itemViewType = ViewType.valueOf(viewType);
            switch (itemViewType) {
                case PLACEHOLDER:
                    return new PlaceholderViewHolder(LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.view_devices_placeholder, parent, false));
                default:
                    return new DeviceViewHolder(LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.network_device_item, parent, false), listener);
            }
        }

        /**
         * The first device to arrive replaces the lone placeholder. Devices already in the list
         * are compared by value and are not added again.
         */
        public void addDevice(FoundDevice device) {
            if (items.size() == 1 && items.get(0).type == ViewType.PLACEHOLDER) {
                items.clear(); // clear placeholder
                notifyItemRemoved(0);
            }

            final DeviceListItem item = new DeviceListItem(ViewType.DEVICE, device);
            // The check passes while size is 5 or less. So with 0 items it adds (-1 <= 4), at 5 it
            // adds a sixth (4 <= 4), and at 6 it rejects (5 > 4), which allows at most 6 devices.
            if (!items.contains(item) && getItemCount() - 1 <= 4) {
                items.add(item);
                notifyItemInserted(items.size() - 1);
            }
        }

        /**
         * Resets the list to the single placeholder and redraws all of it, whatever was shown
         * before.
         */
        public void showPlaceholder() {
            items.clear();
            items.add(new DeviceListItem(ViewType.PLACEHOLDER, null));
            notifyDataSetChanged();
        }

        public void setListener(DevicesListener listener) {
            this.listener = listener;
        }

        private enum ViewType {
            PLACEHOLDER, DEVICE;

            /**
             * Looks up the constant by ordinal and returns null for an unknown value. getSpanSize
             * then treats null as a one-column item.
             */
            public static ViewType valueOf(int value) {
                for (ViewType viewType : values()) {
                    if (viewType.ordinal() == value) {
                        return viewType;
                    }
                }
                return null;
            }
        }

        /**
         * Equality and hash depend only on value and not on type, so two placeholder items, both
         * with a null value, count as equal.
         */
        private class DeviceListItem {
            private ViewType type;
            private Object value;

            public DeviceListItem(ViewType type, Object value) {
                this.type = type;
                this.value = value;
            }

            @Override
            public boolean equals(Object o) {
                if (this == o) return true;
                if (o == null || getClass() != o.getClass()) return false;

                DeviceListItem that = (DeviceListItem) o;

                return value != null ? value.equals(that.value) : that.value == null;
            }

            @Override
            public int hashCode() {
                return value != null ? value.hashCode() : 0;
            }
        }

        private static class PlaceholderViewHolder extends RecyclerView.ViewHolder {
            public PlaceholderViewHolder(View itemView) {
                super(itemView);
            }
        }

        private static class DeviceViewHolder extends RecyclerView.ViewHolder implements
                View.OnClickListener {
            protected ImageView image;
            protected TextView name;

            private DevicesListener listener;
            private FoundDevice device;

            public DeviceViewHolder(View itemView, DevicesListener listener) {
                super(itemView);

                itemView.setOnClickListener(this);

                image = (ImageView) itemView.findViewById(R.id.device_item_image);
                name = (TextView) itemView.findViewById(R.id.device_item_name);

                this.listener = listener;
            }

            /**
             * Shows the user's avatar when the device has a user id. Otherwise it shows the
             * default noavatar image. The device is kept for onClick.
             */
            public void bind(FoundDevice device, int position) {
                this.device = device;
                if (!TextUtils.isEmpty(device.getUserId())) {
                    AvatarLoader.getInstance().loadAvatar(device.getUserId(), image, true, R.drawable.noavatar);
                } else {
                    image.setImageResource(R.drawable.noavatar);
                }
                name.setText(device.getName());
            }


            @Override
            public void onClick(View v) {
                // Reports the device from the last bind, and only if a listener was given when the
                // holder was created.
                if (listener != null) {
                    listener.onDeviceClicked(device);
                }
            }
        }
    }

    public interface DevicesListener {
        void onDeviceClicked(FoundDevice device);

        void onRefreshClicked(View view);
    }
}
