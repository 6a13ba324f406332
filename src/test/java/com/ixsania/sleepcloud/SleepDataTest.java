/*
 * Checks the home tab's sleep screens against a BackendServer started fresh for each test with
 * sample data. user() registers and logs in, binding beds in an order that sets the device
 * picker's rows, and openHome() hosts HomepageFragment in a plain activity. Answers arrive
 * asynchronously, so assertions wait through TestEnv.waitFor, and stages() and weekBars() read
 * what the charts were given. Detail, family report and face check screens are built from the
 * intents the previous screen started, so each click must come before its getNextStartedActivity
 * read.
 */
package com.ixsania.sleepcloud;

import static com.ixsania.sleepcloud.TestEnv.text;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.hardware.camera2.params.Face;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.ixsania.sleepcloud.activity.FaceCheckActivity;
import com.ixsania.sleepcloud.activity.FaceCheckResultActivity;
import com.ixsania.sleepcloud.activity.FamilySleepReportActivity;
import com.ixsania.sleepcloud.activity.SleepDataDetailActivity;
import com.ixsania.sleepcloud.fragment.HomepageFragment;
import com.ixsania.sleepcloud.view.MPBarChartView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;

import stubserver.BackendServer;
import zzw.library.App;

@RunWith(RobolectricTestRunner.class)
public class SleepDataTest {
    /**
     * BED is bound as "主卧" and GUEST_BED as "客房"; the tests expect a report today only for BED.
     */
    private static final String BED = "A4:C1:38:00:00:01", GUEST_BED = "A4:C1:38:00:00:02";
    /**
     * Compared as text with String.valueOf of the chart's data list, so it depends on the stage
     * bean's toString format; the status 3 segment of 150 matches the 150 deep-sleep figure of the
     * detail screen.
     */
    private static final String LEFT_STAGES = "[SleepDataBean(timeSpan=80, statu=2), SleepDataBean(timeSpan=150, statu=3), "
            + "SleepDataBean(timeSpan=20, statu=1), SleepDataBean(timeSpan=220, statu=2)]";
    private BackendServer server;

    @Before
    public void setUp() {
        // Api base URLs are pointed at this server's port before any screen sends a request.
        server = TestEnv.backend();
    }

    @After
    public void tearDown() {
        server.stop();
        // statusFrameFromTheBedShowsLiveVitals sets this device list; clearing it keeps it out of
        // later tests.
        System.clearProperty("fastble.devices");
    }

    /** A new user (logged in last) with the given beds bound, in order. */
    private long user(String phone, String... macs) {
        // Each login overwrites the stored token and userId, so the last user() call decides whose
        // data the screens load.
        long id = TestEnv.login(server, phone, "123456");
        for (String mac : macs) {
            // blockingFirst waits for each bind, so the devices exist before the home tab asks for
            // them.
            App.app().getBpService().userDevice_bind(mac, id, "1", "1", mac.equals(BED) ? "主卧" : "客房", "YZM_BED").blockingFirst();
        }
        return id;
    }

    /** The home tab (sleep data shown first), hosted as MainActivity hosts it. */
    private static Activity openHome() {
        // A bare AppCompatActivity hosts the fragment at android.R.id.content; commitNow and an
        // idle run its view creation and first requests before the caller starts waiting.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HomepageFragment()).commitNow();
        shadowOf(getMainLooper()).idle();
        return host;
    }

