/*
 * Drives the account screens end to end under Robolectric, against a backend that is reseeded
 * before each test and a device placed in Harbin. Each test types into fields and taps views as a
 * user would. It then checks the outcome through toasts, whether the screen is finishing, the
 * values kept in WXApplication.UserPF and the JPush alias. Screens are reached by tapping a view
 * and building the activity that the tapping screen recorded as started, so the real navigation
 * path is walked. smsCode returns the code the screen kept after asking the server for one, and
 * the register and code-checking flows reuse it.
 */
package com.obtavan.jinzaizhijianwaimai;

import static com.obtavan.jinzaizhijianwaimai.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtavan.jinzaizhijianwaimai.action.AppAction;
import com.obtavan.jinzaizhijianwaimai.activity.LoginActivity;
import com.obtavan.jinzaizhijianwaimai.activity.LoginBindingActivity;
import com.obtavan.jinzaizhijianwaimai.activity.MeWalletActivity;
import com.obtavan.jinzaizhijianwaimai.activity.PasswordForgetActivity;
import com.obtavan.jinzaizhijianwaimai.activity.RegistActivity;
import com.obtavan.jinzaizhijianwaimai.activity.SetUpActivity;
import com.obtavan.jinzaizhijianwaimai.activity.ShoppingFeedbackActivity;
import com.obtavan.jinzaizhijianwaimai.activity.TiLoginActivity;
import com.obtavan.jinzaizhijianwaimai.activity.WebActivity;
import com.obtavan.jinzaizhijianwaimai.app.JsonCallback;
import com.obtavan.jinzaizhijianwaimai.app.WXApplication;
import com.zhy.http.okhttp.entity.BaseJsonEntity;
import com.zhy.http.okhttp.network.ApiUrl;

