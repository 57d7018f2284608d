/*
 * Shows a search screen over the goods of the shop open in OutSellTakeOrderFragment, and keeps a
 * bottom cart bar and a pop-up cart list in step with that fragment's cart. It does not copy any
 * data: it works on the fragment's dataList and on the static selectedList, so search flags,
 * counts and cart changes are shared with the fragment. A search sets the is_show flag on each
 * item, and the goods adapter is then refreshed. update() works out the count, cost, delivery fee
 * and box fee from selectedList, using numeric intent extras. Submitting hands off to the
 * fragment's own submit handling and then closes the screen. The fragment's static instance must
 * exist before onCreate runs.
 */
package com.obtavan.jinzaizhijianwaimai.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.util.MathUtils;
import cn.trinea.android.common.util.ToastUtils;

import com.obtavan.jinzaizhijianwaimai.R;
import com.obtavan.jinzaizhijianwaimai.adapter.OutSellSearchGoodsAdapter;
import com.obtavan.jinzaizhijianwaimai.adapter.OutSellSearchSelectAdapter;
import com.obtavan.jinzaizhijianwaimai.entity.OutSellGoodsItem;
import com.obtavan.jinzaizhijianwaimai.fragment.OutSellTakeOrderFragment;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/**
 * The static outSellShopSearchGoodsActivity field gives other classes the most recently created
 * instance, so they can reach update, playAnimation and beginShare.
 */
