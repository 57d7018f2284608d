/* Stand-in for the app's backend (none is published): the web pages of backend.BackendServer, plain HTML
   built from the Store (order detail, about, messages, invitations, share, banners, withdrawals, goods). */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** GET /page/&lt;name&gt;/&lt;arg&gt;: null when there is no such page. */
final class Pages {

    private final Store s;

    Pages(Store store) {
        this.s = store;
    }

    String page(String path, BackendServer.Req r) {
        String[] parts = path.split("/");
        String name = parts.length > 0 ? parts[0] : "";
        String arg = parts.length > 1 ? parts[1] : "";
        switch (name) {
            case "order": return order(arg);
            case "my_about": return about();
            case "user_message": return messages(arg);
            case "user_num": return invited(arg);
            case "invitation_user": return invitation(arg);
            case "wm_share": return share(arg);
            case "banner": return banner(arg);
            case "withdrawal": return withdrawal(arg);
            case "goods": return goods(arg);
            default: return null;
        }
    }

    static String notFound() {
        return html("页面不存在", "<p class=\"empty\">页面不存在</p>");
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>" + esc(title) + "</title><style>"
                + "body{font-family:sans-serif;margin:0;padding:12px;color:#333;background:#f5f5f5}"
                + "h1{font-size:18px;margin:4px 0 12px}h2{font-size:15px;margin:12px 0 6px}"
                + ".card{background:#fff;border-radius:6px;padding:10px 12px;margin-bottom:10px}"
                + ".row{display:flex;justify-content:space-between;padding:4px 0}"
                + ".muted{color:#999;font-size:12px}.price{color:#f6a72a}.empty{text-align:center;color:#999;padding:40px 0}"
                + "img{max-width:100%}</style></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
    }

