/*
 * Stand-in for FastBle 2.3.x BleManager (com.clj.fastble) on a host without the bed.
 * Devices in range: system property "fastble.devices" = "name=MAC,name=MAC" (e.g. YZM_BED01=C0:FF:EE:00:00:01),
 * read at each scan/connect. Scans report those not connected; connecting to one succeeds, to any other fails after the
 * connect time-out (Bluetooth being off only stops scans). Callbacks are posted on the main looper;
 * a write that cannot be made fails at once.
 * For a run: written(mac) holds every frame the app wrote; deliver(mac, bytes) hands bytes to the app's
 * notify callback; dropConnection(mac) makes the device go away; failWrites makes writes fail;
 * responder (optional) answers each written frame with notification bytes.
 */
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.data.BleScanState;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BleManager {

    /** Answers a frame the app wrote with the bytes the device notifies back (null: no answer). */
    public interface Responder {
        byte[] answer(String mac, byte[] frame);
    }

    private static final BleManager INSTANCE = new BleManager();

    private static class Link {
        BleDevice device;
        BleGattCallback gattCallback;
        BleNotifyCallback notifyCallback;
    }

    private final Map<String, Link> links = new HashMap<>();
    private final Map<String, List<byte[]>> written = new HashMap<>();
    private final List<BleDevice> found = new ArrayList<>();
    private BleScanCallback scanCallback;
    private long connectOverTime = 10000;
    private long scanTimeOut = 10000;
    public boolean failWrites;
    public Responder responder;

    public static BleManager getInstance() {
        return INSTANCE;
    }

    public void init(Application app) {
        links.clear();
        written.clear();
        found.clear();
        scanCallback = null;
        failWrites = false;
        responder = null;
    }

    public BleManager enableLog(boolean enable) {
        return this;
    }

    public BleManager setReConnectCount(int count, long interval) {
        return this;
    }

    public BleManager setConnectOverTime(long time) {
        connectOverTime = time;
        return this;
    }

    public BleManager setOperateTimeout(int timeout) {
        return this;
    }

    public void initScanRule(BleScanRuleConfig config) {
        scanTimeOut = config.getScanTimeOut();
    }

    public boolean isBlueEnable() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public void enableBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) adapter.enable();
    }

    private static void post(Runnable r, long delay) {
        new Handler(Looper.getMainLooper()).postDelayed(r, delay);
    }

    private static List<BleDevice> inRange() {
        List<BleDevice> list = new ArrayList<>();
        for (String pair : System.getProperty("fastble.devices", "").split(",")) {
            int eq = pair.lastIndexOf('=');
            if (eq > 0) list.add(new BleDevice(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim()));
        }
        return list;
    }

    public void scan(final BleScanCallback callback) {
        if (!isBlueEnable() || scanCallback != null) {
            callback.onScanStarted(false);
            return;
        }
        scanCallback = callback;
        found.clear();
        post(() -> {
            callback.onScanStarted(true);
            for (BleDevice device : inRange()) {
                if (scanCallback != callback) return;
                if (links.containsKey(device.getMac())) continue; // a connected peripheral no longer advertises
                found.add(device);
                callback.onScanning(device);
            }
        }, 0);
        post(() -> {
            if (scanCallback == callback) cancelScan();
        }, scanTimeOut);
    }

    public BleScanState getScanSate() {
        return scanCallback == null ? BleScanState.STATE_IDLE : BleScanState.STATE_SCANNING;
    }

    public void cancelScan() {
        final BleScanCallback callback = scanCallback;
        if (callback == null) return;
        scanCallback = null;
        final List<BleDevice> result = new ArrayList<>(found);
        post(() -> callback.onScanFinished(result), 0);
    }

    public BluetoothGatt connect(final BleDevice device, final BleGattCallback callback) {
        callback.onStartConnect();
        boolean here = false;
        for (BleDevice d : inRange()) here |= d.getMac().equals(device.getMac());
        if (!here) {
            post(() -> callback.onConnectFail(device, new BleException(100, "connect time out")), connectOverTime);
            return null;
        }
        Link link = new Link();
        link.device = device;
        link.gattCallback = callback;
        links.put(device.getMac(), link);
        post(() -> {
            if (links.get(device.getMac()) == link) callback.onConnectSuccess(device, null, 0);
        }, 0);
        return null;
    }

    public boolean isConnected(BleDevice device) {
        return device != null && links.containsKey(device.getMac());
    }

    public void notify(BleDevice device, String uuidService, String uuidNotify, final BleNotifyCallback callback) {
        final Link link = device == null ? null : links.get(device.getMac());
        if (link == null || !isUuid(uuidService) || !isUuid(uuidNotify)) {
            post(() -> callback.onNotifyFailure(new BleException(101, "this characteristic not support notify!")), 0);
            return;
        }
        link.notifyCallback = callback;
        post(callback::onNotifySuccess, 0);
    }

    public void write(BleDevice device, String uuidService, String uuidWrite, final byte[] data, final BleWriteCallback callback) {
        Link link = device == null ? null : links.get(device.getMac());
        if (link == null || failWrites || data == null || !isUuid(uuidService) || !isUuid(uuidWrite)) {
            callback.onWriteFailure(new BleException(102, "write failed"));
            return;
        }
        final String mac = device.getMac();
        written(mac).add(data.clone());
        post(() -> callback.onWriteSuccess(1, 1, data), 0);
        final byte[] answer = responder == null ? null : responder.answer(mac, data.clone());
        if (answer != null) post(() -> deliver(mac, answer), 0);
    }

    private static boolean isUuid(String s) {
        try {
            UUID.fromString(s);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    public void disconnect(BleDevice device) {
        final Link link = device == null ? null : links.remove(device.getMac());
        if (link != null) post(() -> link.gattCallback.onDisConnected(true, link.device, null, 0), 0);
    }

    public void disconnectAllDevice() {
        for (Link link : new ArrayList<>(links.values())) disconnect(link.device);
    }

    public void destroy() {
        cancelScan();
        disconnectAllDevice();
    }

    // ---- for a run ----

    /** Every frame the app wrote to the device with this MAC, oldest first (a live list). */
    public List<byte[]> written(String mac) {
        List<byte[]> list = written.get(mac);
        if (list == null) written.put(mac, list = new ArrayList<>());
        return list;
    }

    /** Posts the bytes to the notify callback registered for the device; false if none is. */
    public boolean deliver(String mac, final byte[] data) {
        final Link link = links.get(mac);
        if (link == null || link.notifyCallback == null) return false;
        post(() -> link.notifyCallback.onCharacteristicChanged(data.clone()), 0);
        return true;
    }

    /** The device goes out of range or off: a disconnect the app did not ask for. */
    public void dropConnection(String mac) {
        final Link link = links.remove(mac);
        if (link != null) post(() -> link.gattCallback.onDisConnected(false, link.device, null, 0), 0);
    }
}