public class OutSellShopSearchGoodsActivity extends Activity implements View.OnClickListener {
    private ViewGroup anim_mask_layout;
    private ImageView imgCart, moren_search_no_img;
    private LinearLayout bottom, back_layout;
    private TextView tvCount, tvCost, tvSubmit, tvPeisong, tvTips, box_money;
    public RecyclerView goods_recycle;
    private PopupWindow window;
    public RecyclerView rvSelected;
    private TextView pop_tvTips, pop_tvPeisong, pop_tvCount, pop_tvCost, pop_tvSubmit;
    public OutSellSearchSelectAdapter selectAdapter;
    public OutSellSearchGoodsAdapter outSellSearchGoodsAdapter;
    /**
     * Box-fee total, set again on each update() as the sum of boxes_money × count;
     * createBottomPopView reads it before calling update().
     */
    private double tatal_box_money = 0;
    private EditText search_edittext;
    private TextView search_txt;
    public static OutSellShopSearchGoodsActivity outSellShopSearchGoodsActivity;
    /**
     * Read again from the intent on every update(); the value "0" becomes "10000", which acts as
     * the shop-wide cap on units counted in UsedTejiaGoodsNum.
     */
    public String tejia_num;
    public String tejia_num1 = "";// 折扣总体个数
    /**
     * Bound to the main looper so that removing the flying cart icon runs on the UI thread.
     */
    private Handler mHanlder;
    /**
     * String form of the cost from the last update(); nothing in this class reads it.
     */
    private String total_food_momey;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_out_sell_shop_search_goods);
        // Assigned before initView so that the static reference is already valid while adapters
        // are being built.
        outSellShopSearchGoodsActivity = this;
        context = this;
        mHanlder = new Handler(getMainLooper());
        initView();
    }

    private void initView() {
        bottom = (LinearLayout) findViewById(R.id.bottom);

        tvCount = (TextView) findViewById(R.id.tvCount);
        tvCost = (TextView) findViewById(R.id.tvCost);
        tvSubmit = (TextView) findViewById(R.id.tvSubmit);
        tvPeisong = (TextView) findViewById(R.id.tvPeisong);
        tvTips = (TextView) findViewById(R.id.tvTips);
        imgCart = (ImageView) findViewById(R.id.imgCart);
        goods_recycle = (RecyclerView) findViewById(R.id.goods_recycle);
        anim_mask_layout = (RelativeLayout) findViewById(R.id.containerLayout);
        back_layout = (LinearLayout) findViewById(R.id.back_layout);
        search_txt = (TextView) findViewById(R.id.search_txt);
        search_edittext = (EditText) findViewById(R.id.search_edittext);
        moren_search_no_img = (ImageView) findViewById(R.id.moren_search_no_img);
        back_layout.setOnClickListener(this);
        bottom.setOnClickListener(this);
        search_txt.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);
        //绑定数据
        tvTips.setText(getIntent().getStringExtra("shop_qisong"));
        //修补数据
        for (int i = 0; i < OutSellTakeOrderFragment.outSellTakeOrderFragment.dataList.size(); i++) {
            OutSellTakeOrderFragment.outSellTakeOrderFragment.dataList.get(i).is_show = false;
        }
        // The adapter gets the same list object, so flag or count changes made here, followed by
        // notifyDataSetChanged, are reflected directly.
        outSellSearchGoodsAdapter = new OutSellSearchGoodsAdapter(context, OutSellTakeOrderFragment.outSellTakeOrderFragment.dataList, OutSellTakeOrderFragment.outSellTakeOrderFragment, getIntent().getStringExtra("shop_name"), getIntent().getBooleanExtra("shop_is_open", false));
        // A staggered grid with a single span acts as a plain vertical list.
        goods_recycle.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        goods_recycle.setAdapter(outSellSearchGoodsAdapter);
        // Fills the bottom bar from whatever is already in the fragment's cart.
        update(true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bottom:
                showBottomPop();
                break;
            case R.id.back_layout:
                finish();
                break;
            case R.id.search_txt:
                // Trimmed, so input made only of spaces counts as empty and shows the prompt
                // toast.
                String key = search_edittext.getText().toString().trim();
                if (key == null || key.equals("")) {
                    ToastUtils.show(context, "请输入关键字搜索");
                } else {
                    boolean isHaveKeyGoods = false;
                    // Each item's flag is set to either true or false, so a new search fully
                    // replaces the last result. Matching uses String.contains: a case-sensitive
                    // substring test on name.
                    for (int i = 0;i<OutSellTakeOrderFragment.outSellTakeOrderFragment.dataList.size();i++){
                        if (OutSellTakeOrderFragment.outSellTakeOrderFragment.dataList.get(i).name.contains(key)){
                            OutSellTakeOrderFragment.outSellTakeOrderFragment.dataList.get(i).is_show = true;
                            isHaveKeyGoods = true;
                        }else {
                            OutSellTakeOrderFragment.outSellTakeOrderFragment.dataList.get(i).is_show = false;
                        }
                    }
                    // When nothing matches, the placeholder image and a toast appear; the list is
                    // still refreshed below, with every flag false.
                    if (!isHaveKeyGoods){
                        moren_search_no_img.setVisibility(View.VISIBLE);
                        ToastUtils.show(context, "该商家暂无搜索商品");
                    }else {
                        moren_search_no_img.setVisibility(View.GONE);
                    }
                    outSellSearchGoodsAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.tvSubmit:
            case R.id.pop_tvSubmit:
                // The bottom bar's submit and the pop-up's submit both pass the fragment's own
                // tvSubmit view to its onClick, so the fragment's checkout logic runs, and then
                // this screen closes.
                OutSellTakeOrderFragment.outSellTakeOrderFragment.onClick(OutSellTakeOrderFragment.outSellTakeOrderFragment.tvSubmit);
                finish();
                break;
            // all_lin is the root container of the pop-up, so a tap on the dimmed area closes it.
            case R.id.all_lin:
                if (window != null && window.isShowing()) {
                    window.dismiss();
                }
                break;
            case R.id.clear:
                // update() reads only selectedList, so it runs right after clearCart; the loop
                // then zeroes the count on every item of the shared list before the goods list is
                // redrawn.
                OutSellTakeOrderFragment.outSellTakeOrderFragment.clearCart();
                update(true);
                for (int i = 0; i < OutSellTakeOrderFragment.outSellTakeOrderFragment.dataList.size(); i++) {
                    OutSellTakeOrderFragment.outSellTakeOrderFragment.dataList.get(i).count = 0;
                }
                outSellSearchGoodsAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * 底部弹出 显示购物车中已选的商品（展开）
     */
    private View createBottomPopView() {
        // A new view is inflated each time the pop-up opens, and the pop_* fields are pointed at
        // it, so update() always writes into the latest pop-up.
        View popupView = LayoutInflater.from(context).inflate(R.layout.layout_bottom_sheet, null);
        rvSelected = (RecyclerView) popupView.findViewById(R.id.selectRecyclerView);
        rvSelected.setLayoutManager(new LinearLayoutManager(context));
        TextView clear = (TextView) popupView.findViewById(R.id.clear);
        LinearLayout all_lin = (LinearLayout) popupView.findViewById(R.id.all_lin);
        clear.setOnClickListener(this);
        all_lin.setOnClickListener(this);

        pop_tvCost = (TextView) popupView.findViewById(R.id.tvCost);
        pop_tvSubmit = (TextView) popupView.findViewById(R.id.pop_tvSubmit);
        pop_tvCount = (TextView) popupView.findViewById(R.id.tvCount);
        pop_tvTips = (TextView) popupView.findViewById(R.id.tvTips);
        pop_tvPeisong = (TextView) popupView.findViewById(R.id.tvPeisong);

        pop_tvTips.setText(getIntent().getStringExtra("shop_qisong"));

        pop_tvSubmit.setOnClickListener(this);

        // Wraps the fragment's static selectedList itself, so cart changes appear after
        // notifyDataSetChanged.
        selectAdapter = new OutSellSearchSelectAdapter(this, OutSellTakeOrderFragment.selectedList);
        rvSelected.setAdapter(selectAdapter);

        box_money = (TextView) popupView.findViewById(R.id.box_money);
        // Shows the box total from the last update() without the ¥ prefix; the update(true) call
        // just below replaces it with the ¥ form.
        box_money.setText(MathUtils.round2(tatal_box_money + ""));
        update(true);
        // A full-screen, focusable window, shown at the bottom of the cart bar, that can be closed
        // by touching outside it.
        window = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setOutsideTouchable(true);
        window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#55000000")));
        window.setFocusable(true);
        window.update();
        window.showAtLocation(bottom, Gravity.BOTTOM, 0, 0);
        return popupView;
    }

    private void showBottomPop() {
        // Works as a toggle: if the pop-up is showing it is closed; otherwise it opens only when
        // the cart has at least one entry.
        if (window != null && window.isShowing()) {
            window.dismiss();
        } else {
            if (OutSellTakeOrderFragment.selectedList != null && OutSellTakeOrderFragment.selectedList.size() != 0) {
                createBottomPopView();
            } else {
                ToastUtils.show(context, "购物车还空空如也哦~");
            }
        }
    }

    /**
     * 重新计算购物车的数量、价格、配送费和打包费并刷新显示
     */
    public void update(boolean refreshGoodList) {
        // count adds up goods.count over all cart entries; cost is priced per entry, in three
        // ways, below.
        int len = OutSellTakeOrderFragment.selectedList.size();
        int count = 0;
        double cost = 0;
        // Integer.valueOf throws NumberFormatException if the extra is missing or not numeric, so
        // the caller must supply it.
        tejia_num = getIntent().getStringExtra("tejia_num");
        if (Integer.valueOf(tejia_num) == 0) {
            tejia_num = "10000";
        }

        // Running total of capped units across entries in selectedList order, so earlier entries
        // use up the shop-wide allowance first.
        int cheapGoodsNumber = 0;
        for (int i = 0; i < len; i++) {
            OutSellGoodsItem goods = OutSellTakeOrderFragment.selectedList.valueAt(i);
            count += goods.count;
            double count_guige = 0;
            if (goods.getSon() == null || goods.getSon().size() == 0) {//现在的商品没有子商品
                // With special_offer set, UsedTejiaGoodsNum units are charged at price and the
                // rest at special_offer. Example: count 3, price_num 2, allowance 10 → Used=2,
                // cost = 2×price + 1×special_offer.
                if (goods.special_offer != 0) {

                    // A per-item limit of 0 is written back to the item as 10000, and that value
                    // stays on the shared object.
                    if (goods.price_num == 0) {
                        goods.price_num = 10000;
                    }
                    goods.UsedTejiaGoodsNum = goods.count;
                    if (goods.UsedTejiaGoodsNum > goods.price_num) {
                        goods.UsedTejiaGoodsNum = goods.price_num;
                    }

                    cheapGoodsNumber += goods.UsedTejiaGoodsNum;

                    // Trims this entry so the running total cannot exceed tejia_num. Example:
                    // tejia_num 3, earlier entries used 2, this entry Used=2 → total 4, excess 1 <
                    // 2, so Used becomes 1. If the excess is at least Used, Used becomes 0.
                    if (cheapGoodsNumber > Integer.valueOf(tejia_num)) {
                        if ((cheapGoodsNumber - Integer.valueOf(tejia_num)) < goods.UsedTejiaGoodsNum) {
                            goods.UsedTejiaGoodsNum = goods.UsedTejiaGoodsNum - (cheapGoodsNumber - Integer.valueOf(tejia_num));
                        } else {
                            goods.UsedTejiaGoodsNum = 0;
                        }
                    }


                    cost += goods.UsedTejiaGoodsNum * goods.price + (goods.count - goods.UsedTejiaGoodsNum) * goods.special_offer;
                } else {
                    // Without special_offer, every unit is charged at price.
                    cost += goods.count * goods.price;
                }
            } else {
                // For items with son entries, cost is the sum of each son's price (parsed from a
                // string) × its num; the parent's price and offer fields are ignored, but
                // goods.count is still added to count.
                for (int j = 0; j < goods.getSon().size(); j++) {
                    double num = goods.getSon().get(j).getNum();
                    count_guige += Double.valueOf(goods.getSon().get(j).getPrice()) * num;
                }
                cost += count_guige;
            }
        }
        // selectAdapter stays null until the pop-up has been opened once.
        if (selectAdapter != null) {
            selectAdapter.notifyDataSetChanged();
        }
        // The badge is hidden when count is zero, but its text is still set below.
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
        //判断换按钮，外送费
        if (cost >= Double.valueOf(getIntent().getStringExtra("shop_qisong_num"))) {
            tvTips.setVisibility(View.GONE);
            tvSubmit.setVisibility(View.VISIBLE);
            // The pop-up views are null until createBottomPopView runs; after that they keep
            // pointing at the last pop-up, even once it is closed.
            if (!(pop_tvTips == null || pop_tvSubmit == null)) {
                pop_tvTips.setVisibility(View.GONE);
                pop_tvSubmit.setVisibility(View.VISIBLE);
            }
            if (cost == 0) {
                tvSubmit.setVisibility(View.GONE);
                tvTips.setVisibility(View.VISIBLE);
                if (!(pop_tvTips == null || pop_tvSubmit == null)) {
                    pop_tvTips.setVisibility(View.VISIBLE);
                    pop_tvSubmit.setVisibility(View.GONE);
                }
            }
        } else {
            tvSubmit.setVisibility(View.GONE);
            tvTips.setVisibility(View.VISIBLE);
            if (!(pop_tvTips == null || pop_tvSubmit == null)) {
                pop_tvTips.setVisibility(View.VISIBLE);
                pop_tvSubmit.setVisibility(View.GONE);
            }
        }
        tvCost.setText("¥" + MathUtils.round2(cost + ""));
        if (pop_tvCost != null) {
            pop_tvCost.setText("¥" + MathUtils.round2(cost + ""));
        }
        // The delivery fee from the intent shows only when the cart has entries; an empty cart
        // shows 0.00.
        if (len != 0) {
            tvPeisong.setText("配送 ¥" + MathUtils.round2(getIntent().getStringExtra("shop_peisong_num")));
            if (pop_tvPeisong != null) {
                pop_tvPeisong.setText("配送 ¥" + MathUtils.round2(getIntent().getStringExtra("shop_peisong_num")));
            }
        } else {
            tvPeisong.setText("配送 ¥0.00");
            if (pop_tvPeisong != null) {
                pop_tvPeisong.setText("配送 ¥0.00");
            }
        }

        // Reset before summing, so each call reflects only the current cart: boxes_money (parsed
        // as a double) × count for each entry.
        tatal_box_money = 0;// 打包费
        for (int i = 0; i < OutSellTakeOrderFragment.selectedList.size(); i++) {
            tatal_box_money = tatal_box_money + Double.valueOf(OutSellTakeOrderFragment.selectedList.valueAt(i).boxes_money) * OutSellTakeOrderFragment.selectedList.valueAt(i).count;
        }
        if (box_money != null) {
            box_money.setText("¥" + MathUtils.round2(tatal_box_money + ""));
        }
        if (selectAdapter != null) {
            selectAdapter.notifyDataSetChanged();
        }

        // An open pop-up closes itself as soon as the cart becomes empty.
        if (window != null && window.isShowing()) {
            if (OutSellTakeOrderFragment.selectedList.size() < 1) {
                window.dismiss();
            }
        }

        total_food_momey = cost + "";
    }

    /**
     * 执行动画
     */
    public void playAnimation(int[] start_location) {
        // Each call creates a new ImageView, so quick repeated taps each get their own flying
        // icon; start_location is in window coordinates.
        ImageView img = new ImageView(context);
        img.setImageResource(R.mipmap.nb_plus);
        setAnim(img, start_location);

    }

    /**
     * 创建飞向购物车的动画
     */

    private Animation createAnim(int startX, int startY) {
        // The cart's position is read on every call, so the target follows the current layout.
        int[] des = new int[2];
        imgCart.getLocationInWindow(des);
        // AnimationSet(false) lets each child keep its own interpolator: linear on X and
        // accelerating on Y, which traces a curve. Example: start (100, 800), cart at (40, 1700) →
        // X moves −60, Y moves +900.
        AnimationSet set = new AnimationSet(false);
        Animation translationX = new TranslateAnimation(0, des[0] - startX, 0, 0);
        translationX.setInterpolator(new LinearInterpolator());
        Animation translationY = new TranslateAnimation(0, 0, 0, des[1] - startY);
        translationY.setInterpolator(new AccelerateInterpolator());
        Animation alpha = new AlphaAnimation(1, 0.5f);
        set.addAnimation(translationX);
        set.addAnimation(translationY);
        set.addAnimation(alpha);
        // One 500 ms duration is applied to all three children.
        set.setDuration(500);

        return set;
    }

    /**
     * @Description: 将运动View添加到动画层
     */
    private void addViewToAnimLayout(ViewGroup vg, final View view,
                                     int[] location) {
        int x = location[0];
        int y = location[1];
        int[] loc = new int[2];
        vg.getLocationInWindow(loc);
        view.setX(x);
        // Only y is shifted by the layer's window top, which turns the window coordinate into one
        // relative to vg.
        view.setY(y - loc[1]);
        vg.addView(view);
    }

    /**
     * 设置动画属性
     */
    private void setAnim(final View v, int[] start_location) {
        addViewToAnimLayout(anim_mask_layout, v, start_location);
        Animation set = createAnim(start_location[0], start_location[1]);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The view is removed 100 ms after the animation ends, through a main-thread post,
                // rather than directly inside this callback.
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

    public void beginShare(String url, String goods_name, String shop_name, String goods_pic) {
        // "/a" is appended to the given url; the goods name is the description, the shop name is
        // the title, and goods_pic is the thumbnail.
        UMWeb web = new UMWeb(url + "/a");
        web.setDescription(goods_name);
        web.setTitle(shop_name);
        web.setThumb(new UMImage(context, goods_pic));
        // Opens the share panel with four targets; only a result or an error gives the user a
        // toast.
        new ShareAction(this).setDisplayList(SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE).withText("来自尽在指间app的分享").withMedia(web).setCallback(new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {
                Log.d("plat", "platform" + share_media);
                Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                Log.d("plat", "platform" + share_media);
                Toast.makeText(context, "分享失败，请检查该应用是否安装或重试", Toast.LENGTH_SHORT).show();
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
        // Results are forwarded so the share library can finish flows that beginShare started in
        // other apps.
        UMShareAPI.get(context).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 设置Listview高度
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        // If the list has no adapter, its layout params stay unchanged.
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            // Each row is inflated fresh (convertView null) and measured with 0 specs, which means
            // UNSPECIFIED. The height is the sum of rows plus dividerHeight × (count − 1).
            // Example: three 100px rows and a 2px divider give 304.
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));// listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }
}
