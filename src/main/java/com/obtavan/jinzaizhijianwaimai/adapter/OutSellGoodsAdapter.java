/*
 * Feeds a sticky-header list of takeaway goods: each row shows one OutSellGoodsItem with its
 * price, sales text, image and add/minus controls, and rows with the same typeId sit under one
 * header. The owning OutSellTakeOrderFragment holds the selected counts. The adapter reads them
 * back with getSelectedItemCountById on every bind and click, and changes them through add, remove
 * and playAnimation. Tapping a row image opens a full-screen popup showing the goods page in a web
 * view. Tapping the spec label opens a second popup where one spec entry (son) is picked and its
 * own count raised or lowered. Both popups keep their window in a field so their close handlers
 * can dismiss it, and the spec popup redraws this adapter so rows pick up new counts.
 */
package com.obtavan.jinzaizhijianwaimai.adapter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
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
import android.widget.BaseAdapter;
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

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Serves both as the list adapter and as the sticky-header adapter over one list; each header is
 * derived from the item at the asked position, and the header library groups rows by the id
 * getHeaderId returns.
 */
public class OutSellGoodsAdapter extends BaseAdapter implements StickyListHeadersAdapter{

    /**
     * Held by reference, not copied, so the caller's later changes show after a redraw; getCount
     * treats a null list as zero rows.
     */
    private List<OutSellGoodsItem> dataList;
    private OutSellTakeOrderFragment outSellTakeOrderFragment;
    private NumberFormat nf;
    private LayoutInflater mInflater;
    private String shop_name;
    /**
     * Fixed at construction; when false, every add path shows the resting-shop toast and adds
     * nothing, while the minus paths do not check it.
     */
    private Boolean shop_is_open;
    /**
     * Reassigned each time a detail popup opens and read by WebClient, so it always points at the
     * bar of the most recently opened popup.
     */
    private ProgressBar webview_progress;
    /**
     * Newest detail popup; its background tap and add-to-cart handlers dismiss whatever this field
     * holds at click time.
     */
    private PopupWindow window;
    /**
     * Newest spec popup, dismissed by its close image.
     */
    private PopupWindow guige_window;
    /**
     * Error image of the newest detail popup, made visible by WebClient.onReceivedError.
     */
    private ImageView no_data_img;

    /**
     * The inflater is taken from the fragment's activity here, so the fragment needs an activity
     * at construction; later Glide, toast and popup calls ask it for the activity again.
     */
    public OutSellGoodsAdapter(List<OutSellGoodsItem> dataList, OutSellTakeOrderFragment outSellTakeOrderFragment, String shop_name, boolean shop_is_open)
    {
        this.dataList = dataList;
        this.outSellTakeOrderFragment = outSellTakeOrderFragment;
        nf = NumberFormat.getCurrencyInstance();
        nf.setMaximumFractionDigits(2);
        mInflater = LayoutInflater.from(outSellTakeOrderFragment.getActivity());
        this.shop_name = shop_name;
        this.shop_is_open = shop_is_open;
    }




    /**
     * The inflated item_header_view root is cast straight to TextView, so that layout's root has
     * to be a TextView. For the group whose typeName equals the fixed special-offer label, a small
     * colored HTML note quoting the fragment's tejia_num1 limit is appended, unless
     * Integer.valueOf of that limit is 0. For example, a limit of 3 gives the type name followed
     * by the note containing 3, while 0 gives the plain type name.
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_header_view, parent, false);
        }

        if(dataList.get(position).typeName.equals("特价优惠")){
            if(Integer.valueOf(outSellTakeOrderFragment.tejia_num1) != 0){
                String value = dataList.get(position).typeName + "<font color='#F6A72A'><small>（单笔订单限购"+outSellTakeOrderFragment.tejia_num1 + "件特价商品）</small></font>";
                ((TextView) convertView).setText(Html.fromHtml(value));
            }else{
                ((TextView) convertView).setText(dataList.get(position).typeName);
            }
        }else{
            ((TextView) convertView).setText(dataList.get(position).typeName);
        }
        return convertView;
    }

    /**
     * Rows are grouped by typeId, so a new header starts wherever typeId changes between
     * neighbouring items.
     */
    @Override
    public long getHeaderId(int position) {
        return dataList.get(position).typeId;
    }


    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    /**
     * Ids are just positions, so they do not stay with an item when the list is reordered.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The holder is created once per inflated row and stored as its tag. bindData then rewrites
     * every text and visibility it touches, so a recycled row shows no state left over from its
     * previous item.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_goods, parent, false);
            holder = new ItemViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }
        holder.bindData(dataList.get(position));
        return convertView;
    }

    /**
     * One holder per row view; its item field is replaced on every bind, so click handlers act on
     * the item currently shown in that row.
     */
    class ItemViewHolder implements View.OnClickListener {
        private TextView name;
        private TextView price;
        private TextView tvCount;
        private TextView tvMinus;
        private TextView tvAdd;
        private TextView sellnum_txt;
        private ImageView img;
        private OutSellGoodsItem item;
        private LinearLayout all_lin;
        private TextView guige_txt;
        private TextView goods_total_guige_txt;
        private TextView  tvPrice_yuan;
        private TextView tejiaxiangou_txt;

