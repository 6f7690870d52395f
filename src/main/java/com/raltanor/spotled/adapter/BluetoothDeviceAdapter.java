/*
 * Lists Bluetooth devices for a BaseAdapter-driven list, keeping its own Item copy of each
 * device's name and MAC plus a connected flag. Two devices count as the same only when both name
 * and MAC match, and that rule drives the duplicate check, removal and marking as connected.
 * Connected rows show a highlight colour and a connected label in place of the image. A tap
 * rebuilds a BluetoothDevice from the stored fields and reports it together with its connected
 * state.
 */
package com.raltanor.spotled.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltanor.spotled.R;
import com.raltanor.spotled.entity.BluetoothDevice;

import java.util.ArrayList;
import java.util.List;

public class BluetoothDeviceAdapter extends BaseAdapter {

    /**
     * Rows in display order, each holding copies of the device's fields rather than the device
     * object.
     */
    private List<Item> itemList = new ArrayList<>();

    private Context context;
    private LayoutInflater inflater;

    public interface BluetoothDeviceAdapterListener {
        void onItemClicked(BluetoothDevice device, boolean connected);
    }

    private BluetoothDeviceAdapterListener listener;

    public void setListener(BluetoothDeviceAdapterListener listener) {
        this.listener = listener;
    }

    public BluetoothDeviceAdapter(Context context, List<BluetoothDevice> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        setData(list);
    }

    /**
     * Replaces all rows. Each addItem already refreshes, so an explicit refresh is needed only
     * when the list is empty and no addItem runs after the clear.
     */
    public void setData(List<BluetoothDevice> list) {
        itemList.clear();
        for (BluetoothDevice device : list) {
            addItem(device);
        }
        if (list.size() == 0) {
            notifyDataSetChanged();
        }
    }

    public void addItem(BluetoothDevice device) {
        addItem(device, false);
    }

    /**
     * A device already listed with the same name and MAC is ignored and its connected flag is left
     * as it was, so adding a listed device with connected true does not mark it.
     */
    public void addItem(BluetoothDevice device, boolean connected) {
        if (hasSameDevice(device)) {
            return;
        }
        Item item = new Item();
        item.name = device.getName();
        item.mac = device.getMac();
        item.isConnected = connected;
        itemList.add(item);
        notifyDataSetChanged();
    }

    /**
     * Removes the first row matching both name and MAC. The break right after removal matters,
     * because continuing the for-each loop after changing the list can throw
     * ConcurrentModificationException.
     */
    public void remove(BluetoothDevice device) {
        for (Item item : itemList) {
            if (item.name.equals(device.getName()) && item.mac.equals(device.getMac())) {
                itemList.remove(item);
                notifyDataSetChanged();
                break;
            }
        }
    }

    public boolean hasSameDevice(BluetoothDevice device) {
        for (Item item : itemList) {
            if (item.name.equals(device.getName()) && item.mac.equals(device.getMac())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Marks a listed device as connected, or appends it already connected when it is not listed
     * yet.
     */
    public void setConnected(BluetoothDevice device) {
        for (Item item : itemList) {
            if (item.name.equals(device.getName()) && item.mac.equals(device.getMac())) {
                item.isConnected = true;
                notifyDataSetChanged();
                return;
            }
        }
        addItem(device, true);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public Object getItem(int position) {
        return itemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when rows are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row keeps its holder in the view's tag, so only new rows are inflated and
        // looked up.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_bluetooth_device, parent, false);
            holder = new ViewHolder();
            holder.view = convertView;
            holder.textView = convertView.findViewById(R.id.tv_name);
            holder.connectTextView = convertView.findViewById(R.id.tv_connect);
            holder.imageView = convertView.findViewById(R.id.iv_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Item item = itemList.get(position);
        holder.textView.setText(item.name);
        // Every field is first reset to the disconnected look, because a recycled row may still
        // carry a connected item's colour and label.
        holder.textView.setTextColor(context.getColor(R.color.textColorPrimary));
        holder.connectTextView.setVisibility(View.GONE);
        holder.imageView.setVisibility(View.VISIBLE);
        if (item.isConnected) {
            holder.textView.setTextColor(context.getColor(R.color.color_07c857));
            holder.connectTextView.setText(R.string.connected);
            holder.connectTextView.setVisibility(View.VISIBLE);
            holder.imageView.setVisibility(View.GONE);
        }

        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The click reports a new BluetoothDevice built from the stored name and MAC,
                    // not the object that was originally added.
                    BluetoothDevice device = new BluetoothDevice(item.name, item.mac);
                    listener.onItemClicked(device, item.isConnected);
                }
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        TextView textView;
        TextView connectTextView;
        ImageView imageView;
        View view;
    }

    private static class Item {
        private String name;
        private String mac;
        private boolean isSelected;
        private boolean isConnected;
    }
}
