/*
 * Shows shop reviews as RecyclerView rows built from the take-out review layout.
 * onCreateViewHolder inflates a row, and its ViewHolder finds the child views once.
 * onBindViewHolder then fills those views from list.get(position): five star icons from the score,
 * a circle-cropped avatar loaded by Glide, the nickname, score, text and time, and a shop reply
 * block that shows only when a reply exists. The list is held by reference, so the caller changes
 * it and then notifies the adapter.
 */
package com.obtavan.jinzaizhijianwaimai.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obtavan.jinzaizhijianwaimai.R;
import com.obtavan.jinzaizhijianwaimai.entity.OutSellEvalutionEntity;

import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * 外卖商家评价适配器
 *
 */

public class OutSellEvalutionAdapter extends RecyclerView.Adapter<OutSellEvalutionAdapter.ViewHolder>{

    /**
     * Used both to inflate rows and as the Glide load context.
     */
    private Context context;
    /**
     * Shared with the caller; getItemCount reads its size on every call.
     */
    private List<OutSellEvalutionEntity> list;

    public OutSellEvalutionAdapter(Context context, List<OutSellEvalutionEntity> list){
        this.context = context;
        this.list = list;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; parent only supplies the
        // layout params.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.take_out_evalution_list_xml,parent,false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // All five stars are reset first because a recycled holder keeps the icons of its previous
        // row, so a 2-star row could still show stars from an earlier 5-star row.
        holder.star5.setImageResource(R.mipmap.score_no);
        holder.star4.setImageResource(R.mipmap.score_no);
        holder.star3.setImageResource(R.mipmap.score_no);
        holder.star2.setImageResource(R.mipmap.score_no);
        holder.star1.setImageResource(R.mipmap.score_no);
        // The cases have no break, so they fall through and a score n lights star n down to star1;
        // e.g. "3" sets star3, star2 and star1. A value outside 1..5 leaves every star empty, and
        // a non-integer string makes Integer.valueOf throw NumberFormatException.
        switch (Integer.valueOf(list.get(position).getNum())) {
            case 5:
                holder.star5.setImageResource(R.mipmap.score_sel);
            case 4:
                holder.star4.setImageResource(R.mipmap.score_sel);
            case 3:
                holder.star3.setImageResource(R.mipmap.score_sel);
            case 2:
                holder.star2.setImageResource(R.mipmap.score_sel);
            case 1:
                holder.star1.setImageResource(R.mipmap.score_sel);
        }
        // The placeholder shows until the image loads, and CropCircleTransformation crops the
        // bitmap to a circle.
        Glide.with(context).load(list.get(position).getHeadimg())
                .placeholder(R.mipmap.head_no_circular)
                .bitmapTransform(
                        new CropCircleTransformation(context)
                ).into(holder.icon_img);
        holder.name_txt.setText(list.get(position).getNickname());
        // The same score string is parsed as a double, so the label shows a decimal; e.g. "4"
        // becomes "4.0".
        holder.evalution_score_txt.setText(Double.valueOf(list.get(position).getNum()) + "");
        holder.user_evalution_txt.setText(list.get(position).getContent());//评价内容
        holder.user_time_txt.setText(list.get(position).getTime());//评价时间
        // An empty reply hides the whole reply block. The else branch sets it visible again
        // because the row may be recycled from one that hid it.
        if(list.get(position).getShophf().equals("")) {
            holder.shop_reply_lin.setVisibility(View.GONE);
        }else {
            holder.shop_reply_lin.setVisibility(View.VISIBLE);
            holder.shop_evalution_txt.setText("商家回复：" + list.get(position).getShophf());//商家回复内容
            holder.shop_time_txt.setText(list.get(position).getShoptime());//商家回复时间
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Finds each child view once per inflated row, so binding avoids repeated findViewById calls.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{

        ImageView icon_img, star1, star2, star3,star4, star5;//头像，星星
        TextView name_txt, evalution_score_txt,user_evalution_txt, user_time_txt, shop_evalution_txt,shop_time_txt;//人名，评分，用户评价内容，用户评价时间，店铺回复内容，店铺回复时间
        LinearLayout shop_reply_lin;
        public ViewHolder(View view) {
            super(view);

            icon_img = (ImageView)view.findViewById(R.id.icon_img);
            name_txt = (TextView)view.findViewById(R.id.name_txt);
            star1 = (ImageView)view.findViewById(R.id.star1);
            star2 = (ImageView)view.findViewById(R.id.star2);
            star3 = (ImageView)view.findViewById(R.id.star3);
            star4 = (ImageView)view.findViewById(R.id.star4);
            star5 = (ImageView)view.findViewById(R.id.star5);
            evalution_score_txt = (TextView)view.findViewById(R.id.evalution_score_txt);
            user_evalution_txt = (TextView)view.findViewById(R.id.user_evalution_txt);
            user_time_txt = (TextView)view.findViewById(R.id.user_time_txt);
            shop_evalution_txt = (TextView)view.findViewById(R.id.shop_evalution_txt);
            shop_time_txt = (TextView)view.findViewById(R.id.shop_time_txt);
            shop_reply_lin = (LinearLayout)view.findViewById(R.id.shop_reply_lin);
        }
    }
}
