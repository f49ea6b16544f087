package com.zallelin.nologin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.zallelin.nologin.ble.BleService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the bracelet (a device), on Robolectric's Bluetooth shadows: it advertises a name and
 * MAC, offers service fff0 with fff6 (write) and fff7 (notify), records every frame the app writes
 * and answers a frame with the reply frames given for its opcode. It makes up no data of its own.
 */
public class Bracelet {

    public final String name;
    public final String mac;
    public final BluetoothDevice device;
    public final List<byte[]> written = new ArrayList<byte[]>();
    private final Map<Integer, List<byte[]>> replies = new HashMap<Integer, List<byte[]>>();
    private static Application boundIn;
    private final Handler main = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notify;

    public Bracelet(String name, String mac) {
        this.name = name;
        this.mac = mac;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::attach);
        bindService();
    }

    /** The system binds the app's BleService; Robolectric is told which binder it hands out (once per app). */
    public static void bindService() {
        Application app = RuntimeEnvironment.getApplication();
        if (boundIn != app) {
            boundIn = app;
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, BleService.class),
                    new ComponentName(app, BleService.class), Robolectric.setupService(BleService.class).onBind(null));
        }
    }

    /** Answers a frame whose first byte is opcode with these frames, in order. */
    public Bracelet reply(int opcode, byte[]... frames) {
        replies.put(opcode & 0xff, new ArrayList<byte[]>(Arrays.asList(frames)));
        return this;
    }

    /** Shows this bracelet to every running LE scan. */
    public void advertise() {
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()) {
            callback.onLeScan(device, -50, scanRecord());
        }
    }

    /** The advertisement: flags, then the complete local name, zero-padded. */
    private byte[] scanRecord() {
        byte[] nameBytes = name.getBytes();
        byte[] record = new byte[62];   // a phone hands the whole 62-byte advertising record
        record[0] = 2;
        record[1] = 0x01;
        record[2] = 0x06;
        record[3] = (byte) (nameBytes.length + 1);
        record[4] = 0x09;
        System.arraycopy(nameBytes, 0, record, 5, nameBytes.length);
        return record;
    }

    /** A frame the bracelet sends by itself (e.g. a key press). */
    public void send(final byte[] frame) {
        main.post(() -> {
            notify.setValue(frame.clone());
            app.onCharacteristicChanged(gatt, notify);
        });
    }

    /** The frames written so far whose opcode is this one. */
    public List<byte[]> writtenWith(int opcode) {
        List<byte[]> frames = new ArrayList<byte[]>();
        for (byte[] frame : written) {
            if ((frame[0] & 0xff) == opcode) frames.add(frame);
        }
        return frames;
    }

    public static byte[] frame(int... bytes) {
        byte[] frame = new byte[16];
        int sum = 0;
        for (int i = 0; i < bytes.length; i++) {
            frame[i] = (byte) bytes[i];
        }
        for (int i = 0; i < 15; i++) sum += frame[i];
        frame[15] = (byte) sum;
        return frame;
    }

    private void attach(BluetoothGatt newGatt) {
        gatt = newGatt;
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        app = shadow.getGattCallback();
        BluetoothGattService service = new BluetoothGattService(uuid("fff0"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(uuid("fff6"),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        notify = new BluetoothGattCharacteristic(uuid("fff7"),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(uuid("2902"), BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                app.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                byte[] frame = characteristic.getValue().clone();
                written.add(frame);
                List<byte[]> answer = replies.get(frame[0] & 0xff);
                if (answer != null) {
                    for (byte[] reply : answer) send(reply);
                }
                app.onCharacteristicWrite(g, characteristic, status);
            }
        });
        main.post(() -> shadow.notifyConnection(mac));
    }

    private static UUID uuid(String shortId) {
        return UUID.fromString("0000" + shortId + "-0000-1000-8000-00805f9b34fb");
    }
}
