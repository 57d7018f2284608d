/*
 * Sets up process-wide services when the app process starts and keeps them in static fields: the
 * application Context, the WeChat SDK handle registered under WX_APP_ID, and the Universal Image
 * Loader singleton. UserPF wraps one private SharedPreferences file holding strings, which read
 * back as "" when absent, and a few boolean flags. Every UserPF access goes through INSTANCE, so
 * it works only after onCreate has run.
 */
package com.obtavan.jinzaizhijianwaimai.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.UUID;

/**
 * 应用入口：保存全局 Context，初始化微信 SDK 与图片加载器；UserPF 为本地保存的用户信息。
 */
public class WXApplication extends Application {

    /**
     * 微信开放平台的 AppID。充值应答 paymessage 中的 appid 应与它一致。
     */
    public static final String WX_APP_ID = "wx0000000000000000";

    /**
     * Set in onCreate and null before that, so static helpers such as UserPF must not run earlier.
     */
    public static WXApplication INSTANCE;
    /**
     * This is the application Context, not an Activity, so holding it statically keeps no page
     * alive. JsonCallback starts an Activity from it, which is why it adds FLAG_ACTIVITY_NEW_TASK.
     */
    public static Context context;
    /** 微信 SDK 入口，充值时用它发起支付请求。 */
    public static IWXAPI api;
    /** 当前微信支付是订单（"order"）还是充值（"recharge"），在 sendReq 前设置。 */
    public static String wxPayTypeIsOrderOrRecharge;

    public static WXApplication getInstance() {
        return INSTANCE;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first because UserPF.prefs() reaches the preferences through INSTANCE.
        INSTANCE = this;
        context = getApplicationContext();

        // createWXAPI builds the handle and registerApp registers the AppID with WeChat, and both
        // happen before any page can use api to start a payment.
        api = WXAPIFactory.createWXAPI(this, WX_APP_ID);
        api.registerApp(WX_APP_ID);

        initImageLoader();
    }

    /**
     * Universal Image Loader：内存与磁盘缓存，页面通过 ImageLoader.getInstance().displayImage 加载网络图片。
     */
    private void initImageLoader() {
        // RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888, which halves each
        // decoded image's memory but drops alpha. considerExifParams rotates photos by their EXIF
        // orientation.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // The loader threads run at NORM_PRIORITY - 2, which is 5 - 2 = 3, below UI work. Only one
        // decoded size per image URI stays in memory, and disk files are named by the MD5 of the
        // URI. The disk cache holds 50 * 1024 * 1024 = 52,428,800 bytes. LIFO order loads the most
        // recently requested images first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(options)
                .build();
        // Must run before any displayImage call, which is why it sits in onCreate.
        ImageLoader.getInstance().init(config);
    }

    /**
     * 本地保存的用户信息（SharedPreferences）。读取的字符串从不为 null，未保存时为 ""。
     */
    public static class UserPF {

        private static final String PREFS_NAME = "user_info";

        private static SharedPreferences prefs() {
            // getSharedPreferences returns the same cached instance for a given name within a
            // process, so every read and write here shares one in-memory copy of the file.
            return INSTANCE.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }

        private static String read(String key) {
            // Because of the "" default, callers can compare with equals without a null check, as
            // readUUid does.
            return prefs().getString(key, "");
        }

        private static void save(String key, String value) {
            // apply() updates the in-memory copy at once and writes to disk in the background, so
            // a read right after a save already sees the new value.
            prefs().edit().putString(key, value).apply();
        }

        // ---- 登录状态 ----

        public static boolean readLogin() {
            // Returns false when nothing was saved, so a fresh install counts as logged out.
            // JsonCallback checks this flag and then clears it when a session expires.
            return prefs().getBoolean("login", false);
        }

        public static void saveLogin(boolean login) {
            prefs().edit().putBoolean("login", login).apply();
        }

        public static String readSessionKey() {
            return read("session_key");
        }

        public static void saveSessionKey(String value) {
            save("session_key", value);
        }

        /**
         * 设备标识：第一次读取时生成并保存，之后不变。
         */
        public static String readUUid() {
            String uuid = read("uuid");
            // Clearing the app's data removes the saved value, so the next read generates a new
            // UUID.
            if (uuid.equals("")) {
                uuid = UUID.randomUUID().toString();
                save("uuid", uuid);
            }
            return uuid;
        }

