/*
 * Backs the goods list on the shop search screen: each row shows a goods item's name, prices,
 * sales text and image, and lets the user add it to the cart or remove it. The cart lives in the
 * order fragment passed to the constructor. Rows read their counts from it on every bind and call
 * its add and remove. They then ask the static search activity instance to refresh through
 * update(true) and, on adds, to play its fly-to-cart animation. Items with specs use a full-screen
 * spec popup instead of the row's plus and minus, and tapping an image opens a detail popup with a
 * web page, share and add actions, which can itself open the spec popup.
 */
package com.obtavan.jinzaizhijianwaimai.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.trinea.android.common.util.MathUtils;
import cn.trinea.android.common.util.ToastUtils;

import com.bumptech.glide.Glide;
import com.obtavan.jinzaizhijianwaimai.R;
import com.obtavan.jinzaizhijianwaimai.activity.OutSellShopSearchGoodsActivity;
import com.obtavan.jinzaizhijianwaimai.entity.OutSellGoodsItem;
import com.obtavan.jinzaizhijianwaimai.fragment.OutSellTakeOrderFragment;
import com.obtavan.jinzaizhijianwaimai.manager.FlowLayoutManager;
import com.obtavan.jinzaizhijianwaimai.manager.SpaceItemDecoration;
import com.obtavan.jinzaizhijianwaimai.weight.CornerWebView;
import com.obtavan.jinzaizhijianwaimai.weight.PRogDialog;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.text.NumberFormat;
import java.util.List;

public class OutSellSearchGoodsAdapter extends RecyclerView.Adapter<OutSellSearchGoodsAdapter.ItemViewHolder> {
    /**
     * The caller's list is kept by reference, so count values written during bind land in the
     * caller's items, and any size change there must be followed by a notify call.
     */
    private List<OutSellGoodsItem> dataList;
    private NumberFormat nf;
    /**
     * Holds the cart counts: every bind and click asks it for the count by item id rather than
     * trusting the item's own count field.
     */
    private OutSellTakeOrderFragment outSellTakeOrderFragment;
    private LayoutInflater mInflater;
    /**
     * Most recently opened spec popup; its close button dismisses whatever this field holds at the
     * time of the tap.
     */
    private PopupWindow guige_window;
    private Context context;
    /**
     * Gate for adding: when false, the row, detail and spec-popup add actions show the closed-shop
     * toast instead of touching the cart. Removing is not gated by it.
     */
    private Boolean shop_is_open;
    /**
     * Most recently opened detail popup, dismissed by its backdrop tap and by its add button.
     */
    private PopupWindow window;
    /**
     * Together with webview_progress, this is reassigned by each goodsDetailPop call and read by
     * WebClient, so page callbacks act on the views of the latest detail popup.
     */
    private ImageView no_data_img;
    /**
     * Passed unchanged to the activity's share call from the detail popup.
     */
    private String shop_name;
    private ProgressBar webview_progress;

