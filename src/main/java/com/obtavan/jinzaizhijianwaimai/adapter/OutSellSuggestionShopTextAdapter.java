/*
 * Turns a list of shop entities into recycler rows, then adds one footer row that holds a loading
 * indicator. Each shop row shows a picture, star rating, delivery label, minimum and delivery
 * fees, distance, open state and promotion rows. getItemCount adds the footer after the last shop,
 * getItemViewType marks that last position as the footer, and onBindViewHolder leaves it unbound.
 * The footer's progress container is kept in a static field so dissmissAddProgressBar can show or
 * hide it without a reference to the adapter. Tapping a shop row starts OutSellCartActivity with
 * the shop's data and the open state worked out during binding.
 */
package com.obtavan.jinzaizhijianwaimai.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.trinea.android.common.util.MathUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obtavan.jinzaizhijianwaimai.R;
import com.obtavan.jinzaizhijianwaimai.activity.OutSellCartActivity;
import com.obtavan.jinzaizhijianwaimai.entity.OutSellSuggestionShopEntity;
import com.obtavan.jinzaizhijianwaimai.util.TimeUtil;

import java.util.List;

public class OutSellSuggestionShopTextAdapter extends RecyclerView.Adapter<OutSellSuggestionShopTextAdapter.ViewHolder> {

    private static final int TYPE_ITEM = 0;  //普通Item View
    private static final int TYPE_FOOTER = 1;  //底部FootView
    private List<OutSellSuggestionShopEntity> list;
    private Context context;
    private Boolean is_main_list;
    /**
     * Set each time a footer view is inflated, so it points at the most recent footer from any
     * instance of this adapter; it stays null until the first footer is created.
     */
    public static LinearLayout progressBar_lin;

