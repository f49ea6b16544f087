package com.zallelin.nologin.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.zallelin.nologin.utils.MyLog;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

/**
 * The bracelet link: one GATT connection to the current MAC. Frames written to fff6 go out one at a
 * time in call order; fff7 notifications are broadcast as ACTION_DATA_AVAILABLE with EXTRA_DATA.
 */
public class BleService extends Service {

    private static final String PREFIX = "com.youhong.teethcare.ble.service.";
    public static final String ACTION_GATT_CONNECTED = PREFIX + "ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = PREFIX + "ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_SERVICES_DISCOVERED = PREFIX + "ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_DATA_AVAILABLE = PREFIX + "ACTION_DATA_AVAILABLE";
    public static final String ACTION_GATT_CONNECTING = PREFIX + "ACTION_GATT_CONNECTING";
    public static final String EXTRA_DATA = PREFIX + "EXTRA_DATA";
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final IBinder binder = new LocalBinder();
    private BluetoothGatt gatt;
    private String deviceAddress;
    private boolean needReconnect;
    private boolean connected;
    private final Queue<Object[]> writes = new LinkedList<Object[]>();
    private boolean writing;
    private final Handler handler = new Handler();

    public class LocalBinder extends Binder {
        public BleService getService() {
            return BleService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(reconnect);
        needReconnect = false;
        close();
        super.onDestroy();
    }

    public void initBluetoothDevice(String mac, Context context) {
        // A connect still pending (it may never report back) is dropped and started again.
        if (gatt != null && connected && mac.equals(deviceAddress)) {
            return;
        }
        close();
        deviceAddress = mac;
        needReconnect = true;
        connect(context);
    }

    public void ReccnnectBluetoothDevice(String mac, Context context) {
        close();
        deviceAddress = mac;
        needReconnect = true;
        connect(context);
    }

    private void connect(Context context) {
        BluetoothAdapter adapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        if (adapter == null || deviceAddress == null) return;
        BluetoothDevice device = adapter.getRemoteDevice(deviceAddress);
        broadcast(ACTION_GATT_CONNECTING);
        gatt = device.connectGatt(context, false, callback);
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public List<BluetoothGattService> getSupportedGattServices() {
        return gatt == null ? null : gatt.getServices();
    }

    public void setCharacteristicNotification(BluetoothDevice device, BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (gatt == null) return;
        gatt.setCharacteristicNotification(characteristic, enabled);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CCCD);
        if (descriptor != null) {
            descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
        }
    }

    public void writeValue(BluetoothDevice device, BluetoothGattCharacteristic characteristic) {
        enqueue(characteristic, characteristic.getValue());
        writeNext();
    }

    public void writeValue(BluetoothGattCharacteristic characteristic, Queue<byte[]> queue) {
        for (byte[] frame : queue) {
            enqueue(characteristic, frame);
        }
        writeNext();
    }

    private synchronized void enqueue(BluetoothGattCharacteristic characteristic, byte[] value) {
        writes.add(new Object[]{characteristic, value.clone()});
    }

    private void writeNext() {
        Object[] next;
        BluetoothGatt current;
        synchronized (this) {
            current = gatt;
            if (writing || current == null || writes.isEmpty()) return;
            next = writes.poll();
            writing = true;
        }
        BluetoothGattCharacteristic characteristic = (BluetoothGattCharacteristic) next[0];
        characteristic.setValue((byte[]) next[1]);
        if (!current.writeCharacteristic(characteristic)) {
            MyLog.e("write failed");
            synchronized (this) {
                writing = false;
            }
            writeNext();
        }
    }

    public void readValue(BluetoothDevice device, BluetoothGattCharacteristic characteristic) {
        if (gatt != null) gatt.readCharacteristic(characteristic);
    }

    public void disconnect() {
        if (gatt != null) gatt.disconnect();
    }

    public void setNeedReconnect(boolean needReconnect) {
        this.needReconnect = needReconnect;
    }

    private void close() {
        if (gatt != null) gatt.close();
        gatt = null;
        connected = false;
        synchronized (this) {
            writes.clear();
            writing = false;
        }
    }

    private void broadcast(String action) {
        sendBroadcast(new Intent(action).setPackage(getPackageName()));
    }

    private void broadcastData(byte[] data) {
        sendBroadcast(new Intent(ACTION_DATA_AVAILABLE).setPackage(getPackageName()).putExtra(EXTRA_DATA, data));
    }

    // Runs after the disconnect broadcast, so an explicit disconnect has cleared needReconnect by then.
    private final Runnable reconnect = new Runnable() {
        @Override
        public void run() {
            if (needReconnect && gatt == null) connect(BleService.this);
        }
    };

    private final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (g != gatt) return;
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                connected = true;
                broadcast(ACTION_GATT_CONNECTED);
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                close();
                broadcast(ACTION_GATT_DISCONNECTED);
                handler.postDelayed(reconnect, 1000);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) broadcast(ACTION_GATT_SERVICES_DISCOVERED);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) broadcast("onDescriptorWrite");
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            synchronized (BleService.this) {
                writing = false;
            }
            writeNext();
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) broadcastData(characteristic.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            broadcastData(characteristic.getValue().clone());
        }
    };
}
