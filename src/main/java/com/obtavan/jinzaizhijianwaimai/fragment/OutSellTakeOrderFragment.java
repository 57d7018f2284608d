/*
 * Shows one shop's menu as a category column beside a sticky-header goods list, keeps a cart, and
 * hands that cart to checkout. onCreateView binds the views. initData then gets the device
 * location and requests the shop detail; changeToOrderList flattens the reply into dataList and
 * typeList, and only then does initInfo attach the adapters. The adapters call back into add,
 * remove, clearCart and onTypeClicked. add and remove keep selectedList (per goods id) and
 * groupSelect (per typeId) in step and end in update, which recomputes count, food cost, box money
 * and submit visibility for both the bottom bar and the cart popup.
 */
package com.obtavan.jinzaizhijianwaimai.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.util.MathUtils;
import cn.trinea.android.common.util.ToastUtils;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.obtavan.jinzaizhijianwaimai.R;
import com.obtavan.jinzaizhijianwaimai.action.AppAction;
import com.obtavan.jinzaizhijianwaimai.activity.LoginActivity;
import com.obtavan.jinzaizhijianwaimai.activity.OutSellTakeOrderActivity;
import com.obtavan.jinzaizhijianwaimai.adapter.OutSellGoodsAdapter;
import com.obtavan.jinzaizhijianwaimai.adapter.OutSellSelectAdapter;
import com.obtavan.jinzaizhijianwaimai.adapter.OutSellTypeAdapter;
import com.obtavan.jinzaizhijianwaimai.app.JsonCallback;
import com.obtavan.jinzaizhijianwaimai.app.WXApplication;
import com.obtavan.jinzaizhijianwaimai.entity.OutSellGoodsItem;
import com.obtavan.jinzaizhijianwaimai.entity.OutSellOrderTempEntity;
import com.obtavan.jinzaizhijianwaimai.util.LocationUtil;
import com.obtavan.jinzaizhijianwaimai.weight.PRogDialog;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.zhy.http.okhttp.entity.BaseJsonEntity;
import com.zhy.http.okhttp.utils.FastJsonUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class OutSellTakeOrderFragment extends Fragment implements View.OnClickListener {

    /**
     * Every goods item of the shop in category order, flattened from changeToOrderList; goods-list
     * positions index straight into it.
     */
    public List<OutSellGoodsItem> dataList;
    /**
     * Cart entries keyed by goods id, each carrying its own count. Static, so it is shared by
     * every instance and readable from other classes; onCreateView replaces it with an empty
     * array.
     */
    public static SparseArray<OutSellGoodsItem> selectedList;
    public StickyListHeadersListView listView;

    public TextView pop_tvCount;
    public TextView pop_tvCost;
    public TextView pop_tvSubmit;
    public TextView pop_tvTips;
    public TextView pop_tvPeisong;
    public RecyclerView rvSelected;

    public TextView tvCount;
    public TextView tvCost;
    public TextView tvTips;
    public TextView tvSubmit;
    public TextView tvPeisong;
    private View view;
    private LinearLayout bottom;
    private BottomSheetLayout bottomSheetLayout;
    private ImageView pop_imgCart, imgCart;
    private ViewGroup anim_mask_layout;//动画层
    private Handler mHanlder;
    private View bottomSheet;
    private TextView box_money;
    /**
     * Sum of boxes_money times count over the cart. update recomputes it, and it is sent to
     * checkout.
     */
    private double tatal_box_money = 0.00;
    /**
     * Raw categories parsed from the shop detail reply; the son list of each entry holds that
     * category's goods.
     */
    public List<OutSellOrderTempEntity> changeToOrderList = new ArrayList<>();
    /**
     * Food cost from the last update call, stored as the string form of a double and rounded when
     * sent to checkout.
     */
    public String total_food_momey = "";
    public String manjian_json = "";//满减json
    public String add_freight_money = "";
    public String shop_send_distance = "";//配送距离
    public String shop_location_lat = "";//商家的经纬度
    public String shop_location_lng = "";//商家的经纬度
    public String shop_is_open;
    public String newUserYouhuiMoney = "";
    private NumberFormat nf;       //金钱格式对象
    /**
     * Re-read from the intent on every update; a value of 0 there is replaced by 10000.
     */
    public String tejia_num;//默认商品特价数量
    public String tejia_num1 = "";
    private boolean is_can_use_manjian = false;//是否可以使用满减
    private LinearLayout shop_coupon_lin;
    private TextView coupon_minusMoney_txt, coupon_getThisCoupon_txt, coupon_fullCanUseMoney_txt;//优惠券数额和满xx元可使用文本域
    private ImageView no_data_img;
    public String coupon_id;

    public OutSellGoodsAdapter myAdapter;
    private PopupWindow window;
    public RecyclerView rvType;
    public OutSellTypeAdapter outSellTypeAdapter;
    /**
     * One entry per non-empty category (the last goods item built for it), which feeds the
     * category column.
     */
    private List<OutSellGoodsItem> typeList;
    private OutSellSelectAdapter selectAdapter;

    /**
     * Points at the most recently created instance, set in onCreateView.
     */
    public static OutSellTakeOrderFragment outSellTakeOrderFragment;

    public String send_way;

    /**
     * Per typeId, the number of units added from that category; a missing key reads as 0.
     */
    private SparseIntArray groupSelect;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        outSellTakeOrderFragment = this;
        view = inflater.inflate(R.layout.fragment_out_sell_take_order, container, false);
        nf = NumberFormat.getCurrencyInstance();
        nf.setMaximumFractionDigits(2);
        mHanlder = new Handler(Looper.getMainLooper());
        dataList = new ArrayList<>();
        typeList = new ArrayList<>();
        selectedList = new SparseArray<>();
        groupSelect = new SparseIntArray();
        // update parses tejia_num and shop_qisong_num as numbers, so the hosting intent must carry
        // numeric strings for those extras.
        send_way = getActivity().getIntent().getStringExtra("shop_send_way");
        tejia_num = getActivity().getIntent().getStringExtra("tejia_num");//当前商家的特价商品数量
        tejia_num1 = getActivity().getIntent().getStringExtra("tejia_num");//当前商家的特价商品数量
        // initView runs before initData so the views are bound before the network callbacks fill
        // them.
        initView();
        initData();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Counts can change while another screen is on top, through the shared selectedList, and
        // this redraw shows them. myAdapter stays null until the shop detail reply has been
        // handled.
        if (myAdapter != null) {
            myAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Steps run in order: blocking progress dialog, device location, then the shop detail request
     * built from that location. The dialog is dismissed in the request's onAfter, or when the
     * location fails. The callbacks may come after the fragment has left its activity
     * (getActivity() is then null), so they use the activity it was created in.
     */
    private void initData() {
        final Activity activity = getActivity();
        PRogDialog.showProgressDialog_noCancel(activity, "加载中...");
        LocationUtil.getLocation(new LocationUtil.OnGetLocationLis() {
            @Override
            public void OnSuccess(double lng, double lat, String address) {
                // Latitude and longitude go to takeout_shop_desc as strings, together with the
                // shop id taken from the hosting intent.
                AppAction.getInstance().takeout_shop_desc(lat + "", lng + "", activity.getIntent().getStringExtra("shop_id"), "0", new JsonCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.show(activity, "网络不给力~");
                    }

                    @Override
                    public void onResponse(BaseJsonEntity response, int id) {
                        // Only code "200" is parsed; any other code just shows the server message.
                        if (response.getCode().equals("200")) {
                            String goodsAndType = FastJsonUtils.getStr(response.getObj(), "class");
                            changeToOrderList.clear();
                            // The parser result replaces the list outright and may be null, hence
                            // the null check before use.
                            changeToOrderList = FastJsonUtils.getObjectsList(goodsAndType, OutSellOrderTempEntity.class);
                            if (changeToOrderList != null && changeToOrderList.size() != 0) {
                                // Fills dataList and typeList and then builds the adapters, so
                                // nothing is listed unless this reply succeeds.
                                changeToOrderList(changeToOrderList);
                            }
                            String vouchers = FastJsonUtils.getStr(response.getObj(), "vouchers");
                            // Without a voucher the coupon strip is hidden, which also selects the
                            // other footer height formula in onAfter.
                            if (vouchers != null && !vouchers.equals("")) {
                                shop_coupon_lin.setVisibility(View.VISIBLE);
                                coupon_id = FastJsonUtils.getStr(vouchers, "id");
                                // bmoney fills the minus-money text and amoney the usable-from
                                // text; the (int) casts drop fractions, so 5.9 shows as 5.
                                double bmoney = Double.valueOf(FastJsonUtils.getStr(vouchers, "bmoney"));
                                coupon_minusMoney_txt.setText("" + (int) bmoney);
                                double amoney = Double.valueOf(FastJsonUtils.getStr(vouchers, "amoney"));
                                coupon_fullCanUseMoney_txt.setText("满" + (int) amoney + "元可用");
                            } else {
                                shop_coupon_lin.setVisibility(View.GONE);
                            }
                            String desc = FastJsonUtils.getStr(response.getObj(), "desc");
                            Log.i("偏口鱼app_商家详情", desc + "");
                            if (desc != null && !desc.equals("")) {
                                shop_is_open = FastJsonUtils.getStr(desc, "is_open");
                            }
                            String reduction = FastJsonUtils.getStr(response.getObj(), "reduction");
                            Log.i("偏口鱼app_满减", reduction);
                            manjian_json = reduction;//满减json
                            // These values come from the reply's list object and are kept only to
                            // be forwarded as extras on submit.
                            add_freight_money = FastJsonUtils.getStr(FastJsonUtils.getStr(response.getObj(), "list"), "pmoney");
                            shop_send_distance = FastJsonUtils.getStr(FastJsonUtils.getStr(response.getObj(), "list"), "distance");//配送距离
                            shop_location_lat = FastJsonUtils.getStr(FastJsonUtils.getStr(response.getObj(), "list"), "shop_lat");//商家的经纬度
                            shop_location_lng = FastJsonUtils.getStr(FastJsonUtils.getStr(response.getObj(), "list"), "shop_lng");//商家的经纬度
                            String canUseManjian = FastJsonUtils.getStr(FastJsonUtils.getStr(response.getObj(), "list"), "jude_num");
                            // jude_num "1" enables it and any other value disables it; when the
                            // key is absent, the earlier value (false at start) stays.
                            if (canUseManjian != null) {
                                if (canUseManjian.equals("1")) {//可以使用满减
                                    is_can_use_manjian = true;
                                } else {//不可以使用满减
                                    is_can_use_manjian = false;
                                }
                            }
                            newUserYouhuiMoney = FastJsonUtils.getStr(FastJsonUtils.getStr(response.getObj(), "desc"), "smoney");//新用户优惠金额
                        } else {
                            ToastUtils.show(activity, response.getMessage());
                        }
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        PRogDialog.ProgressDialogDismiss();
                        try {
                            // Throws when the category list is empty or null, and the catch then
                            // skips the footer.
                            int lastShopGoodsSize = changeToOrderList.get(changeToOrderList.size() - 1).getSon().size();
                            // The padding grows by 70 dp for each goods row missing below five.
                            // With the coupon shown and 2 goods: (5 - 2) * 70 + 20 = 230 dp. With
                            // it hidden and 2 goods: (6 - 2) * 70 + 60 = 340 dp.
                            if (lastShopGoodsSize < 5) {
                                // 最后一个分类商品太少时，加一个空白底部让其能滚动到顶部
                                View view_foot = LayoutInflater.from(getActivity()).inflate(R.layout.take_order_add_foot, null).findViewById(R.id.foot);
                                if (shop_coupon_lin.getVisibility() == View.VISIBLE) {
                                    AbsListView.LayoutParams linearParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
                                    linearParams.height = dip2px((5 - lastShopGoodsSize) * 70 + 20);
                                    Log.i("偏口鱼app", linearParams.height + "");
                                    view_foot.setLayoutParams(linearParams);
                                } else {
                                    AbsListView.LayoutParams linearParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
                                    linearParams.height = dip2px((6 - lastShopGoodsSize) * 70 + 60);
                                    view_foot.setLayoutParams(linearParams);
                                }
                                listView.addFooterView(view_foot);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                });
            }

            @Override
            public void OnFail() {
                // The shop request is never sent on this path, so the lists and adapters stay
                // empty.
                PRogDialog.ProgressDialogDismiss();
                ToastUtils.show(activity, "定位失败，请检查网络设置或定位权限是否开启");
            }
        }, true);
    }

    /**
     * 内部二级list转订单外卖订单List
     *
     * @param lists
     */
    private void changeToOrderList(List<OutSellOrderTempEntity> lists) {
        // After the inner loop, this holds the last item built for the current category, and that
        // item becomes the category's typeList entry.
        OutSellGoodsItem item = null;
        for (int i = 0; i < lists.size(); i++) {//类别for
            if (lists.get(i).getSon().size() != 0) {
                for (int j = 0; j < lists.get(i).getSon().size(); j++) {//内部children的for
                    List<OutSellGoodsItem.son> sonList = new ArrayList<>();
                    // Each spec entry is copied into a fresh son object owned by the new item;
                    // clearCart later resets num and choosen on these copies.
                    for (int s = 0; s < lists.get(i).getSon().get(j).getSon().size(); s++) {//属性的循环
                        OutSellGoodsItem.son son = new OutSellGoodsItem.son();
                        son.setGoods_id(lists.get(i).getSon().get(j).getSon().get(s).getGoods_id());
                        son.setId(lists.get(i).getSon().get(j).getSon().get(s).getId());
                        son.setName(lists.get(i).getSon().get(j).getSon().get(s).getName());
                        son.setPrice(lists.get(i).getSon().get(j).getSon().get(s).getPrice());
                        sonList.add(son);
                    }
                    // Ids, price, special_offer and price_num are parsed with Integer.valueOf and
                    // Double.valueOf, so the reply must hold numeric strings for them.
                    item = new OutSellGoodsItem(Integer.valueOf(lists.get(i).getSon().get(j).getId()),
                            Double.valueOf(lists.get(i).getSon().get(j).getPrice()), lists.get(i).getSon().get(j).getName(),
                            Integer.valueOf(lists.get(i).getId()), lists.get(i).getName(), lists.get(i).getSon().get(j).getSale()
                            , lists.get(i).getSon().get(j).getPic(), lists.get(i).getSon().get(j).getBoxes_money(), lists.get(i).getSon().get(j).getUrl()
                            , Double.valueOf(lists.get(i).getSon().get(j).getSpecial_offer()), Integer.valueOf(lists.get(i).getSon().get(j).getPrice_num()), sonList);
                    dataList.add(item);
                }
                // A category without goods adds nothing to either list.
                typeList.add(item);
            }
            // This is set on each pass of the outer loop, so its final state shows the image only
            // when no category had goods.
            if (typeList == null || typeList.size() == 0) {
                no_data_img.setVisibility(View.VISIBLE);
            } else {
                no_data_img.setVisibility(View.GONE);
            }
        }
        try {
            // Wires the adapters to the lists just filled; an exception there is only printed.
            initInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        tvCount = (TextView) view.findViewById(R.id.tvCount);
        tvCost = (TextView) view.findViewById(R.id.tvCost);
        tvTips = (TextView) view.findViewById(R.id.tvTips);
        tvSubmit = (TextView) view.findViewById(R.id.tvSubmit);
        tvPeisong = (TextView) view.findViewById(R.id.tvPeisong);
        rvType = (RecyclerView) view.findViewById(R.id.typeRecyclerView);
        //优惠券
        shop_coupon_lin = (LinearLayout) view.findViewById(R.id.shop_coupon_lin);
        coupon_minusMoney_txt = (TextView) view.findViewById(R.id.coupon_minusMoney_txt);
        coupon_getThisCoupon_txt = (TextView) view.findViewById(R.id.coupon_getThisCoupon_txt);
        coupon_fullCanUseMoney_txt = (TextView) view.findViewById(R.id.coupon_fullCanUseMoney_txt);
        no_data_img = (ImageView) view.findViewById(R.id.no_data_img);
        // The tip shown while the cart is below the minimum order comes from the shop_qisong
        // extra.
        tvTips.setText(getActivity().getIntent().getStringExtra("shop_qisong"));
        imgCart = (ImageView) view.findViewById(R.id.imgCart);
        anim_mask_layout = (RelativeLayout) view.findViewById(R.id.containerLayout);
        bottomSheetLayout = (BottomSheetLayout) view.findViewById(R.id.bottomSheetLayout);
        bottom = (LinearLayout) view.findViewById(R.id.bottom);
        listView = (StickyListHeadersListView) view.findViewById(R.id.itemListView);
        rvType.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    private void initInfo() throws Exception {
        shop_coupon_lin.setOnClickListener(this);
        bottom.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);
        // Built only after the reply because both adapters need the filled lists; the click
        // listeners are also attached here, so taps do nothing before data exists.
        outSellTypeAdapter = new OutSellTypeAdapter(this, typeList);
        rvType.setAdapter(outSellTypeAdapter);
        myAdapter = new OutSellGoodsAdapter(dataList, this, getActivity().getIntent().getStringExtra("shop_name"), getActivity().getIntent().getBooleanExtra("shop_is_open", false));
        listView.setAdapter(myAdapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                try {
                    // firstVisibleItem is used directly as a dataList index; when it points past
                    // the goods (for example at the footer) the lookup throws and the catch only
                    // logs.
                    OutSellGoodsItem item = dataList.get(firstVisibleItem);
                    // Only when the top row's category changes is the category column
                    // re-highlighted and scrolled, so scrolling within one category does no extra
                    // work.
                    if (outSellTypeAdapter.selectTypeId != item.typeId) {
                        outSellTypeAdapter.selectTypeId = item.typeId;
                        outSellTypeAdapter.notifyDataSetChanged();
                        rvType.smoothScrollToPosition(getSelectedGroupPosition(item.typeId));
                    }
                } catch (Exception e) {
                    Log.i("偏口鱼app异常", e.getMessage());
                }
            }
        });
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public int dip2px(float dpValue) {
        // Example: density 3.0 and 230 dp give 230 * 3 + 0.5 = 690.5, truncated to 690; adding 0.5
        // rounds to the nearest pixel.
        final float scale = getActivity().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }


    public void playAnimation(int[] start_location) {
        // start_location is taken as an [x, y] pair in window coordinates, as getLocationInWindow
        // returns.
        ImageView img = new ImageView(getActivity());
        img.setImageResource(R.mipmap.nb_plus);
        setAnim(img, start_location);
    }

    private Animation createAnim(int startX, int startY) {
        int[] des = new int[2];
        // The destination is the cart icon's window position, so both deltas below are cart minus
        // start.
        imgCart.getLocationInWindow(des);

        AnimationSet set = new AnimationSet(false);

        // X moves linearly while Y accelerates, which bends the path into a curve toward the cart.
        Animation translationX = new TranslateAnimation(0, des[0] - startX, 0, 0);
        translationX.setInterpolator(new LinearInterpolator());

        Animation translationY = new TranslateAnimation(0, 0, 0, des[1] - startY);
        translationY.setInterpolator(new AccelerateInterpolator());

        Animation alpha = new AlphaAnimation(1, 0.5f);//透明度动画效果
        set.addAnimation(translationX);
        set.addAnimation(translationY);
        set.addAnimation(alpha);
        // The duration is set on the set, so it applies to all three child animations.
        set.setDuration(500);// 动画的执行时间
        return set;
    }

    //将动画效果添加进父容器
    private void addViewToAnimLayout(final ViewGroup vg, final View view, int[] location) {

        int x = location[0];
        int y = location[1];

        int[] loc = new int[2];
        vg.getLocationInWindow(loc);
        // Only y is offset by the container's window top; x is used as given, which matches only
        // when the container starts at the window's left edge.
        view.setX(x);
        view.setY(y - loc[1]);
        vg.addView(view);
    }

    private void setAnim(final View v, int[] start_location) {
        addViewToAnimLayout(anim_mask_layout, v, start_location);
        Animation set = createAnim(start_location[0], start_location[1]);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Each tap adds a new image to the mask layer, and removing it 100 ms after the
                // animation ends keeps these images from piling up.
                mHanlder.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        anim_mask_layout.removeView(v);
                    }
                }, 100);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        v.startAnimation(set);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bottom:
                showBottomPop();
                break;
            case R.id.tvSubmit:
            case R.id.pop_tvSubmit:
                // Checkout needs a logged-in user; otherwise the login screen opens and the cart
                // is left as it is.
                if (WXApplication.UserPF.readLogin()) {
                    Intent intent = new Intent(getContext(), OutSellTakeOrderActivity.class);
                    intent.putExtra("send_way", send_way);
                    intent.putExtra("shop_peisong_num", getActivity().getIntent().getStringExtra("shop_peisong_num"));
                    intent.putExtra("shop_qisong_num", getActivity().getIntent().getStringExtra("shop_qisong_num"));
                    intent.putExtra("pmoney", add_freight_money);
                    // Both totals come from the last update call, so update must have run after
                    // the latest cart change; MathUtils.round2 formats them to two decimals.
                    intent.putExtra("box_money", MathUtils.round2(tatal_box_money + ""));
                    intent.putExtra("total_food_money", MathUtils.round2(total_food_momey + ""));
                    intent.putExtra("shop_name", getActivity().getIntent().getStringExtra("shop_name"));
                    intent.putExtra("shop_pic", getActivity().getIntent().getStringExtra("shop_pic"));
                    intent.putExtra("shop_id", getActivity().getIntent().getStringExtra("shop_id"));
                    intent.putExtra("manjian_json", manjian_json);//满减json
                    intent.putExtra("shop_send_distance", shop_send_distance);//商家配送距离
                    intent.putExtra("shop_lat", shop_location_lat);//商家的经纬度
                    intent.putExtra("shop_lng", shop_location_lng);//商家的经纬度
                    intent.putExtra("shop_detail", getActivity().getIntent().getStringExtra("shop_detail"));//商家
                    intent.putExtra("is_can_user_manjian", is_can_use_manjian);//是否可以使用满减
                    intent.putExtra("shop_close_time", getActivity().getIntent().getStringExtra("shop_close_time"));//商家闭店时间
                    intent.putExtra("newUserYouhuiMoney", newUserYouhuiMoney);
                    intent.putExtra("block_price", getActivity().getIntent().getStringExtra("block_price"));
                    Bundle bundle = new Bundle();
                    // The cart goes as a parcelable sparse array under food_select_list, so
                    // checkout receives each item with the count it carries.
                    bundle.putSparseParcelableArray("food_select_list", selectedList);
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);
                } else {
                    startActivity(new Intent(getContext(), LoginActivity.class));
                }
                break;
            case R.id.all_lin:
                // all_lin is the popup's root layout, so a tap on its background closes the popup.
                if (window != null && window.isShowing()) {
                    window.dismiss();
                }
                break;
            case R.id.clear:
                clearCart();
                break;
            case R.id.shop_coupon_lin://商家优惠券
                if (WXApplication.UserPF.readLogin()) {
                    getCouponData();
                } else {
                    ToastUtils.show(getActivity(), "登录后即可领取优惠券~");
                    startActivity(new Intent(getContext(), LoginActivity.class));
                }
                break;
        }
    }

    /**
     * 领取优惠券
     */
    private void getCouponData() {
        // The answer may come after the fragment has left its activity, as in initData.
        final Activity activity = getActivity();
        PRogDialog.showProgressDialog(activity, "加载中...");
        AppAction.getInstance().my_vouchers(coupon_id, new JsonCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.show(activity, "网络不给力~");
            }

            @Override
            public void onResponse(BaseJsonEntity response, int id) {
                // Both 200 and 400 mark the coupon as taken; for 400 the server message is shown
                // instead of the success toast.
                if (response.getCode().equals("200")) {
                    ToastUtils.show(activity, "领取成功");
                    coupon_getThisCoupon_txt.setText("已领取");
                } else if (response.getCode().equals("400")) {
                    ToastUtils.show(activity, response.getMessage());
                    coupon_getThisCoupon_txt.setText("已领取");
                } else {
                    ToastUtils.show(activity, response.getMessage());
                }
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                PRogDialog.ProgressDialogDismiss();
            }
        });
    }


    public void add(OutSellGoodsItem item, boolean refreshGoodList) {
        int groupCount = 0;
        try {
            // SparseIntArray.get returns 0 for a missing key, so the first unit of a category
            // stores 1.
            groupCount = groupSelect.get(item.typeId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (groupCount == 0) {
            // append falls back to put when the key is not above the largest key, so it also
            // replaces an existing count.
            groupSelect.append(item.typeId, 1);
        } else {
            groupSelect.append(item.typeId, ++groupCount);
        }

        OutSellGoodsItem selectedItem = selectedList.get(item.id);
        // The first add stores the passed object itself with count 1; later adds raise the count
        // on the stored object.
        if (selectedItem == null) {
            item.count = 1;
            selectedList.append(item.id, item);
        } else {
            selectedItem.count++;
        }
        update(refreshGoodList);
    }

    public void remove(OutSellGoodsItem item, boolean refreshGoodList) {
        // A missing typeId reads as 0 and leaves groupSelect unchanged; a count of 1 deletes the
        // key, so getSelectedGroupCountByTypeId returns 0 again.
        int groupCount = groupSelect.get(item.typeId);
        if (groupCount == 1) {
            groupSelect.delete(item.typeId);
        } else if (groupCount > 1) {
            groupSelect.append(item.typeId, --groupCount);
        }
        OutSellGoodsItem selectedItem = selectedList.get(item.id);
        if (selectedItem != null) {
            // An entry with count 1 is dropped from the cart; for larger counts the passed item's
            // count drops by one.
            if (selectedItem.count < 2) {
                selectedList.remove(item.id);
            } else {
                item.count--;
            }
        }

        update(refreshGoodList);
    }

    private void update(boolean refreshGoodList) {
        int size = selectedList.size();
        int count = 0;
        double cost = 0.00;
        double count_guige = 0.00;
        // tejia_num is the shop-wide cap on units of special_offer goods; 0 in the extra means no
        // cap and becomes 10000.
        tejia_num = getActivity().getIntent().getStringExtra("tejia_num");//当前商家的特价商品数量
        if (Integer.valueOf(tejia_num) == 0) {
            tejia_num = 10000 + "";
        }
        int cheapGoodsNumber = 0;
        for (int i = 0; i < size; i++) {
            OutSellGoodsItem item = selectedList.valueAt(i);
            count += item.count;
            count_guige = 0.00;
            // Goods with specs are priced by their spec entries alone (spec price times its num),
            // not by item.count.
            if (item.getSon() != null && item.getSon().size() != 0) {
                for (int j = 0; j < item.getSon().size(); j++) {
                    count_guige += Double.valueOf(item.getSon().get(j).getPrice()) * item.getSon().get(j).getNum();
                }
                cost += count_guige;
            } else if (item.special_offer != 0.00) {//包含特价商品
                // price_num is the per-goods cap, and 0 there also means no cap.
                if (item.price_num == 0) {
                    item.price_num = 10000;
                }
                // Units within the caps are charged at item.price and the rest at special_offer.
                // cheapGoodsNumber keeps the uncapped running sum, so later items lose more. With
                // tejia_num 3: A with count 2 keeps 2 (sum 2). B with count 2 makes the sum 4,
                // over by 1, and keeps 1. C with count 1 makes the sum 5, over by 2 (not below 1),
                // and keeps 0.
                item.UsedTejiaGoodsNum = item.count;
                if (item.UsedTejiaGoodsNum > item.price_num) {//说明购买数量大于特价商品数量上限
                    item.UsedTejiaGoodsNum = item.price_num;
                }
                cheapGoodsNumber += item.UsedTejiaGoodsNum;
                if (cheapGoodsNumber > Integer.valueOf(tejia_num)) {
                    int overNumber = cheapGoodsNumber - Integer.valueOf(tejia_num);
                    if (overNumber < item.UsedTejiaGoodsNum) {//说明需要减少的特价商品数量小于商品数量
                        item.UsedTejiaGoodsNum = item.UsedTejiaGoodsNum - (cheapGoodsNumber - Integer.valueOf(tejia_num));
                    } else {//说明需要减少的特价商品数量不小于商品数量
                        item.UsedTejiaGoodsNum = 0;
                    }
                }
                cost += item.UsedTejiaGoodsNum * item.price
                        + (item.count - item.UsedTejiaGoodsNum) * item.special_offer;
            } else {
                cost += item.count * item.price;
            }
        }

        if (selectAdapter != null) {
            selectAdapter.notifyDataSetChanged();
        }

        // The count badges hide at zero. The popup views exist only after createBottomPopView,
        // hence the null checks here and below.
        if (count < 1) {
            tvCount.setVisibility(View.GONE);
            if (pop_tvCount != null) {
                pop_tvCount.setVisibility(View.GONE);
            }
        } else {
            tvCount.setVisibility(View.VISIBLE);
            if (pop_tvCount != null) {
                pop_tvCount.setVisibility(View.VISIBLE);
            }
        }
        tvCount.setText(String.valueOf(count));
        if (pop_tvCount != null) {
            pop_tvCount.setText(String.valueOf(count));
        }

        // Submit appears once cost reaches shop_qisong_num; a minimum of 20 needs at least 20.00.
        // An empty cart (cost 0) still shows the tip, even when the minimum is 0.
        if (cost >= Double.valueOf(getActivity().getIntent().getStringExtra("shop_qisong_num"))) {//达到商家配置起送费
            tvTips.setVisibility(View.GONE);
            tvSubmit.setVisibility(View.VISIBLE);
            if (pop_tvTips != null && pop_tvSubmit != null) {
                pop_tvTips.setVisibility(View.GONE);
                pop_tvSubmit.setVisibility(View.VISIBLE);
            }
            if (cost == 0.00) {
                tvSubmit.setVisibility(View.GONE);
                tvTips.setVisibility(View.VISIBLE);
                if (pop_tvTips != null && pop_tvSubmit != null) {
                    pop_tvTips.setVisibility(View.VISIBLE);
                    pop_tvSubmit.setVisibility(View.GONE);
                }
            }
        } else {
            tvSubmit.setVisibility(View.GONE);
            tvTips.setVisibility(View.VISIBLE);
            if (pop_tvTips != null && pop_tvSubmit != null) {
                pop_tvTips.setVisibility(View.VISIBLE);
                pop_tvSubmit.setVisibility(View.GONE);
            }
        }
        tvCost.setText("¥" + MathUtils.round2("" + cost));
        if (pop_tvCost != null) {
            pop_tvCost.setText("¥" + MathUtils.round2("" + cost));
        }
        // The delivery fee text uses shop_peisong_num only while the cart has entries.
        if (size != 0) {
            tvPeisong.setText("配送 ¥" + MathUtils.round2(getActivity().getIntent().getStringExtra("shop_peisong_num")));
            if (pop_tvPeisong != null) {
                pop_tvPeisong.setText("配送 ¥" + MathUtils.round2(getActivity().getIntent().getStringExtra("shop_peisong_num")));
            }
        } else {
            tvPeisong.setText("配送 ¥0.00");
            if (pop_tvPeisong != null) {
                pop_tvPeisong.setText("配送 ¥0.00");
            }
        }

        // Box money multiplies by item.count for every entry, including goods priced by their
        // specs.
        tatal_box_money = 0.00;
        for (int i = 0; i < selectedList.size(); i++) {
            tatal_box_money += Double.valueOf(selectedList.valueAt(i).boxes_money) * selectedList.valueAt(i).count;
        }
        if (box_money != null) {
            box_money.setText("¥" + MathUtils.round2(tatal_box_money + ""));
        }

        // When refreshGoodList is false, the goods list is not redrawn here; the other views are
        // still refreshed.
        if (myAdapter != null && refreshGoodList) {
            myAdapter.notifyDataSetChanged();
        }
        if (selectAdapter != null) {
            selectAdapter.notifyDataSetChanged();
        }

        if (outSellTypeAdapter != null) {
            outSellTypeAdapter.notifyDataSetChanged();
        }

        // Removing the last entry closes the cart popup.
        if (window != null && window.isShowing() && selectedList.size() < 1) {
            window.dismiss();
        }

        // Saved last, so onClick forwards the cost just computed.
        total_food_momey = cost + "";
    }

    /**
     * 清空商品
     */
    public void clearCart() {
        selectedList.clear();
        groupSelect.clear();
        // Spec choices live on the son objects in dataList, not in selectedList, so they are reset
        // here as well.
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i).getSon() != null && dataList.get(i).getSon().size() != 0) {
                for (int s = 0; s < dataList.get(i).getSon().size(); s++) {
                    dataList.get(i).getSon().get(s).setNum(0);
                    dataList.get(i).getSon().get(s).setChoosen(false);
                }
            }
        }
        update(true);
    }

    public int getSelectedItemCountById(int id) {
        // Returns 0 when the goods id is not in the cart.
        OutSellGoodsItem selectedItem = selectedList.get(id);
        return selectedItem == null ? 0 : selectedItem.count;
    }

    public int getSelectedGroupCountByTypeId(int typeId) {
        return groupSelect.get(typeId);
    }

    public int getSelectedGroupPosition(int typeId) {
        // Falls back to 0, the first category, when typeId is not found.
        int position = 0;
        for (int i = 0; i < typeList.size(); i++) {
            if (typeId == typeList.get(i).typeId) {
                position = i;
                break;
            }
        }
        return position;
    }

    public void onTypeClicked(int typeId) {
        // Jumps the goods list to the first item of that category.
        listView.setSelection(getSelectedPosition(typeId));
    }

    private int getSelectedPosition(int typeId) {
        int position = 0;
        // dataList is grouped by category, so the first match is where the category starts;
        // returns 0 if there is no match.
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i).typeId == typeId) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * 创建菜单pop
     */
    private View createBottomPopView() {
        // A new popup view and window are built on every open; the pop_ fields then point at the
        // newest views, which update fills.
        View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_bottom_sheet, null);
        rvSelected = (RecyclerView) popupView.findViewById(R.id.selectRecyclerView);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setAutoMeasureEnabled(true);
        rvSelected.setLayoutManager(manager);
        TextView clear = (TextView) popupView.findViewById(R.id.clear);
        LinearLayout all_lin = (LinearLayout) popupView.findViewById(R.id.all_lin);
        clear.setOnClickListener(this);
        all_lin.setOnClickListener(this);
        pop_tvCost = (TextView) popupView.findViewById(R.id.tvCost);
        pop_tvSubmit = (TextView) popupView.findViewById(R.id.pop_tvSubmit);
        pop_tvCount = (TextView) popupView.findViewById(R.id.tvCount);
        pop_tvTips = (TextView) popupView.findViewById(R.id.tvTips);
        pop_imgCart = (ImageView) popupView.findViewById(R.id.imgCart);
        pop_tvPeisong = (TextView) popupView.findViewById(R.id.tvPeisong);
        pop_tvTips.setText(getActivity().getIntent().getStringExtra("shop_qisong"));
        pop_tvSubmit.setOnClickListener(this);
        // The select adapter shares the static selectedList, so add and remove show up after
        // notifyDataSetChanged in update.
        selectAdapter = new OutSellSelectAdapter(this, selectedList);
        rvSelected.setAdapter(selectAdapter);
        box_money = (TextView) popupView.findViewById(R.id.box_money);
        box_money.setText(MathUtils.round2(tatal_box_money + ""));
        // Runs after the pop_ views are bound, so the popup opens with current totals.
        update(true);
        window = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setOutsideTouchable(true);
        window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#55000000")));
        // Being focusable and having a background lets touches outside and the back key dismiss
        // the window.
        window.setFocusable(true);
        window.update();
        window.showAtLocation(bottomSheetLayout, Gravity.BOTTOM, 0, 0);
        return popupView;
    }

    /**
     * 点击购物车
     */
    private void showBottomPop() {
        // Acts as a toggle: an open popup closes, and an empty cart only shows a toast.
        if (window != null && window.isShowing()) {
            window.dismiss();
        } else if (selectedList.size() != 0) {
            createBottomPopView();
        } else {
            ToastUtils.show(getActivity(), "购物车还空空如也哦~");
        }
    }

    public void beginShare(String url, String goods_name, String shop_name, String goods_pic) {
        // The shared link is url with "/a" appended; the goods name is the description and the
        // shop name the title.
        UMWeb web = new UMWeb(url + "/a");
        web.setDescription(goods_name);
        web.setTitle(shop_name);
        web.setThumb(new UMImage(getActivity(), goods_pic));
        new ShareAction(getActivity()).setDisplayList(SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                .withText("来自尽在指间app的分享")
                .withMedia(web)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {
                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        Log.d("plat", "platform" + share_media);
                        Toast.makeText(getContext(), "分享成功", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        Log.d("plat", "platform" + share_media);
                        Toast.makeText(getContext(), "分享失败，请检查该应用是否安装或重试", Toast.LENGTH_SHORT).show();
                        if (throwable != null) {
                            Log.i("偏口鱼app", "throw:" + throwable.getMessage());
                        }
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {
                    }
                }).open();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results so the share SDK can complete shares for platforms that answer
        // through an activity result.
        UMShareAPI.get(getContext()).onActivityResult(requestCode, resultCode, data);
    }
}
