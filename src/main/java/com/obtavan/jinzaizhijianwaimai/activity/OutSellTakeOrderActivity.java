/*
 * Builds a takeout order confirmation from Intent extras and submits it. onCreate reads the extras
 * and binds the views. It then turns the cart SparseArray into display rows plus the goods list
 * sent to the server, and computes the total. Finally it asks the server whether the user is new
 * and recomputes the total once that answer arrives. The discount state (vouchers, use_new_user)
 * changes only in onActivityResult and in the new-user callback, and each change is followed by
 * refreshMoney. refreshMoney sets the total_money and manjian_money that submitOrder later sends.
 * Submitting checks the saved address and the delivery range and asks for a trade password for
 * balance pay. Alipay results are passed back to the main thread through mHandler.
 */
package com.obtavan.jinzaizhijianwaimai.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.util.MathUtils;
import cn.trinea.android.common.util.ToastUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.obtavan.jinzaizhijianwaimai.R;
import com.obtavan.jinzaizhijianwaimai.action.AppAction;
import com.obtavan.jinzaizhijianwaimai.adapter.OutSellOrderedListAdapter;
import com.obtavan.jinzaizhijianwaimai.app.JsonCallback;
import com.obtavan.jinzaizhijianwaimai.app.WXApplication;
import com.obtavan.jinzaizhijianwaimai.entity.OutSellGoodsItem;
import com.obtavan.jinzaizhijianwaimai.entity.OutSellOrderedEntity;
import com.obtavan.jinzaizhijianwaimai.entity.OutSellVouchersEntity;
import com.obtavan.jinzaizhijianwaimai.entity.WxPayEntity;
import com.obtavan.jinzaizhijianwaimai.util.PayResult;
import com.obtavan.jinzaizhijianwaimai.weight.PRogDialog;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.zhy.http.okhttp.entity.BaseJsonEntity;
import com.zhy.http.okhttp.utils.FastJsonUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 外卖确认订单页. Started by OutSellTakeOrderFragment with the cart (Bundle "food_select_list") and
 * the shop's money rules. Shows the goods, the default delivery address, the remark, full
 * reduction, voucher or new-user discount and the pay type, then submits the order
 * (takeout_order_addn) and pays by balance, Alipay or WeChat.
 */
public class OutSellTakeOrderActivity extends Activity implements View.OnClickListener {
    private static final int REQUEST_VOUCHERS = 1;
    private static final int REQUEST_BEIZHU = 2;
    /**
     * SDK_PAY_FLAG has the same value as REQUEST_VOUCHERS, but the two never meet: one is a
     * Handler message what and the other is a request code for onActivityResult.
     */
    private static final int SDK_PAY_FLAG = 1;

    /** 支付方式：与 submitOutSellOrder 的 type 一致 */
    private static final String PAY_ALIPAY = "1";
    private static final String PAY_WEIXIN = "2";
    private static final String PAY_YUE = "3";

    private Context context;
    private LinearLayout back_layout;
    private TextView center_title_txt;
    private LinearLayout address_lin, goods_lin, manjian_lin, vouchers_lin, beizhu_lin;
    private LinearLayout yue_layout, zhifubao_layout, weixin_layout;
    private TextView no_address_txt, address_txt, address_name_txt, address_phone_txt, shop_name_txt;
    private TextView box_money_txt, peisong_money_txt, manjian_money_txt, vouchers_txt, beizhu_txt;
    private TextView total_money_txt, youhui_money_txt, submit_txt;
    private ImageView yue_img, zhifubao_img, weixin_img;
    private PopupWindow window;