    /** The stage segments the MPBarChartView was given. */
    private static String stages(Activity a) {
        try {
            // mData is private, so it is read by reflection; a missing field becomes an
            // AssertionError and fails the test directly.
            Field f = MPBarChartView.class.getDeclaredField("mData");
            f.setAccessible(true);
            return String.valueOf(f.get(a.findViewById(R.id.barChart)));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static String weekBars(Activity a) {
        BarChart chart = a.findViewById(R.id.bar_chart);
        // No data means the week request has not answered yet; the empty string lets waitFor
        // callers treat that as not loaded.
        if (chart.getData() == null) return "";
        IBarDataSet set = chart.getData().getDataSets().get(0);
        StringBuilder sb = new StringBuilder();
        // Y values are truncated to int and joined with commas, e.g. "420,0,0,0,0,0,0,0".
        for (int i = 0; i < set.getEntryCount(); i++) sb.append(i > 0 ? "," : "").append((int) set.getEntryForIndex(i).getY());
        return sb.toString();
    }

    /** The week bars (Monday to Sunday, then the empty eighth) of the week holding shown: yesterday's and today's values under their weekdays. */
    private static String weekOf(LocalDate shown, int yesterday, int today) {
        // Eight bars, the eighth always 0. monday is the Monday of shown's week, and only today
        // and yesterday get values, only if they fall in that week: if today is a Monday,
        // weekOf(today, 390, 420) gives "420,0,0,0,0,0,0,0" because yesterday lies in the week
        // before.
        int[] bars = new int[8];
        LocalDate monday = shown.with(DayOfWeek.MONDAY), now = LocalDate.now();
        for (int i = 0; i < 7; i++) {
            if (monday.plusDays(i).equals(now)) bars[i] = today;
            if (monday.plusDays(i).equals(now.minusDays(1))) bars[i] = yesterday;
        }
        // Arrays.toString yields "[420, 0, …]"; the regex strips the brackets and spaces.
        return Arrays.toString(bars).replaceAll("[\\[\\] ]", "");
    }

    /** Picks the device in the given row of the home tab's device picker. */
    private static void pickDevice(Activity a, int row) {
        // The picker is a popup Robolectric does not lay out, so its list is measured 720 px wide
        // with unbounded height, which gives every row a view holder before one is clicked.
        a.findViewById(R.id.cl_device).performClick();
        RecyclerView rv = (RecyclerView) popupView(R.id.rv_device);
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        rv.layout(0, 0, 720, rv.getMeasuredHeight());
        rv.findViewHolderForAdapterPosition(row).itemView.performClick();
    }

    private static View popupView(int id) {
        // Reads the most recently shown popup, so it must follow the click that opens it.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    private static void waitText(Activity a, int id, String expected) {
        TestEnv.waitFor(() -> text(a, id).equals(expected));
    }

    @Test
    public void todaysReportShowsGradesAndStarsAndSwitchingDeviceReloads() throws Exception {
        user("13800000001", BED, GUEST_BED);
        Activity a = openHome();
        // BED is the first bound bed and shows by default; its report gives 86 left and 72 right,
        // shown as 5 and 4 stars.
        waitText(a, R.id.tv_right_grade, "72");
        assertEquals("86", text(a, R.id.tv_left_grade));
        assertEquals("主卧", text(a, R.id.tv_device));
        assertEquals(5f, ((RatingBar) a.findViewById(R.id.ratingBar)).getRating(), 0f);
        assertEquals(4f, ((RatingBar) a.findViewById(R.id.ratingBarRight)).getRating(), 0f);
        TestEnv.waitFor(() -> LEFT_STAGES.equals(stages(a)));
        assertEquals(View.GONE, a.findViewById(R.id.tv_VirtualData).getVisibility());

        // the guest bed has no report today: placeholder figures
        pickDevice(a, 1);
        assertEquals("客房", text(a, R.id.tv_device));
        // The placeholder grade is not fixed, so only its 80 to 95 range is checked.
        TestEnv.waitFor(() -> a.findViewById(R.id.tv_VirtualData).getVisibility() == View.VISIBLE);
        int grade = Integer.parseInt(text(a, R.id.tv_right_grade));
        assertTrue(grade >= 80 && grade <= 95);
        // its grades open no report of the other bed
        a.findViewById(R.id.tv_left_grade).performClick();
        // For a placeholder the report extra holds the text "null", not BED's report.
        assertEquals("null", shadowOf(a).getNextStartedActivity().getStringExtra("sleepReportBean"));

        // back on the first bed, its real report shows without the placeholder marker
        pickDevice(a, 0);
        // Going back to row 0 reloads BED's report and hides the marker again.
        waitText(a, R.id.tv_right_grade, "72");
        assertEquals(View.GONE, a.findViewById(R.id.tv_VirtualData).getVisibility());
    }

    @Test
    public void statusFrameFromTheBedShowsLiveVitals() {
        user("13800000002", BED);
        // The bed must be listed in fastble.devices before connect() is called; tearDown clears
        // it.
        System.setProperty("fastble.devices", "YZM_BED01=" + BED);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Activity a = openHome();
        ((App) a.getApplication()).connect(new BleDevice("YZM_BED01", BED));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1100)); // notify starts 1 s after connecting
        // BB 02 n: device type 0, heart L/R 60/65, breath L/R 15/16, state L in bed, R snoring
        assertTrue(BleManager.getInstance().deliver(BED, new byte[]{(byte) 0xbb, 2, 7, 0, 60, 65, 15, 16, 0, 5}));
        waitText(a, R.id.tv_left_xl_value, "60");
        assertEquals("65", text(a, R.id.tv_right_xl_value));
        assertEquals("15", text(a, R.id.tv_left_hx_value));
        assertEquals("16", text(a, R.id.tv_right_hx_value));
        assertEquals("左侧实时（在床）", text(a, R.id.tv_left_move));
        assertEquals("右侧实时（打鼾）", text(a, R.id.tv_right_move));

        // Losing the connection turns both side states to unknown; the figures are not checked
        // after it.
        BleManager.getInstance().dropConnection(BED);
        waitText(a, R.id.tv_left_move, "左侧实时（未知）");
        assertEquals("右侧实时（未知）", text(a, R.id.tv_right_move));
    }

