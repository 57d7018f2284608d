/* Stand-in for the app's backend (none is published): the api handlers of backend.BackendServer, one per
   api name the app calls, each computing its answer from the Store. */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * The api. Money answers are strings with two decimals; list answers are always arrays ([] when empty).
 *
 * <p>takeout_order_addn (the checkout, activity.OutSellTakeOrderActivity) posts: type "3" balance / "1" Alipay /
 * "2" WeChat; good_desc = JSON array of {id (goods id), num, gid (spec id or ""), …}; vid = the id of one of
 * the user's vouchers (my_vouchers) or ""; hid = address id; tekuai "1" = express delivery (+ the shop's
 * block_price); v_order = the new-user discount claimed ("0" = none); a_order = the full reduction shown.
 * The server prices the order itself: food (special offers as the cart counts them: in ascending goods id,
 * per-goods limit price_num and the shop's limit price_num, 0 = no limit; spec goods at the spec's price)
 * + box money + delivery fee (+ block_price) − full reduction (largest rule whose amoney the food reaches,
 * when the shop's jude_num is "1") − voucher or new-user discount; never below 0. Balance: checks the
 * trade password (toMD5_32) and the balance, answers the order. Alipay: obj = the order-info string;
 * WeChat: obj = {appid, partnerid, prepayid, package1, package, noncestr, timestamp, sign}; the order stays
 * unpaid (order_type 0) until POST /admin/pay.
 *
 * <p>takeout_shop filters: distribution 1 指间配送, 2 商家配送, 3 免配送费; reduction 1 有满减, 2 有特价商品,
 * 3 有新用户立减; order 0 推荐, 1 销量, 2 距离, 3 评分, 4 起送价最低; like "0" or "" = no keyword.
 * takeout_top slae: 1 销量, 2 距离, 3 推荐.
 */
final class Api {

    private static final int PAGE_SIZE = 10;
    private static final SecureRandom RANDOM = new SecureRandom();

    /** One answer. */
    static final class Reply {
        final String code;
        final String message;
        final Object obj;

        private Reply(String code, String message, Object obj) {
            this.code = code;
            this.message = message;
            this.obj = obj;
        }

        static Reply ok(Object obj, String message) {
            return new Reply("200", message, obj);
        }

        /** Errors carry an empty array, so callers that read obj without checking code see no rows. */
        static Reply fail(String code, String message) {
            return new Reply(code, message, new JSONArray());
        }

        public String getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        public Object getObj() {
            return obj;
        }
    }

    private static final class Fail extends RuntimeException {
        final String code;

        Fail(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static Fail fail(String message) {
        return new Fail("400", message);
    }

    private final Store s;

    Api(Store store) {
        this.s = store;
    }

    Reply call(String name, BackendServer.Req r) {
        try {
            switch (name) {
                // account
                case "send_code": return sendCode(r);
                case "yz_reg": return register(r);
                case "yz_login": return login(r);
                case "yz_edit_pass": return resetPassword(r);
                case "yz_edit_info": return editInfo(r);
                case "yz_upload_pics": return uploadIcon(r);
                case "user_feedback": return feedback(r);
                case "user_update": return update(r);
                // places and browsing
                case "city_list": return cityList();
                case "takeout_top": return takeoutTop(r);
                case "takeout_shop": return takeoutShop(r);
                case "takeout_calass_two": return subCategories(r);
                case "project_shop": return projectShop(r);
                case "takeout_shop_desc": return shopDesc(r);
                case "takeout_shop_evaluation": return shopEvaluationSummary(r);
                case "shop_ecaluation": return shopEvaluations(r);
                // vouchers
                case "my_vouchers": return myVouchers(r);
                case "vouchers_add": return claimShopVoucher(r);
                case "my_vouchersid": return claimPopupVouchers(r);
                case "jude_new_user": return judgeNewUser(r);
                // orders
                case "takeout_order_addn": return submitOrder(r);
                case "takeout_user_order": return userOrders(r);
                case "user_reminder": return remind(r);
                case "wmuser_refund": return requestRefund(r);
                case "marki_order_more": return orderStates(r);
                case "obtain_marki": return courierPosition(r);
                case "takeout_kman": return evaluate(r);
                case "my_evaluation": return myEvaluations(r);
                case "my_evaluation_delete": return deleteEvaluation(r);
                // addresses
                case "user_address": return address(r);
                // wallet
                case "myMoney": return myMoney(r);
                case "user_trading": return checkTrading(r);
                case "edit_trading": return editTrading(r);
                case "user_addmoney": return recharge(r);
                case "user_list_money": return rechargeRecords(r);
                case "user_outmoney": return withdraw(r);
                case "withdrawal_wx": return withdrawWx(r);
                case "user_outlist": return consumption(r);
                case "user_moneystlist": return refundRecords(r);
                case "integral_list": return integralList(r);
                case "delete_message": return deleteMessages(r);
                case "wm_share_ok": return shareOk(r);
                default: return Reply.fail("400", "接口不存在：" + name);
            }
        } catch (Fail f) {
            return Reply.fail(f.code, f.getMessage());
        }
    }

    Reply admin(String name, BackendServer.Req r) {
        try {
            switch (name) {
                case "order_state": return adminOrderState(r);
                case "pay": return adminPay(r);
                default: return Reply.fail("400", "未知的管理接口：" + name);
            }
        } catch (Fail f) {
            return Reply.fail(f.code, f.getMessage());
        }
    }

    // ================================================================ helpers

    /** The logged-in user: session_key must be current and, when posted, idKey must name the same user. */
    private JSONObject user(BackendServer.Req r, String idKey) {
        JSONObject u = s.userBySession(r.p("session_key"));
        String id = r.p(idKey);
        if (u == null || (!id.isEmpty() && !id.equals(u.getString("id")))) {
            throw new Fail("300", "登录已失效，请重新登录");
        }
        return u;
    }

    private static <T> List<T> page(List<T> all, String page) {
        int p = 1;
        try {
            p = Integer.parseInt(page.trim());
        } catch (RuntimeException ignored) {
            // first page
        }
        if (p < 1) {
            p = 1;
        }
        int from = (p - 1) * PAGE_SIZE;
        if (from >= all.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE_SIZE)));
    }

    private static boolean isPhone(String s) {
        return s.matches("1\\d{10}");
    }

    private static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    private static boolean none(String v) {
        return v.isEmpty() || v.equals("0");
    }

    private static <T> List<T> reversed(List<T> list) {
        List<T> r = new ArrayList<>(list);
        Collections.reverse(r);
        return r;
    }

    private JSONObject userInfo(JSONObject u) {
        JSONObject o = new JSONObject(true);
        o.put("id", u.getString("id"));
        o.put("session_key", u.getString("session_key"));
        o.put("phone", u.getString("phone"));
        o.put("nickname", u.getString("nickname"));
        o.put("sex", u.getString("sex"));
        o.put("birth", u.getString("birth"));
        o.put("address", u.getString("address"));
        o.put("headimg", s.img(u.getString("headimg")));
        o.put("integral", u.getString("integral"));
        o.put("grade", u.getString("grade"));
        o.put("balance", Store.money(Store.dec(u.getString("balance"))));
        o.put("password", Store.md5(u.getString("password")));
        o.put("trading", u.getString("trading_md5"));
        return o;
    }

    private void addBalance(JSONObject u, BigDecimal amount) {
        u.put("balance", Store.money(Store.dec(u.getString("balance")).add(amount)));
    }

    private void checkTradePassword(JSONObject u, String md5) {
        if (md5.isEmpty() || !md5.equals(u.getString("trading_md5"))) {
            throw fail("支付密码错误");
        }
    }

    // ================================================================ account

    private Reply sendCode(BackendServer.Req r) {
        String phone = r.p("user_name").trim();
        if (!isPhone(phone)) {
            throw fail("请输入正确的手机号");
        }
        if (r.p("type").equals("2") && s.userByPhone(phone) == null) {
            throw fail("该手机号未注册");
        }
        String code = String.valueOf(100000 + RANDOM.nextInt(900000));
        s.codes.put(phone, code);
        System.out.println("[backend] SMS code for " + phone + ": " + code);
        JSONObject o = new JSONObject(true);
        o.put("code", code);
        return Reply.ok(o, "验证码已发送");
    }

    /** Whether the posted code is the last one send_code made for this phone. */
    private boolean codeSentTo(BackendServer.Req r, String phone) {
        return r.p("code").equals(s.codes.get(phone));
    }

    private Reply register(BackendServer.Req r) {
        String phone = r.p("zh_name").trim();
        String pass = r.p("zh_pass");
        String regType = r.p("reg_type");
        String thId = r.p("th_id");
        if (!isPhone(phone)) {
            throw fail("请输入正确的手机号");
        }
        if (pass.isEmpty()) {
            throw fail("请输入密码");
        }
        if (!codeSentTo(r, phone)) {
            throw fail("验证码错误");
        }
        JSONObject existing = s.userByPhone(phone);
        if (none(regType)) {
            if (existing != null) {
                throw fail("该手机号已注册");
            }
            JSONObject u = newUser(phone, pass, r);
            JSONObject o = new JSONObject(true);
            o.put("id", u.getString("id"));
            return Reply.ok(o, "注册成功");
        }
        // third-party binding: th_id of platform reg_type goes to this phone's account
        if (none(thId)) {
            throw fail("第三方账号信息缺失");
        }
        for (JSONObject other : s.users) {
            if (thId.equals(other.getJSONObject("th").getString(regType)) && existing != other) {
                throw fail("该第三方账号已绑定其他手机号");
            }
        }
        JSONObject u = existing;
        if (u == null) {
            u = newUser(phone, pass, r);
        } else if (!u.getString("password").equals(pass)) {
            throw fail("密码错误");
        }
        u.getJSONObject("th").put(regType, thId);
        JSONObject o = new JSONObject(true);
        o.put("id", u.getString("id"));
        return Reply.ok(o, "绑定成功");
    }

    private JSONObject newUser(String phone, String pass, BackendServer.Req r) {
        JSONObject u = new JSONObject(true);
        u.put("id", s.nextId());
        u.put("phone", phone);
        u.put("password", pass);
        // the trade password starts as the login password
        u.put("trading_md5", Store.md5(pass));
        u.put("balance", "0.00");
        u.put("nickname", "用户" + phone.substring(phone.length() - 4));
        u.put("sex", "");
        u.put("birth", "");
        u.put("address", "");
        u.put("headimg", "");
        u.put("integral", "0");
        u.put("grade", "1");
        u.put("th", new JSONObject());
        u.put("session_key", "");
        u.put("uuid", r.p("uuid"));
        u.put("sim", r.p("sim"));
        u.put("created", Store.nowText());
        s.users.add(u);
        s.addMessage(u.getString("id"), "欢迎使用指间外卖", "注册成功！新用户下单可享新用户立减，每日还可领取平台代金券。");
        return u;
    }

    private Reply login(BackendServer.Req r) {
        String regType = r.p("reg_type");
        JSONObject u = null;
        if (none(regType)) {
            u = s.userByPhone(r.p("user_name").trim());
            if (u == null || !u.getString("password").equals(r.p("user_pass"))) {
                throw fail("用户名或密码错误");
            }
        } else {
            String thId = r.p("th_id");
            for (JSONObject x : s.users) {
                if (!none(thId) && thId.equals(x.getJSONObject("th").getString(regType))) {
                    u = x;
                }
            }
            if (u == null) {
                throw fail("没有进行第三方绑定");
            }
        }
        // a new login ends the previous session
        u.put("session_key", randomHex(16));
        return Reply.ok(userInfo(u), "登录成功");
    }

    private Reply resetPassword(BackendServer.Req r) {
        JSONObject u = s.userByPhone(r.p("user_name").trim());
        if (u == null) {
            throw fail("该手机号未注册");
        }
        if (!codeSentTo(r, u.getString("phone"))) {
            throw fail("验证码错误");
        }
        if (r.p("user_pass").isEmpty()) {
            throw fail("请输入新密码");
        }
        if (!r.p("user_pass").equals(r.p("user_pass2"))) {
            throw fail("两次输入的密码不一致");
        }
        u.put("password", r.p("user_pass"));
        u.put("session_key", "");
        return Reply.ok("", "密码修改成功");
    }

    private Reply editInfo(BackendServer.Req r) {
        JSONObject u = user(r, "id");
        // empty fields keep the stored values (the edit screens post address and birth as "")
        for (String key : new String[]{"address", "sex", "birth", "nickname"}) {
            String v = r.p(key);
            if (!v.isEmpty()) {
                u.put(key, v);
            }
        }
        return Reply.ok(userInfo(u), "修改成功");
    }

    private Reply uploadIcon(BackendServer.Req r) {
        JSONObject u = user(r, "id");
        BackendServer.Upload pic = r.files.get("pic");
        if (pic == null || pic.data.length == 0) {
            throw fail("请选择图片");
        }
        String ext = ".png";
        int dot = pic.filename.lastIndexOf('.');
        if (dot >= 0 && pic.filename.length() - dot <= 5) {
            ext = pic.filename.substring(dot).toLowerCase(Locale.ROOT);
        }
        String name = "head_" + u.getString("id") + "_" + s.nextId() + ext;
        s.uploads.put(name, pic.data);
        u.put("headimg", name);
        JSONObject o = new JSONObject(true);
        o.put("user_pic", s.img(name));
        return Reply.ok(o, "上传成功");
    }

    private Reply feedback(BackendServer.Req r) {
        JSONObject u = user(r, "uid");
        String text = r.p("feedback").trim();
        if (text.isEmpty()) {
            throw fail("请填写反馈内容");
        }
        JSONObject f = new JSONObject(true);
        f.put("id", s.nextId());
        f.put("uid", u.getString("id"));
        f.put("type", r.p("type"));
        f.put("feedback", text);
        f.put("time", Store.nowText());
        s.feedbacks.add(f);
        return Reply.ok("", "提交成功");
    }

    private Reply update(BackendServer.Req r) {
        JSONObject up = s.seed.getJSONObject("app_update");
        JSONArray list = new JSONArray();
        for (String type : new String[]{"is_update", "android_version", "android_download"}) {
            String details = up.getString(type);
            if (type.equals("android_download") && !details.startsWith("http")) {
                details = s.base + details;
            }
            JSONObject e = new JSONObject(true);
            e.put("type", type);
            e.put("details", details);
            list.add(e);
        }
        JSONObject o = new JSONObject(true);
        o.put("is_update", list);
        return Reply.ok(o, "获取成功");
    }

    // ================================================================ places and browsing

    private Reply cityList() {
        JSONArray arr = new JSONArray();
        for (JSONObject c : s.cities) {
            JSONObject o = new JSONObject(true);
            o.put("id", c.getString("id"));
            o.put("name", c.getString("name"));
            arr.add(o);
        }
        return Reply.ok(arr, "获取成功");
    }

    private List<JSONObject> shopsInCity(String cityId) {
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject shop : s.shops) {
            if (none(cityId) || cityId.equals(shop.getString("city_id"))) {
                result.add(shop);
            }
        }
        return result;
    }

    /** order: 0 推荐, 1 销量, 2 距离, 3 评分, 4 起送价; shops closed now go last. */
    private void sortShops(List<JSONObject> list, final String order, final String lat, final String lng) {
        Comparator<JSONObject> cmp;
        switch (order) {
            case "1":
                cmp = (a, b) -> Integer.compare(s.shopSales(b), s.shopSales(a));
                break;
            case "2":
                cmp = (a, b) -> {
                    long da = Store.distanceTo(a, lat, lng);
                    long db = Store.distanceTo(b, lat, lng);
                    return Long.compare(da < 0 ? Long.MAX_VALUE : da, db < 0 ? Long.MAX_VALUE : db);
                };
                break;
            case "3":
                cmp = (a, b) -> {
                    int c = Integer.compare(s.shopStars(b.getString("id")), s.shopStars(a.getString("id")));
                    return c != 0 ? c : Integer.compare(s.shopSales(b), s.shopSales(a));
                };
                break;
            case "4":
                cmp = (a, b) -> Store.dec(a.getString("price")).compareTo(Store.dec(b.getString("price")));
                break;
            default:
                cmp = (a, b) -> Integer.compare(Integer.parseInt(b.getString("recommend")), Integer.parseInt(a.getString("recommend")));
                break;
        }
        final Comparator<JSONObject> inner = cmp;
        list.sort((a, b) -> {
            boolean oa = Store.openNow(a);
            boolean ob = Store.openNow(b);
            if (oa != ob) {
                return oa ? -1 : 1;
            }
            return inner.compare(a, b);
        });
    }

    private JSONArray shopArray(List<JSONObject> shops, String lat, String lng) {
        JSONArray arr = new JSONArray();
        for (JSONObject shop : shops) {
            arr.add(s.shopJson(shop, lat, lng));
        }
        return arr;
    }

    private int shopsInCategory(String key, String id) {
        int n = 0;
        for (JSONObject shop : s.shops) {
            if (shop.getJSONArray(key).contains(id)) {
                n++;
            }
        }
        return n;
    }

    private Reply takeoutTop(BackendServer.Req r) {
        String lat = r.p("lat");
        String lng = r.p("lng");
        String cityId = r.p("city_id");
        JSONObject o = new JSONObject(true);

        JSONArray classes = new JSONArray();
        for (JSONObject c : s.categories) {
            JSONObject e = new JSONObject(true);
            e.put("id", c.getString("id"));
            e.put("name", c.getString("name"));
            e.put("pic", s.img(c.getString("pic")));
            e.put("sale", String.valueOf(shopsInCategory("classes", c.getString("id"))));
            classes.add(e);
        }
        o.put("class", classes);

        JSONArray img = new JSONArray();
        JSONArray video = new JSONArray();
        for (JSONObject b : s.banners) {
            JSONObject e = bannerJson(b);
            if ("1".equals(b.getString("videos"))) {
                video.add(e);
            } else {
                img.add(e);
            }
        }
        o.put("img", img);
        o.put("video", video);

        JSONArray project = new JSONArray();
        for (JSONObject p : s.projects) {
            JSONObject e = new JSONObject(true);
            e.put("id", p.getString("id"));
            e.put("name", p.getString("name"));
            e.put("pic", s.img(p.getString("pic")));
            project.add(e);
        }
        o.put("project", project);

        String slae = r.p("slae");
        String order = slae.equals("1") ? "1" : slae.equals("3") ? "0" : "2";
        List<JSONObject> shops = shopsInCity(cityId);
        sortShops(shops, order, lat, lng);
        o.put("list", shopArray(page(shops, r.p("page")), lat, lng));

        o.put("vouchers", popupVouchers(r, cityId));
        return Reply.ok(o, "获取成功");
    }

    private JSONObject bannerJson(JSONObject b) {
        JSONObject e = new JSONObject(true);
        e.put("id", b.getString("id"));
        e.put("title", b.getString("title"));
        e.put("pic", s.img(b.getString("pic")));
        e.put("shop_id", b.getString("shop_id"));
        e.put("url", s.page("banner/" + b.getString("id")));
        e.put("videos", b.getString("videos"));
        String v = b.getString("video");
        e.put("video", v == null ? "" : (v.startsWith("http") ? v : s.base + v));
        return e;
    }

    /**
     * The daily voucher popup on the home page (page 1 only): the popup vouchers for this city that the
     * user has not claimed yet, shown to a logged-in user once a day; without a login on every visit.
     */
    private JSONArray popupVouchers(BackendServer.Req r, String cityId) {
        JSONArray arr = new JSONArray();
        if (!r.p("page").equals("1") && !r.p("page").isEmpty()) {
            return arr;
        }
        JSONObject u = s.userBySession(r.p("session_key"));
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        if (u != null && today.equals(u.getString("popup_date"))) {
            return arr;
        }
        for (JSONObject t : s.voucherTpls) {
            if (!"1".equals(t.getString("popup"))) {
                continue;
            }
            if (!"0".equals(t.getString("cityid")) && !t.getString("cityid").equals(cityId)) {
                continue;
            }
            if (u != null && s.hasVoucher(u.getString("id"), t.getString("id"))) {
                continue;
            }
            JSONObject e = new JSONObject(true);
            e.put("id", t.getString("id"));
            e.put("name", t.getString("name"));
            e.put("bmoney", t.getString("price"));
            e.put("amoney", t.getString("full"));
            e.put("out_time", Store.dateText(Store.unixNow() + Long.parseLong(t.getString("days")) * 86400L));
            arr.add(e);
        }
        if (u != null && !arr.isEmpty()) {
            u.put("popup_date", today);
        }
        return arr;
    }

    private boolean hasSpecialGoods(JSONObject shop) {
        JSONArray classes = shop.getJSONArray("goods_class");
        for (int i = 0; i < classes.size(); i++) {
            JSONArray goods = classes.getJSONObject(i).getJSONArray("goods");
            for (int j = 0; j < goods.size(); j++) {
                if (Store.dec(goods.getJSONObject(j).getString("special_offer")).signum() != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean matchesKeyword(JSONObject shop, String like) {
        if (shop.getString("shop_name").contains(like)) {
            return true;
        }
        JSONArray classes = shop.getJSONArray("goods_class");
        for (int i = 0; i < classes.size(); i++) {
            JSONArray goods = classes.getJSONObject(i).getJSONArray("goods");
            for (int j = 0; j < goods.size(); j++) {
                if (goods.getJSONObject(j).getString("name").contains(like)) {
                    return true;
                }
            }
        }
        for (JSONObject c : s.categories) {
            if (c.getString("name").contains(like) && shop.getJSONArray("classes").contains(c.getString("id"))) {
                return true;
            }
        }
        return false;
    }

    private Reply takeoutShop(BackendServer.Req r) {
        String lat = r.p("lat");
        String lng = r.p("lng");
        String classId = r.p("classid");
        String cateTwo = r.p("cate_two");
        String like = r.p("like").trim();
        String distribution = r.p("distribution");
        String reduction = r.p("reduction");
        List<JSONObject> all = shopsInCity(r.p("city_id"));
        List<JSONObject> shops = new ArrayList<>();
        for (JSONObject shop : all) {
            if (!none(classId) && !shop.getJSONArray("classes").contains(classId)) {
                continue;
            }
            if (!none(cateTwo) && !shop.getJSONArray("sub_classes").contains(cateTwo)) {
                continue;
            }
            if (!none(like) && !matchesKeyword(shop, like)) {
                continue;
            }
            if ((distribution.equals("1") || distribution.equals("2")) && !distribution.equals(shop.getString("distribution"))) {
                continue;
            }
            if (distribution.equals("3") && Store.dec(shop.getString("feright_price")).signum() != 0) {
                continue;
            }
            if (reduction.equals("1") && Store.reductionText(shop).equals("暂无活动")) {
                continue;
            }
            if (reduction.equals("2") && !hasSpecialGoods(shop)) {
                continue;
            }
            if (reduction.equals("3") && Store.dec(shop.getString("smoney")).signum() <= 0) {
                continue;
            }
            shops.add(shop);
        }
        sortShops(shops, r.p("order"), lat, lng);
        JSONObject o = new JSONObject(true);
        o.put("list", shopArray(page(shops, r.p("page")), lat, lng));
        JSONArray recommended = new JSONArray();
        if (r.p("page").equals("1") || r.p("page").isEmpty()) {
            List<JSONObject> top = new ArrayList<>(all);
            sortShops(top, "1", lat, lng);
            recommended = shopArray(top.subList(0, Math.min(3, top.size())), lat, lng);
        }
        o.put("recommended", recommended);
        o.put("class", subCategoryArray(classId));
        return Reply.ok(o, "获取成功");
    }

    private JSONArray subCategoryArray(String classId) {
        JSONArray arr = new JSONArray();
        for (JSONObject c : s.categories) {
            if (!classId.isEmpty() && !classId.equals(c.getString("id"))) {
                continue;
            }
            JSONArray sons = c.getJSONArray("sons");
            for (int i = 0; i < sons.size(); i++) {
                JSONObject son = sons.getJSONObject(i);
                JSONObject e = new JSONObject(true);
                e.put("id", son.getString("id"));
                e.put("name", son.getString("name"));
                e.put("sale", String.valueOf(shopsInCategory("sub_classes", son.getString("id"))));
                e.put("pic", s.img("cate_" + son.getString("id") + ".png"));
                arr.add(e);
            }
        }
        return arr;
    }

    private Reply subCategories(BackendServer.Req r) {
        return Reply.ok(subCategoryArray(r.p("classid")), "获取成功");
    }

    private Reply projectShop(BackendServer.Req r) {
        JSONObject p = Store.byId(s.projects, r.p("project"));
        if (p == null) {
            throw fail("专题不存在");
        }
        List<JSONObject> shops = new ArrayList<>();
        JSONArray ids = p.getJSONArray("shops");
        for (int i = 0; i < ids.size(); i++) {
            JSONObject shop = s.shop(ids.getString(i));
            if (shop != null) {
                shops.add(shop);
            }
        }
        sortShops(shops, "2", r.p("lat"), r.p("lng"));
        return Reply.ok(shopArray(page(shops, r.p("page")), r.p("lat"), r.p("lng")), "获取成功");
    }

    private JSONObject shopVoucherTpl(String shopId) {
        for (JSONObject t : s.voucherTpls) {
            if ("2".equals(t.getString("type")) && shopId.equals(t.getString("shop_id"))) {
                return t;
            }
        }
        return null;
    }

    private Reply shopDesc(BackendServer.Req r) {
        JSONObject shop = s.shop(r.p("shop_id"));
        if (shop == null) {
            throw fail("商家不存在");
        }
        String lat = r.p("lat");
        String lng = r.p("lng");
        JSONObject o = new JSONObject(true);

        JSONObject list = s.shopJson(shop, lat, lng);
        list.put("pmoney", shop.getString("pmoney"));
        list.put("distance", shop.getString("send_km"));
        list.put("shop_lat", shop.getString("lat"));
        list.put("shop_lng", shop.getString("lng"));
        list.put("jude_num", shop.getString("jude_num"));
        o.put("list", list);

        JSONObject tpl = shopVoucherTpl(shop.getString("id"));
        JSONObject desc = new JSONObject(true);
        desc.put("address", shop.getString("address"));
        desc.put("distribution", shop.getString("distribution"));
        desc.put("name", tpl == null ? "暂无优惠券" : "满" + tpl.getString("full") + "元可用" + tpl.getString("price") + "元代金券");
        StringBuilder name2 = new StringBuilder();
        if (Store.dec(shop.getString("smoney")).signum() > 0) {
            name2.append("新用户立减").append(shop.getString("smoney")).append("元");
        }
        String red = Store.reductionText(shop);
        if (!red.equals("暂无活动")) {
            if (name2.length() > 0) {
                name2.append("；");
            }
            name2.append(red);
        }
        desc.put("name2", name2.length() == 0 ? "暂无活动" : name2.toString());
        desc.put("shop_tel", shop.getString("shop_tel"));
        desc.put("is_open", Store.openNow(shop) ? "1" : "0");
        desc.put("smoney", shop.getString("smoney"));
        desc.put("open_time", shop.getString("open_time"));
        desc.put("stop_time", shop.getString("stop_time"));
        o.put("desc", desc);

        String classId = r.p("classid");
        JSONArray classes = new JSONArray();
        JSONArray goodsClasses = shop.getJSONArray("goods_class");
        for (int i = 0; i < goodsClasses.size(); i++) {
            JSONObject c = goodsClasses.getJSONObject(i);
            if (!none(classId) && !classId.equals(c.getString("id"))) {
                continue;
            }
            JSONObject ce = new JSONObject(true);
            ce.put("id", c.getString("id"));
            ce.put("name", c.getString("name"));
            JSONArray goodsOut = new JSONArray();
            JSONArray goods = c.getJSONArray("goods");
            for (int j = 0; j < goods.size(); j++) {
                goodsOut.add(goodsJson(goods.getJSONObject(j)));
            }
            ce.put("son", goodsOut);
            classes.add(ce);
        }
        o.put("class", classes);

        if (tpl == null) {
            o.put("vouchers", "");
        } else {
            JSONObject v = new JSONObject(true);
            v.put("id", tpl.getString("id"));
            v.put("name", tpl.getString("name"));
            v.put("bmoney", tpl.getString("price"));
            v.put("amoney", tpl.getString("full"));
            o.put("vouchers", v);
        }
        JSONArray rules = shop.getJSONArray("reductions");
        o.put("reduction", rules == null ? new JSONArray() : rules);
        return Reply.ok(o, "获取成功");
    }

    private JSONObject goodsJson(JSONObject g) {
        JSONObject e = new JSONObject(true);
        e.put("id", g.getString("id"));
        e.put("name", g.getString("name"));
        e.put("price", g.getString("price"));
        e.put("special_offer", g.getString("special_offer"));
        e.put("price_num", g.getString("price_num"));
        e.put("boxes_money", g.getString("boxes_money"));
        e.put("sale", g.getString("sale"));
        e.put("pic", s.img(g.getString("pic")));
        e.put("url", s.page("goods/" + g.getString("id")));
        JSONArray sons = new JSONArray();
        JSONArray src = g.getJSONArray("son");
        if (src != null) {
            for (int k = 0; k < src.size(); k++) {
                JSONObject son = src.getJSONObject(k);
                JSONObject se = new JSONObject(true);
                se.put("goods_id", g.getString("id"));
                se.put("id", son.getString("id"));
                se.put("name", son.getString("name"));
                se.put("price", son.getString("price"));
                sons.add(se);
            }
        }
        e.put("son", sons);
        return e;
    }

    private List<JSONObject> shopEvaluationList(String shopId) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject e : s.evaluations) {
            if (e.getString("shop_id").equals(shopId)) {
                list.add(e);
            }
        }
        return reversed(list);
    }

    private JSONObject evaluationJson(JSONObject e) {
        JSONObject u = Store.byId(s.users, e.getString("uid"));
        JSONObject shop = s.shop(e.getString("shop_id"));
        JSONObject o = new JSONObject(true);
        o.put("id", e.getString("id"));
        o.put("num", e.getString("num"));
        o.put("headimg", u == null ? "" : s.img(u.getString("headimg")));
        o.put("nickname", u == null ? "匿名用户" : u.getString("nickname"));
        o.put("content", e.getString("content"));
        o.put("time", e.getString("time"));
        o.put("shophf", e.getString("shophf"));
        o.put("shoptime", e.getString("shoptime"));
        o.put("hcontent", e.getString("shophf"));
        o.put("htime", e.getString("shoptime"));
        o.put("otype", e.getString("shophf").isEmpty() ? "0" : "1");
        o.put("shop_name", shop == null ? "" : shop.getString("shop_name"));
        o.put("shop_id", e.getString("shop_id"));
        o.put("tags", tagNames(e.getString("tags")));
        return o;
    }

    private String tagNames(String ids) {
        StringBuilder sb = new StringBuilder();
        if (ids == null) {
            return "";
        }
        for (String id : ids.split(",")) {
            JSONObject t = Store.byId(s.tags, id.trim());
            if (t != null) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(t.getString("name"));
            }
        }
        return sb.toString();
    }

    private Reply shopEvaluationSummary(BackendServer.Req r) {
        String shopId = r.p("shop_id");
        if (s.shop(shopId) == null) {
            throw fail("商家不存在");
        }
        List<JSONObject> all = shopEvaluationList(shopId);
        int good = 0;
        int ordinary = 0;
        int bad = 0;
        for (JSONObject e : all) {
            int n = Integer.parseInt(e.getString("num"));
            if (n >= 4) {
                good++;
            } else if (n == 3) {
                ordinary++;
            } else {
                bad++;
            }
        }
        JSONArray evaluation = new JSONArray();
        for (JSONObject e : page(all, "1")) {
            evaluation.add(evaluationJson(e));
        }
        JSONObject counts = new JSONObject(true);
        counts.put("good", String.valueOf(good));
        counts.put("ordinary", String.valueOf(ordinary));
        counts.put("nogood", String.valueOf(bad));
        counts.put("znum", String.valueOf(s.shopStars(shopId)));
        JSONObject o = new JSONObject(true);
        o.put("evaluation", evaluation);
        o.put("list", counts);
        return Reply.ok(o, "获取成功");
    }

    private Reply shopEvaluations(BackendServer.Req r) {
        JSONArray arr = new JSONArray();
        for (JSONObject e : page(shopEvaluationList(r.p("shop_id")), r.p("page"))) {
            arr.add(evaluationJson(e));
        }
        return Reply.ok(arr, "获取成功");
    }

    // ================================================================ vouchers

    private JSONObject userVoucherJson(JSONObject uv) {
        JSONObject t = Store.byId(s.voucherTpls, uv.getString("vid"));
        JSONObject shop = s.shop(t.getString("shop_id"));
        JSONObject o = new JSONObject(true);
        o.put("id", uv.getString("id"));
        o.put("vid", t.getString("id"));
        o.put("type", t.getString("type"));
        o.put("name", t.getString("name"));
        o.put("shopName", shop == null ? "平台通用" : shop.getString("shop_name"));
        o.put("price", t.getString("price"));
        o.put("fullPrice", t.getString("full"));
        o.put("date", uv.getString("date"));
        o.put("use", "0".equals(uv.getString("used")) && Long.parseLong(uv.getString("date")) > Store.unixNow());
        o.put("cityid", t.getString("cityid"));
        o.put("shop_id", t.getString("shop_id"));
        o.put("offer", t.getString("offer"));
        o.put("reduction", t.getString("reduction"));
        return o;
    }

    /** The user's unused vouchers (expired ones included, with use false), newest first. */
    private Reply myVouchers(BackendServer.Req r) {
        JSONObject u = user(r, "uid");
        JSONArray arr = new JSONArray();
        for (JSONObject uv : reversed(s.userVouchers)) {
            if (uv.getString("uid").equals(u.getString("id")) && "0".equals(uv.getString("used"))) {
                arr.add(userVoucherJson(uv));
            }
        }
        return Reply.ok(arr, "获取成功");
    }

    private Reply claimShopVoucher(BackendServer.Req r) {
        JSONObject u = user(r, "uid");
        JSONObject t = Store.byId(s.voucherTpls, r.p("vouchersid"));
        if (t == null) {
            throw fail("优惠券不存在");
        }
        if (s.hasVoucher(u.getString("id"), t.getString("id"))) {
            throw fail("您已领取过该优惠券");
        }
        return Reply.ok(userVoucherJson(s.newUserVoucher(u.getString("id"), t)), "领取成功");
    }

    private Reply claimPopupVouchers(BackendServer.Req r) {
        JSONObject u = user(r, "uid");
        JSONArray claimed = new JSONArray();
        for (String id : r.p("vouchersid").split(",")) {
            JSONObject t = Store.byId(s.voucherTpls, id.trim());
            if (t == null || !"1".equals(t.getString("popup")) || s.hasVoucher(u.getString("id"), t.getString("id"))) {
                continue;
            }
            claimed.add(userVoucherJson(s.newUserVoucher(u.getString("id"), t)));
        }
        if (claimed.isEmpty()) {
            throw fail("您已领取过了");
        }
        return Reply.ok(claimed, "领取成功");
    }

    private Reply judgeNewUser(BackendServer.Req r) {
        JSONObject u = user(r, "uid");
        boolean isNew = s.isNewUser(u, r.p("uuid"));
        JSONObject o = new JSONObject(true);
        o.put("is_new", isNew ? "1" : "0");
        return Reply.ok(o, isNew ? "新用户" : "老用户");
    }

    // ================================================================ orders

    private Reply submitOrder(BackendServer.Req r) {
        JSONObject u = user(r, "uid");
        JSONObject shop = s.shop(r.p("shop_id"));
        if (shop == null) {
            throw fail("商家不存在");
        }
        if (!Store.openNow(shop)) {
            throw fail("商家休息中，暂不接单");
        }
        String payType = r.p("type");
        if (!payType.equals("1") && !payType.equals("2") && !payType.equals("3")) {
            throw fail("请选择支付方式");
        }

        // delivery address: the chosen address (hid), else the posted text and position
        JSONObject addr = null;
        if (!none(r.p("hid"))) {
            addr = Store.byId(s.addresses, r.p("hid"));
            if (addr == null || !addr.getString("uid").equals(u.getString("id"))) {
                throw fail("收货地址不存在，请重新选择");
            }
        }
        String addressText = addr != null ? addr.getString("address") + addr.getString("detailedAddress") : r.p("address");
        if (addressText.trim().isEmpty()) {
            throw fail("请选择收货地址");
        }
        String userLat = addr != null ? addr.getString("lat") : r.p("lat");
        String userLng = addr != null ? addr.getString("lng") : r.p("lng");
        long dist = Store.distanceTo(shop, userLat, userLng);
        if (dist >= 0 && dist > Store.dec(shop.getString("send_km")).multiply(new BigDecimal(1000)).longValue()) {
            throw fail("收货地址超出商家配送范围");
        }

        // goods
        JSONArray desc;
        try {
            desc = JSON.parseArray(r.p("good_desc"));
        } catch (JSONException e) {
            throw fail("商品信息有误");
        }
        if (desc == null || desc.isEmpty()) {
            throw fail("请选择商品");
        }
        JSONArray lines = new JSONArray();
        List<JSONObject> specials = new ArrayList<>();
        BigDecimal food = BigDecimal.ZERO;
        BigDecimal box = BigDecimal.ZERO;
        int count = 0;
        for (int i = 0; i < desc.size(); i++) {
            JSONObject d = desc.getJSONObject(i);
            String goodsId = d.getString("id") != null ? d.getString("id") : d.getString("goods_id");
            JSONObject g = goodsId == null ? null : s.goods(shop, goodsId);
            if (g == null) {
                throw fail("商品已下架：" + d.getString("name"));
            }
            int num;
            try {
                num = Integer.parseInt(d.getString(d.containsKey("num") ? "num" : "count"));
            } catch (RuntimeException e) {
                num = 0;
            }
            if (num <= 0) {
                throw fail("商品数量有误：" + g.getString("name"));
            }
            count += num;
            box = box.add(Store.dec(g.getString("boxes_money")).multiply(new BigDecimal(num)));
            JSONObject line = new JSONObject(true);
            line.put("id", g.getString("id"));
            line.put("name", g.getString("name"));
            line.put("num", String.valueOf(num));
            String gid = d.getString("gid") == null ? "" : d.getString("gid");
            if (!gid.isEmpty()) {
                JSONObject spec = null;
                JSONArray sons = g.getJSONArray("son");
                for (int k = 0; sons != null && k < sons.size(); k++) {
                    if (sons.getJSONObject(k).getString("id").equals(gid)) {
                        spec = sons.getJSONObject(k);
                    }
                }
                if (spec == null) {
                    throw fail("商品规格已下架：" + g.getString("name"));
                }
                BigDecimal m = Store.dec(spec.getString("price")).multiply(new BigDecimal(num));
                food = food.add(m);
                line.put("gid", gid);
                line.put("gid_name", spec.getString("name"));
                line.put("price", spec.getString("price"));
                line.put("money", Store.money(m));
            } else if (Store.dec(g.getString("special_offer")).signum() != 0) {
                line.put("gid", "");
                line.put("gid_name", "");
                line.put("price", g.getString("price"));
                line.put("_goods", g);
                specials.add(line);
            } else {
                BigDecimal m = Store.dec(g.getString("price")).multiply(new BigDecimal(num));
                food = food.add(m);
                line.put("gid", "");
                line.put("gid_name", "");
                line.put("price", g.getString("price"));
                line.put("money", Store.money(m));
            }
            lines.add(line);
        }
        // special offers, as the cart counts them
        specials.sort((a, b) -> Integer.compare(Integer.parseInt(a.getString("id")), Integer.parseInt(b.getString("id"))));
        int shopLimit = Integer.parseInt(shop.getString("price_num"));
        if (shopLimit == 0) {
            shopLimit = 10000;
        }
        int used = 0;
        for (JSONObject line : specials) {
            JSONObject g = (JSONObject) line.remove("_goods");
            int num = Integer.parseInt(line.getString("num"));
            int limit = Integer.parseInt(g.getString("price_num"));
            if (limit == 0) {
                limit = 10000;
            }
            int cheap = Math.min(num, limit);
            used += cheap;
            if (used > shopLimit) {
                int over = used - shopLimit;
                cheap = over < cheap ? cheap - over : 0;
            }
            BigDecimal m = Store.dec(g.getString("price")).multiply(new BigDecimal(cheap))
                    .add(Store.dec(g.getString("special_offer")).multiply(new BigDecimal(num - cheap)));
            food = food.add(m);
            line.put("tejia_num", String.valueOf(cheap));
            line.put("yuanjia", g.getString("special_offer"));
            line.put("money", Store.money(m));
        }
        if (food.compareTo(Store.dec(shop.getString("price"))) < 0) {
            throw fail("未达到起送价¥" + shop.getString("price"));
        }

        BigDecimal delivery = Store.dec(shop.getString("feright_price"));
        BigDecimal express = r.p("tekuai").equals("1") ? Store.dec(shop.getString("block_price")) : BigDecimal.ZERO;
        BigDecimal manjian = BigDecimal.ZERO;
        JSONArray rules = shop.getJSONArray("reductions");
        if ("1".equals(shop.getString("jude_num")) && rules != null) {
            for (int i = 0; i < rules.size(); i++) {
                JSONObject rule = rules.getJSONObject(i);
                if (food.compareTo(Store.dec(rule.getString("amoney"))) >= 0 && Store.dec(rule.getString("bmoney")).compareTo(manjian) > 0) {
                    manjian = Store.dec(rule.getString("bmoney"));
                }
            }
        }

        // voucher or new-user discount
        JSONObject voucher = null;
        BigDecimal voucherMoney = BigDecimal.ZERO;
        BigDecimal newUserMoney = BigDecimal.ZERO;
        boolean wantsNewUser = Store.dec(r.p("v_order")).signum() > 0;
        if (!none(r.p("vid"))) {
            if (wantsNewUser) {
                throw fail("优惠券不能与新人立减优惠同时使用");
            }
            voucher = Store.byId(s.userVouchers, r.p("vid"));
            if (voucher == null || !voucher.getString("uid").equals(u.getString("id")) || !"0".equals(voucher.getString("used"))) {
                throw fail("该优惠券不可用");
            }
            JSONObject t = Store.byId(s.voucherTpls, voucher.getString("vid"));
            if (Long.parseLong(voucher.getString("date")) <= Store.unixNow()) {
                throw fail("该优惠券已过期！");
            }
            if (!"0".equals(t.getString("cityid")) && !t.getString("cityid").equals(shop.getString("city_id"))) {
                throw fail("当前城市不可使用该优惠券");
            }
            if (!"1".equals(t.getString("type")) && !t.getString("shop_id").equals(shop.getString("id"))) {
                throw fail("非下单商家不可使用");
            }
            if (food.compareTo(Store.dec(t.getString("full"))) < 0) {
                throw fail("未达到满减金额");
            }
            voucherMoney = Store.dec(t.getString("price"));
        } else if (wantsNewUser) {
            if (!s.isNewUser(u, r.p("uuid"))) {
                throw fail("您已不是新用户，不能享受新用户立减");
            }
            newUserMoney = Store.dec(shop.getString("smoney"));
        }

        BigDecimal total = food.add(box).add(delivery).add(express).subtract(manjian).subtract(voucherMoney).subtract(newUserMoney);
        if (total.signum() < 0) {
            total = BigDecimal.ZERO;
        }
        if (Store.dec(r.p("price")).subtract(total).abs().compareTo(new BigDecimal("0.01")) > 0) {
            System.out.println("[backend] takeout_order_addn: posted price " + r.p("price") + ", charged " + Store.money(total));
        }

        if (payType.equals("3")) {
            checkTradePassword(u, r.p("trading"));
            if (Store.dec(u.getString("balance")).compareTo(total) < 0) {
                throw fail("余额不足");
            }
        }

        JSONObject o = new JSONObject(true);
        String id = s.nextId();
        o.put("id", id);
        o.put("order_sn", "WM" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + id);
        o.put("uid", u.getString("id"));
        o.put("shop_id", shop.getString("id"));
        o.put("shop_name", shop.getString("shop_name"));
        o.put("shop_pic", shop.getString("pic"));
        o.put("shop_tel", shop.getString("shop_tel"));
        o.put("distribution", shop.getString("distribution"));
        o.put("created", System.currentTimeMillis());
        o.put("goods", lines);
        o.put("good_num", String.valueOf(count));
        o.put("food", Store.money(food));
        o.put("box", Store.money(box));
        o.put("delivery", Store.money(delivery));
        o.put("express", Store.money(express));
        o.put("manjian", Store.money(manjian));
        o.put("voucher_money", Store.money(voucherMoney));
        o.put("voucher_name", voucher == null ? "" : r.p("vname"));
        o.put("new_user_money", Store.money(newUserMoney));
        o.put("total", Store.money(total));
        o.put("vid", voucher == null ? "" : voucher.getString("id"));
        o.put("paytype", payType);
        o.put("paid", "0");
        o.put("order_type", "0");
        o.put("user_refund", "0");
        o.put("reminder", "0");
        o.put("ecaluation", "0");
        o.put("marki", "0");
        o.put("ptel", "0");
        o.put("pname", "");
        o.put("address", addressText);
        o.put("name", addr != null ? addr.getString("name") : u.getString("nickname"));
        o.put("phone", addr != null ? addr.getString("phone") : r.p("utel"));
        o.put("userlat", userLat);
        o.put("userlng", userLng);
        o.put("desc", r.p("desc"));
        o.put("deliverytime", r.p("deliverytime"));
        o.put("uuid", r.p("uuid"));
        o.put("history", new JSONArray());
        o.put("state_time", System.currentTimeMillis());
        s.orders.add(o);
        history(o, "订单已提交", "等待支付");

        if (payType.equals("3")) {
            addBalance(u, total.negate());
            markPaid(o);
            JSONObject answer = orderJson(o);
            answer.put("balance", u.getString("balance"));
            return Reply.ok(answer, "支付成功");
        }
        if (payType.equals("1")) {
            return Reply.ok(alipayOrderInfo(o.getString("order_sn"), total, shop.getString("shop_name") + "外卖订单"), "下单成功");
        }
        return Reply.ok(wxPayMessage(o.getString("order_sn"), total), "下单成功");
    }

    private void markPaid(JSONObject o) {
        o.put("paid", "1");
        o.put("order_type", "1");
        o.put("state_time", System.currentTimeMillis());
        if (!o.getString("vid").isEmpty()) {
            JSONObject uv = Store.byId(s.userVouchers, o.getString("vid"));
            if (uv != null) {
                uv.put("used", "1");
            }
        }
        history(o, "订单已支付", "等待商家接单");
        s.addMessage(o.getString("uid"), "下单成功", "您在" + o.getString("shop_name") + "的订单（¥" + o.getString("total") + "）已支付，等待商家接单。");
    }

    private void history(JSONObject o, String name1, String name2) {
        JSONObject h = new JSONObject(true);
        h.put("name1", name1);
        h.put("name2", name2);
        h.put("time", String.valueOf(Store.unixNow()));
        o.getJSONArray("history").add(h);
    }

    private static String alipayOrderInfo(String sn, BigDecimal total, String subject) {
        JSONObject biz = new JSONObject(true);
        biz.put("out_trade_no", sn);
        biz.put("total_amount", Store.money(total));
        biz.put("subject", subject);
        biz.put("product_code", "QUICK_MSECURITY_PAY");
        try {
            // Alipay expects sign to be an RSA2 signature over the request parameters, made with
            // the merchant's key. In this stub sign is only the MD5 of the order number and total,
            // and app_id is fixed, so the string would not pass Alipay's check.
            return "app_id=2021000000000000&method=alipay.trade.app.pay&charset=utf-8&version=1.0"
                    + "&timestamp=" + URLEncoder.encode(Store.nowText(), "UTF-8")
                    + "&biz_content=" + URLEncoder.encode(biz.toJSONString(), "UTF-8")
                    + "&sign_type=RSA2&sign=" + Store.md5(sn + total);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject wxPayMessage(String sn, BigDecimal total) {
        JSONObject w = new JSONObject(true);
        w.put("appid", "wx0000000000000000");
        w.put("partnerid", "1900000000");
        // WeChat Pay issues prepayid from its unified order call and expects sign to be computed
        // over the request fields with the merchant key. In this stub prepayid is the order number
        // with a prefix, sign is the upper-case MD5 of the order number and total, and appid and
        // partnerid are fixed.
        w.put("prepayid", "wx" + sn);
        w.put("package1", "Sign=WXPay");
        w.put("package", "Sign=WXPay");
        w.put("noncestr", randomHex(16));
        w.put("timestamp", String.valueOf(Store.unixNow()));
        w.put("sign", Store.md5(sn + total).toUpperCase(Locale.ROOT));
        w.put("out_trade_no", sn);
        return w;
    }

    /** An order as the order screens read it (OutSellOrderEntity); price + shippingfee = the amount paid. */
    private JSONObject orderJson(JSONObject o) {
        JSONObject j = new JSONObject(true);
        BigDecimal total = Store.dec(o.getString("total"));
        BigDecimal fee = Store.dec(o.getString("delivery")).add(Store.dec(o.getString("express")));
        if (fee.compareTo(total) > 0) {
            fee = total;
        }
        JSONObject shop = s.shop(o.getString("shop_id"));
        j.put("id", o.getString("id"));
        j.put("order_sn", o.getString("order_sn"));
        j.put("shop_id", o.getString("shop_id"));
        j.put("shop_name", o.getString("shop_name"));
        j.put("pic", s.img(o.getString("shop_pic")));
        j.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(o.getLongValue("created"))));
        j.put("good_num", o.getString("good_num"));
        j.put("price", Store.money(total.subtract(fee)));
        j.put("shippingfee", Store.money(fee));
        j.put("total", o.getString("total"));
        j.put("order_type", o.getString("order_type"));
        j.put("user_refund", o.getString("user_refund"));
        j.put("reminder", o.getString("reminder"));
        j.put("ecaluation", o.getString("ecaluation"));
        j.put("distribution", o.getString("distribution"));
        j.put("ptel", o.getString("ptel"));
        j.put("pname", o.getString("pname"));
        j.put("marki", o.getString("marki"));
        j.put("shop_tel", o.getString("shop_tel"));
        j.put("url", s.page("order/" + o.getString("id")));
        j.put("shoplat", shop == null ? "" : shop.getString("lat"));
        j.put("shoplng", shop == null ? "" : shop.getString("lng"));
        j.put("userlat", o.getString("userlat"));
        j.put("userlng", o.getString("userlng"));
        j.put("address", o.getString("address"));
        j.put("paytype", o.getString("paytype"));
        j.put("goods", o.getJSONArray("goods"));
        return j;
    }

    private JSONObject ownOrder(JSONObject u, String id) {
        JSONObject o = Store.byId(s.orders, id);
        if (o == null || !o.getString("uid").equals(u.getString("id"))) {
            throw fail("订单不存在");
        }
        return o;
    }

    /** The user's paid orders, newest first (unpaid Alipay/WeChat orders are not listed). */
    private Reply userOrders(BackendServer.Req r) {
        JSONObject u = user(r, "uid");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject o : reversed(s.ordersOf(u.getString("id")))) {
            if ("1".equals(o.getString("paid"))) {
                list.add(o);
            }
        }
        JSONArray arr = new JSONArray();
        for (JSONObject o : page(list, r.p("page"))) {
            arr.add(orderJson(o));
        }
        return Reply.ok(arr, "获取成功");
    }

    private Reply remind(BackendServer.Req r) {
        JSONObject u = user(r, "uid");
        JSONObject o = ownOrder(u, r.p("orderid"));
        String t = o.getString("order_type");
        if (!t.equals("2") && !t.equals("6") && !t.equals("8")) {
            throw fail("当前订单状态不能催单");
        }
        if (!"0".equals(o.getString("reminder"))) {
            throw fail("您已经催过单了");
        }
        o.put("reminder", "1");
        history(o, "您已催单", "已提醒商家和骑手尽快为您送达");
        return Reply.ok(orderJson(o), "催单成功");
    }

    private Reply requestRefund(BackendServer.Req r) {
        JSONObject u = user(r, "uid");
        JSONObject o = ownOrder(u, r.p("orderid"));
        String t = o.getString("order_type");
        if (!"1".equals(o.getString("paid")) || t.equals("4") || t.equals("8") || t.equals("9")) {
            throw fail("当前订单状态不能申请退款");
        }
        if (!"0".equals(o.getString("user_refund"))) {
            throw fail("已申请过退款");
        }
        o.put("user_refund", "1");
        history(o, "申请退款", "等待商家处理");
        return Reply.ok(orderJson(o), "已提交退款申请");
    }

    private Reply orderStates(BackendServer.Req r) {
        JSONObject u = user(r, "uid");
        JSONObject o = ownOrder(u, r.p("orderid"));
        JSONArray arr = new JSONArray();
        JSONArray h = o.getJSONArray("history");
        for (int i = h.size() - 1; i >= 0; i--) {
            arr.add(h.getJSONObject(i));
        }
        return Reply.ok(arr, "获取成功");
    }

    /**
     * Where the courier is: on the way to the shop (order_type 6) or from the shop to the user (8), moving
     * along a straight line over 10 minutes from the last state change; else at the courier's station.
     */
    private Reply courierPosition(BackendServer.Req r) {
        JSONObject u = user(r, "uid");
        JSONObject c = Store.byId(s.couriers, r.p("qid"));
        if (c == null) {
            throw fail("配送员不存在");
        }
        double lat = Double.parseDouble(c.getString("lat"));
        double lng = Double.parseDouble(c.getString("lng"));
        for (JSONObject o : reversed(s.ordersOf(u.getString("id")))) {
            if (!c.getString("id").equals(o.getString("marki"))) {
                continue;
            }
            String t = o.getString("order_type");
            JSONObject shop = s.shop(o.getString("shop_id"));
            if (shop == null || (!t.equals("6") && !t.equals("8"))) {
                continue;
            }
            double f = Math.min(1.0, (System.currentTimeMillis() - o.getLongValue("state_time")) / 600000.0);
            double sLat = Double.parseDouble(shop.getString("lat"));
            double sLng = Double.parseDouble(shop.getString("lng"));
            double fromLat = t.equals("6") ? lat : sLat;
            double fromLng = t.equals("6") ? lng : sLng;
            double toLat = sLat;
            double toLng = sLng;
            if (t.equals("8")) {
                toLat = Store.dec(o.getString("userlat")).doubleValue();
                toLng = Store.dec(o.getString("userlng")).doubleValue();
                if (toLat == 0 && toLng == 0) {
                    toLat = sLat;
                    toLng = sLng;
                }
            }
            lat = fromLat + (toLat - fromLat) * f;
            lng = fromLng + (toLng - fromLng) * f;
            break;
        }
        JSONObject o = new JSONObject(true);
        o.put("lat", String.format(Locale.ROOT, "%.6f", lat));
        o.put("lan", String.format(Locale.ROOT, "%.6f", lng));
        o.put("name", c.getString("name"));
        o.put("tel", c.getString("tel"));
        return Reply.ok(o, "获取成功");
    }

    private Reply evaluate(BackendServer.Req r) {
        if (r.p("type").equals("1")) {
            JSONArray arr = new JSONArray();
            for (JSONObject t : s.tags) {
                JSONObject e = new JSONObject(true);
                e.put("id", t.getString("id"));
                e.put("name", t.getString("name"));
                arr.add(e);
            }
            return Reply.ok(arr, "获取成功");
        }
        if (!r.p("type").equals("2")) {
            throw fail("参数错误");
        }
        JSONObject u = user(r, "uid");
        JSONObject o = ownOrder(u, r.p("order_id"));
        if (!"9".equals(o.getString("order_type")) || !"0".equals(o.getString("ecaluation"))) {
            throw fail("该订单不能评价");
        }
        int num;
        try {
            num = Integer.parseInt(r.p("num").trim());
        } catch (NumberFormatException e) {
            num = 0;
        }
        if (num < 1 || num > 5) {
            throw fail("请选择星级");
        }
        if (r.p("content").trim().isEmpty()) {
            throw fail("请填写评价内容");
        }
        JSONObject e = new JSONObject(true);
        e.put("id", s.nextId());
        e.put("uid", u.getString("id"));
        e.put("shop_id", o.getString("shop_id"));
        e.put("order_id", o.getString("id"));
        e.put("num", String.valueOf(num));
        e.put("content", r.p("content"));
        e.put("tags", r.p("eid"));
        e.put("courier", r.p("pid"));
        e.put("time", Store.nowText());
        e.put("shophf", "");
        e.put("shoptime", "");
        s.evaluations.add(e);
        o.put("ecaluation", "1");
        return Reply.ok(evaluationJson(e), "评价成功");
    }

    private Reply myEvaluations(BackendServer.Req r) {
        JSONObject u = user(r, "uid");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject e : reversed(s.evaluations)) {
            if (e.getString("uid").equals(u.getString("id"))) {
                list.add(e);
            }
        }
        JSONArray arr = new JSONArray();
        for (JSONObject e : page(list, r.p("page"))) {
            arr.add(evaluationJson(e));
        }
        return Reply.ok(arr, "获取成功");
    }

    /** Withdraws one's own evaluation while the shop has not replied; its order can be evaluated again. */
    private Reply deleteEvaluation(BackendServer.Req r) {
        JSONObject u = user(r, "uid");
        JSONObject e = Store.byId(s.evaluations, r.p("id"));
        if (e == null || !e.getString("uid").equals(u.getString("id"))) {
            throw fail("评价不存在");
        }
        if (!e.getString("shophf").isEmpty()) {
            throw fail("商家已回复，不能撤回");
        }
        s.evaluations.remove(e);
        JSONObject o = Store.byId(s.orders, e.getString("order_id"));
        if (o != null) {
            o.put("ecaluation", "0");
        }
        return Reply.ok("", "撤回成功");
    }

    // ================================================================ addresses

    private JSONObject addressJson(JSONObject a) {
        JSONObject o = new JSONObject(true);
        for (String key : new String[]{"id", "name", "phone", "address", "detailedAddress", "lat", "lng"}) {
            o.put(key, a.getString(key));
        }
        return o;
    }

    /** type 1 add, 2 edit (did = id), 3 delete (did = id), 4 list. */
    private Reply address(BackendServer.Req r) {
        JSONObject u = user(r, "uid");
        String type = r.p("type");
        if (type.equals("4")) {
            JSONArray arr = new JSONArray();
            for (JSONObject a : s.addresses) {
                if (a.getString("uid").equals(u.getString("id"))) {
                    arr.add(addressJson(a));
                }
            }
            return Reply.ok(arr, "获取成功");
        }
        if (type.equals("1") || type.equals("2")) {
            if (r.p("name").trim().isEmpty() || r.p("tel").trim().isEmpty() || r.p("address").trim().isEmpty()) {
                throw fail("请填写完整的收货信息");
            }
            JSONObject a;
            if (type.equals("1")) {
                a = new JSONObject(true);
                a.put("id", s.nextId());
                a.put("uid", u.getString("id"));
                s.addresses.add(a);
            } else {
                a = ownAddress(u, r.p("did"));
            }
            a.put("name", r.p("name").trim());
            a.put("phone", r.p("tel").trim());
            a.put("address", r.p("address").trim());
            a.put("detailedAddress", r.p("addressdesc").trim());
            a.put("lat", r.p("lat"));
            a.put("lng", r.p("lng"));
            return Reply.ok(addressJson(a), type.equals("1") ? "添加成功" : "修改成功");
        }
        if (type.equals("3")) {
            s.addresses.remove(ownAddress(u, r.p("did")));
            return Reply.ok("", "删除成功");
        }
        throw fail("参数错误");
    }

    private JSONObject ownAddress(JSONObject u, String id) {
        JSONObject a = Store.byId(s.addresses, id);
        if (a == null || !a.getString("uid").equals(u.getString("id"))) {
            throw fail("地址不存在");
        }
        return a;
    }

    // ================================================================ wallet

    private Reply myMoney(BackendServer.Req r) {
        JSONObject u = user(r, "id");
        JSONObject o = new JSONObject(true);
        o.put("balance", Store.money(Store.dec(u.getString("balance"))));
        o.put("grade", u.getString("grade"));
        o.put("integral", u.getString("integral"));
        return Reply.ok(o, "获取成功");
    }

    private Reply checkTrading(BackendServer.Req r) {
        JSONObject u = user(r, "uid");
        checkTradePassword(u, r.p("trading"));
        u.put("trading_checked", true);
        return Reply.ok("", "验证成功");
    }

    /**
     * Sets the trade password from the plain text (stored as toMD5_32, the form the other calls post). A reset
     * carries the SMS code sent to the user's phone; a change without one must follow a passed user_trading.
     */
    private Reply editTrading(BackendServer.Req r) {
        JSONObject u = user(r, "uid");
        boolean checked = Boolean.TRUE.equals(u.remove("trading_checked"));
        if (r.p("code").isEmpty() ? !checked : !codeSentTo(r, u.getString("phone"))) {
            throw fail("验证码错误");
        }
        if (r.p("trading").isEmpty()) {
            throw fail("请输入交易密码");
        }
        u.put("trading_md5", Store.md5(r.p("trading")));
        return Reply.ok("", "修改成功");
    }

    private static BigDecimal positiveMoney(String text, String message) {
        BigDecimal m = Store.dec(text);
        if (m.signum() <= 0 || m.scale() > 2) {
            throw fail(message);
        }
        return m;
    }

    /** type 1 Alipay, 2 WeChat: a pending recharge, added to the balance by POST /admin/pay. */
    private Reply recharge(BackendServer.Req r) {
        JSONObject u = user(r, "uid");
        BigDecimal money = positiveMoney(r.p("money"), "请输入正确的充值金额");
        String type = r.p("type");
        if (!type.equals("1") && !type.equals("2")) {
            throw fail("请选择支付方式");
        }
        JSONObject c = new JSONObject(true);
        String id = s.nextId();
        c.put("id", id);
        c.put("sn", "CZ" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + id);
        c.put("uid", u.getString("id"));
        c.put("money", Store.money(money));
        c.put("type", type);
        c.put("paid", "0");
        c.put("time", Store.nowText());
        s.recharges.add(c);
        JSONObject o = new JSONObject(true);
        o.put("paytype", Integer.parseInt(type));
        o.put("sn", c.getString("sn"));
        o.put("paymessage", type.equals("1")
                ? alipayOrderInfo(c.getString("sn"), money, "余额充值")
                : wxPayMessage(c.getString("sn"), money));
        return Reply.ok(o, "下单成功");
    }

    private Reply rechargeRecords(BackendServer.Req r) {
        JSONObject u = user(r, "uid");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject c : reversed(s.recharges)) {
            if (c.getString("uid").equals(u.getString("id")) && "1".equals(c.getString("paid"))) {
                list.add(c);
            }
        }
        JSONArray arr = new JSONArray();
        for (JSONObject c : page(list, r.p("page"))) {
            JSONObject e = new JSONObject(true);
            e.put("id", c.getString("id"));
            e.put("record_name", c.getString("type").equals("1") ? "支付宝充值" : "微信充值");
            e.put("money", c.getString("money"));
            e.put("time", c.getString("time"));
            arr.add(e);
        }
        JSONObject o = new JSONObject(true);
        o.put("list", arr);
        return Reply.ok(o, "获取成功");
    }

    private JSONObject newWithdrawal(JSONObject u, BigDecimal money, String card, String bank, String tel, String name) {
        JSONObject w = new JSONObject(true);
        String id = s.nextId();
        w.put("id", id);
        w.put("uid", u.getString("id"));
        w.put("money", Store.money(money));
        w.put("bank_card", card);
        w.put("bank", bank);
        w.put("tel", tel);
        w.put("name", name);
        w.put("state", "审核中");
        w.put("time", Store.nowText());
        w.put("url", s.page("withdrawal/" + id));
        s.withdrawals.add(w);
        addBalance(u, money.negate());
        s.addMessage(u.getString("id"), "提现申请已提交", "您申请提现¥" + Store.money(money) + "到" + bank + "，预计1-3个工作日到账。");
        return w;
    }

    /** type 1: withdraw to a bank card (trade password checked); type 2: the withdrawal records. */
    private Reply withdraw(BackendServer.Req r) {
        JSONObject u = user(r, "uid");
        if (r.p("type").equals("2")) {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject w : reversed(s.withdrawals)) {
                if (w.getString("uid").equals(u.getString("id"))) {
                    list.add(w);
                }
            }
            JSONArray arr = new JSONArray();
            for (JSONObject w : page(list, r.p("page"))) {
                JSONObject e = new JSONObject(true);
                for (String key : new String[]{"id", "money", "bank_card", "bank", "tel", "name", "state", "time", "url"}) {
                    e.put(key, w.getString(key));
                }
                e.put("record_name", "提现");
                arr.add(e);
            }
            return Reply.ok(arr, "获取成功");
        }
        if (!r.p("type").equals("1")) {
            throw fail("参数错误");
        }
        checkTradePassword(u, r.p("trading"));
        BigDecimal money = positiveMoney(r.p("money"), "请输入正确的提现金额");
        if (r.p("balance").trim().isEmpty() || r.p("name_balance").trim().isEmpty() || r.p("name").trim().isEmpty()) {
            throw fail("请填写完整的银行卡信息");
        }
        if (Store.dec(u.getString("balance")).compareTo(money) < 0) {
            throw fail("余额不足");
        }
        JSONObject w = newWithdrawal(u, money, r.p("balance").trim(), r.p("name_balance").trim(), r.p("tel").trim(), r.p("name").trim());
        JSONObject o = new JSONObject(true);
        o.put("id", w.getString("id"));
        o.put("balance", u.getString("balance"));
        o.put("url", w.getString("url"));
        return Reply.ok(o, "提现成功");
    }

    /** type 1 WeChat (openid), type 2 Alipay (account). */
    private Reply withdrawWx(BackendServer.Req r) {
        JSONObject u = user(r, "uid");
        String type = r.p("type");
        if (!type.equals("1") && !type.equals("2")) {
            throw fail("参数错误");
        }
        BigDecimal money = positiveMoney(r.p("money"), "请输入正确的提现金额");
        if (r.p("openid").trim().isEmpty()) {
            throw fail(type.equals("1") ? "请先绑定微信" : "请填写支付宝账号");
        }
        if (Store.dec(u.getString("balance")).compareTo(money) < 0) {
            throw fail("余额不足");
        }
        JSONObject w = newWithdrawal(u, money, r.p("openid").trim(), type.equals("1") ? "微信" : "支付宝",
                u.getString("phone"), u.getString("nickname"));
        JSONObject o = new JSONObject(true);
        o.put("id", w.getString("id"));
        o.put("balance", u.getString("balance"));
        return Reply.ok(o, "提现请求已成功提交");
    }

    /** type 2: takeaway consumption (the paid orders); type 1 (shopping) has none here. */
    private Reply consumption(BackendServer.Req r) {
        JSONObject u = user(r, "uid");
        JSONArray arr = new JSONArray();
        if (!r.p("type").equals("2")) {
            return Reply.ok(arr, "获取成功");
        }
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject o : reversed(s.ordersOf(u.getString("id")))) {
            if ("1".equals(o.getString("paid"))) {
                list.add(o);
            }
        }
        for (JSONObject o : page(list, r.p("page"))) {
            JSONObject e = new JSONObject(true);
            e.put("id", o.getString("id"));
            e.put("record_name", "消费");
            e.put("name", o.getString("shop_name"));
            e.put("money", o.getString("total"));
            e.put("time", Store.timeText(o.getLongValue("created")));
            arr.add(e);
        }
        return Reply.ok(arr, "获取成功");
    }

    private Reply refundRecords(BackendServer.Req r) {
        JSONObject u = user(r, "uid");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject f : reversed(s.refunds)) {
            if (f.getString("uid").equals(u.getString("id"))) {
                list.add(f);
            }
        }
        JSONArray arr = new JSONArray();
        for (JSONObject f : page(list, r.p("page"))) {
            JSONObject e = new JSONObject(true);
            for (String key : new String[]{"id", "type", "money", "time", "order_id"}) {
                e.put(key, f.getString(key));
            }
            arr.add(e);
        }
        return Reply.ok(arr, "获取成功");
    }

    private Reply integralList(BackendServer.Req r) {
        JSONObject u = user(r, "uid");
        JSONArray arr = new JSONArray();
        for (JSONObject g : page(s.integralGoods, r.p("page"))) {
            JSONObject e = new JSONObject(true);
            e.put("id", g.getString("id"));
            e.put("name", g.getString("name"));
            e.put("integral", g.getString("integral"));
            e.put("pic", s.img(g.getString("pic")));
            arr.add(e);
        }
        JSONObject o = new JSONObject(true);
        o.put("list", arr);
        o.put("integral", u.getString("integral"));
        return Reply.ok(o, "获取成功");
    }

    private Reply deleteMessages(BackendServer.Req r) {
        JSONObject u = user(r, "uid");
        Iterator<JSONObject> it = s.messages.iterator();
        while (it.hasNext()) {
            if (it.next().getString("uid").equals(u.getString("id"))) {
                it.remove();
            }
        }
        return Reply.ok("", "清空成功");
    }

    private Reply shareOk(BackendServer.Req r) {
        JSONObject u = user(r, "uid");
        String id = r.p("time_uid").trim();
        if (id.isEmpty()) {
            throw fail("参数错误");
        }
        JSONObject sh = Store.byId(s.shares, id);
        if (sh == null) {
            sh = new JSONObject(true);
            sh.put("id", id);
            sh.put("uid", u.getString("id"));
            sh.put("time", Store.nowText());
            s.shares.add(sh);
        }
        JSONObject o = new JSONObject(true);
        o.put("url", s.page("wm_share/" + id));
        return Reply.ok(o, "分享成功");
    }

    // ================================================================ admin

    /** POST /admin/order_state: id (order id or order_sn), state (see BackendServer). */
    private Reply adminOrderState(BackendServer.Req r) {
        JSONObject o = findOrder(r.p("id"));
        if (o == null) {
            throw fail("订单不存在");
        }
        String state = r.p("state").trim();
        switch (state) {
            case "2": state = "accepted"; break;
            case "6": state = "delivering"; break;
            case "8": state = "picked_up"; break;
            case "9": state = "completed"; break;
            case "4": state = "cancelled"; break;
            default: break;
        }
        String t = o.getString("order_type");
        String uid = o.getString("uid");
        String shopName = o.getString("shop_name");
        switch (state) {
            case "accepted":
                requireState(o, "1");
                setType(o, "2", "商家已接单", "商家正在备餐");
                s.addMessage(uid, "商家已接单", shopName + "已接单，正在为您备餐。");
                break;
            case "delivering": {
                requireState(o, "1", "2");
                JSONObject c = r.p("courier").isEmpty() ? s.couriers.get(0) : Store.byId(s.couriers, r.p("courier"));
                if (c == null) {
                    throw fail("配送员不存在");
                }
                o.put("marki", c.getString("id"));
                o.put("ptel", c.getString("tel"));
                o.put("pname", c.getString("name"));
                setType(o, "6", "骑手已接单", "骑手" + c.getString("name") + "正赶往商家取餐");
                s.addMessage(uid, "骑手已接单", "骑手" + c.getString("name") + "（" + c.getString("tel") + "）正赶往" + shopName + "取餐。");
                break;
            }
            case "picked_up":
                requireState(o, "6");
                setType(o, "8", "骑手已取餐", "骑手" + o.getString("pname") + "正在为您配送");
                s.addMessage(uid, "骑手已取餐", "您在" + shopName + "的订单正在配送中。");
                break;
            case "completed": {
                requireState(o, "1", "2", "6", "8");
                setType(o, "9", "订单已完成", "感谢您的使用，期待再次光临");
                JSONObject u = Store.byId(s.users, uid);
                if (u != null) {
                    int add = Store.dec(o.getString("total")).intValue();
                    u.put("integral", String.valueOf(Integer.parseInt(u.getString("integral")) + add));
                }
                s.addMessage(uid, "订单已完成", "您在" + shopName + "的订单已送达，快去评价吧。");
                break;
            }
            case "cancelled":
                requireState(o, "0", "1", "2", "6", "8");
                if ("1".equals(o.getString("paid"))) {
                    refund(o, "订单已取消");
                } else {
                    setType(o, "4", "订单已取消", "订单未支付，已取消");
                }
                break;
            case "refund_agree":
                if (!"1".equals(o.getString("user_refund"))) {
                    throw fail("该订单没有待处理的退款申请");
                }
                o.put("user_refund", "2");
                refund(o, "退款成功");
                break;
            case "refund_refuse":
                if (!"1".equals(o.getString("user_refund"))) {
                    throw fail("该订单没有待处理的退款申请");
                }
                o.put("user_refund", "3");
                history(o, "退款申请被拒绝", "商家已开始配送，如有疑问请联系客服");
                s.addMessage(uid, "退款申请被拒绝", "您在" + shopName + "的退款申请未通过，如有疑问请联系客服。");
                break;
            default:
                throw fail("未知的状态：" + state + "（accepted、delivering、picked_up、completed、cancelled、refund_agree、refund_refuse）");
        }
        return Reply.ok(orderJson(o), "订单状态已更新：" + t + " → " + o.getString("order_type"));
    }

    private JSONObject findOrder(String idOrSn) {
        for (JSONObject o : s.orders) {
            if (o.getString("id").equals(idOrSn) || o.getString("order_sn").equals(idOrSn)) {
                return o;
            }
        }
        return null;
    }

    private static void requireState(JSONObject o, String... allowed) {
        for (String a : allowed) {
            if (a.equals(o.getString("order_type"))) {
                return;
            }
        }
        throw fail("订单当前状态（order_type " + o.getString("order_type") + "）不能做此变更");
    }

    private void setType(JSONObject o, String type, String name1, String name2) {
        o.put("order_type", type);
        o.put("state_time", System.currentTimeMillis());
        history(o, name1, name2);
    }

    /** Cancels a paid order: balance payments go back to the balance, the others back the way they came. */
    private void refund(JSONObject o, String title) {
        BigDecimal total = Store.dec(o.getString("total"));
        JSONObject u = Store.byId(s.users, o.getString("uid"));
        String how = "3".equals(o.getString("paytype")) ? "已退回余额" : "将原路退回";
        if (u != null && "3".equals(o.getString("paytype"))) {
            addBalance(u, total);
        }
        if (!o.getString("vid").isEmpty()) {
            JSONObject uv = Store.byId(s.userVouchers, o.getString("vid"));
            if (uv != null) {
                uv.put("used", "0");
            }
        }
        JSONObject f = new JSONObject(true);
        f.put("id", s.nextId());
        f.put("uid", o.getString("uid"));
        f.put("type", "2");
        f.put("money", o.getString("total"));
        f.put("order_id", o.getString("id"));
        f.put("time", Store.nowText());
        s.refunds.add(f);
        setType(o, "4", title, "¥" + o.getString("total") + how);
        s.addMessage(o.getString("uid"), title, "您在" + o.getString("shop_name") + "的订单已取消，¥" + o.getString("total") + how + "。");
    }

    /** POST /admin/pay: sn = an unpaid order's order_sn (or id) or a recharge's sn. */
    private Reply adminPay(BackendServer.Req r) {
        String sn = r.p("sn").trim();
        if (sn.isEmpty()) {
            sn = r.p("id").trim();
        }
        for (JSONObject c : s.recharges) {
            if (c.getString("sn").equals(sn) || c.getString("id").equals(sn)) {
                if ("1".equals(c.getString("paid"))) {
                    throw fail("该充值已到账");
                }
                c.put("paid", "1");
                JSONObject u = Store.byId(s.users, c.getString("uid"));
                if (u != null) {
                    addBalance(u, Store.dec(c.getString("money")));
                    s.addMessage(u.getString("id"), "充值成功", "您充值的¥" + c.getString("money") + "已到账。");
                }
                return Reply.ok(c, "充值已到账");
            }
        }
        JSONObject o = findOrder(sn);
        if (o == null) {
            throw fail("没有这笔待支付的订单或充值");
        }
        if ("1".equals(o.getString("paid")) || !"0".equals(o.getString("order_type"))) {
            throw fail("该订单已支付");
        }
        markPaid(o);
        return Reply.ok(orderJson(o), "订单已支付");
    }
}