import cn.jpush.android.api.JPushInterface;
import okhttp3.Call;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** Account jobs: register, log in, forgotten password, third-party sign-in, re-login prompt, settings. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class AccountTest {
    /**
     * Phone number that tests register afresh; it differs from PHONE, the seeded account that
     * logIn uses with PASSWORD.
     */
    private static final String NEW_PHONE = "13900000009";

    /**
     * Runs before every test, so accounts registered or passwords changed by one test are gone in
     * the next; it also grants location with a Harbin position.
     */
    @Before
    public void setUp() {
        freshBackend();
        deviceInHarbin();
    }

    @Test
    public void registerFromLoginScreen() {
        // Taps the login screen's own regist_btn, not RegistActivity's, to reach the register
        // screen.
        RegistActivity regist = startedBy(loginFromMeTab(), RegistActivity.class, R.id.regist_btn);
        type(regist, R.id.user_tel_edit, NEW_PHONE);
        type(regist, R.id.user_password_edit, "abc123");
        String code = smsCode(regist, R.id.register_get_code_btn);
        // smsCode has already checked the countdown label; the button must also stay disabled
        // while it counts down.
        assertFalse(regist.findViewById(R.id.register_get_code_btn).isEnabled());
        type(regist, R.id.user_verify_edit, code);
        click(regist, R.id.regist_btn);
        // Success closes the screen and stores the phone as the user name; logIn then proves the
        // new password is accepted by the backend.
        waitForToast("注册成功");
        assertTrue(regist.isFinishing());
        assertEquals(NEW_PHONE, WXApplication.UserPF.readUserName());
        logIn(NEW_PHONE, "abc123");
    }

    @Test
    public void registerRefusesEmptyFieldsAndWrongCode() {
        // Built directly, without navigation, because only the field checks matter here.
        RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
        // These toasts are read straight after the click with no wait, in the order phone,
        // password, code: a missing field is refused before any request.
        click(regist, R.id.regist_btn);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(regist, R.id.user_tel_edit, NEW_PHONE);
        click(regist, R.id.regist_btn);
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        type(regist, R.id.user_password_edit, "abc123");
        click(regist, R.id.regist_btn);
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        String code = smsCode(regist, R.id.register_get_code_btn);
        // Picks whichever of two codes differs from the real one, so the typed code is wrong in
        // every case.
        type(regist, R.id.user_verify_edit, code.equals("111111") ? "222222" : "111111");
        click(regist, R.id.regist_btn);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(regist.isFinishing());
        // the code was sent to NEW_PHONE: the server refuses it for a number typed afterwards
        ShadowToast.reset();
        type(regist, R.id.user_verify_edit, code);
        type(regist, R.id.user_tel_edit, "13900000008");
        click(regist, R.id.regist_btn);
        waitForToast("验证码错误");
        assertFalse(regist.isFinishing());
    }

    @Test
    public void logInShowsTheUserOnTheMeTab() {
        ActivityController<MainActivity> main = mainOnMeTab();
        assertTrue(meTabText(main).contains("请先登录"));
        // Logged out, the balance row leads to login; pausing main here lets the later resume()
        // refresh the me tab with the logged-in user.
        LoginActivity login = startedBy(main.pause().get(), LoginActivity.class, R.id.my_balance_lin);
        type(login, R.id.user_tel_edit, PHONE);
        type(login, R.id.user_passwd_edit, "654321");
        click(login, R.id.login_btn);
        // A wrong password is refused first, and the same screen is then reused for the right one.
        waitForToast("用户名或密码错误");
        type(login, R.id.user_passwd_edit, PASSWORD);
        click(login, R.id.login_btn);
        waitForToast("登录成功");
        assertTrue(login.isFinishing());
        assertTrue(WXApplication.UserPF.readLogin());
        // The JPush alias follows the logged-in user: user_1 here, and user_0 again after logout
        // in the settings test.
        assertEquals("user_1", JPushInterface.getAlias());

        // The placeholder drawable is captured before resume; the user's picture loads later, so
        // the test waits for the drawable object to change.
        ImageView icon = (ImageView) main.get().findViewById(R.id.icon_img);
        Drawable noPicture = icon.getDrawable();
        String me = meTabText(main.resume());
        assertTrue(me, me.contains("冰城食客") && me.contains("铜牌"));
        waitFor("the user's picture", () -> icon.getDrawable() != noPicture);
    }

    @Test
    public void forgottenPasswordIsReset() {
        // NEW_PHONE must exist so that the mismatched attempt below names another real account,
        // and the refusal is then about the code.
        register(NEW_PHONE, "abc123");
        PasswordForgetActivity forget = startedBy(loginFromMeTab(), PasswordForgetActivity.class, R.id.forget_passwd_txtview);
        type(forget, R.id.user_tel_edit, PHONE);
        type(forget, R.id.user_password_edit, "654321");
        type(forget, R.id.user_vertify_edit, smsCode(forget, R.id.register_get_code_btn));
        // the code was sent to PHONE: the server refuses it for another account's number typed afterwards
        type(forget, R.id.user_tel_edit, NEW_PHONE);
        click(forget, R.id.ok_btn);
        waitForToast("验证码错误");
        type(forget, R.id.user_tel_edit, PHONE);
        click(forget, R.id.ok_btn);
        waitForToast("密码修改成功");
        assertTrue(forget.isFinishing());

        // After the reset the old PASSWORD is refused for PHONE, the new one works, and
        // NEW_PHONE's password is left as it was.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.user_passwd_edit, PASSWORD);
        click(login, R.id.login_btn);
        waitForToast("用户名或密码错误");
        logIn(PHONE, "654321");
        logIn(NEW_PHONE, "abc123");
    }

    @Test
    public void thirdPartySignInIsUnavailableAndBindingLinksAPhone() {
        LoginActivity login = loginFromMeTab();
        // QQ, WeChat and Sina sign-in each show the authorization failure toast; the reset before
        // each tap makes each wait see its own toast.
        for (int id : new int[]{R.id.QQ_login_linlayout, R.id.WX_login_linlayout, R.id.SINA_login_linlayout}) {
            ShadowToast.reset();
            click(login, id);
            waitForToast("授权失败，请重新授权");
        }

        // Starts binding as it would follow a third-party sign-in, with th_id and reg_type
        // supplied directly as extras.
        Intent start = new Intent(login, LoginBindingActivity.class).putExtra("th_id", "qq-777").putExtra("reg_type", "1");
        LoginBindingActivity binding = Robolectric.buildActivity(LoginBindingActivity.class, start).setup().get();
        type(binding, R.id.user_tel_edit, NEW_PHONE);
        type(binding, R.id.user_pass_edit, "abc123");
        type(binding, R.id.user_yanzheng_edit, smsCode(binding, R.id.register_get_code_btn));
        // the code was sent to NEW_PHONE: the server refuses it for a number typed afterwards
        type(binding, R.id.user_tel_edit, "13900000008");
        click(binding, R.id.binding_btn);
        waitForToast("验证码错误");
        type(binding, R.id.user_tel_edit, NEW_PHONE);
        click(binding, R.id.binding_btn);
        waitForToast("绑定成功");
        Intent result = shadowOf(binding).getResultIntent();
        // The binding screen finishes with result code 1, and its result intent is passed into the
        // login screen's onActivityResult as request 1.
        assertEquals(1, shadowOf(binding).getResultCode());

        shadowOf(login).callOnActivityResult(1, 1, result);
        waitForToast("登录成功");
        // The nickname stored after the bound login ends in NEW_PHONE's last four digits, 0009.
        assertEquals("用户0009", WXApplication.UserPF.readUserNickName());
    }

    @Test
    public void sessionEndedElsewhereBringsUpTheReLoginPrompt() {
        // A second login with the same account goes straight through AppAction, as another device
        // would, after the first one made through the screen.
        logIn(PHONE, PASSWORD);
        // the same account logs in on another device
        final String[] code = {null};
        AppAction.getInstance().login(PHONE, PASSWORD, "0", "0", new JsonCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(BaseJsonEntity response, int id) {
                code[0] = response.getCode();
            }
        });
        waitFor("the other login", () -> "200".equals(code[0]));

        // Opening the wallet makes a request with the earlier session. The prompt is started from
        // the application, so the application's started activities are watched, not main's.
        startedBy(mainOnMeTab().get(), MeWalletActivity.class, R.id.my_balance_lin);
        waitFor("the re-login prompt", () -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(TiLoginActivity.class.getName());
        });
        // getNextStartedActivity, unlike peek above, consumes the intent that is then used to
        // build the prompt.
        Intent prompt = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        TiLoginActivity tiLogin = Robolectric.buildActivity(TiLoginActivity.class, prompt).setup().get();
        // After the prompt the login flag, session key and user name are all cleared to empty
        // values.
        assertFalse(WXApplication.UserPF.readLogin());
        assertEquals("", WXApplication.UserPF.readSessionKey());
        assertEquals("", WXApplication.UserPF.readUserName());
        startedBy(tiLogin, LoginActivity.class, R.id.ok_txt);
    }

    @Test
    public void settingsFeedbackAboutCacheVersionAndLogOut() {
        logIn(PHONE, PASSWORD);
        ActivityController<MainActivity> main = mainOnMeTab();
        // Glide-style disk cache directory; more than five files means home tab pictures were
        // cached, so the size label is not 0M before clearing.
        File pictures = new File(RuntimeEnvironment.getApplication().getCacheDir(), "image_manager_disk_cache");
        waitFor("the home tab's pictures cached", () -> pictures.list() != null && pictures.list().length > 5);
        SetUpActivity setup = startedBy(main.pause().get(), SetUpActivity.class, R.id.setting_img);
        assertEquals("1.0", ((TextView) setup.findViewById(R.id.edition_tv)).getText().toString());
        TextView cacheSize = setup.findViewById(R.id.cache_size_tv);
        assertNotEquals("0M", cacheSize.getText().toString());
        String[] cached = pictures.list();
        // Clearing is checked right after the click: the toast text and the label reset to 0M.
        click(setup, R.id.clear_cache_ll);
        assertEquals("缓存清除成功", ShadowToast.getTextOfLatestToast());
        assertEquals("0M", cacheSize.getText().toString());
        for (String name : cached) { // pictures still loading may start a new cache meanwhile
            // A listed file fails the test only if it still exists and is not a journal file,
            // which a new cache may write again.
            assertFalse(name, new File(pictures, name).exists() && !name.startsWith("journal"));
        }

        WebActivity about = startedBy(setup, WebActivity.class, R.id.about_product_tv);
        // About opens WebActivity with the my_about URL taken from ApiUrl, and its title text is
        // shown.
        assertEquals(ApiUrl.getInstance().getApi("my_about"), about.getIntent().getStringExtra("url"));
        assertTrue(screenText(about.getWindow().getDecorView()).contains("关于产品"));

        ShoppingFeedbackActivity feedback = startedBy(setup, ShoppingFeedbackActivity.class, R.id.feedback_tv);
        // An empty submission is refused at once, then a filled one waits for the server and
        // closes the screen.
        click(feedback, R.id.submit_bt);
        assertEquals("意见反馈不能为空", ShadowToast.getTextOfLatestToast());
        type(feedback, R.id.feedback_et, "希望多些夜宵店");
        click(feedback, R.id.submit_bt);
        waitForToast("提交成功");
        assertTrue(feedback.isFinishing());

        // Logging out finishes settings; on resume the me tab is back to the logged-out text, and
        // my_address_lin leads to login again.
        click(setup, R.id.out_log_btn);
        assertEquals("已退出登录", ShadowToast.getTextOfLatestToast());
        assertTrue(setup.isFinishing());
        assertEquals("user_0", JPushInterface.getAlias());
        assertTrue(meTabText(main.resume()).contains("请先登录"));
        startedBy(main.get(), LoginActivity.class, R.id.my_address_lin);
    }

    /** MainActivity with the me tab shown (what it started on its own is set aside). */
    private static ActivityController<MainActivity> mainOnMeTab() {
        // setup() takes MainActivity to resumed; the tab tap follows, then started activities are
        // cleared so callers' startedBy sees only the activity their own tap started.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        click(main.get(), R.id.me_lin);
        shadowOf(main.get()).clearNextStartedActivities();
        return main;
    }

    private static String meTabText(ActivityController<MainActivity> main) {
        // All visible non-edit text under layFrame, one line per TextView.
        return screenText(main.get().findViewById(R.id.layFrame));
    }

    private static LoginActivity loginFromMeTab() {
        // Only while logged out does my_address_lin lead to LoginActivity, so callers must not
        // have logged in.
        return startedBy(mainOnMeTab().get(), LoginActivity.class, R.id.my_address_lin);
    }

    /** Taps the view and follows the screen it opens. */
    private static <T extends Activity> T startedBy(Activity from, Class<T> type, int id) {
        // click idles the main looper, so the start is recorded before the shared startedBy reads
        // it; that call fails if any other activity came first.
        click(from, id);
        return AppTestSupport.startedBy(from, type);
    }

    /** Registers the phone on the register screen with the code sent to it. */
    private static void register(String phone, String password) {
        // Same steps as registerFromLoginScreen, with no navigation and no assertions beyond the
        // success toast.
        RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
        type(regist, R.id.user_tel_edit, phone);
        type(regist, R.id.user_password_edit, password);
        type(regist, R.id.user_verify_edit, smsCode(regist, R.id.register_get_code_btn));
        click(regist, R.id.regist_btn);
        waitForToast("注册成功");
    }

    /** Taps "get code", waits for the server's answer and returns the code the SMS carries (obj.code). */
    private static String smsCode(Activity a, int getCodeButton) {
        click(a, getCodeButton);
        waitForToast("验证码已下发，请等待...");
        // Right after the sent toast, the button shows the countdown label instead of its normal
        // text.
        assertEquals("60秒后重新获取", ((TextView) a.findViewById(getCodeButton)).getText().toString());
        // Read by reflection, so each screen passed in needs a String field named okCode.
        return ReflectionHelpers.getField(a, "okCode");
    }
}
