package com.obtavan.jinzaizhijianwaimai;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.alibaba.fastjson.JSONObject;
import com.obtavan.jinzaizhijianwaimai.activity.LoginActivity;
import com.obtavan.jinzaizhijianwaimai.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelpay.PayResp;

import backend.BackendServer;

/** What the tests share: the backend replacement, the device's part (permission, position), waiting and reading the screen. */
public final class AppTestSupport {
    public static final String PHONE = "13800000000";
    public static final String PASSWORD = "123456";
    public static final String TRADE_PASSWORD = "123456";

    private AppTestSupport() {
    }

    /** Starts the backend replacement in this JVM (once) and seeds its store anew. */
    public static void freshBackend() {
        BackendServer.ensureRunning();
        BackendServer.reset();
    }

    /** The host's part: the location permission granted and a device position in Harbin. */
    public static void deviceInHarbin() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location l = new Location(provider);
            l.setLatitude(45.7570);
            l.setLongitude(126.6424);
            l.setTime(System.currentTimeMillis());
            shadowOf(lm).setLastKnownLocation(provider, l);
        }
    }

    /**
     * Runs the main looper (and the network callbacks it receives) until the condition holds, at most 20 s; the
     * looper's clock moves on with the real one, so delayed messages run as on a device.
     */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** The backend replacement's store; while a test holds its lock, every request waits. */
    public static Object backendStore() {
        try {
            Field f = BackendServer.class.getDeclaredField("store");
            f.setAccessible(true);
            return f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A list of the store, changed in place for one test (freshBackend reseeds it). */
    @SuppressWarnings("unchecked")
    public static List<JSONObject> stored(String name) {
        try {
            Field f = backendStore().getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (List<JSONObject>) f.get(backendStore());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the given toast text has been shown. */
    public static void waitForToast(String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** All visible text of a view tree, one line per TextView. */
    public static String screenText(View root) {
        StringBuilder sb = new StringBuilder();
        collect(root, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && !(v instanceof EditText) && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), sb);
            }
        }
    }

    /** The activity that the given one started last, created and resumed. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T startedBy(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
            fail("expected " + type.getSimpleName() + " to be started, got " + next);
        }
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Logs in through LoginActivity, as a user would, and waits for its own "登录成功" (an earlier login's is cleared). */
    public static void logIn(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.user_tel_edit, phone);
        type(login, R.id.user_passwd_edit, password);
        ShadowToast.reset();
        click(login, R.id.login_btn);
        waitForToast("登录成功");
    }

    /** WeChat's part: hands the app a pay result through the WeChat SDK's own channel, as the WeChat app does. */
    public static WXPayEntryActivity weChatPays(int errCode) {
        Application app = RuntimeEnvironment.getApplication();
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.content = "pay";
        args.bundle = bundle;
        MMessageActV2.send(app, args);
        Intent sent;
        do {
            sent = shadowOf(app).getNextStartedActivity();
        } while (!WXPayEntryActivity.class.getName().equals(sent.getComponent().getClassName()));
        return Robolectric.buildActivity(WXPayEntryActivity.class, sent).setup().get();
    }

    public static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }
}
