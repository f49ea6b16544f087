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

import java.io.ByteArrayOutputStream;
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
 * The enter-DFU frame restarts it as its bootloader, "DfuTarg" at the next MAC, which offers Nordic's
 * legacy DFU service and keeps the firmware image it is sent.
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
    /** The bootloader this bracelet restarted into, once it got the enter-DFU frame. */
    public Bracelet dfu;
    /** As a bootloader: the firmware image received. */
    public final ByteArrayOutputStream image = new ByteArrayOutputStream();
    private boolean bootloader, sizeNext, receiving;
    private int imageSize;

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
        if (bootloader) {
            attachBootloader(shadow);
            return;
        }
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
        shadow.setGattCallback(new Link() {
            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                byte[] frame = characteristic.getValue().clone();
                written.add(frame);
                List<byte[]> answer = replies.get(frame[0] & 0xff);
                if (answer != null) {
                    for (byte[] reply : answer) send(reply);
                }
                if ((frame[0] & 0xff) == 0x47 && (frame[1] & 0xff) == 0x55 && dfu == null) {
                    int last = Integer.parseInt(mac.substring(15), 16) + 1;
                    dfu = new Bracelet("DfuTarg", mac.substring(0, 15) + String.format("%02X", last & 0xff));
                    dfu.bootloader = true;
                    main.post(dfu::advertise);
                }
                app.onCharacteristicWrite(g, characteristic, status);
            }
        });
        main.post(() -> shadow.notifyConnection(mac));
    }

    /** Hands the link's events on to the app's callback. */
    private class Link extends BluetoothGattCallback {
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
    }

    /** Legacy DFU: service 1530 with control point 1531 (write, notify) and packet 1532 (write without response). */
    private void attachBootloader(ShadowBluetoothGatt shadow) {
        BluetoothGattService service = new BluetoothGattService(dfuUuid("1530"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic control = new BluetoothGattCharacteristic(dfuUuid("1531"),
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        control.addDescriptor(new BluetoothGattDescriptor(uuid("2902"), BluetoothGattDescriptor.PERMISSION_WRITE));
        BluetoothGattCharacteristic packet = new BluetoothGattCharacteristic(dfuUuid("1532"),
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(control);
        service.addCharacteristic(packet);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(control);
        shadow.setGattCallback(new Link() {
            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                main.post(() -> app.onDescriptorWrite(g, descriptor, status));   // a device answers later
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                byte[] value = characteristic.getValue().clone();
                byte[] answer = characteristic == packet ? packet(value) : command(value, shadow);
                app.onCharacteristicWrite(g, characteristic, status);
                if (answer != null) {
                    control.setValue(answer);
                    app.onCharacteristicChanged(g, control);
                }
            }
        });
        main.post(() -> shadow.notifyConnection(mac));
    }

    /** A control point op code; returns the notification it answers with, if any. */
    private byte[] command(byte[] value, ShadowBluetoothGatt shadow) {
        switch (value[0]) {
            case 1: // start DFU: the image sizes follow on the packet characteristic
                sizeNext = true;
                return null;
            case 2: // init packet start (0) or complete (1)
                return value[1] == 1 ? new byte[]{0x10, 2, 1} : null;
            case 3: // receive the firmware image
                receiving = true;
                return null;
            case 4: // validate
                return new byte[]{0x10, 4, (byte) (image.size() == imageSize ? 1 : 5)};
            case 5: // activate and reset
            case 6: // reset
                main.post(() -> shadow.notifyDisconnection(mac));
                return null;
            default:
                return null;
        }
    }

    /** A write on the packet characteristic: the image sizes, init packet bytes or image bytes. */
    private byte[] packet(byte[] value) {
        if (sizeNext) {
            sizeNext = false;
            imageSize = (value[8] & 0xff) | (value[9] & 0xff) << 8 | (value[10] & 0xff) << 16 | (value[11] & 0xff) << 24;
            return new byte[]{0x10, 1, 1};
        }
        if (!receiving) return null;
        image.write(value, 0, value.length);
        return image.size() >= imageSize ? new byte[]{0x10, 3, 1} : null;
    }

    private static UUID dfuUuid(String shortId) {
        return UUID.fromString("0000" + shortId + "-1212-efde-1523-785feabcd123");
    }

    private static UUID uuid(String shortId) {
        return UUID.fromString("0000" + shortId + "-0000-1000-8000-00805f9b34fb");
    }
}
