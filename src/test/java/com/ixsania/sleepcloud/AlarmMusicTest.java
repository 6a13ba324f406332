/*
 * Drives the wake alarm, ringing screen, ringtone picker, challenge screen, sleep-music list,
 * player and MusicService under Robolectric. Screens are opened through open, which records their
 * controllers so tearDown can destroy them. State that could carry over between tests (the alarm
 * preference, the connected bed, the fastble.devices property and the local backend) is reset in
 * setUp or tearDown. Ringtones come from the Tones provider, media durations from a fixed
 * ShadowMediaPlayer info provider, and music data from a BackendServer. Robolectric only records
 * started services, so tests pass their intents to a MusicService by hand.
 */
package com.ixsania.sleepcloud;

import static com.ixsania.sleepcloud.TestEnv.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixsania.sleepcloud.activity.AlarmClockSettingActivity;
import com.ixsania.sleepcloud.activity.AlarmTipActivity;
import com.ixsania.sleepcloud.activity.ChallengeClockActivity;
import com.ixsania.sleepcloud.activity.MusicPlayerActivity;
import com.ixsania.sleepcloud.activity.RingtoneListActivity;
import com.ixsania.sleepcloud.activity.SleepMusicActivity;
import com.ixsania.sleepcloud.fragment.AlarmClockFragment;
import com.ixsania.sleepcloud.service.AlarmService;
import com.ixsania.sleepcloud.service.MusicService;
import com.wx.wheelview.widget.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import stubserver.BackendServer;
import zzw.library.App;
import zzw.library.bean.DeviceBean;
import zzw.library.http.api.Api;
import zzw.library.util.PreferenceUtils;

/** Wake alarm, ringing screen, ringtones, challenge screen, music list, player and MusicService. */
@RunWith(RobolectricTestRunner.class)
public class AlarmMusicTest {
    /**
     * The bed's name and MAC are used for the fastble.devices entry and for the BleDevice the app
     * connects to; written frames are read back by this MAC.
     */
    private static final String BED = "YZM_BED01";
    private static final String MAC = "C0:FF:EE:00:00:01";

    /**
     * Holds the rewritten backend data file, which JUnit deletes after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private BackendServer server;
    /**
     * Each controller opened through open, kept so tearDown can close every screen.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** The host's alarm ringtones (MediaStore internal audio). */
    public static class Tones extends ContentProvider {
        /**
         * Tone names the provider serves; a row's _id is its index plus one, so the second name
         * has _id 2.
         */
        static String[] NAMES;

        @Override
        public Cursor query(Uri uri, String[] cols, String sel, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(cols);
            // Only URIs whose path contains "internal" get rows; any other query returns an empty
            // cursor with the requested columns.
            for (int i = 0; i < NAMES.length && uri.getPath().contains("internal"); i++) {
                // A path of more than three segments names one tone by id: for
                // .../internal/audio/media/2 the segments are internal, audio, media and 2, so
                // only Birds (i = 1) is returned.
                if (uri.getPathSegments().size() > 3 && !uri.getLastPathSegment().equals("" + (i + 1))) continue;
                Object[] row = new Object[cols.length];
                // Each requested column except _id carries the tone name, so every text column
                // reads the name.
                for (int k = 0; k < cols.length; k++) row[k] = cols[k].equals("_id") ? (Object) (i + 1L) : NAMES[i];
                c.addRow(row);
            }
            return c;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() {
        // Three tones before each test; the ringtone test later empties this array to model a host
        // with none.
        Tones.NAMES = new String[]{"Bell", "Birds", "Chime"};
        Robolectric.setupContentProvider(Tones.class, "media");
        // Each data source reports 215000 ms, which is 3 min 35 s and matches the 03:35 tracks.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(215000, 0));
        // Each test starts with no saved alarm.
        PreferenceUtils.putString("AlarmClock", "");
    }

    @After
    public void tearDown() {
        // Takes every opened screen through pause, stop and destroy, in that order.
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
        // Leaves no connected bed and no listed device for the next test.
        DeviceBean.getInstance().bleDevice = null;
        System.clearProperty("fastble.devices");
        // Only tests that called backend() have a server to stop.
        if (server != null) server.stop();
    }

    // ---- helpers ----

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, post-create and resume.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        // Runs the main-thread work the screen posted while starting, before the caller inspects
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        return c.get();
    }