    public OutSellSearchGoodsAdapter(Context context, List<OutSellGoodsItem> dataList, OutSellTakeOrderFragment
            outSellTakeOrderFragment, String shop_name, boolean shop_is_open) {
        this.dataList = dataList;
        this.outSellTakeOrderFragment = outSellTakeOrderFragment;
        nf = NumberFormat.getCurrencyInstance();
        nf.setMaximumFractionDigits(2);
        mInflater = LayoutInflater.from(outSellTakeOrderFragment.getActivity());
        this.shop_name = shop_name;
        this.shop_is_open = shop_is_open;
        this.context = context;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.item_goods, null));
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {
        // The count is written back from the cart before it is shown, so a row scrolled back into
        // view or rebound after notifyDataSetChanged shows the current cart number, including
        // changes made from the spec popup.
        holder.name.setText(dataList.get(position).name);
        dataList.get(position).count = outSellTakeOrderFragment.getSelectedItemCountById(dataList.get(position).id);
        holder.tvCount.setText(String.valueOf(dataList.get(position).count));
        // Price text is the yen sign followed by MathUtils.round2 of the price converted to a
        // string; rounding is left to that utility.
        holder.price.setText("¥" + MathUtils.round2("" + dataList.get(position).price));
        holder.sellnum_txt.setText(dataList.get(position).sale);
        // Glide shows the placeholder until the picture loads, then cross-fades it in, cropped to
        // fill the image view.
        Glide.with(context)
                .load(dataList.get(position).pic)
                .centerCrop()
                .placeholder(R.mipmap.special_a)
                .crossFade()
                .into(holder.img);
        // A non-null, non-empty son list means the item has specs, and its quantity changes only
        // through the spec popup, so plus, minus and count are hidden and the total badge shows
        // the cart count once it reaches 1. Without specs, plus is always shown and minus and
        // count appear only from 1 up.
        if (dataList.get(position).getSon() != null && dataList.get(position).getSon().size() != 0) {
            holder.guige_txt.setVisibility(View.VISIBLE);
            if (dataList.get(position).count < 1) {
                holder.goods_total_guige_txt.setVisibility(View.GONE);
            } else {
                holder.goods_total_guige_txt.setVisibility(View.VISIBLE);
                holder.goods_total_guige_txt.setText(String.valueOf(dataList.get(position).count));
            }
            holder.tvCount.setVisibility(View.GONE);
            holder.tvMinus.setVisibility(View.GONE);
            holder.tvAdd.setVisibility(View.GONE);
        } else {
            holder.guige_txt.setVisibility(View.GONE);
            holder.goods_total_guige_txt.setVisibility(View.GONE);
            holder.tvAdd.setVisibility(View.VISIBLE);
            if (dataList.get(position).count < 1) {
                holder.tvCount.setVisibility(View.GONE);
                holder.tvMinus.setVisibility(View.GONE);
            } else {
                holder.tvCount.setVisibility(View.VISIBLE);
                holder.tvMinus.setVisibility(View.VISIBLE);
            }
        }
        //规格点击事件
        holder.guige_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passing null as the badge means no detail-popup badge is updated from this path.
                goodsGuigePop(dataList.get(position).name, dataList.get(position), null);
            }
        });
        //添加进购物车
        holder.tvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The count is re-read from the cart and the label is set to that value plus one
                // after the add; e.g. a cart count of 0 reveals minus and count with the show
                // animation and the label becomes 1, while 2 leaves them visible and shows 3.
                if (shop_is_open) {
                    int count = outSellTakeOrderFragment.getSelectedItemCountById(dataList.get(position).id);
                    if (count < 1) {
                        holder.tvMinus.setAnimation(getShowAnimation());
                        holder.tvMinus.setVisibility(View.VISIBLE);
                        holder.tvCount.setVisibility(View.VISIBLE);
                    }
                    outSellTakeOrderFragment.add(dataList.get(position), false);
                    count++;
                    holder.tvCount.setText(String.valueOf(count));
                    //执行动画
                    int[] loc = new int[2];
                    // The plus button's window position is the start point handed to the
                    // activity's flying animation, before the activity refreshes its cart display.
                    view.getLocationInWindow(loc);
                    OutSellShopSearchGoodsActivity.outSellShopSearchGoodsActivity.playAnimation(loc);
                    OutSellShopSearchGoodsActivity.outSellShopSearchGoodsActivity.update(true);
                } else {
                    ToastUtils.show(context, "店铺休息中，吃点别的吧~");
                }
            }
        });
        //从购物车减少
        holder.tvMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A cart count below 2 means this tap empties the row, so minus and count are
                // hidden with the reverse animation before the decrement; e.g. 1 becomes 0 and
                // both disappear, while 3 becomes 2 and they stay.
                int count = outSellTakeOrderFragment.getSelectedItemCountById(dataList.get(position).id);
                if (count < 2) {
                    holder.tvMinus.setAnimation(getHiddenAnimation());
                    holder.tvMinus.setVisibility(View.GONE);
                    holder.tvCount.setVisibility(View.GONE);
                }
                count--;
                outSellTakeOrderFragment.remove(dataList.get(position), false);
                holder.tvCount.setText(String.valueOf(count));
                OutSellShopSearchGoodsActivity.outSellShopSearchGoodsActivity.update(true);
            }
        });
        //显示商品详情
        holder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a non-null, non-empty url opens the detail popup. The row's minus, count
                // and add views are passed along so an add from the popup updates this row
                // directly; otherwise a toast says the item has no details.
                if (dataList.get(position).url != null && !dataList.get(position).url.equals("")) {
                    goodsDetailPop(dataList.get(position).url, dataList.get(position).name, shop_name, dataList.get(position).pic, dataList.get(position), holder.tvMinus, holder.tvCount, holder.tvAdd);
                } else {
                    ToastUtils.show(context, "该商品暂无详情");
                }
            }
        });
        // The struck-through original price comes from special_offer; OR-ing STRIKE_THRU_TEXT_FLAG
        // into the paint flags on each rebind just sets the same bit again.
        holder.tvPrice_yuan.setText("¥" + MathUtils.round2("" + dataList.get(position).special_offer));
        holder.tvPrice_yuan.getPaint().setFlags(holder.tvPrice_yuan.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); //中间画线

        // A special_offer of exactly 0.00 hides both the struck price and the purchase-limit
        // label. With an offer, the limit label shows only for a positive price_num other than
        // 10000; e.g. 3 shows the limit text with 3, while 0, a negative value or 10000 hide it.
        if (dataList.get(position).special_offer == 0.00d) {
            holder.tvPrice_yuan.setVisibility(View.GONE);
            holder.tejiaxiangou_txt.setVisibility(View.GONE);
        } else {
            holder.tvPrice_yuan.setVisibility(View.VISIBLE);
            if (dataList.get(position).price_num > 0) {//有限购
                if (dataList.get(position).price_num == 10000) { //无限购
                    holder.tejiaxiangou_txt.setVisibility(View.GONE);
                } else {
                    holder.tejiaxiangou_txt.setVisibility(View.VISIBLE);
                    holder.tejiaxiangou_txt.setText("限购" + dataList.get(position).price_num + "件");
                }
            } else {
                holder.tejiaxiangou_txt.setVisibility(View.GONE);
            }
        }

        // Hidden items stay in the list, and only their all_lin is shrunk to a 1 px height instead
        // of wrap-content, so positions and the item count do not change.
        if (dataList.get(position).is_show) {//true显示
            holder.all_lin.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        } else {//隐藏
            holder.all_lin.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
    }

    /**
     * Builds and shows the spec popup for item. goodsDetailGuigeNum is the detail popup's total
     * badge when opened from there, or null from a row; when non-null it is rewritten after each
     * add or remove. An exception while building or showing is printed and ends the call.
     */
    private void goodsGuigePop(String goods_name, final OutSellGoodsItem item, final TextView goodsDetailGuigeNum) {
        try {
            View popupView = LayoutInflater.from(context).inflate(R.layout.goods_guige_pop, null);
            TextView goodsPrice_txt = (TextView) popupView.findViewById(R.id.goodsPrice_txt);
            Button addCart_btn = (Button) popupView.findViewById(R.id.addCart_btn);
            LinearLayout yunsuan_lin = (LinearLayout) popupView.findViewById(R.id.yunsuan_lin);
            TextView minus_txt = (TextView) popupView.findViewById(R.id.minus_txt);
            TextView num_txt = (TextView) popupView.findViewById(R.id.num_txt);
            TextView add_txt = (TextView) popupView.findViewById(R.id.add_txt);
            // The first spec marked chosen sets the opening state: with num 0 the add button
            // shows, otherwise the plus and minus group with that num; either way the price is
            // that spec's. With no spec chosen, the add button shows with a zero price.
            boolean isHaveChoosen = false;
            for (int i = 0; i < item.getSon().size(); i++) {
                if (item.getSon().get(i).isChoosen()) {
                    isHaveChoosen = true;
                    if (item.getSon().get(i).getNum() == 0) {
                        addCart_btn.setVisibility(View.VISIBLE);
                        yunsuan_lin.setVisibility(View.GONE);
                        goodsPrice_txt.setText("¥" + item.getSon().get(i).getPrice());
                    } else {
                        addCart_btn.setVisibility(View.GONE);
                        yunsuan_lin.setVisibility(View.VISIBLE);
                        goodsPrice_txt.setText("¥" + item.getSon().get(i).getPrice());
                        num_txt.setText("" + item.getSon().get(i).getNum());
                    }
                    break;
                }
            }
            if (!isHaveChoosen) {
                addCart_btn.setVisibility(View.VISIBLE);
                yunsuan_lin.setVisibility(View.GONE);
                goodsPrice_txt.setText("¥0.00");
            }
            RecyclerView guige_recyclerView = (RecyclerView) popupView.findViewById(R.id.guige_recyclerView);
            // The spec list is the item's own list, so choosen and num changes made here stay on
            // the item and are seen the next time the popup opens.
            final List<OutSellGoodsItem.son> guigeEntities = item.getSon();
            CommonAdapter adapter = new CommonAdapter<OutSellGoodsItem.son>(context, R.layout.goods_guige_xml, guigeEntities) {
                @Override
                protected void convert(ViewHolder holder, OutSellGoodsItem.son son, final int position) {
                    holder.setText(R.id.guige_txt, son.getName());
                    // A chosen spec chip gets the highlighted background and the orange name, and
                    // its count badge swaps colours to match.
                    if (son.isChoosen()) {//选中状态
                        holder.setBackgroundRes(R.id.guige_txt, R.drawable.half_circle_shape33);
                        holder.setTextColor(R.id.guige_txt, Color.parseColor("#FE981F"));
                        holder.setBackgroundRes(R.id.goods_single_guige_txt, R.drawable.circle_red);
                        holder.setTextColor(R.id.goods_single_guige_txt, Color.parseColor("#414141"));
                    } else {
                        holder.setBackgroundRes(R.id.guige_txt, R.drawable.half_circle_shape32);
                        holder.setTextColor(R.id.guige_txt, ContextCompat.getColor(context, R.color.font_black));
                        holder.setBackgroundRes(R.id.goods_single_guige_txt, R.drawable.circle_guige);
                        holder.setTextColor(R.id.goods_single_guige_txt, Color.parseColor("#FE981F"));
                    }
                    holder.setOnClickListener(R.id.guige_txt, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping a spec makes it the only chosen one. The unqualified
                            // notifyDataSetChanged here belongs to the spec adapter and restyles
                            // all chips, and the price, num and add-or-stepper choice then follow
                            // the tapped spec.
                            for (int i = 0; i < guigeEntities.size(); i++) {
                                if (i == position) {
                                    guigeEntities.get(i).setChoosen(true);
                                } else {
                                    guigeEntities.get(i).setChoosen(false);
                                }
                            }
                            notifyDataSetChanged();
                            goodsPrice_txt.setText("¥" + guigeEntities.get(position).getPrice());
                            num_txt.setText("" + guigeEntities.get(position).getNum());
                            if (son.getNum() > 0) {
                                addCart_btn.setVisibility(View.GONE);
                                yunsuan_lin.setVisibility(View.VISIBLE);
                            } else {
                                addCart_btn.setVisibility(View.VISIBLE);
                                yunsuan_lin.setVisibility(View.GONE);
                            }
                        }
                    });
                    // Each chip's small badge shows the spec's own num, and only when it is above
                    // 0.
                    if (son.getNum() > 0) {
                        holder.setVisible(R.id.goods_single_guige_txt, true);
                        holder.setText(R.id.goods_single_guige_txt, "" + son.getNum());
                    } else {
                        holder.setVisible(R.id.goods_single_guige_txt, false);
                    }
                }
            };
            // Specs wrap across lines through FlowLayoutManager, separated by 5 dp converted to
            // pixels with dp2px.
            FlowLayoutManager flowLayoutManager = new FlowLayoutManager();
            guige_recyclerView.addItemDecoration(new SpaceItemDecoration(dp2px(5)));
            guige_recyclerView.setLayoutManager(flowLayoutManager);
            guige_recyclerView.setAdapter(adapter);
            TextView goodsName_txt = (TextView) popupView.findViewById(R.id.goodsName_txt);
            goodsName_txt.setText(goods_name);
            ImageView close_img = (ImageView) popupView.findViewById(R.id.close_img);
            close_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (guige_window != null) {
                        guige_window.dismiss();
                    }
                }
            });
            //加入购物车按钮
            addCart_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A closed shop takes no goods, as with the row's add button.
                    if (!shop_is_open) {
                        ToastUtils.show(context, "店铺休息中，吃点别的吧~");
                        return;
                    }
                    // chosen_id stays -1 when no spec is chosen, which leads to the choose-a-spec
                    // toast instead of an add.
                    int chosen_id = -1;
                    boolean isHaveChosen = false;
                    for (int i = 0; i < item.getSon().size(); i++) {
                        if (item.getSon().get(i).isChoosen()) {
                            isHaveChosen = true;
                            chosen_id = i;
                            break;
                        }
                    }
                    if (isHaveChosen && chosen_id != -1) {
                        addCart_btn.setVisibility(View.GONE);
                        yunsuan_lin.setVisibility(View.VISIBLE);
                        // The chosen spec's num goes up by one. adapter refreshes the chips, and
                        // the unqualified notifyDataSetChanged refreshes this search list so the
                        // row badge re-reads the cart. The cart add receives the whole item, not
                        // the spec.
                        item.getSon().get(chosen_id).setNum(item.getSon().get(chosen_id).getNum() + 1);
                        num_txt.setText("" + item.getSon().get(chosen_id).getNum());
                        adapter.notifyDataSetChanged();
                        notifyDataSetChanged();
                        outSellTakeOrderFragment.add(item, false);
                        OutSellShopSearchGoodsActivity.outSellShopSearchGoodsActivity.update(true);
                    } else {
                        ToastUtils.show(context, "请选择一个规格");
                    }
                    // The detail badge is set from item.count after the cart call and shows only
                    // when that is non-zero.
                    if (goodsDetailGuigeNum != null) {
                        if (item.count != 0) {
                            goodsDetailGuigeNum.setVisibility(View.VISIBLE);
                        } else {
                            goodsDetailGuigeNum.setVisibility(View.GONE);
                        }
                        goodsDetailGuigeNum.setText("" + item.count);
                    }
                }
            });
            //加号的按钮
            add_txt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!shop_is_open) {
                        ToastUtils.show(context, "店铺休息中，吃点别的吧~");
                        return;
                    }
                    // Only the first chosen spec is incremented; if none is chosen, the tap
                    // changes neither the specs nor the cart.
                    for (int i = 0; i < item.getSon().size(); i++) {
                        if (item.getSon().get(i).isChoosen()) {
                            item.getSon().get(i).setNum(item.getSon().get(i).getNum() + 1);
                            num_txt.setText("" + item.getSon().get(i).getNum());
                            adapter.notifyDataSetChanged();
                            notifyDataSetChanged();
                            outSellTakeOrderFragment.add(item, false);
                            OutSellShopSearchGoodsActivity.outSellShopSearchGoodsActivity.update(true);
                            break;
                        }
                    }
                    if (goodsDetailGuigeNum != null) {
                        if (item.count != 0) {
                            goodsDetailGuigeNum.setVisibility(View.VISIBLE);
                        } else {
                            goodsDetailGuigeNum.setVisibility(View.GONE);
                        }
                        goodsDetailGuigeNum.setText("" + item.count);
                    }
                }
            });
            //减号的按钮
            minus_txt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On the first chosen spec, a num of 1 or less becomes 0 and brings back the
                    // add button, while e.g. 3 becomes 2 and keeps the stepper. In both cases the
                    // cart remove runs once and both lists refresh.
                    for (int i = 0; i < item.getSon().size(); i++) {
                        if (item.getSon().get(i).isChoosen()) {
                            if (item.getSon().get(i).getNum() <= 1) {
                                item.getSon().get(i).setNum(0);
                                addCart_btn.setVisibility(View.VISIBLE);
                                yunsuan_lin.setVisibility(View.GONE);
                            } else {
                                item.getSon().get(i).setNum(item.getSon().get(i).getNum() - 1);
                                addCart_btn.setVisibility(View.GONE);
                                yunsuan_lin.setVisibility(View.VISIBLE);
                            }
                            num_txt.setText("" + item.getSon().get(i).getNum());
                            adapter.notifyDataSetChanged();
                            notifyDataSetChanged();
                            outSellTakeOrderFragment.remove(item, false);
                            OutSellShopSearchGoodsActivity.outSellShopSearchGoodsActivity.update(true);
                            break;
                        }
                    }
                    if (goodsDetailGuigeNum != null) {
                        // A zero item.count hides the badge outright; a non-zero one still depends
                        // on the spec scan below.
                        if (item.count != 0) {
                            //是否还有已选数量的规格
                            goodsDetailGuigeNum.setVisibility(View.VISIBLE);
                            // isHaveGoods is set true when some spec still has a nonzero num. The
                            // detail badge stays visible only in that case.
                            boolean isHaveGoods = false;
                            for (int i = 0; i < item.getSon().size(); i++) {
                                if (item.getSon().get(i).getNum() != 0) {
                                    isHaveGoods = true;
                                    break;
                                }
                            }
                            if (isHaveGoods) {
                                goodsDetailGuigeNum.setVisibility(View.VISIBLE);
                            } else {
                                goodsDetailGuigeNum.setVisibility(View.GONE);
                            }
                        } else {
                            goodsDetailGuigeNum.setVisibility(View.GONE);
                        }
                        goodsDetailGuigeNum.setText("" + item.count);
                    }
                }
            });
            // The popup fills the screen and is focusable and outside-touchable so it can be
            // closed without the close icon; it is centred over the activity's goods list.
            guige_window = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            guige_window.setOutsideTouchable(true);
            guige_window.setFocusable(true);
            guige_window.update();
            guige_window.setAnimationStyle(R.style.popwin_anim_style);
            guige_window.showAtLocation(OutSellShopSearchGoodsActivity.outSellShopSearchGoodsActivity.goods_recycle, Gravity.CENTER, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts with the fragment activity's display density and truncates toward zero; e.g. 5 dp
     * at a density of 2.0 gives 10 px, and at 1.5 gives 7 px.
     */
    private int dp2px(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, outSellTakeOrderFragment.getActivity().getResources().getDisplayMetrics());
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they follow the slot, not the goods item.
        return position;
    }

    @Override
    public int getItemCount() {
        // Counts every item, including those collapsed to 1 px by is_show.
        return dataList.size();
    }

    /**
     * Looks up the views of one item_goods row once, so each bind only sets text, visibility and
     * listeners on them.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView name;
        private TextView price;
        private TextView tvCount;
        private TextView tvMinus;
        private TextView tvAdd;
        private TextView sellnum_txt;
        private ImageView img;
        private LinearLayout all_lin;
        private TextView guige_txt;
        private TextView goods_total_guige_txt;
        private TextView tvPrice_yuan;
        private TextView tejiaxiangou_txt;

        public ItemViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.tvName);
            price = (TextView) itemView.findViewById(R.id.tvPrice);
            tvCount = (TextView) itemView.findViewById(R.id.count);
            tvMinus = (TextView) itemView.findViewById(R.id.tvMinus);
            tvAdd = (TextView) itemView.findViewById(R.id.tvAdd);
            sellnum_txt = (TextView) itemView.findViewById(R.id.sellnum_txt);
            img = (ImageView) itemView.findViewById(R.id.img);
            all_lin = (LinearLayout) itemView.findViewById(R.id.all_lin);
            guige_txt = (TextView) itemView.findViewById(R.id.guige_txt);
            goods_total_guige_txt = (TextView) itemView.findViewById(R.id.goods_total_guige_txt);
            tvPrice_yuan = (TextView) itemView.findViewById(R.id.tvPrice_yuan);
            tejiaxiangou_txt = (TextView) itemView.findViewById(R.id.tejiaxiangou_txt);
        }
    }

    /**
     * Shows the detail popup for one item: a web page at url, a share action, and either a direct
     * add button for items without specs or an entry into the spec popup for items with specs. Any
     * exception while building it is printed and ends the call.
     */
    private void goodsDetailPop(String url, final String goods_name, final String shop_name, final String goods_pic, final OutSellGoodsItem item, final TextView tvMinus, final TextView tvCount, final TextView tvAdd) {
        try {
            View popupView = LayoutInflater.from(context).inflate(R.layout.food_detail_pop, null);
            LinearLayout all_lin = (LinearLayout) popupView.findViewById(R.id.all_lin);
            CornerWebView webview = (CornerWebView) popupView.findViewById(R.id.webview);
            ImageView share_img = (ImageView) popupView.findViewById(R.id.share_img);
            Button addShoppingCart_btn = (Button) popupView.findViewById(R.id.addShoppingCart_btn);
            // The progress bar and the no-data image are stored in fields so WebClient can hide or
            // show them when the page finishes or fails.
            webview_progress = (ProgressBar) popupView.findViewById(R.id.webview_progress);
            webview.loadUrl(url);
            webview.setWebViewClient(new WebClient());
            webview_progress.setVisibility(View.VISIBLE);
            no_data_img = (ImageView) popupView.findViewById(R.id.no_data_img);
            FrameLayout guige_lin = (FrameLayout) popupView.findViewById(R.id.guige_lin);
            final TextView goods_total_guige_txt = (TextView) popupView.findViewById(R.id.goods_total_guige_txt);
            // Tapping the root layout dismisses the latest detail popup.
            all_lin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (window != null) {
                        window.dismiss();
                    }
                }
            });
            share_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sharing hands the page url, goods name, shop name and picture to the search
                    // activity.
                    OutSellShopSearchGoodsActivity.outSellShopSearchGoodsActivity.beginShare(url, goods_name, shop_name, goods_pic);
                }
            });
            addShoppingCart_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Mirrors the row's add: the label shows the cart count plus one, and the
                    // flying animation starts from the row's plus button, not from this popup's
                    // button.
                    if (shop_is_open) {
                        int count = outSellTakeOrderFragment.getSelectedItemCountById(item.id);
                        if (count < 1) {
                            tvMinus.setAnimation(getShowAnimation());
                            tvMinus.setVisibility(View.VISIBLE);
                            tvCount.setVisibility(View.VISIBLE);
                        }
                        outSellTakeOrderFragment.add(item, false);
                        count++;
                        tvCount.setText(String.valueOf(count));

                        //执行动画
                        int[] loc = new int[2];
                        tvAdd.getLocationInWindow(loc);
                        OutSellShopSearchGoodsActivity.outSellShopSearchGoodsActivity.playAnimation(loc);
                        OutSellShopSearchGoodsActivity.outSellShopSearchGoodsActivity.update(true);
                    } else {
                        ToastUtils.show(context, "店铺休息中，吃点别的吧~");
                    }

                    // The popup is dismissed after the tap whether or not the shop was open.
                    if (window != null) {
                        window.dismiss();
                    }
                }
            });
            goods_total_guige_txt.setText("" + item.count);
            // Items with specs show the spec entry instead of the add button, with the total badge
            // shown only from a count of 1 up; items without specs hide both the entry and the
            // badge.
            if (item.getSon() != null && item.getSon().size() != 0) {//有规格
                guige_lin.setVisibility(View.VISIBLE);
                addShoppingCart_btn.setVisibility(View.GONE);
                if (item.count < 1) {
                    goods_total_guige_txt.setVisibility(View.GONE);
                } else {
                    goods_total_guige_txt.setVisibility(View.VISIBLE);
                    goods_total_guige_txt.setText(String.valueOf(item.count));
                }
            } else {//没有规格
                guige_lin.setVisibility(View.GONE);
                addShoppingCart_btn.setVisibility(View.VISIBLE);
                goods_total_guige_txt.setVisibility(View.GONE);
            }
            // The spec popup opened from here gets this popup's badge, so spec adds and removes
            // update it.
            guige_lin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goodsGuigePop(item.name, item, goods_total_guige_txt);
                }
            });
            guige_lin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goodsGuigePop(item.name, item, goods_total_guige_txt);
                }
            });
            // Full-screen, focusable and outside-touchable, over a translucent black backdrop,
            // centred on the activity's goods list.
            window = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setOutsideTouchable(true);
            window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#55000000")));
            window.setFocusable(true);
            window.update();
            window.setAnimationStyle(R.style.popwin_anim_style);
            window.showAtLocation(OutSellShopSearchGoodsActivity.outSellShopSearchGoodsActivity.goods_recycle, Gravity.CENTER, 0, 0);
            // Closes the progress dialog through PRogDialog after the popup is shown.
            PRogDialog.ProgressDialogDismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Page callbacks for the detail web view: finishing hides the shared progress bar, and an
     * error shows the shared no-data image. onPageStarted adds nothing to the default behaviour.
     */
    class WebClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            webview_progress.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            no_data_img.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Entrance animation for the minus button: two full turns about its centre, a slide in from
     * two of its own widths to the right, and a fade-in, all over 500 ms with a shared
     * interpolator.
     */
    private Animation getShowAnimation() {
        AnimationSet set = new AnimationSet(true);
        RotateAnimation rotateAnimation = new RotateAnimation(0, 720,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        set.addAnimation(rotateAnimation);
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 2f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
                0f);
        set.addAnimation(translateAnimation);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        set.addAnimation(alphaAnimation);
        set.setDuration(500);
        return set;
    }

    /**
     * Exit animation, the reverse of getShowAnimation: two turns, a slide out to two widths to the
     * right, and a fade-out over 500 ms.
     */
    private Animation getHiddenAnimation() {
        AnimationSet set = new AnimationSet(true);
        RotateAnimation rotateAnimation = new RotateAnimation(0, 720,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        set.addAnimation(rotateAnimation);
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 2f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
                0f);
        set.addAnimation(translateAnimation);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        set.addAnimation(alphaAnimation);
        set.setDuration(500);
        return set;
    }
}