    static String esc(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String row(String left, String right) {
        return "<div class=\"row\"><span>" + esc(left) + "</span><span>" + esc(right) + "</span></div>";
    }

    private static String stateText(JSONObject o) {
        if ("1".equals(o.getString("user_refund")) && !"4".equals(o.getString("order_type")) && !"9".equals(o.getString("order_type"))) {
            return "退款中";
        }
        switch (o.getString("order_type")) {
            case "0": return "待支付";
            case "1": return "未接单";
            case "2": return "已接单";
            case "9": return "已完成";
            case "4": return "已取消";
            default: return "配送中";
        }
    }

    private String order(String id) {
        JSONObject o = Store.byId(s.orders, id);
        if (o == null) {
            return null;
        }
        StringBuilder b = new StringBuilder();
        b.append("<div class=\"card\">").append(row("订单状态", stateText(o)))
                .append(row("商家", o.getString("shop_name")))
                .append(row("订单号", o.getString("order_sn")))
                .append(row("下单时间", Store.timeText(o.getLongValue("created")))).append("</div>");
        b.append("<div class=\"card\"><h2>商品</h2>");
        JSONArray goods = o.getJSONArray("goods");
        for (int i = 0; i < goods.size(); i++) {
            JSONObject g = goods.getJSONObject(i);
            String name = g.getString("name");
            if (g.getString("gid_name") != null && !g.getString("gid_name").isEmpty()) {
                name += "（" + g.getString("gid_name") + "）";
            }
            b.append(row(name + " x" + g.getString("num"), "¥" + g.getString("money")));
        }
        b.append(row("餐盒费", "¥" + o.getString("box")))
                .append(row("配送费", "¥" + o.getString("delivery")));
        if (Store.dec(o.getString("express")).signum() > 0) {
            b.append(row("特快配送", "¥" + o.getString("express")));
        }
        if (Store.dec(o.getString("manjian")).signum() > 0) {
            b.append(row("满减", "-¥" + o.getString("manjian")));
        }
        if (Store.dec(o.getString("voucher_money")).signum() > 0) {
            b.append(row("代金券", "-¥" + o.getString("voucher_money")));
        }
        if (Store.dec(o.getString("new_user_money")).signum() > 0) {
            b.append(row("新用户立减", "-¥" + o.getString("new_user_money")));
        }
        b.append("<div class=\"row\"><span>实付</span><span class=\"price\">¥").append(esc(o.getString("total"))).append("</span></div></div>");
        String pay;
        switch (o.getString("paytype")) {
            case "1": pay = "支付宝"; break;
            case "2": pay = "微信"; break;
            default: pay = "余额"; break;
        }
        b.append("<div class=\"card\"><h2>配送信息</h2>")
                .append(row("收货人", o.getString("name") + " " + o.getString("phone")))
                .append(row("地址", o.getString("address")))
                .append(row("送达时间", o.getString("deliverytime")))
                .append(row("配送员", o.getString("pname").isEmpty() ? "暂未分配" : o.getString("pname") + " " + o.getString("ptel")))
                .append(row("支付方式", pay))
                .append(row("备注", o.getString("desc").isEmpty() ? "无" : o.getString("desc")))
                .append("</div>");
        return html("订单详情", b.toString());
    }

    private String about() {
        String body = "<div class=\"card\"><p>" + esc(s.seed.getString("about")) + "</p>"
                + row("客服电话", s.seed.getString("service_tel")) + "</div>";
        return html("关于我们", body);
    }

    private String messages(String uid) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject m : s.messages) {
            if (m.getString("uid").equals(uid)) {
                list.add(m);
            }
        }
        Collections.reverse(list);
        StringBuilder b = new StringBuilder();
        for (JSONObject m : list) {
            b.append("<div class=\"card\"><h2>").append(esc(m.getString("title"))).append("</h2><p>")
                    .append(esc(m.getString("content"))).append("</p><p class=\"muted\">")
                    .append(esc(m.getString("time"))).append("</p></div>");
        }
        if (list.isEmpty()) {
            b.append("<p class=\"empty\">暂无消息</p>");
        }
        return html("我的消息", b.toString());
    }

    private String invited(String uid) {
        JSONObject u = Store.byId(s.users, uid);
        if (u == null) {
            return html("我的邀请", "<p class=\"empty\">请先登录</p>");
        }
        String link = s.page("invitation_user/" + u.getString("phone"));
        String body = "<div class=\"card\">" + row("已邀请好友", "0 人")
                + "<p class=\"muted\">好友通过您的邀请链接注册后会显示在这里。</p><p class=\"muted\">邀请链接："
                + esc(link) + "</p></div>";
        return html("我的邀请", body);
    }

    private String invitation(String phone) {
        JSONObject u = s.userByPhone(phone);
        String who = u == null ? "您的好友" : u.getString("nickname");
        String body = "<div class=\"card\"><p>" + esc(who) + " 邀请您加入指间外卖。</p>"
                + "<p>注册即享新用户立减，每日还可领取平台代金券。</p></div>";
        return html("指间外卖邀请您加入", body);
    }

    private String share(String id) {
        JSONObject sh = Store.byId(s.shares, id);
        StringBuilder b = new StringBuilder("<div class=\"card\">");
        if (sh == null) {
            b.append("<p>红包已失效</p>");
        } else {
            JSONObject u = Store.byId(s.users, sh.getString("uid"));
            b.append("<p>").append(esc(u == null ? "好友" : u.getString("nickname"))).append(" 给您分享了外卖红包：</p>");
            for (JSONObject t : s.voucherTpls) {
                if ("1".equals(t.getString("type"))) {
                    b.append(row(t.getString("name"), "满" + t.getString("full") + "减" + t.getString("price")));
                }
            }
            b.append("<p class=\"muted\">登录指间外卖即可领取。</p>");
        }
        b.append("</div>");
        return html("外卖红包", b.toString());
    }

    private String banner(String id) {
        JSONObject bn = Store.byId(s.banners, id);
        if (bn == null) {
            return null;
        }
        StringBuilder b = new StringBuilder("<div class=\"card\"><img src=\"").append(esc(s.img(bn.getString("pic")))).append("\">")
                .append("<p>").append(esc(bn.getString("content"))).append("</p>");
        JSONObject shop = s.shop(bn.getString("shop_id"));
        if (shop != null) {
            b.append(row("商家", shop.getString("shop_name"))).append(row("地址", shop.getString("address")))
                    .append(row("活动", Store.reductionText(shop)));
        }
        b.append("</div>");
        return html(bn.getString("title"), b.toString());
    }

    private String withdrawal(String id) {
        JSONObject w = Store.byId(s.withdrawals, id);
        if (w == null) {
            return null;
        }
        String card = w.getString("bank_card");
        if (card.length() > 4 && !"微信".equals(w.getString("bank"))) {
            card = "**** " + card.substring(card.length() - 4);
        }
        String body = "<div class=\"card\">" + row("提现金额", "¥" + w.getString("money"))
                + row("提现到", w.getString("bank") + " " + card)
                + row("户名", w.getString("name"))
                + row("申请时间", w.getString("time"))
                + row("状态", w.getString("state")) + "</div>";
        return html("提现详情", body);
    }

    private String goods(String id) {
        for (JSONObject shop : s.shops) {
            JSONObject g = s.goods(shop, id);
            if (g != null) {
                StringBuilder b = new StringBuilder("<div class=\"card\"><img src=\"").append(esc(s.img(g.getString("pic")))).append("\">")
                        .append(row(g.getString("name"), "¥" + g.getString("price")))
                        .append(row("商家", shop.getString("shop_name")))
                        .append(row("月售", g.getString("sale")));
                if (Store.dec(g.getString("special_offer")).signum() != 0) {
                    b.append(row("原价", "¥" + g.getString("special_offer")));
                }
                b.append("</div>");
                return html(g.getString("name"), b.toString());
            }
        }
        return null;
    }
}
