/*
 * Lists the shops taking part in one activity, identified by the ACTIVITY_ID extra, in a
 * pull-to-refresh list. Each resume starts a refresh that resets page to 1, clears mData and calls
 * getData. getData first gets a location fix, then requests project_shop with the activity id, a
 * coordinate pair and the page number. Shops from a "200" response are appended to mData, which
 * the adapter shares, and the empty wrapper shows an empty view while it stays empty.
 */
package com.obtavan.jinzaizhijianwaimai.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.trinea.android.common.util.ToastUtils;

import com.obtavan.jinzaizhijianwaimai.R;
import com.obtavan.jinzaizhijianwaimai.action.AppAction;
import com.obtavan.jinzaizhijianwaimai.adapter.OutSellSuggestionShopAdapter;
import com.obtavan.jinzaizhijianwaimai.app.JsonCallback;
import com.obtavan.jinzaizhijianwaimai.app.WXApplication;
import com.obtavan.jinzaizhijianwaimai.entity.OutSellSuggestionShopEntity;
import com.obtavan.jinzaizhijianwaimai.util.LocationUtil;
import com.obtavan.jinzaizhijianwaimai.weight.PRogDialog;
import com.zhy.adapter.recyclerview.wrapper.EmptyWrapper;
import com.zhy.http.okhttp.entity.BaseJsonEntity;
import com.zhy.http.okhttp.utils.FastJsonUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class OutSellactivityListActivity extends AppCompatActivity implements BGARefreshLayout.BGARefreshLayoutDelegate, View.OnClickListener {

    private TextView center_title_txt;
    private LinearLayout back_layout;
    private BGARefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private OutSellSuggestionShopAdapter mAdapter;
    private EmptyWrapper emptyWrapper;
    public static final String ACTIVITY_ID = "ACTIVITY_ID";
    /**
     * Defaults to an empty string when the intent carries no id, and it is passed as-is to the
     * request.
     */
    private String activityId = "";
    List<OutSellSuggestionShopEntity> mData;
    /**
     * Sent as a string with each request; every refresh sets it back to 1.
     */
    private int page = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_out_sell_activity_list);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshLayout.beginRefreshing();
    }

    private void initView() {
        if (getIntent().getStringExtra(ACTIVITY_ID) != null) {
            activityId = getIntent().getStringExtra(ACTIVITY_ID);
        }
        center_title_txt = ((TextView) findViewById(R.id.center_title_txt));
        center_title_txt.setText("活动");
        back_layout = ((LinearLayout) findViewById(R.id.back_layout));
        refreshLayout = (BGARefreshLayout) findViewById(R.id.refreshLayout);
        recyclerView = ((RecyclerView) findViewById(R.id.recyclerView));
        mData = new ArrayList<>();
        refreshLayout.setDelegate(this);
        refreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(this, true));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter reads from mData directly, so clearing or appending to it and then notifying
        // emptyWrapper updates the rows.
        mAdapter = new OutSellSuggestionShopAdapter(mData, this, false);
        emptyWrapper = new EmptyWrapper<>(mAdapter);
        emptyWrapper.setEmptyView(R.layout.empty_view);
        recyclerView.setAdapter(emptyWrapper);
        back_layout.setOnClickListener(this);
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Reset before clearing, so a refresh always asks for the first page again.
        page = 1;
        mData.clear();
        emptyWrapper.notifyDataSetChanged();
        getData();
        // getData only starts asynchronous work, so the header closes at once while the progress
        // dialog shows the loading; onAfter calls endRefreshing again when the request finishes.
        refreshLayout.endRefreshing();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        return false;
    }

    private void getData() {
        // Dismissed in onAfter after the request, or in OnFail when no location fix arrives.
        PRogDialog.showProgressDialog(this, "加载中...");
        LocationUtil.getLocation(new LocationUtil.OnGetLocationLis() {
            @Override
            public void OnSuccess(double lonn, double latt, String address) {
                // A stored user location takes priority; the fresh fix is used only when either
                // stored coordinate is an empty string.
                String lat = WXApplication.UserPF.readUserLocationPointLat();
                String lon = WXApplication.UserPF.readUserLocationPointLon();
                if ("".equals(lat) || "".equals(lon)) {
                    lat = "" + latt;
                    lon = "" + lonn;
                }
                AppAction.getInstance().project_shop(activityId, lat, lon, page + "", new JsonCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(OutSellactivityListActivity.this, "网络不给力", Toast.LENGTH_SHORT).show();
                    }


                    @Override
                    public void onResponse(BaseJsonEntity response, int id) {
                        // Only code "200" is treated as data; any other code shows the server's
                        // message and leaves the list unchanged.
                        if (response.getCode().equals("200")) {
                            List<OutSellSuggestionShopEntity> list = FastJsonUtils.getObjectsList(response.getObj(), OutSellSuggestionShopEntity.class);
                            if (list.size() == 0) {
                                Toast.makeText(OutSellactivityListActivity.this, "没有更多了", Toast.LENGTH_SHORT).show();
                            }
                            mData.addAll(list);
                            emptyWrapper.notifyDataSetChanged();
                        } else {
                            Toast.makeText(OutSellactivityListActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        // Runs once the request finishes and closes the dialog, the refresh header
                        // and any load-more state.
                        PRogDialog.ProgressDialogDismiss();
                        refreshLayout.endRefreshing();
                        refreshLayout.endLoadingMore();
                    }
                });
            }

            @Override
            public void OnFail() {
                // On a location failure the shop request is never sent, so mData stays as cleared
                // by the refresh.
                ToastUtils.show(OutSellactivityListActivity.this, "定位失败，请检查网络设置或定位权限是否开启");
                PRogDialog.ProgressDialogDismiss();
            }
        }, true);
    }

    @Override
    public void onClick(View v) {
        // The back button is the only view that uses this listener.
        switch (v.getId()) {
            case R.id.back_layout:
                finish();
                break;
        }
    }
}
