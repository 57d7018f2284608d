/*
 * Lists the user's withdrawal records page by page in a RecyclerView with pull-to-refresh and
 * load-more. Every load goes through getPresentationRecord, which requests the current page,
 * appends the parsed entries to the shared list and hands that list to the adapter. Refresh resets
 * the page to 1 and clears the list first, while load-more increments the page. Tapping a row
 * opens its url in WebActivity.
 */
package com.obtavan.jinzaizhijianwaimai.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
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

/**
 * 提现记录
 */
public class MeWithdrawRecordActivity extends Activity implements BGAOnRVItemClickListener, BGARefreshLayout.BGARefreshLayoutDelegate{

    private Context context;
    private LinearLayout back_layout;
    private TextView center_title_txt;
    private RecyclerView data_recycleview;
    private BGARefreshLayout mrefreshLayout;
    /**
     * Holds every page loaded so far, in order. The adapter is given this same list, so a row
     * position indexes straight into it for clicks.
     */
    private List<MeRechargeRecordEntity> list = new ArrayList<>();
    private MeRechargeRecordAdapter adapter;
    /**
     * Page number sent with the next request, starting at 1. Refresh sets it back to 1 and
     * load-more adds one before fetching.
     */
    private int page=1;
    private ImageView no_goods_img;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_withdraw_record);
        context=this;
        initView();
        initData();
        initInfo();
        // Loads page 1 when the screen opens; later pages come only from the refresh and load-more
        // callbacks.
        getPresentationRecord();//请求数据
    }
    private void initView() {
        back_layout= (LinearLayout) findViewById(R.id.back_layout);
        mrefreshLayout= (BGARefreshLayout) findViewById(R.id.m_refreshLayout);
        center_title_txt= (TextView) findViewById(R.id.center_title_txt);
        center_title_txt.setText("提现记录");
        data_recycleview= (RecyclerView) findViewById(R.id.data_recycleview);
        no_goods_img= (ImageView) findViewById(R.id.no_goods_img);
    }

    private void initData() {
        back_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    private void initInfo() {
        mrefreshLayout.setDelegate(this);// 下拉刷新
        mrefreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(context, true));//设置刷新样式
        data_recycleview.addItemDecoration(new Divider(this));//添加分隔线
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);//设置样式
        linearLayoutManager.setOrientation(OrientationHelper.VERTICAL);//垂直排列
        data_recycleview.setLayoutManager(linearLayoutManager);
        // The recharge-record adapter and entity are reused for withdrawals, and each parsed entry
        // gets the record name "提现".
        adapter = new MeRechargeRecordAdapter(data_recycleview);
        adapter.setOnRVItemClickListener(this);
        data_recycleview.setAdapter(adapter);
    }

    @Override
    public void onRVItemClick(ViewGroup parent, View itemView, int position) {
        //跳转界面:提现详情
        Intent intent=new Intent(this,WebActivity.class);
        intent.putExtra("title","提现详情");
        intent.putExtra("url",list.get(position).getUrl());
        startActivity(intent);
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        page=1;//下拉刷新后，页码置为第1页
        // The pull header closes at once, and the progress dialog from getPresentationRecord shows
        // the wait instead.
        refreshLayout.endRefreshing();
        // Cleared before the request so the new page 1 replaces the old rows instead of being
        // appended after them.
        list.clear();//清空数据，以最新数据向Adapter中设置
        getPresentationRecord();//下拉刷新后，请求数据放这里
        data_recycleview.smoothScrollToPosition(0);//跳到指定位置
    }
    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(final BGARefreshLayout refreshLayout) {
        // The background step is empty, so all the work runs in onPostExecute on the main thread,
        // where touching the adapter and layout is allowed. Page 2 is requested after page 1, then
        // page 3, and so on.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                return null;
            }
            @Override
            protected void onPostExecute(Void aVoid) {
                page++;
                refreshLayout.endLoadingMore();
                getPresentationRecord();//请求下一页数据
                // Redraws the list as it stands before the new page arrives; the response handler
                // sets the data again once the entries are appended.
                adapter.setData(list);
            }
        }.execute();
        return true;
    }
    private void getPresentationRecord(){
        PRogDialog.showProgressDialog(this,"加载中...");//显示加载框
        AppAction.getInstance().getPresentationRecord(""+page, new JsonCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(context,"网络错误",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(BaseJsonEntity response, int id) {
                Log.e("偏口鱼",  "提现记录: "+response.getObj());
                // Any other code leaves the list and the empty image as they were, and only the
                // dialog is dismissed.
                if(response.getCode().equals("200")){//成功
                    List<MeRechargeRecordEntity> data = FastJsonUtils.getObjectsList(response.getObj(),MeRechargeRecordEntity.class);
                    for (MeRechargeRecordEntity entity:data){
                        entity.setRecord_name("提现");
                        list.add(entity);
                    }
                    // The empty image depends on the whole accumulated list, not the latest page.
                    // An empty later page therefore keeps the earlier rows visible and the image
                    // hidden.
                    if (list==null||list.size()==0){//没有记录
                        no_goods_img.setVisibility(View.VISIBLE);
                    }else {//获取成功之后隐藏掉（上拉刷新的页面需要隐藏）
                        no_goods_img.setVisibility(View.GONE);
                    }
                    adapter.setData(list);//更新数据
                }
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                PRogDialog.ProgressDialogDismiss();//销毁弹出框
            }
        });
    }
}
