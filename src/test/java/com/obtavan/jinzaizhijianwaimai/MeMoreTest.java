/*
 * Checks the me tab's rows after logging in: vouchers claimed from home and from a shop,
 * evaluations with withdrawal, the message page and its clearing, the invite QR code, the invite
 * and about web pages, and the points list with its paging. Each test opens a fresh MainActivity
 * and follows the started screen through open. Web pages are checked by fetching the loaded URL
 * from the backend directly, not by rendering. withText and rowOf find a home row by its visible
 * text, and the points tests edit backend data and ApiUrl settings by reflection.
 */
package com.obtavan.jinzaizhijianwaimai;

import static com.obtavan.jinzaizhijianwaimai.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.obtavan.jinzaizhijianwaimai.activity.MeEvalutionActivity;
import com.obtavan.jinzaizhijianwaimai.activity.MeJifenDuiHuanListActivity;
import com.obtavan.jinzaizhijianwaimai.activity.MeMessageWebActivity;
import com.obtavan.jinzaizhijianwaimai.activity.MeTwoCodeActivity;
import com.obtavan.jinzaizhijianwaimai.activity.OutSellCartActivity;
import com.obtavan.jinzaizhijianwaimai.activity.OutSellVouchersActivity;
import com.obtavan.jinzaizhijianwaimai.activity.WebActivity;
import com.zhy.http.okhttp.network.ApiUrl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.Scanner;

import backend.BackendServer;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

