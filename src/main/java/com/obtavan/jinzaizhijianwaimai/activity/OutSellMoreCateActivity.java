/*
 * Displays a "更多" page of delivery categories in a four-column vertical staggered grid, with a
 * back control that just finishes the activity. initView sets the title, wires back and fills the
 * grid.
 */
package com.obtavan.jinzaizhijianwaimai.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtavan.jinzaizhijianwaimai.R;
import com.obtavan.jinzaizhijianwaimai.adapter.OutSellCateAdapter;
import com.obtavan.jinzaizhijianwaimai.fragment.HomeNewTextFragment;

public class OutSellMoreCateActivity extends Activity{
private TextView center_title_txt;
private LinearLayout back_layout;
private RecyclerView cate_recycle;
private OutSellCateAdapter outSellCateAdapter;
private Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_out_sell_more_cate);
        context = this;
        initView();
    }

    private void initView() {
        center_title_txt = (TextView) findViewById(R.id.center_title_txt);
        center_title_txt.setText("更多");

        back_layout = (LinearLayout) findViewById(R.id.back_layout);
        back_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the page with no result set, so a caller gets no selection from here.
                finish();
            }
        });

        cate_recycle = (RecyclerView) findViewById(R.id.cate_recycle);
        // The span count of 4 puts four categories in each row; with vertical orientation, rows
        // grow downward and the grid scrolls vertically.
        cate_recycle.setLayoutManager(new StaggeredGridLayoutManager(4, OrientationHelper.VERTICAL));
        // The adapter reads HomeNewTextFragment's static allOutSellCateEntities. This page
        // therefore shows whatever that list held when it opened, and nothing is loaded here.
        outSellCateAdapter = new OutSellCateAdapter(HomeNewTextFragment.allOutSellCateEntities, context, false);
        cate_recycle.setAdapter(outSellCateAdapter);
    }
}
