/*
 * Binds food categories into a grid in which each tile loads its picture with Glide and, when
 * tapped, opens the category list for that id and name. In main-page mode the tile at position 7
 * is replaced by a fixed More tile that opens the full category screen, and the list entry at that
 * position is not shown. In the other mode every entry is shown as it stands. updataData replaces
 * the contents in place and redraws the grid.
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

import com.bumptech.glide.Glide;
import com.obtavan.jinzaizhijianwaimai.R;
import com.obtavan.jinzaizhijianwaimai.activity.OutSellCateListActivity;
import com.obtavan.jinzaizhijianwaimai.activity.OutSellMoreCateActivity;
import com.obtavan.jinzaizhijianwaimai.entity.OutSellCateEntity;

import java.util.List;

public class OutSellCateAdapter extends RecyclerView.Adapter<OutSellCateAdapter.ViewHolder> {

    private Context context;
    private List<OutSellCateEntity> list;
    /**
     * True selects main-page mode, with the More tile at position 7.
     */
    private boolean isMainOrMore;

    public OutSellCateAdapter(List<OutSellCateEntity> list, Context context, boolean isMainOrMore) {
        this.context = context;
        this.list = list;
        this.isMainOrMore = isMainOrMore;
    }

    @Override
    public OutSellCateAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // Inflated with the parent but not attached, so the row gets layout params from the
        // RecyclerView and attaching is left to it.
        return new OutSellCateAdapter.ViewHolder(LayoutInflater.from(context).inflate(R.layout.outsell_cate_xml, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(OutSellCateAdapter.ViewHolder viewHolder, final int position) {
        if (isMainOrMore) {
            // The More tile appears only when the list has at least eight entries, since the count
            // is list.size(); with eight entries positions 0 to 6 show categories and 7 shows
            // More, and with twelve, positions 8 to 11 show categories again after it.
            if (position == 7) {
                viewHolder.cate_pic.setImageResource(R.mipmap.wm_moer_ico);
                viewHolder.cate_name.setText("更多");
                viewHolder.cate_lin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, OutSellMoreCateActivity.class);
                        context.startActivity(intent);
                    }
                });
            } else {
                Glide.with(context).load(list.get(position).getPic())
                        .crossFade().placeholder(R.mipmap.special_a)
                        .into(viewHolder.cate_pic);
                viewHolder.cate_name.setText(list.get(position).getName());
                // The click reads the list at tap time using the bound position, so it sees the
                // list contents at that moment, not at bind time.
                viewHolder.cate_lin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, OutSellCateListActivity.class);
                        intent.putExtra("CLASSIFICATION_ID", list.get(position).getId());
                        intent.putExtra("CLASSIFICATION_NAME", list.get(position).getName());
                        context.startActivity(intent);
                    }
                });
            }

        } else {
            Glide.with(context).load(list.get(position).getPic())
                    .crossFade().placeholder(R.mipmap.special_a)
                    .into(viewHolder.cate_pic);
            viewHolder.cate_name.setText(list.get(position).getName());
            viewHolder.cate_lin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, OutSellCateListActivity.class);
                    intent.putExtra("CLASSIFICATION_ID", list.get(position).getId());
                    intent.putExtra("CLASSIFICATION_NAME", list.get(position).getName());
                    context.startActivity(intent);
                }
            });
        }

    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Clears and refills the list given to the constructor, so the caller's list changes too;
     * passing that same list object here would empty it, and addAll would then copy nothing.
     */
    public void updataData(List<OutSellCateEntity> list) {
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Caches the tile's picture, name and clickable container so binding does not repeat the view
     * lookups.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView cate_pic;
        TextView cate_name;
        LinearLayout cate_lin;

        public ViewHolder(View itemView) {
            super(itemView);
            cate_pic = (ImageView) itemView.findViewById(R.id.cate_pic);
            cate_name = (TextView) itemView.findViewById(R.id.cate_name);
            cate_lin = (LinearLayout) itemView.findViewById(R.id.cate_lin);

        }
    }
}
