/*
 * Lists past search keywords in a ListView, one TextView per row, kept in the view's tag. Each
 * getView call fills the row and replaces its click handler with one tied to that call's position
 * and keyword. The handler hands both to the listener set by setOnItemClick.
 */
package com.obtavan.jinzaizhijianwaimai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obtavan.jinzaizhijianwaimai.R;

import java.util.List;

/**
 * 搜索历史列表（OutSellSearchActivity）。每行一个关键字；点击一行通过 onItemClickLis 把位置和关键字交给调用方。
 */
public class SearchHistoryAdapter extends BaseAdapter {

    private Context context;
    private List<String> list;
    private onItemClickLis onItemClickLis;

    public SearchHistoryAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * 历史关键字被点击：site 为行位置，text 为关键字。
     */
    public interface onItemClickLis {
        void OnItemClick(int site, String text);
    }

    public void setOnItemClick(onItemClickLis onItemClickLis) {
        this.onItemClickLis = onItemClickLis;
    }

    @Override
    public int getCount() {
        // A null list shows no rows.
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        TextView history_txt;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.search_history_item, parent, false);
            history_txt = (TextView) convertView.findViewById(R.id.search_history_txt);
            // The tag holds the TextView, so recycled rows skip findViewById.
            convertView.setTag(history_txt);
        } else {
            history_txt = (TextView) convertView.getTag();
        }
        final String text = list.get(position);
        history_txt.setText(text);
        // The ListView has no item listener of its own, so the row reports the tap itself.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler is replaced on every bind because a recycled row may now show
                // another keyword. position and text are captured for this bind only, and with no
                // listener set the tap does nothing.
                if (onItemClickLis != null) {
                    onItemClickLis.OnItemClick(position, text);
                }
            }
        });
        return convertView;
    }
}
