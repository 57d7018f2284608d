/*
 * Lists a shop's evaluations page by page in a RecyclerView with pull-to-refresh and load-more.
 * page is shared state: refresh sets it to 1 and clears list, load-more raises it by one before
 * getEvalutionData requests that page for the "shop_id" extra. Results are added to list, which
 * the adapter reads directly, and page steps back after a network error or an empty page. After
 * each answer no_data_img is shown only while list is empty.
 */
package com.obtavan.jinzaizhijianwaimai.activity;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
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
import com.obtavan.jinzaizhijianwaimai.adapter.OutSellEvalutionAdapter;
import com.obtavan.jinzaizhijianwaimai.app.JsonCallback;
import com.obtavan.jinzaizhijianwaimai.entity.OutSellEvalutionEntity;
import com.obtavan.jinzaizhijianwaimai.weight.PRogDialog;
import com.zhy.http.okhttp.entity.BaseJsonEntity;
import com.zhy.http.okhttp.utils.FastJsonUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class OutSellAllEvalutionActivity extends Activity implements View.OnClickListener, BGARefreshLayout.BGARefreshLayoutDelegate {
    private LinearLayout back_layout;

    private BGARefreshLayout mrefreshLayout;
    private RecyclerView data_recycleview;

    private Context context;
    /**
     * The adapter gets this same list object, so changes made to it here only show after
     * notifyDataSetChanged.
     */
    private List<OutSellEvalutionEntity> list = new ArrayList<OutSellEvalutionEntity>();
    private OutSellEvalutionAdapter outSellEvalutionAdapter;

    private TextView center_title_txt;
    private ImageView no_data_img;

    /**
     * Number of the last page requested; for example, after two load-mores from the start it is 3.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_out_sell_all_evalution);
        context = this;
        initView();
        initInfo();
    }

    private void initInfo() {
        back_layout.setOnClickListener(this);
        mrefreshLayout.setDelegate(this);
        mrefreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(context, true));

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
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
        center_title_txt.setText("全部评价");

        no_data_img = (ImageView) findViewById(R.id.no_data_img);
        outSellEvalutionAdapter = new OutSellEvalutionAdapter(context, list);
        data_recycleview.setAdapter(outSellEvalutionAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                finish();
                break;
        }
    }


    private void getEvalutionData() {
        PRogDialog.showProgressDialog(context, "加载中...");
        AppAction.getInstance().shop_ecaluation(getIntent().getStringExtra("shop_id"), page + "", new JsonCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.show(context, "网络不给力~");
                // A failed load-more is asked for again next time.
                if (page > 1) {
                    page--;
                }
            }

            @Override
            public void onResponse(BaseJsonEntity response, int id) {
                if (response.getCode().equals("200")) {
                    List<OutSellEvalutionEntity> pageItems = FastJsonUtils.getObjectsList(response.getObj(), OutSellEvalutionEntity.class);
                    // An empty page only shows a toast and leaves the current items as they are;
                    // the page number steps back, so the next load-more asks for it again.
                    if (pageItems == null || pageItems.size() == 0) {
                        ToastUtils.show(context, "没有更多评价啦");
                        if (page > 1) {
                            page--;
                        }
                    } else {
                        // Page 1 replaces the items rather than appending to them.
                        if (page == 1)
                            list.clear();
                        list.addAll(pageItems);
                        outSellEvalutionAdapter.notifyDataSetChanged();
                    }
                } else {
                    // Unlike the error and empty cases, a non-200 answer leaves page unchanged.
                    ToastUtils.show(context, response.getMessage());
                }

                if (list.size() == 0) {
                    no_data_img.setVisibility(View.VISIBLE);
                } else {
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
        // endRefreshing runs right away, before the request, and the cleared list is shown while
        // page 1 loads.
        page = 1;
        refreshLayout.endRefreshing();
        list.clear();
        outSellEvalutionAdapter.notifyDataSetChanged();
        getEvalutionData();
        data_recycleview.smoothScrollToPosition(0);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(final BGARefreshLayout refreshLayout) {
        // doInBackground does nothing; the task only moves page++, the request and endLoadingMore
        // into onPostExecute on the main thread. endLoadingMore runs once the request has been
        // sent, not when its answer arrives.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                page++;
                addData();
                refreshLayout.endLoadingMore();
            }

        }.execute();
        return true;
    }
}
