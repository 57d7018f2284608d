/*
 * Robolectric tests of the order flow: orders are listed, reminded, paged, opened in detail,
 * refunded, tracked on the courier map and evaluated. Each test first places orders through
 * AppAction.submitOutSellOrder, as checkout does. It then moves them through states with a POST to
 * the backend's /admin/order_state, playing the shop's and the courier's part. setUp resets the
 * backend, fakes the location and stores a chosen city, so MainActivity opens straight on its
 * tabs. The private helpers find fragment views, send touch drags, count the courier polling
 * threads and check where map markers lie.
 */
package com.obtavan.jinzaizhijianwaimai;

import static com.obtavan.jinzaizhijianwaimai.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.obtavan.jinzaizhijianwaimai.action.AppAction;
import com.obtavan.jinzaizhijianwaimai.activity.LoginActivity;
import com.obtavan.jinzaizhijianwaimai.activity.MeEvalutionActivity;
import com.obtavan.jinzaizhijianwaimai.activity.OutSellCartActivity;
import com.obtavan.jinzaizhijianwaimai.activity.OutSellMoreStateActivity;
import com.obtavan.jinzaizhijianwaimai.activity.OutSellOrderActivity;
import com.obtavan.jinzaizhijianwaimai.activity.OutSellOrderDetailActivity;
import com.obtavan.jinzaizhijianwaimai.activity.OutSellOrderEvaluationActivity;
import com.obtavan.jinzaizhijianwaimai.activity.ShoppingOrderResultActivity;
import com.obtavan.jinzaizhijianwaimai.app.JsonCallback;
import com.obtavan.jinzaizhijianwaimai.app.WXApplication;
import com.obtavan.jinzaizhijianwaimai.fragment.MeFragment;
import com.obtavan.jinzaizhijianwaimai.fragment.OutSellOrderFragment;
import com.obtavan.jinzaizhijianwaimai.util.LocationUtil;
import com.zhy.http.okhttp.entity.BaseJsonEntity;
import com.zhy.http.okhttp.utils.FastJsonUtils;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;

import backend.BackendServer;
import okhttp3.Call;

