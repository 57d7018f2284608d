/* Stand-in for the app's backend (none is published): the in-memory store of backend.BackendServer,
   loaded from classpath resource /backend/seed.json, with the shared lookups and formatting. */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/** Everything the server knows. Callers hold the store's monitor while they use it. */
final class Store {

    final String base;

    JSONObject seed;
    List<JSONObject> cities, categories, shops, banners, projects, voucherTpls, tags, couriers, integralGoods;
    List<JSONObject> users, addresses, userVouchers, orders, evaluations, messages, feedbacks, recharges,
            withdrawals, refunds, shares;
    /** phone → the last SMS code sent to it */
    Map<String, String> codes;
    /** picture name → uploaded bytes */
    Map<String, byte[]> uploads;
    private int seq;

    Store(String base) {
        this.base = base;
        load();
    }

    /** (Re)loads everything from the seed. */
    void load() {
        seed = JSON.parseObject(readSeed(), Feature.OrderedField);
        cities = list(seed, "cities");
        categories = list(seed, "categories");
        shops = list(seed, "shops");
        banners = list(seed, "banners");
        projects = list(seed, "projects");
        voucherTpls = list(seed, "vouchers");
        tags = list(seed, "evaluation_tags");
        couriers = list(seed, "couriers");
        integralGoods = list(seed, "integral_goods");
        users = list(seed, "users");
        addresses = list(seed, "addresses");
        evaluations = list(seed, "evaluations");
        userVouchers = new ArrayList<>();
        orders = new ArrayList<>();
        messages = new ArrayList<>();
        feedbacks = new ArrayList<>();
        recharges = new ArrayList<>();
        withdrawals = new ArrayList<>();
        refunds = new ArrayList<>();
        shares = new ArrayList<>();
        codes = new HashMap<>();
        uploads = new HashMap<>();
        seq = 100;
        for (JSONObject u : users) {
            // the seed holds the trade password plain; the store keeps its toMD5_32 as the app sends it
            u.put("trading_md5", md5(u.getString("trading")));
            u.remove("trading");
            u.put("session_key", "");
            u.put("uuid", "");
            u.put("created", nowText());
            if (u.getJSONObject("th") == null) {
                u.put("th", new JSONObject());
            }
            addMessage(u.getString("id"), "欢迎使用指间外卖", "新用户下单可享新用户立减，每日还可领取平台代金券。");
        }
        for (JSONObject e : evaluations) {
            e.put("id", nextId());
        }
        for (JSONObject uv : list(seed, "user_vouchers")) {
            JSONObject tpl = byId(voucherTpls, uv.getString("vid"));
            if (tpl != null) {
                newUserVoucher(uv.getString("uid"), tpl);
            }
        }
    }

    private static String readSeed() {
        try (InputStream in = Store.class.getResourceAsStream("/backend/seed.json")) {
            if (in == null) {
                throw new IllegalStateException("backend: classpath resource /backend/seed.json is missing");
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("backend: cannot read seed.json", e);
        }
    }

    private static List<JSONObject> list(JSONObject o, String key) {
        List<JSONObject> result = new ArrayList<>();
        JSONArray arr = o.getJSONArray(key);
        if (arr != null) {
            for (int i = 0; i < arr.size(); i++) {
                result.add(arr.getJSONObject(i));
            }
        }
        return result;
    }

    String nextId() {
        return String.valueOf(++seq);
    }

    // ---------------------------------------------------------------- lookups

    static JSONObject byId(List<JSONObject> list, String id) {
        if (id == null) {
            return null;
        }
        for (JSONObject o : list) {
            if (id.equals(o.getString("id"))) {
                return o;
            }
        }
        return null;
    }

    JSONObject userByPhone(String phone) {
        for (JSONObject u : users) {
            if (u.getString("phone").equals(phone)) {
                return u;
            }
        }
        return null;
    }

    JSONObject userBySession(String sessionKey) {
        if (sessionKey == null || sessionKey.isEmpty()) {
            return null;
        }
        for (JSONObject u : users) {
            if (sessionKey.equals(u.getString("session_key"))) {
                return u;
            }
        }
        return null;
    }

    JSONObject shop(String id) {
        return byId(shops, id);
    }

    /** The goods with this id in the shop (its category in "_class"), or null. */
    JSONObject goods(JSONObject shop, String goodsId) {
        JSONArray classes = shop.getJSONArray("goods_class");
        for (int i = 0; i < classes.size(); i++) {
            JSONObject c = classes.getJSONObject(i);
            JSONArray goods = c.getJSONArray("goods");
            for (int j = 0; j < goods.size(); j++) {
                JSONObject g = goods.getJSONObject(j);
                if (g.getString("id").equals(goodsId)) {
                    return g;
                }
            }
        }
        return null;
    }

    List<JSONObject> ordersOf(String uid) {
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject o : orders) {
            if (o.getString("uid").equals(uid)) {
                result.add(o);
            }
        }
        return result;
    }