        /**
         * Looks up the row views once; the holder itself is the click listener, and onClick tells
         * the views apart by id.
         */
        public ItemViewHolder(View itemView) {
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
            tvMinus.setOnClickListener(this);
            tvAdd.setOnClickListener(this);
            all_lin.setOnClickListener(this);
            img.setOnClickListener(this);
            guige_txt.setOnClickListener(this);
        }


        /**
         * Runs on every getView, including after notifyDataSetChanged from the spec popup.
         */
        public void bindData(OutSellGoodsItem item) {
            this.item = item;
            name.setText(item.name);
            //count表示用户已选数量，用于显示
            item.count = outSellTakeOrderFragment.getSelectedItemCountById(item.id);
            tvCount.setText(String.valueOf(item.count));

            // Both prices pass through MathUtils.round2 on their string form with a literal yen
            // sign; special_offer is the struck-through figure beside price.
            price.setText("¥" + MathUtils.round2("" + item.price));
            tvPrice_yuan.setText("¥" + MathUtils.round2("" + item.special_offer));
            // The strike flag is OR-ed into the existing paint flags, so repeating it on every
            // bind changes nothing.
            tvPrice_yuan.getPaint().setFlags(tvPrice_yuan.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            // A special_offer of 0 hides both the struck price and the purchase-limit label.
            if (item.special_offer == 0) {
                tvPrice_yuan.setVisibility(View.GONE);
                tejiaxiangou_txt.setVisibility(View.GONE);
            } else {
                tvPrice_yuan.setVisibility(View.VISIBLE);
                // The limit label reads a "limit N items" text for a positive price_num, e.g. 3
                // shows the label with 3; a price_num of exactly 10000, or one of 0 or below,
                // hides it.
                if(item.price_num > 0){
                    if(item.price_num == 10000){
                        tejiaxiangou_txt.setVisibility(View.GONE);
                    }else{
                        tejiaxiangou_txt.setVisibility(View.VISIBLE);
                        tejiaxiangou_txt.setText("限购" + item.price_num + "件");
                    }
                }else{
                    tejiaxiangou_txt.setVisibility(View.GONE);
                }

            }

            sellnum_txt.setText(item.sale);
            // Glide loads into the recycled ImageView, replacing any pending load for the row's
            // previous item; the placeholder shows until the image arrives.
            Glide.with(outSellTakeOrderFragment.getActivity()).load(item.pic)
                    .centerCrop()
                    .placeholder(R.mipmap.special_a)
                    .crossFade()
                    .into(img);

            // Items without specs use the inline stepper: add always shows, and count and minus
            // show only once at least one is selected.
            if(item.getSon() == null || item.getSon().size() == 0){
                guige_txt.setVisibility(View.GONE);
                goods_total_guige_txt.setVisibility(View.GONE);

                tvAdd.setVisibility(View.VISIBLE);
                if (item.count < 1) {
                    tvCount.setVisibility(View.GONE);
                    tvMinus.setVisibility(View.GONE);
                }else{
                    tvCount.setVisibility(View.VISIBLE);
                    tvMinus.setVisibility(View.VISIBLE);
                }
            }else{
                // Items with specs hide the whole stepper; only the spec button and a badge with
                // the total count show, and adding happens in the spec popup.
                guige_txt.setVisibility(View.VISIBLE);
                if (item.count < 1) {
                    goods_total_guige_txt.setVisibility(View.GONE);
                }else{
                    goods_total_guige_txt.setVisibility(View.VISIBLE);
                    goods_total_guige_txt.setText(String.valueOf(item.count));
                }
                tvCount.setVisibility(View.GONE);
                tvMinus.setVisibility(View.GONE);
                tvAdd.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // Each case rereads the count from the fragment instead of the bound item.count, so it
            // reflects changes made since the last bind.
            int count = 0;
            OutSellTakeOrderFragment ft = outSellTakeOrderFragment;
            switch (v.getId()) {
                case R.id.img:
                    // A null or empty url gives a toast instead of a popup.
                    if(item.url == null || item.url.equals("")){
                        ToastUtils.show(outSellTakeOrderFragment.getActivity(), "该商品暂无详情");
                    }else {
                        // The row's own stepper views are passed along so the popup's add button
                        // can update this row directly.
                        goodsDetailPop(item.url, item.name, shop_name, item.pic, item, tvMinus, tvCount, tvAdd);
                    }
                    break;
                case R.id.guige_txt:
                    goodsGuigePop(item.name, item, null);
                    break;
                // The label is set locally to the reread count plus one rather than waiting for a
                // rebind, e.g. 0 selected becomes 1. On that first add, minus and count are
                // revealed with the show animation.
                case R.id.tvAdd:
                    if(shop_is_open) {
                        count = ft.getSelectedItemCountById(item.id);
                        if (count < 1) {
                            // 渐显动画
                            tvMinus.setAnimation(getShowAnimation());
                            tvMinus.setVisibility(View.VISIBLE);
                            tvCount.setVisibility(View.VISIBLE);
                        }
                        ft.add(item, false);
                        tvCount.setText(String.valueOf(++count));
                        int[] location = new int[2];
                        // The add button's window position is handed to the fragment's
                        // playAnimation.
                        v.getLocationInWindow(location);
                        ft.playAnimation(location);
                    }else{
                        ToastUtils.show(outSellTakeOrderFragment.getActivity(), "店铺休息中，吃点别的吧~");
                    }
                    break;
                case R.id.tvMinus:
                    // Removing the last one (count below 2) hides minus and count with the hidden
                    // animation before remove runs. The label is still set to count minus one,
                    // e.g. 1 becomes 0 on the now hidden view.
                    count = ft.getSelectedItemCountById(item.id);
                    if (count < 2) {
                        // 渐隐动画
                        tvMinus.setAnimation(getHiddenAnimation());
                        tvMinus.setVisibility(View.GONE);
                        tvCount.setVisibility(View.GONE);
                    }
                    ft.remove(item, false);
                    tvCount.setText(String.valueOf(--count));
                    break;
            }
        }
    }

    /**
     * Builds and shows the full-screen detail popup for one item. The row's minus, count and add
     * views let the popup's add button update that row the same way tvAdd does. Everything sits in
     * one try, so any failure only prints a stack trace and no popup appears.
     */
    private void goodsDetailPop(String url, final String goods_name, final String shop_name, final String goods_pic, final OutSellGoodsItem item, final TextView tvMinus, final TextView tvCount, final TextView tvAdd) {

        try{
            View view = LayoutInflater.from(outSellTakeOrderFragment.getActivity()).inflate(R.layout.food_detail_pop, null);
            LinearLayout all_lin = (LinearLayout) view.findViewById(R.id.all_lin);
            final CornerWebView webview = (CornerWebView) view.findViewById(R.id.webview);
            ImageView share_img = (ImageView) view.findViewById(R.id.share_img);
            Button addShoppingCart_btn = (Button) view.findViewById(R.id.addShoppingCart_btn);
            // Stored in a field because WebClient is created without arguments and reads the bar
            // from there when loading ends.
            webview_progress = (ProgressBar) view.findViewById(R.id.webview_progress);

            webview.loadUrl(url);
            webview.setWebViewClient(new WebClient());

            // The progress bar shows while the page loads, and onPageFinished hides it.
            webview_progress.setVisibility(View.VISIBLE);

            // Stored for WebClient.onReceivedError to reveal.
            no_data_img = (ImageView) view.findViewById(R.id.no_data_img);

            final FrameLayout guige_lin = (FrameLayout) view.findViewById(R.id.guige_lin);
            final TextView goods_total_guige_txt = (TextView) view.findViewById(R.id.goods_total_guige_txt);


            // A tap on the popup's root layout closes the popup.
            all_lin.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    if(window != null) {
                        window.dismiss();
                    }
                }
            });


