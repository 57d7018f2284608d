/*
 * Checks the home tab under Robolectric: categories, banners, topics and shop rows, the sort bar,
 * the pull-down reload and paging, and the daily voucher popup. It also covers two older home tab
 * fragments on a plain activity, the city list and the delivery place screen. It holds the helpers
 * other test classes import statically: one static controller for starting and stopping
 * MainActivity, startHome, later, deviceAt, and the view searches shops, texts and row.
 * Permissions are denied or granted through the application's shadow, and private fields of the
 * fragments and of SwipeRefreshLayout are reached by reflection.
 */
package com.obtavan.jinzaizhijianwaimai;

import static com.obtavan.jinzaizhijianwaimai.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obtavan.jinzaizhijianwaimai.activity.AddressNewMainActivity;
import com.obtavan.jinzaizhijianwaimai.activity.LoginActivity;
import com.obtavan.jinzaizhijianwaimai.activity.OutSellCityActivity;
import com.obtavan.jinzaizhijianwaimai.activity.OutSellVouchersActivity;
import com.alibaba.fastjson.JSONObject;
import com.obtavan.jinzaizhijianwaimai.app.WXApplication;
import com.obtavan.jinzaizhijianwaimai.fragment.HomeFragment;
import com.obtavan.jinzaizhijianwaimai.fragment.HomeNewFragment;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;

