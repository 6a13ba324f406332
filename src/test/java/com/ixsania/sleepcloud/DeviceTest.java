/*
 * Robolectric tests that drive the device tab fragment and the accessory screens. They check four
 * kinds of result: the BLE frames the app writes, the toasts it shows, the activities it starts,
 * and the state the backend keeps. setUp logs in a fresh user and resets the shared DeviceBean
 * singleton. A test then calls connectBed, before or after opening its screen, to link a named bed
 * at MAC. It then clicks or touches views and compares hex(last written frame) or the server's
 * data. Every controller opened through open is kept in opened so tearDown can destroy it.
 * tearDown also clears the bed and the fastble.devices property, so no state leaks into the next
 * test.
 */
package com.ixsania.sleepcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.tts.client.SpeechSynthesizer;
import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;
import com.ixsania.sleepcloud.activity.AutoInflation2Activity;
import com.ixsania.sleepcloud.activity.BulbControlActivity;
import com.ixsania.sleepcloud.activity.CurtainControlActivity;
import com.ixsania.sleepcloud.activity.IntelligentDetectionActivity;
import com.ixsania.sleepcloud.activity.ModeSettingActivity;
import com.ixsania.sleepcloud.activity.MoreDeviceActivity;
import com.ixsania.sleepcloud.activity.NetConfigActivity;
import com.ixsania.sleepcloud.activity.ScanBleActivity;
import com.ixsania.sleepcloud.activity.SofaControlActivity;
import com.ixsania.sleepcloud.fragment.DeviceFragment;
import com.ixsania.sleepcloud.tts.TtsUtils;
import com.ixsania.sleepcloud.view.ExclamatorySeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import stubserver.BackendServer;
import zzw.library.App;
import zzw.library.bean.DeviceBean;
import zzw.library.bean.UserDeviceBean;

