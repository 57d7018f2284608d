/*
 * Lists takeout shops for the category passed in through the intent, with a subcategory picker,
 * sales and distance sort toggles, and a two-group filter panel. Picking a subcategory, toggling a
 * sort, or pressing either filter button calls refreshLayout.beginRefreshing. That goes through
 * onBGARefreshLayoutBeginRefreshing, which resets page to 1, clears mData and calls getData, while
 * load-more raises page and appends the next page to mData. getData first gets a location, then
 * sends page, sortState, screeningState, screeningState2, cateId and cateTwoId to takeout_shop.
 * Subcategories are loaded once in onCreate into cateList, which the picker popup reads each time
 * it opens, and one window field holds whichever popup was opened last.
 */
package com.obtavan.jinzaizhijianwaimai.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import com.obtavan.jinzaizhijianwaimai.entity.OutSellCateEntity;
import com.obtavan.jinzaizhijianwaimai.entity.OutSellSuggestionShopEntity;
import com.obtavan.jinzaizhijianwaimai.util.DecimalUtil;
import com.obtavan.jinzaizhijianwaimai.util.LocationUtil;
import com.obtavan.jinzaizhijianwaimai.weight.CustomPopWindow;
import com.obtavan.jinzaizhijianwaimai.weight.PRogDialog;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.adapter.recyclerview.wrapper.EmptyWrapper;
import com.zhy.http.okhttp.entity.BaseJsonEntity;
import com.zhy.http.okhttp.utils.FastJsonUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 *分类列表页面
 */
