/*
 * Drives MainActivity end to end against the test backend: first-start home loading and the city
 * list, the location-permission path, tab switching, the update popup, late server answers,
 * comment photo upload, the maintenance banner and double-back exit. Before each test the backend
 * is reset and the device placed through AppTestSupport. After each test the upgrade setting is
 * restored. Private state of MainActivity, ApiUrl and the backend store is read or changed by
 * reflection, so the test can edit what the backend serves and inspect popups the activity keeps.
 */
package com.obtavan.jinzaizhijianwaimai;

import static com.obtavan.jinzaizhijianwaimai.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.obtavan.jinzaizhijianwaimai.action.AppAction;
import com.obtavan.jinzaizhijianwaimai.activity.OutSellCityActivity;
import com.obtavan.jinzaizhijianwaimai.app.JsonCallback;
import com.obtavan.jinzaizhijianwaimai.fragment.HomeNewTextFragment;
import com.obtavan.jinzaizhijianwaimai.fragment.MeFragment;
import com.obtavan.jinzaizhijianwaimai.fragment.OutSellOrderFragment;
import com.zhy.http.okhttp.entity.BaseJsonEntity;
import com.zhy.http.okhttp.network.ApiUrl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.Permission;
import java.time.Duration;
import java.util.Collections;
import java.util.Properties;