        // ---- 用户资料 ----

        public static String readUserId() {
            return read("user_id");
        }

        public static void saveUserId(String value) {
            save("user_id", value);
        }

        public static String readUserName() {
            return read("user_name");
        }

        public static void saveUserName(String value) {
            save("user_name", value);
        }

        public static void saveUserPassword(String value) {
            save("user_password", value);
        }

        public static String readUserNickName() {
            return read("user_nickname");
        }

        public static void saveUserNickName(String value) {
            save("user_nickname", value);
        }

        public static String readUserIcon() {
            return read("user_icon");
        }

        public static void saveUserIcon(String value) {
            save("user_icon", value);
        }

        public static String readUserSex() {
            return read("user_sex");
        }

        public static void saveUserSex(String value) {
            save("user_sex", value);
        }

        public static void saveUserBirth(String value) {
            save("user_birth", value);
        }

        public static String readUserAddress() {
            return read("user_address");
        }

        public static void saveUserAddress(String value) {
            save("user_address", value);
        }

        public static void saveUserIntegral(String value) {
            save("user_integral", value);
        }

        public static void saveUserBalance(String value) {
            save("user_balance", value);
        }

        public static String readUserVipLevel() {
            return read("user_vip_level");
        }

        public static void saveUserVipLevel(String value) {
            save("user_vip_level", value);
        }

        // ---- 余额支付 ----

        public static void savePasswordYuePay(String value) {
            save("password_yue_pay", value);
        }

        /**
         * 是否第一次使用余额支付（用于提示默认交易密码）；未保存时为 true。
         */
        public static boolean readIsFirstUseYuePay() {
            // Unlike the login flag this defaults to true, so the hint shows until
            // saveIsFirstUseYuePay(false) is called.
            return prefs().getBoolean("is_first_use_yue_pay", true);
        }

        public static void saveIsFirstUseYuePay(boolean value) {
            prefs().edit().putBoolean("is_first_use_yue_pay", value).apply();
        }

        // ---- 收货地址 ----

        public static String readUserAddressId() {
            return read("user_address_id");
        }

        public static void saveUserAddressId(String value) {
            save("user_address_id", value);
        }

        public static String readUserAddressName() {
            return read("user_address_name");
        }

        public static void saveUserAddressName(String value) {
            save("user_address_name", value);
        }

        public static String readUserAddressPhone() {
            return read("user_address_phone");
        }

        public static void saveUserAddressPhone(String value) {
            save("user_address_phone", value);
        }

        public static String readUserLocationLat() {
            // user_location_lat/lon and the user_location_point_lat/lon keys further down are
            // separate entries, so saving one pair leaves the other unchanged.
            return read("user_location_lat");
        }

        public static void saveUserLocationLat(String value) {
            save("user_location_lat", value);
        }

        public static String readUserLocationLon() {
            return read("user_location_lon");
        }

        public static void saveUserLocationLon(String value) {
            save("user_location_lon", value);
        }

        // ---- 城市与定位点 ----

        public static String readUserCityId() {
            return read("user_city_id");
        }

        public static void saveUserCityId(String value) {
            save("user_city_id", value);
        }

        public static String readUserCityName() {
            return read("user_city_name");
        }

        public static void saveUserCityName(String value) {
            save("user_city_name", value);
        }

        public static String readUserLocationPoint() {
            return read("user_location_point");
        }

        public static void saveUserLocationPoint(String value) {
            save("user_location_point", value);
        }

        public static String readUserLocationPointLat() {
            return read("user_location_point_lat");
        }

        public static void saveUserLocationPointLat(String value) {
            save("user_location_point_lat", value);
        }

        public static String readUserLocationPointLon() {
            return read("user_location_point_lon");
        }

        public static void saveUserLocationPointLon(String value) {
            save("user_location_point_lon", value);
        }

        // ---- 首页每日优惠券弹窗 ----

        /** 上次弹出优惠券的日期（由调用方格式化）；从未弹出为 ""。 */
        public static String readUserFirstActivityIsShowCouponState() {
            return read("first_activity_show_coupon_date");
        }

        public static void saveUserFirstActivityIsShowCouponState(String value) {
            save("first_activity_show_coupon_date", value);
        }
    }
}