/** The me tab's vouchers, evaluations, messages, invite QR, invite and about pages, and the points list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class MeMoreTest {
    /**
     * Rebuilt in setUp for every test, after login, so the me tab shows the logged-in user.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        freshBackend();
        deviceInHarbin();
        // Logging in before the activity is built means the first screen already sees the
        // signed-in user.
        logIn(PHONE, PASSWORD);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Claims the home popup's voucher and 老厨家锅包肉's, then 我的代金券 lists them with the seeded ones; the expired one is grey. */
    @Test
    public void myVouchersListClaimedOnesAndGreyTheExpired() {
        // The voucher popup appears on home right after start. Claiming it gives the platform
        // voucher that later shows in the list.
        waitFor("voucher popup", () -> latestPopup() != null && latestPopup().isShowing());
        latestPopup().getContentView().findViewById(R.id.lingqu_btn).performClick();
        waitForToast("领取成功，快去使用吧~");
        View home = main.getWindow().getDecorView();
        waitFor("shop row", () -> withText(home, "老厨家锅包肉") != null);
        // rowOf climbs from the shop's name text to its enclosing suggestShop_lin row, which is
        // the clickable element.
        rowOf(withText(home, "老厨家锅包肉"), R.id.suggestShop_lin).performClick();
        OutSellCartActivity shop = startedBy(main, OutSellCartActivity.class);
        // The coupon bar reading 5 shows the shop's voucher has loaded. Only then can it be
        // claimed.
        waitFor("coupon bar", () -> "5".equals(((TextView) shop.findViewById(R.id.coupon_minusMoney_txt)).getText().toString()));
        click(shop, R.id.shop_coupon_lin);
        waitForToast("领取成功");

        OutSellVouchersActivity vouchers = open(R.id.my_vouchers_lin, OutSellVouchersActivity.class);
        RecyclerView list = (RecyclerView) vouchers.findViewById(R.id.recyclerView);
        waitFor("4 vouchers", () -> list.getChildCount() == 4);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        // One day is 86400000 ms. The long suffix keeps 30 * 86400000 = 2,592,000,000 from
        // overflowing int, whose maximum is 2,147,483,647.
        String in30 = day.format(new Date(System.currentTimeMillis() + 30 * 86400000L));
        String in15 = day.format(new Date(System.currentTimeMillis() + 15 * 86400000L));
        String yesterday = day.format(new Date(System.currentTimeMillis() - 86400000L));
        // The rows are expected in this order, each beginning with the amount, threshold, name,
        // scope and expiry date on separate lines. startsWith allows trailing text.
        String[] rows = {"5\n满30可用\n老厨家锅包肉\n仅限本商家使用\n" + in30, "6\n满40可用\n示例平台通用代金券\n所有店铺通用\n" + in15,
                "3\n满20可用\n示例平台通用代金券\n所有店铺通用\n" + in30, "8\n满50可用\n老厨家锅包肉\n仅限本商家使用\n" + yesterday};
        for (int i = 0; i < rows.length; i++) {
            View row = list.getChildAt(i);
            assertTrue(screenText(row), screenText(row).startsWith(rows[i]));
            int price = ((TextView) row.findViewById(R.id.price_tv)).getCurrentTextColor();
            // The first three vouchers are still valid and priced in red. The fourth expired
            // yesterday and is grey.
            assertEquals(ContextCompat.getColor(vouchers, i < 3 ? R.color.red : R.color.text_gray), price);
        }
    }

    /** 我的评价: the seeded reviews with the shop's reply; load-more; the unreplied one is withdrawn and gone after the reload. */
    @Test
    public void myEvaluationsListAndWithdrawOne() {
        MeEvalutionActivity evaluations = open(R.id.my_evalution_lin, MeEvalutionActivity.class);
        RecyclerView list = (RecyclerView) evaluations.findViewById(R.id.data_recycleview);
        waitFor("2 reviews", () -> list.getChildCount() == 2);
        View fresh = list.getChildAt(0);
        View replied = list.getChildAt(1);
        // The newer review comes first and still offers withdrawal. The replied one shows the
        // shop's reply and its time after the review text.
        assertTrue(screenText(fresh), screenText(fresh).startsWith("中央大街烧烤\n2024-05-07 18:20:00\n3.0\n烤冷面送到有点凉了。\n撤销评价"));
        assertTrue(screenText(replied), screenText(replied).startsWith("中央大街烧烤\n2024-05-06 19:30:00\n4.0\n羊肉串很香，烤得正好。\n商家回复：谢谢亲的好评，欢迎常来！\n2024-05-06 21:00:00"));
        // Once a review has a reply, its withdraw link is GONE.
        assertEquals(View.GONE, replied.findViewById(R.id.cancelEvalution_lin).getVisibility());

        ((BGARefreshLayout) evaluations.findViewById(R.id.m_refreshLayout)).beginLoadingMore();
        waitForToast("没有更多评价啦");
        assertEquals(2, list.getChildCount());

        // Withdrawing opens a confirm popup. After confirmation the list reloads with only the
        // replied review.
        fresh.findViewById(R.id.cancelEvalution_lin).performClick();
        View confirm = latestPopup().getContentView();
        assertEquals("确定要撤销该评价吗？", ((TextView) confirm.findViewById(R.id.name_txt)).getText().toString());
        confirm.findViewById(R.id.ok_txt).performClick();
        waitForToast("已撤回评价");
        waitFor("1 review", () -> list.getChildCount() == 1);
        String s = screenText(list);
        assertTrue(s, s.contains("羊肉串很香，烤得正好。") && !s.contains("烤冷面送到有点凉了。"));
    }

    /** 消息列表: this user's message page; the trash icon's confirm clears it and the page reloads empty. */
    @Test
    public void messagesPageIsClearedByTheTrashIcon() {
        MeMessageWebActivity messages = open(R.id.message_lin, MeMessageWebActivity.class);
        assertEquals("消息列表", ((TextView) messages.findViewById(R.id.center_title_txt)).getText().toString());
        WebView web = (WebView) messages.findViewById(R.id.activity_webview);
        String url = shadowOf(web).getLastLoadedUrl();
        // The WebView is expected to load the user_message address followed by "/1". The content
        // is checked by fetching the same URL.
        assertEquals(ApiUrl.getInstance().getApi("user_message") + "/1", url);
        assertTrue(get(url).contains("欢迎使用指间外卖"));

        click(messages, R.id.right1_title_img);
        View confirm = latestPopup().getContentView();
        assertEquals("清空全部记录？", ((TextView) confirm.findViewById(R.id.name_txt)).getText().toString());
        confirm.findViewById(R.id.ok_txt).performClick();
        waitForToast("已清空消息列表");
        // Clearing must reload the WebView exactly once. A fresh fetch of the same URL then shows
        // the empty-page text.
        assertEquals(1, shadowOf(web).getReloadInvocations());
        String page = get(url);
        assertTrue(page, page.contains("暂无消息") && !page.contains("欢迎使用指间外卖"));
    }

    /** 我的二维码: a QR of the invitation address with the user's name and the logo; share reports the stand-in's failure. */
    @Test
    public void inviteQrCodeAndShare() throws Exception {
        MeTwoCodeActivity qr = open(R.id.my_twocode_lin, MeTwoCodeActivity.class);
        assertEquals("冰城食客", ((TextView) qr.findViewById(R.id.name_txt)).getText().toString());
        // The QR image's pixels are read as ARGB ints and decoded with ZXing, so the test checks
        // the encoded text rather than the picture.
        Bitmap b = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.twocode_img)).getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
        assertEquals(ApiUrl.getInstance().getApi("invitation_user") + "/" + PHONE, text);
        assertTrue(get(text).contains("冰城食客 邀请您加入指间外卖。"));
        // The Robolectric bitmap shadow records drawing calls in its description, which shows the
        // logo was drawn at (96,96).
        assertTrue(shadowOf(b).getDescription(), shadowOf(b).getDescription().contains("mipmap/erweima_logo_ico at (96,96)"));

        click(qr, R.id.share_txt);
        // The share attempt is expected to end with the failure toast.
        waitForToast("WEIXIN 分享失败，请检查该应用是否安装或重试");
    }

    /** 好友邀请 and 成为商家 open WebActivity on this user's invite page and on the about page. */
    @Test
    public void inviteFriendsAndBecomeShopPages() {
        WebActivity invite = open(R.id.my_inventperson_lin, WebActivity.class);
        assertEquals("好友邀请", ((TextView) invite.findViewById(R.id.center_title_txt)).getText().toString());
        String url = shadowOf((WebView) invite.findViewById(R.id.activity_webview)).getLastLoadedUrl();
        // The invite page is the user_num address with "/1" appended. The about page is the plain
        // my_about address.
        assertEquals(ApiUrl.getInstance().getApi("user_num") + "/1", url);
        assertTrue(get(url).contains("已邀请好友"));

        WebActivity about = open(R.id.my_becomeShop_lin, WebActivity.class);
        assertEquals("尽在指间", ((TextView) about.findViewById(R.id.center_title_txt)).getText().toString());
        url = shadowOf((WebView) about.findViewById(R.id.activity_webview)).getLastLoadedUrl();
        assertEquals(ApiUrl.getInstance().getApi("my_about"), url);
        assertTrue(get(url).contains("指间外卖是一款本地外卖服务应用"));
    }

    /** The points list (nothing in the tree opens it): integral_list's items under the header; load-more keeps them. */
    @Test
    public void pointsListShowsItemsUnderItsHeader() {
        // Built directly, since no row in the me tab opens it. Four children means one header plus
        // the three seeded goods.
        MeJifenDuiHuanListActivity points = Robolectric.buildActivity(MeJifenDuiHuanListActivity.class).setup().get();
        RecyclerView list = (RecyclerView) points.findViewById(R.id.goods_recycle);
        waitFor("header and 3 items", () -> list.getChildCount() == 4);
        assertEquals("我的积分\n", screenText(list.getChildAt(0)));
        assertTrue(screenText(list.getChildAt(1)).startsWith("5元无门槛代金券\n500积分\n"));
        String s = screenText(list);
        assertTrue(s, s.contains("马迭尔冰棍一支\n300积分") && s.contains("定制帆布袋\n1200积分"));

        ((BGARefreshLayout) points.findViewById(R.id.refreshLayout)).beginLoadingMore();
        waitForToast("已加载全部啦");
        assertEquals(4, list.getChildCount());
    }

    /** With 12 items on two pages, a load-more that fails is asked again by the next one. */
    @Test
    public void pointsListLoadMoreRetriesAFailedPage() {
        // BackendServer's static store is reached by reflection. Adding 9 clones of the first item
        // to the 3 seeded ones gives 12: a first page of 10, which is 11 adapter items with the
        // header, and a second page of 2.
        List<JSONObject> goods = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(BackendServer.class, "store"), "integralGoods");
        for (int i = 0; i < 9; i++) {
            // Each copy is a clone so that renaming it does not change the original or the other
            // copies.
            JSONObject copy = (JSONObject) goods.get(0).clone();
            copy.put("name", "兑换品" + i);
            goods.add(copy);
        }
        MeJifenDuiHuanListActivity points = Robolectric.buildActivity(MeJifenDuiHuanListActivity.class).setup().get();
        RecyclerView list = (RecyclerView) points.findViewById(R.id.goods_recycle);
        waitFor("header and 10 items", () -> list.getAdapter().getItemCount() == 11);
        BGARefreshLayout refresh = (BGARefreshLayout) points.findViewById(R.id.refreshLayout);
        Properties props = ReflectionHelpers.getField(ApiUrl.getInstance(), "props");
        String path = props.getProperty("url.integral_list");
        // Pointing integral_list at a path that does not exist makes the next page request fail.
        // The finally block restores the real path so the retry and later tests use it.
        props.setProperty("url.integral_list", "no/such/page");
        try {
            refresh.beginLoadingMore();
            waitForToast("网络不给力~");
        } finally {
            props.setProperty("url.integral_list", path);
        }
        // The retry starts only after the failed load-more has finished and its footer is hidden.
        waitFor("the loading-more footer hidden", () -> !refresh.isLoadingMore());
        refresh.beginLoadingMore();
        // Thirteen items, the header plus 12, show that the failed second page was requested again
        // rather than skipped.
        waitFor("header and 12 items", () -> list.getAdapter().getItemCount() == 13);
    }

    // ---------------------------------------------------------------- helpers

    /** Taps a row of the me tab and follows the screen it opens. */
    private <T extends Activity> T open(int row, Class<T> type) {
        // The me tab is selected first so that the row being clicked is the one on the shown
        // fragment.
        click(main, R.id.me_lin);
        click(main, row);
        return startedBy(main, type);
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Walks up the parents until a view with the id is found. It expects such an ancestor to
     * exist.
     */
    private static View rowOf(View v, int id) {
        while (v.getId() != id) {
            v = (View) v.getParent();
        }
        return v;
    }

    /**
     * A depth-first search for an exact text match. It returns null for any view that is not
     * VISIBLE, so text inside hidden fragments or rows is never matched.
     */
    private static TextView withText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = withText(((ViewGroup) v).getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** The page as the backend replacement serves it to the WebView. */
    private static String get(String url) {
        // The "\\A" delimiter makes next() return the whole UTF-8 body at once. Any fetch failure
        // becomes an AssertionError.
        try (InputStream in = new URL(url).openStream(); Scanner sc = new Scanner(in, StandardCharsets.UTF_8.name())) {
            return sc.useDelimiter("\\A").next();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