import okhttp3.Call;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class MainActivityTest {
    @Before
    public void setUp() {
        // The backend and device location are reset before every test so that seeded data and the
        // located city do not carry over between tests.
        freshBackend();
        deviceInHarbin();
    }

    /**
     * The upgrade value sits in the Properties of the ApiUrl singleton, which every test shares.
     * It is put back to "0" so the banner set by maintenanceBannerFollowsUpgradeSetting does not
     * leak into later tests.
     */
    @After
    public void restoreSettings() throws Exception {
        settings().setProperty("upgrade", "0");
    }

    @Test
    public void firstStartShowsHomeAndOpensCityList() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Home is considered loaded once a known shop name from the seeded data appears anywhere
        // in the window's text.
        waitFor("shops of city 21", () -> screenText(main.getWindow().getDecorView()).contains("秋林红肠食品店"));
        String home = screenText(main.getWindow().getDecorView());
        assertTrue(home, home.contains("哈尔滨市") && home.contains("美食") && home.contains("更多"));
        // On a first start the activity also launches the city picker, which is checked after the
        // home content.
        startedBy(main, OutSellCityActivity.class);
    }

    @Test
    public void cityPickedAfterGrantingLocationOnFirstStartReachesHome() {
        // With location denied, locating fails. The label keeps its placeholder, and the first
        // started activity is the permission request rather than the city list.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForToast("定位失败");
        TextView label = main.findViewById(R.id.city_name);
        assertEquals("定位中...", label.getText().toString());
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivity().getAction());
        assertNull("no city list before the grant", shadowOf(main).peekNextStartedActivity());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The grant is delivered by calling the callback directly with request code 101, as the
        // framework would after the permission dialog.
        main.onRequestPermissionsResult(101, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor("city list", () -> shadowOf(main).peekNextStartedActivity() != null);
        OutSellCityActivity city = startedBy(main, OutSellCityActivity.class);
        ListView list = city.findViewById(R.id.country_lvcountry);
        // Eight city rows are expected. A click on position 2 picks that city, which finishes the
        // picker.
        waitFor("cities", () -> list.getChildCount() == 8);
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertTrue(city.isFinishing());
        // The picker's result code and intent are fed back into MainActivity, imitating the
        // framework's result delivery. The label then starts with the picked city once home has
        // reloaded.
        shadowOf(main).receiveResult(city.getIntent(), shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
        waitForToast("已加载全部商家啦");
        assertTrue(label.getText().toString(), label.getText().toString().startsWith("大庆市"));
    }

    @Test
    public void tabsSwitchAndLightTheirText() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The selected tab's text turns theme_black and the others differ. Fragment visibility is
        // checked through the fragment manager's hidden flag.
        int black = main.getResources().getColor(R.color.theme_black);
        click(main, R.id.order_lin);
        assertEquals(black, ((TextView) main.findViewById(R.id.order_txt)).getCurrentTextColor());
        assertNotEquals(black, ((TextView) main.findViewById(R.id.home_txt)).getCurrentTextColor());
        assertTrue(visible(main, OutSellOrderFragment.class) && !visible(main, HomeNewTextFragment.class));
        click(main, R.id.me_lin);
        assertEquals(black, ((TextView) main.findViewById(R.id.me_txt)).getCurrentTextColor());
        assertTrue(visible(main, MeFragment.class) && !visible(main, OutSellOrderFragment.class));
        click(main, R.id.home_lin);
        assertTrue(visible(main, HomeNewTextFragment.class) && !visible(main, MeFragment.class));
    }

    @Test
    public void newerVersionOpensUpdatePopup() throws Exception {
        // Raising android_version in the backend seed makes the app see a newer release. With
        // is_update set to "1", the update is forced.
        appUpdate().put("android_version", "2");
        appUpdate().put("is_update", "1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("update popup", () -> latestPopup() != null && latestPopup().isShowing());
        View pop = latestPopup().getContentView();
        // For a forced update the close icon is GONE, so the only way out is the update button.
        assertEquals("forced update hides close", View.GONE, pop.findViewById(R.id.close_update_img).getVisibility());
        pop.findViewById(R.id.update_txt).performClick();
        Intent browser = shadowOf(main).getNextStartedActivity();
        // Other intents may have been started before the update click, so started intents are
        // drained until the first ACTION_VIEW, which must point at the local backend.
        while (browser != null && !Intent.ACTION_VIEW.equals(browser.getAction())) {
            browser = shadowOf(main).getNextStartedActivity();
        }
        assertNotNull(browser);
        assertTrue(browser.getDataString(), browser.getDataString().startsWith("http://127.0.0.1:"));
    }

    @Test
    public void updatePopupOfAResumeReplacesTheShownOneAndNoneComesAfterLeaving() throws Exception {
        appUpdate().put("android_version", "2");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor("update popup", () -> updatePopup(c.get()) != null && updatePopup(c.get()).isShowing());
        PopupWindow first = updatePopup(c.get());
        // A pause/resume repeats the update check. The new popup must be stored in the private
        // window field and the first one dismissed, so two popups never show at once.
        c.pause().resume();
        waitFor("popup of the resume", () -> updatePopup(c.get()) != first);
        assertFalse("the earlier popup is closed", first.isShowing());
        assertTrue(updatePopup(c.get()).isShowing());

        ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class).setup();
        // The private popupHandler is watched until the update answer is queued as message 0. The
        // activity is then destroyed before that message runs.
        Handler popupHandler = (Handler) field(left.get(), "popupHandler");
        waitFor("update answer", () -> popupHandler.hasMessages(0));
        left.pause().stop().destroy();
        // Idling two seconds lets the queued message run after destroy. The window field must
        // still be null, meaning no popup was created for a finished activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull("no popup after leaving", updatePopup(left.get()));
    }

    @Test
    public void homeAnswersAfterLeavingAreDropped() throws Exception {
        ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class);
        synchronized (backendStore()) { // the server answers only after the screen is left
            left.setup();
            // One second of idling runs the delayed main-thread work started by setup while the
            // answers are still held back.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            left.pause().stop().destroy();
        }
        // Each of the 100 rounds idles the main looper for 20 ms and also sleeps 20 ms, about two
        // seconds of each. This lets background threads hand answers to the main thread and lets
        // their callbacks run, so a crash in a callback would fail the test.
        for (int i = 0; i < 100; i++) { // the answers arrive and are handled without a crash
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    @Test
    public void commentPhotoIsUploadedWithoutChangingTheUsersPicture() throws Exception {
        // A real 640x480 PNG is written to the app's external files folder. Its bytes are kept so
        // the file can be compared after the upload.
        File photo = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "IMG_0001.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        byte[] original = Files.readAllBytes(photo.toPath());
        // A one-element array lets the anonymous callback set a flag that the lambda can read.
        // Either outcome counts as answered, because only the file on disk is asserted.
        boolean[] answered = {false};
        AppAction.getInstance().getOrderComment("好吃", "1", "1", Collections.singletonList(photo.getPath()), new JsonCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                answered[0] = true;
            }

            @Override
            public void onResponse(BaseJsonEntity response, int id) {
                answered[0] = true;
            }
        });
        waitFor("upload answered", () -> answered[0]);
        // The photo must be byte-for-byte unchanged after the upload, so any resizing or
        // compression has to work on a copy.
        assertArrayEquals(original, Files.readAllBytes(photo.toPath()));
    }

    @Test
    public void maintenanceBannerFollowsUpgradeSetting() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(View.GONE, c.get().findViewById(R.id.service_update_frame).getVisibility());
        // Setting upgrade to a message and resuming makes the banner visible with that text. A tap
        // on it shows the message as a toast and leaves the home tab selected.
        settings().setProperty("upgrade", "系统维护中");
        c.pause().resume();
        assertEquals(View.VISIBLE, c.get().findViewById(R.id.service_update_frame).getVisibility());
        assertEquals("系统维护中", ((TextView) c.get().findViewById(R.id.service_update_txt)).getText().toString());
        click(c.get(), R.id.service_update_frame);
        assertEquals("系统维护中", ShadowToast.getTextOfLatestToast());
        assertTrue("the home tab stays", visible(c.get(), HomeNewTextFragment.class));
        assertEquals(c.get().getResources().getColor(R.color.theme_black), ((TextView) c.get().findViewById(R.id.home_txt)).getCurrentTextColor());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // System.exit is turned into a SecurityException that carries the exit status, so the
        // second back press can be observed without stopping the JVM. checkPermission is left
        // empty so every other check, including restoring the old manager in finally, passes.
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            main.onBackPressed();
            fail("the second press should leave");
        } catch (SecurityException e) {
            // The message "exit 0" confirms that the second press within two seconds calls
            // System.exit with status 0.
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(old);
        }
    }

    /**
     * Only the first attached fragment of the given type decides the result. It returns false when
     * no such fragment has been added.
     */
    private static boolean visible(MainActivity main, Class<?> type) {
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return !f.isHidden();
            }
        }
        return false;
    }

    /**
     * Reads a private field declared on MainActivity itself by name. Inherited fields are not
     * found.
     */
    private static Object field(MainActivity main, String name) throws Exception {
        Field f = MainActivity.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(main);
    }

    /**
     * The reflective read is wrapped in an AssertionError so it can be called inside waitFor
     * lambdas, which cannot throw checked exceptions.
     */
    private static PopupWindow updatePopup(MainActivity main) {
        try {
            return (PopupWindow) field(main, "window");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * This returns whatever popup the application shadow saw last, not necessarily the update
     * popup.
     */
    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Exposes the private props of the ApiUrl singleton. Changes made through it are seen by the
     * app directly.
     */
    private static Properties settings() throws Exception {
        Field f = ApiUrl.class.getDeclaredField("props");
        f.setAccessible(true);
        return (Properties) f.get(ApiUrl.getInstance());
    }

    /**
     * Returns the app_update object inside the backend store's private seed. Tests put values into
     * it before building the activity.
     */
    private static JSONObject appUpdate() throws Exception {
        Object store = backendStore();
        Field seed = store.getClass().getDeclaredField("seed");
        seed.setAccessible(true);
        return ((JSONObject) seed.get(store)).getJSONObject("app_update");
    }
}