    public OutSellSuggestionShopTextAdapter(List<OutSellSuggestionShopEntity> list, Context context, boolean is_main_list) {
        this.context = context;
        this.list = list;
        this.is_main_list = is_main_list;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is always the footer: with 3 shops the count is 4, so positions 0 to 2
        // are shops and position 3 is the footer.
        return position + 1 == getItemCount() ? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v;
        ViewHolder view_holder = null;
        if (viewType == TYPE_ITEM) {
            v = LayoutInflater.from(context).inflate(R.layout.outsell_suggest_list_new_xml, viewGroup, false);
            // Shop rows and the footer share one ViewHolder class; in the footer layout the shop
            // ids are not found, so those fields are null there, which is fine because the footer
            // is never bound.
            view_holder = new ViewHolder(v);
        } else if (viewType == TYPE_FOOTER) {
            v = LayoutInflater.from(context).inflate(R.layout.item_foot, viewGroup, false);
            progressBar_lin = (LinearLayout) v.findViewById(R.id.progressBar_lin);
            view_holder = new ViewHolder(v);
        }
        return view_holder;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // The span rule only applies when the RecyclerView already has a GridLayoutManager at
        // attach time; other layout managers are left untouched.
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) layoutManager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // the footer takes two spans
                    return (getItemCount() == position + 1) ? 2 : 1;
                }
            });
        }
    }

    /**
     * Does nothing until a footer exists; true shows the indicator, false hides it with INVISIBLE
     * so the footer keeps its height.
     */
    public static void dissmissAddProgressBar(boolean add) {
        if (progressBar_lin != null) {
            if (add)
                progressBar_lin.setVisibility(View.VISIBLE);
            else
                progressBar_lin.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * @Description:执行图片的加载、显示以及其他操作
     */
    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int i) {
        // Position list.size() is the footer row, so only shop positions get data.
        if (i != list.size()) {
            Glide.with(context).load(list.get(i).getPic()).asBitmap()
                    .thumbnail(0.1f)//快速缩略图
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(R.mipmap.special_a).centerCrop()//占位图
                    .priority(Priority.HIGH)//优先级 高
                    .animate(R.anim.zoom_in)//渐变
                    .into(viewHolder.shop_pic_img);

            // Holders are recycled, so all five stars are reset to unlit before the rating lights
            // some of them again.
            viewHolder.shop_star5_img.setImageResource(R.mipmap.score_sm_no);
            viewHolder.shop_star4_img.setImageResource(R.mipmap.score_sm_no);
            viewHolder.shop_star3_img.setImageResource(R.mipmap.score_sm_no);
            viewHolder.shop_star2_img.setImageResource(R.mipmap.score_sm_no);
            viewHolder.shop_star1_img.setImageResource(R.mipmap.score_sm_no);
            // The cases deliberately fall through, so a rating lights its own star and every lower
            // one: 3 lights stars 3, 2 and 1. Values outside 1 to 5 leave every star unlit.
            switch (Integer.valueOf(list.get(i).getNum())) {
                case 5:
                    viewHolder.shop_star5_img.setImageResource(R.mipmap.score_sm_sel);
                case 4:
                    viewHolder.shop_star4_img.setImageResource(R.mipmap.score_sm_sel);
                case 3:
                    viewHolder.shop_star3_img.setImageResource(R.mipmap.score_sm_sel);
                case 2:
                    viewHolder.shop_star2_img.setImageResource(R.mipmap.score_sm_sel);
                case 1:
                    viewHolder.shop_star1_img.setImageResource(R.mipmap.score_sm_sel);
                    break;
            }
            viewHolder.shop_name_txt.setText(list.get(i).getShop_name());
            // Only "1" and "2" have a label. Other values, null too, hide the label but keep its
            // space.
            if (list.get(i).getDistribution() != null) {
                if (list.get(i).getDistribution().equals("1")) {
                    viewHolder.shop_sendWay_txt.setText("指间配送");
                    viewHolder.shop_sendWay_txt.setVisibility(View.VISIBLE);
                } else if (list.get(i).getDistribution().equals("2")) {
                    viewHolder.shop_sendWay_txt.setText("商家配送");
                    viewHolder.shop_sendWay_txt.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.shop_sendWay_txt.setVisibility(View.INVISIBLE);
                }
            } else {
                viewHolder.shop_sendWay_txt.setVisibility(View.INVISIBLE);
            }
            viewHolder.shop_sellnum_txt.setText(list.get(i).getSale());
            viewHolder.shop_qisongPrice_txt.setText("起送 ¥" + list.get(i).getPrice());
            viewHolder.shop_pesongPrice_txt.setText("配送 ¥" + list.get(i).getFeright_price());


            //距离
            if (list.get(i).getM() == null) {
                viewHolder.shop_distance_txt.setText("暂无距离");
            } else {
                try {
                    // The distance must parse as a whole number of metres; a value such as "12.5"
                    // throws here and ends in the catch, showing no distance. A value of 1530
                    // becomes 1.53 before MathUtils.round2 and is shown with "km"; 800 is shown
                    // with "m".
                    if (Integer.valueOf(list.get(i).getM()) >= 1000) {
                        viewHolder.shop_distance_txt.setText(MathUtils.round2("" + Double.valueOf(list.get(i).getM()) / 1000.0) + "km");
                    } else {
                        viewHolder.shop_distance_txt.setText(MathUtils.round2("" + Double.valueOf(list.get(i).getM())) + "m");

                    }
                } catch (Exception e) {
                    viewHolder.shop_distance_txt.setText("暂无距离");
                }
            }

            // A shop counts as open unless its parsed hours exclude the current time or its open
            // flag is "0". If either time fails to parse, the hours check is skipped and the shop
            // stays open.
            boolean is_open = true;
            int[] time_open = TimeUtil.getTimeList(list.get(i).getOpen_time());
            int[] time_stop = TimeUtil.getTimeList(list.get(i).getStop_time());
            if (time_open != null && time_stop != null) {
                if (TimeUtil.isCurrentInTimeScope(time_open[0], time_open[1], time_stop[0], time_stop[1])) {
                    is_open = true;
                    // The colours are set on every branch so a recycled row does not keep the gray
                    // look of a closed shop.
                    rest_shop_color_gray(false, viewHolder);
                } else {
                    is_open = false;
                    rest_shop_color_gray(true, viewHolder);
                }
            } else {
                is_open = true;
                rest_shop_color_gray(false, viewHolder);
            }
            // Runs after the hours check, so a closed flag of "0" overrides a shop that is within
            // its hours.
            if (list.get(i).getIs_open().equals("0")) {
                is_open = false;
                rest_shop_color_gray(true, viewHolder);
            }

            // A final copy is needed so the click listener can read the open state decided for
            // this row.
            final boolean finalIs_open = is_open;
            viewHolder.suggestShop_lin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent in = new Intent(context, OutSellCartActivity.class);
                    in.putExtra("shop_name", list.get(i).getShop_name());
                    in.putExtra("shop_pic", list.get(i).getPic());
                    in.putExtra("shop_id", list.get(i).getId());
                    // The fee and distance extras carry the formatted label text from the row,
                    // such as "起送 ¥" plus the price, while the _num extras carry the raw values.
                    in.putExtra("shop_qisong", viewHolder.shop_qisongPrice_txt.getText());
                    in.putExtra("shop_qisong_num", list.get(i).getPrice());
                    in.putExtra("shop_peisong", viewHolder.shop_pesongPrice_txt.getText());
                    in.putExtra("shop_peisong_num", list.get(i).getFeright_price());
                    in.putExtra("shop_distance", viewHolder.shop_distance_txt.getText());
                    in.putExtra("shop_detail", list.get(i).getReduction());
                    in.putExtra("shop_send_way", list.get(i).getDistribution());
                    in.putExtra("shop_is_open", finalIs_open);
                    in.putExtra("shop_close_time", list.get(i).getStop_time());//关店时间
                    in.putExtra("tejia_num", list.get(i).getPrice_num()); //特价数量
                    in.putExtra("block_price", list.get(i).getBlock_price()); //店铺配送特价减免金额
                    context.startActivity(in);
                }
            });

            // The "new" badge shows only for "1"; INVISIBLE keeps its space so the row layout does
            // not shift.
            if (list.get(i).getNew_shop().equals("1")) {
                viewHolder.shop_new_img.setVisibility(View.VISIBLE);
            } else {
                viewHolder.shop_new_img.setVisibility(View.INVISIBLE);
            }

            viewHolder.shop_newUserLiJian_txt.setText("新用户立减" + list.get(i).getSmoney() + "元");
            // GONE removes the discount row entirely when the shop has no promotion, unlike the
            // labels above that stay INVISIBLE.
            if (list.get(i).getReduction().equals("暂无活动")) {
                viewHolder.manjian_lin.setVisibility(View.GONE);
            } else {
                viewHolder.manjian_lin.setVisibility(View.VISIBLE);
                viewHolder.shop_Manjian_txt.setText(list.get(i).getReduction());
            }

            // The special delivery row shows only when the block price parses to a non-zero
            // number, for example "0.00" hides it and "2" shows it.
            if (Double.valueOf(list.get(i).getBlock_price()) == 0) {
                viewHolder.tekuai_lin.setVisibility(View.GONE);
            } else {
                viewHolder.tekuai_lin.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * True shows the rest icon and turns the text gray_dark; false hides the icon and restores the
     * normal colours. Both branches set every field so the result does not depend on what the
     * recycled row showed before.
     */
    private void rest_shop_color_gray(boolean is_rest, ViewHolder viewHolder) {
        if (is_rest) {
            viewHolder.shop_rest_img.setVisibility(View.VISIBLE);
            viewHolder.shop_name_txt.setTextColor(context.getResources().getColor(R.color.gray_dark));
            viewHolder.xiaoliang_txt.setTextColor(context.getResources().getColor(R.color.gray_dark));
            viewHolder.shop_sellnum_txt.setTextColor(context.getResources().getColor(R.color.gray_dark));
            viewHolder.shop_qisongPrice_txt.setTextColor(context.getResources().getColor(R.color.gray_dark));
            viewHolder.shop_pesongPrice_txt.setTextColor(context.getResources().getColor(R.color.gray_dark));
            viewHolder.shop_newUserLiJian_txt.setTextColor(context.getResources().getColor(R.color.gray_dark));
            viewHolder.shop_Manjian_txt.setTextColor(context.getResources().getColor(R.color.gray_dark));
            viewHolder.tekuai_txt.setTextColor(context.getResources().getColor(R.color.gray_dark));
        } else {
            viewHolder.shop_rest_img.setVisibility(View.INVISIBLE);
            viewHolder.shop_name_txt.setTextColor(context.getResources().getColor(R.color.black));
            viewHolder.xiaoliang_txt.setTextColor(context.getResources().getColor(R.color.gray_dark));
            viewHolder.shop_sellnum_txt.setTextColor(context.getResources().getColor(R.color.gray_dark));
            viewHolder.shop_qisongPrice_txt.setTextColor(context.getResources().getColor(R.color.qisong));
            viewHolder.shop_pesongPrice_txt.setTextColor(context.getResources().getColor(R.color.qisong));
            viewHolder.shop_newUserLiJian_txt.setTextColor(context.getResources().getColor(R.color.qisong));
            viewHolder.shop_Manjian_txt.setTextColor(context.getResources().getColor(R.color.qisong));
            viewHolder.tekuai_txt.setTextColor(context.getResources().getColor(R.color.gray_green));
        }
    }

    @Override
    public int getItemCount() {
        // An empty list yields no rows at all, so no footer or loading indicator appears until
        // there is at least one shop.
        return list.size() == 0 ? 0 : list.size() + 1;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView shop_pic_img;
        TextView shop_name_txt;
        TextView shop_sendWay_txt;
        ImageView shop_star1_img;
        ImageView shop_star2_img;
        ImageView shop_star3_img;
        ImageView shop_star4_img;
        ImageView shop_star5_img;
        ImageView shop_rest_img;
        TextView shop_sellnum_txt;
        TextView shop_qisongPrice_txt;
        TextView shop_pesongPrice_txt;
        TextView tekuai_txt;
        TextView shop_distance_txt;
        LinearLayout suggestShop_lin;
        ImageView shop_new_img;
        TextView xiaoliang_txt;
        TextView shop_newUserLiJian_txt;
        TextView shop_Manjian_txt;
        LinearLayout tekuai_lin;
        LinearLayout manjian_lin;

        public ViewHolder(View itemView) {
            super(itemView);
            shop_pic_img = (ImageView) itemView.findViewById(R.id.shop_pic_img);
            shop_name_txt = (TextView) itemView.findViewById(R.id.shop_name_txt);
            shop_sendWay_txt = (TextView) itemView.findViewById(R.id.shop_sendWay_txt);
            shop_star1_img = (ImageView) itemView.findViewById(R.id.shop_star1_img);
            shop_star2_img = (ImageView) itemView.findViewById(R.id.shop_star2_img);
            shop_star3_img = (ImageView) itemView.findViewById(R.id.shop_star3_img);
            shop_star4_img = (ImageView) itemView.findViewById(R.id.shop_star4_img);
            shop_star5_img = (ImageView) itemView.findViewById(R.id.shop_star5_img);
            shop_rest_img = (ImageView) itemView.findViewById(R.id.shop_rest_img);
            shop_sellnum_txt = (TextView) itemView.findViewById(R.id.shop_sellnum_txt);
            shop_qisongPrice_txt = (TextView) itemView.findViewById(R.id.shop_qisongPrice_txt);
            shop_pesongPrice_txt = (TextView) itemView.findViewById(R.id.shop_pesongPrice_txt);
            tekuai_txt = (TextView) itemView.findViewById(R.id.tekuai_txt);
            shop_distance_txt = (TextView) itemView.findViewById(R.id.shop_distance_txt);
            suggestShop_lin = (LinearLayout) itemView.findViewById(R.id.suggestShop_lin);
            shop_new_img = (ImageView) itemView.findViewById(R.id.shop_new_img);
            xiaoliang_txt = (TextView) itemView.findViewById(R.id.xiaoliang_txt);
            shop_newUserLiJian_txt = (TextView) itemView.findViewById(R.id.shop_newUserLiJian_txt);
            shop_Manjian_txt = (TextView) itemView.findViewById(R.id.shop_Manjian_txt);
            tekuai_lin = (LinearLayout) itemView.findViewById(R.id.tekuai_lin);
            manjian_lin = (LinearLayout) itemView.findViewById(R.id.manjian_lin);
        }
    }
}