/** Device tab and accessory screens on the stand-in bed (FastBle stand-in) and the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    private static final String BED = "YZM_BED01";
    /**
     * Key for BleManager's written, deliver and dropConnection calls, and the address bound on the
     * server by bindOnServer.
     */
    private static final String MAC = "C0:FF:EE:00:00:01";

    /**
     * Backend from TestEnv, created per test in setUp and stopped in tearDown.
     */
    private BackendServer server;
    private long userId;
    /**
     * Controllers from open; tearDown walks this list so no activity outlives its test.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() {
        server = TestEnv.backend();
        userId = TestEnv.login(server, "13800000007", "pw123456");
        // No test starts connected; connectBed is the only step here that sets bleDevice again.
        DeviceBean.getInstance().bleDevice = null;
        // Loads a fixed baseline status frame so values the app resends from the bed's state start
        // at zero, as the lift test's expected frame relies on.
        DeviceBean.getInstance().parse(new byte[]{(byte) 0xBB, 1, 14, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1});
        // Starts the first bulb at 0 so bulbTapSwitchesFirstBulbOn can see it change to 100.
        DeviceBean.getInstance().bulbState1 = 0;
    }

    @After
    public void tearDown() {
        // Runs each activity through pause, stop and destroy in lifecycle order.
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
        DeviceBean.getInstance().bleDevice = null;
        // Without this, a bed name set by one test's connectBed would still be listed in the next
        // test.
        System.clearProperty("fastble.devices");
        server.stop();
    }

    // ---- helpers ----

    private void connectBed() {
        connectBed(BED);
    }

    private void connectBed(String name) {
        // Lists the device as name=MAC for the BLE scan; with a null name, string concatenation
        // yields "null=C0:FF:EE:00:00:01".
        System.setProperty("fastble.devices", name + "=" + MAC);
        // Turns on the shadow default adapter so code that checks isEnabled sees Bluetooth as on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        App.instance.connect(new BleDevice(name, MAC));
        // Blocks until the connection callback has stored the device in DeviceBean.
        TestEnv.waitFor(() -> DeviceBean.getInstance().bleDevice != null);
        // Advances the main looper clock by 1.1 s so work posted with a delay after connecting
        // runs before the test goes on.
        ShadowLooper.idleMainLooper(1100, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    private static String last() {
        List<byte[]> frames = BleManager.getInstance().written(MAC);
        // Returns "" when nothing was written, so an assertEquals on an expected frame fails with
        // readable hex instead of throwing on get(-1).
        return frames.isEmpty() ? "" : hex(frames.get(frames.size() - 1));
    }

    private static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        // Masking to 0..255 makes each byte exactly two lowercase digits, e.g. (byte) -86 becomes
        // "aa".
        for (byte x : b) s.append(String.format("%02x", x & 0xff));
        return s.toString();
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() runs create, start, postCreate, resume and visible, so the views exist when the
        // test gets the activity.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        // Runs main-thread work the activity posted while starting, such as first frames written
        // on open.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return c.get();
    }

    private DeviceFragment openDeviceTab() {
        FragmentActivity host = open(FragmentActivity.class, null);
        DeviceFragment fragment = new DeviceFragment();
        // commitNow attaches the fragment synchronously, so requireView works as soon as this
        // returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return fragment;
    }

    private static <V extends View> V view(Fragment f, int id) {
        // requireView throws IllegalStateException if the fragment has no view yet.
        return f.requireView().findViewById(id);
    }

    /** A finger pressing the bar where it reads the given value of 100, then lifting. */
    private static void press(ExclamatorySeekBar bar, int reading) {
        // Integer division sets one reading step to height/100 pixels; for a 250 px bar, reading
        // 125 gives y = 250 - 2 * 125 = 0, the top edge.
        float y = bar.getHeight() - (bar.getHeight() / 100) * reading;
        long t = SystemClock.uptimeMillis();
        // Down and up land at the same point 20 ms apart, so the bar sees a tap at x = 10 and the
        // computed y.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, y, 0));
    }

    /** A finger going down at x = from, moving to x = to and lifting, then 200 ms of clock time. */
    private static void stroke(View v, float from, float to) {
        long t = SystemClock.uptimeMillis();
        // y stays at 50; only x changes between the down event and the move.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 50, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, to, 50, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, to, 50, 0));
        // The 200 ms clock advance lets delayed handlers started by the gesture run.
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the runtime class, so a field declared in a superclass
        // throws NoSuchFieldException.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }

    private long bindOnServer() {
        // blockingFirst waits for the bind response before the device list is read.
        App.app().getBpService().userDevice_bind(MAC, userId, "1", "1", "卧室", BED).blockingFirst();
        // Takes the first listed device, which is the one just bound when the fresh user has no
        // other.
        return App.app().getBpService().getUserDevices(userId).blockingFirst().getData().get(0).getDeviceId();
    }

    /** Opens the device picker and returns its rows once they are laid out. */
    private RecyclerView openPicker(DeviceFragment fragment) throws Exception {
        // Reads the fragment's private device list; the wait ensures the server's answer has
        // arrived, so the click does not open an empty picker.
        List<UserDeviceBean> data = field(fragment, "deviceData");
        TestEnv.waitFor(() -> !data.isEmpty());
        view(fragment, R.id.tv_device).performClick();
        // The picker is a PopupWindow, so it is found through the shadow application rather than
        // the fragment's views.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView rv = pop.getContentView().findViewById(R.id.rv_device);
        // Waits for the RecyclerView to lay out its rows so getChildAt(0) is not null.
        TestEnv.waitFor(() -> rv.getChildCount() > 0);
        return rv;
    }

    // ---- J12 guide ----

    @Test
    public void guideLeadsToScanScreen() {
        DeviceFragment f = openDeviceTab();
        // The first click advances the guide to the step text checked next; the second click ends
        // the guide and launches the scan screen.
        view(f, R.id.btn_next).performClick();
        assertEquals("接入设备床尾端口", ((TextView) view(f, R.id.tv_1)).getText().toString());
        view(f, R.id.btn_next).performClick();
        assertEquals(View.GONE, view(f, R.id.cl_1).getVisibility());
        Intent next = shadowOf(f.requireActivity()).getNextStartedActivity();
        assertEquals(ScanBleActivity.class.getName(), next.getComponent().getClassName());
    }

    // ---- J17 lift slider over BLE ----

    @Test
    public void liftSliderWritesLiftingFrame() {
        connectBed();
        DeviceFragment f = openDeviceTab();
        // Reading 100 on the left bar; the expected frame below depends on the zero baseline
        // loaded in setUp.
        press(view(f, R.id.left_seekBar), 100);
        // head of the left side at the very top, 100/5 = 20, the other three resent from the bed's state (0)
        assertEquals("aa010414000000", last());
    }

    // ---- J17/J18 bar without a listener and with another maximum ----

    @Test
    public void barTakesTouchesUpToItsOwnMaximum() {
        ExclamatorySeekBar bar = new ExclamatorySeekBar(RuntimeEnvironment.getApplication());
        // An exact 100 x 250 measure and layout give the bar a real height; otherwise getHeight is
        // 0 and every press maps to y = 0.
        bar.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(250, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 100, 250);
        bar.setMaxProgress(500);
        // Reading 125 yields the top edge (see press), so the progress equals whatever maximum is
        // set: 500, then 40.
        press(bar, 125); // the top, y = 0
        assertEquals(500, bar.getProgress());
        bar.setMaxProgress(40);
        press(bar, 125);
        assertEquals(40, bar.getProgress());
    }

    // ---- J16 bed swipe ----

    @Test
    public void tapAfterLongSwipeKeepsTab() {
        DeviceFragment f = openDeviceTab();
        // A 400 px leftward swipe changes the tab shown in the side label.
        stroke(view(f, R.id.iv_bed), 600, 200);
        assertEquals("头脚", TestEnv.text(f.requireView(), R.id.tv_left_top));
        view(f, R.id.tv_lift).performClick();
        // from equals to, so this is a tap; the label must change back to the tab selected by the
        // tv_lift click, not stay on the swiped one.
        stroke(view(f, R.id.iv_bed), 300, 300); // a tap
        assertEquals("头", TestEnv.text(f.requireView(), R.id.tv_left_top));
    }

    // ---- J14 picker + J18 hardness slider on the cloud path ----

    @Test
    public void pickedDeviceHardnessGoesToCloud() throws Exception {
        // No bed is connected here, so the hardness change can only reach the backend, which the
        // assertions below read back.
        bindOnServer();
        DeviceFragment f = openDeviceTab();
        RecyclerView rows = openPicker(f);
        rows.getChildAt(0).performClick();
        assertEquals("卧室", ((TextView) view(f, R.id.tv_device)).getText().toString());
        view(f, R.id.tv_hard).performClick();
        press(view(f, R.id.left_seekBar), 50);
        TestEnv.waitFor(() -> "指令发送成功".equals(ShadowToast.getTextOfLatestToast()));
        // Clears the first success toast so the next wait cannot pass on a stale one.
        ShadowToast.reset();
        // a second change keeps the first
        press(view(f, R.id.right_seekBar), 25);
        TestEnv.waitFor(() -> "指令发送成功".equals(ShadowToast.getTextOfLatestToast()));
        UserDeviceBean d = App.app().getBpService().getUserDevices(userId).blockingFirst().getData().get(0);
        assertEquals("50", d.getState().getPsbl());
        assertEquals("25", d.getState().getPsbr());
    }

    // ---- J14 unbind ----

    @Test
    public void unbindRemovesDevice() throws Exception {
        bindOnServer();
        DeviceFragment f = openDeviceTab();
        RecyclerView rows = openPicker(f);
        // Clicks the unbind control inside the first row, not the row itself, which would select
        // the device.
        rows.getChildAt(0).findViewById(R.id.tvUnBind).performClick();
        TestEnv.waitFor(() -> "解绑成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(App.app().getBpService().getUserDevices(userId).blockingFirst().getData().isEmpty());
    }

    // ---- J19 preset ----

    @Test
    public void yogaPresetWritesFourValues() {
        connectBed();
        DeviceFragment f = openDeviceTab();
        view(f, R.id.tv_mode_yoga).performClick();
        // A single click on the preset must leave this frame as the last one written.
        assertEquals("aa01040a0a1414", last());
    }

    // ---- J20 mode two ----

    @Test
    public void modeTwoOnlyOnType03BedSetsWaist() {
        // The type-03 bed name is the only difference from other tests, and it is what this test
        // expects to make mode two visible.
        connectBed("YZM_BED03");
        DeviceFragment f = openDeviceTab();
        assertEquals(View.VISIBLE, view(f, R.id.tv_mode_tow).getVisibility());
        view(f, R.id.tv_mode_tow).performClick();
        assertEquals(View.VISIBLE, view(f, R.id.cl_10).getVisibility());
        // Starting the left side of mode two must write the frame checked next.
        view(f, R.id.tv_leftTow_start).performClick();
        assertEquals("aa020400001400", last());
    }

    // ---- J21 auto-adapt ----

    @Test
    public void autoAdaptWithoutBoundDeviceToasts() {
        DeviceFragment f = openDeviceTab();
        CompoundButton up = view(f, R.id.up_switch);
        // The switch is marked pressed before the click, as a finger would leave it; the test
        // expects the click to be refused and the switch to stay unchecked.
        up.setPressed(true);
        up.performClick();
        assertEquals("请先绑定设备", ShadowToast.getTextOfLatestToast());
        assertFalse(up.isChecked());
    }

    @Test
    public void autoAdaptSwitchSavesMode() throws Exception {
        bindOnServer();
        DeviceFragment f = openDeviceTab();
        // Waits until the fragment has loaded its auto-adapt record; the lambda cannot throw
        // field's checked exception, so it is wrapped.
        TestEnv.waitFor(() -> {
            try {
                return field(f, "autoAdaptId") != null;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        CompoundButton sleep = view(f, R.id.sleep_switch);
        sleep.setPressed(true);
        sleep.performClick();
        // Polls the server until the sleep switch's mode "B" is stored, then checks the record is
        // also marked open.
        TestEnv.waitFor(() -> "B".equals(App.app().getBpService().getDeviceAutoAdapterInfo(MAC).blockingFirst().getData().getMode()));
        assertEquals("Y", App.app().getBpService().getDeviceAutoAdapterInfo(MAC).blockingFirst().getData().getOpen());
    }

    // ---- J15 shortcuts ----

    @Test
    public void wifiShortcutOpensNetConfigForTab() {
        DeviceFragment f = openDeviceTab();
        view(f, R.id.iv_wifi).performClick();
        Intent next = shadowOf(f.requireActivity()).getNextStartedActivity();
        assertEquals(NetConfigActivity.class.getName(), next.getComponent().getClassName());
        // The default 0 stands for a missing extra, so the check proves the shortcut sent type 1.
        assertEquals(1, next.getIntExtra("type", 0));
    }

    // ---- J22 live status ----

    @Test
    public void statusFrameUpdatesTabValues() {
        // The tab is opened before connecting, so it must pick up the connection and incoming
        // frames while already showing.
        DeviceFragment f = openDeviceTab();
        connectBed();
        assertEquals(BED, ((TextView) view(f, R.id.tv_device)).getText().toString());
        BleManager.getInstance().deliver(MAC, new byte[]{(byte) 0xBB, 1, 14, 12, 3, 7, 4, 40, 45, 30, 35, 38, 44, 29, 33, 1, 1});
        // Idling delivers the status frame's UI updates posted to the main thread.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("12", ((TextView) view(f, R.id.tv_left_curValue)).getText().toString());
        assertEquals("7", ((TextView) view(f, R.id.tv_right_curValue)).getText().toString());
        assertEquals(R.mipmap.ic_wifi_connect, shadowOf(((ImageView) view(f, R.id.iv_wifi)).getDrawable()).getCreatedFromResId());
        // After the link drops, the tab must show the disconnected label and reset the value to
        // "00".
        BleManager.getInstance().dropConnection(MAC);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("蓝牙连接断开", ((TextView) view(f, R.id.tv_device)).getText().toString());
        assertEquals("00", ((TextView) view(f, R.id.tv_left_curValue)).getText().toString());
    }

    @Test
    public void tabOpensWithNamelessBed() {
        // A null bed name must not stop the tab from opening, and must leave mode two hidden.
        connectBed(null);
        DeviceFragment f = openDeviceTab();
        assertEquals(View.GONE, view(f, R.id.tv_mode_tow).getVisibility());
    }

    // ---- J28 accessory slot ----

    @Test
    public void emptySlotLinksAccessory() {
        connectBed();
        MoreDeviceActivity a = open(MoreDeviceActivity.class, null);
        a.findViewById(R.id.ll_3).performClick();
        // Clicking an empty slot with the host connected writes a link request before any
        // accessory is reported.
        assertEquals("aa05020301", last());
        // the bed reports a curtain "CT1" online in slot 3
        byte[] name = "CT1".getBytes();
        // The frame is nine header bytes followed by the name's bytes; the name "CT1" is ASCII, so
        // getBytes gives three bytes and the frame is 12 long.
        byte[] frame = new byte[9 + name.length];
        byte[] head = {(byte) 0xBB, 3, (byte) (6 + name.length), 3, 3, 1, 0, 0, 0};
        System.arraycopy(head, 0, frame, 0, 9);
        System.arraycopy(name, 0, frame, 9, name.length);
        BleManager.getInstance().deliver(MAC, frame);
        TextView label = a.findViewById(R.id.tv_deviceType3);
        // The label updates asynchronously after delivery, hence the wait rather than an immediate
        // assert.
        TestEnv.waitFor(() -> label.getText().toString().equals("窗帘(CT1)"));
        // Once the slot shows a curtain, the same click opens the curtain screen for slot 3
        // instead of linking.
        a.findViewById(R.id.ll_3).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CurtainControlActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("devicePart", -1));
    }

    @Test
    public void slotWithoutHostConnectionToasts() {
        // Without connectBed, a slot click must only toast.
        MoreDeviceActivity a = open(MoreDeviceActivity.class, null);
        a.findViewById(R.id.ll_0).performClick();
        assertEquals("请先连接主机设备", ShadowToast.getTextOfLatestToast());
    }

    // ---- J30/J31 curtain, J32 sofa, J33 bulb ----

    @Test
    public void curtainOpensAndUnbinds() {
        connectBed();
        // An explicit component plus devicePart tells the screen which slot it controls.
        CurtainControlActivity a = open(CurtainControlActivity.class,
                new Intent().putExtra("devicePart", 3).setClassName("com.ixsania.sleepcloud", CurtainControlActivity.class.getName()));
        a.findViewById(R.id.ivCurTainOpen).performClick();
        assertEquals("aa080303c900", last());
        a.findViewById(R.id.tv_next).performClick();
        assertEquals("aa05020300", last());
        // Unbinding sends its frame and then closes the screen.
        assertTrue(a.isFinishing());
    }

    @Test
    public void sofaModeOneSendsGear() {
        connectBed();
        SofaControlActivity a = open(SofaControlActivity.class,
                new Intent().putExtra("devicePart", 5).setClassName("com.ixsania.sleepcloud", SofaControlActivity.class.getName()));
        a.findViewById(R.id.tv_mode_1).performClick();
        assertEquals("aa09020514", last());
    }

    @Test
    public void bulbTapSwitchesFirstBulbOn() {
        connectBed();
        BulbControlActivity a = open(BulbControlActivity.class,
                new Intent().putExtra("devicePart", 6).setClassName("com.ixsania.sleepcloud", BulbControlActivity.class.getName()));
        // Opening the bulb screen already writes a frame, before any tap.
        assertEquals("aa060106", last());
        a.findViewById(R.id.iv_bulb).performClick();
        // The tap writes a new frame and records 100 for the first bulb, up from the 0 set in
        // setUp.
        assertEquals("aa070506" + "64ffffff", last());
        assertEquals(100, DeviceBean.getInstance().bulbState1);
    }

    // ---- J35 mode combination ----

    @Test
    public void modeCombinationSetsModeAndUnsupportedToasts() {
        connectBed();
        ModeSettingActivity a = open(ModeSettingActivity.class, null);
        ((CheckBox) a.findViewById(R.id.checkbox2)).setChecked(true);
        ((CheckBox) a.findViewById(R.id.checkbox3)).setChecked(true);
        // Checkboxes 2 and 3 together are an accepted combination, which writes a frame and shows
        // a success toast.
        a.findViewById(R.id.btn_setting).performClick();
        assertEquals("aa0a0102", last());
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        // The frame count is saved so the refused case can be shown to write nothing.
        int frames = BleManager.getInstance().written(MAC).size();
        ((CheckBox) a.findViewById(R.id.checkbox1)).setChecked(true);
        ShadowLooper.idleMainLooper();
        // Adding checkbox 1 gives a combination the screen refuses, with an unchanged frame count.
        a.findViewById(R.id.btn_setting).performClick();
        assertEquals("不支持当前模式组合设置", ShadowToast.getTextOfLatestToast());
        assertEquals(frames, BleManager.getInstance().written(MAC).size());
    }

    // ---- J34 anti-snore ----

    @Test
    public void snoreDialogSendsGearAndSensitivity() {
        connectBed();
        ModeSettingActivity a = open(ModeSettingActivity.class, null);
        a.findViewById(R.id.rl_1).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Exactly one dialog must be shown by the first click.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.rbMid).performClick();
        ((SeekBar) dialog.findViewById(R.id.sbSens)).setProgress(6);
        // Confirming with mid gear and sensitivity 6 sends the frame and updates the summary text.
        dialog.findViewById(R.id.positiveBtn).performClick();
        assertEquals("aa0b060506" + "1e0506" + "1e", last());
        assertEquals("止鼾模式（中档，灵敏度6）", ((TextView) a.findViewById(R.id.tvSnore)).getText().toString());
        // switched off and on again, it shows the choice that confirm sends
        a.findViewById(R.id.rl_1).performClick();
        // Two clicks turn the mode off and on again, reopening the dialog, which must show the
        // confirmed choice.
        a.findViewById(R.id.rl_1).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(((RadioButton) dialog.findViewById(R.id.rbMid)).isChecked());
        assertEquals("6", ((TextView) dialog.findViewById(R.id.tvSensValue)).getText().toString());
    }

    // ---- J37 auto-inflate ----

    @Test
    public void autoInflateSendsTimeAndWeekdays() {
        connectBed();
        AutoInflation2Activity a = open(AutoInflation2Activity.class, null);
        // Monday is chosen first, so turning the switch on sends the time and both days in one
        // frame.
        a.findViewById(R.id.tv_monday).performClick();
        ((CompoundButton) a.findViewById(R.id.up_switch)).setChecked(true);
        // 12:00, Sunday + Monday = 0b11
        assertEquals("aa0d030c0003", last());
    }

    // ---- J38 firmness test ----

    @Test
    public void firmnessTestSpeaksResult() throws Exception {
        // TTS is initialised first so the synthesizer records what is spoken.
        TtsUtils.get().initTts();
        connectBed();
        IntelligentDetectionActivity a = open(IntelligentDetectionActivity.class, null);
        ((EditText) a.findViewById(R.id.et_height)).setText("170");
        ((EditText) a.findViewById(R.id.et_weight)).setText("65");
        ((EditText) a.findViewById(R.id.et_age)).setText("30");
        // Starting with height 170, weight 65 and age 30 writes the frame checked next.
        a.findViewById(R.id.btn_start).performClick();
        assertEquals("aa020464000000", last());
        // the ticker's 101 ticks, delivered at once instead of every 0.5-2 s
        Handler ticker = field(a, "handler");
        for (int i = 0; i < 101; i++) ticker.sendEmptyMessage(0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        List<String> spoken = SpeechSynthesizer.getInstance().getSpoken();
        assertTrue(spoken.contains("检测结束，您最适合的软硬度为70"));
        // finished: the inputs unlock and one tap starts a new run
        assertTrue(a.findViewById(R.id.et_height).isEnabled());
        a.findViewById(R.id.btn_start).performClick();
        assertEquals("停止检测", ((TextView) a.findViewById(R.id.btn_start)).getText().toString());
        boolean sent = false;
        // Scans every written frame, since other frames may follow the one sought; |= keeps sent
        // true once a match is found.
        for (byte[] frame : BleManager.getInstance().written(MAC)) sent |= hex(frame).equals("aa020446000000");
        assertTrue(sent);
    }
}