/**
 * Every test assumes a 360 by 2400dp screen unless it sets its own qualifiers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class OrderTest {
    @Before
    public void setUp() {
        freshBackend();
        deviceInHarbin();
        WXApplication.UserPF.saveUserCityId("21"); // Harbin picked on an earlier start: no city picker
        WXApplication.UserPF.saveUserCityName("哈尔滨市");
    }

    @Test
    public void ordersTabAsksToLogInThenListsOrdersByStatePageByPage() throws Exception {
        ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mc.get();
        click(main, R.id.order_lin);
        View tab = fragmentView(main, OutSellOrderFragment.class);
        // While logged out, the orders tab hides its list and shows only a login link.
        assertEquals(View.GONE, tab.findViewById(R.id.refreshLayout).getVisibility());
        assertTrue(screenText(tab).contains("去登录"));
        tab.findViewById(R.id.go_login_lin).performClick();
        LoginActivity login = startedBy(main, LoginActivity.class);
        type(login, R.id.user_tel_edit, PHONE);
        type(login, R.id.user_passwd_edit, PASSWORD);
        click(login, R.id.login_btn);
        waitForToast("登录成功");

        // Eleven orders make one full page of ten plus a second page of one.
        String[] ids = new String[11];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = placeOrder();
        }
        // The list shows the newest order first, so row i is ids[10 - i]: row 1 is ids[9]
        // (accepted) and row 4 is ids[6] (cancelled).
        setState(ids[9], "accepted");
        setState(ids[8], "delivering");
        setState(ids[7], "completed");
        setState(ids[6], "cancelled");
        // Pausing and resuming makes the tab reload now that the user is logged in and the states
        // have changed.
        mc.pause().resume();
        RecyclerView list = tab.findViewById(R.id.recyclerView);
        waitFor("first page", () -> list.getChildCount() == 10);
        String[] states = {"未接单", "已接单", "配送中", "已完成", "已取消", "未接单"};
        // A 0 skips the colour check for that row; the rows and states line up by index.
        int[] colours = {R.color.theme_orange, 0, R.color.theme_orange, R.color.text_gray, R.color.theme_orange, R.color.theme_orange};
        for (int i = 0; i < states.length; i++) {
            TextView state = list.getChildAt(i).findViewById(R.id.state_tv);
            assertEquals(states[i], state.getText().toString());
            if (colours[i] != 0) {
                assertEquals(ContextCompat.getColor(main, colours[i]), state.getCurrentTextColor());
            }
        }
        String first = screenText(list.getChildAt(0));
        // The item count is its own text view, so it sits between the words on separate lines of
        // screenText.
        assertTrue(first, first.contains("老厨家锅包肉") && first.contains("共\n1\n件商品") && first.contains("33.00"));

        View refresh = tab.findViewById(R.id.refreshLayout);
        // Dragging upwards from y=1500 to y=300 asks for the next page. The first drag adds the
        // eleventh row; the second finds nothing more and shows a toast.
        drag(refresh, 1500, 300);
        waitFor("second page", () -> list.getChildCount() == 11);
        drag(refresh, 1500, 300);
        waitForToast("没有更多了");

        // ids[10] is the newest order and so the top row; a pull down must drop the second page
        // and show its new state.
        setState(ids[10], "accepted");
        ((BGARefreshLayout) refresh).beginRefreshing(); // pull down
        waitFor("reloaded first page", () -> list.getChildCount() == 10 && "已接单".equals(text(list.getChildAt(0), R.id.state_tv)));
    }

    @Test
    public void remindingAnAcceptedOrderShowsAlreadyReminded() throws Exception {
        logIn(PHONE, PASSWORD);
        String id = placeOrder();
        setState(id, "accepted");
        // firstOrderRow waits for exactly one bound row, which matches the single order placed
        // here.
        View row = firstOrderRow(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals("催单", text(row, R.id.reminder_tv));
        row.findViewById(R.id.reminder_tv).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(screenText(dialog.getWindow().getDecorView()).contains("确认催单吗?"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("催单成功");
        // The list is taken from the row's parent because the row may be rebound or replaced after
        // the reminder.
        RecyclerView list = (RecyclerView) row.getParent();
        waitFor("已催单", () -> list.getChildCount() == 1 && "已催单".equals(text(list.getChildAt(0), R.id.reminder_tv)));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void ordersTabScrollsWhileAPullDownLoads() throws Exception {
        logIn(PHONE, PASSWORD);
        for (int i = 0; i < 10; i++) {
            placeOrder();
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.order_lin);
        RecyclerView list = fragmentView(main, OutSellOrderFragment.class).findViewById(R.id.recyclerView);
        waitFor("orders", () -> list.getChildCount() > 1 && list.getChildAt(0).findViewById(R.id.click_ll) != null);
        assertTrue("rows below the screen", list.getChildCount() < 10);
        // The scroll happens while the pull-down reload is still waiting. After the lock is
        // released, the list must end up showing real order rows again.
        synchronized (backendStore()) { // the server is slow to answer the pull down
            ((BGARefreshLayout) fragmentView(main, OutSellOrderFragment.class).findViewById(R.id.refreshLayout)).beginRefreshing();
            list.scrollBy(0, 300);
        }
        waitFor("reloaded", () -> list.getChildCount() > 1 && list.getChildAt(0).findViewById(R.id.click_ll) != null);
    }

    @Test
    public void detailShowsThePageOpensTheShopDialsAndRefunds() throws Exception {
        logIn(PHONE, PASSWORD);
        String id = placeOrder();
        setState(id, "delivering");
        // The payment result screen is started with the extra it reads and gives the route into
        // OutSellOrderActivity.
        ShoppingOrderResultActivity result = Robolectric.buildActivity(ShoppingOrderResultActivity.class,
                new Intent().putExtra("result", "支付成功")).setup().get();
        click(result, R.id.look_order_txt);
        OutSellOrderActivity orders = startedBy(result, OutSellOrderActivity.class);
        RecyclerView list = orders.findViewById(R.id.recyclerView);
        waitFor("order row", () -> list.getChildCount() == 1);
        assertEquals("配送中", text(list.getChildAt(0), R.id.state_tv));
        list.getChildAt(0).findViewById(R.id.click_ll).performClick();
        OutSellOrderDetailActivity detail = startedBy(orders, OutSellOrderDetailActivity.class);

        // The detail body is a web page, so the test fetches the same URL itself and checks the
        // HTML.
        String page = shadowOf((WebView) detail.findViewById(R.id.activity_webview)).getLastLoadedUrl();
        String html = read(new URL(page).openStream());
        assertTrue(html, html.contains("锅包肉 x1") && html.contains("¥33.00") && html.contains("王师傅"));

        click(detail, R.id.right_title_img);
        // The shop screen opens only after an asynchronous step, so the test waits for the intent.
        waitFor("shop opened", () -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent shop = shadowOf(detail).getNextStartedActivity();
        assertEquals(OutSellCartActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("1", shop.getStringExtra("shop_id"));
        assertEquals("老厨家锅包肉", shop.getStringExtra("shop_name"));

        // Buttons are looked up by resource name and checked against the number with the same
        // index. The menu is opened again for each press because each press leaves the popup.
        String[] buttons = {"connect_shop_btn", "connect_peisong_btn", "connect_kefu_btn"};
        String[] phones = {"tel:0451-84600001", "tel:13900000020", "tel:4006000000"};
        for (int i = 0; i < buttons.length; i++) {
            click(detail, R.id.right1_title_img);
            latestPopup().findViewById(detail.getResources().getIdentifier(buttons[i], "id", detail.getPackageName())).performClick();
            Intent dial = shadowOf(detail).getNextStartedActivity();
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            assertEquals(phones[i], dial.getDataString());
        }

        click(detail, R.id.tuikuan_ll);
        assertTrue(screenText(latestPopup()).contains("确定要退款吗？"));
        latestPopup().findViewById(R.id.ok_txt).performClick();
        waitForToast("已提交退款申请");
        // Once the refund is requested, the refund button is hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.tuikuan_ll).getVisibility());
        // A fresh orders screen must show the order as being refunded, in red.
        OutSellOrderActivity again = Robolectric.buildActivity(OutSellOrderActivity.class).setup().get();
        RecyclerView list2 = again.findViewById(R.id.recyclerView);
        waitFor("退款中", () -> list2.getChildCount() == 1 && "退款中".equals(text(list2.getChildAt(0), R.id.state_tv)));
        assertEquals(ContextCompat.getColor(again, R.color.red), ((TextView) list2.getChildAt(0).findViewById(R.id.state_tv)).getCurrentTextColor());
    }

    @Test
    public void moreStatesListTheStepsAndFollowTheOrdersCourier() throws Exception {
        logIn(PHONE, PASSWORD);
        String id = placeOrder();
        setState(id, "accepted");
        // setState joins its text into the form body, so this sends
        // id=<id>&state=delivering&courier=21 and assigns that courier.
        setState(id, "delivering&courier=21");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        firstOrderRow(main).findViewById(R.id.click_ll).performClick();
        OutSellOrderDetailActivity detail = startedBy(main, OutSellOrderDetailActivity.class);
        click(detail, R.id.more_state_ll);
        ActivityController<OutSellMoreStateActivity> sc = Robolectric.buildActivity(OutSellMoreStateActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup();
        OutSellMoreStateActivity states = sc.get();
        waitFor("steps", () -> screenText(states.getWindow().getDecorView()).contains("骑手李师傅正赶往商家取餐"));
        String steps = screenText(states.findViewById(R.id.recyclerView));
        // Steps are listed newest first, so the courier step comes before the shop's acceptance,
        // and that comes before payment.
        assertTrue(steps, steps.indexOf("骑手已接单") < steps.indexOf("商家已接单") && steps.indexOf("商家已接单") < steps.indexOf("订单已支付"));

        MapView map = states.findViewById(R.id.map);
        // These points are BD09 coordinates; onWay converts them to GCJ02 before comparing them
        // with the markers.
        double[] station21 = {45.7520, 126.6450};
        double[] shop = {45.7630, 126.6320};
        double[] home = {45.7570, 126.6424};
        // The first marker must lie on the way from the courier's station to the shop, and the
        // second on the way from the shop to home.
        waitFor("courier and shop on the map", () -> map.getMap().getMapScreenMarkers().size() == 2);
        assertTrue(onWay(map.getMap().getMapScreenMarkers().get(0), station21, shop));
        assertTrue(onWay(map.getMap().getMapScreenMarkers().get(1), shop, home));

        // After pick-up, the courier marker must move onto the way from shop to home within 15
        // seconds. The loop runs the main looper every 50ms so the screen's polling results are
        // applied.
        setState(id, "picked_up");
        long end = System.currentTimeMillis() + 15000;
        while (map.getMap().getMapScreenMarkers().size() != 2 || !onWay(map.getMap().getMapScreenMarkers().get(0), shop, home)) {
            assertTrue("no refresh after user_seconds", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Pausing and resuming twice must not leave two polling threads running at once.
        sc.pause().resume();
        sc.pause().resume();
        // The reload shows a progress dialog; the thread count is only checked after the dialog
        // closes.
        waitFor("reloaded", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("one courier poll after resuming twice", 1, pollingThreads());
        // Destroying the screen must stop the polling.
        sc.pause().stop().destroy();
        assertEquals("no courier poll after closing", 0, pollingThreads());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void orderScreenScrollsWhileAPullDownLoads() throws Exception {
        logIn(PHONE, PASSWORD);
        for (int i = 0; i < 10; i++) {
            placeOrder();
        }
        ShoppingOrderResultActivity result = Robolectric.buildActivity(ShoppingOrderResultActivity.class,
                new Intent().putExtra("result", "支付成功")).setup().get();
        click(result, R.id.look_order_txt);
        OutSellOrderActivity orders = startedBy(result, OutSellOrderActivity.class);
        RecyclerView list = orders.findViewById(R.id.recyclerView);
        waitFor("orders", () -> list.getChildCount() > 1 && list.getChildAt(0).findViewById(R.id.click_ll) != null);
        assertTrue("rows below the screen", list.getChildCount() < 10);
        synchronized (backendStore()) { // the server is slow to answer the pull down
            ((BGARefreshLayout) orders.findViewById(R.id.refreshLayout)).beginRefreshing();
            list.scrollBy(0, 300);
        }
        waitFor("reloaded", () -> list.getChildCount() > 1 && list.getChildAt(0).findViewById(R.id.click_ll) != null);
    }

    @Test
    public void orderScreenReloadsRemindsAndOpensTheShopCleanly() throws Exception {
        logIn(PHONE, PASSWORD);
        String id = placeOrder();
        setState(id, "accepted");
        ShoppingOrderResultActivity result = Robolectric.buildActivity(ShoppingOrderResultActivity.class,
                new Intent().putExtra("result", "支付成功")).setup().get();
        click(result, R.id.look_order_txt);
        OutSellOrderActivity orders = startedBy(result, OutSellOrderActivity.class);
        RecyclerView list = orders.findViewById(R.id.recyclerView);
        waitFor("order row", () -> list.getChildCount() == 1 && "催单".equals(text(list.getChildAt(0), R.id.reminder_tv)));
        list.getChildAt(0).findViewById(R.id.reminder_tv).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("催单成功");
        waitFor("已催单", () -> list.getChildCount() == 1 && list.getChildAt(0).findViewById(R.id.reminder_tv) != null
                && "已催单".equals(text(list.getChildAt(0), R.id.reminder_tv)));
        // After the reset, getLatestDialog stays null unless the next click opens a new dialog.
        ShadowDialog.reset();
        list.getChildAt(0).findViewById(R.id.reminder_tv).performClick();
        assertNull("no second reminder", ShadowDialog.getLatestDialog());

        list.getChildAt(0).findViewById(R.id.click_ll).performClick();
        OutSellOrderDetailActivity detail = startedBy(orders, OutSellOrderDetailActivity.class);
        // Location is denied before the shop button is pressed, so the screen must show the
        // location-failure toast and close its progress dialog.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        click(detail, R.id.right_title_img);
        waitForToast("定位失败，请检查网络设置或定位权限是否开启");
        assertFalse("progress dialog closed", ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void evaluatingACompletedOrderShowsInTheShopAndMyEvaluations() throws Exception {
        logIn(PHONE, PASSWORD);
        String id = placeOrder();
        setState(id, "completed");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        firstOrderRow(main).findViewById(R.id.click_ll).performClick();
        OutSellOrderDetailActivity detail = startedBy(main, OutSellOrderDetailActivity.class);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.button).getVisibility());
        click(detail, R.id.button);
        // peek leaves the intent queued for startedBy and keeps it, so the evaluation result can
        // be sent back to the detail screen at the end.
        Intent toEvaluate = shadowOf(detail).peekNextStartedActivity();
        OutSellOrderEvaluationActivity eval = startedBy(detail, OutSellOrderEvaluationActivity.class);
        GridView tags = eval.findViewById(R.id.norms_gridview);
        // The evaluation screen loads six tags asynchronously.
        waitFor("tags", () -> tags.getChildCount() == 6);
        assertEquals("味道好", text(tags.getChildAt(0), R.id.evalution_name_txt));

        // Each submit shows the first missing piece in a fixed order: star rating, then the text,
        // then at least one tag.
        click(eval, R.id.ok_btn);
        waitForToast("请选择星级");
        click(eval, R.id.star4);
        click(eval, R.id.ok_btn);
        waitForToast("请提些建议呗，让我们做的更好！");
        type(eval, R.id.beizhu_edit, "锅包肉外酥里嫩");
        click(eval, R.id.ok_btn);
        waitForToast("请至少选择一个评价类型");
        tags.performItemClick(tags.getChildAt(0), 0, tags.getItemIdAtPosition(0));
        click(eval, R.id.ok_btn);
        waitForToast("评价成功");
        assertTrue(eval.isFinishing());
        // The evaluation screen finishes with result code 10. Handing it back makes the detail
        // screen hide its evaluate button, which keeps its space as INVISIBLE.
        assertEquals(10, shadowOf(eval).getResultCode());
        shadowOf(detail).receiveResult(toEvaluate, 10, shadowOf(eval).getResultIntent());
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.button).getVisibility());

        click(detail, R.id.right_title_img);
        waitFor("shop opened", () -> shadowOf(detail).peekNextStartedActivity() != null);
        OutSellCartActivity shop = startedBy(detail, OutSellCartActivity.class);
        click(shop, R.id.evalution_lin);
        waitFor("evaluation in the shop", () -> screenText(shop.getWindow().getDecorView()).contains("锅包肉外酥里嫩"));

        // Main is still alive behind the other screens, so its Me tab can open the list of my
        // evaluations.
        click(main, R.id.me_lin);
        fragmentView(main, MeFragment.class).findViewById(R.id.my_evalution_lin).performClick();
        MeEvalutionActivity mine = startedBy(main, MeEvalutionActivity.class);
        waitFor("evaluation in 我的评价", () -> screenText(mine.getWindow().getDecorView()).contains("锅包肉外酥里嫩"));
    }

    private static View fragmentView(MainActivity main, Class<? extends Fragment> type) {
        // Returns the view of the first attached fragment of that type, and fails the test if
        // there is none.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Opens the orders tab and waits for its first row. */
    private static View firstOrderRow(MainActivity main) {
        click(main, R.id.order_lin);
        RecyclerView list = fragmentView(main, OutSellOrderFragment.class).findViewById(R.id.recyclerView);
        // The row must also have a state view, so a row that is not yet bound does not count.
        waitFor("order row", () -> list.getChildCount() == 1 && list.getChildAt(0).findViewById(R.id.state_tv) != null);
        return list.getChildAt(0);
    }

    /** The courier-map polling threads still alive a moment after the screen paused or closed. */
    private static long pollingThreads() throws InterruptedException {
        // The sleep gives paused or closed screens time to let their polling threads end.
        Thread.sleep(500);
        // Threads are counted when any stack frame belongs to a nested or anonymous class of the
        // more-states screen, which is what the "$" prefix matches.
        String prefix = OutSellMoreStateActivity.class.getName() + "$";
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> Arrays.stream(t.getStackTrace()).anyMatch(f -> f.getClassName().startsWith(prefix)))
                .count();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static View latestPopup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.getContentView();
    }

    /** Whether the marker is in the first half of the straight way between two BD09 points (the courier moves along it). */
    private static boolean onWay(Marker m, double[] from, double[] to) {
        // Each point's fraction along the way is computed separately for latitude and longitude.
        // For example, a marker at the start gives 0 and 0 and passes, and one at the midpoint
        // gives 0.5 and fails.
        double[] a = LocationUtil.bd09_To_Gcj02(from[0], from[1]);
        double[] b = LocationUtil.bd09_To_Gcj02(to[0], to[1]);
        double fLat = (m.getPosition().latitude - a[0]) / (b[0] - a[0]);
        double fLng = (m.getPosition().longitude - a[1]) / (b[1] - a[1]);
        // The marker must be in the first half of the way, and the two fractions must agree within
        // 0.01, which keeps it on the straight line. If both ends share a latitude, the division
        // gives an infinite or NaN value and the check fails.
        return fLat > -0.01 && fLat < 0.5 && Math.abs(fLat - fLng) < 0.01;
    }

    /** A finger drag over the view from one height to another (pull down to reload, push up for more). */
    private static void drag(View v, float fromY, float toY) {
        // The gesture sends a down event, ten moves 16ms apart and an up event at 200ms, all along
        // the centre line. Dragging from 1500 to 300 moves 120 pixels per step.
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, toY, 0));
        // Idling the main looper lets the refresh layout act on the gesture before the caller
        // starts waiting.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pays one 锅包肉 of shop 1 from the balance, as the checkout screen does; the order's id. */
    private static String placeOrder() {
        // The one-element array carries the id out of the anonymous callback, which cannot assign
        // a local variable.
        final String[] id = new String[1];
        AppAction.getInstance().submitOutSellOrder("", "尽快送达", "3", "", "1", "1", "5", "", "", "1", "33", "",
                "[{\"id\":\"1201\",\"num\":\"1\"}]", "45.7570", "126.6424", "", "1", TRADE_PASSWORD, "0", "0", "0",
                new JsonCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        // A failed request fails the test at once instead of leaving waitFor to
                        // time out.
                        throw new AssertionError(e);
                    }

                    @Override
                    public void onResponse(BaseJsonEntity r, int i) {
                        assertEquals(r.getMessage(), "200", r.getCode());
                        id[0] = FastJsonUtils.getStr(r.getObj(), "id");
                    }
                });
        // The callback runs asynchronously, so the test waits until it has stored the id.
        waitFor("order placed", () -> id[0] != null);
        return id[0];
    }

    /** The shop's and courier's part: POST /admin/order_state of the backend replacement. */
    private static void setState(String id, String state) throws Exception {
        // ensureRunning supplies the port of the local backend.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + BackendServer.ensureRunning()
                + "/admin/order_state").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("id=" + id + "&state=" + state).getBytes(StandardCharsets.UTF_8));
        String body = read(c.getInputStream());
        // The state change counts only when the backend's JSON answer has code "200".
        assertTrue(body, body.contains("\"code\":\"200\""));
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // The loop stops when read returns -1 at end of stream. The bytes are decoded only at the
        // end, so a multibyte character split between two reads still decodes correctly.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
