/*
 * Shows cities in a ListView grouped by sort letter, with a row's header visible only when that
 * row is the first of its group. getSectionForPosition maps a row to the char code of the first
 * character of its sort letters. getPositionForSection scans from the top for the first row whose
 * upper-cased first character matches. Comparing the two decides each header. The list must
 * already be ordered by letter, because otherwise a letter's rows split up and only the first of
 * them gets a header.
 */
package com.obtavan.jinzaizhijianwaimai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obtavan.jinzaizhijianwaimai.R;
import com.obtavan.jinzaizhijianwaimai.entity.SortModelOutSellCity;

import java.util.List;

/**
 * 城市选择列表（OutSellCityActivity），按拼音首字母分组，每组第一行显示字母。
 * 点击一行由页面的 OnItemClickListener 处理。
 */
public class SortCityAdapter extends BaseAdapter {

    private Context context;
    private List<SortModelOutSellCity> list;

    /**
     * The third argument is accepted as OutSellCityActivity passes it (false); no behaviour
     * depends on it.
     */
    public SortCityAdapter(Context context, List<SortModelOutSellCity> list, boolean unused) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.sort_city_item, parent, false);
            holder = new ViewHolder();
            holder.catalog_txt = (TextView) convertView.findViewById(R.id.catalog_txt);
            holder.city_name_txt = (TextView) convertView.findViewById(R.id.city_name_txt);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final SortModelOutSellCity city = list.get(position);

        // The letter header shows only on the first city of each letter group.
        int section = getSectionForPosition(position);
        // For rows with letters A, A, B, the sections are 65, 65 and 66. getPositionForSection
        // gives 0 for 65 and 2 for 66, so rows 0 and 2 show a header and row 1 does not.
        if (position == getPositionForSection(section)) {
            holder.catalog_txt.setVisibility(View.VISIBLE);
            holder.catalog_txt.setText(city.getSortLetters());
        } else {
            // GONE is set explicitly because this view may be recycled from a row that showed a
            // header.
            holder.catalog_txt.setVisibility(View.GONE);
        }
        holder.city_name_txt.setText(city.getName());
        return convertView;
    }

    /**
     * 该位置城市的分组字母（首字母的 char 值）。
     */
    public int getSectionForPosition(int position) {
        return list.get(position).getSortLetters().charAt(0);
    }

    /**
     * 第一个分组字母为 section 的城市位置；没有该字母的城市时返回 -1。
     */
    public int getPositionForSection(int section) {
        // This is a linear scan, and getView runs it once for each row it binds, so each bind can
        // cost one pass over the list.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = list.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    class ViewHolder {
        TextView catalog_txt;
        TextView city_name_txt;
    }
}