    /**
     * These extras are kept as raw strings. shop_lat, shop_lng and shop_send_distance are read by
     * isOutOfRange, and manjian_json is parsed in refreshMoney each time the total is recomputed.
     */
    private String shop_id, send_way, manjian_json, shop_lat, shop_lng, shop_send_distance;
    private double food_money, box_money, peisong_money, newUserYouhuiMoney;
    private boolean is_can_use_manjian;
    /**
     * Only the values of this array are read, in initGoods; its keys play no part here.
     */
    private SparseArray<OutSellGoodsItem> selectList;
    private List<OutSellOrderedEntity> orderedList = new ArrayList<>();
    private List<Map<String, Object>> goodsDesc = new ArrayList<>();//提交的商品明细
    /**
     * Total units over all cart rows. It is sent as the order's goods count.
     */
    private int good_num = 0;
    private double tejiaGoodsPrice = 0.00;//按特价计的商品金额
    private double yuanjiaGoodsPrice = 0.00;//按原价计的商品金额
    private boolean isHaveTejiaGoods = false;

    private double manjian_money = 0.00;
    /**
     * Both values are rewritten by refreshMoney and then read by submitOrder, the voucher picker
     * and the password popup. They are current only after the latest refreshMoney call.
     */
    private double total_money = 0.00;
    private boolean is_new_user = false;//jude_new_user 的结果
    private boolean use_new_user = false;//是否使用新用户立减
    private OutSellVouchersEntity vouchers;//所选代金券，null 为不使用
    private String beizhu = "";
    /**
     * Balance pay is preselected. initData also calls choosePayType(PAY_YUE) so that the check
     * images match this value.
     */
    private String pay_type = PAY_YUE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_out_sell_take_order);
        context = this;
        // The order of these calls matters. readExtras fills selectList and the money fields
        // before initGoods and refreshMoney read them. initView must bind the views before
        // initData and refreshMoney set text on them.
        readExtras();
        initView();
        initGoods();
        initData();
        refreshMoney();
        // This runs last because its callback calls refreshMoney again. Until the reply arrives,
        // the total shows no new-user discount.
        judeNewUser();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // AddressActivity stores the chosen address in UserPF and finishes, so read it again here.
        showAddress();
    }

    private void readExtras() {
        Intent intent = getIntent();
        shop_id = intent.getStringExtra("shop_id");
        send_way = intent.getStringExtra("send_way");
        food_money = toDouble(intent.getStringExtra("total_food_money"));
        box_money = toDouble(intent.getStringExtra("box_money"));
        peisong_money = toDouble(intent.getStringExtra("shop_peisong_num"));
        newUserYouhuiMoney = toDouble(intent.getStringExtra("newUserYouhuiMoney"));
        manjian_json = intent.getStringExtra("manjian_json");
        is_can_use_manjian = intent.getBooleanExtra("is_can_user_manjian", false);
        shop_lat = intent.getStringExtra("shop_lat");
        shop_lng = intent.getStringExtra("shop_lng");
        shop_send_distance = intent.getStringExtra("shop_send_distance");
        if (intent.getExtras() != null) {
            selectList = intent.getExtras().getSparseParcelableArray("food_select_list");
        }
        // getSparseParcelableArray gives null when the key is absent. This fallback lets initGoods
        // loop over an empty cart instead.
        if (selectList == null) {
            selectList = new SparseArray<>();
        }
    }

    private void initView() {
        back_layout = (LinearLayout) findViewById(R.id.back_layout);
        center_title_txt = (TextView) findViewById(R.id.center_title_txt);
        center_title_txt.setText("确认订单");
        address_lin = (LinearLayout) findViewById(R.id.address_lin);
        no_address_txt = (TextView) findViewById(R.id.no_address_txt);
        address_txt = (TextView) findViewById(R.id.address_txt);
        address_name_txt = (TextView) findViewById(R.id.address_name_txt);
        address_phone_txt = (TextView) findViewById(R.id.address_phone_txt);
        shop_name_txt = (TextView) findViewById(R.id.shop_name_txt);
        shop_name_txt.setText(getIntent().getStringExtra("shop_name"));
        goods_lin = (LinearLayout) findViewById(R.id.goods_lin);
        box_money_txt = (TextView) findViewById(R.id.box_money_txt);
        peisong_money_txt = (TextView) findViewById(R.id.peisong_money_txt);
        manjian_lin = (LinearLayout) findViewById(R.id.manjian_lin);
        manjian_money_txt = (TextView) findViewById(R.id.manjian_money_txt);
        vouchers_lin = (LinearLayout) findViewById(R.id.vouchers_lin);
        vouchers_txt = (TextView) findViewById(R.id.vouchers_txt);
        beizhu_lin = (LinearLayout) findViewById(R.id.beizhu_lin);
        beizhu_txt = (TextView) findViewById(R.id.beizhu_txt);
        yue_layout = (LinearLayout) findViewById(R.id.yue_layout);
        zhifubao_layout = (LinearLayout) findViewById(R.id.zhifubao_layout);
        weixin_layout = (LinearLayout) findViewById(R.id.weixin_layout);
        yue_img = (ImageView) findViewById(R.id.yue_img);
        zhifubao_img = (ImageView) findViewById(R.id.zhifubao_img);
        weixin_img = (ImageView) findViewById(R.id.weixin_img);
        total_money_txt = (TextView) findViewById(R.id.total_money_txt);
        youhui_money_txt = (TextView) findViewById(R.id.youhui_money_txt);
        submit_txt = (TextView) findViewById(R.id.submit_txt);
    }

    private void initData() {
        back_layout.setOnClickListener(this);
        address_lin.setOnClickListener(this);
        vouchers_lin.setOnClickListener(this);
        beizhu_lin.setOnClickListener(this);
        yue_layout.setOnClickListener(this);
        zhifubao_layout.setOnClickListener(this);
        weixin_layout.setOnClickListener(this);
        submit_txt.setOnClickListener(this);
        // MathUtils.round2 takes its number as a string, so each double is joined with "" before
        // rounding.
        box_money_txt.setText("¥" + MathUtils.round2(box_money + ""));
        peisong_money_txt.setText("¥" + MathUtils.round2(peisong_money + ""));
        beizhu_txt.setText("口味、偏好等要求");
        // This sets pay_type and the three check images together, so the visible choice and the
        // submitted type agree.
        choosePayType(PAY_YUE);
    }

    /**
     * Builds one row per cart entry (special-offer goods keep their special-price units and
     * full-price units in the same row, as OutSellOrderedListAdapter draws them) and one row per
     * chosen spec of spec goods. Also sums the special-price and full-price goods money for the
     * voucher picker.
     */
    private void initGoods() {
        for (int i = 0; i < selectList.size(); i++) {
            OutSellGoodsItem item = selectList.valueAt(i);
            // Spec goods: each spec with a count above zero becomes its own row and its own goods
            // entry, priced at the spec's price. The parent item's count and price are not used.
            // For example, specs of 2 units at "12" and 0 units at "10" give one row and add 24 to
            // yuanjiaGoodsPrice.
            if (item.getSon() != null && item.getSon().size() != 0) {
                for (int j = 0; j < item.getSon().size(); j++) {
                    OutSellGoodsItem.son son = item.getSon().get(j);
                    if (son.getNum() > 0) {
                        OutSellOrderedEntity entity = new OutSellOrderedEntity();
                        entity.setName(item.name);
                        entity.setGid_name(son.getName());
                        entity.setNum(son.getNum() + "");
                        entity.setPrice(son.getPrice());
                        entity.setTejiaGoods(false);
                        orderedList.add(entity);
                        // The spec price is a string, and Double.valueOf throws
                        // NumberFormatException if it is not numeric.
                        yuanjiaGoodsPrice += son.getNum() * Double.valueOf(son.getPrice());
                        good_num += son.getNum();
                        addGoodsDesc(item.id, item.name, son.getNum(), son.getPrice(), son.getId(), son.getName(), 0, "0");
                    }
                }
            } else if (item.special_offer != 0.00) {//特价商品：price 为特价，special_offer 为原价
                OutSellOrderedEntity entity = new OutSellOrderedEntity();
                entity.setName(item.name);
                entity.setNum(item.count + "");
                entity.setPrice(item.price + "");
                entity.setTejiaGoods(true);
                entity.setUsedTejiaGoodsNum(item.UsedTejiaGoodsNum);
                entity.setYuanjia(item.special_offer);
                orderedList.add(entity);
                // This turns true only when at least one unit is charged the special price. The
                // flag is passed to the voucher picker.
                if (item.UsedTejiaGoodsNum > 0) {
                    isHaveTejiaGoods = true;
                }
                // Only UsedTejiaGoodsNum units are charged the special price; the rest of count is
                // charged special_offer. For example, count 3, UsedTejiaGoodsNum 1, price 5 and
                // special_offer 8 add 5 to tejiaGoodsPrice and 2 × 8 = 16 to yuanjiaGoodsPrice.
                tejiaGoodsPrice += item.UsedTejiaGoodsNum * item.price;
                yuanjiaGoodsPrice += (item.count - item.UsedTejiaGoodsNum) * item.special_offer;
                good_num += item.count;
                addGoodsDesc(item.id, item.name, item.count, item.price + "", "", "", item.UsedTejiaGoodsNum, item.special_offer + "");
            } else {
                OutSellOrderedEntity entity = new OutSellOrderedEntity();
                entity.setName(item.name);
                entity.setNum(item.count + "");
                entity.setPrice(item.price + "");
                entity.setTejiaGoods(false);
                orderedList.add(entity);
                // Plain goods count entirely toward the full-price sum the voucher picker
                // receives.
                yuanjiaGoodsPrice += item.count * item.price;
                good_num += item.count;
                addGoodsDesc(item.id, item.name, item.count, item.price + "", "", "", 0, "0");
            }
        }
        // The rows sit inside the page's ScrollView, so the adapter's views are added one by one.
        OutSellOrderedListAdapter adapter = new OutSellOrderedListAdapter(context, orderedList);
        // The rows are built once, in onCreate. Nothing else in this class adds to or clears
        // goods_lin.
        for (int i = 0; i < adapter.getCount(); i++) {
            goods_lin.addView(adapter.getView(i, null, goods_lin));
        }
    }

    /**
     * One element of good_desc: id, name, num, price (unit price; the special price for special
     * goods), gid / gid_name (the spec, "" without), tejia_num (units at the special price),
     * yuanjia (original price of special goods, "0" otherwise).
     */
    private void addGoodsDesc(int id, String name, int num, String price, String gid, String gid_name, int tejia_num, String yuanjia) {
        // LinkedHashMap keeps the fields in the order they are put, when the map is iterated.
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("id", id + "");
        map.put("name", name);
        map.put("num", num + "");
        map.put("price", price);
        map.put("gid", gid);
        map.put("gid_name", gid_name);
        map.put("tejia_num", tejia_num + "");
        map.put("yuanjia", yuanjia);
        goodsDesc.add(map);
    }

    /**
     * 判断是否为新用户. A new user gets the shop's new-user discount by default; it cannot be
     * combined with a voucher.
     */
    private void judeNewUser() {
        AppAction.getInstance().jude_new_user(new JsonCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.show(context, "网络不给力~");
            }

            @Override
            public void onResponse(BaseJsonEntity response, int id) {
                // Only code "200" updates the flag. Any other code leaves is_new_user false and
                // the total unchanged, with no message shown.
                if (response.getCode().equals("200")) {
                    // Any value other than the string "1", including null, means the user is not
                    // new.
                    is_new_user = "1".equals(FastJsonUtils.getStr(response.getObj(), "is_new"));
                    // The discount is switched on only when no voucher has been picked yet, so a
                    // voucher chosen before this reply arrives is kept.
                    if (is_new_user && newUserYouhuiMoney > 0 && vouchers == null) {
                        use_new_user = true;
                    }
                    refreshMoney();
                }
            }
        });
    }

    private void showAddress() {
        String addressId = WXApplication.UserPF.readUserAddressId();
        // A null or empty id counts as no saved address. The submit check in onClick reads the
        // same id.
        if (addressId == null || addressId.equals("")) {
            no_address_txt.setVisibility(View.VISIBLE);
            address_txt.setVisibility(View.GONE);
            address_name_txt.setText("");
            address_phone_txt.setText("");
        } else {
            no_address_txt.setVisibility(View.GONE);
            address_txt.setVisibility(View.VISIBLE);
            address_txt.setText(WXApplication.UserPF.readUserAddress());
            address_name_txt.setText(WXApplication.UserPF.readUserAddressName());
            address_phone_txt.setText(WXApplication.UserPF.readUserAddressPhone());
        }
    }

    /**
     * 合计 = 商品小计 + 餐盒费 + 配送费 − 满减 − 代金券或新用户立减. The full reduction is the
     * largest bmoney among the manjian_json rules ([{"amoney":满,"bmoney":减}, …]) whose amoney the
     * goods subtotal reaches, and only when the shop allows it.
     */
    private void refreshMoney() {
        manjian_money = 0.00;
        // The startsWith("[") check means a null, empty or non-array manjian_json gives no
        // reduction and is never parsed.
        if (is_can_use_manjian && manjian_json != null && manjian_json.startsWith("[")) {
            JSONArray rules = JSON.parseArray(manjian_json);
            for (int i = 0; i < rules.size(); i++) {
                JSONObject rule = rules.getJSONObject(i);
                // This picks the largest qualifying bmoney, not the first. For example, with rules
                // {amoney 20, bmoney 3} and {amoney 40, bmoney 8}, food_money 45 gives 8,
                // food_money 30 gives 3, and food_money 15 gives nothing.
                if (food_money >= rule.getDoubleValue("amoney") && rule.getDoubleValue("bmoney") > manjian_money) {
                    manjian_money = rule.getDoubleValue("bmoney");
                }
            }
        }
        if (manjian_money > 0) {
            manjian_lin.setVisibility(View.VISIBLE);
            manjian_money_txt.setText("-¥" + MathUtils.round2(manjian_money + ""));
        } else {
            manjian_lin.setVisibility(View.GONE);
        }

        double youhui = 0.00;
        // onActivityResult and judeNewUser never leave use_new_user true while vouchers is set, so
        // at most one of these two discounts applies.
        if (use_new_user) {
            youhui = newUserYouhuiMoney;
            vouchers_txt.setText("新用户立减 -¥" + MathUtils.round2(newUserYouhuiMoney + ""));
        } else if (vouchers != null) {
            // The voucher price is a string, and Double.valueOf throws NumberFormatException if it
            // is not numeric.
            youhui = Double.valueOf(vouchers.getPrice());
            vouchers_txt.setText("-¥" + MathUtils.round2(vouchers.getPrice()));
        } else {
            vouchers_txt.setText("未使用");
        }

        // Example: food 30, box 2, delivery 5, reduction 3 and voucher 4 give 30 + 2 + 5 − 3 − 4 =
        // 30. If the discounts exceed the sum, the total is set to 0, while the 已优惠 text still
        // shows the full discounts.
        total_money = food_money + box_money + peisong_money - manjian_money - youhui;
        if (total_money < 0) {
            total_money = 0.00;
        }
        total_money_txt.setText("合计 ¥" + MathUtils.round2(total_money + ""));
        youhui_money_txt.setText("已优惠¥" + MathUtils.round2((manjian_money + youhui) + ""));
    }

    private void choosePayType(String type) {
        pay_type = type;
        // Each of the three constants selects exactly one image. Any other string leaves all three
        // unselected while still being stored in pay_type.
        yue_img.setImageResource(PAY_YUE.equals(type) ? R.mipmap.selected1_sel : R.mipmap.selected1_no);
        zhifubao_img.setImageResource(PAY_ALIPAY.equals(type) ? R.mipmap.selected1_sel : R.mipmap.selected1_no);
        weixin_img.setImageResource(PAY_WEIXIN.equals(type) ? R.mipmap.selected1_sel : R.mipmap.selected1_no);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_layout:
                finish();
                break;
            case R.id.address_lin:
                Intent intent_address = new Intent(context, AddressActivity.class);
                intent_address.putExtra("is_shoppingJiesuan_come", "1");
                startActivity(intent_address);
                break;
            case R.id.vouchers_lin:
                Intent intent_vouchers = new Intent(context, OutSellVouchersActivity.class);
                intent_vouchers.putExtra(OutSellVouchersActivity.SHOP_ID, shop_id);
                intent_vouchers.putExtra(OutSellVouchersActivity.IS_SHOW_BTN, true);
                // The picker receives the goods subtotal as the order money, not the total with
                // fees and reductions.
                intent_vouchers.putExtra(OutSellVouchersActivity.ORDER_MONEY, MathUtils.round2(food_money + ""));
                intent_vouchers.putExtra("is_new_user", is_new_user);
                intent_vouchers.putExtra("isHaveTejiaGoods", isHaveTejiaGoods);
                intent_vouchers.putExtra("tejiaGoodsPrice", MathUtils.round2(tejiaGoodsPrice + ""));
                intent_vouchers.putExtra("yuanjiaGoodsPrice", MathUtils.round2(yuanjiaGoodsPrice + ""));
                // The picker skips the first two characters ("-¥") before parsing.
                intent_vouchers.putExtra("manjianPrice", "-¥" + MathUtils.round2(manjian_money + ""));
                // The current voucher's id, or "" when there is none, goes out with the request.
                // The picker's answer comes back in onActivityResult under REQUEST_VOUCHERS.
                intent_vouchers.putExtra("vouchersID", vouchers == null ? "" : vouchers.getId());
                startActivityForResult(intent_vouchers, REQUEST_VOUCHERS);
                break;
            case R.id.beizhu_lin:
                Intent intent_beizhu = new Intent(context, OutSellBeiZhuActivity.class);
                intent_beizhu.putExtra("content", beizhu);
                // The current remark goes out as "content", and the edited text comes back in
                // onActivityResult under REQUEST_BEIZHU.
                startActivityForResult(intent_beizhu, REQUEST_BEIZHU);
                break;
            case R.id.yue_layout:
                choosePayType(PAY_YUE);
                break;
            case R.id.zhifubao_layout:
                choosePayType(PAY_ALIPAY);
                break;
            case R.id.weixin_layout:
                choosePayType(PAY_WEIXIN);
                break;
            case R.id.submit_txt:
                // The checks run in order: address, then delivery range, then pay type. Only
                // balance pay asks for a password; the online types submit with an empty trading
                // string.
                String addressId = WXApplication.UserPF.readUserAddressId();
                if (addressId == null || addressId.equals("")) {
                    ToastUtils.show(context, "请选择收货地址");
                } else if (isOutOfRange()) {
                    ToastUtils.show(context, "收货地址超出商家配送范围");
                } else if (PAY_YUE.equals(pay_type)) {
                    showPopWindow_yuePass();
                } else {
                    submitOrder("");
                }
                break;
        }
    }

    /**
     * True when the address is farther from the shop than shop_send_distance (kilometres). The
     * address's position is the one AddressActivity saves with it (saveUserLocationLat/Lon). Any
     * missing position or distance skips the check.
     */
    private boolean isOutOfRange() {
        double distance = toDouble(shop_send_distance);
        String lat = WXApplication.UserPF.readUserLocationLat();
        String lng = WXApplication.UserPF.readUserLocationLon();
        if (distance <= 0 || TextUtils.isEmpty(shop_lat) || TextUtils.isEmpty(shop_lng) || TextUtils.isEmpty(lat) || TextUtils.isEmpty(lng)) {
            return false;
        }
        float[] results = new float[1];
        // A non-numeric saved coordinate makes Double.valueOf throw NumberFormatException.
        Location.distanceBetween(Double.valueOf(lat), Double.valueOf(lng), Double.valueOf(shop_lat), Double.valueOf(shop_lng), results);
        // distanceBetween gives metres, while shop_send_distance is in kilometres. For example, a
        // 3 km limit fails the check at 3,200 m but passes at 2,900 m.
        return results[0] > distance * 1000;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With no result Intent nothing changes, whatever the result code.
        if (data == null) {
            return;
        }
        // The remark page is matched on result code 2 and the voucher page on result code 1. Any
        // other code is ignored.
        if (requestCode == REQUEST_BEIZHU && resultCode == 2) {
            beizhu = data.getStringExtra("beizhu");
            // A remark cleared to "" brings back the hint text, while beizhu itself stays "" and
            // is submitted that way.
            beizhu_txt.setText(beizhu.equals("") ? "口味、偏好等要求" : beizhu);
        } else if (requestCode == REQUEST_VOUCHERS && resultCode == 1) {
            // The three extras are checked in this order. A result with none of them keeps the
            // current choice but still recomputes the total.
            if (data.getSerializableExtra("entity") != null) {
                vouchers = (OutSellVouchersEntity) data.getSerializableExtra("entity");
                use_new_user = false;
            } else if (data.getStringExtra("new_user") != null) {
                vouchers = null;
                use_new_user = true;
            } else if (data.getStringExtra("no_use") != null) {
                vouchers = null;
                use_new_user = false;
            }
            refreshMoney();
        }
    }

    /**
     * 余额支付：输入交易密码. The password goes to submitOutSellOrder, which sends its
     * MD5Util.toMD5_32 digest; a wrong one comes back as the server's message.
     */
    private void showPopWindow_yuePass() {
        // The hint toast shows only once, because the flag is cleared before the popup opens.
        if (WXApplication.UserPF.readIsFirstUseYuePay()) {
            WXApplication.UserPF.saveIsFirstUseYuePay(false);
            Toast toast = Toast.makeText(context, "交易密码默认为登录密码，可在我的设置中修改", Toast.LENGTH_LONG);
            toast.show();
        }
        View popupView = LayoutInflater.from(context).inflate(R.layout.yue_pay_password, null);

        TextView cancel_txt = (TextView) popupView.findViewById(R.id.cancel_txt);
        TextView ok_txt = (TextView) popupView.findViewById(R.id.ok_txt);
        TextView pay_money_txt = (TextView) popupView.findViewById(R.id.pay_money_txt);
        final EditText pay_pass_edit = (EditText) popupView.findViewById(R.id.pay_pass_edit);

        // The amount shown comes from the last refreshMoney call, so it matches what submitOrder
        // sends.
        pay_money_txt.setText(MathUtils.round2(total_money + ""));

        cancel_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (window != null) {
                    window.dismiss();
                }
            }
        });

        ok_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pay_pass_edit.getText().toString().equals("")) {
                    ToastUtils.show(context, "请输入交易密码");
                } else {
                    submitOrder(pay_pass_edit.getText().toString());
                }
            }
        });

        // Each call builds a new PopupWindow and replaces the field, so the listeners and
        // submitOrder dismiss whichever window is current.
        window = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setOutsideTouchable(true);
        window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#55000000")));
        // Focusable lets the EditText receive keyboard input, and the background drawable lets
        // outside touches close the window.
        window.setFocusable(true);
        window.update();
        window.showAtLocation(back_layout, Gravity.CENTER, 0, 0);
    }

    /**
     * takeout_order_addn. type: "3" balance, "1" Alipay, "2" WeChat. On "200" the balance order is
     * paid; for Alipay obj is the order info string for PayTask, for WeChat obj is a WxPayEntity.
     */
    private void submitOrder(String trading) {
        String vname = "";
        String vprice = "0";
        String vid = "";
        if (vouchers != null) {
            // A voucher of type "1" is named as platform-wide; any other type is named after its
            // shop. Without a voucher, the name and id go out empty and the price goes out as "0".
            vname = vouchers.getType().equals("1") ? "平台通用代金券" : vouchers.getShopName();
            vprice = vouchers.getPrice();
            vid = vouchers.getId();
        }
        // The new-user amount is sent only while that discount is in use; otherwise "0" is sent.
        String new_user_money = use_new_user ? MathUtils.round2(newUserYouhuiMoney + "") : "0";
        // The dialog is closed in onAfter, not in onResponse or onError.
        PRogDialog.showProgressDialog(context, "提交中...");
        // The arguments must follow submitOutSellOrder's parameter order. The money values are
        // rounded strings from the last refreshMoney call, and goodsDesc is sent as a JSON array
        // string.
        AppAction.getInstance().submitOutSellOrder(WXApplication.UserPF.readUserAddress(), "立即送达", pay_type, beizhu, shop_id,
                MathUtils.round2(box_money + ""), MathUtils.round2(peisong_money + ""), vname, vprice, good_num + "",
                MathUtils.round2(total_money + ""), send_way, JSON.toJSONString(goodsDesc),
                WXApplication.UserPF.readUserLocationLat(), WXApplication.UserPF.readUserLocationLon(), vid,
                WXApplication.UserPF.readUserAddressId(), trading, "0", new_user_money,
                MathUtils.round2(manjian_money + ""), new JsonCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.show(context, "网络不给力~");
                    }

                    @Override
                    public void onResponse(BaseJsonEntity response, int id) {
                        if (response.getCode().equals("200")) {
                            // The balance popup closes only on success. After a wrong password the
                            // server's message is shown and the same popup stays open for another
                            // try.
                            if (window != null && window.isShowing()) {
                                window.dismiss();
                            }
                            if (PAY_YUE.equals(pay_type)) {
                                Intent intent = new Intent(context, ShoppingOrderResultActivity.class);
                                intent.putExtra("result", "支付成功");
                                startActivity(intent);
                                finish();
                            } else if (PAY_ALIPAY.equals(pay_type)) {
                                // For the online types, obj carries the payment data; on the
                                // balance path it is not read.
                                aliPay(response.getObj());
                            } else {
                                wxPay(response.getObj());
                            }
                        } else {
                            ToastUtils.show(context, response.getMessage());
                        }
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        PRogDialog.ProgressDialogDismiss();
                    }
                });
    }

    private void aliPay(final String orderInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // payV2 blocks until the Alipay flow ends, so it runs on its own thread.
                PayTask alipay = new PayTask(OutSellTakeOrderActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                // The result map is posted to mHandler, so the result page is started from the
                // main thread rather than the pay thread.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private void wxPay(String paymessage) {
        WxPayEntity wxPayEntity = FastJsonUtils.parseObject(paymessage, WxPayEntity.class);
        PayReq request = new PayReq();
        request.appId = wxPayEntity.getAppid();
        request.partnerId = wxPayEntity.getPartnerid();
        request.prepayId = wxPayEntity.getPrepayid();
        request.packageValue = wxPayEntity.getPackage1();
        request.nonceStr = wxPayEntity.getNoncestr();
        request.timeStamp = wxPayEntity.getTimestamp();
        request.sign = wxPayEntity.getSign();
        // Marks the pending WeChat payment as an order, before sendReq; the result arrives later.
        WXApplication.wxPayTypeIsOrderOrRecharge = "order";
        WXApplication.api.sendReq(request);
        finish();
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the map that payV2 returned, and PayResult reads its
                    // resultStatus.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    Intent intent = new Intent(OutSellTakeOrderActivity.this, ShoppingOrderResultActivity.class);
                    // Only Alipay status "9000" counts as paid.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        intent.putExtra("result", "支付成功");
                    } else {
                        intent.putExtra("result", "支付失败");
                    }
                    startActivity(intent);
                    // The confirmation page closes once Alipay returns, whether or not the payment
                    // succeeded.
                    finish();
                    break;
                }
                default:
                    break;
            }
        }
    };

    /** A null or empty money string counts as 0. */
    private static double toDouble(String s) {
        if (s == null || s.equals("")) {
            return 0.00;
        }
        // A non-numeric string makes Double.valueOf throw NumberFormatException, which reaches the
        // caller.
        return Double.valueOf(s);
    }
}
