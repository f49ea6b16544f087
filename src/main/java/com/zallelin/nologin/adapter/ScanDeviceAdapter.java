/*
 * Backs the device list shown during a Bluetooth scan. addDevice appends each new BluetoothDevice
 * in arrival order and records its signal strength, advertised name and type string in three maps
 * keyed by that device. getView reads those maps to build a row with the name, the address, a
 * three-level signal icon and a type-specific icon. The row list starts empty, gains rows only
 * through addDevice, and clear empties it.
 */
package com.zallelin.nologin.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallelin.nologin.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ScanDeviceAdapter extends BaseAdapter {
    /**
     * Fixes the row order used by getCount, getItem and getView; the three maps hold per-device
     * data looked up by the same device object.
     */
    private ArrayList<BluetoothDevice> devices;
    private LayoutInflater mInflator;
    private HashMap<BluetoothDevice, Integer> rssis;
    private HashMap<BluetoothDevice, String> names;
        private HashMap<BluetoothDevice, String> devTypes;
    Context context;

    public ScanDeviceAdapter(Context context, ArrayList<BluetoothDevice> devices) {
        super();
        // Starts with no rows; the list passed in is not read, so rows come only from addDevice.
        this.devices = new ArrayList<BluetoothDevice>();
        mInflator = LayoutInflater.from(context);
        rssis = new HashMap<BluetoothDevice, Integer>();
        names = new HashMap<BluetoothDevice, String>();
        devTypes = new HashMap<BluetoothDevice, String>();
        this.context = context;
    }

		public int getCount() {
        return devices.size();
    }

        /**
         * Returns the device at row i; i must be between 0 and getCount() - 1.
         */
        public BluetoothDevice getItem(int i) {
            return devices.get(i);
        }

        /**
         * Returns the name stored by addDevice for this device, or null if the device was never
         * added.
         */
        public String getName(BluetoothDevice i) {
            return names.get(i);
    }

    public String getDeviceType(BluetoothDevice i) {
        return devTypes.get(i);
    }

        public long getItemId(int i) {
            return i;
        }

        /**
         * Reuses a recycled row when one is given; the ViewHolder kept as its tag saves repeating
         * the findViewById lookups on every redraw.
         */
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // General ListView optimization code.
            if (view == null) {
                view = mInflator.inflate(R.layout.listitem_device, null);
                viewHolder = new ViewHolder();
                viewHolder.deviceAddress = (TextView) view
                        .findViewById(R.id.device_address);
                viewHolder.deviceName = (TextView) view
                        .findViewById(R.id.device_name);
                viewHolder.iv_rssi = (ImageView) view
                        .findViewById(R.id.device_rssi);
                viewHolder.iv_icon = (ImageView) view
                        .findViewById(R.id.device_icon);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            BluetoothDevice device = devices.get(i);
            String deviceName = names.get(device);
            // A null or empty advertised name falls back to a fixed placeholder label.
            if (deviceName != null && deviceName.length() > 0)
                viewHolder.deviceName.setText(deviceName);
            else
                viewHolder.deviceName.setText("Unkown Device");
            viewHolder.deviceAddress.setText(device.getAddress());

            int rssi = rssis.get(device);
            // Splits signal strength into three bands: above -65 shows icon_rssi3, below -95 shows
            // icon_rssi1, and -95 to -65 inclusive shows icon_rssi2. For example, -70 is neither
            // above -65 nor below -95, so it gets icon_rssi2.
            if (rssis.get(device) > -65) {
                viewHolder.iv_rssi.setImageDrawable(context.getResources()
                        .getDrawable(R.drawable.icon_rssi3));
            } else if (rssis.get(device) < -95) {
                viewHolder.iv_rssi.setImageDrawable(context.getResources()
                        .getDrawable(R.drawable.icon_rssi1));
            } else {
                viewHolder.iv_rssi.setImageDrawable(context.getResources()
                        .getDrawable(R.drawable.icon_rssi2));
            }
            String devType = devTypes.get(device);
            // The type string is lowercased before matching, so "B005" and "b005" get the same
            // icon.
            switch (devType.toLowerCase()) {
                case "1822a-02":
                    viewHolder.iv_icon.setImageDrawable(context.getResources()
                            .getDrawable(R.drawable.device_1822));
                    break;
            case "b005":
                viewHolder.iv_icon.setImageDrawable(context.getResources()
                        .getDrawable(R.drawable.device_b005));
                break;
            case "1751":
                viewHolder.iv_icon.setImageDrawable(context.getResources()
                        .getDrawable(R.drawable.device_1751));
                break;
            case "1770":
                viewHolder.iv_icon.setImageDrawable(context.getResources()
                        .getDrawable(R.drawable.device_1770));
                break;
            case "1668-06":
                viewHolder.iv_icon.setImageDrawable(context.getResources()
                        .getDrawable(R.drawable.device_1668_06));
                break;
            case "1668-05":
                viewHolder.iv_icon.setImageDrawable(context.getResources()
                        .getDrawable(R.drawable.device_1668_05));
                break;
            // Plain "1668" reuses the 1668-05 image, just as "1822a-02" and "1822" share
            // device_1822.
            case "1668":
                viewHolder.iv_icon.setImageDrawable(context.getResources()
                        .getDrawable(R.drawable.device_1668_05));
                break;
            case "1632":
                viewHolder.iv_icon.setImageDrawable(context.getResources()
                        .getDrawable(R.drawable.device_1632));
                break;
            case "1755":
                viewHolder.iv_icon.setImageDrawable(context.getResources()
                        .getDrawable(R.drawable.device_1755));
                break;
            case "1790":
                viewHolder.iv_icon.setImageDrawable(context.getResources()
                        .getDrawable(R.drawable.device_1790));
                break;
            case "1822":
                viewHolder.iv_icon.setImageDrawable(context.getResources()
                        .getDrawable(R.drawable.device_1822));
                break;
            default:
                // Clearing the icon for an unmatched type keeps a recycled row from showing the
                // previous device's picture.
                viewHolder.iv_icon.setImageDrawable(null);
                break;
        }
            return view;
        }

        public void clear() {
            devices.clear();
        }

        /**
         * Ignores a device that is already listed, so the first rssi, name and type reported for
         * it are kept. The list is redrawn only when a device is actually added.
         */
        public void addDevice(BluetoothDevice device, int rssi,
                              String broadcastName, String devType) {
            if (!devices.contains(device)) {
                devices.add(device);
                rssis.put(device, rssi);
                names.put(device, broadcastName);
                devTypes.put(device, devType);
                notifyDataSetChanged();
            }
        }

        static class ViewHolder {
            TextView deviceName;
            TextView deviceAddress;
            ImageView iv_rssi;
            ImageView iv_icon;
        }
    }
