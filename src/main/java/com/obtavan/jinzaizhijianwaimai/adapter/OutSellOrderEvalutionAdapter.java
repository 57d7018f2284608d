/*
 * Supplies GridView cells for the evaluation types. Each cell is a single TextView showing the
 * entity's name, with its border and text colour set by the entity's checked flag. getView sets
 * both the checked and the unchecked look on every call, so a recycled cell never keeps another
 * item's highlight. After isChecked changes, the adapter must be refreshed before the change
 * shows.
 */
package com.obtavan.jinzaizhijianwaimai.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obtavan.jinzaizhijianwaimai.R;
import com.obtavan.jinzaizhijianwaimai.entity.OutSellOrderEvationEntity;

import java.util.List;

/**
 * 评价页的评价类型格子（OutSellOrderEvaluationActivity 的 norms_gridview）。选中的一项以橙色边框显示；
 * 点击由 GridView 的 OnItemClickListener 处理，所以行内视图不接收点击。
 */
public class OutSellOrderEvalutionAdapter extends BaseAdapter {

    private Context context;
    private List<OutSellOrderEvationEntity> list;

    public OutSellOrderEvalutionAdapter(Context context, List<OutSellOrderEvationEntity> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list renders an empty grid.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView name_txt;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.outsell_order_evalution_xml, parent, false);
            name_txt = (TextView) convertView.findViewById(R.id.evalution_name_txt);
            // The tag holds the TextView itself rather than a holder because it is the only view
            // the cell needs.
            convertView.setTag(name_txt);
        } else {
            name_txt = (TextView) convertView.getTag();
        }
        OutSellOrderEvationEntity entity = list.get(position);
        name_txt.setText(entity.getName());
        if (entity.isChecked()) {
            name_txt.setBackground(ContextCompat.getDrawable(context, R.drawable.orange_side));
            name_txt.setTextColor(ContextCompat.getColor(context, R.color.theme_orange));
        } else {
            name_txt.setBackground(ContextCompat.getDrawable(context, R.drawable.pingjia_border));
            name_txt.setTextColor(ContextCompat.getColor(context, R.color.gray_dark));
        }
        return convertView;
    }
}
