/*
 * Exercises the user-centre screens against a fresh BackendServer per test. Data is set up through
 * the BpService API with blockingFirst so it exists before a screen opens, and TestEnv.login both
 * creates a user and makes them current, so tests switch identity by logging in again. Screens are
 * opened with open(), which records each controller for teardown, and started intents are checked
 * and consumed with next(). List rows are read through row(), which scrolls and settles so the
 * view holder exists.
 */
package com.ixsania.sleepcloud;

import static com.ixsania.sleepcloud.TestEnv.settle;
import static com.ixsania.sleepcloud.TestEnv.text;
import static com.ixsania.sleepcloud.TestEnv.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.client.android.Intents;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ixsania.sleepcloud.activity.AboutUsActivity;
import com.ixsania.sleepcloud.activity.AgreementActivity;
import com.ixsania.sleepcloud.activity.AttentionFansActivity;
import com.ixsania.sleepcloud.activity.CollectionActivity;
import com.ixsania.sleepcloud.activity.CommunityActivity;
import com.ixsania.sleepcloud.activity.EvaluateResultActivity;
import com.ixsania.sleepcloud.activity.FamilyAddActivity;
import com.ixsania.sleepcloud.activity.FamilyCommunityActivity;
import com.ixsania.sleepcloud.activity.FamilySleepReportActivity;
import com.ixsania.sleepcloud.activity.FeedbackActivity;
import com.ixsania.sleepcloud.activity.LoginActivity;
import com.ixsania.sleepcloud.activity.PraisedActivity;
import com.ixsania.sleepcloud.activity.SleepEvaluateActivity;
import com.ixsania.sleepcloud.activity.UserCenterActivity;
import com.ixsania.sleepcloud.activity.ZxingScanActivity;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import stubserver.BackendServer;
import zzw.library.App;
import zzw.library.bean.PostBean;
import zzw.library.bean.UserFriendListBean;
import zzw.library.http.BpService;
import zzw.library.util.PreferenceUtils;

