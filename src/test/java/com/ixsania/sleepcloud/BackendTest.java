/*
 * Checks the backend's sign-up, login and token rules through App's own BpService, so requests
 * pass through the app's Retrofit setup and its saved-token handling. Each test gets a fresh
 * server in setUp and stops it in tearDown. Each test also uses its own phone number, so accounts
 * made by one test never meet another's.
 */
package com.ixsania.sleepcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.BackendServer;
import zzw.library.App;
import zzw.library.http.BpService;
import zzw.library.http.api.RowsWrapper;
import zzw.library.util.PreferenceUtils;

/** The backend rules the screens rest on, through the app's own Retrofit service. */
@RunWith(RobolectricTestRunner.class)
public class BackendTest {

    private BackendServer server;
    private BpService api;

    @Before
    public void setUp() {
        server = TestEnv.backend();
        api = App.app().getBpService();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void wrongSmsCodeIsRefused() {
        api.sendSms("13800000301", "2").blockingFirst();
        String code = server.lastSmsCode("13800000301", "2");
        // The guess is picked so it can never match the real code: if the server sent 000000 the
        // guess is 111111, otherwise it is 000000. The real code is then still accepted, so the
        // refused attempt did not use it up.
        RowsWrapper<String> wrong = api.register("13800000301", "pw", code.equals("000000") ? "111111" : "000000").blockingFirst();
        assertNotEquals(200, wrong.getCode());
        assertEquals("验证码错误", wrong.getMsg());
        assertEquals(200, api.register("13800000301", "pw", code).blockingFirst().getCode());
    }

    @Test
    public void wrongPasswordIsRefused() {
        TestEnv.login(server, "13800000302", "right");
        RowsWrapper<String> wrong = api.login("13800000302", "wrong").blockingFirst();
        assertNotEquals(200, wrong.getCode());
        assertEquals("密码错误", wrong.getMsg());
    }

    @Test
    public void callsForAUserNeedTheSavedToken() {
        long userId = TestEnv.login(server, "13800000303", "pw");
        assertEquals("13800000303", api.getUserInfo().blockingFirst().getData().getPhonenumber());
        // With the saved TOKEN preference removed, the next calls carry no login. The server
        // answers 401 for user info and also refuses updateUser.
        PreferenceUtils.remove("TOKEN");
        assertEquals(401, api.getUserInfo().blockingFirst().getCode());
        assertNotEquals(200, api.updateUser(userId, "x").blockingFirst().getCode());
    }
}
