/*
 * Shows the user's recharge history as a paged list with pull-to-refresh and load-more.
 * getRechargeRecord asks AppAction for the current page. On a "200" code it parses the rows, tags
 * each one as a recharge, appends them to the list field and hands the whole list to the adapter.
 * page and list are the state shared by the fetch callback and the two refresh-layout callbacks:
 * refresh sets page to 1, load-more increments it, and the callback clears list whenever page is
 * 1. The progress dialog opened before each request is closed in onAfter.
 */
package com.obtavan.jinzaizhijianwaimai.activity;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.androidcommon.adapter.BGAOnRVItemClickListener;
import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.obtavan.jinzaizhijianwaimai.R;
import com.obtavan.jinzaizhijianwaimai.action.AppAction;
import com.obtavan.jinzaizhijianwaimai.adapter.MeRechargeRecordAdapter;
import com.obtavan.jinzaizhijianwaimai.app.JsonCallback;
import com.obtavan.jinzaizhijianwaimai.entity.MeRechargeRecordEntity;
import com.obtavan.jinzaizhijianwaimai.weight.Divider;
import com.obtavan.jinzaizhijianwaimai.weight.PRogDialog;
import com.zhy.http.okhttp.entity.BaseJsonEntity;
import com.zhy.http.okhttp.utils.FastJsonUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class MeRechargeRecordActivity extends Activity implements BGAOnRVItemClickListener, BGARefreshLayout.BGARefreshLayoutDelegate {
    private Context context;
    private TextView center_title_txt;
    private LinearLayout back_layout;
    private BGARefreshLayout mrefreshLayout;
    private RecyclerView data_recycleview;
    private MeRechargeRecordAdapter adapter;
    /**
     * Holds every row fetched so far across pages; each successful response passes this whole
     * list, not just the new page, to the adapter.
     */
    private List<MeRechargeRecordEntity> list = new ArrayList<>();
    /**
     * 1-based page number, sent to the server as a string; for example, page 3 is sent as "3".
     */
    private int page = 1;
    private ImageView no_data_img;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_me_recharge_record);
        context=this;
        initView();
        initData();
        initInfo();
        // Called last because the response callback uses adapter and no_data_img, which the
        // earlier init steps set up.
        getRechargeRecord();
    }

    private void initView() {
        back_layout=(LinearLayout) findViewById(R.id.back_layout);
        mrefreshLayout = (BGARefreshLayout) findViewById(R.id.m_refreshLayout);
        center_title_txt=(TextView)findViewById(R.id.center_title_txt);
        center_title_txt.setText("充值记录");
        data_recycleview=(RecyclerView)findViewById(R.id.data_recycleview);
        no_data_img=(ImageView)findViewById(R.id.no_data_img);
    }

    private void initData() {
        back_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initInfo() {
        mrefreshLayout.setDelegate(this);
        // Registering this activity as the delegate routes the pull and load-more gestures to the
        // two onBGARefreshLayout methods below.
        mrefreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(context, true));
        data_recycleview.addItemDecoration(new Divider(this));

        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        data_recycleview.setLayoutManager(linearLayoutManager);
        adapter=new MeRechargeRecordAdapter(data_recycleview);
        adapter.setOnRVItemClickListener(this);
        data_recycleview.setAdapter(adapter);


    }

    @Override
    public void onRVItemClick(ViewGroup viewGroup, View view, int position) {

    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout bgaRefreshLayout) {
        // Refresh restarts from page 1 and empties the list before the request. The header closes
        // at once rather than when the response arrives, and the progress dialog covers the wait.
        page = 1;
        bgaRefreshLayout.endRefreshing();
        list.clear();
        getRechargeRecord();
        data_recycleview.smoothScrollToPosition(0);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // doInBackground does nothing; the task only defers the page increment and the next fetch
        // to onPostExecute, which runs on the main thread after this callback has returned.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // The page is incremented before the fetch so that the request asks for the next
                // page; for example, after page 2 the next request sends "3".
                page++;
                refreshLayout.endLoadingMore();
                getRechargeRecord();
            }
        }.execute();
        // Returns true in every case; running out of rows is reported by the toast in the response
        // callback, not through this return value.
        return true;
    }

    private void getRechargeRecord(){
        PRogDialog.showProgressDialog(this, "加载中...");
        AppAction.getInstance().getRechargeRecord("" + page,new JsonCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(context, "网络错误", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(BaseJsonEntity response, int id) {
                // Any other code leaves list, adapter and the empty image unchanged and shows
                // nothing, and the dialog is still closed in onAfter.
                if(response.getCode().equals("200")){
                    Log.e("DemoDev", "充值记录: "+response.getObj() );

                    // The rows come from the "list" field inside obj.
                    List<MeRechargeRecordEntity> data=FastJsonUtils.getObjectsList(FastJsonUtils.getStr(response.getObj(),"list"),MeRechargeRecordEntity.class);
                    // The initial load and a refresh both request page 1, so clearing here keeps a
                    // second page-1 response from adding its rows twice.
                    if (page == 1) {
                        list.clear();
                    }
                    if (data != null) {
                        for (int i = 0; i <data.size() ; i++) {
                            // Every parsed row gets the same fixed name "充值" before display,
                            // whatever the server sent for it.
                            data.get(i).setRecord_name("充值");
                        }
                        list.addAll(data);
                    }
                    // The empty state follows the accumulated rows; an empty later page only says
                    // there are no more.
                    if (list.size() == 0) {
                        Toast.makeText(context, "记录为空", Toast.LENGTH_SHORT).show();
                        no_data_img.setVisibility(View.VISIBLE);
                    } else {
                        if (data == null || data.size() == 0) {
                            Toast.makeText(context, "没有更多啦", Toast.LENGTH_SHORT).show();
                        }
                        no_data_img.setVisibility(View.GONE);
                    }
                    adapter.setData(list);
                }
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                PRogDialog.ProgressDialogDismiss();
            }
        });

    }
}
