package com.ixsania.sleepcloud;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

import stubserver.BackendServer;
import zzw.library.App;
import zzw.library.http.api.Api;
import zzw.library.util.PreferenceUtils;

/** Test setup: the backend stand-in on 127.0.0.1 and the app pointed at it, plus waiting and log-in helpers. */
public final class TestEnv {

    public static final String DATA = "stubs/server/sample-data.json";

    private TestEnv() {
    }

    /** Starts a fresh backend stand-in on a free port; the app's Retrofit client is built on first use. */
    public static BackendServer backend() {
        BackendServer server = BackendServer.start(0, DATA);
        Api.BASE_URL = "http://127.0.0.1:" + server.port() + "/";
        Api.IMGURL = "http://127.0.0.1:" + server.port();
        return server;
    }

    /** Runs the main looper until done() holds, for at most 5 s. */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Registers phone/password on the server with the SMS code it sent, then logs in as the app does (token and userId prefs). */
    public static long login(BackendServer server, String phone, String password) {
        App.app().getBpService().sendSms(phone, "2").blockingFirst();
        App.app().getBpService().register(phone, password, server.lastSmsCode(phone, "2")).blockingFirst();
        PreferenceUtils.putString("TOKEN", App.app().getBpService().login(phone, password).blockingFirst().getData());
        long userId = App.app().getBpService().getUserInfo().blockingFirst().getData().getUserId();
        PreferenceUtils.putLong("userId", userId);
        return userId;
    }

    /** Runs the main looper for 100 ms of clock time. */
    public static void settle() {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    public static void click(View root, int id) {
        root.findViewById(id).performClick();
        settle();
    }

    public static void click(Activity a, int id) {
        click(a.getWindow().getDecorView(), id);
    }
}
