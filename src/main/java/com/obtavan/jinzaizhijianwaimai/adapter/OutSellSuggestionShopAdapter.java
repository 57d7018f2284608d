/*
 * Binds a list of shop entries into RecyclerView rows and opens the shop's cart screen when a row
 * is tapped. onCreateViewHolder inflates a row and the ViewHolder looks up its child views once;
 * onBindViewHolder then fills them with the image, stars, delivery label, prices, distance and
 * badges. onBindViewHolder works out whether the shop is open and uses rest_shop_color_gray to set
 * the closed marker and text colours. The entity list and context given to the constructor are
 * shared by every bind and by every click listener.
 */
package com.obtavan.jinzaizhijianwaimai.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.zhy.http.okhttp.network.ApiUrl;

import java.util.List;

public class OutSellSuggestionShopAdapter extends RecyclerView.Adapter<OutSellSuggestionShopAdapter.ViewHolder> {

    private Context context;
    private List<OutSellSuggestionShopEntity> list;
    private Boolean is_main_list;
    /**
     * Read once when the adapter is built, so every row shows the same new-user amount and this
     * adapter does not see later changes.
     */
    String new_user_jian = ApiUrl.getInstance().getApi("new_user");

    public OutSellSuggestionShopAdapter(List<OutSellSuggestionShopEntity> list, Context context, boolean is_main_list) {
        this.context = context;
        this.list = list;
        this.is_main_list = is_main_list;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // is_main_list is read only here. Inflating with attachToRoot false lets the RecyclerView
        // attach the row itself, while parent still supplies the layout params.
        ViewHolder holder;
        if (is_main_list) {
            holder = new ViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.outsell_suggest_list_new_xml, parent, false));
        } else {
            holder = new ViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.outsell_suggest_list_new_xml, parent, false));
        }

        return holder;

    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // The 0.1 thumbnail shows a tenth-size image first, and the placeholder covers the gap
        // until either image arrives.
        Glide.with(context).load(list.get(position).getPic()).asBitmap().thumbnail(0.1f).diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(R.mipmap.special_a).centerCrop().priority(Priority.HIGH).into(holder.shop_pic_img);


        // Holders are recycled, so all five stars are reset to unselected first; without this a
        // row could keep the stars of the shop bound before it.
        holder.shop_star5_img.setImageResource(R.mipmap.score_sm_no);
        holder.shop_star4_img.setImageResource(R.mipmap.score_sm_no);
        holder.shop_star3_img.setImageResource(R.mipmap.score_sm_no);
        holder.shop_star2_img.setImageResource(R.mipmap.score_sm_no);
        holder.shop_star1_img.setImageResource(R.mipmap.score_sm_no);
        // The cases fall through, so case n lights stars n down to 1: "3" sets star 3, then 2,
        // then 1. Values outside 1 to 5 reach default and leave every star unselected. A value
        // that is not an integer makes Integer.valueOf throw.
        switch (Integer.valueOf(list.get(position).getNum())) {
            case 5:
                holder.shop_star5_img.setImageResource(R.mipmap.score_sm_sel);
            case 4:
                holder.shop_star4_img.setImageResource(R.mipmap.score_sm_sel);
            case 3:
                holder.shop_star3_img.setImageResource(R.mipmap.score_sm_sel);
            case 2:
                holder.shop_star2_img.setImageResource(R.mipmap.score_sm_sel);
            case 1:
                holder.shop_star1_img.setImageResource(R.mipmap.score_sm_sel);
            default:
                break;
        }

        holder.shop_name_txt.setText(list.get(position).getShop_name());

        // "1" is shown as 指间配送 and "2" as 商家配送. Any other value, null too, hides the label but keeps
        // its space.
        if (list.get(position).getDistribution() != null) {
            if (list.get(position).getDistribution().equals("1")) {
                holder.shop_sendWay_txt.setText("指间配送");
                holder.shop_sendWay_txt.setVisibility(View.VISIBLE);
            } else if (list.get(position).getDistribution().equals("2")) {
                holder.shop_sendWay_txt.setText("商家配送");
                holder.shop_sendWay_txt.setVisibility(View.VISIBLE);
            } else {
                holder.shop_sendWay_txt.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.shop_sendWay_txt.setVisibility(View.INVISIBLE);
        }

        // The start and delivery prices get their "起送 ¥" and "配送 ¥" prefixes here; the click
        // listener later forwards these formatted texts.
        holder.shop_sellnum_txt.setText(list.get(position).getSale());
        holder.shop_qisongPrice_txt.setText("起送 ¥" + list.get(position).getPrice());
        holder.shop_pesongPrice_txt.setText("配送 ¥" + list.get(position).getFeright_price());

        // The value is treated as metres. For example, "2350" becomes 2350.0 / 1000 = 2.35, which
        // goes through MathUtils.round2 and gets "km" added. "800" stays in metres and gets "m".
        if (list.get(position).getM() == null) {
            holder.shop_distance_txt.setText("暂无距离");
        } else {
            try {
                // Integer.valueOf rejects decimal text such as "350.5", and the catch below then
                // shows the no-distance text. Only whole numbers reach either branch.
                if (Integer.valueOf(list.get(position).getM()) >= 1000) {
                    holder.shop_distance_txt.setText(MathUtils.round2("" + Double.valueOf(list.get(position).getM()) / 1000) + "km");
                } else {
                    holder.shop_distance_txt.setText(MathUtils.round2("" + Double.valueOf(list.get(position).getM())) + "m");
                }
            } catch (Exception e) {
                holder.shop_distance_txt.setText("暂无距离");
            }
        }


        // If either time cannot be turned into an array, the shop counts as open. Otherwise the
        // current time against the open and stop values decides.
        boolean is_open;
        int[] time_open = TimeUtil.getTimeList(list.get(position).getOpen_time());
        int[] time_stop = TimeUtil.getTimeList(list.get(position).getStop_time());
        if (time_open != null && time_stop != null) {
            if (TimeUtil.isCurrentInTimeScope(time_open[0], time_open[1], time_stop[0], time_stop[1])) { // 如果是开店时间
                rest_shop_color_gray(false, holder);
                is_open = true;
            } else { // 打烊
                rest_shop_color_gray(true, holder);
                is_open = false;
            }
        } else {
            rest_shop_color_gray(false, holder);
            is_open = true;
        }
        // This check runs after the time check so that a forced close of "0" overrides a shop that
        // is inside its opening hours.
        if (list.get(position).getIs_open().equals("0")) { // 强制关店
            is_open = false;
            rest_shop_color_gray(true, holder);
        }


        // The listener is an anonymous class and can only capture an effectively final local.
        // is_open is reassigned above, so its final value is copied here.
        boolean finalIs_open = is_open;
        holder.suggestShop_lin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Extras are read when the row is tapped, using the position captured at bind
                // time. The three holder-text extras carry the displayed strings, prefixes
                // included, and the "_num" extras carry the raw entity values.
                Intent intent = new Intent(context, OutSellCartActivity.class);
                intent.putExtra("shop_name", list.get(position).getShop_name());
                intent.putExtra("shop_pic", list.get(position).getPic());
                intent.putExtra("shop_id", list.get(position).getId());
                intent.putExtra("shop_qisong", holder.shop_qisongPrice_txt.getText());
                intent.putExtra("shop_qisong_num", list.get(position).getPrice());
                intent.putExtra("shop_peisong", holder.shop_pesongPrice_txt.getText());
                intent.putExtra("shop_peisong_num", list.get(position).getFeright_price());
                intent.putExtra("shop_distance", holder.shop_distance_txt.getText());
                intent.putExtra("shop_detail", list.get(position).getReduction());
                intent.putExtra("shop_send_way", list.get(position).getDistribution());
                // The cart screen gets the combined result of the hours check and the forced
                // close, not the raw is_open field.
                intent.putExtra("shop_is_open", finalIs_open);
                intent.putExtra("shop_close_time", list.get(position).getStop_time());
                intent.putExtra("tejia_num", list.get(position).getPrice_num());
                intent.putExtra("block_price", list.get(position).getBlock_price());
                context.startActivity(intent);
            }
        });

        // Only "1" shows the new-shop badge. INVISIBLE keeps its space so the row layout does not
        // shift between shops.
        if (list.get(position).getNew_shop().equals("1")) {
            holder.shop_new_img.setVisibility(View.VISIBLE);
        } else {
            holder.shop_new_img.setVisibility(View.INVISIBLE);
        }

        // The amount comes from the field loaded at construction, so this text is the same on
        // every row.
        holder.shop_newUserLiJian_txt.setText("新用户立减" + new_user_jian + "元");


        holder.shop_Manjian_txt.setText(list.get(position).getReduction());


    }

    /**
     * Both branches set the same views, so a recycled row is fully restyled whichever state it had
     * before. Closed turns every text gray_dark and shows the rest image; open restores the black
     * name and the price colours.
     */
    private void rest_shop_color_gray(boolean is_rest, ViewHolder holder) {
        if (is_rest) {
            holder.shop_rest_img.setVisibility(View.VISIBLE);
            holder.shop_name_txt.setTextColor(context.getResources().getColor(R.color.gray_dark));

            // The sales label and count stay gray_dark in both branches, so only the other texts
            // change colour between open and closed.
            holder.xiaoliang_txt.setTextColor(context.getResources().getColor(R.color.gray_dark));
            holder.shop_sellnum_txt.setTextColor(context.getResources().getColor(R.color.gray_dark));

            holder.shop_qisongPrice_txt.setTextColor(context.getResources().getColor(R.color.gray_dark));
            holder.shop_pesongPrice_txt.setTextColor(context.getResources().getColor(R.color.gray_dark));
            holder.shop_newUserLiJian_txt.setTextColor(context.getResources().getColor(R.color.gray_dark));
            holder.shop_Manjian_txt.setTextColor(context.getResources().getColor(R.color.gray_dark));
            holder.tekuai_txt.setTextColor(context.getResources().getColor(R.color.gray_dark));
        } else {
            holder.shop_rest_img.setVisibility(View.INVISIBLE);
            holder.shop_name_txt.setTextColor(context.getResources().getColor(R.color.black));

            holder.xiaoliang_txt.setTextColor(context.getResources().getColor(R.color.gray_dark));
            holder.shop_sellnum_txt.setTextColor(context.getResources().getColor(R.color.gray_dark));

            holder.shop_qisongPrice_txt.setTextColor(context.getResources().getColor(R.color.qisong));
            holder.shop_pesongPrice_txt.setTextColor(context.getResources().getColor(R.color.qisong));
            holder.shop_newUserLiJian_txt.setTextColor(context.getResources().getColor(R.color.qisong));
            holder.shop_Manjian_txt.setTextColor(context.getResources().getColor(R.color.qisong));
            holder.tekuai_txt.setTextColor(context.getResources().getColor(R.color.gray_green));
        }
    }


    @Override
    public int getItemCount() {
        // The list is kept as passed in, so the count follows any changes the caller makes to that
        // same list.
        return list.size();
    }

    /**
     * Holds the child views found once per inflated row, so binding a recycled row does not search
     * the layout again.
     */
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
        TextView shop_distance_txt;
        // 下面是点击的
        LinearLayout suggestShop_lin;
        ImageView shop_new_img;

        TextView xiaoliang_txt;
        TextView shop_newUserLiJian_txt;
        TextView shop_Manjian_txt;
        TextView tekuai_txt;

        /**
         * Every id must exist in the inflated layout; an id that is missing leaves its field null
         * and makes binding fail when that view is used.
         */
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
            shop_distance_txt = (TextView) itemView.findViewById(R.id.shop_distance_txt);
            suggestShop_lin = (LinearLayout) itemView.findViewById(R.id.suggestShop_lin);
            shop_new_img = (ImageView) itemView.findViewById(R.id.shop_new_img);

            xiaoliang_txt = (TextView) itemView.findViewById(R.id.xiaoliang_txt);
            shop_newUserLiJian_txt = (TextView) itemView.findViewById(R.id.shop_newUserLiJian_txt);
            shop_Manjian_txt = (TextView) itemView.findViewById(R.id.shop_Manjian_txt);
            tekuai_txt = (TextView) itemView.findViewById(R.id.tekuai_txt);

        }
    }


}