    /** A user is new until one of their orders (or one made on the same device) has been paid. */
    boolean isNewUser(JSONObject user, String uuid) {
        for (JSONObject o : orders) {
            if (!"1".equals(o.getString("paid"))) {
                continue;
            }
            if (o.getString("uid").equals(user.getString("id"))) {
                return false;
            }
            if (uuid != null && !uuid.isEmpty() && uuid.equals(o.getString("uuid"))) {
                return false;
            }
        }
        return true;
    }

    JSONObject newUserVoucher(String uid, JSONObject tpl) {
        JSONObject uv = new JSONObject(true);
        uv.put("id", nextId());
        uv.put("vid", tpl.getString("id"));
        uv.put("uid", uid);
        uv.put("used", "0");
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, Integer.parseInt(tpl.getString("days")));
        uv.put("date", String.valueOf(c.getTimeInMillis() / 1000));
        uv.put("time", nowText());
        userVouchers.add(uv);
        return uv;
    }

    boolean hasVoucher(String uid, String vid) {
        for (JSONObject uv : userVouchers) {
            if (uv.getString("uid").equals(uid) && uv.getString("vid").equals(vid)) {
                return true;
            }
        }
        return false;
    }

    void addMessage(String uid, String title, String content) {
        JSONObject m = new JSONObject(true);
        m.put("id", nextId());
        m.put("uid", uid);
        m.put("title", title);
        m.put("content", content);
        m.put("time", nowText());
        messages.add(m);
    }

    // ---------------------------------------------------------------- shops

    /** Average stars of the shop's evaluations, rounded, 1–5; 5 without any. */
    int shopStars(String shopId) {
        int sum = 0;
        int n = 0;
        for (JSONObject e : evaluations) {
            if (e.getString("shop_id").equals(shopId)) {
                sum += Integer.parseInt(e.getString("num"));
                n++;
            }
        }
        if (n == 0) {
            return 5;
        }
        int stars = (int) Math.round((double) sum / n);
        return Math.max(1, Math.min(5, stars));
    }

    /** Seeded monthly sales plus the goods of this shop's completed orders. */
    int shopSales(JSONObject shop) {
        int sale = Integer.parseInt(shop.getString("sale"));
        for (JSONObject o : orders) {
            if (o.getString("shop_id").equals(shop.getString("id")) && "9".equals(o.getString("order_type"))) {
                sale += Integer.parseInt(o.getString("good_num"));
            }
        }
        return sale;
    }

    /** "满30减5,满60减12", or "暂无活动". */
    static String reductionText(JSONObject shop) {
        JSONArray rules = shop.getJSONArray("reductions");
        if (rules == null || rules.isEmpty() || !"1".equals(shop.getString("jude_num"))) {
            return "暂无活动";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rules.size(); i++) {
            JSONObject r = rules.getJSONObject(i);
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append("满").append(r.getString("amoney")).append("减").append(r.getString("bmoney"));
        }
        return sb.toString();
    }

    /** Open now: not switched off (is_open "0") and the current time inside open_time–stop_time. */
    static boolean openNow(JSONObject shop) {
        if ("0".equals(shop.getString("is_open"))) {
            return false;
        }
        int open = minutes(shop.getString("open_time"));
        int stop = minutes(shop.getString("stop_time"));
        if (open < 0 || stop < 0) {
            return true;
        }
        Calendar c = Calendar.getInstance();
        int now = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
        return open <= stop ? now >= open && now <= stop : now >= open || now <= stop;
    }

    private static int minutes(String hhmm) {
        try {
            String[] p = hhmm.split(":");
            return Integer.parseInt(p[0].trim()) * 60 + Integer.parseInt(p[1].trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** Distance in metres from (lat, lng) to the shop, or -1 when the position is not a number. */
    static long distanceTo(JSONObject shop, String lat, String lng) {
        try {
            double la = Double.parseDouble(lat);
            double ln = Double.parseDouble(lng);
            if (Double.isNaN(la) || Double.isNaN(ln) || Math.abs(la) > 90 || Math.abs(ln) > 180 || (la == 0 && ln == 0)) {
                return -1;
            }
            return Math.round(metres(la, ln, Double.parseDouble(shop.getString("lat")), Double.parseDouble(shop.getString("lng"))));
        } catch (RuntimeException e) {
            return -1;
        }
    }

    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371000;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.sqrt(a));
    }

    /** A shop as the shop lists read it (OutSellSuggestionShopEntity). */
    JSONObject shopJson(JSONObject shop, String lat, String lng) {
        JSONObject j = new JSONObject(true);
        j.put("id", shop.getString("id"));
        j.put("shop_name", shop.getString("shop_name"));
        j.put("pic", img(shop.getString("pic")));
        j.put("num", String.valueOf(shopStars(shop.getString("id"))));
        j.put("distribution", shop.getString("distribution"));
        j.put("sale", String.valueOf(shopSales(shop)));
        j.put("price", shop.getString("price"));
        j.put("feright_price", shop.getString("feright_price"));
        long m = distanceTo(shop, lat, lng);
        j.put("m", m < 0 ? null : String.valueOf(m));
        j.put("open_time", shop.getString("open_time"));
        j.put("stop_time", shop.getString("stop_time"));
        j.put("is_open", shop.getString("is_open"));
        j.put("reduction", reductionText(shop));
        j.put("price_num", shop.getString("price_num"));
        j.put("block_price", shop.getString("block_price"));
        j.put("new_shop", shop.getString("new_shop"));
        j.put("smoney", shop.getString("smoney"));
        j.put("address", shop.getString("address"));
        return j;
    }

    // ---------------------------------------------------------------- formatting

    /** A full picture address under base for a stored name ("" stays ""; full addresses stay). */
    String img(String name) {
        if (name == null || name.isEmpty()) {
            return "";
        }
        if (name.startsWith("http://") || name.startsWith("https://")) {
            return name;
        }
        return base + "img/" + name;
    }

    String page(String path) {
        return base + "page/" + path;
    }

    static String nowText() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String timeText(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    static String dateText(long unixSeconds) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(unixSeconds * 1000));
    }

    static long unixNow() {
        return System.currentTimeMillis() / 1000;
    }

    /** Lenient number: null, "" or text that is not a number is 0. */
    static BigDecimal dec(String s) {
        if (s == null) {
            return BigDecimal.ZERO;
        }
        try {
            return new BigDecimal(s.trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    /** Two decimals, e.g. "500.00". */
    static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** Lowercase 32-hex MD5 of the UTF-8 bytes (MD5Util.toMD5_32). */
    static String md5(String s) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] d = md.digest((s == null ? "" : s).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- pictures

    /** A 96×96 PNG of one colour picked from the name. */
    static byte[] placeholderPng(String name) {
        int[][] palette = {
                {0xF6, 0xA7, 0x2A}, {0xE8, 0x5D, 0x4A}, {0x4C, 0xAF, 0x50}, {0x29, 0x8D, 0xE0},
                {0x9C, 0x6A, 0xDE}, {0x26, 0xA6, 0x9A}, {0xF0, 0x7C, 0xA0}, {0x8D, 0x6E, 0x63}};
        int[] c = palette[(name.hashCode() & 0x7fffffff) % palette.length];
        int w = 96;
        int h = 96;
        byte[] raw = new byte[h * (1 + w * 3)];
        int k = 0;
        for (int y = 0; y < h; y++) {
            raw[k++] = 0;
            for (int x = 0; x < w; x++) {
                raw[k++] = (byte) c[0];
                raw[k++] = (byte) c[1];
                raw[k++] = (byte) c[2];
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) {
            int n = deflater.deflate(buf);
            z.write(buf, 0, n);
        }
        deflater.end();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 0x0D, 0x0A, 0x1A, 0x0A}, 0, 8);
        byte[] ihdr = new byte[13];
        putInt(ihdr, 0, w);
        putInt(ihdr, 4, h);
        ihdr[8] = 8;  // bit depth
        ihdr[9] = 2;  // colour type RGB
        chunk(png, "IHDR", ihdr);
        chunk(png, "IDAT", z.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] len = new byte[4];
        putInt(len, 0, data.length);
        out.write(len, 0, 4);
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        byte[] c = new byte[4];
        putInt(c, 0, (int) crc.getValue());
        out.write(c, 0, 4);
    }

    private static void putInt(byte[] b, int off, int v) {
        b[off] = (byte) (v >>> 24);
        b[off + 1] = (byte) (v >>> 16);
        b[off + 2] = (byte) (v >>> 8);
        b[off + 3] = (byte) v;
    }
}
