/*
 * Feeds a ListView from whichever of its two lists is non-null, testing pois first. Nearby places
 * show their name and address, and suggestions show their key and city. getCount, getItem and
 * getView all use the same pois-first test, so if both lists are passed, only the pois appear.
 */
package com.obtavan.jinzaizhijianwaimai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.obtavan.jinzaizhijianwaimai.R;

import java.util.List;

/**
 * 地图选点页的地址列表（SelectAddressActivity）。两种数据二选一：周边地点 pois（名称 + 地址），
 * 或关键字联想 suggestions（关键字 + 城市）；另一个为 null。点击由 ListView 的 OnItemClickListener 处理。
 */
public class SelectAddressAdapter extends BaseAdapter {

    private Context context;
    private List<PoiInfo> pois;
    private List<SuggestionResult.SuggestionInfo> suggestions;

    public SelectAddressAdapter(Context context, List<PoiInfo> pois, List<SuggestionResult.SuggestionInfo> suggestions) {
        this.context = context;
        this.pois = pois;
        this.suggestions = suggestions;
    }

    @Override
    public int getCount() {
        if (pois != null) {
            return pois.size();
        }
        // With both lists null the count is zero, so getItem and getView are never asked for a
        // row.
        return suggestions == null ? 0 : suggestions.size();
    }

    @Override
    public Object getItem(int position) {
        if (pois != null) {
            // Returns a PoiInfo or a SuggestionInfo depending on the mode, so a caller that casts
            // the result must apply the same pois-first test.
            return pois.get(position);
        }
        return suggestions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.select_address_list_xml, parent, false);
            holder = new ViewHolder();
            holder.name_txt = (TextView) convertView.findViewById(R.id.select_address_name_txt);
            holder.detail_txt = (TextView) convertView.findViewById(R.id.select_address_detail_txt);
            // The holder in the tag keeps both TextViews, so recycled rows skip findViewById.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (pois != null) {
            holder.name_txt.setText(pois.get(position).name);
            holder.detail_txt.setText(pois.get(position).address);
        } else {
            holder.name_txt.setText(suggestions.get(position).key);
            holder.detail_txt.setText(suggestions.get(position).city);
        }
        return convertView;
    }

    class ViewHolder {
        TextView name_txt;
        TextView detail_txt;
    }
}
