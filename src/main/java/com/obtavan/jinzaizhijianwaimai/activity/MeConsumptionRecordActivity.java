/*
 * Lists the user's consumption records (types "1" and "2") or refund records (type "3") in a
 * pull-to-refresh RecyclerView, one server page at a time. The starting type comes from the
 * launching intent, and tab clicks switch it later. A refresh or a tab click resets the shared
 * page counter to 1, and load-more raises it. getPresentationRecord and getTuiKuanRecord both read
 * that counter, append each page to their own list, and step it back when a page fails or comes
 * back empty. Each fetch shows a blocking progress dialog, which its onAfter callback dismisses
 * while also toggling the empty-state image.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.trinea.android.common.util.ToastUtils;

import com.obtavan.jinzaizhijianwaimai.R;
import com.obtavan.jinzaizhijianwaimai.action.AppAction;
import com.obtavan.jinzaizhijianwaimai.adapter.MeRechargeRecordAdapter;
import com.obtavan.jinzaizhijianwaimai.adapter.MeTuiKuanRecordAdapter;
import com.obtavan.jinzaizhijianwaimai.app.JsonCallback;
import com.obtavan.jinzaizhijianwaimai.entity.MeRechargeRecordEntity;
import com.obtavan.jinzaizhijianwaimai.entity.MeTuiKuanRecordEntity;
import com.obtavan.jinzaizhijianwaimai.weight.Divider;
import com.obtavan.jinzaizhijianwaimai.weight.PRogDialog;
import com.zhy.http.okhttp.entity.BaseJsonEntity;
import com.zhy.http.okhttp.network.ApiUrl;
import com.zhy.http.okhttp.utils.FastJsonUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class MeConsumptionRecordActivity extends Activity  implements BGARefreshLayout.BGARefreshLayoutDelegate, View.OnClickListener{
    private Context context;
    private BGARefreshLayout mrefreshLayout;
    private RecyclerView data_recycleview;
    private LinearLayout back_layout;
    private TextView center_title_txt;
    /**
     * Accumulated rows of the consumption tabs across pages; cleared on a refresh and when page 1
     * of a new consumption fetch arrives.
     */
    private List<MeRechargeRecordEntity> list=new ArrayList<>();
    /**
     * Accumulated refund rows, kept apart from list so each adapter has its own backing data.
     */
    private List<MeTuiKuanRecordEntity> tlist=new ArrayList<>();
    private MeRechargeRecordAdapter adapter;
    private MeTuiKuanRecordAdapter tadapter;
    private ImageView no_goods_img;
    private LinearLayout shopping_record_lin,outsell_record_lin,tui_record_lin;
    private TextView shopping_record_txt,outsell_record_txt,tui_record_txt;
    private View shopping_record_view,outsell_record_view,tui_record_view;

    /**
     * 1-based page number sent with the next request; both record kinds share it, so every tab
     * switch and refresh resets it to 1.
     */
    private int page=1;

    /**
     * Selects the record kind: "1" and "2" go to getPresentationRecord, any other value to
     * getTuiKuanRecord. onCreate overwrites this initial value.
     */
    private String type="2";

    /**
     * Both flags are filled by isCanClickOutSellAndShopping; while a flag is false, its tab only
     * shows a toast and loads nothing.
     */
    private boolean canClickOutSell =false;

    private boolean canClickShopping =false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_consumption_record);
        context=this;
        type=getIntent().getStringExtra("record_type");
        initView();
        initData();
        initInfo();
        mrefreshLayout.beginRefreshing();
    }

    private void initView() {
        back_layout = (LinearLayout)findViewById(R.id.back_layout);
        mrefreshLayout = (BGARefreshLayout) findViewById(R.id.m_refreshLayout);
        center_title_txt= (TextView) findViewById(R.id.center_title_txt);
        center_title_txt.setText("消费记录");
        if (type.equals("3")){
            center_title_txt.setText("退款记录");
        }
        data_recycleview = (RecyclerView) findViewById(R.id.data_recycleview);
        no_goods_img= (ImageView) findViewById(R.id.no_goods_img);
        shopping_record_lin= (LinearLayout) findViewById(R.id.shopping_record_lin);
        outsell_record_lin= (LinearLayout) findViewById(R.id.outsell_record_lin);
        tui_record_lin= (LinearLayout) findViewById(R.id.tui_record_lin);
        shopping_record_txt= (TextView) findViewById(R.id.shopping_record_txt);
        outsell_record_txt= (TextView) findViewById(R.id.outsell_record_txt);
        tui_record_txt= (TextView) findViewById(R.id.tui_record_txt);
        shopping_record_view= findViewById(R.id.shopping_record_view);
        outsell_record_view= findViewById(R.id.outsell_record_view);
        tui_record_view= findViewById(R.id.tui_record_view);
    }

    private void initData() {
        back_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        shopping_record_lin.setOnClickListener(this);
        outsell_record_lin.setOnClickListener(this);
        tui_record_lin.setOnClickListener(this);
    }

    private void initInfo() {
        isCanClickOutSellAndShopping();
        mrefreshLayout.setDelegate(this);
        // The true argument enables the library's load-more footer, which is what calls
        // onBGARefreshLayoutBeginLoadingMore.
        mrefreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(context, true));
        data_recycleview.addItemDecoration(new Divider(this));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        data_recycleview.setLayoutManager(linearLayoutManager);
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        page=1;
        // The pull indicator is ended at once and the fetch's progress dialog shows progress
        // instead; both lists are emptied so a refresh never appends to old rows.
        refreshLayout.endRefreshing();
        list.clear();
        tlist.clear();
        // Same dispatch as in load-more: "1" and "2" are consumption records, and every other
        // value loads refunds.
        if (type.equals("1") || type.equals("2")){
            getPresentationRecord(type);
        }else{
            getTuiKuanRecord();
        }
        data_recycleview.smoothScrollToPosition(0);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(final BGARefreshLayout refreshLayout) {
        // The task does no background work; it only defers the page increment and the fetch to the
        // UI thread after this callback returns.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                return null;
            }
            @Override
            protected void onPostExecute(Void aVoid) {
                // Incremented before the request, so the fetch asks for the next page. A failed
                // or empty result steps it back.
                page++;
                refreshLayout.endLoadingMore();
                if (type.equals("1") || type.equals("2")){
                    getPresentationRecord(type);
                }else{
                    getTuiKuanRecord();
                }
            }
        }.execute();
        // Returning true tells the refresh layout a load-more is under way; endLoadingMore in
        // onPostExecute closes the footer before the request finishes.
        return true;
    }
    /**
     * The parameter shadows the field; callers pass either the field or the tab's literal. A "3"
     * still routes to the refund loader.
     */
    private void getPresentationRecord(String type) {
        if (type.equals("3")){
            getTuiKuanRecord();
        }else{
            PRogDialog.showProgressDialog(this,"加载中...");
            AppAction.getInstance().getConsumptionRecord(type, ""+page, new JsonCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    Toast.makeText(context,"网络错误",Toast.LENGTH_SHORT).show();
                    // Undoes the load-more increment so the next attempt asks for the same page;
                    // page never drops below 1.
                    if (page>1){
                        page--;
                    }
                }

                @Override
                public void onResponse(BaseJsonEntity response, int id) {
                    Log.e("mingming","消费记录: "+response.getObj() );
                    // Only code 200 changes the list; any other code adds nothing and shows no
                    // message, and onAfter still updates the empty image.
                    if (response.getCode().equals("200")) {
                        List<MeRechargeRecordEntity> data =FastJsonUtils.getObjectsList(response.getObj(),MeRechargeRecordEntity.class);
                        // A first page replaces what is shown, e.g. after a tab switch set page to
                        // 1 while list still held the other tab's rows.
                        if (page==1){
                            list.clear();
                        }
                        if (data!=null){
                            for (MeRechargeRecordEntity entity:data) {
                                // Every consumption entity gets the same record label before it is
                                // added.
                                entity.setRecord_name("消费");
                                list.add(entity);
                            }
                        }
                        // An empty page past the first marks the end: if page 3 is empty, page
                        // returns to 2, so the next load-more asks for 3 again.
                        if (data==null || data.size()==0){
                            ToastUtils.show(context,"没有更多啦");
                            if (page>1){
                                page--;
                            }
                        }
                        // The adapter is created once (again after the refund tab showed its own),
                        // so a later page keeps the scroll position; it shows the whole
                        // accumulated list rather than only this page.
                        if (adapter==null || data_recycleview.getAdapter()!=adapter){
                            adapter = new MeRechargeRecordAdapter(data_recycleview);
                            data_recycleview.setAdapter(adapter);
                        }
                        adapter.setData(list);
                    }
                }

                @Override
                public void onAfter(int id) {
                    super.onAfter(id);
                    PRogDialog.ProgressDialogDismiss();
                    // Runs after both success and error, so the dialog is dismissed in every case;
                    // the empty image follows the size of list.
                    if (list == null || list.size() == 0) {
                        no_goods_img.setVisibility(View.VISIBLE);
                    } else {
                        no_goods_img.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    private void getTuiKuanRecord() {
        PRogDialog.showProgressDialog(context,"加载中...");
        // Same paging pattern as getPresentationRecord, over tlist, with the page number as the
        // only request argument.
        AppAction.getInstance().user_moneystlist( ""+page, new JsonCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.show(context,"网络不给力~");
                if (page>1){
                    page--;
                }
            }
            @Override
            public void onResponse(BaseJsonEntity response, int id) {
                if (response.getCode().equals("200")){
                    List<MeTuiKuanRecordEntity> data=FastJsonUtils.getObjectsList(response.getObj(), MeTuiKuanRecordEntity.class);
                    if (page==1){
                        tlist.clear();
                    }
                    if (data==null || data.size()==0){
                        ToastUtils.show(context,"没有更多啦");
                        if (page>1){
                            page--;
                        }
                    }else{
                        tlist.addAll(data);
                    }
                    // The adapter shows the full tlist and is set when the list does not hold it
                    // yet, so an empty first page replaces the rows of the consumption tabs and a
                    // later page keeps the scroll position.
                    if (tadapter==null || data_recycleview.getAdapter()!=tadapter){
                        tadapter = new MeTuiKuanRecordAdapter(data_recycleview);
                        data_recycleview.setAdapter(tadapter);
                    }
                    tadapter.setData(tlist);
                }else{
                    // Unlike the consumption loader, a non-200 code here shows the server's
                    // message.
                    ToastUtils.show(context,response.getMessage());
                }
            }
            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                PRogDialog.ProgressDialogDismiss();
                if (tlist == null || tlist.size() == 0) {
                    no_goods_img.setVisibility(View.VISIBLE);
                } else {
                    no_goods_img.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each tab click colours its own text and underline black and greys the other two, then
        // sets type and resets page to 1 before fetching. The lists are not cleared here; the
        // page-1 response clears them.
        switch (v.getId()){
            case R.id.shopping_record_lin:
                // The shopping tab maps to type "1" and works only when canClickShopping is set.
                if (canClickShopping){
                    shopping_record_txt.setTextColor(getResources().getColor(R.color.black));
                    outsell_record_txt.setTextColor(getResources().getColor(R.color.navigationbar_text_gray));
                    shopping_record_view.setBackgroundColor(getResources().getColor(R.color.black));
                    outsell_record_view.setBackgroundColor(getResources().getColor(R.color.gray_dark));
                    tui_record_view.setBackgroundColor(getResources().getColor(R.color.gray_dark));

                    tui_record_txt.setTextColor(getResources().getColor(R.color.navigationbar_text_gray));
                    type="1";
                    page=1;
                    getPresentationRecord("1");
                }else{
                    ToastUtils.show(context,"开发中，敬请期待~");
                }
                break;
            case R.id.outsell_record_lin:
                if (canClickOutSell){
                    shopping_record_txt.setTextColor(getResources().getColor(R.color.navigationbar_text_gray));
                    outsell_record_txt.setTextColor(getResources().getColor(R.color.black));
                    shopping_record_view.setBackgroundColor(getResources().getColor(R.color.gray_dark));
                    outsell_record_view.setBackgroundColor(getResources().getColor(R.color.black));
                    tui_record_view.setBackgroundColor(getResources().getColor(R.color.gray_dark));

                    tui_record_txt.setTextColor(getResources().getColor(R.color.navigationbar_text_gray));
                    type="2";
                    page=1;
                    getPresentationRecord("2");
                }else{
                    ToastUtils.show(context,"开发中，敬请期待~");
                }

                break;
            // The refund tab has no gating flag and can always be selected.
            case R.id.tui_record_lin:
                shopping_record_txt.setTextColor(getResources().getColor(R.color.navigationbar_text_gray));
                outsell_record_txt.setTextColor(getResources().getColor(R.color.navigationbar_text_gray));
                shopping_record_view.setBackgroundColor(getResources().getColor(R.color.gray_dark));
                outsell_record_view.setBackgroundColor(getResources().getColor(R.color.gray_dark));
                tui_record_view.setBackgroundColor(getResources().getColor(R.color.black));

                tui_record_txt.setTextColor(getResources().getColor(R.color.black));
                type="3";
                page=1;
                getTuiKuanRecord();
                break;
        }
    }

    /**
     * Reads two flags from ApiUrl: index 0 enables the shopping tab and index 1 the outsell tab.
     * Only the exact string "1" enables a tab, and any other value disables it. It is called once,
     * from initInfo, so later changes in ApiUrl are not picked up.
     */
    public void isCanClickOutSellAndShopping() {
        String[] canClick= ApiUrl.getInstance().getXiaoFeiRecordCanClick();
        if (canClick[0].equals("1")){
            canClickShopping =true;
        }else{
            canClickShopping =false;
        }
        if (canClick[1].equals("1")){
            canClickOutSell =true;
        }else{
            canClickOutSell =false;
        }
    }
}
