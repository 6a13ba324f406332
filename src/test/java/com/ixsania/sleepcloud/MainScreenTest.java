/*
 * Drives MainActivity under Robolectric with a bed connected through the BleManager test API.
 * setUp opens the activity, connects the MAC, waits past the delay before notifications are
 * handled and feeds one status frame, so every test starts from known heights and hardness. say()
 * presses the talk button, hands a phrase to the speech recogniser and returns the last frame
 * written to the bed, while spoken collects what the synthesizer answered. Accessory commands need
 * accessory() first, because setUp clears the DeviceBean singleton's slots. The last tests cover
 * tab switching, the permission request and the back key.
 */
package com.ixsania.sleepcloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.baidu.speech.EventManagerFactory;
import com.baidu.tts.client.SpeechSynthesizer;
import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;
import com.ixsania.sleepcloud.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import zzw.library.App;
import zzw.library.bean.DeviceBean;

/** Issue 6: push-to-talk voice control on a connected stand-in bed, the four tabs and back. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Registered under the bed's name through the fastble.devices property; it is also the key for
     * delivering frames and for reading back written frames.
     */
    private static final String MAC = "C0:FF:EE:00:00:06";
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Live list from the synthesizer, cleared once the activity has started so each test sees only
     * replies to its own phrases; the last entry is the latest reply.
     */
    private List<String> spoken;

    @Before
    public void setUp() {
        App.instance.setVisitor(true);
        // Granting these before the activity is built keeps it from starting a permission request;
        // missingPermissionIsRequested denies one of them to reach that path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO",
                "android.permission.ACCESS_NETWORK_STATE");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        System.setProperty("fastble.devices", "YZM_BED01=" + MAC);
        DeviceBean bean = DeviceBean.getInstance();
        // DeviceBean is a process-wide singleton, so values from an earlier test would carry over;
        // zero in every slot means no accessory until accessory() reports one.
        bean.devicePartType0 = bean.devicePartType1 = bean.devicePartType2 = bean.devicePartType3 = 0;
        bean.devicePartType4 = bean.devicePartType5 = bean.devicePartType6 = bean.devicePartType7 = 0;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        spoken = SpeechSynthesizer.getInstance().getSpoken();
        spoken.clear();
        App.instance.connect(new BleDevice("YZM_BED01", MAC));
        // Frames are handled only once notifications start about a second after connecting, so the
        // clock moves 1100 ms before the first frame; the assert below proves the frame was parsed
        // into DeviceBean.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // the bed reports heights 8/8/4/4, hardness 40/50 body and 30/35 waist, last setting ok
        bed(0xBB, 1, 14, 8, 8, 4, 4, 40, 50, 30, 35, 40, 50, 30, 35, 0, 1);
        assertEquals(8, bean.leftHeaderHeight);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /**
     * Narrows each int to a byte, so 0xBB keeps its bit pattern as a negative byte, requires the
     * manager to accept the frame, then runs the main looper so its handlers update DeviceBean and
     * the UI before the caller asserts.
     */
    private void bed(int... frame) {
        byte[] bytes = new byte[frame.length];
        for (int i = 0; i < frame.length; i++) bytes[i] = (byte) frame[i];
        assertTrue(BleManager.getInstance().deliver(MAC, bytes));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The bed reports an accessory of this type linked in this slot. */
    private void accessory(int slot, int type) {
        // The length byte counts everything after the first three bytes: slot, type, four fixed
        // bytes and the UTF-8 name. This name is 6 bytes, so the frame is 15 bytes long with 12 in
        // the length byte.
        byte[] name = "配件".getBytes(StandardCharsets.UTF_8);
        int[] frame = new int[9 + name.length];
        int[] head = {0xBB, 3, 6 + name.length, slot, type, 1, 0, 0, 0};
        System.arraycopy(head, 0, frame, 0, 9);
        for (int i = 0; i < name.length; i++) frame[9 + i] = name[i] & 0xff;
        bed(frame);
    }

    /** Holds the talk button, says the phrase, releases; returns the frame the bed received, or null. */
    private byte[] say(String phrase) {
        // The written list is live, so its size before the gesture shows whether the phrase
        // produced a new frame; if several were written, only the last is returned.
        List<byte[]> written = BleManager.getInstance().written(MAC);
        int before = written.size();
        View mic = activity.findViewById(R.id.ivExperience2);
        long now = SystemClock.uptimeMillis();
        // The phrase reaches the recogniser between press and release, and the release carries an
        // event time 800 ms after the press.
        mic.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        EventManagerFactory.say(phrase);
        mic.dispatchTouchEvent(MotionEvent.obtain(now, now + 800, MotionEvent.ACTION_UP, 0, 0, 0));
        // Idling runs the posted recognition result and the BLE write before the list size is
        // compared.
        shadowOf(Looper.getMainLooper()).idle();
        return written.size() > before ? written.get(written.size() - 1) : null;
    }

    private static byte[] frame(int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) bytes[i] = (byte) values[i];
        return bytes;
    }

    @Test
    public void eachCommandFamilyReachesTheBed() {
        // Slots 2, 5 and 6 get accessory types 3, 7 and 6; the curtain, sofa and light frames
        // below each carry their accessory's slot (2, 5, 6) as the fourth byte.
        accessory(2, 3);
        accessory(5, 7);
        accessory(6, 6);
        assertArrayEquals(frame(0xAA, 1, 4, 20, 20, 0, 0), say("阅读模式"));
        // The raise starts from the last reported heights, not from the reading-mode frame just
        // sent, because the bed has not reported since: 8 + 5 = 13 for both heads, feet still 4.
        assertArrayEquals(frame(0xAA, 1, 4, 13, 13, 4, 4), say("头部升高"));
        assertEquals("好的，头部升高", spoken.get(spoken.size() - 1));
        // Hardness runs body left, body right, waist left, waist right; only the right waist
        // changes, 35 − 10 = 25.
        assertArrayEquals(frame(0xAA, 2, 4, 40, 50, 30, 25), say("右边腰部调软一点"));
        assertArrayEquals(frame(0xAA, 8, 3, 2, 201, 0), say("打开窗帘"));
        // The success toast shows only after a delay, so the clock moves 600 ms before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(frame(0xAA, 9, 2, 5, 0x14), say("展开沙发"));
        assertArrayEquals(frame(0xAA, 7, 5, 6, 0, 0, 0, 0), say("关灯"));
    }

    @Test
    public void spokenStepsStayInTheBedRange() {
        // left foot at 4 lowered by ten stops at 0; a set height above 20 is sent as 20
        assertArrayEquals(frame(0xAA, 1, 4, 8, 8, 0, 4), say("左边脚部降低十"));
        // Heights run left head, right head, left foot, right foot: the previous case changes only
        // the third byte, 4 − 10 clamped to 0, and this one only the second, 30 capped at 20.
        assertArrayEquals(frame(0xAA, 1, 4, 8, 20, 4, 4), say("右边头部调到30"));
    }

    @Test
    public void absentAccessoryGetsSpokenRefusal() {
        // All slots are empty after setUp, so curtain and light commands write nothing and only
        // the synthesizer answers.
        assertEquals(null, say("打开窗帘"));
        assertEquals("哎呀，没有你要控制的窗帘呢", spoken.get(spoken.size() - 1));
        assertEquals(null, say("开灯"));
        assertEquals("哎呀，暂时没找到你要控制的灯泡呢", spoken.get(spoken.size() - 1));
    }

    @Test
    public void unclearSpeechIsAskedAgainAndSendsNothing() {
        // Neither an unknown request nor a hardness change without a side writes a frame; the
        // second reply asks which side.
        assertEquals(null, say("今天天气怎么样"));
        assertEquals("抱歉，我没有听懂，请再说一遍", spoken.get(spoken.size() - 1));
        assertEquals(null, say("调硬一点"));
        assertEquals("请告诉我要调节左边还是右边的软硬度", spoken.get(spoken.size() - 1));
    }

    @Test
    public void tabsShowEachFragment() {
        String[] tags = {"one", "two", "three", "four"};
        int[] tabs = {R.id.llMain, R.id.llKnowledge, R.id.llExpert, R.id.llMine};
        int[] labels = {R.id.tvMain, R.id.tvKnowledge, R.id.tvExpert, R.id.tvMine};
        int check = activity.getColor(R.color.bottomMenuFontCheckColor);
        // For each clicked tab, only the fragment with the matching tag is visible and only its
        // label uses the checked colour; the message names tag and tab when the check fails.
        for (int i = 0; i < 4; i++) {
            activity.findViewById(tabs[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            for (int j = 0; j < 4; j++) {
                Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tags[j]);
                assertEquals(tags[j] + " after tab " + i, i == j, f != null && f.isVisible());
                assertEquals(i == j, ((TextView) activity.findViewById(labels[j])).getCurrentTextColor() == check);
            }
        }
    }

    @Test
    public void missingPermissionIsRequested() {
        // Only RECORD_AUDIO is denied and the rest stay granted from setUp, so the request lists
        // that one alone; a second activity is needed because the first already passed its check.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions("android.permission.RECORD_AUDIO");
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup();
        Intent request = shadowOf(second.get()).getNextStartedActivity();
        assertEquals("com.yanzhenjie.permission.PermissionActivity", request.getComponent().getClassName());
        assertArrayEquals(new String[]{"android.permission.RECORD_AUDIO"}, request.getStringArrayExtra("KEY_INPUT_PERMISSIONS"));
        // This activity is not held in controller, so tearDown would not close it.
        second.pause().stop().destroy();
    }

    @Test
    public void backGoesHomeWithoutFinishing() {
        // Back starts the home launcher intent and leaves the activity running instead of
        // finishing it.
        activity.onBackPressed();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(activity.isFinishing());
    }
}
