/*
 * Drives the Bluetooth bed flows end to end. Scanning lists the bed named in the fastble.devices
 * system property, and connecting stores its identity and UUIDs in preferences. Status frames fed
 * in through BleManager.deliver fill the DeviceBean singleton, and the Wi-Fi config and bind
 * screens act on them. DeviceBean and App.instance outlive a single test, so setUp and tearDown
 * reset the BLE device and Wi-Fi state and clear the property. Many steps move the main looper by
 * hand, so the idle calls and their durations are part of each flow.
 */
package com.ixsania.sleepcloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;
import com.ixsania.sleepcloud.activity.BindDeviceActivity;
import com.ixsania.sleepcloud.activity.NetConfigActivity;
import com.ixsania.sleepcloud.activity.ScanBleActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

import stubserver.BackendServer;
import zzw.library.App;
import zzw.library.bean.DeviceBean;
import zzw.library.bean.UserDeviceBean;
import zzw.library.util.PreferenceUtils;

/** Scan, connect, status frames, Wi-Fi config and binding on the stand-in bed (FastBle stand-in). */
@RunWith(RobolectricTestRunner.class)
public class BleTest {
    /**
     * Advertised name and MAC of the one bed the scans are expected to find.
     */
    private static final String BED = "YZM_BED01";
    private static final String MAC = "C0:FF:EE:00:00:01";

    private BackendServer server;
    /**
     * Controller of the activity opened last; tearDown takes it through pause, stop and destroy
     * even when the test fails.
     */
    private ActivityController<?> controller;

    @Before
    public void setUp() {
        server = TestEnv.backend();
        // The value has the form name=MAC. scanWithNoBedShowsEmptyView replaces it with an empty
        // value so that nothing is found.
        System.setProperty("fastble.devices", BED + "=" + MAC);
        // DeviceBean is a singleton shared across tests, so the connected device and Wi-Fi state
        // left by an earlier test are cleared first.
        DeviceBean.getInstance().bleDevice = null;
        DeviceBean.getInstance().wifiState = 0;
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
        DeviceBean.getInstance().bleDevice = null;
        System.clearProperty("fastble.devices");
        server.stop();
    }