/** Issue 11: user center, its lists, feedback, self-test, about, logout and family on the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class UserCenterTest {
    /**
     * Holds copies of the picture handed back by the picker; the folder is removed after each
     * test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private BackendServer server;
    /**
     * Every controller from open(), destroyed in order by tearDown;
     * familyAgreeOpensReportAndRefuseRemoves also takes its first entry back to resume that
     * screen.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() {
        server = TestEnv.backend();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
        server.stop();
    }

    // ---- helpers ----

    private static BpService api() {
        // Calls carry whatever token the last TestEnv.login stored.
        return App.app().getBpService();
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // settle runs 100 ms of main looper time so the screen's first posts and requests are
        // handled before it is returned.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        settle();
        return c.get();
    }

    private static RecyclerView list(Activity a) {
        return a.findViewById(R.id.rv_data_list);
    }

    private static View row(RecyclerView rv, int i) {
        // A row off screen has no view holder, so it is scrolled to and settled first; otherwise
        // findViewHolderForAdapterPosition returns null.
        rv.scrollToPosition(i);
        settle();
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    private static int count(RecyclerView rv) {
        return rv.getAdapter().getItemCount();
    }

    private static Intent next(Activity a, Class<?> type) {
        // Takes the next started intent off the queue, so successive calls check successive starts
        // in order.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        return i;
    }

    private static long post(String content) {
        PostBean.DataBean bean = new PostBean.DataBean();
        bean.setPostContent(content);
        assertEquals(200, api().pushPost(bean).blockingFirst().getCode());
        // Posts as the current user and returns the id of the first entry of the list fetched with
        // a null argument; callers use it as the new post's id.
        return api().getPostList(null).blockingFirst().getData().getPostBeanList().get(0).getPostId();
    }

    private static void follow(long me, long friend) {
        UserFriendListBean.UserFriend f = new UserFriendListBean.UserFriend();
        f.setUserId(me);
        f.setFriendId(friend);
        // The follow runs from me to friend; anything but a 200 answer fails the test.
        assertEquals(200, api().addUserFriend(f).blockingFirst().getCode());
    }

    /** Taps id (past the picker's 800 ms double-tap guard) and answers the picker with one copied picture. */
    private void pickPicture(Activity a, int id) throws Exception {
        // The sleep outlasts the picker's 800 ms guard; the result then carries one LocalMedia
        // whose path and compressed path both point at a temp copy of a bundled image.
        Thread.sleep(850);
        click(a, id);
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        File f = tmp.newFile("pic.png");
        Files.copy(Paths.get("src/main/res/mipmap-xhdpi/img_head_1.png"), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
        LocalMedia m = new LocalMedia();
        m.setPath(f.getPath());
        m.setCompressed(true);
        m.setCompressPath(f.getPath());
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(m))));
    }

    // ---- user center ----

    @Test
    public void headerCountsAndFollowFanLists() {
        long other = TestEnv.login(server, "13800001101", "pw123456");
        // other writes two posts; me likes both and follows other, and a third user follows me, so
        // me should see 2 likes, 2 favourites, 1 followed and 1 fan.
        long p1 = post("第一篇");
        long p2 = post("第二篇");
        long me = TestEnv.login(server, "13800001102", "pw123456");
        api().addOrCancelPraise(p1, me).blockingFirst();
        api().addOrCancelPraise(p2, me).blockingFirst();
        follow(me, other);
        long fan = TestEnv.login(server, "13800001103", "pw123456");
        follow(fan, me);
        // Logging in as me again restores my token after the fan's login.
        TestEnv.login(server, "13800001102", "pw123456");

        UserCenterActivity uc = open(UserCenterActivity.class, null);
        TestEnv.waitFor(() -> text(uc, R.id.tv_praiseCount).equals("2") && text(uc, R.id.tv_collectionCount).equals("2")
                && text(uc, R.id.tv_attention).equals("1") && text(uc, R.id.tv_fans).equals("1"));

        // ll_3 opens the followed list and ll_4 the fans list, both in AttentionFansActivity with
        // different titles.
        click(uc, R.id.ll_3);
        AttentionFansActivity follows = open(AttentionFansActivity.class, next(uc, AttentionFansActivity.class));
        assertEquals("关注用户", text(follows, R.id.tv_title));
        TestEnv.waitFor(() -> count(list(follows)) == 1);
        // Nicknames are "用户" plus the last four digits of the registering phone, here 1101.
        assertEquals("用户1101", text(row(list(follows), 0), R.id.tv_nickName));
        assertEquals("关注", text(row(list(follows), 0), R.id.tv_follow));

        click(uc, R.id.ll_4);
        AttentionFansActivity fans = open(AttentionFansActivity.class, next(uc, AttentionFansActivity.class));
        assertEquals("我的粉丝", text(fans, R.id.tv_title));
        TestEnv.waitFor(() -> count(list(fans)) == 1);
        assertEquals("用户1103", text(row(list(fans), 0), R.id.tv_nickName));
    }

    @Test
    public void nicknameEditSavesAndEmptyToasts() {
        TestEnv.login(server, "13800001111", "pw123456");
        UserCenterActivity uc = open(UserCenterActivity.class, null);
        EditText nick = uc.findViewById(R.id.tv_nikeName);
        // The nickname field stays disabled until iv_edit is tapped, which also shows the save
        // button.
        assertTrue(!nick.isEnabled());
        click(uc, R.id.iv_edit);
        assertTrue(nick.isEnabled());
        assertEquals(View.VISIBLE, uc.findViewById(R.id.tv_success).getVisibility());
        nick.setText("");
        // An empty name is refused with a toast and the field stays editable.
        click(uc, R.id.tv_success);
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(nick.isEnabled());

        nick.setText("小睡");
        click(uc, R.id.tv_success);
        // Saving writes the name to preferences and the server, and the edit icon shows again.
        TestEnv.waitFor(() -> "小睡".equals(PreferenceUtils.getString("nickName")));
        assertEquals("小睡", api().getUserInfo().blockingFirst().getData().getNickName());
        assertEquals(View.VISIBLE, uc.findViewById(R.id.iv_edit).getVisibility());
    }

    @Test
    public void avatarUploadSavesHeadImg() throws Exception {
        TestEnv.login(server, "13800001121", "pw123456");
        UserCenterActivity uc = open(UserCenterActivity.class, null);
        pickPicture(uc, R.id.iv_head);
        // The upload ends asynchronously; the stored path starts with "/profile/avatar/" and
        // matches the server's avatar.
        TestEnv.waitFor(() -> PreferenceUtils.getString("headImg").startsWith("/profile/avatar/"));
        assertEquals("头像修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals(PreferenceUtils.getString("headImg"), api().getUserInfo().blockingFirst().getData().getAvatar());
    }

    @Test
    public void logoutRemovesTokenAndOpensLogin() {
        TestEnv.login(server, "13800001131", "pw123456");
        UserCenterActivity uc = open(UserCenterActivity.class, null);
        click(uc, R.id.tv_exit);
        // Logout leaves an empty string under TOKEN, opens the login screen and finishes the user
        // centre.
        assertEquals("", PreferenceUtils.getString("TOKEN"));
        next(uc, LoginActivity.class);
        assertTrue(uc.isFinishing());
    }

    // ---- likes and favourites ----

    @Test
    public void myLikesAndFavouritesOpenTheirPosts() {
        long other = TestEnv.login(server, "13800001141", "pw123456");
        long postId = post("被点赞的帖子");
        long me = TestEnv.login(server, "13800001142", "pw123456");
        // me likes the other user's post, so it appears both in the likes list and in the
        // favourites list.
        api().addOrCancelPraise(postId, me).blockingFirst();

        PraisedActivity praised = open(PraisedActivity.class, null);
        assertEquals("全部", text(praised, R.id.tv_title));
        TestEnv.waitFor(() -> count(list(praised)) == 1);
        assertEquals(View.GONE, praised.findViewById(R.id.tv_empty).getVisibility());
        assertEquals("被点赞的帖子", text(row(list(praised), 0), R.id.tv_title));
        // Clicking a row opens that post by id; next consumes the start so later clicks are
        // checked on their own.
        row(list(praised), 0).performClick();
        assertEquals(postId, next(praised, CommunityActivity.class).getLongExtra("postId", 0));
        ((EditText) row(list(praised), 0).findViewById(R.id.et_content)).setText("点赞页评论");
        // The text typed in the row is sent by iv_message; the server must then hold one comment
        // on the post.
        click(row(list(praised), 0), R.id.iv_message);
        TestEnv.waitFor(() -> api().getPostComment(postId).blockingFirst().getData().getPostBeanList().size() == 1);

        CollectionActivity fav = open(CollectionActivity.class, null);
        TestEnv.waitFor(() -> count(list(fav)) == 1);
        row(list(fav), 0).performClick();
        assertEquals(postId, next(fav, CommunityActivity.class).getLongExtra("postId", 0));
        // tv_follow on a favourite follows its author, giving me one friend.
        click(row(list(fav), 0), R.id.tv_follow);
        TestEnv.waitFor(() -> api().getMyFriends(me).blockingFirst().getData().size() == 1);

        // unliking the last liked post empties the list
        click(row(list(praised), 0), R.id.iv_love);
        // Unliking the only liked post shows the empty view; the extra settle lets the list drop
        // its row before its child count is read.
        TestEnv.waitFor(() -> praised.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);
        settle();
        assertEquals(0, list(praised).getChildCount());
    }

    // ---- feedback ----

    @Test
    public void feedbackWithAndWithoutPicture() throws Exception {
        TestEnv.login(server, "13800001151", "pw123456");
        FeedbackActivity a = open(FeedbackActivity.class, null);
        // An empty submission is refused with a toast and nothing is sent.
        click(a, R.id.btn_commit);
        assertEquals("提交内容不能为空", ShadowToast.getTextOfLatestToast());
        ((RadioButton) a.findViewById(R.id.r2)).setChecked(true);
        ((EditText) a.findViewById(R.id.et_content)).setText("建议加个夜间模式");
        click(a, R.id.btn_commit);
        TestEnv.waitFor(a::isFinishing);
        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
        // The type follows the checked radio button, "2" for r2; with no picture the img field is
        // absent.
        Map<String, Object> first = server.feedbacks().get(0);
        assertEquals("建议加个夜间模式", first.get("content"));
        assertEquals("2", first.get("type"));
        assertNull(first.get("img"));

        FeedbackActivity b = open(FeedbackActivity.class, null);
        pickPicture(b, R.id.rl_img);
        // Picking a picture hides tv_1; the upload fills the private feedbackImg field when it
        // completes, and the test waits for that by reflection before submitting.
        assertEquals(View.GONE, b.findViewById(R.id.tv_1).getVisibility());
        Field img = FeedbackActivity.class.getDeclaredField("feedbackImg");
        img.setAccessible(true);
        TestEnv.waitFor(() -> {
            try {
                return img.get(b) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        ((EditText) b.findViewById(R.id.et_content)).setText("闪退了");
        click(b, R.id.btn_commit);
        TestEnv.waitFor(() -> server.feedbacks().size() == 2);
        // No radio button was touched on this screen and the type sent is "1"; the image path from
        // the upload starts with "/profile/upload/".
        assertEquals("1", server.feedbacks().get(1).get("type"));
        assertTrue(((String) server.feedbacks().get(1).get("img")).startsWith("/profile/upload/"));
    }

    // ---- self-test and about ----

    @Test
    public void selfTestAnswersGiveTheirBand() {
        SleepEvaluateActivity a = open(SleepEvaluateActivity.class, null);
        RecyclerView rv = list(a);
        // Rows 0–4 take rb2 and rows 5–9 rb4, then row 9 changes to rb3; 29 equals 5×2 + 4×4 + 3,
        // consistent with each button scoring its number and the later choice replacing the
        // earlier.
        assertEquals(10, count(rv));
        for (int i = 0; i < 10; i++) click(row(rv, i), i < 5 ? R.id.rb2 : R.id.rb4);
        click(row(rv, 9), R.id.rb3);
        click(a, R.id.btn_sure);
        Intent result = next(a, EvaluateResultActivity.class);
        assertEquals(29, result.getIntExtra("grade", -1));
        EvaluateResultActivity r = open(EvaluateResultActivity.class, result);
        assertEquals("29", text(r, R.id.tv_grade));
        // Grade 29 falls in the "良好" band with the 80% text, while grade 10 gets the 90% text.
        assertEquals("良好", text(r, R.id.tv_evaluate));
        assertEquals("您的睡眠检测超过80%同龄人", text(r, R.id.tv_evaluate_text));
        // the best band beats more peers than the good one
        r = open(EvaluateResultActivity.class, new Intent(r, EvaluateResultActivity.class).putExtra("grade", 10));
        assertEquals("您的睡眠检测超过90%同龄人", text(r, R.id.tv_evaluate_text));
    }

    @Test
    public void aboutShowsVersionAndLinksAgreement() {
        AboutUsActivity a = open(AboutUsActivity.class, null);
        // The version label is fixed text; rl_2 opens the agreement with type 1.
        assertEquals("当前版本v1.0", text(a, R.id.tv_version));
        click(a, R.id.rl_2);
        assertEquals(1, next(a, AgreementActivity.class).getIntExtra("type", -1));
    }

    // ---- family ----

    @Test
    public void familyAddShowsMyQrSearchesAndRequests() throws Exception {
        long b = TestEnv.login(server, "13800001161", "pw123456");
        // The same phone is registered in the next test too, which works because each test starts
        // its own server.
        long me = TestEnv.login(server, "13800001163", "pw123456");
        FamilyAddActivity a = open(FamilyAddActivity.class, null);
        assertEquals("ID:" + me, text(a, R.id.tv_id));
        // The QR bitmap is decoded with ZXing and must hold only the user id.
        Bitmap qr = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.iv_qrCode)).getDrawable()).getBitmap();
        int[] px = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        BinaryBitmap bin = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px)));
        assertEquals(String.valueOf(me), new QRCodeReader().decode(bin).getText());

        click(a, R.id.tv_search);
        assertEquals("请输入搜索条件", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.et_find)).setText("1161");
        // A search by the last digits "1161" finds that user alone.
        click(a, R.id.tv_search);
        TestEnv.waitFor(() -> count(list(a)) == 1 && list(a).getVisibility() == View.VISIBLE);
        // A result hides the QR code and shows the list while the search box stays editable for a
        // new query.
        assertEquals(View.GONE, a.findViewById(R.id.iv_qrCode).getVisibility());
        assertTrue(a.findViewById(R.id.et_find).isFocusableInTouchMode()); // a new query can be typed
        assertEquals("用户1161", text(row(list(a), 0), R.id.tv_nickName));
        click(row(list(a), 0), R.id.tv_add_family);
        // Sending the request hides the list; it then appears as me's first family entry with b's
        // id.
        TestEnv.waitFor(() -> list(a).getVisibility() == View.GONE);
        assertEquals("申请已发送", ShadowToast.getTextOfLatestToast());

        assertEquals((Long) b, api().getFamilyList(me).blockingFirst().getData().get(0).getFamilyId());
    }

    @Test
    public void familySearchByScannedId() {
        long c = TestEnv.login(server, "13800001162", "pw123456");
        long me = TestEnv.login(server, "13800001163", "pw123456");
        FamilyAddActivity a = open(FamilyAddActivity.class, null);
        click(a, R.id.rl_scan);
        // The scan is started for a result; a cancelled scan toasts that the code was not
        // recognised.
        ShadowActivity.IntentForResult scan = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(ZxingScanActivity.class.getName(), scan.intent.getComponent().getClassName());
        shadowOf(a).receiveResult(scan.intent, Activity.RESULT_CANCELED, null);
        assertEquals("未识别的二维码", ShadowToast.getTextOfLatestToast());
        click(a, R.id.rl_scan);
        scan = shadowOf(a).getNextStartedActivityForResult();
        // A scan result holding the id runs the same search as typing it.
        shadowOf(a).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, String.valueOf(c)));
        TestEnv.waitFor(() -> count(list(a)) == 1 && list(a).getVisibility() == View.VISIBLE);
        assertEquals("用户1162", text(row(list(a), 0), R.id.tv_nickName));
        click(row(list(a), 0), R.id.tv_add_family);
        TestEnv.waitFor(() -> list(a).getVisibility() == View.GONE);
        assertEquals((Long) c, api().getFamilyList(me).blockingFirst().getData().get(0).getFamilyId());
    }

    @Test
    public void familyAgreeOpensReportAndRefuseRemoves() {
        long b = TestEnv.login(server, "13800001171", "pw123456");
        long c = TestEnv.login(server, "13800001172", "pw123456");
        long me = TestEnv.login(server, "13800001173", "pw123456");
        // me sends requests to b and c before any screen opens, so me's screen shows two pending
        // rows.
        api().addFamily(me, b).blockingFirst();
        api().addFamily(me, c).blockingFirst();
        FamilyCommunityActivity mine = open(FamilyCommunityActivity.class, null);
        TestEnv.waitFor(() -> count(list(mine)) == 2);

        TestEnv.login(server, "13800001171", "pw123456");
        FamilyCommunityActivity fb = open(FamilyCommunityActivity.class, null);
        TestEnv.waitFor(() -> count(list(fb)) == 1);
        // As b, the incoming request counts in tv_apply; agreeing lowers it to 0.
        assertEquals("1", text(fb, R.id.tv_apply));
        assertEquals("同意", text(row(list(fb), 0), R.id.tv_agree));
        click(row(list(fb), 0), R.id.tv_agree);
        TestEnv.waitFor(() -> text(fb, R.id.tv_apply).equals("0"));
        assertEquals("已同意", ShadowToast.getTextOfLatestToast());

        TestEnv.login(server, "13800001172", "pw123456");
        FamilyCommunityActivity fc = open(FamilyCommunityActivity.class, null);
        TestEnv.waitFor(() -> count(list(fc)) == 1);
        // As c, refusing removes the row as well as lowering the count.
        click(row(list(fc), 0), R.id.tv_reuse);
        TestEnv.waitFor(() -> text(fc, R.id.tv_apply).equals("0") && count(list(fc)) == 0);
        assertEquals("已拒绝", ShadowToast.getTextOfLatestToast());

        TestEnv.login(server, "13800001173", "pw123456");
        // Pausing and resuming the first opened screen, mine, reloads it under me's login: the
        // refused request is gone and the agreed one remains.
        opened.get(0).pause().resume(); // my screen, shown before with my two pending requests
        TestEnv.waitFor(() -> count(list(mine)) == 1 && text(mine, R.id.tv_count).equals("1"));
        View agreed = row(list(mine), 0);
        assertEquals("已同意", text(agreed, R.id.tv_agree));
        assertEquals(View.VISIBLE, agreed.findViewById(R.id.tv_agree).getVisibility());
        // An agreed row shows "已同意" and the data icon but hides the bind control; the icon opens
        // b's report titled with b's nickname.
        assertEquals(View.GONE, agreed.findViewById(R.id.tv_bindData).getVisibility());
        assertEquals(View.VISIBLE, agreed.findViewById(R.id.iv_data).getVisibility());
        click(agreed, R.id.iv_data);
        Intent report = next(mine, FamilySleepReportActivity.class);
        assertEquals(b, report.getLongExtra("userId", 0));
        assertEquals("用户1171", report.getStringExtra("title"));
    }
}