    private static View row(Activity a, int position) {
        RecyclerView list = a.findViewById(R.id.rv_data_list);
        // Idles first so the latest data is laid out; the position must be on screen, or there is
        // no view holder.
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The backend stand-in with the sample data plus two more tracks in category "2" (three in all). */
    private void backend() throws Exception {
        JsonObject data = JsonParser.parseReader(new FileReader(TestEnv.DATA)).getAsJsonObject();
        // Both added tracks are category "2" with file tone.wav. With the sample's own category
        // "2" track, that category holds three tracks in the order 海浪, 溪流, 篝火.
        for (String name : new String[]{"溪流", "篝火"}) {
            JsonObject m = new JsonObject();
            m.addProperty("type", "2");
            m.addProperty("musicName", name);
            m.addProperty("musicLength", "03:35");
            m.addProperty("file", "tone.wav");
            data.getAsJsonArray("music").add(m);
        }
        File file = tmp.newFile("data.json");
        Files.write(file.toPath(), data.toString().getBytes("UTF-8"));
        // Port 0 lets the server take any free port, and port() reports the one it chose.
        server = BackendServer.start(0, file.getPath());
        // Both API bases point at the local server, so list requests and music file URLs go to it.
        Api.BASE_URL = "http://127.0.0.1:" + server.port() + "/";
        Api.IMGURL = "http://127.0.0.1:" + server.port();
    }

    private static void pick(Activity a, int wheelId, int position) {
        // Clicks the wheel row at position, passing the position as the id too; position 7 on the
        // hour wheel selects 07.
        android.widget.ListView wheel = a.findViewById(wheelId);
        wheel.performItemClick(null, position, position);
    }

    // ---- alarm ----

    @Test
    public void wakeAlarmIsSavedSentToBedAndShownOnTab() {
        // Prepares a connectable bed: a name=MAC entry in fastble.devices and an enabled Bluetooth
        // adapter.
        System.setProperty("fastble.devices", BED + "=" + MAC);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        App.instance.connect(new BleDevice(BED, MAC));
        // Connecting happens in the background, so the test waits until the device bean holds the
        // device.
        TestEnv.waitFor(() -> DeviceBean.getInstance().bleDevice != null);
        // Advances the main looper by 1.1 s so delayed work posted after connecting runs first.
        ShadowLooper.idleMainLooper(1100, java.util.concurrent.TimeUnit.MILLISECONDS);

        AlarmClockSettingActivity screen = open(AlarmClockSettingActivity.class, null);
        // untouched wheels read 00 : 00
        screen.findViewById(R.id.up_switch).performClick();
        // Switching on with untouched wheels saves "00:00"; the next click switches off before the
        // real time is picked.
        assertEquals("00:00", PreferenceUtils.getString("AlarmClock"));
        screen.findViewById(R.id.up_switch).performClick();
        pick(screen, R.id.wv_hour, 7);
        pick(screen, R.id.wv_minute, 30);
        screen.findViewById(R.id.tv_monday).performClick();
        // Tapping Monday changes its text color to 0x7FFFFFFF.
        assertEquals(0x7FFFFFFF, ((TextView) screen.findViewById(R.id.tv_monday)).getCurrentTextColor());
        screen.findViewById(R.id.up_switch).performClick();

        assertEquals("07:30", PreferenceUtils.getString("AlarmClock"));
        // The last frame written to the bed's MAC must equal these eleven bytes exactly.
        List<byte[]> frames = BleManager.getInstance().written(MAC);
        assertArrayEquals(new byte[]{(byte) 0xAA, 0x0C, 8, 7, 30, 3, 20, 7, 30, 3, 20}, frames.get(frames.size() - 1));
        // The toast gives the wait until the alarm, with an hours part only when it applies, e.g.
        // 闹钟将在2小时5分钟后响起 or 闹钟将在5分钟后响起.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().matches("闹钟将在(\\d+小时)?\\d+分钟后响起"));
        // Saving an alarm also starts AlarmService.
        assertEquals(AlarmService.class.getName(), shadowOf(screen).getNextStartedService().getComponent().getClassName());
        // reopened, the wheels show the saved time
        AlarmClockSettingActivity again = open(AlarmClockSettingActivity.class, null);
        // The saved 07:30 selects wheel positions 7 and 30.
        assertEquals(7, ((WheelView<?>) again.findViewById(R.id.wv_hour)).getSelection());
        assertEquals(30, ((WheelView<?>) again.findViewById(R.id.wv_minute)).getSelection());

        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        opened.add(host);
        AlarmClockFragment tab = new AlarmClockFragment();
        // commitNow attaches the tab synchronously, so its views can be read on the next line.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        assertEquals("07:30", text(host.get(), R.id.tv_alarmTime));
        assertEquals(View.GONE, host.get().findViewById(R.id.tv_noClock).getVisibility());

        // Switching the still-open setting screen off empties the saved time.
        screen.findViewById(R.id.up_switch).performClick();
        assertEquals("", PreferenceUtils.getString("AlarmClock"));
        // The tab reads the preference again on resume; a pause and resume makes it show the
        // no-alarm label instead of the time.
        host.pause().resume();
        assertEquals(View.VISIBLE, host.get().findViewById(R.id.tv_noClock).getVisibility());
        assertEquals(View.GONE, host.get().findViewById(R.id.tv_alarmTime).getVisibility());
    }

    @Test
    public void serviceOpensRingingScreenAtAlarmTime() {
        // The alarm is the clock minute two minutes from now with seconds dropped, so it falls 60
        // to 120 s ahead; at 10:00:45 it is 10:02, 75 s away.
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, 2);
        String time = String.format(Locale.US, "%02d:%02d", at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
        PreferenceUtils.putString("AlarmClock", time);
        Robolectric.buildService(AlarmService.class).create().startCommand(0, 1);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

        // After 59 s of looper time the alarm minute cannot have come, so no screen may have
        // started yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertNull(app.getNextStartedActivity());
        // Another 62 s makes 121 s in total, past the latest possible alarm point, so the ringing
        // screen must have started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(62));
        Intent ring = app.getNextStartedActivity();
        assertEquals(AlarmTipActivity.class.getName(), ring.getComponent().getClassName());

        AlarmTipActivity tip = open(AlarmTipActivity.class, ring);
        // The ringing screen shows the time it was started for.
        assertEquals(time, text(tip, R.id.tv_setTime));
        tip.findViewById(R.id.ll_btn).performClick();
        assertTrue(tip.isFinishing());
    }

    @Test
    public void ringtonePickedInListComesBackToAlarmScreen() {
        AlarmClockSettingActivity screen = open(AlarmClockSettingActivity.class, null);
        // With no ringtone chosen, the screen shows the first provider tone.
        assertEquals("Bell", text(screen, R.id.tv_musicName));
        screen.findViewById(R.id.ll_music).performClick();
        // The music row starts RingtoneListActivity for a result; the request is kept so the
        // result can be routed back.
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(RingtoneListActivity.class.getName(), request.intent.getComponent().getClassName());

        // the ringer is up, so tapped tones play
        ((AudioManager) screen.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        RingtoneListActivity list = open(RingtoneListActivity.class, request.intent);
        // Tapping row 1 and then row 2 plays Birds and then Chime.
        row(list, 1).performClick();
        row(list, 2).performClick();
        // the second tone plays and the first has stopped
        assertTrue(list.getListRingTone().get(2).isPlaying());
        assertFalse(list.getListRingTone().get(1).isPlaying());
        list.findViewById(R.id.iv_back).performClick();
        assertTrue(list.isFinishing());
        // Back finishes the list with result code 1, carrying the last tapped tone.
        assertEquals(1, shadowOf(list).getResultCode());

        // receiveResult hands the list's result code and intent back to the setting screen.
        shadowOf(screen).receiveResult(request.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        // The last tapped tone, at index 2, becomes the alarm's ringtone name.
        assertEquals("Chime", text(screen, R.id.tv_musicName));

        // a host without ringtones: both screens open and close
        Tones.NAMES = new String[0];
        screen = open(AlarmClockSettingActivity.class, null);
        screen.findViewById(R.id.ll_music).performClick();
        request = shadowOf(screen).getNextStartedActivityForResult();
        list = open(RingtoneListActivity.class, request.intent);
        list.findViewById(R.id.iv_back).performClick();
        shadowOf(screen).receiveResult(request.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        // With no tone to show or pick, the name falls back to 未知.
        assertEquals("未知", text(screen, R.id.tv_musicName));
    }

    @Test
    public void challengeMenuOpensAndSubmitIsNotOpenYet() {
        ChallengeClockActivity screen = open(ChallengeClockActivity.class, null);
        screen.findViewById(R.id.iv_menu).performClick();
        // The menu opens as a popup window.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        screen.findViewById(R.id.btn_commit).performClick();
        // Submitting a challenge only shows a toast saying it is not open yet.
        assertEquals("活动暂未开放", ShadowToast.getTextOfLatestToast());
    }

    // ---- music ----

    @Test
    public void musicListLoadsByCategory() throws Exception {
        backend();
        SleepMusicActivity screen = open(SleepMusicActivity.class, null);
        RecyclerView list = screen.findViewById(R.id.rv_data_list);
        // The list loads in the background with the three category "2" tracks, so the test waits
        // on the adapter count.
        TestEnv.waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("海浪", ((TextView) row(screen, 0).findViewById(R.id.tv_name)).getText().toString());

        // tv_3 switches to a category that holds one track, 雨声.
        screen.findViewById(R.id.tv_3).performClick();
        // a frame before the reply: the emptied list leaves no stale row to tap
        View root = screen.getWindow().getDecorView();
        // Measuring and laying out the window by hand runs one frame while the new request is
        // still out.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        // The list has no child views, so no row from the old category is left to tap.
        assertEquals(0, list.getChildCount());
        TestEnv.waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("雨声", ((TextView) row(screen, 0).findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void tappedTrackPlaysInServiceAndPlayerShowsIt() throws Exception {
        backend();
        List<MediaPlayer> players = new ArrayList<>();
        // Collects every MediaPlayer created, so the newest one can be checked once the service
        // plays.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        MusicService service = Robolectric.buildService(MusicService.class).create().get();
        SleepMusicActivity screen = open(SleepMusicActivity.class, null);
        RecyclerView list = screen.findViewById(R.id.rv_data_list);
        TestEnv.waitFor(() -> list.getAdapter().getItemCount() == 3);

        row(screen, 1).performClick();
        // The tap starts two services; the first is skipped and the second carries the track URL.
        shadowOf(screen).getNextStartedService();
        Intent play = shadowOf(screen).getNextStartedService();
        assertTrue(play.getStringExtra("music_service_url").endsWith("/profile/music/tone.wav"));
        // Passes the play intent to the service, then idles so preparing and starting complete.
        service.onStartCommand(play, 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        MediaPlayer player = players.get(players.size() - 1);
        assertTrue(player.isPlaying());
        // The player plays exactly the URL from the intent.
        assertEquals(DataSource.toDataSource(play.getStringExtra("music_service_url")), shadowOf(player).getDataSource());

        // The tap also started the player screen, which is opened from that intent.
        MusicPlayerActivity now = open(MusicPlayerActivity.class, shadowOf(screen).getNextStartedActivity());
        // The player screen's own service request also goes to the service; the 03:35 length and
        // row 1's name, 溪流, then appear.
        service.onStartCommand(shadowOf(now).getNextStartedService(), 0, 2);
        assertEquals("03:35", text(now, R.id.tv_max));
        TestEnv.waitFor(() -> text(now, R.id.tv_musicName).equals("溪流"));
    }

    @Test
    public void prevAndNextWrapAroundTheList() throws Exception {
        backend();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MusicPlayerActivity.class)
                .putExtra("location", 0).putExtra("type", "2");
        MusicPlayerActivity player = open(MusicPlayerActivity.class, intent);
        // 海浪, at location 0, shows once the list arrives; the loop below drains the services
        // started so far.
        TestEnv.waitFor(() -> text(player, R.id.tv_musicName).equals("海浪"));
        while (shadowOf(player).getNextStartedService() != null) ;

        // The next started service now comes from this click; prev from location 0 wraps to
        // location 2, 篝火.
        player.findViewById(R.id.iv_prev).performClick();
        assertEquals("篝火", text(player, R.id.tv_musicName));
        assertEquals(2, shadowOf(player).getNextStartedService().getIntExtra("music_service_location", -1));

        // Next from location 2 wraps back to location 0, 海浪.
        player.findViewById(R.id.iv_next).performClick();
        assertEquals("海浪", text(player, R.id.tv_musicName));
        assertEquals(0, shadowOf(player).getNextStartedService().getIntExtra("music_service_location", -1));

        // Reads the screen's private ticker thread by reflection to watch its state.
        Field f = MusicPlayerActivity.class.getDeclaredField("thread");
        f.setAccessible(true);
        Thread ticker = (Thread) f.get(player);
        // paused, the ticker sleeps between passes instead of spinning
        player.findViewById(R.id.iv_play).performClick();
        // Waits past one full pass, then polls up to five times, 50 ms apart, for TIMED_WAITING,
        // the state of a thread inside Thread.sleep.
        Thread.sleep(1200);
        boolean sleeps = false;
        for (int i = 0; i < 5 && !sleeps; i++, Thread.sleep(50)) sleeps = ticker.getState() == Thread.State.TIMED_WAITING;
        assertTrue(sleeps);
        // closing the screen ends its ticker
        opened.remove(0).pause().stop().destroy();
        ticker.join(3000);
        assertFalse(ticker.isAlive());
    }

    @Test
    public void prevAndNextWaitForTheList() {
        Api.BASE_URL = "http://127.0.0.1:1/"; // nothing answers: the list stays empty
        MusicPlayerActivity player = open(MusicPlayerActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                MusicPlayerActivity.class).putExtra("location", 0).putExtra("type", "2"));
        player.findViewById(R.id.iv_prev).performClick();
        player.findViewById(R.id.iv_next).performClick();
        // With no list loaded, prev and next change nothing and the name stays empty.
        assertEquals("", text(player, R.id.tv_musicName));
    }
}
