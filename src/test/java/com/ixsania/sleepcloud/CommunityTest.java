/*
 * Covers the community screens against the backend from TestEnv. These are the two-page feed
 * fragment hosted in a bare FragmentActivity, the post detail screen opened by post id, and the
 * publish screen with picked pictures. Posts, comments and follows are set up through BpService as
 * the logged-in user, and results are checked both on screen and by asking the server again. Every
 * activity opened goes into a list that tearDown destroys before stopping the server. The tall
 * screen qualifier gives the lists room, so the rows being checked are laid out and have view
 * holders.
 */
package com.ixsania.sleepcloud;

import static com.ixsania.sleepcloud.TestEnv.settle;
import static com.ixsania.sleepcloud.TestEnv.text;
import static com.ixsania.sleepcloud.TestEnv.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.ixsania.sleepcloud.activity.CommunityActivity;
import com.ixsania.sleepcloud.activity.PublishActivity;
import com.ixsania.sleepcloud.fragment.CommunityFragment;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.PictureSelectorActivity;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import stubserver.BackendServer;
import zzw.library.App;
import zzw.library.bean.PostBean;
import zzw.library.http.BpService;

/** Issue 10: feeds, post detail, comments, likes, follow, share sheet and publishing on the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class CommunityTest {
    /**
     * Holds the picture files made for the publish test; JUnit deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private BackendServer server;
    /**
     * Every controller opened during a test, so tearDown destroys all of them rather than only the
     * last.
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
        // Fetched from App each time, so calls carry whichever user TestEnv.login saved last.
        return App.app().getBpService();
    }

    /** Publishes a post as the logged-in user and returns its id (newest first in the list). */
    private static long post(String content, String imgs) {
        // imgs is either null for a text-only post or a comma-separated list of server paths, as
        // in postOpensWithCommentsAndCommentsPost. The id read back is the first entry of the
        // unfiltered list.
        PostBean.DataBean bean = new PostBean.DataBean();
        bean.setPostContent(content);
        bean.setPostImgs(imgs);
        assertEquals(200, api().pushPost(bean).blockingFirst().getCode());
        return api().getPostList(null).blockingFirst().getData().getPostBeanList().get(0).getPostId();
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // Same pattern as BleTest.open, except the controller is added to the list and the wait
        // goes through TestEnv.settle().
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        settle();
        return c.get();
    }

    private CommunityActivity openPost(long postId) {
        CommunityActivity a = open(CommunityActivity.class, new Intent().putExtra("postId", postId));
        // The detail screen loads the post asynchronously; a non-empty nickname shows the post has
        // arrived and been bound to the views.
        TestEnv.waitFor(() -> text(a, R.id.tv_nickname).length() > 0);
        return a;
    }

    private FragmentActivity openCommunity() {
        // The fragment is added into android.R.id.content with commitNow, so its view exists
        // before settle() lets its first loads run.
        FragmentActivity host = open(FragmentActivity.class, null);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new CommunityFragment()).commitNow();
        settle();
        return host;
    }

    /** The feed page (0 recommended, 1 followed) of the community tab in host. */
    private static Fragment page(FragmentActivity host, int i) {
        // The tag android:switcher:<pager id>:<position> is the one FragmentPagerAdapter gives
        // each page, so the page is found in the tab's child fragment manager. findFragmentByTag
        // returns null for a page the adapter has not yet created.
        return tab(host).getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + i);
    }

    private static Fragment tab(FragmentActivity host) {
        return host.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private static RecyclerView list(View root) {
        return root.findViewById(R.id.rv_data_list);
    }

    /**
     * settle() runs first so the row is laid out. findViewHolderForAdapterPosition returns null
     * for a position without a holder, and reading itemView would then throw.
     */
    private static View row(RecyclerView rv, int i) {
        settle();
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    private static int count(RecyclerView rv) {
        return rv.getAdapter().getItemCount();
    }

    // ---- feeds ----

    @Test
    public void feedsListRefreshAndFollowFromARow() {
        long author = TestEnv.login(server, "13800000201", "pw123456");
        // The author posts before the second user logs in, so the feed the second user sees starts
        // with one post by someone else.
        post("作者的帖子", null);
        long me = TestEnv.login(server, "13800000202", "pw123456");
        FragmentActivity host = openCommunity();
        RecyclerView recommended = list(page(host, 0).requireView());
        TestEnv.waitFor(() -> count(recommended) == 1);
        assertEquals("作者的帖子", text(row(recommended, 0), R.id.tv_title));

        // The new post sorts first after the refresh, which moves the author's post to position 1.
        post("我的新帖", null);
        SwipeRefreshLayout swipe = page(host, 0).requireView().findViewById(R.id.swipe_refresh_layout);
        pullToRefresh(swipe);
        TestEnv.waitFor(() -> count(recommended) == 2);
        assertEquals("我的新帖", text(row(recommended, 0), R.id.tv_title));
        // The wait lasts past 1.3 seconds and until the spinner stops, so the refresh's delayed
        // end has run before the tabs are switched.
        long t0 = System.currentTimeMillis();
        TestEnv.waitFor(() -> System.currentTimeMillis() - t0 > 1300 && !swipe.isRefreshing());

        TabLayout tabs = host.findViewById(R.id.tabLayout);
        tabs.getTabAt(1).select();
        settle();
        View follow = page(host, 1).requireView();
        // The followed page shows its empty view while the second user follows no one.
        TestEnv.waitFor(() -> follow.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);

        tabs.getTabAt(0).select();
        View authorRow = row(recommended, 1);
        assertEquals("关注", text(authorRow, R.id.tv_follow));
        // The follow is confirmed twice: on the server through getMyFriends, then by the row's
        // label turning into the unfollow text.
        click(authorRow, R.id.tv_follow);
        TestEnv.waitFor(() -> api().getMyFriends(me).blockingFirst().getData().size() == 1);
        TestEnv.waitFor(() -> text(row(recommended, 1), R.id.tv_follow).equals("取消关注"));

        tabs.getTabAt(1).select();
        settle();
        // Both conditions are required together, so a list that fills while the empty view stays
        // shown would still fail.
        TestEnv.waitFor(() -> count(list(follow)) == 1 && follow.findViewById(R.id.tv_empty).getVisibility() == View.GONE);
        assertEquals("作者的帖子", text(row(list(follow), 0), R.id.tv_title));
        assertEquals("用户0201", text(row(list(follow), 0), R.id.tv_nickName));
        // The Long cast selects assertEquals(Object, Object), which compares the boxed friend id
        // with the author's id.
        assertEquals((Long) author, api().getMyFriends(me).blockingFirst().getData().get(0).getFriendId());

        // unfollowed: the refreshed feed is empty and so is the list on screen
        zzw.library.bean.UserFriendListBean.UserFriend f = new zzw.library.bean.UserFriendListBean.UserFriend();
        f.setUserId(me);
        f.setFriendId(author);
        // The unfollow goes straight to the server, so the screen learns of it only through the
        // refresh that follows.
        api().cancelUserFriend(f).blockingFirst();
        pullToRefresh(follow.findViewById(R.id.swipe_refresh_layout));
        TestEnv.waitFor(() -> follow.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);
        settle();
        // getChildCount counts views still attached to the RecyclerView, so zero means the old row
        // is gone from the screen and not only from the adapter.
        assertEquals(0, list(follow).getChildCount());
    }

    /** What the widget does when a pull is released: it shows the spinner and calls the listener. */
    private static void pullToRefresh(SwipeRefreshLayout swipe) {
        try {
            // The listener is read from the private mListener field. setRefreshing(true) comes
            // first so the widget is already in its refreshing state when onRefresh runs. Any
            // reflection failure becomes an AssertionError, so the test fails at once.
            Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
            f.setAccessible(true);
            swipe.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void rowCommentLikeAndShareReachTheServer() {
        TestEnv.login(server, "13800000211", "pw123456");
        long postId = post("可以评论的帖子", null);
        FragmentActivity host = openCommunity();
        RecyclerView rv = list(page(host, 0).requireView());
        TestEnv.waitFor(() -> count(rv) == 1);

        // The first click comes with the row's input empty, so it only shows the empty-content
        // toast.
        click(row(rv, 0), R.id.iv_message);
        assertEquals("发布内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) row(rv, 0).findViewById(R.id.et_content)).setText("行内评论");
        click(row(rv, 0), R.id.iv_message);
        // The row's comment count turning to 1 shows the row reloaded; the server is then asked
        // directly for the stored comment text.
        TestEnv.waitFor(() -> text(row(rv, 0), R.id.tv_comment).equals("1"));
        assertEquals("行内评论", api().getPostComment(postId).blockingFirst().getData().getPostBeanList().get(0).getCommentContent());
        assertTrue(row(rv, 0).findViewById(R.id.et_content).isFocusableInTouchMode()); // a next comment can be typed

        click(row(rv, 0), R.id.iv_love);
        TestEnv.waitFor(() -> text(row(rv, 0), R.id.tv_love).equals("1"));

        click(row(rv, 0), R.id.iv_star);
        // The star button opens a share dialog. Tapping a share target toasts its name and
        // dismisses the sheet.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        sheet.findViewById(R.id.iv_share_qq_friend).performClick();
        assertEquals("分享到QQ", ShadowToast.getTextOfLatestToast());
        assertFalse(sheet.isShowing());
    }

    @Test
    public void tappingAPostOpensItsDetail() {
        TestEnv.login(server, "13800000221", "pw123456");
        long postId = post("点开看看", null);
        FragmentActivity host = openCommunity();
        // pulled, then the tab is left (its view goes) before the spinner's second is over, and shown again
        pullToRefresh(tab(host).requireView().findViewById(R.id.swipe_refresh_layout));
        // Detaching destroys the fragment's view while the refresh's delayed work is still
        // pending. The wait past 1.3 seconds lets that work run while the fragment has no view,
        // and re-attaching must still build a working list.
        host.getSupportFragmentManager().beginTransaction().detach(tab(host)).commitNow();
        long t0 = System.currentTimeMillis();
        TestEnv.waitFor(() -> System.currentTimeMillis() - t0 > 1300);
        host.getSupportFragmentManager().beginTransaction().attach(tab(host)).commitNow();
        // The list is taken from the re-created view, because the view from before the detach was
        // destroyed.
        RecyclerView rv = list(tab(host).requireView());
        TestEnv.waitFor(() -> count(rv) == 1);
        row(rv, 0).performClick();
        // The row tap starts CommunityActivity with the post's id in the postId long extra, the
        // same extra openPost sends.
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(CommunityActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(postId, next.getLongExtra("postId", 0));
    }

    // ---- post detail ----

    @Test
    public void postOpensWithCommentsAndCommentsPost() {
        TestEnv.login(server, "13800000231", "pw123456");
        // Two image paths give the detail screen a second image to show, which is checked through
        // iv_img2.
        long postId = post("详情正文", "/profile/upload/a.png,/profile/upload/b.png");
        TestEnv.login(server, "13800000232", "pw123456");
        CommunityActivity a = openPost(postId);
        assertEquals("用户0231", text(a, R.id.tv_nickname));
        assertEquals("详情正文", text(a, R.id.tv_postContent));
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_img2).getVisibility());
        // The post has no comments yet, so the empty view appears once the comment list has
        // loaded.
        TestEnv.waitFor(() -> a.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);

        click(a.getWindow().getDecorView(), R.id.tv_send);
        assertEquals("内容不能未空", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.et_message)).setText("沙发");
        click(a.getWindow().getDecorView(), R.id.tv_send);
        RecyclerView rv = a.findViewById(R.id.rv_data_list);
        // Both the list and the count label must update before the row is read, so the check does
        // not race the label.
        TestEnv.waitFor(() -> count(rv) == 1 && text(a, R.id.tv_msgCount).equals("评论(1)"));
        assertEquals("沙发", text(row(rv, 0), R.id.tv_content));
        assertTrue(a.findViewById(R.id.et_message).isFocusableInTouchMode());
        assertEquals(View.GONE, a.findViewById(R.id.tv_empty).getVisibility());
    }

    @Test
    public void likeUnlikePostAndLikeAComment() {
        TestEnv.login(server, "13800000241", "pw123456");
        long postId = post("点赞测试", null);
        // The comment is added through the API before the screen opens, so the detail screen
        // starts with one comment to like.
        zzw.library.bean.PostCommentList.PostComment c = new zzw.library.bean.PostCommentList.PostComment();
        c.setPostId(postId);
        c.setCommentContent("第一条");
        api().pushPostComment(c).blockingFirst();
        CommunityActivity a = openPost(postId);
        View root = a.getWindow().getDecorView();

        click(root, R.id.iv_love);
        TestEnv.waitFor(() -> text(a, R.id.tv_love).equals("1"));
        // The heart is checked by the resource its drawable was created from: img_love_red after
        // liking and img_love after unliking.
        assertEquals(R.mipmap.img_love_red, shadowOf(((android.widget.ImageView) a.findViewById(R.id.iv_love)).getDrawable()).getCreatedFromResId());
        click(root, R.id.iv_love);
        TestEnv.waitFor(() -> text(a, R.id.tv_love).equals("0"));
        assertEquals(R.mipmap.img_love, shadowOf(((android.widget.ImageView) a.findViewById(R.id.iv_love)).getDrawable()).getCreatedFromResId());

        RecyclerView rv = a.findViewById(R.id.rv_data_list);
        long t0 = System.currentTimeMillis(); // the unlike's own reload of the comments lands first
        // Waiting at least 500 ms after the count reaches 1 lets that reload replace the rows, so
        // the click lands on the current holder.
        TestEnv.waitFor(() -> count(rv) == 1 && System.currentTimeMillis() - t0 > 500);
        click(row(rv, 0), R.id.iv_praise);
        TestEnv.waitFor(() -> text(row(rv, 0), R.id.tv_praiseCount).equals("1"));
    }

    @Test
    public void followAndUnfollowTheAuthor() {
        long author = TestEnv.login(server, "13800000251", "pw123456");
        long postId = post("关注我", null);
        long me = TestEnv.login(server, "13800000252", "pw123456");
        CommunityActivity a = openPost(postId);
        View root = a.getWindow().getDecorView();
        // The label flips after each click, and the server's friend list first gains the author
        // and then loses the author.
        assertEquals("关注", text(a, R.id.tv_attention));
        click(root, R.id.tv_attention);
        TestEnv.waitFor(() -> text(a, R.id.tv_attention).equals("取消关注"));
        assertEquals((Long) author, api().getMyFriends(me).blockingFirst().getData().get(0).getFriendId());
        click(root, R.id.tv_attention);
        TestEnv.waitFor(() -> text(a, R.id.tv_attention).equals("关注"));
        assertTrue(api().getMyFriends(me).blockingFirst().getData().isEmpty());
    }

    @Test
    public void ownPostHidesFollowAndShareSheetOnlyToasts() {
        TestEnv.login(server, "13800000261", "pw123456");
        // The logged-in user wrote this post, so the follow control is hidden, and the share sheet
        // here behaves as in the feed: a toast, then a dismiss.
        CommunityActivity a = openPost(post("我自己的", null));
        assertEquals(View.GONE, a.findViewById(R.id.tv_attention).getVisibility());
        click(a.getWindow().getDecorView(), R.id.iv_share);
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.iv_share_wx_friend).performClick();
        assertEquals("分享到微信好友", ShadowToast.getTextOfLatestToast());
        assertFalse(sheet.isShowing());
    }

    // ---- publish ----

    @Test
    public void publishTextWithTwoPictures() throws Exception {
        TestEnv.login(server, "13800000271", "pw123456");
        PublishActivity p = open(PublishActivity.class, null);
        View root = p.getWindow().getDecorView();
        click(root, R.id.btn_publish);
        assertEquals("请填写要发布内容", ShadowToast.getTextOfLatestToast());
        EditText content = p.findViewById(R.id.et_content);
        // 250 copies of one character are set, but the field keeps 200 and the counter reads
        // 200/200, so input is capped at 200 characters.
        content.setText(new String(new char[250]).replace('\0', '睡'));
        assertEquals(200, content.length());
        assertEquals("200/200", text(p, R.id.tv_count));

        // imgs is the activity's private comma-joined list of uploaded paths, read by reflection
        // to tell when the uploads are done.
        Field imgs = PublishActivity.class.getDeclaredField("imgs");
        imgs.setAccessible(true);
        // a first pick is replaced by the second: only the second one's uploads count
        for (String[] set : new String[][]{{"x.png"}, {"a.png", "b.png"}}) {
            Thread.sleep(850); // the picker's double-tap guard
            click(root, R.id.iv_checkImg);
            // The pick button starts PictureSelectorActivity for a result; the test answers that
            // request with receiveResult instead of running the picker.
            ShadowActivity.IntentForResult pick = shadowOf(p).getNextStartedActivityForResult();
            assertEquals(PictureSelectorActivity.class.getName(), pick.intent.getComponent().getClassName());
            List<LocalMedia> picked = new ArrayList<>();
            for (String name : set) {
                File f = tmp.newFile(name);
                // Each picked file is a copy of a real PNG from the app's resources, marked as
                // compressed with its own path as the compressed path.
                Files.copy(Paths.get("src/main/res/mipmap-xhdpi/img_love.png"), f.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                LocalMedia m = new LocalMedia();
                m.setPath(f.getPath());
                m.setCompressed(true);
                m.setCompressPath(f.getPath());
                picked.add(m);
            }
            shadowOf(p).receiveResult(pick.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(picked));
            assertEquals(set.length, count(p.findViewById(R.id.rv_img_list)));
            // publishing waits for the uploads
            click(root, R.id.btn_publish);
            assertEquals("图片上传中，请稍候", ShadowToast.getTextOfLatestToast());
            assertFalse(p.isFinishing());
            TestEnv.waitFor(() -> {
                try {
                    // split with limit -1 keeps empty trailing pieces, so the wait is for
                    // set.length + 1 pieces: 2 after the single pick and 3 after the pair.
                    return ((String) imgs.get(p)).split(",", -1).length == set.length + 1;
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            });
        }

        content.setText("带图的帖子");
        click(root, R.id.btn_publish);
        TestEnv.waitFor(p::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        // Exactly two paths under /profile/upload/ are stored, which is the pair from the second
        // pick rather than three paths.
        PostBean.DataBean stored = api().getPostList(null).blockingFirst().getData().getPostBeanList().get(0);
        assertEquals("带图的帖子", stored.getPostContent());
        String[] paths = stored.getPostImgs().split(",");
        assertEquals(2, paths.length);
        assertTrue(paths[0].startsWith("/profile/upload/") && paths[1].startsWith("/profile/upload/"));

        // The new post must then appear in the feed with its second image shown.
        FragmentActivity host = openCommunity();
        RecyclerView rv = list(page(host, 0).requireView());
        TestEnv.waitFor(() -> count(rv) == 1);
        assertEquals("带图的帖子", text(row(rv, 0), R.id.tv_title));
        assertEquals(View.VISIBLE, row(rv, 0).findViewById(R.id.iv_img2).getVisibility());
    }
}