    @Test
    public void detailShowsStageChartAndWeekBarsFromTheData() throws Exception {
        user("13800000003", BED);
        Activity a = openHome();
        waitText(a, R.id.tv_right_grade, "72");
        // tv_1 opens the left side's detail, tv_2 in the next test the right side's; the detail
        // activity is built from the started intent.
        a.findViewById(R.id.tv_1).performClick();
        Activity d = Robolectric.buildActivity(SleepDataDetailActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals("22:50", text(d, R.id.tv_sleepTime));
        assertEquals("150", text(d, R.id.tv_deepSleep));
        assertEquals("420", text(d, R.id.tv_sleepDuration));
        // Stage segments and week bars load separately, so both are awaited before comparing.
        TestEnv.waitFor(() -> LEFT_STAGES.equals(stages(d)) && !weekBars(d).isEmpty());
        LocalDate today = LocalDate.now();
        assertEquals(weekOf(today, 390, 420), weekBars(d)); // deep + light
        // Switching the length tab rebuilds the bars from data already loaded, so the asserts run
        // without waiting.
        d.findViewById(R.id.tv_fallInSleepTimeLength).performClick();
        assertEquals(weekOf(today, 40, 20), weekBars(d)); // 23:40 -> 00:20 crosses midnight
        d.findViewById(R.id.tv_deepSleepTimeLength).performClick();
        assertEquals(weekOf(today, 90, 150), weekBars(d));
    }

    @Test
    public void pickingADateInTheCalendarReloadsTheRightSide() throws Exception {
        user("13800000004", BED);
        Activity a = openHome();
        waitText(a, R.id.tv_right_grade, "72");
        a.findViewById(R.id.tv_2).performClick();
        Activity d = Robolectric.buildActivity(SleepDataDetailActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals("110", text(d, R.id.tv_deepSleep));

        // The date label opens a calendar popup whose cells carry year-month-day content
        // descriptions without zero padding, built the same way as day below.
        d.findViewById(R.id.tv_date).performClick();
        LocalDate y = LocalDate.now().minusDays(1);
        String day = y.getYear() + "-" + y.getMonthValue() + "-" + y.getDayOfMonth();
        View cell = findCell((ViewGroup) popupView(R.id.cvSleep), day);
        if (cell == null) { // yesterday is in the previous month
            ArrayList<View> prev = new ArrayList<>();
            popupView(R.id.cvSleep).findViewsWithText(prev, "<", View.FIND_VIEWS_WITH_TEXT);
            // "<" is found by its text and pages the calendar back one month.
            prev.get(0).performClick();
            cell = findCell((ViewGroup) popupView(R.id.cvSleep), day);
        }
        cell.performClick();
        // The label takes the picked day at once, while the figures reload from the server.
        assertEquals(day, text(d, R.id.tv_date));
        waitText(d, R.id.tv_deepSleep, "180");
        assertEquals("22:20", text(d, R.id.tv_sleepTime));
        assertEquals("440", text(d, R.id.tv_sleepDuration));
        // Yesterday's right side brings its own week bars, laid out for the week holding
        // yesterday.
        TestEnv.waitFor(() -> "[SleepDataBean(timeSpan=180, statu=3), SleepDataBean(timeSpan=280, statu=2)]".equals(stages(d))
                && weekBars(d).equals(weekOf(y, 440, 410)));
    }

    /**
     * Depth-first search by content description; a null description becomes "null" and never
     * matches a day.
     */
    private static View findCell(ViewGroup group, String day) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (day.equals(String.valueOf(v.getContentDescription()))) return v;
            View found = v instanceof ViewGroup ? findCell((ViewGroup) v, day) : null;
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void familyMembersReportOpens() throws Exception {
        long mother = user("13800000005", BED);
        // The second login changes the stored userId, so the report must load for the userId in
        // the intent rather than for the current user.
        user("13800000006");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FamilySleepReportActivity.class)
                .putExtra("title", "妈妈").putExtra("userId", mother);
        Activity f = Robolectric.buildActivity(FamilySleepReportActivity.class, intent).setup().get();
        // The title extra is followed by "的睡眠报告".
        assertEquals("妈妈的睡眠报告", text(f, R.id.tv_title));
        waitText(f, R.id.tv_deepSleep, "150");
        assertEquals("22:50", text(f, R.id.tv_sleepTime));
        assertEquals("420", text(f, R.id.tv_sleepDuration));
        TestEnv.waitFor(() -> LEFT_STAGES.equals(stages(f)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the result screen decodes the photo
    public void faceCheckOpensTheCameraAndTheResultShowsTheReportForThePhoto() throws Exception {
        user("13800000007");
        // Camera, phone state and microphone are granted before the face check screen is opened.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Activity a = openHome();
        // the home view made anew keeps one sleep-data page
        androidx.fragment.app.FragmentManager fm = ((AppCompatActivity) a).getSupportFragmentManager();
        androidx.fragment.app.Fragment home = fm.findFragmentById(android.R.id.content);
        // Detaching and attaching rebuilds the fragment's view; fl_content must then hold one
        // child, not a second sleep-data page.
        fm.beginTransaction().detach(home).commitNow();
        fm.beginTransaction().attach(home).commitNow();
        shadowOf(getMainLooper()).idle();
        assertEquals(1, ((ViewGroup) a.findViewById(R.id.fl_content)).getChildCount());
        // tv_face shows the face panel and tv_startFace starts FaceCheckActivity, built below from
        // that intent.
        a.findViewById(R.id.tv_face).performClick();
        shadowOf(getMainLooper()).idle();
        a.findViewById(R.id.tv_startFace).performClick();
        FaceCheckActivity c = Robolectric.buildActivity(FaceCheckActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        // Face box widths map to tips: 400 and 550 are too far, 650 starts analysis and capture,
        // 900 is too close, so the limits lie between 550 and 650 and between 650 and 900.
        String[] tips = {"过远", "过远", "正在分析并拍照", "过近"};
        int[] widths = {400, 550, 650, 900};
        for (int i = 0; i < widths.length; i++) {
            ArrayList<RectF> faces = new ArrayList<>();
            faces.add(new RectF(0, 0, widths[i], widths[i]));
            c.onFaceDetect(new Face[0], faces);
            assertEquals(tips[i], text(c, R.id.tv_tip2));
        }

        // A real 16×16 JPEG is written so the result screen can decode it into circleImg.
        File photo = new File(c.getFilesDir(), "face.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Saving finishes the camera screen and starts the result screen for the photo.
        c.onSaveSuccess(photo.getPath(), "20261217120000");
        assertTrue(c.isFinishing());
        Activity r = Robolectric.buildActivity(FaceCheckResultActivity.class, shadowOf(c).getNextStartedActivity()).setup().get();
        assertNotNull(((ImageView) r.findViewById(R.id.circleImg)).getDrawable());
        int lost = 0;
        for (int id : new int[]{R.id.tvStain, R.id.tvBlackHead, R.id.tvAcne, R.id.tvPore, R.id.tvBlack, R.id.tvWaterContent}) {
            // Each of the six fields ends in "-N分"; the regex keeps N, and the grade must be 100
            // minus their sum, e.g. deductions totalling 22 give 78, inside the accepted 74 to 81.
            lost += Integer.parseInt(text(r, id).replaceAll(".*-(\\d+)分", "$1"));
        }
        assertEquals(String.valueOf(100 - lost), text(r, R.id.tvGrand));
        assertTrue(100 - lost >= 74 && 100 - lost <= 81);
    }
}
