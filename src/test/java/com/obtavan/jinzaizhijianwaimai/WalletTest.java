/*
 * Drives the wallet screens reached from MainActivity's me tab against the local backend
 * replacement under Robolectric: recharge, withdrawal to Alipay and to a bank card, the record
 * lists and their paging, and changing or resetting the trade password. setUp calls freshBackend,
 * puts the device in Harbin, logs in and opens the me tab before every test, and each test then
 * expects the balance to start at 500.00. Money moves only through the app's own calls. The shop's
 * and the payment provider's side is played by posts to /admin/pay and /admin/order_state. Each
 * next screen is taken with startedBy from the screen that was tapped, so the helpers have to be
 * called in the order the user would tap.
 */
package com.obtavan.jinzaizhijianwaimai;

import static com.obtavan.jinzaizhijianwaimai.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.obtavan.jinzaizhijianwaimai.action.AppAction;
import com.obtavan.jinzaizhijianwaimai.activity.*;
import com.obtavan.jinzaizhijianwaimai.app.JsonCallback;
import com.obtavan.jinzaizhijianwaimai.app.WXApplication;
import com.obtavan.jinzaizhijianwaimai.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.zhy.http.okhttp.entity.BaseJsonEntity;
import com.zhy.http.okhttp.network.ApiUrl;
import com.zhy.http.okhttp.utils.FastJsonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.Scanner;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import backend.BackendServer;
import okhttp3.Call;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class WalletTest {
    private MainActivity main;

    @Before
    public void setUp() {
        // Runs before every test, and every expected balance below counts from 500.00, so nothing
        // may carry over from an earlier test.
        freshBackend();
        deviceInHarbin();
        logIn(PHONE, PASSWORD);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The wallet and trade-password helpers click rows of main directly, so the me tab has to
        // be showing before any test body runs.
        click(main, R.id.me_lin);
    }

    @Test
    public void walletShowsBalanceAndOpensItsRows() {
        // The wallet helper opens the screen and also asserts the balance, by waiting until the
        // shown text equals it.
        MeWalletActivity w = wallet("500.00");
        click(w, R.id.wallet_recharge_lin);
        startedBy(w, MeBalanceRechargeActivity.class);
        click(w, R.id.wallet_withdrawals_txtview);
        startedBy(w, MeNewBalanceWithdrawActivity.class);
        click(w, R.id.wallet_consumption_txtview);
        assertEquals("消费记录", text(startedBy(w, MeConsumptionRecordActivity.class), R.id.center_title_txt));
    }

    @Test
    public void rechargeSendsTheChannelShownAndUnpaidAlipayKeepsTheBalance() {
        MeBalanceRechargeActivity amount = rechargeAmount("500.00");
        // Zero counts as no amount: the screen refuses it with the empty-amount toast.
        type(amount, R.id.input_money_edit, "0");
        tap(amount, R.id.next_btn, "充值金额不能为空");
        type(amount, R.id.input_money_edit, "50");
        click(amount, R.id.next_btn);
        MeRecharggingActivity pay = startedBy(amount, MeRecharggingActivity.class);
        // The payment screen shows the typed amount with two decimals (50 → 50.00).
        assertEquals("50.00", text(pay, R.id.wallet_balance_txtview));
        // WeChat is the preselected channel: its icon carries the selected drawable, and the tap
        // below is expected to send a WeChat recharge.
        assertEquals(R.mipmap.selected1_sel, shadowOf(((ImageView) pay.findViewById(R.id.weixin_img)).getDrawable()).getCreatedFromResId());
        // Cleared first, so the wait below sees only the value this tap sets and not one left by
        // an earlier test in the same process.
        WXApplication.wxPayTypeIsOrderOrRecharge = null;
        click(pay, R.id.ok_balance_btn);
        waitFor("WeChat pay request", () -> "recharge".equals(WXApplication.wxPayTypeIsOrderOrRecharge));
        // Both the amount screen and the payment screen close once the WeChat request has gone
        // out.
        assertTrue(amount.isFinishing() && pay.isFinishing());
        // A user-cancelled WeChat answer must give the failure toast and open the result screen
        // with result fail. Nothing is posted to /admin/pay, so the balance does not change.
        WXPayEntryActivity cancelled = weChatPays(BaseResp.ErrCode.ERR_USER_CANCEL);
        assertEquals("微信充值失败", ShadowToast.getTextOfLatestToast());
        assertEquals("fail", startedBy(cancelled, OutSellRechageOkActivity.class).getIntent().getStringExtra("result"));
        assertTrue(cancelled.isFinishing());

        MeBalanceRechargeActivity amount2 = rechargeAmount("500.00");
        type(amount2, R.id.input_money_edit, "50");
        click(amount2, R.id.next_btn);
        MeRecharggingActivity pay2 = startedBy(amount2, MeRecharggingActivity.class);
        // Switches to Alipay; the test expects this attempt to end in the Alipay failure toast and
        // a result intent carrying fail.
        click(pay2, R.id.zhifubao_layout);
        click(pay2, R.id.ok_balance_btn);
        waitForToast("支付宝充值失败");
        Intent result = shadowOf(pay2).getNextStartedActivity();
        assertEquals("fail", result.getStringExtra("result"));
        // The result intent is started by hand to check that a fail result shows the recharge_fail
        // image.
        OutSellRechageOkActivity ok = Robolectric.buildActivity(OutSellRechageOkActivity.class, result).setup().get();
        assertEquals(R.mipmap.recharge_fail, shadowOf(((ImageView) ok.findViewById(R.id.rechargeResult_img)).getDrawable()).getCreatedFromResId());
        // No recharge was confirmed through /admin/pay, so the balance is still 500.00.
        wallet("500.00");
    }

    @Test
    public void rechargeRecordsNextPageAddsRows() throws Exception {
        // Twelve recharges of 10 are placed through the app's own call, and each is confirmed with
        // /admin/pay, which adds its money to the balance: 500.00 + 12 × 10 = 620.00, checked when
        // the recharge screen opens. The record list shows only confirmed recharges.
        for (int i = 0; i < 12; i++) {
            // A one-element array lets the anonymous callback hand the sn back to the test thread.
            final String[] sn = new String[1];
            AppAction.getInstance().getRecharge("10", "1", new JsonCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    // A transport error fails the test here rather than leaving the wait below to
                    // run out.
                    throw new AssertionError(e);
                }

                @Override
                public void onResponse(BaseJsonEntity r, int id) {
                    // The sn in obj is the recharge's reference that /admin/pay accepts.
                    sn[0] = FastJsonUtils.getStr(r.getObj(), "sn");
                }
            });
            waitFor("recharge " + i, () -> sn[0] != null);
            admin("pay", "sn=" + sn[0]);
        }
        MeBalanceRechargeActivity amount = rechargeAmount("620.00");
        click(amount, R.id.right_pic_lin);
        MeRechargeRecordActivity records = startedBy(amount, MeRechargeRecordActivity.class);
        // The backend pages by ten, newest first: page one holds 10 rows, page two the remaining
        // 2, and page three is empty.
        waitFor("first page", () -> rows(records) == 10);
        ((BGARefreshLayout) records.findViewById(R.id.m_refreshLayout)).beginLoadingMore();
        // The two rows from load-more must be added to the 10 already shown, not replace them.
        waitFor("second page added", () -> rows(records) == 12);
        String list = screenText(records.findViewById(R.id.data_recycleview));
        // Rows start with the record type 充值 and show the amount as 10.00.
        assertTrue(list, list.startsWith("充值\n") && list.contains("10.00"));
        BGARefreshLayout more = records.findViewById(R.id.m_refreshLayout);
        // The first load-more has to finish before the second one is started.
        waitFor("the loading-more footer hidden", () -> !more.isLoadingMore());
        more.beginLoadingMore();
        // Page three is empty: the app toasts 没有更多啦, keeps its 12 rows and must not show the
        // no-data image.
        waitForToast("没有更多啦");
        assertEquals(12, rows(records));
        assertNotEquals(View.VISIBLE, records.findViewById(R.id.no_data_img).getVisibility());
    }

    @Test
    public void withdrawToAlipayAndCardLowersTheBalanceAndListsRecords() {
        // The Alipay withdrawal ends with the toast that withdrawal_wx answers. The backend
        // deducts the amount at once: 500.00 − 100 = 400.00, checked when the chooser opens next.
        MeAliPayActivity ali = aliPay("500.00");
        fillAli(ali, "100", "13800000000", "13800000000", "张三");
        click(ali, R.id.tixian_ok_btn);
        // A confirm popup comes before the trade-password popup, so there are two taps ahead of
        // the request.
        assertTrue(screenText(popup()).contains("确定要提现吗？"));
        tapPopupOk();
        enterTradePassword(TRADE_PASSWORD);
        waitForToast("提现请求已成功提交");
        assertTrue(ali.isFinishing());

        MeNewBalanceWithdrawActivity choose = withdrawChooser("400.00");
        click(choose, R.id.bankCard_img);
        MeBalanceWithdrawActivity card = startedBy(choose, MeBalanceWithdrawActivity.class);
        // The bank-card screen pre-fills the amount of the last withdrawal record, here 100 from
        // the Alipay one, and shows the balance left, 400.00.
        waitFor("last record pre-filled", () -> text(card, R.id.tixinjine_edit).equals("100"));
        assertEquals("400.00", text(card, R.id.enable_recharge_money_txtview));
        // The bank-card withdrawal takes 50 more: 400.00 − 50 = 350.00, the balance the next
        // chooser waits for.
        fillCard(card, "50", "6222020200112233445", "中国工商银行", "张三");
        click(card, R.id.next_btn);
        tapPopupOk();
        enterTradePassword(TRADE_PASSWORD);
        waitForToast("提现成功");

        MeNewBalanceWithdrawActivity choose2 = withdrawChooser("350.00");
        click(choose2, R.id.right_pic_lin);
        MeWithdrawRecordActivity records = startedBy(choose2, MeWithdrawRecordActivity.class);
        // Both withdrawals are listed; the backend gives them newest first.
        waitFor("two records", () -> rows(records) == 2);
        String list = screenText(records.findViewById(R.id.data_recycleview));
        assertTrue(list, list.startsWith("提现\n") && list.contains("50.00") && list.contains("100.00"));
        ((RecyclerView) records.findViewById(R.id.data_recycleview)).getChildAt(0).performClick();
        // Tapping a record opens WebActivity with the record's url, which the backend builds as
        // /page/withdrawal/<id> on the local server.
        Intent detail = shadowOf(records).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("提现详情", detail.getStringExtra("title"));
        assertTrue(detail.getStringExtra("url"), detail.getStringExtra("url").matches("http://127\\.0\\.0\\.1:\\d+/page/withdrawal/\\d+"));
    }

    @Test
    public void withdrawChecksRefuseInTheCodesOrder() {
        MeAliPayActivity ali = aliPay("500.00");
        // Each row holds the amount, the account, the account again, the name and the expected
        // toast. Every case fails exactly one check and passes all the checks before it, so the
        // loop pins the order of the checks. For example, 500.01 is under the 20000 limit but over
        // the 500.00 balance.
        String[][] ali_cases = {{"0", "a", "a", "张三", "请输入正确的提现金额"}, {"20001", "a", "a", "张三", "提现金额不能大于20000元!"},
                {"500.01", "a", "a", "张三", "超过当前可提现金额!"}, {"100", "", "a", "张三", "支付宝账号不能为空"},
                {"100", "a", "b", "张三", "支付宝账号输入不一致!"}};
        for (String[] c : ali_cases) {
            fillAli(ali, c[0], c[1], c[2], c[3]);
            tap(ali, R.id.tixian_ok_btn, c[4]);
        }
        fillAli(ali, "100", "a", "a", "张三");
        click(ali, R.id.tixian_ok_btn);
        tapPopupOk();
        // A wrong trade password is refused by the backend check, so no withdrawal is made and the
        // balance stays 500.00.
        enterTradePassword("654321");
        waitForToast("支付密码错误");

        MeNewBalanceWithdrawActivity choose = withdrawChooser("500.00");
        // Cleared so that the null check below sees only what the WeChat tap started.
        shadowOf(choose).clearNextStartedActivities();
        click(choose, R.id.weixin_img);
        // Without a WeChat authorisation the chooser only toasts and starts no screen.
        waitForToast("授权失败，请重新授权");
        assertNull(shadowOf(choose).getNextStartedActivity());
        click(choose, R.id.bankCard_img);
        MeBalanceWithdrawActivity card = startedBy(choose, MeBalanceWithdrawActivity.class);
        waitFor("balance", () -> text(card, R.id.enable_recharge_money_txtview).equals("500.00"));
        // Bank-card rows hold the amount, card number, bank, name and toast, and this screen has
        // its own order and its own range of 10 to 20000. Here . is not a number, 501 is over the
        // 500.00 balance, 9 is under 10, ICBC is refused as a bank name and Tom as a holder's
        // name.
        String[][] card_cases = {{".", "6222", "中国银行", "张三", "请输入正确的提现金额"}, {"501", "6222", "中国银行", "张三", "超出可提现范围"}, {"9", "6222", "中国银行", "张三", "提现金额只能在10~20000元之间"},
                {"10", "", "中国银行", "张三", "银行卡号不能为空"}, {"10", "6222", "ICBC", "张三", "请输入正确的开户行名称"},
                {"10", "6222", "中国银行", "Tom", "请输入正确的姓名"}};
        for (String[] c : card_cases) {
            fillCard(card, c[0], c[1], c[2], c[3]);
            tap(card, R.id.next_btn, c[4]);
        }
        // None of the attempts succeeded, so the balance is unchanged.
        wallet("500.00");
    }

    @Test
    public void consumptionAndRefundRecordsListThePaidAndRefundedOrder() throws Exception {
        // Pays one order from the balance. The answer carries the order's total and the balance
        // after it, so the test needs no hand-worked price.
        BaseJsonEntity paid = payOrder(TRADE_PASSWORD);
        String total = FastJsonUtils.getStr(paid.getObj(), "total");
        MeWalletActivity w = wallet(FastJsonUtils.getStr(paid.getObj(), "balance"));
        click(w, R.id.wallet_consumption_txtview);
        MeConsumptionRecordActivity spent = startedBy(w, MeConsumptionRecordActivity.class);
        waitFor("the order's row", () -> rows(spent) == 1);
        // rowText drops the date line, which leaves the record type and the total.
        assertEquals("消费\n" + total + "\n", rowText(spent));
        // Before any refund the refund tab is empty: it shows the empty-page toast, 0 rows (an
        // adapter is set) and the no_goods image.
        click(spent, R.id.tui_record_lin);
        waitForToast("没有更多啦");
        assertEquals("no refunds yet", 0, rows(spent));
        assertEquals(View.VISIBLE, spent.findViewById(R.id.no_goods_img).getVisibility());
        // Reset so that the next wait sees the toast of this tap and not the one already shown.
        ShadowToast.reset();
        // The shopping tab is empty as well, because the backend lists only type 2 takeaway
        // consumption.
        click(spent, R.id.shopping_record_lin);
        waitForToast("没有更多啦");
        assertEquals(View.VISIBLE, spent.findViewById(R.id.no_goods_img).getVisibility());

        // Cancelling a paid order refunds it. A balance payment goes back to the balance and a
        // refund record is written, so the refund list gets one row and the balance returns to
        // 500.00.
        admin("order_state", "id=" + FastJsonUtils.getStr(paid.getObj(), "id") + "&state=cancelled");
        click(main, R.id.my_tuikuan_lin);
        MeConsumptionRecordActivity refunds = startedBy(main, MeConsumptionRecordActivity.class);
        assertEquals("退款记录", text(refunds, R.id.center_title_txt));
        waitFor("the refund's row", () -> rows(refunds) == 1);
        assertTrue(rowText(refunds).startsWith("外卖退款\n") && rowText(refunds).contains(total));
        wallet("500.00");
    }

    @Test
    public void changedTradePasswordWithdrawsAndTheOldOneIsRefused() throws Exception {
        click(main, R.id.my_tradePass_lin);
        MeUpdateTradePassActivity up = startedBy(main, MeUpdateTradePassActivity.class);
        // A wrong current password is refused by user_trading, and the screen stays on the first
        // step.
        type(up, R.id.pay_pass_edit, "654321");
        click(up, R.id.btn);
        waitForToast("支付密码错误");
        type(up, R.id.pay_pass_edit, TRADE_PASSWORD);
        click(up, R.id.btn);
        // After user_trading passes, the same screen switches to the new-password step.
        // edit_trading then accepts the change without an SMS code, because that check has passed.
        waitFor("new password step", () -> text(up, R.id.btn).equals("确定"));
        assertEquals("输入新交易密码", text(up, R.id.tips_up_txt));
        // The screen allows 5 to 12 characters: 4 and 13 are refused with their own toasts.
        type(up, R.id.pay_pass_edit, "1234");
        tap(up, R.id.btn, "余额支付密码不能少于5位");
        type(up, R.id.pay_pass_edit, "1234567890123");
        tap(up, R.id.btn, "余额支付密码已超过12位");
        type(up, R.id.pay_pass_edit, "13579");
        click(up, R.id.btn);
        waitFor("saved", up::isFinishing);
        assertEquals("修改成功", text(startedBy(up, ShoppingOrderResultActivity.class), R.id.center_title_txt));
        // kept on the device as a salted PBKDF2 hash, not as the password's MD5
        String[] saved = RuntimeEnvironment.getApplication().getSharedPreferences("user_info", 0).getString("password_yue_pay", "").split(":");
        // The stored value is salt:hash in hex. The hash is recomputed from the salt with the same
        // parameters to show it belongs to the new password.
        assertEquals(2, saved.length);
        assertEquals(saved[1], pbkdf2("13579", saved[0]));

        MeAliPayActivity ali = aliPay("500.00");
        fillAli(ali, "100", "a", "a", "张三");
        click(ali, R.id.tixian_ok_btn);
        tapPopupOk();
        // The old password is now refused, and the new one is accepted on the same popup: 500.00 −
        // 100 = 400.00.
        enterTradePassword(TRADE_PASSWORD);
        waitForToast("支付密码错误");
        enterTradePassword("13579");
        waitForToast("提现请求已成功提交");
        wallet("400.00");
    }

    @Test
    public void resetTradePasswordBySmsThenTheNewOnePays() {
        click(main, R.id.my_tradePass_lin);
        MeUpdateTradePassActivity up = startedBy(main, MeUpdateTradePassActivity.class);
        click(up, R.id.forget_trade_pass_txt);
        MeForgetTradePassActivity f = startedBy(up, MeForgetTradePassActivity.class);
        type(f, R.id.user_tel_edit, "13900000001");
        // A number other than the registered one is refused on the screen itself.
        tap(f, R.id.register_get_code_btn, "手机号与注册号码不一致！");
        type(f, R.id.user_tel_edit, PHONE);
        click(f, R.id.register_get_code_btn);
        waitForToast("验证码已下发，请等待...");
        // okCode holds the code the screen got back from send_code, which the backend answers in
        // obj.code.
        String code = ReflectionHelpers.getField(f, "okCode");
        type(f, R.id.user_pass_edit, "24680");
        // Picks a six-digit code that surely differs from the real one.
        type(f, R.id.user_yanzheng_edit, code.equals("111111") ? "222222" : "111111");
        tap(f, R.id.binding_btn, "验证码错误");
        type(f, R.id.user_yanzheng_edit, code);
        click(f, R.id.binding_btn);
        waitForToast("交易密码已重置");
        assertTrue(f.isFinishing());

        // The old trade password no longer pays; getMessage carries the backend's refusal.
        assertEquals("支付密码错误", payOrder(TRADE_PASSWORD).getMessage());
        BaseJsonEntity paid = payOrder("24680");
        assertEquals("200", paid.getCode());
        wallet(FastJsonUtils.getStr(paid.getObj(), "balance"));

        // a second account registered on this phone: its number is now the saved user name, but its
        // SMS code does not reset the logged-in account's trade password
        RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
        type(regist, R.id.user_tel_edit, "13900000009");
        type(regist, R.id.user_password_edit, "abc123");
        type(regist, R.id.user_verify_edit, smsCode(regist));
        tap(regist, R.id.regist_btn, "注册成功");
        MeForgetTradePassActivity f2 = Robolectric.buildActivity(MeForgetTradePassActivity.class).setup().get();
        type(f2, R.id.user_tel_edit, "13900000009");
        type(f2, R.id.user_pass_edit, "11111");
        type(f2, R.id.user_yanzheng_edit, smsCode(f2));
        // edit_trading checks the code against the one sent to the logged-in account's phone, not
        // to the number typed. So the second account's code is refused, and 24680 still pays.
        tap(f2, R.id.binding_btn, "验证码错误");
        assertEquals("200", payOrder("24680").getCode());
    }

    @Test
    public void weChatWithdrawalBeforeTheBalanceIsKnownIsRefused() {
        // ApiUrl is a shared instance whose props map api names to paths. Pointing url.myMoney at
        // a missing page makes the balance request fail.
        Properties props = ReflectionHelpers.getField(ApiUrl.getInstance(), "props");
        String myMoney = props.getProperty("url.myMoney");
        props.setProperty("url.myMoney", "no/such/page");
        try {
            MeWxPayActivity wx = Robolectric.buildActivity(MeWxPayActivity.class,
                    new Intent().putExtra("name", "微信用户").putExtra("openid", "wx-1")).setup().get();
            // With no balance known, the screen treats the withdrawable amount as none, so even
            // 100 is over it.
            waitForToast("网络不给力~");
            type(wx, R.id.tixian_money_edit, "100");
            tap(wx, R.id.tixian_ok_btn, "超过当前可提现金额!");
        } finally {
            // Restored in finally because the ApiUrl instance outlives this test, and later tests
            // need the real path.
            props.setProperty("url.myMoney", myMoney);
        }
    }

    @Test
    public void consumptionRecordsNextPageKeepsTheAdapter() {
        BaseJsonEntity paid = null;
        // Eleven orders give a full first page of 10 and 1 row on page two. paid keeps the last
        // answer, whose balance is the one left after all eleven.
        for (int i = 0; i < 11; i++) {
            paid = payOrder(TRADE_PASSWORD);
        }
        MeWalletActivity w = wallet(FastJsonUtils.getStr(paid.getObj(), "balance"));
        click(w, R.id.wallet_consumption_txtview);
        MeConsumptionRecordActivity spent = startedBy(w, MeConsumptionRecordActivity.class);
        waitFor("first page", () -> rows(spent) == 10);
        RecyclerView.Adapter<?> adapter = ((RecyclerView) spent.findViewById(R.id.data_recycleview)).getAdapter();
        ((BGARefreshLayout) spent.findViewById(R.id.m_refreshLayout)).beginLoadingMore();
        waitFor("second page added", () -> rows(spent) == 11);
        // the rows are added to the list shown, which keeps its scroll position
        assertSame(adapter, ((RecyclerView) spent.findViewById(R.id.data_recycleview)).getAdapter());
    }

    // ---------------------------------------------------------------- helpers

    /** Taps "get code", waits for the server's answer and returns the code the SMS carries (obj.code). */
    private static String smsCode(Activity a) {
        // The send_code toast is waited for first, so okCode is set before it is read.
        tap(a, R.id.register_get_code_btn, "验证码已下发，请等待...");
        return ReflectionHelpers.getField(a, "okCode");
    }

    private static String pbkdf2(String password, String saltHex) throws Exception {
        // The salt is 16 bytes taken from 32 hex digits, two digits per byte ("0a" → 10).
        byte[] salt = new byte[16];
        for (int i = 0; i < 16; i++) {
            salt[i] = (byte) Integer.parseInt(saltHex.substring(2 * i, 2 * i + 2), 16);
        }
        // PBKDF2 with HmacSHA1, 10000 rounds and a 256-bit key; the assertion holds only if these
        // match what the app stores.
        byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(new PBEKeySpec(password.toCharArray(), salt, 10000, 256)).getEncoded();
        // %064x keeps leading zeros, so 32 bytes always give 64 hex digits, as in the stored form.
        return String.format("%064x", new BigInteger(1, hash));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the view and checks the toast it shows. */
    private static void tap(Activity a, int id, String toast) {
        click(a, id);
        waitForToast(toast);
    }

    /** Opens the wallet from the me tab and waits for the given balance. */
    private MeWalletActivity wallet(String balance) {
        click(main, R.id.my_balance_lin);
        MeWalletActivity w = startedBy(main, MeWalletActivity.class);
        // Waiting for the exact text doubles as the balance assertion: a different balance makes
        // the wait fail.
        waitFor("balance " + balance, () -> text(w, R.id.wallet_balance_txtview).equals(balance));
        return w;
    }

    private MeBalanceRechargeActivity rechargeAmount(String balance) {
        MeWalletActivity w = wallet(balance);
        click(w, R.id.wallet_recharge_lin);
        return startedBy(w, MeBalanceRechargeActivity.class);
    }

    private MeNewBalanceWithdrawActivity withdrawChooser(String balance) {
        MeWalletActivity w = wallet(balance);
        click(w, R.id.wallet_withdrawals_txtview);
        return startedBy(w, MeNewBalanceWithdrawActivity.class);
    }

    private MeAliPayActivity aliPay(String balance) {
        MeNewBalanceWithdrawActivity choose = withdrawChooser(balance);
        click(choose, R.id.zhifubao_img);
        MeAliPayActivity ali = startedBy(choose, MeAliPayActivity.class);
        // The Alipay screen shows the withdrawable amount, taken from the balance, with the ¥
        // prefix.
        waitFor("withdrawable", () -> text(ali, R.id.can_tixian_money_txt).equals("可提现金额 ¥" + balance));
        return ali;
    }

    private static void fillAli(MeAliPayActivity a, String money, String account, String again, String name) {
        type(a, R.id.tixian_money_edit, money);
        type(a, R.id.zhifubao_zhanghao_edit, account);
        type(a, R.id.zhifubao_zhanghao_again_edit, again);
        type(a, R.id.zhifubao_name_edit, name);
    }

    private static void fillCard(MeBalanceWithdrawActivity a, String money, String card, String bank, String name) {
        type(a, R.id.tixinjine_edit, money);
        type(a, R.id.yinhangkahao_edit, card);
        type(a, R.id.kaihuhangmingcheng_edit, bank);
        // The reserved phone is always the account's own number.
        type(a, R.id.yuliushoujihao_edit, PHONE);
        type(a, R.id.chikarenxingming_edit, name);
    }

    private static View popup() {
        // Takes the latest popup window of the application: the confirm popup or the
        // trade-password popup, whichever opened last.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static void tapPopupOk() {
        popup().findViewById(R.id.ok_txt).performClick();
    }

    /** Types into the trade password popup and confirms (user_trading, then the withdrawal). */
    private static void enterTradePassword(String password) {
        ((EditText) popup().findViewById(R.id.pay_pass_edit)).setText(password);
        popup().findViewById(R.id.ok_txt).performClick();
    }

    private static int rows(Activity a) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) a.findViewById(R.id.data_recycleview)).getAdapter();
        // Returns -1 while no adapter is set, so a wait for 0 rows cannot pass before the list has
        // loaded.
        return adapter == null ? -1 : adapter.getItemCount();
    }

    private static String rowText(Activity a) {
        // Removes lines holding a yyyy-MM-dd date with an optional time, so the row can be
        // compared without the time it was made.
        return screenText(((RecyclerView) a.findViewById(R.id.data_recycleview)).getChildAt(0)).replaceAll("\\d{4}-\\d\\d-\\d\\d[ \\d:]*\n", "");
    }

    /** Pays one 锅包肉 of shop 1 from the balance, as the checkout screen sends it. */
    private static BaseJsonEntity payOrder(String tradePassword) {
        // Returns the answer whatever its code, so tests can check refusals such as a wrong trade
        // password; only a transport error throws.
        final BaseJsonEntity[] answer = new BaseJsonEntity[1];
        AppAction.getInstance().submitOutSellOrder("", "立即送达", "3", "", "1", "1", "5", "", "0", "1", "38", "",
                "[{\"id\":\"1201\",\"num\":\"1\"}]", "45.7570", "126.6424", "", "1", tradePassword, "0", "0", "0",
                new JsonCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        throw new AssertionError(e);
                    }

                    @Override
                    public void onResponse(BaseJsonEntity r, int id) {
                        answer[0] = r;
                    }
                });
        waitFor("order answer", () -> answer[0] != null);
        return answer[0];
    }

    /** The shop's or the payment provider's part: POST /admin/<name> of the backend replacement. */
    private static void admin(String name, String form) throws Exception {
        // BackendServer.ensureRunning returns the port used in the URL.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + BackendServer.ensureRunning() + "/admin/" + name).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        // With \A as the delimiter, the whole body is read as one token.
        String body = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        // Any answer other than code 200 fails the test, with the body as the message.
        assertTrue(body, body.contains("\"code\":\"200\""));
    }
}
