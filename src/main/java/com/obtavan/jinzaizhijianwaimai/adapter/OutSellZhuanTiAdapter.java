/*
 * Shows a row of topic images, each sized as a square fraction of the screen width, and opens
 * OutSellactivityListActivity for the tapped entry with its id passed as ACTIVITY_ID. Every
 * position is a plain item: there is no footer and the view type is ignored.
 */
package com.obtavan.jinzaizhijianwaimai.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obtavan.jinzaizhijianwaimai.R;
import com.obtavan.jinzaizhijianwaimai.activity.OutSellactivityListActivity;
import com.obtavan.jinzaizhijianwaimai.entity.OutSellZhuantiEntity;

import java.util.List;

public class OutSellZhuanTiAdapter extends RecyclerView.Adapter<OutSellZhuanTiAdapter.ViewHolder> {

    private List<OutSellZhuantiEntity> list;
    private Context context;

    public OutSellZhuanTiAdapter(List<OutSellZhuantiEntity> list, Context context) {
        this.context = context;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(context).inflate(R.layout.outsell_zhuanti_list_xml, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int i) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        LinearLayout.LayoutParams params;
        params = (LinearLayout.LayoutParams) viewHolder.zhuanti_pic.getLayoutParams();
        // The side is three eighths of the screen width using integer division: a 1080-pixel
        // screen gives 1080/4 = 270, /2 = 135, *3 = 405 pixels. Width and height are equal, so the
        // image is square.
        params.width =width/4/2*3;
        params.height =width/4/2*3;
        viewHolder.zhuanti_pic.setLayoutParams(params);

        Glide.with(context).load(list.get(i).getPic())
                .placeholder(R.mipmap.huod_no_bgi)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .priority(Priority.HIGH)//优先级 高
                .into(viewHolder.zhuanti_pic);
        viewHolder.zhuanti_lin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener reads the entry at bind time's position i, so the list must not
                // change order without a rebind.
                Intent in = new Intent(context, OutSellactivityListActivity.class);
                in.putExtra("ACTIVITY_ID",list.get(i).getId());
                context.startActivity(in);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView zhuanti_pic;
        LinearLayout zhuanti_lin;
        public ViewHolder(View itemView) {
            super(itemView);
            zhuanti_pic = (ImageView) itemView.findViewById(R.id.zhuanti_pic);
            zhuanti_lin = (LinearLayout) itemView.findViewById(R.id.zhuanti_lin);
        }
    }
}