    /**
     * Builds and sets up the activity, records its controller for tearDown, then drains the main
     * looper so work posted during creation and resume has run before any view is read. Only one
     * controller is kept, so a second open in the same test replaces the first one tearDown would
     * destroy.
     */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        controller = c;
        shadowOf(Looper.getMainLooper()).idle();
        return c.get();
    }

    /**
     * Connects App straight to the bed without going through the scan screen. It then moves the
     * main looper 1.1 seconds on, so work the connection posts with a shorter delay has run.
     */
    private static void connectBed() {
        App.instance.connect(new BleDevice(BED, MAC));
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
    }

    /** Bed status frame (kind 01). */
    private static byte[] status(int wifi) {
        // The layout follows the assertions in statusFramesFillDeviceBean: 0xBB, the kind, then 14
        // as the count of bytes that follow. Those 14 bytes are twelve height and pressure values,
        // the Wi-Fi state and the setting. status(1) reports Wi-Fi up and status(0) reports Wi-Fi
        // down.
        return new byte[]{(byte) 0xBB, 1, 14, 10, 12, 4, 6, 30, 35, 40, 45, 29, 34, 39, 44, (byte) wifi, 1};
    }

    @Test
    public void scanListsBedAndTapConnects() {
        TestEnv.login(server, "13800000051", "pw123456");
        ScanBleActivity activity = open(ScanBleActivity.class, null);
        // Robolectric's setup() does not deliver window focus, so it is sent by hand before the
        // list is expected to fill.
        controller.windowFocusChanged(true);
        RecyclerView list = activity.findViewById(R.id.rv_device);
        // The device row arrives asynchronously, so the test waits for exactly one row instead of
        // reading the list at once.
        TestEnv.waitFor(() -> list.getChildCount() == 1);
        assertEquals(BED, ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());

        list.getChildAt(0).performClick();
        TestEnv.waitFor(() -> DeviceBean.getInstance().bleDevice != null);
        // Tapping the row connects. The connection saves the MAC, the name, the service and write
        // UUIDs chosen for a named bed, and the device version.
        assertEquals(MAC, PreferenceUtils.getString("MAC"));
        assertEquals(BED, PreferenceUtils.getString("DEVICE_NAME"));
        assertEquals("00003000-0606-0505-0404-030302020101", PreferenceUtils.getString("CONNECTED_SERVICE_UUID"));
        assertEquals("00003001-0606-0505-0404-030302020101", PreferenceUtils.getString("CONNECTED_WRITE_UUID"));
        assertEquals("1", PreferenceUtils.getString("DEVICE_VERSION"));

        // Once notifications are on, a bed with Wi-Fi up and no bound record goes on to binding.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        // Asserting deliver's result makes a refused delivery fail on this line rather than as a
        // timeout in the wait that follows.
        assertTrue(BleManager.getInstance().deliver(MAC, status(1)));
        TestEnv.waitFor(activity::isFinishing);
        assertEquals(BindDeviceActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bedWithoutWifiGoesToWifiConfigOnFifthEvent() {
        ScanBleActivity activity = open(ScanBleActivity.class, null);
        controller.windowFocusChanged(true);
        RecyclerView list = activity.findViewById(R.id.rv_device);
        TestEnv.waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        // a rescan lists the connected bed once: it no longer advertises
        activity.findViewById(R.id.btn_refresh).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getItemCount reads the adapter rather than the laid-out rows, so a duplicate entry would
        // be counted even if it were off screen.
        assertEquals(1, list.getAdapter().getItemCount());
        // Three Wi-Fi-down frames are not yet enough to leave the screen. The fourth, delivered
        // below, is the one that starts NetConfigActivity with type 0.
        for (int i = 0; i < 3; i++) BleManager.getInstance().deliver(MAC, status(0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!activity.isFinishing());
        BleManager.getInstance().deliver(MAC, status(0));
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NetConfigActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("type", -1));
    }

    @Test
    public void scanWithNoBedShowsEmptyView() {
        // Overrides the setUp value with an empty one so the scan finds no device.
        System.setProperty("fastble.devices", "");
        ScanBleActivity activity = open(ScanBleActivity.class, null);
        controller.windowFocusChanged(true);
        // Moves the main looper 5.1 seconds on so the scan is over before the empty view and the
        // refresh button's label are checked.
        ShadowLooper.idleMainLooper(5100, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_empty).getVisibility());
        assertEquals("刷新", ((TextView) activity.findViewById(R.id.btn_refresh)).getText().toString());
    }

    @Test
    public void scanWaitsForBluetoothWithoutBlockingTheScreen() {
        ScanBleActivity activity = open(ScanBleActivity.class, null);
        // Bluetooth is switched off after setup but before focus, and a background thread turns it
        // on again a second later. windowFocusChanged must return while Bluetooth is still off for
        // the dialog check to run, which shows the screen did not block waiting for the adapter.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        new Thread(() -> {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ignored) {
            }
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        }).start();
        controller.windowFocusChanged(true);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Once the adapter is on again, the looper is moved 600 ms on so posted work can resume
        // the scan. The dialog must be gone by the time the row appears.
        TestEnv.waitFor(BleManager.getInstance()::isBlueEnable);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        RecyclerView list = activity.findViewById(R.id.rv_device);
        TestEnv.waitFor(() -> list.getChildCount() == 1);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void scanAndWifiScreensDestroyedWithoutFinishLeaveTheEventBus() {
        // Each screen is destroyed without finish(), as happens when the system reclaims it, and
        // must still unregister from EventBus. A registered subscriber would otherwise stay
        // referenced by the default bus.
        for (Class<? extends Activity> type : List.of(ScanBleActivity.class, NetConfigActivity.class)) {
            Activity activity = open(type, null);
            controller.pause().stop().destroy();
            // Cleared so tearDown does not destroy the same controller a second time.
            controller = null;
            assertFalse(EventBus.getDefault().isRegistered(activity));
        }
    }

    @Test
    public void namelessBedGetsFfe0UuidsAndEachNewPacketRestartsTheBuffer() throws Exception {
        // A BleDevice with a null name takes the other branch of the UUID choice, which reads from
        // the FFE1 characteristic.
        App.instance.connect(new BleDevice(null, MAC));
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        assertEquals("0000FFE1-0000-1000-8000-00805F9B34FB", PreferenceUtils.getString("CONNECTED_READ_UUID"));
        // the first packet's length byte (13) makes its payload as long as the packet itself
        BleManager.getInstance().deliver(MAC, new byte[]{(byte) 0xAA, 0, 13, 0, 0, 0, 0, 0});
        // The second packet begins with the 0xAA marker while the first is still incomplete. The
        // buffer afterwards holds only aa01, which shows the partial packet was dropped rather
        // than extended.
        assertTrue(BleManager.getInstance().deliver(MAC, new byte[]{(byte) 0xAA, 1}));
        shadowOf(Looper.getMainLooper()).idle();
        // totalData is private, so it is read by reflection; it holds the bytes gathered so far as
        // lowercase hex text.
        Field buffer = App.class.getDeclaredField("totalData");
        buffer.setAccessible(true);
        assertEquals("aa01", buffer.get(App.instance));
    }

    @Test
    public void statusFramesFillDeviceBean() {
        connectBed();
        // Frames of kinds 01, 02 and 03 are delivered back to back and the looper is drained once,
        // so each kind has to fill its own fields without overwriting the others.
        BleManager.getInstance().deliver(MAC, status(1));
        // Kind 02: length 7, then seven values that land, in order, in the heart device type, the
        // two heart beats, the two breath rates and the two snore signs.
        BleManager.getInstance().deliver(MAC, new byte[]{(byte) 0xBB, 2, 7, 0, 62, 70, 14, 16, 5, 1});
        byte[] name = "Lamp".getBytes(StandardCharsets.UTF_8);
        // Kind 03 has a variable-length tail: nine header bytes, whose third is 6 plus the name's
        // length, followed by the UTF-8 name. For "Lamp" that length byte is 6 + 4 = 10.
        byte[] part = new byte[9 + name.length];
        byte[] head = {(byte) 0xBB, 3, (byte) (6 + name.length), 2, 6, 1, 100, 0, 100};
        System.arraycopy(head, 0, part, 0, 9);
        System.arraycopy(name, 0, part, 9, name.length);
        BleManager.getInstance().deliver(MAC, part);
        shadowOf(Looper.getMainLooper()).idle();

        DeviceBean bean = DeviceBean.getInstance();
        // The expected order mirrors the payload bytes of status(1), one DeviceBean field per
        // position, with the Wi-Fi byte at 1.
        assertArrayEquals(new int[]{10, 12, 4, 6, 30, 35, 40, 45, 29, 34, 39, 44, 1, 1},
                new int[]{bean.leftHeaderHeight, bean.rightHeaderHeight, bean.leftBottomHeight, bean.rightBottomHeight,
                        bean.leftPressure, bean.rightPressure, bean.leftWaistPressure, bean.rightWaistPressure,
                        bean.leftNowPressure, bean.rightNowPressure, bean.leftWaistNowPressure, bean.rightWaistNowPressure,
                        bean.wifiState, bean.setting});
        assertArrayEquals(new int[]{0, 62, 70, 14, 16, 5, 1}, new int[]{bean.heartDeviceType, bean.lHeartBeat,
                bean.rHeartBeat, bean.lBreathFreq, bean.rBreathFreq, bean.lSnoreSign, bean.rSnoreSign});
        assertArrayEquals(new int[]{6, 1, 100, 0, 100}, new int[]{bean.devicePartType2, bean.devicePartLineState2,
                bean.bulbState1, bean.bulbState2, bean.bulbState3});
        assertEquals("Lamp", bean.devicePartName2);
    }

    @Test
    public void wifiConfigWritesCredentialsAndMovesOnWhenWifiIsUp() {
        connectBed();
        // Type 0 is the same extra the scan screen passes when it sends a bed without Wi-Fi here.
        NetConfigActivity activity = open(NetConfigActivity.class, new Intent().putExtra("type", 0));
        ((EditText) activity.findViewById(R.id.et_ssid)).setText("Home");
        ((EditText) activity.findViewById(R.id.et_pwd)).setText("pw1");
        activity.findViewById(R.id.btn_connect).performClick();

        List<byte[]> frames = BleManager.getInstance().written(MAC);
        // The last frame written is the Wi-Fi command: 0xAA, then 4, then 8 as the count of bytes
        // after it. Those 8 bytes are a 4 and the seven characters of Home and pw1, written back
        // to back with no separator.
        assertArrayEquals(new byte[]{(byte) 0xAA, 4, 8, 4, 'H', 'o', 'm', 'e', 'p', 'w', '1'}, frames.get(frames.size() - 1));
        BleManager.getInstance().deliver(MAC, status(0));
        shadowOf(Looper.getMainLooper()).idle();
        // A Wi-Fi-down report leaves the screen open; only the Wi-Fi-up report after it finishes
        // the screen and starts binding.
        assertTrue(!activity.isFinishing());
        BleManager.getInstance().deliver(MAC, status(1));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(BindDeviceActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wifiConfigWithoutBedAsksToConnect() {
        // No bed is connected because setUp cleared it, so the click must only toast and must
        // write no frame.
        NetConfigActivity activity = open(NetConfigActivity.class, new Intent().putExtra("type", 1));
        activity.findViewById(R.id.btn_connect).performClick();
        assertEquals("请先连接设备", ShadowToast.getTextOfLatestToast());
        assertTrue(BleManager.getInstance().written(MAC).isEmpty());
    }

    @Test
    public void bindNeedsNameThenBindsBedByMac() {
        long userId = TestEnv.login(server, "13800000052", "pw123456");
        connectBed();
        BindDeviceActivity activity = open(BindDeviceActivity.class, null);
        // The first click comes with the name field empty, so it only prompts for a name.
        activity.findViewById(R.id.btn_connect).performClick();
        assertEquals("请输入设备名称", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.et_ssid)).setText("卧室");
        activity.findViewById(R.id.btn_connect).performClick();
        TestEnv.waitFor(activity::isFinishing);
        // The binding is checked on the server: exactly one device for the user, carrying the
        // connected bed's MAC, its advertised name and the typed friendly name.
        List<UserDeviceBean> devices = App.app().getBpService().getUserDevices(userId).blockingFirst().getData();
        assertEquals(1, devices.size());
        assertEquals(MAC, devices.get(0).getMac());
        assertEquals(BED, devices.get(0).getBlueName());
        assertEquals("卧室", devices.get(0).getFriendlyName());
    }
}