/** The home tab, the city list and the delivery place. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class HomeTest {
    /**
     * The one MainActivity controller that startMain starts. It is shared through the static
     * helpers and cleared by stopMain.
     */
    private static ActivityController<MainActivity> started;

    @Before
    public void setUp() {
        freshBackend();
        deviceInHarbin();
    }

    @After
    public void tearDown() {
        stopMain();
    }

    /**
     * setup runs create, start and resume. The controller is kept so that stopMain can stop this
     * same activity.
     */
    static MainActivity startMain() {
        started = Robolectric.buildActivity(MainActivity.class).setup();
        return started.get();
    }

    /** Stops MainActivity, so the home tab's banner timer (a thread of its own) stops with the test. */
    static void stopMain() {
        // Does nothing when no MainActivity was started, so every tearDown can call it. The
        // activity is paused and stopped but never destroyed.
        if (started != null) {
            started.pause().stop();
            started = null;
        }
    }

    /**
     * The home tab's content: eight category entries, four banners, the topics, and each shop
     * row's texts, badges and stars.
     */
    @Test
    public void homeShowsCategoriesBannersTopicsAndShops() {
        View home = startHome().getWindow().getDecorView();
        RecyclerView cates = home.findViewById(R.id.cate_recycle);
        // Seven category names and 更多, in grid order.
        assertEquals("美食\n甜品饮品\n超市便利\n水果生鲜\n早餐\n夜宵\n汉堡披萨\n更多\n", screenText(cates));
        assertEquals(4, ((ViewPager) home.findViewById(R.id.viewpager_banner)).getAdapter().getCount());
        // With four banners, the dot views up to v_dot3 are shown and v_dot4 is hidden.
        assertEquals(View.VISIBLE, home.findViewById(R.id.v_dot3).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.v_dot4).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.big_zhuanti_right_img).getVisibility());
        assertEquals(1, ((RecyclerView) home.findViewById(R.id.zhuanti_recycle)).getAdapter().getItemCount());

        View tea = row(home, "冰城茶语奶茶", R.id.suggestShop_lin);
        // One shop row read whole: its name, sales, delivery, minimum order, delivery fee,
        // distance and two discounts, each as its own text in screen order.
        assertEquals("冰城茶语奶茶\n月售\n315\n商家配送\n起送 ¥15\n|\n配送 ¥0\n870.00m\n新用户立减5元\n满25减3\n", screenText(tea));
        assertEquals(View.VISIBLE, tea.findViewById(R.id.shop_new_img).getVisibility());
        // This row's shop_rest_img is INVISIBLE, while that of 中央大街烧烤 below is VISIBLE.
        assertEquals(View.INVISIBLE, tea.findViewById(R.id.shop_rest_img).getVisibility());
        // The fifth star is compared by the resource id its drawable was created from,
        // score_sm_sel.
        assertEquals(R.mipmap.score_sm_sel, shadowOf(((ImageView) tea.findViewById(R.id.shop_star5_img)).getDrawable()).getCreatedFromResId());
        View bbq = row(home, "中央大街烧烤", R.id.suggestShop_lin);
        assertEquals(View.VISIBLE, bbq.findViewById(R.id.shop_rest_img).getVisibility());
        // A shop with no reductions to show hides its manjian_lin block.
        assertEquals(View.GONE, row(home, "马迭尔冷饮厅", R.id.suggestShop_lin).findViewById(R.id.manjian_lin).getVisibility());
        assertTrue(screenText(row(home, "老厨家锅包肉", R.id.suggestShop_lin)).contains("配送费特价减免"));
    }

    /**
     * Each tab of the sort bar reloads the six home shops in its own order, and each order is
     * waited for in turn.
     */
    @Test
    public void sortBarReloadsTheShopsInItsOrder() {
        MainActivity main = startHome();
        View home = main.getWindow().getDecorView();
        click(main, R.id.shopCate_sellTop_txt);
        waitFor("by sales", () -> shops(home).equals(Arrays.asList("张记麻辣烫", "老厨家锅包肉", "秋林红肠食品店", "马迭尔冷饮厅", "冰城茶语奶茶", "中央大街烧烤")));
        click(main, R.id.shopCate_suggest_txt);
        waitFor("recommended", () -> shops(home).equals(Arrays.asList("老厨家锅包肉", "冰城茶语奶茶", "秋林红肠食品店", "马迭尔冷饮厅", "张记麻辣烫", "中央大街烧烤")));
        click(main, R.id.shopCate_nearby_txt);
        waitFor("nearby", () -> shops(home).equals(Arrays.asList("秋林红肠食品店", "冰城茶语奶茶", "老厨家锅包肉", "张记麻辣烫", "马迭尔冷饮厅", "中央大街烧烤")));
    }

    /**
     * A shorter screen, h640dp, on which the list must be scrolled to reach its end. A pull-down
     * reload from a new position comes first, then scrolling pages through to the all-loaded
     * toast.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void pullDownReloadsAndScrollingToTheEndLoadsTheNextPage() throws Exception {
        View home = startMain().getWindow().getDecorView();
        RecyclerView list = home.findViewById(R.id.suggest_recycle);
        // Eight items: the header, the six shops and the footer.
        waitFor("header, 6 shops, footer", () -> list.getAdapter().getItemCount() == 8);
        // The stand-in location answers at once, so the first load's spinner starts after its answer
        // here; the pull down's load stops it, as the first load does on a phone.
        deviceAt(45.7750, 126.6190);
        // The reload from the pull-down uses the position just set by deviceAt.
        pullDown(home.findViewById(R.id.SwipeRefreshLayout));
        // Two seconds of main-looper time pass before the spinner is checked.
        later(2);
        waitFor("reloaded", () -> !((SwipeRefreshLayout) home.findViewById(R.id.SwipeRefreshLayout)).isRefreshing());
        // LinkedHashSet keeps names in the order they were first seen, so its first element is the
        // top shop after the reload.
        Set<String> seen = new LinkedHashSet<>();
        // At most thirty scrolls of 100 pixels, each followed by about a second of looper time,
        // stopping once the all-loaded toast has shown.
        for (int i = 0; i < 30 && !"已加载全部商家啦".equals(ShadowToast.getTextOfLatestToast()); i++) {
            list.scrollBy(0, 100);
            later(1);
            seen.addAll(shops(home));
        }
        waitForToast("已加载全部商家啦");
        assertEquals("nearest the new position first", "马迭尔冷饮厅", seen.iterator().next());
        // All six shops turn up once each across the pages.
        assertEquals(6, seen.size());
    }

    /**
     * The daily voucher popup appears about three seconds after the home tab. Claiming while
     * logged out opens the login screen, and claiming again after logIn takes the voucher and
     * closes the popup.
     */
    @Test
    public void dailyVoucherPopupClaimsAfterLogin() {
        MainActivity main = startHome();
        later(3);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View pop = popup.getContentView();
        assertTrue(screenText(pop), screenText(pop).contains("哈尔滨专享代金券"));
        pop.findViewById(R.id.lingqu_btn).performClick();
        // The popup stays open after sending the user to LoginActivity, so the same button is
        // tapped again below.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        logIn(PHONE, PASSWORD);
        pop.findViewById(R.id.lingqu_btn).performClick();
        waitForToast("领取成功，快去使用吧~");
        assertFalse(popup.isShowing());
        // A freshly built voucher screen lists the claimed voucher.
        OutSellVouchersActivity mine = Robolectric.buildActivity(OutSellVouchersActivity.class).setup().get();
        waitFor("claimed voucher", () -> screenText(mine.getWindow().getDecorView()).contains("满40可用"));
    }

    /**
     * Every voucher template is given an empty id. The popup still shows, and claiming closes it.
     */
    @Test
    public void voucherPopupWithoutIdsClaimsNothingAndCloses() throws Exception {
        // The stored templates are changed in place, so the backend offers them with empty ids.
        for (JSONObject voucher : stored("voucherTpls")) {
            voucher.put("id", "");
        }
        logIn(PHONE, PASSWORD);
        startHome();
        later(3);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.lingqu_btn).performClick();
        waitFor("popup closed", () -> !popup.isShowing());
    }

    /** HomeFragment, an older home tab, on a plain activity: the grant reaches it; ten dots, so ten banners at most. */
    @Test
    public void olderHomeTabLoadsAfterTheGrantAndShowsTenBannersAtMost() throws Exception {
        // Seven copies of the first banner are appended to the stored banners, and the tab still
        // shows only ten.
        List<JSONObject> banners = stored("banners");
        for (int i = 0; i < 7; i++) {
            banners.add(banners.get(0));
        }
        // Fine location is denied first, so the fragment asks for it. The recorded request then
        // supplies the code and permissions that the grant answers.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        HomeFragment home = new HomeFragment();
        ActivityController<FragmentActivity> c = onPlainActivity(home);
        ShadowActivity.PermissionsRequest asked = shadowOf(c.get()).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The activity passes the grant on to the fragment that asked, and the fragment then
        // loads.
        c.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ViewPager pager = c.get().findViewById(R.id.viewpager_banner);
        waitFor("banners", () -> pager.getAdapter() != null);
        assertEquals(10, pager.getAdapter().getCount());

        // The executor is read before the pause, and after pause and resume that first one must be
        // shut down.
        ScheduledExecutorService timer = bannerTimer(home);
        c.pause().resume(); // e.g. a dialog-style screen on top
        assertTrue("the first banner timer stops", timer.isShutdown());
        // Stopping the activity ends the tab's timer together with the test.
        c.pause().stop();
    }

    /** HomeNewFragment, the other older home tab: its banner turns though the answer came after the timer's first tick. */
    @Test
    public void olderNewHomeTabTurnsBannersAndEndsARefreshWithoutAPosition() throws Exception {
        // The stored banners are padded in the same way, so the newer tab also holds at least ten.
        List<JSONObject> banners = stored("banners");
        for (int i = 0; i < 7; i++) {
            banners.add(banners.get(0));
        }
        HomeNewFragment home = new HomeNewFragment();
        ActivityController<FragmentActivity> c = onPlainActivity(home);
        Thread.sleep(1500); // the timer's first tick, before the position and the answer
        // The pager and its adapter may not exist yet while the answer is pending, and a current
        // item of 1 means the banner has turned once.
        waitFor("banner turns", () -> {
            ViewPager pager = c.get().findViewById(R.id.viewpager_banner);
            return pager != null && pager.getAdapter() != null && pager.getCurrentItem() == 1;
        });
        assertEquals(10, ((ViewPager) c.get().findViewById(R.id.viewpager_banner)).getAdapter().getCount());

        // At position (0, 0), the refresh must still end and return the layout to IDLE.
        deviceAt(0, 0);
        BGARefreshLayout refresh = c.get().findViewById(R.id.refreshLayout);
        refresh.beginRefreshing();
        later(0);
        assertEquals(BGARefreshLayout.RefreshStatus.IDLE, refresh.getCurrentRefreshStatus());

        ScheduledExecutorService timer = bannerTimer(home);
        c.pause().resume();
        assertTrue("the first banner timer stops", timer.isShutdown());
        c.pause().stop();
    }

    /**
     * The city list: eight cities grouped under their letters, a side-bar jump, back refused while
     * no city is picked, and picking the located city.
     */
    @Test
    public void cityListIsSortedAndRefusesBackUntilACityIsPicked() {
        // startMain alone leads MainActivity to start the city list, and startedBy takes that
        // start from the activity's record.
        OutSellCityActivity city = startedBy(startMain(), OutSellCityActivity.class);
        ListView list = city.findViewById(R.id.country_lvcountry);
        // Eight cities sorted by letter, under B, C, D, H, M, Q and S, with S holding two.
        waitFor("cities", () -> list.getChildCount() == 8);
        assertEquals("B\n北京市\nC\n长春市\nD\n大庆市\nH\n哈尔滨市\nM\n牡丹江市\nQ\n齐齐哈尔市\nS\n上海市\n沈阳市\n", screenText(list));
        View sideBar = city.findViewById(R.id.sidrbar);
        long t = SystemClock.uptimeMillis();
        // 18.5/27 of the side bar's height is the middle of the nineteenth of 27 equal bands,
        // which must be S. The touch lands at x 5.
        sideBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, sideBar.getHeight() * 18.5f / 27, 0));
        later(0);
        // Positions count city rows: 北京市 0, 长春市 1, 大庆市 2, 哈尔滨市 3, 牡丹江市 4, 齐齐哈尔市 5, 上海市 6. So S
        // selects position 6.
        assertEquals("S jumps to 上海市", 6, list.getSelectedItemPosition());

        // Back before any city is chosen shows 请选择城市 and keeps the screen open.
        city.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitForToast("请选择城市");
        assertFalse(city.isFinishing());
        TextView located = city.findViewById(R.id.city_name);
        waitFor("located city", () -> located.getText().toString().equals("哈尔滨市"));
        // Tapping the located city picks it: the screen finishes with id 21 in its result, and the
        // name is saved in the user preferences.
        click(city, R.id.city_name);
        assertTrue(city.isFinishing());
        assertEquals("21", shadowOf(city).getResultIntent().getStringExtra("id"));
        assertEquals("哈尔滨市", WXApplication.UserPF.readUserCityName());
    }

    /** Location denied: the label says so, and tapping it opens the app's settings page. */
    @Test
    public void cityLabelOpensTheSettingsWhenLocationIsDenied() {
        // Both location permissions are denied before the city list starts.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        OutSellCityActivity city = Robolectric.buildActivity(OutSellCityActivity.class).setup().get();
        // Robolectric records a permission request as a started intent with
        // ACTION_REQUEST_PERMISSIONS, so this shows the screen asked at start.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(city).getNextStartedActivity().getAction());
        // The denial is delivered by hand with request code 101.
        city.onRequestPermissionsResult(101, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        TextView located = city.findViewById(R.id.city_name);
        assertEquals("未开通定位功能", located.getText().toString());
        ListView list = city.findViewById(R.id.country_lvcountry);
        waitFor("cities", () -> list.getChildCount() == 8);
        // Tapping the label then opens the app-details settings page.
        click(city, R.id.city_name);
        Intent settings = shadowOf(city).getNextStartedActivity();
        assertNotNull("settings page opened", settings);
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
    }

    /**
     * Picking another city, then a place found by search in it, returns that place to the home
     * tab. The home tab reloads and finds no shops there.
     */
    @Test
    public void deliveryPlaceFromAnotherCityReloadsHome() {
        MainActivity main = startHome();
        click(main, R.id.city_layout);
        AddressNewMainActivity place = startedBy(main, AddressNewMainActivity.class);
        waitFor("nearby places", () -> screenText(place.getWindow().getDecorView()).contains("红博广场"));

        click(place, R.id.now_city_txt);
        OutSellCityActivity city = startedBy(place, OutSellCityActivity.class);
        ListView list = city.findViewById(R.id.country_lvcountry);
        waitFor("cities", () -> list.getChildCount() == 8);
        // The first row is 北京市, and its id 1 is saved as soon as it is picked.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("1", WXApplication.UserPF.readUserCityId());
        // returnResult hands the city's result back to the place screen, which then shows the new
        // city.
        returnResult(place, city);
        assertEquals("北京市", ((TextView) place.findViewById(R.id.now_city_txt)).getText().toString());

        type(place, R.id.search_edit, "故宫");
        click(place, R.id.go_search_txtview);
        waitFor("suggestion", () -> row(place.getWindow().getDecorView(), "故宫博物院", R.id.all_lin) != null);
        row(place.getWindow().getDecorView(), "故宫博物院", R.id.all_lin).performClick();
        // The place's result reaches MainActivity: the label takes the place's name, and the
        // reload ends with the all-loaded toast and no shop rows.
        returnResult(main, place);
        assertEquals("故宫博物院", ((TextView) main.findViewById(R.id.city_name)).getText().toString());
        waitForToast("已加载全部商家啦");
        assertTrue(shops(main.getWindow().getDecorView()).isEmpty());
    }

    @Test
    public void placeOrCityWhereTheAppIsNotOpenIsRefused() {
        // A position in a city the app does not serve, with 武林广场 among the nearby places.
        deviceAt(30.2787, 120.1683);
        MainActivity main = startHome();
        click(main, R.id.city_layout);
        AddressNewMainActivity place = startedBy(main, AddressNewMainActivity.class);
        waitFor("nearby places", () -> row(place.getWindow().getDecorView(), "武林广场", R.id.all_lin) != null);
        row(place.getWindow().getDecorView(), "武林广场", R.id.all_lin).performClick();
        // Picking a place there is refused with a toast, and the screen stays open.
        waitForToast("所选城市未开通");
        assertFalse(place.isFinishing());

        click(place, R.id.now_city_txt);
        OutSellCityActivity city = startedBy(place, OutSellCityActivity.class);
        TextView located = city.findViewById(R.id.city_name);
        waitFor("located city", () -> located.getText().toString().equals("杭州市") && ((ListView) city.findViewById(R.id.country_lvcountry)).getChildCount() == 8);
        // The located city is refused as well: the label changes to 当前定位城市未开通 and the list stays
        // open.
        click(city, R.id.city_name);
        waitForToast("当前城市未开通");
        assertEquals("当前定位城市未开通", located.getText().toString());
        assertFalse(city.isFinishing());
    }

    /** MainActivity with its home tab loaded (the default city, 哈尔滨市); its first-run city list is left aside. */
    static MainActivity startHome() {
        // Starts MainActivity and waits for the home shops. The city list start recorded on a
        // first run is read and dropped here, so later reads of started activities see only what
        // the test starts.
        MainActivity main = startMain();
        waitFor("home shops", () -> shops(main.getWindow().getDecorView()).contains("秋林红肠食品店"));
        assertEquals(OutSellCityActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        return main;
    }

    /** The fragment on a plain activity, where an older home tab would sit. */
    private static ActivityController<FragmentActivity> onPlainActivity(Fragment fragment) {
        // An empty FragmentActivity, to which commitNow adds the fragment in the content view at
        // once, so its views exist when this returns.
        ActivityController<FragmentActivity> c = Robolectric.buildActivity(FragmentActivity.class).setup();
        c.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return c;
    }

    /** The home tab's banner timer (the executor its onResume starts). */
    private static ScheduledExecutorService bannerTimer(Fragment home) throws Exception {
        // Reads the private scheduledExecutorService field by reflection, giving whichever
        // executor is current at that moment.
        Field f = home.getClass().getDeclaredField("scheduledExecutorService");
        f.setAccessible(true);
        return (ScheduledExecutorService) f.get(home);
    }

    /** Hands the result the child set back to the activity that started it. */
    private static void returnResult(Activity parent, Activity child) {
        assertTrue(child.isFinishing());
        // child.getIntent() is the intent the parent started the child with, which receiveResult
        // matches. later(0) lets the parent finish handling the result.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        later(0);
    }

    /**
     * Idles the main looper for the given seconds plus 100 ms, so work posted for exactly that
     * delay also runs. later(0) runs 100 ms of pending work, and later(3) runs 3.1 seconds.
     */
    static void later(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(seconds * 1000L + 100));
    }

    private static void deviceAt(double lat, double lng) {
        // The same fix is set as the last known location of both the GPS and network providers, so
        // either one the app asks returns it.
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location l = new Location(provider);
            l.setLatitude(lat);
            l.setLongitude(lng);
            // The fix is dated one second ahead of now.
            l.setTime(System.currentTimeMillis() + 1000);
            shadowOf(lm).setLastKnownLocation(provider, l);
        }
    }

    /** What a pull down ends in: the layout's refresh listener (its drag animation does not run here). */
    private static void pullDown(View layout) throws Exception {
        // Calls SwipeRefreshLayout's private mListener directly, as a finished drag would.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(layout)).onRefresh();
    }

    /** The shop names in the order the rows show them. */
    static List<String> shops(View root) {
        return texts(root, R.id.shop_name_txt);
    }

    /** The shown texts of the views with the given id, in screen order. */
    static List<String> texts(View root, int id) {
        List<String> found = new ArrayList<>();
        collect(root, id, found);
        return found;
    }

    private static void collect(View v, int id, List<String> found) {
        // A view with the id is taken whole: its text is read as a TextView and it is not searched
        // further. A view that is not VISIBLE is skipped along with everything it holds.
        if (v.getId() == id && v.getVisibility() == View.VISIBLE) {
            found.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), id, found);
            }
        }
    }

    /** The nearest ancestor with the given id of the text, or null when the text is not shown. */
    static View row(View root, String text, int id) {
        // withText finds the first visible view showing exactly text, and the loop then climbs its
        // parents until one has the id.
        View v = withText(root, text);
        while (v != null && v.getId() != id) {
            // The top view's parent is not a View, so the climb ends in null when no ancestor has
            // the id.
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        return v;
    }

    private static View withText(View v, String text) {
        // Hidden subtrees are skipped and children are searched in order, so the first match on
        // screen wins. The view is returned as a plain View for row to climb from.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View t = withText(((ViewGroup) v).getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }
}