public class OutSellCateListActivity extends AppCompatActivity implements BGARefreshLayout.BGARefreshLayoutDelegate,View.OnClickListener {
    /**
     * Intent extra key for the category id; its value becomes cateId and is sent with both the
     * subcategory request and every shop request.
     */
    public static final String CLASSIFICATION_ID="CLASSIFICATION_ID";
    /**
     * Intent extra key for the title text shown in center_title_txt.
     */
    public static final String CLASSIFICATION_NAME="CLASSIFICATION_NAME";
    private BGARefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * Shops shown in the list, handed to mAdapter; a refresh clears it and each successful
     * response appends one page to it.
     */
    List<OutSellSuggestionShopEntity> mData;
    /**
     * Wraps mAdapter so the empty_view layout shows while mData is empty; change notifications go
     * through this wrapper, not mAdapter.
     */
    private EmptyWrapper emptyWrapper;
    private OutSellSuggestionShopAdapter mAdapter;
    private String cateId="";
    /**
     * Subcategory sent with each shop request, starting at "0" and replaced by the id of the item
     * tapped in the category popup.
     */
    private String cateTwoId="0";
    private String cateName="";
    /**
     * One-based page number: reset to 1 on refresh, raised on load-more, and lowered again when
     * that load fails.
     */
    private int page=1;
    private TextView center_title_txt;
    private ImageView right_title_img;
    private TextView cate_tv;
    private TextView distance_tv;
    private TextView sales_tv;
    private TextView screening_tv;
    //筛选条件 默认按综合区分  1:销量 2:距离
    private int salesState=0;//销量
    /**
     * Toggled by sales_tv and distance_tv; tapping the active one returns it to 0.
     */
    private int sortState=0;//综合排序
    /**
     * Choice in the first filter group: 0 for none, or 1 to 3 for price1 to price3, sent as text
     * with each shop request.
     */
    private int screeningState=0;//筛选条件
    /**
     * Same as screeningState for the second group, price4 to price6.
     */
    private int screeningState2=0;
    private LinearLayout back_layout;
    /**
     * Holds the last popup opened, either the category picker or the filter panel; the click
     * handlers inside each popup dismiss through this field.
     */
    private PopupWindow window;
    private LinearLayout right_pic_lin;
    /**
     * Subcategories for the picker, starting with the 全部 entry added in getCateData; the popup
     * adapter reads this list directly.
     */
    List<OutSellCateEntity> cateList=new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_out_sell_class_list);
        // initView must run first so cateId is read from the intent before getCateData sends it.
        initView();
        getCateData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing here reloads page 1 with the current sort, filter and subcategory each time
        // the activity comes to the foreground, including the first time it is shown.
        refreshLayout.beginRefreshing();
    }

    /**
     * 获取分类列表数据
     */
    private void getCateData() {
        // Clearing before adding keeps the 全部 entry at index 0, where its sale is later
        // overwritten with the total.
        cateList.clear();
        cateList.add(new OutSellCateEntity("0","全部","0"));
        AppAction.getInstance().takeout_calass_two(cateId, new JsonCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(OutSellCateListActivity.this, "网络不给力", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(BaseJsonEntity response, int id) {
                // On a non-200 code, or when onError runs, cateList keeps only the 全部 entry.
                if (response.getCode().equals("200")) {
                    cateList.addAll(FastJsonUtils.getObjectsList(response.getObj(),OutSellCateEntity.class));
                    String totalSale="0";
                    // Folds every entry's sale into totalSale with DecimalUtil.add, starting from
                    // "0"; index 0 is included but still holds "0" at this point.
                    for(int i=0;i<cateList.size();i++){
                        totalSale=DecimalUtil.add(totalSale,cateList.get(i).getSale());
                    }
                    // The 全部 entry then shows the combined figure of all subcategories in the
                    // picker's num_tv.
                    cateList.get(0).setSale(totalSale);
                }
            }
        });
    }

    private void initView() {
        // Missing extras leave cateId and cateName as empty strings, so the title is blank.
        if(getIntent().getStringExtra(CLASSIFICATION_ID)!=null){
            cateId=getIntent().getStringExtra(CLASSIFICATION_ID);
        }
        if(getIntent().getStringExtra(CLASSIFICATION_NAME)!=null){
            cateName=getIntent().getStringExtra(CLASSIFICATION_NAME);
        }
        center_title_txt = (TextView) findViewById(R.id.center_title_txt);
        center_title_txt.setText(cateName);
        right_pic_lin = (LinearLayout) findViewById(R.id.right_pic_lin);
        right_title_img = (ImageView) findViewById(R.id.right_title_img);
        right_title_img.setImageResource(R.mipmap.home_lookup);
        back_layout = (LinearLayout) findViewById(R.id.back_layout);
        cate_tv = (TextView) findViewById(R.id.cate_tv);
        distance_tv = (TextView) findViewById(R.id.distance_tv);
        cate_tv = (TextView) findViewById(R.id.cate_tv);
        sales_tv = (TextView) findViewById(R.id.sales_tv);
        screening_tv = (TextView) findViewById(R.id.screening_tv);
        refreshLayout = (BGARefreshLayout) findViewById(R.id.refreshLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        // mData must exist before the adapter is built, because mAdapter is given this list to
        // display.
        mData = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Routes pull-down and load-more gestures, and calls to beginRefreshing, to the two
        // onBGARefreshLayout methods below.
        refreshLayout.setDelegate(this);
        refreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(this, true));
        mAdapter = new OutSellSuggestionShopAdapter(mData, this,false);
        emptyWrapper = new EmptyWrapper<>(mAdapter);
        emptyWrapper.setEmptyView(R.layout.empty_view);
        recyclerView.setAdapter(emptyWrapper);
        distance_tv.setOnClickListener(this);
        back_layout.setOnClickListener(this);
        sales_tv.setOnClickListener(this);
        screening_tv.setOnClickListener(this);
        cate_tv.setOnClickListener(this);
        right_title_img.setOnClickListener(this);
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Resetting page and clearing mData before the request makes the response the first page
        // instead of rows appended after old ones; notifying at once empties the list on screen.
        page=1;
        mData.clear();
        emptyWrapper.notifyDataSetChanged();
        getData();
        // getData is asynchronous, so the header is ended here without waiting; onAfter or OnFail
        // end it again when the request finishes.
        refreshLayout.endRefreshing();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // getData's response appends the next page; returning true tells the layout a load is in
        // progress, which onAfter or OnFail end with endLoadingMore.
        page++;
        getData();
        return true;
    }

    /**
     * 获取列表数据
     */
    private void getData() {
        // The dialog is dismissed only in onAfter or OnFail, so both ways out of the location
        // lookup close it.
        PRogDialog.showProgressDialog(this,"加载中...");
        LocationUtil.getLocation(new LocationUtil.OnGetLocationLis() {
            @Override
            public void OnSuccess(double lng, double lat, String address) {
                String latt = WXApplication.UserPF.readUserLocationPointLat();
                String lonn = WXApplication.UserPF.readUserLocationPointLon();
                //如果外卖坐标不存在，则使用GPS定位
                if ("".equals(latt)||"".equals(lonn)) {
                    latt=lat+"";
                    lonn=lng+"";
                }
                // sortState, screeningState, screeningState2 and page go out as their int values
                // in text, so an unset choice is sent as "0".
                AppAction.getInstance().takeout_shop(latt,lonn,sortState+"",0+"",screeningState+"",screeningState2+"",cateId,cateTwoId,page+"", new JsonCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(OutSellCateListActivity.this, "网络不给力", Toast.LENGTH_SHORT).show();
                        // A failed load-more is asked for again next time.
                        if (page > 1) {
                            page--;
                        }
                    }

                    @Override
                    public void onResponse(BaseJsonEntity response, int id) {
                        if (response.getCode().equals("200")) {
                            // Shops are read from the list field of the response object and
                            // appended to whatever mData already holds.
                            List<OutSellSuggestionShopEntity> list= FastJsonUtils.getObjectsList(FastJsonUtils.getStr(response.getObj(),"list"),OutSellSuggestionShopEntity.class);
                            FastJsonUtils.getObjectsList(FastJsonUtils.getStr(response.getObj(),"class"),OutSellCateEntity.class);
                            // An empty page on load-more means nothing is left to load; on a
                            // refresh it also leaves mData empty, so the empty view shows along
                            // with this toast.
                            if(list.size()==0){
                                Toast.makeText(OutSellCateListActivity.this, "没有更多了", Toast.LENGTH_SHORT).show();
                            }
                            mData.addAll(list);
                            emptyWrapper.notifyDataSetChanged();
                        } else {
                            Toast.makeText(OutSellCateListActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        PRogDialog.ProgressDialogDismiss();
                        refreshLayout.endRefreshing();
                        refreshLayout.endLoadingMore();
                    }
                });
            }

            @Override
            public void OnFail() {
                ToastUtils.show(OutSellCateListActivity.this,"定位失败，请检查网络设置或定位权限是否开启");
                // No request is sent, so the dialog and both refresh states end here, and a
                // load-more asks for the same page again next time.
                if (page > 1) {
                    page--;
                }
                PRogDialog.ProgressDialogDismiss();
                refreshLayout.endRefreshing();
                refreshLayout.endLoadingMore();
            }
        }, true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back_layout://返回
                finish();
                break;
            case R.id.cate_tv://分类
                showSortPopWindow();
                break;
            case R.id.sales_tv://销量
                // Example: with sortState 2, tapping sales sets 1, colors sales orange and resets
                // distance to black; tapping sales again sets 0 and leaves both black.
                if (sortState != 1) {
                    sortState = 1;
                    sales_tv.setTextColor(ContextCompat.getColor(this, R.color.theme_orange));
                    distance_tv.setTextColor(ContextCompat.getColor(this, R.color.title_black));
                } else {
                    sortState = 0;
                    sales_tv.setTextColor(ContextCompat.getColor(this, R.color.title_black));
                }
                // Every sort change reloads from page 1 through onBGARefreshLayoutBeginRefreshing.
                refreshLayout.beginRefreshing();
                break;
            case R.id.distance_tv://距离
                // Mirrors the sales case: distance takes sortState 2 and resets the sales color,
                // and a second tap returns to 0.
                if (sortState != 2) {
                    sortState = 2;
                    distance_tv.setTextColor(ContextCompat.getColor(OutSellCateListActivity.this, R.color.theme_orange));
                    sales_tv.setTextColor(ContextCompat.getColor(OutSellCateListActivity.this, R.color.title_black));
                } else {
                    sortState = 0;
                    distance_tv.setTextColor(ContextCompat.getColor(OutSellCateListActivity.this, R.color.title_black));
                }
                refreshLayout.beginRefreshing();
                break;
            case R.id.screening_tv://筛选
                showFiltratePopWindow();
                break;
            case R.id.right_title_img://搜索
                startActivity(new Intent(OutSellCateListActivity.this,OutSellSearchActivity.class));
                break;
        }
    }

    /**
     * 分类选择
     */
    private void showSortPopWindow() {
        // The subcategory changes only when an item is tapped; closing the panel keeps it.
        View popupView = LayoutInflater.from(this).inflate(R.layout.out_sell_catelist_cate, null);
        // The popup's own list, separate from the activity's recyclerView field of the same name.
        RecyclerView recyclerView=(RecyclerView)popupView.findViewById(R.id.recyclerView);
        // other_view is the popup area outside the list; tapping it only dismisses the window.
        View otherView = popupView.findViewById(R.id.other_view);
        otherView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (window != null && window.isShowing()) {
                    window.dismiss();
                }
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is built over cateList itself, so the picker shows whatever getCateData has
        // loaded by the time it opens, or only 全部 if that request failed or has not returned.
        recyclerView.setAdapter(new CommonAdapter<OutSellCateEntity>(this,R.layout.out_sell_catelist_cate_item,cateList) {
            @Override
            protected void convert(ViewHolder holder, final OutSellCateEntity entity, int position) {
                holder.setText(R.id.num_tv,entity.getSale());
                holder.setText(R.id.name_tv,entity.getName());
                // Only the name text is clickable; the tapped entity's id becomes cateTwoId and
                // its name replaces cate_tv's label before the list reloads from page 1.
                holder.setOnClickListener(R.id.name_tv, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        cateTwoId=entity.getId();
                        cate_tv.setText(entity.getName());
                        if (window != null && window.isShowing()) {
                            window.dismiss();
                        }
                        refreshLayout.beginRefreshing();
                    }
                });
            }
        });

        // A new popup is built on each open and replaces whatever window held.
        window = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setOutsideTouchable(true);
        window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#55000000")));
        window.setFocusable(true);
        window.update();
        window.showAsDropDown(cate_tv);
        cate_tv.setTextColor(getResources().getColor(R.color.theme_orange));
        cate_tv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.sort_top), null);

        // Any dismissal (item tap, other_view or an outside touch) puts cate_tv back to black with
        // the down arrow, undoing the orange text and up arrow set above.
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                OutSellCateListActivity.this.cate_tv.setTextColor(OutSellCateListActivity.this.getResources().getColor(R.color.black));
                OutSellCateListActivity.this.cate_tv.setCompoundDrawablesWithIntrinsicBounds(null, null, OutSellCateListActivity.this.getResources().getDrawable(R.mipmap.sort_down), null);
            }
        });
    }

    /**
     * 筛选选择
     */
    private void showFiltratePopWindow() {
        View popupView = LayoutInflater.from(this).inflate(R.layout.out_sell_searchlist_screening, null);
        Button cacel_button=(Button) popupView.findViewById(R.id.cacel_button);
        Button ok_button=(Button) popupView.findViewById(R.id.ok_button);
        TextView price1=(TextView)popupView.findViewById(R.id.price1);
        TextView price2=(TextView)popupView.findViewById(R.id.price2);
        TextView price3=(TextView)popupView.findViewById(R.id.price3);
        TextView price4=(TextView)popupView.findViewById(R.id.price4);
        TextView price5=(TextView)popupView.findViewById(R.id.price5);
        TextView price6=(TextView)popupView.findViewById(R.id.price6);
        // Two groups of three options; each group maps an option's position to a value from 1 to 3
        // in its own field.
        TextView[] prices=new TextView[]{price1,price2,price3};
        TextView[] prices2=new TextView[]{price4,price5,price6};
        // The panel opens showing the current screeningState and screeningState2, so reopening it
        // shows earlier picks.
        clearPriceCheck(prices);
        clearPriceCheck(prices2);
        checkText(prices,screeningState);
        checkText(prices2,screeningState2);
        // One listener serves the six options and other_view; option taps set the state fields at
        // once, so dismissing through other_view keeps the new picks without reloading, and they
        // apply at the next refresh.
        View.OnClickListener clickListener=new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()){
                    case R.id.other_view:
                        if (window != null && window.isShowing()) {
                            window.dismiss();
                        }
                        break;
                    case R.id.price1:
                        // The boolean selects the group: true writes screeningState, false writes
                        // screeningState2.
                        clearPriceCheck(prices,price1,1,true);
                        break;
                    case R.id.price2:
                        clearPriceCheck(prices,price2,2,true);
                        break;
                    case R.id.price3:
                        clearPriceCheck(prices,price3,3,true);
                        break;
                    case R.id.price4:
                        clearPriceCheck(prices2,price4,1,false);
                        break;
                    case R.id.price5:
                        clearPriceCheck(prices2,price5,2,false);
                        break;
                    case R.id.price6:
                        clearPriceCheck(prices2,price6,3,false);
                        break;
                }
            }
        };

        price1.setOnClickListener(clickListener);
        price2.setOnClickListener(clickListener);
        price3.setOnClickListener(clickListener);
        price4.setOnClickListener(clickListener);
        price5.setOnClickListener(clickListener);
        price6.setOnClickListener(clickListener);

        cacel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (window != null && window.isShowing()) {
                    window.dismiss();
                }
                // Cancel clears both groups and reloads, so the list returns to no filter.
                screeningState=0;
                screeningState2=0;
                refreshLayout.beginRefreshing();
            }
        });

        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (window != null && window.isShowing()) {
                    window.dismiss();
                }
                // The option taps have already set the state fields, so OK only closes the panel
                // and reloads.
                refreshLayout.beginRefreshing();
            }
        });

        View other_view = popupView.findViewById(R.id.other_view);
        other_view.setOnClickListener(clickListener);

        window = new CustomPopWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setOutsideTouchable(true);
        window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#55000000")));
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        window.setFocusable(true);
        window.update();
        window.showAsDropDown(screening_tv);
        screening_tv.setTextColor(getResources().getColor(R.color.theme_orange));
        screening_tv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.sort_top), null);

        // Restores screening_tv's black text and down arrow on any dismissal, as the category
        // popup does for cate_tv.
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                OutSellCateListActivity.this.screening_tv.setTextColor(OutSellCateListActivity.this.getResources().getColor(R.color.black));
                OutSellCateListActivity.this.screening_tv.setCompoundDrawablesWithIntrinsicBounds(null, null, OutSellCateListActivity.this.getResources().getDrawable(R.mipmap.sort_down), null);
            }
        });
    }

    /**
     * 清空单选按钮的选择
     */
    private void clearPriceCheck(TextView[] priceTv) {
        // Puts every option in the group back to the unselected border and black text.
        for (int i = 0; i < priceTv.length; ++i) {
            priceTv[i].setBackground(ContextCompat.getDrawable(this, R.drawable.pingjia_border));
            priceTv[i].setTextColor(ContextCompat.getColor(this, R.color.black));
        }
    }

    /**
     * 选中指定的单选按钮
     */
    private void checkText(TextView[] tvs, int showTag) {
        // Positions are one-based to match the state values: showTag 2 highlights tvs[1], and 0 or
        // any value above the group size highlights nothing.
        for(int i=1; i<tvs.length+1; i++) {
            if(i == showTag) {
                checkText(tvs[i-1]);
            }
        }
    }

    /**
     * 切换一组单选按钮的选中状态，再次点击已选中的则取消
     */
    private void clearPriceCheck(TextView[] priceTv, TextView checkTv, int state,boolean isOne) {
        // A tap toggles within its group: with screeningState 2, tapping price2 clears the group
        // and sets 0; tapping price3 instead sets 3, clears the group and highlights price3.
        if(isOne){
            if(state!=screeningState){
                screeningState=state;
                clearPriceCheck(priceTv);
                checkText(checkTv);
            }else{
                clearPriceCheck(priceTv);
                screeningState=0;
            }
        }else{
            if(state!=screeningState2){
                screeningState2=state;
                clearPriceCheck(priceTv);
                checkText(checkTv);
            }else{
                clearPriceCheck(priceTv);
                screeningState2=0;
            }
        }

    }

    /**
     * 选中指定的单选按钮
     */
    private void checkText(TextView priceTv) {
        // The selected look is the orange border drawable with orange text, the reverse of what
        // clearPriceCheck applies.
        priceTv.setBackground(ContextCompat.getDrawable(this, R.drawable.orange_side));
        priceTv.setTextColor(ContextCompat.getColor(this, R.color.theme_orange));
    }
}