            share_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Shares the page url together with the goods name, shop name and picture.
                    outSellTakeOrderFragment.beginShare(url, goods_name, shop_name, goods_pic);
                }
            });

            addShoppingCart_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Same add path as the row's tvAdd, but the animation position comes from the
                    // row's add button, not this popup button. The popup closes after the click
                    // whether or not the shop is open.
                    int count=0;
                    if(shop_is_open) {
                        count = outSellTakeOrderFragment.getSelectedItemCountById(item.id);
                        if (count < 1) {
                            // 渐显动画
                            tvMinus.setAnimation(getShowAnimation());
                            tvMinus.setVisibility(View.VISIBLE);
                            tvCount.setVisibility(View.VISIBLE);
                        }
                        outSellTakeOrderFragment.add(item, false);
                        tvCount.setText(String.valueOf(++count));
                        int[] location = new int[2];
                        tvAdd.getLocationInWindow(location);
                        outSellTakeOrderFragment.playAnimation(location);
                    }else{
                        ToastUtils.show(outSellTakeOrderFragment.getActivity(), "店铺休息中，吃点别的吧~");
                    }

                    if(window != null) {
                        window.dismiss();
                    }
                }
            });


            // The badge mirrors the row badge: it shows only for items with specs and a count of
            // at least one.
            goods_total_guige_txt.setText(item.count+"");
            // Items without specs get the add-to-cart button. Items with specs get the spec entry,
            // which opens the spec popup with this badge passed in so that popup can update it.
            if(item.getSon() == null || item.getSon().size() == 0){
                guige_lin.setVisibility(View.GONE);
                addShoppingCart_btn.setVisibility(View.VISIBLE);
                goods_total_guige_txt.setVisibility(View.GONE);

            }else{
                guige_lin.setVisibility(View.VISIBLE);
                addShoppingCart_btn.setVisibility(View.GONE);
                if (item.count < 1) {
                    goods_total_guige_txt.setVisibility(View.GONE);
                }else{
                    goods_total_guige_txt.setVisibility(View.VISIBLE);
                    goods_total_guige_txt.setText(String.valueOf(item.count));
                }

            }

            guige_lin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goodsGuigePop(item.name, item, goods_total_guige_txt);
                }
            });

            // A new PopupWindow is created on each open and the field moves to it, so the dismiss
            // handlers above always act on the newest window.
            window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            //设置点击弹窗外隐藏自身
            window.setOutsideTouchable(true);
            //设置背景颜色,是在除去背景部分以外的地方调节透明度
            window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#55000000")));
            window.setFocusable(true);
            window.update();
            //收起来时的动画
            window.setAnimationStyle(R.style.popwin_anim_style);
            // Shown centred over the whole screen, with the fragment's listView used as the anchor
            // view.
            window.showAtLocation(outSellTakeOrderFragment.listView, Gravity.CENTER, 0, 0);

            // Dismisses the progress dialog through PRogDialog's static call; it is reached only
            // when every step above succeeded.
            PRogDialog.ProgressDialogDismiss();

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shows the spec picker for one item. The chosen spec is the son entry whose choosen flag is
     * set, and each spec keeps its own count in num. The popup reads and writes those entries in
     * place, so they keep their state on the item after it closes. goodsDetailGuigeNum is the
     * detail popup's badge, or null when opened from a row; when present, every add or minus
     * refreshes it from item.count. Callers reach it only when the item's spec list is non-empty.
     */
    private void goodsGuigePop(String goods_name, final OutSellGoodsItem item, final TextView goodsDetailGuigeNum) {

        try{
            View view = LayoutInflater.from(outSellTakeOrderFragment.getActivity()).inflate(R.layout.goods_guige_pop, null);
            final TextView goodsPrice_txt = (TextView) view.findViewById(R.id.goodsPrice_txt);
            final Button addCart_btn = (Button) view.findViewById(R.id.addCart_btn);
            final LinearLayout yunsuan_lin = (LinearLayout) view.findViewById(R.id.yunsuan_lin);
            final TextView minus_txt = (TextView) view.findViewById(R.id.minus_txt);
            final TextView num_txt = (TextView) view.findViewById(R.id.num_txt);
            final TextView add_txt = (TextView) view.findViewById(R.id.add_txt);

            // The starting state comes from the first chosen spec: a num of 0 offers the add
            // button, a higher num offers the stepper with that count, and its price shows either
            // way.
            boolean isHaveChoosen=false;

            for(int i=0; i < item.getSon().size(); i++){
                if(item.getSon().get(i).isChoosen()){
                    //已经选择的商品
                    isHaveChoosen=true;
                    if(item.getSon().get(i).getNum() == 0){
                        addCart_btn.setVisibility(View.VISIBLE);
                        yunsuan_lin.setVisibility(View.GONE);
                        goodsPrice_txt.setText("¥" + item.getSon().get(i).getPrice());
                    }else{
                        addCart_btn.setVisibility(View.GONE);
                        yunsuan_lin.setVisibility(View.VISIBLE);
                        goodsPrice_txt.setText("¥" + item.getSon().get(i).getPrice());
                        num_txt.setText(item.getSon().get(i).getNum()+"");
                    }
                    break;
                }
            }

            // With no spec chosen, the price reads ¥0.00 and only the add button shows until a
            // chip is tapped.
            if(!isHaveChoosen){
                addCart_btn.setVisibility(View.VISIBLE);
                yunsuan_lin.setVisibility(View.GONE);
                goodsPrice_txt.setText("¥0.00");
            }


            RecyclerView guige_recyclerView = (RecyclerView) view.findViewById(R.id.guige_recyclerView);
            final List<OutSellGoodsItem.son> guigeEntities = item.getSon();
            // Each spec renders as a chip. The chosen one gets the highlighted background and text
            // colours, and a small badge shows its num when above zero.
            final CommonAdapter<OutSellGoodsItem.son> adapter = new CommonAdapter<OutSellGoodsItem.son>(outSellTakeOrderFragment.getActivity(), R.layout.goods_guige_xml, guigeEntities){
                @Override
                protected void convert(final ViewHolder holder, final OutSellGoodsItem.son son, final int position) {
                    holder.setText(R.id.guige_txt, son.getName());
                    if(son.isChoosen()){
                        holder.setBackgroundRes(R.id.guige_txt, R.drawable.half_circle_shape33);
                        holder.setTextColor(R.id.guige_txt, Color.parseColor("#FE981F"));

                        holder.setBackgroundRes(R.id.goods_single_guige_txt, R.drawable.circle_red);
                        holder.setTextColor(R.id.goods_single_guige_txt, Color.parseColor("#414141"));

                    }else{
                        holder.setBackgroundRes(R.id.guige_txt, R.drawable.half_circle_shape32);
                        holder.setTextColor(R.id.guige_txt, ContextCompat.getColor(outSellTakeOrderFragment.getActivity(), R.color.font_black));

                        holder.setBackgroundRes(R.id.goods_single_guige_txt, R.drawable.circle_guige);
                        holder.setTextColor(R.id.goods_single_guige_txt, Color.parseColor("#FE981F"));
                    }

                    // Tapping a chip makes it the only chosen spec and redraws all chips. It then
                    // switches the price, count and add/stepper controls to that spec, using the
                    // position captured at bind time as its index in guigeEntities.
                    holder.setOnClickListener(R.id.guige_txt, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            for(int i=0; i < guigeEntities.size(); i++){
                                if(i == position){
                                    guigeEntities.get(i).setChoosen(true);
                                }else{
                                    guigeEntities.get(i).setChoosen(false);
                                }
                            }
                            notifyDataSetChanged();

                            goodsPrice_txt.setText("¥" + guigeEntities.get(position).getPrice());
                            num_txt.setText(guigeEntities.get(position).getNum()+"");
                            if(son.getNum() > 0){
                                addCart_btn.setVisibility(View.GONE);
                                yunsuan_lin.setVisibility(View.VISIBLE);
                            }else{
                                addCart_btn.setVisibility(View.VISIBLE);
                                yunsuan_lin.setVisibility(View.GONE);
                            }
                        }
                    });

                    if(son.getNum() > 0){
                        holder.setVisible(R.id.goods_single_guige_txt, true);
                        holder.setText(R.id.goods_single_guige_txt, son.getNum() + "");
                    }else{
                        holder.setVisible(R.id.goods_single_guige_txt, false);
                    }
                }
            };

            // Chips wrap across lines with a 5 dp gap; dp2px turns that into pixels, e.g. 10 px at
            // density 2.
            FlowLayoutManager flowLayoutManager = new FlowLayoutManager();
            guige_recyclerView.addItemDecoration(new SpaceItemDecoration(dp2px(5)));
            guige_recyclerView.setLayoutManager(flowLayoutManager);
            guige_recyclerView.setAdapter(adapter);


            TextView goodsName_txt = (TextView) view.findViewById(R.id.goodsName_txt);
            goodsName_txt.setText(goods_name);
            ImageView close_img = (ImageView) view.findViewById(R.id.close_img);
            close_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(guige_window != null) {
                        guige_window.dismiss();
                    }
                }
            });

            // Adds one of the chosen spec: its num rises by one, the stepper replaces the button,
            // both the chip list and this adapter redraw, and the fragment receives the whole
            // item. With no spec chosen it only shows a toast asking for one.
            addCart_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A closed shop takes no goods, as with the row's add button.
                    if(!shop_is_open) {
                        ToastUtils.show(outSellTakeOrderFragment.getActivity(), "店铺休息中，吃点别的吧~");
                        return;
                    }
                    boolean isHaveChosen=false;
                    int chosen_id = -1;
                    for(int i=0; i < item.getSon().size(); i++){
                        if(item.getSon().get(i).isChoosen()){
                            //已经选择的商品
                            isHaveChosen=true;
                            chosen_id = i;
                            break;
                        }
                    }
                    if(isHaveChosen && chosen_id != -1){

                        addCart_btn.setVisibility(View.GONE);
                        yunsuan_lin.setVisibility(View.VISIBLE);
                        item.getSon().get(chosen_id).setNum(item.getSon().get(chosen_id).getNum()+1);
                        num_txt.setText(item.getSon().get(chosen_id).getNum()+"");
                        adapter.notifyDataSetChanged();
                        // Row rebinds happen on the next layout pass, after the add call below has
                        // run, so the row badge reads the fragment's updated count.
                        OutSellGoodsAdapter.this.notifyDataSetChanged();

                        outSellTakeOrderFragment.add(item, false);
                    }else{
                        ToastUtils.show(outSellTakeOrderFragment.getActivity(), "请选择一个规格");
                    }

                    // Refreshes the detail popup's badge from item.count, hiding it when that is
                    // 0.
                    if(goodsDetailGuigeNum != null){
                        if(item.count != 0) {
                            goodsDetailGuigeNum.setVisibility(View.VISIBLE);
                        }else{
                            goodsDetailGuigeNum.setVisibility(View.GONE);
                        }
                        goodsDetailGuigeNum.setText(item.count+"");
                    }
                }
            });

            // Same increment as addCart_btn, driven by the stepper's plus. With no spec chosen
            // nothing changes except the badge refresh.
            add_txt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!shop_is_open) {
                        ToastUtils.show(outSellTakeOrderFragment.getActivity(), "店铺休息中，吃点别的吧~");
                        return;
                    }

                    for(int i=0; i < item.getSon().size(); i++){
                        if(item.getSon().get(i).isChoosen()){
                            //已经选择的商品
                            item.getSon().get(i).setNum(item.getSon().get(i).getNum()+1);
                            num_txt.setText(item.getSon().get(i).getNum()+"");
                            adapter.notifyDataSetChanged();
                            OutSellGoodsAdapter.this.notifyDataSetChanged();

                            outSellTakeOrderFragment.add(item, false);
                            break;
                        }
                    }
                    if(goodsDetailGuigeNum != null){
                        if(item.count != 0) {
                            goodsDetailGuigeNum.setVisibility(View.VISIBLE);
                        }else{
                            goodsDetailGuigeNum.setVisibility(View.GONE);
                        }
                        goodsDetailGuigeNum.setText(item.count+"");
                    }
                }
            });
            minus_txt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Lowers the chosen spec's num by one, flooring it at 0, and calls remove on
                    // the fragment for that step. Reaching 0 swaps the stepper back to the add
                    // button. For example, num 1 becomes 0 and the button returns, while num 3
                    // becomes 2 and the stepper stays.
                    for(int i=0; i < item.getSon().size(); i++){
                        if(item.getSon().get(i).isChoosen()){
                            //已经选择的商品
                            if(item.getSon().get(i).getNum() <=1 ){
                                item.getSon().get(i).setNum(0);
                                addCart_btn.setVisibility(View.VISIBLE);
                                yunsuan_lin.setVisibility(View.GONE);
                            }else{
                                item.getSon().get(i).setNum(item.getSon().get(i).getNum()-1);
                                addCart_btn.setVisibility(View.GONE);
                                yunsuan_lin.setVisibility(View.VISIBLE);
                            }
                            num_txt.setText(item.getSon().get(i).getNum()+"");
                            adapter.notifyDataSetChanged();
                            OutSellGoodsAdapter.this.notifyDataSetChanged();

                            outSellTakeOrderFragment.remove(item, false);
                            break;
                        }
                    }

                    // The badge stays visible only while item.count is nonzero and at least one
                    // spec still has a nonzero num; failing either test hides it.
                    if(goodsDetailGuigeNum != null){
                        if(item.count != 0) {
                            goodsDetailGuigeNum.setVisibility(View.VISIBLE);

                            boolean isHaveGoods = false;
                            for(int i=0; i < item.getSon().size(); i++) {
                                if(item.getSon().get(i).getNum() != 0){
                                    isHaveGoods = true;
                                    break;
                                }
                            }
                            if(isHaveGoods){
                                goodsDetailGuigeNum.setVisibility(View.VISIBLE);
                            }else{
                                goodsDetailGuigeNum.setVisibility(View.GONE);
                            }

                        }else{
                            goodsDetailGuigeNum.setVisibility(View.GONE);
                        }
                        goodsDetailGuigeNum.setText(item.count+"");
                    }
                }
            });

            // A new window is created on each open; the field is what close_img dismisses.
            guige_window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            //设置点击弹窗外隐藏自身
            guige_window.setOutsideTouchable(true);
            //面板获取焦点
            guige_window.setFocusable(true);
            guige_window.update();
            //收起来时的动画
            guige_window.setAnimationStyle(R.style.popwin_anim_style);
            guige_window.showAtLocation(outSellTakeOrderFragment.listView, Gravity.CENTER, 0, 0);



        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Toggles the detail popup's progress bar and error image through the adapter fields, so it
     * acts on the views of the most recently opened popup.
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
            // Shows the error image and leaves the progress bar for onPageFinished to hide.
            no_data_img.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Converts dp to whole pixels with the activity's display metrics, dropping the fraction, e.g.
     * 5 dp at density 1.5 gives 7.5 and then 7.
     */
    private int dp2px(float dp) {return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, outSellTakeOrderFragment.getActivity().getResources().getDisplayMetrics()); }

    // 动画集合部分
    private Animation getShowAnimation() {
        // Entry animation for the minus button. Over 500 ms it spins two full turns about its
        // centre, slides in from two of its own widths to the right, and fades from transparent to
        // opaque, all with one shared interpolator.
        AnimationSet set = new AnimationSet(true);
        RotateAnimation rotate = new RotateAnimation(0, 720,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        set.addAnimation(rotate);
        TranslateAnimation translate = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 2f, Animation.RELATIVE_TO_SELF,
                0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
                0f);
        set.addAnimation(translate);
        AlphaAnimation alpha = new AlphaAnimation(0, 1);
        set.addAnimation(alpha);
        set.setDuration(500);
        return set;
    }

    private Animation getHiddenAnimation() {
        // Exit animation, the reverse of the entry: over 500 ms it spins two turns about its
        // centre, slides out to two of its own widths to the right, and fades from opaque to
        // transparent.
        AnimationSet set = new AnimationSet(true);
        RotateAnimation rotate = new RotateAnimation(0, 720,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        set.addAnimation(rotate);
        TranslateAnimation translate = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
                2f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
                0f);
        set.addAnimation(translate);
        AlphaAnimation alpha = new AlphaAnimation(1, 0);
        set.addAnimation(alpha);
        set.setDuration(500);
        return set;
    }
}
