/*
 * Tests account flows under Robolectric against a BackendServer started before each test and
 * stopped after it. The flows are registering with an SMS code, logging in, a wrong password, the
 * visitor login, password recovery, input checks, the SMS countdown, saved credentials and the
 * agreement pages. Helpers fill views by id and click buttons. Results are read from started
 * activities, toasts and PreferenceUtils.
 */
package com.ixsania.sleepcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ixsania.sleepcloud.activity.AgreementActivity;
import com.ixsania.sleepcloud.activity.LoginActivity;
import com.ixsania.sleepcloud.activity.MainActivity;
import com.ixsania.sleepcloud.activity.RegistActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendServer;
import zzw.library.App;
import zzw.library.util.PreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Reassigned by visitorOpensMainWithoutServer after it stops the server, so tearDown stops
     * whichever server is current.
     */
    private BackendServer server;

    @Before
    public void setUp() {
        server = TestEnv.backend();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Sets an EditText's text by view id, as typing would.
     */
    private static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Runs RegistActivity with extra type 0 to register or type 1 to recover a password, and
     * returns once the screen finishes.
     */
    private RegistActivity regist(int type, String phone, String pwd) {
        RegistActivity r = Robolectric.buildActivity(RegistActivity.class, new Intent().putExtra("type", type)).setup().get();
        type(r, R.id.et_phone, phone);
        r.findViewById(R.id.tv_send_code).performClick();
        // The backend files the code under a different SMS type per flow: "3" for type 1 and "2"
        // otherwise.
        String smsType = type == 1 ? "3" : "2";
        // Sending happens in the background; the code the server recorded is the one typed in, so
        // no fixed code is needed.
        TestEnv.waitFor(() -> server.lastSmsCode(phone, smsType) != null);
        type(r, R.id.et_code, server.lastSmsCode(phone, smsType));
        type(r, R.id.et_pwd, pwd);
        type(r, R.id.et_pwd_again, pwd);
        r.findViewById(R.id.btn_submit).performClick();
        // The screen finishing is the sign of a successful submit.
        TestEnv.waitFor(r::isFinishing);
        return r;
    }

    private LoginActivity login(String phone, String pwd) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(a, R.id.et_phone, phone);
        type(a, R.id.et_pwd, pwd);
        ((CheckBox) a.findViewById(R.id.checkAgree)).setChecked(true);
        // Submits without waiting; each caller decides what to wait for.
        a.findViewById(R.id.btn_submit).performClick();
        return a;
    }

    @Test
    public void registerWithSentCodeThenLogIn() {
        // Registers first, because login needs an existing account.
        regist(0, "13800000001", "secret1");
        LoginActivity a = login("13800000001", "secret1");
        TestEnv.waitFor(a::isFinishing);
        // A successful login finishes the screen, starts MainActivity, and stores the token, a
        // positive user id and the phone number.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(PreferenceUtils.getString("TOKEN").length() > 0);
        assertTrue(PreferenceUtils.getLong("userId") > 0);
        assertEquals("13800000001", PreferenceUtils.getString("phoneNumber"));
    }

    @Test
    public void wrongPasswordShowsServerMessage() {
        regist(0, "13800000002", "secret2");
        // Clears the toasts left by the register step so the wait below sees only the login's
        // toast.
        ShadowToast.reset();
        LoginActivity a = login("13800000002", "wrong");
        TestEnv.waitFor(() -> ShadowToast.getLatestToast() != null);
        // The exact text comes from the server, so only its presence is checked.
        assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);
        assertEquals(null, shadowOf(a).getNextStartedActivity());
        // No activity starts, and the token stays at the empty default.
        assertEquals("", PreferenceUtils.getString("TOKEN"));
    }

    @Test
    public void visitorOpensMainWithoutServer() {
        // With the server stopped, the visitor number and password still log in.
        server.stop();
        LoginActivity a = login("12345678901", "88888888");
        // Checked right after the click with no waiting, so the visitor login completes
        // synchronously.
        assertTrue(a.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(App.instance.getVisitor());
        assertEquals("游客账户", PreferenceUtils.getString("nickName"));
        // Starts a new backend so that tearDown has a running server to stop.
        server = TestEnv.backend();
    }

    @Test
    public void recoverPasswordChangesWhatLoginAccepts() {
        regist(0, "13800000003", "old");
        // Running the flow again with type 1 for the same number replaces the password, so only
        // "new" works.
        regist(1, "13800000003", "new");
        LoginActivity a = login("13800000003", "new");
        TestEnv.waitFor(a::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyFieldsAndUntickedAgreementToast() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Checks run in order and stop at the first failure: empty account, then empty password,
        // then the unticked agreement, which this test leaves unticked.
        a.findViewById(R.id.btn_submit).performClick();
        assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_phone, "13800000004");
        a.findViewById(R.id.btn_submit).performClick();
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_pwd, "x");
        a.findViewById(R.id.btn_submit).performClick();
        assertEquals("请先同意用户协议和隐私政策", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_phone, "");
        // The send-code button checks the phone field on its own.
        a.findViewById(R.id.tv_send_code).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());

        RegistActivity r = Robolectric.buildActivity(RegistActivity.class).setup().get();
        type(r, R.id.et_phone, "1");
        type(r, R.id.et_code, "1");
        type(r, R.id.et_pwd, "a");
        type(r, R.id.et_pwd_again, "b");
        // Mismatched passwords are reported even though the phone and code are single characters.
        r.findViewById(R.id.btn_submit).performClick();
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginSendsSmsCodeAndCountsDown() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(a, R.id.et_phone, "13800000005");
        a.findViewById(R.id.tv_send_code).performClick();
        // Login codes are filed under SMS type "5".
        TestEnv.waitFor(() -> server.lastSmsCode("13800000005", "5") != null);
        // After sending, the button shows a countdown starting with 已发送( and is disabled.
        assertTrue(((android.widget.TextView) a.findViewById(R.id.tv_send_code)).getText().toString().startsWith("已发送("));
        assertTrue(!a.findViewById(R.id.tv_send_code).isEnabled());
    }

    @Test
    public void savedAccountIsPrefilledAndDeleteClearsPhone() {
        // A saved account and password fill the login fields when the screen starts.
        PreferenceUtils.putString("account", "13800000006");
        PreferenceUtils.putString("password", "pw");
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("pw", ((EditText) a.findViewById(R.id.et_pwd)).getText().toString());
        assertEquals("13800000006", ((EditText) a.findViewById(R.id.et_phone)).getText().toString());
        a.findViewById(R.id.iv_delete).performClick();
        assertEquals("", ((EditText) a.findViewById(R.id.et_phone)).getText().toString());
    }

    @Test
    public void agreementShowsUserAgreementOrPrivacyPolicy() {
        // Extra type 0 shows the user agreement title and loads a page ending in
        // userProtocol.html; type 1 shows the privacy policy title.
        AgreementActivity user = Robolectric.buildActivity(AgreementActivity.class, new Intent().putExtra("type", 0)).setup().get();
        assertEquals("用户协议", ((android.widget.TextView) user.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(shadowOf((WebView) user.findViewById(R.id.web_html)).getLastLoadedUrl().endsWith("userProtocol.html"));
        AgreementActivity privacy = Robolectric.buildActivity(AgreementActivity.class, new Intent().putExtra("type", 1)).setup().get();
        assertEquals("隐私政策", ((android.widget.TextView) privacy.findViewById(R.id.tv_title)).getText().toString());
    }
}
