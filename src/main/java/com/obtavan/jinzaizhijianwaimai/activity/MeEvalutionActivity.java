/*
 * Shows the signed-in user's evaluations in a paged list with pull-to-refresh and load-more.
 * onCreate finds the views and builds the adapter, then initInfo wires the refresh delegate and
 * layout manager and loads the first page through getEvalutionData. The public page counter is the
 * state everything shares: refresh resets it to 1, load-more raises it, and the response handler
 * clears the list for page 1, appends for later pages, and steps the counter back when a later
 * page fails or comes back empty. After each server response, the empty-state image is shown or
 * hidden depending on whether the list holds any item.
 */
package com.obtavan.jinzaizhijianwaimai.activity;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.trinea.android.common.util.ToastUtils;

import com.obtavan.jinzaizhijianwaimai.R;
import com.obtavan.jinzaizhijianwaimai.action.AppAction;
import com.obtavan.jinzaizhijianwaimai.adapter.OutSellMeEvalutionAdapter;
import com.obtavan.jinzaizhijianwaimai.app.JsonCallback;
import com.obtavan.jinzaizhijianwaimai.entity.OutSellEvalutionEntity;
import com.obtavan.jinzaizhijianwaimai.weight.PRogDialog;
import com.zhy.http.okhttp.entity.BaseJsonEntity;
import com.zhy.http.okhttp.utils.FastJsonUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 我的评价
 */
public class MeEvalutionActivity  extends Activity implements View.OnClickListener, BGARefreshLayout.BGARefreshLayoutDelegate {
    private Context context;

    /**
     * Set to the instance in onCreate and never cleared in this class, so it refers to the most
     * recently created screen.
     */
    public static MeEvalutionActivity meEvalutionActivity;
    private LinearLayout back_layout;

    public BGARefreshLayout mrefreshLayout;
    private RecyclerView data_recycleview;

    private TextView center_title_txt;

    private OutSellMeEvalutionAdapter outSellEvalutionAdapter;
    private List<OutSellEvalutionEntity> list = new ArrayList<>();
    /**
     * One-based page number sent to the server. It is reset to 1 on refresh, raised by load-more,
     * and lowered again when a request for a page above 1 fails or returns nothing.
     */
    public int page = 1;
    private ImageView no_data_img;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_evalution);
        context = this;

        meEvalutionActivity = this;
        initView();
        initInfo();
    }

    private void initInfo() {
        back_layout.setOnClickListener(this);

        mrefreshLayout.setDelegate(this);
        mrefreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(context, true));

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        data_recycleview.setLayoutManager(linearLayoutManager);

        addData();
    }

    private void addData() {
        getEvalutionData();
    }

    private void initView() {
        back_layout = (LinearLayout) findViewById(R.id.back_layout);
        mrefreshLayout = (BGARefreshLayout) findViewById(R.id.m_refreshLayout);
        data_recycleview = (RecyclerView) findViewById(R.id.data_recycleview);
        center_title_txt = (TextView) findViewById(R.id.center_title_txt);
        center_title_txt.setText("我的评价");
        no_data_img = (ImageView) findViewById(R.id.no_data_img);

        // The adapter is built here with list, so initView must run before initInfo starts
        // loading. Later changes to list are announced through notifyDataSetChanged.
        outSellEvalutionAdapter = new OutSellMeEvalutionAdapter(context, list, mrefreshLayout);
        data_recycleview.setAdapter(outSellEvalutionAdapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_layout:
                finish();
                break;
        }
    }

    /**
     * 获取商品评价
     *
     */
    public void getEvalutionData() {
        PRogDialog.showProgressDialog(context, "加载中...");

        AppAction.getInstance().my_evaluation(page + "", new JsonCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.show(context, "网络不给力~");
                // Stepping back keeps page equal to the last page that loaded, so the next
                // load-more asks for the same page again. For example, if page 3 fails, the
                // counter returns to 2 and the next load-more requests 3 again.
                if (page > 1) {
                    page--;
                }
            }

            @Override
            public void onResponse(BaseJsonEntity response, int id) {
                if (response.getCode().equals("200")) {
                    List<OutSellEvalutionEntity> data = FastJsonUtils.getObjectsList(response.getObj(), OutSellEvalutionEntity.class);
                    // An empty result is treated as the end of the data: the rows already shown
                    // stay, and the counter is rolled back as on a network error.
                    if (data == null || data.size() == 0) {
                        ToastUtils.show(context, "没有更多评价啦");
                        if (page > 1) {
                            page--;
                        }
                    } else {
                        // Page 1 replaces the rows, so a refresh does not duplicate them; higher
                        // pages append.
                        if (page == 1) {
                            list.clear();
                        }
                        list.addAll(data);
                        outSellEvalutionAdapter.notifyDataSetChanged();
                    }
                } else {
                    ToastUtils.show(context, response.getMessage());
                }
                // This runs for both success and server-side error codes, but not on a network
                // failure, so the image reflects whatever the list holds after this response.
                if (list.size() == 0) {
                    no_data_img.setVisibility(View.VISIBLE);
                }else {
                    no_data_img.setVisibility(View.GONE);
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
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // The refresh header is closed at once rather than when the reply arrives; the progress
        // dialog opened by getEvalutionData shows the wait instead.
        page = 1;
        refreshLayout.endRefreshing();
        list.clear();
        getEvalutionData();
        data_recycleview.smoothScrollToPosition(0);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(final BGARefreshLayout refreshLayout) {
        // doInBackground does nothing, so this task only defers onPostExecute to a later turn of
        // the main thread. The page increment and request start there, and the footer is closed as
        // soon as the request is sent, not when it answers.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                page++;
                addData();
                refreshLayout.endLoadingMore();
            }
        }.execute();
        // This is the only return, so the layout is never told that the data is exhausted.
        return true;
    }

}
