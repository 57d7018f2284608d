/*
 * Takes a logged-in user from the home tab through a shop's menu to the order checkout and checks
 * each way to pay. These are balance with the trade password, a wrong password, an unpaid Alipay
 * order and a WeChat payment reported back as successful. checkout() builds the same two-item cart
 * for every test and picks the seeded address. The balance test first places an earlier order with
 * earlierOrder, so a voucher may be used, then follows the paid order to the order list and the
 * wallet. Screens started for a result hand their answer back through returnTo.
 */
package com.obtavan.jinzaizhijianwaimai;

import static com.obtavan.jinzaizhijianwaimai.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obtavan.jinzaizhijianwaimai.action.AppAction;
import com.obtavan.jinzaizhijianwaimai.activity.AddressActivity;
import com.obtavan.jinzaizhijianwaimai.activity.MeWalletActivity;
import com.obtavan.jinzaizhijianwaimai.activity.OutSellBeiZhuActivity;
import com.obtavan.jinzaizhijianwaimai.activity.OutSellCartActivity;
import com.obtavan.jinzaizhijianwaimai.activity.OutSellOrderActivity;
import com.obtavan.jinzaizhijianwaimai.activity.OutSellTakeOrderActivity;
import com.obtavan.jinzaizhijianwaimai.activity.OutSellVouchersActivity;
import com.obtavan.jinzaizhijianwaimai.activity.ShoppingOrderResultActivity;
import com.obtavan.jinzaizhijianwaimai.app.JsonCallback;
import com.obtavan.jinzaizhijianwaimai.app.WXApplication;
import com.obtavan.jinzaizhijianwaimai.fragment.OutSellTakeOrderFragment;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.zhy.http.okhttp.entity.BaseJsonEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import okhttp3.Call;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class CheckoutTest {
    /**
     * Every test needs an account, so logIn runs with the seeded PHONE and PASSWORD before any
     * screen starts.
     */
    @Before
    public void setUp() {
        freshBackend();
        deviceInHarbin();
        logIn(PHONE, PASSWORD);
    }

    /**
     * Balance payment with a remark and the 所有店铺通用 voucher. The test checks the checkout's lines
     * and total, then the result screen, the order list and the wallet balance, and finally the
     * share button of a second result screen.
     */
    @Test
    public void balancePaymentWithVoucherAndRemarkMakesTheOrder() {
        earlierOrder();
        OutSellTakeOrderActivity checkout = checkout();
        // The remark screen is started for a result, and right_title_txt saves the typed text and
        // finishes it. returnTo then hands that result back so the checkout shows 少放辣.
        click(checkout, R.id.beizhu_lin);
        OutSellBeiZhuActivity remark = startedBy(checkout, OutSellBeiZhuActivity.class);
        type(remark, R.id.beizhu_edit, "少放辣");
        click(remark, R.id.right_title_txt);
        returnTo(checkout, remark);
        // The voucher screen works the same way: the voucher is found by its text, its click_ll
        // row is tapped, and the result is handed back.
        click(checkout, R.id.vouchers_lin);
        OutSellVouchersActivity vouchers = startedBy(checkout, OutSellVouchersActivity.class);
        waitFor("voucher", () -> withText(vouchers.getWindow().getDecorView(), "所有店铺通用") != null);
        rowOf(withText(vouchers.getWindow().getDecorView(), "所有店铺通用"), R.id.click_ll).performClick();
        returnTo(checkout, vouchers);
        // 44.00 food (锅包肉(小份) at the special 18, 三鲜 dumplings 26) + 2.00 boxes + 5.00 delivery − 5.00 full reduction − 3.00 voucher
        String screen = screenText(checkout.getWindow().getDecorView());
        assertTrue(screen, screen.contains("¥ 18.00") && screen.contains("三鲜\nx1\n¥ 26.00") && screen.contains("少放辣")
                && screen.contains("-¥3.00") && screen.contains("合计 ¥43.00"));

        pay(checkout, TRADE_PASSWORD);
        // The payment is answered later, so the test waits for the result screen to be started.
        waitFor("result", () -> shadowOf(checkout).peekNextStartedActivity() != null);
        Intent paid = shadowOf(checkout).getNextStartedActivity();
        assertEquals("支付成功", paid.getStringExtra("result"));
        // The result screen is built from the recorded intent, just as the checkout started it.
        ShoppingOrderResultActivity result = Robolectric.buildActivity(ShoppingOrderResultActivity.class, paid).setup().get();
        click(result, R.id.look_order_txt);
        OutSellOrderActivity orders = startedBy(result, OutSellOrderActivity.class);
        RecyclerView list = (RecyclerView) orders.findViewById(R.id.recyclerView);
        // There are two orders, the earlier 33.00 one and this one, and this 43.00 order is in the
        // first row.
        waitFor("orders", () -> list.getChildCount() == 2);
        assertEquals("43.00", ((TextView) list.getChildAt(0).findViewById(R.id.price_tv)).getText().toString());
        MeWalletActivity wallet = Robolectric.buildActivity(MeWalletActivity.class).setup().get();
        // The balance reads 424.00 once both orders are paid from it: 500 − 33 − 43 = 424.
        waitFor("balance 500 − 33 − 43", () -> screenText(wallet.getWindow().getDecorView()).contains("424.00"));

        // A second result screen is built from the same intent, and its share button ends in the
        // share-failure toast.
        ShoppingOrderResultActivity again = Robolectric.buildActivity(ShoppingOrderResultActivity.class, paid).setup().get();
        click(again, R.id.share_img);
        waitForToast("SINA 分享失败，请检查该应用是否安装或重试");
    }

    /**
     * The server refuses the wrong trade password and its message shows as a toast, with no result
     * screen started.
     */
    @Test
    public void wrongTradePasswordShowsServerMessage() {
        OutSellTakeOrderActivity checkout = checkout();
        pay(checkout, "654321");
        waitForToast("支付密码错误");
        assertNull(shadowOf(checkout).getNextStartedActivity());
    }

    /**
     * Alipay is picked but never paid, so the order ends on a result screen titled 支付失败.
     */
    @Test
    public void unpaidAlipayEndsInPaymentFailed() {
        OutSellTakeOrderActivity checkout = checkout();
        click(checkout, R.id.zhifubao_layout);
        click(checkout, R.id.submit_txt);
        waitFor("result", () -> shadowOf(checkout).peekNextStartedActivity() != null);
        ShoppingOrderResultActivity result = startedBy(checkout, ShoppingOrderResultActivity.class);
        assertEquals("支付失败", ((TextView) result.findViewById(R.id.center_title_txt)).getText().toString());
    }

    /**
     * Choosing WeChat closes the checkout once the pay request goes out and marks the payment as
     * an order. weChatPays then reports ERR_OK, and the result screen it leads to reads 支付成功.
     */
    @Test
    public void weChatPaidOrderEndsInPaymentSucceeded() {
        OutSellTakeOrderActivity checkout = checkout();
        click(checkout, R.id.weixin_layout);
        click(checkout, R.id.submit_txt);
        waitFor("WeChat pay request", checkout::isFinishing);
        assertEquals("order", WXApplication.wxPayTypeIsOrderOrRecharge);
        ShoppingOrderResultActivity result = startedBy(weChatPays(BaseResp.ErrCode.ERR_OK), ShoppingOrderResultActivity.class);
        assertEquals("支付成功", ((TextView) result.findViewById(R.id.center_title_txt)).getText().toString());
    }

    /**
     * Home → 老厨家锅包肉 → one 锅包肉(小份) (special offer) and one 东北大饺子 of the spec 三鲜 → 去结算; the
     * checkout refuses to submit without an address, then takes the seeded one from AddressActivity.
     */
    private static OutSellTakeOrderActivity checkout() {
        // A MainActivity of its own, built here rather than through HomeTest.startHome, so its
        // start of the city list stays recorded until the drain below.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("shop row", () -> withText(main.getWindow().getDecorView(), "老厨家锅包肉") != null);
        rowOf(withText(main.getWindow().getDecorView(), "老厨家锅包肉"), R.id.suggestShop_lin).performClick();
        OutSellCartActivity shop = startedBy(main, OutSellCartActivity.class);
        View menu = shop.getWindow().getDecorView();
        waitFor("menu", () -> withText(menu, "东北大饺子") != null);
        // The special-offer item is added with its plus button, while the dumpling needs a spec
        // picked first.
        rowOf(withText(menu, "锅包肉(小份)"), R.id.all_lin).findViewById(R.id.tvAdd).performClick();
        // guige_txt opens the spec popup, 三鲜 is picked by its text, and addCart_btn adds one.
        rowOf(withText(menu, "东北大饺子"), R.id.all_lin).findViewById(R.id.guige_txt).performClick();
        View spec = popup();
        rowOf(withText(spec, "三鲜"), R.id.guige_txt).performClick();
        spec.findViewById(R.id.addCart_btn).performClick();
        // The submit button belongs to the fragment reached through its static
        // outSellTakeOrderFragment field. Its click records the checkout's start on the shop
        // screen.
        OutSellTakeOrderFragment.outSellTakeOrderFragment.tvSubmit.performClick();
        // The checkout is built by hand from that intent, and the controller is kept so it can be
        // paused and resumed later.
        ActivityController<OutSellTakeOrderActivity> c =
                Robolectric.buildActivity(OutSellTakeOrderActivity.class, shadowOf(shop).getNextStartedActivity()).setup();
        OutSellTakeOrderActivity checkout = c.get();
        // Submitting without an address stops with a toast.
        click(checkout, R.id.submit_txt);
        waitForToast("请选择收货地址");
        click(checkout, R.id.address_lin);
        AddressActivity addresses = startedBy(checkout, AddressActivity.class);
        waitFor("address", () -> withText(addresses.getWindow().getDecorView(), "张先生") != null);
        // With -1, the row is the RecyclerView child that holds 张先生. Tapping it opens a popup
        // whose set_address picks the address and finishes AddressActivity.
        rowOf(withText(addresses.getWindow().getDecorView(), "张先生"), -1).performClick();
        popup().findViewById(R.id.set_address).performClick();
        assertTrue(addresses.isFinishing());
        // Pausing and resuming the checkout runs its resume again, as when AddressActivity closes
        // over it.
        c.pause().resume();
        // drop what was started before (MainActivity's city list): only what the checkout starts next counts
        while (shadowOf(checkout).getNextStartedActivity() != null) {
        }
        return checkout;
    }

    /** The seeded account has paid an order before (one 锅包肉: 33.00), so it is no new user and may use a voucher. */
    private static void earlierOrder() {
        // A one-element array, so the anonymous callback can hand the server's code back to the
        // test.
        final String[] code = new String[1];
        // The order is placed directly through AppAction and paid with TRADE_PASSWORD, so no
        // screen is involved.
        AppAction.getInstance().submitOutSellOrder("", "立即送达", "3", "", "1", "1.00", "5.00", "", "0", "1", "33.00", "1",
                "[{\"id\":\"1201\",\"num\":\"1\",\"gid\":\"\"}]", "45.7570", "126.6424", "", "1", TRADE_PASSWORD, "0", "0", "5.00",
                new JsonCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        // A failed request becomes a test failure instead of a silent timeout.
                        throw new AssertionError(e);
                    }

                    @Override
                    public void onResponse(BaseJsonEntity r, int i) {
                        code[0] = r.getCode();
                    }
                });
        // Waits until the server answers with code "200".
        waitFor("earlier order", () -> "200".equals(code[0]));
    }

    /** Submits with balance payment, the default, typing the trade password into the popup. */
    private static void pay(OutSellTakeOrderActivity checkout, String tradePassword) {
        // Balance is the default payment, so submitting opens the trade-password popup directly.
        click(checkout, R.id.submit_txt);
        View pop = popup();
        // The popup must be the payment one: it shows 金额 ¥ and does not show 提现.
        assertTrue(screenText(pop), screenText(pop).contains("金额 ¥") && !screenText(pop).contains("提现"));
        ((EditText) pop.findViewById(R.id.pay_pass_edit)).setText(tradePassword);
        pop.findViewById(R.id.ok_txt).performClick();
    }

    /** Hands the finished child's result back to the activity that started it for result. */
    private static void returnTo(Activity parent, Activity child) {
        assertTrue(child.isFinishing());
        // The parent's started-for-result entry gives back the request intent, which receiveResult
        // needs in order to match the request.
        Intent request = shadowOf(parent).getNextStartedActivityForResult().intent;
        // The result code and data the child set before finishing reach the parent's
        // onActivityResult.
        shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /**
     * Unlike BrowseTest's popup, this one does not idle the looper. It measures the content at
     * exactly 1080 pixels wide and at most 2400 high, then lays it out so its rows have bounds
     * before they are clicked.
     */
    private static View popup() {
        View v = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        return v;
    }

    /** The ancestor of v with the given id; -1: the child of a RecyclerView that holds v. */
    private static View rowOf(View v, int id) {
        // For an id, the climb stops at v itself or at the first ancestor carrying it. For -1, it
        // stops at the view whose parent is a RecyclerView.
        while (id == -1 ? !(v.getParent() instanceof RecyclerView) : v.getId() != id) {
            v = (View) v.getParent();
        }
        return v;
    }

    /**
     * A depth-first search in child order that returns the first TextView whose text equals text
     * exactly. Any view that is not VISIBLE is skipped together with its whole subtree, so
     * INVISIBLE and GONE rows are never found.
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
}
