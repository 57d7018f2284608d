/*
 * Shows the current user's own take-out reviews and lets the user withdraw one. Binding follows
 * the star, score and reply pattern of the shop review list, and adds the shop name and a withdraw
 * button. The withdraw button shows only when otype is "0". Tapping it opens a full-screen confirm
 * popup through showPopWindow. Confirming calls cacelEvalution, which sends the delete request
 * through AppAction. On code "200" it removes the row, resets MeEvalutionActivity's page to 1 and
 * reloads that activity's data.
 */
package com.obtavan.jinzaizhijianwaimai.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.trinea.android.common.util.ToastUtils;

import com.obtavan.jinzaizhijianwaimai.R;
import com.obtavan.jinzaizhijianwaimai.action.AppAction;
import com.obtavan.jinzaizhijianwaimai.activity.MeEvalutionActivity;
import com.obtavan.jinzaizhijianwaimai.app.JsonCallback;
import com.obtavan.jinzaizhijianwaimai.entity.OutSellEvalutionEntity;
import com.obtavan.jinzaizhijianwaimai.weight.PRogDialog;
import com.zhy.http.okhttp.entity.BaseJsonEntity;

import java.util.List;

import okhttp3.Call;

/**
 * 外卖我的评价
 *
 */
public class OutSellMeEvalutionAdapter extends RecyclerView.Adapter<OutSellMeEvalutionAdapter.ViewHolder>{

    private Context context;
    private List<OutSellEvalutionEntity> list;
    /**
     * Holds the latest popup so its button listeners can dismiss it; each showPopWindow call
     * replaces it.
     */
    private PopupWindow window;
    private BGARefreshLayout mrefreshLayout;
    public OutSellMeEvalutionAdapter(Context context, List<OutSellEvalutionEntity> list, BGARefreshLayout mrefreshLayout){
        this.context = context;
        this.list = list;
        this.mrefreshLayout = mrefreshLayout;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.take_out_me_evalution_list_xml,parent,false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Stars are reset before the fall-through switch below because holders are recycled with
        // the previous row's icons.
        holder.star5.setImageResource(R.mipmap.score_no);
        holder.star4.setImageResource(R.mipmap.score_no);
        holder.star3.setImageResource(R.mipmap.score_no);
        holder.star2.setImageResource(R.mipmap.score_no);
        holder.star1.setImageResource(R.mipmap.score_no);
        // The cases have no break, so score n lights stars n down to 1. Values outside 1..5 leave
        // all stars empty.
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

        // Parsing as a double makes the label show a decimal, e.g. "5" becomes "5.0".
        holder.evalution_score_txt.setText(Double.valueOf(list.get(position).getNum()) + "");
        holder.user_evalution_txt.setText(list.get(position).getContent());//评价内容
        holder.user_time_txt.setText(list.get(position).getTime());//评价时间
        // A null or an empty reply both hide the reply block; otherwise it is shown again, since
        // recycled rows may have hidden it.
        if (list.get(position).getHcontent() == null || list.get(position).getHcontent().equals("")){
            holder.shop_reply_lin.setVisibility(View.GONE);
        }else{
            holder.shop_reply_lin.setVisibility(View.VISIBLE);
            holder.shop_evalution_txt.setText("商家回复：" + list.get(position).getHcontent());//商家回复内容
            holder.shop_time_txt.setText(list.get(position).getHtime());//商家回复时间
        }

        // Only otype "0" shows the withdraw button; any other value hides it, so rows that cannot
        // be withdrawn offer no action.
        if (list.get(position).getOtype().equals("0")) {
            holder.cancelEvalution_lin.setVisibility(View.VISIBLE);
        } else {
            holder.cancelEvalution_lin.setVisibility(View.GONE);
        }

        // The listener is set again on every bind, so it captures the position of the row now
        // bound to this holder.
        holder.cancelEvalution_lin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is anchored to the tapped button, and position picks which list entry
                // is withdrawn.
                showPopWindow(holder.cancelEvalution_lin, position);
            }
        });

        holder.shop_name_txt.setText(list.get(position).getShop_name());
    }
    /**
     * Builds a new confirm popup from the shared confirm layout on each call. name_txt is reused
     * to hold the withdraw question.
     */
    private void showPopWindow(View view, final int position){
        try {
            View popupView = LayoutInflater.from(context).inflate(R.layout.black_friends_pop,null);
            TextView cancel_txt = (TextView)popupView.findViewById(R.id.cancel_txt);
            TextView ok_txt = (TextView)popupView.findViewById(R.id.ok_txt);
            TextView name_txt = (TextView)popupView.findViewById(R.id.name_txt);
            name_txt.setText("确定要撤销该评价吗？");//设置内容
            // Cancel only closes the popup; nothing is sent.
            cancel_txt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(window!=null){
                        window.dismiss();
                    }
                }
            });
            // Confirm closes the popup, then starts the withdraw request with the id of the entry
            // at position.
            ok_txt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(window!=null){
                        window.dismiss();
                    }
                    cacelEvalution(list.get(position).getId(), position);
                }
            });
            // MATCH_PARENT in both directions makes the popup cover the screen, so its background
            // lies over everything behind it.
            window = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setOutsideTouchable(true);
            // The background drawable, outside touches and focus are set together so the popup can
            // take input and be dismissed.
            window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#55000000")));
            window.setFocusable(true);
            window.update();
            // The anchor view only supplies the window; Gravity.CENTER with zero offsets centers
            // the content on screen.
            window.showAtLocation(view, Gravity.CENTER,0,0);
            PRogDialog.ProgressDialogDismiss();
        }catch (Exception e){
            // Any exception while building or showing the popup is printed, and the popup does not
            // appear.
            e.printStackTrace();
        }
    }

    //撤销评价
    private void cacelEvalution(String evalution_id, final int position) {
        // The progress dialog opened here is closed in onAfter below.
        PRogDialog.showProgressDialog(context, "加载中...");
        AppAction.getInstance().my_evaluation_delete(evalution_id, new JsonCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // A network error only shows a toast and leaves the list unchanged.
                ToastUtils.show(context, "网络不给力~");
            }
            @Override
            public void onResponse(BaseJsonEntity response, int id) {
                // The server code is compared as the string "200". Any other code shows the
                // server's message and keeps the row.
                if (response.getCode().equals("200")) {
                    ToastUtils.show(context, "已撤回评价");
                    // The row is removed locally and all rows are redrawn. The activity is then
                    // set back to page 1 and reloads, so the list matches the server. This goes
                    // through the static meEvalutionActivity instance.
                    list.remove(position);
                    notifyDataSetChanged();
                    MeEvalutionActivity.meEvalutionActivity.page = 1;
                    MeEvalutionActivity.meEvalutionActivity.getEvalutionData();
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
    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        ImageView star1, star2, star3,star4, star5;//星星
        TextView  evalution_score_txt,user_evalution_txt, user_time_txt, shop_evalution_txt,shop_time_txt;//评分，用户评价内容，用户评价时间，店铺回复内容，店铺回复时间
        LinearLayout shop_reply_lin, cancelEvalution_lin;
        TextView shop_name_txt;
        public ViewHolder(View view) {
            super(view);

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
            cancelEvalution_lin = (LinearLayout)view.findViewById(R.id.cancelEvalution_lin);
            shop_name_txt = (TextView)view.findViewById(R.id.shop_name_txt);
        }
    }
}
