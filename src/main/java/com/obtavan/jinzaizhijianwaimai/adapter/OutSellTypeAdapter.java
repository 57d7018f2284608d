/*
 * Drives the category column beside the goods list. Each row binds one OutSellGoodsItem that
 * stands for its category and shows the category's typeName. The row also asks the fragment for
 * that category's selected count and hides the badge when the count is zero. A tap stores the
 * row's typeId in selectTypeId and reports it through onTypeClicked. It then redraws every row, so
 * only the matching category keeps the white background and orange text.
 */
package com.obtavan.jinzaizhijianwaimai.adapter;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtavan.jinzaizhijianwaimai.R;
import com.obtavan.jinzaizhijianwaimai.entity.OutSellGoodsItem;
import com.obtavan.jinzaizhijianwaimai.fragment.OutSellTakeOrderFragment;

import java.util.List;

/**
 * 店铺菜单左侧的分类栏。每行是一个分类（typeList 里每个分类的一件商品），显示分类名和该分类已选件数；
 * selectTypeId 对应的一行高亮。点击一行时商品列表跳到该分类。
 */
public class OutSellTypeAdapter extends RecyclerView.Adapter<OutSellTypeAdapter.ViewHolder> {

    /**
     * 当前高亮的分类 typeId。片段在商品列表滚动时改写它。
     */
    public int selectTypeId;

    private OutSellTakeOrderFragment outSellTakeOrderFragment;
    private List<OutSellGoodsItem> dataList;
    private LayoutInflater mInflater;

    public OutSellTypeAdapter(OutSellTakeOrderFragment outSellTakeOrderFragment, List<OutSellGoodsItem> dataList) {
        this.outSellTakeOrderFragment = outSellTakeOrderFragment;
        this.dataList = dataList;
        // The inflater comes from the fragment's Activity, so the adapter must be built while the
        // fragment is attached, because getActivity() returns null otherwise.
        mInflater = LayoutInflater.from(outSellTakeOrderFragment.getActivity());
        // The first category starts highlighted, as the goods list starts at its top.
        if (dataList != null && dataList.size() > 0) {
            selectTypeId = dataList.get(0).typeId;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_type, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bindData(dataList.get(position));
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    /**
     * An inner, non-static class, so it reads selectTypeId and the fragment of its own adapter.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView tvType, tvTypeCount;
        private OutSellGoodsItem item;

        public ViewHolder(View itemView) {
            super(itemView);
            tvType = (TextView) itemView.findViewById(R.id.tvType);
            tvTypeCount = (TextView) itemView.findViewById(R.id.tvTypeCount);
            itemView.setOnClickListener(this);
        }

        public void bindData(OutSellGoodsItem item) {
            this.item = item;
            tvType.setText(item.typeName);
            // The count is fetched on every bind instead of being stored, so notifying the adapter
            // after a cart change is enough to update the badge.
            int count = outSellTakeOrderFragment.getSelectedGroupCountByTypeId(item.typeId);
            tvTypeCount.setText(String.valueOf(count));
            // Counts below 1 hide the badge: a count of 0 hides it, and a count of 2 shows "2".
            tvTypeCount.setVisibility(count < 1 ? View.GONE : View.VISIBLE);
            if (item.typeId == selectTypeId) {
                itemView.setBackgroundColor(Color.WHITE);
                tvType.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.theme_orange));
            } else {
                itemView.setBackgroundColor(Color.parseColor("#F2F2F2"));
                tvType.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.font_black));
            }
        }

        @Override
        public void onClick(View v) {
            selectTypeId = item.typeId;
            outSellTakeOrderFragment.onTypeClicked(item.typeId);
            // A full refresh is needed because the row highlighted before must also be rebound to
            // drop its highlight, since each bind compares against selectTypeId.
            notifyDataSetChanged();
        }
    }
}
