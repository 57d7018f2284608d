/*
 * Shows takeout shop search results for a keyword in a pull-to-refresh list, with sort, sales and
 * two-row filter controls that feed the same request. Every reload goes through getData, which
 * first obtains a location and then sends the keyword, sortState, screeningState, screeningState2
 * and page, appending the returned shops to mData. A refresh or new search resets page to 1 and
 * clears mData before the call, while load-more raises page and appends. When the list is still
 * empty after a response, the sort and filter states are reset and the response's recommended
 * shops are shown under a no-result image instead. The popups write the state fields directly and
 * then start a refresh so the new values are sent.
 */
package com.obtavan.jinzaizhijianwaimai.activity;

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
import android.widget.EditText;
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
import com.obtavan.jinzaizhijianwaimai.entity.OutSellSuggestionShopEntity;
import com.obtavan.jinzaizhijianwaimai.util.LocationUtil;
import com.obtavan.jinzaizhijianwaimai.util.ValidateUtil;
import com.obtavan.jinzaizhijianwaimai.weight.CustomPopWindow;
import com.obtavan.jinzaizhijianwaimai.weight.PRogDialog;
import com.zhy.adapter.recyclerview.wrapper.EmptyWrapper;
import com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper;
import com.zhy.http.okhttp.entity.BaseJsonEntity;
import com.zhy.http.okhttp.utils.FastJsonUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * Acts as its own refresh delegate and click listener, so the refresh callbacks and onClick share
 * the page, key and state fields with the popup handlers.
 */
public class OutSellSearchListActivity extends AppCompatActivity implements BGARefreshLayout.BGARefreshLayoutDelegate, View.OnClickListener {
    private RecyclerView recyclerView;
    /**
     * Backing list for search results, handed by reference to each OutSellSuggestionShopAdapter
     * built over it, so clearing or appending here changes the list once the adapter is notified.
     */
    private List<OutSellSuggestionShopEntity> mData;
    /**
     * Shops shown when a search yields nothing; its contents are replaced in place rather than the
     * field being reassigned.
     */
    private List<OutSellSuggestionShopEntity> recommended = new ArrayList<>();
    private OutSellSuggestionShopAdapter mAdapter;
    /**
     * Shows empty_view while mData is empty, and stays attached only until a response with results
     * or recommendations swaps in a HeaderAndFooterWrapper.
     */
    private EmptyWrapper emptyWrapper;
    private HeaderAndFooterWrapper mHeaderAndFooterWrapper;
    private BGARefreshLayout refreshLayout;
    private LinearLayout tiaojianshaixuan_lin;
    private ImageView recommend;
    /**
     * 1-based page number sent with each request; refresh and search reset it to 1, load-more
     * raises it, and a failed load-more lowers it again.
     */
    private int page = 1;
    private TextView sort_tv;//排序
    private TextView sales_tv;//销量
    private TextView screening_tv;//筛选
    private int salesState = 0;
    /**
     * 0 is the default, 1 is set by the sales toggle, and 2, 3 or 4 by the sort popup; it is sent
     * as a string with every request and reset to 0 when a search returns nothing.
     */
    private int sortState = 0;//排序所选条件
    /**
     * Each row holds 0 for no choice or 1 to 3 for the highlighted option in that row, and both
     * are sent with every request.
     */
    private int screeningState = 0;//第一行高亮条件
    private int screeningState2 = 0;//第二行高亮条件
    private LinearLayout back_layout;
    private TextView search_txt;
    private EditText search_edittext;
    public static final String KEY = "KEY";
    /**
     * Keyword sent with each request; it starts from the KEY extra if present, otherwise empty,
     * and is replaced by a search box entry that passes both checks in onClick.
     */
    private String key = "";
    /**
     * Holds whichever popup was opened last, sort or filter, so the handlers of both dismiss
     * through this one field.
     */
    private PopupWindow window;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_out_sell_search_list);
        initView();
        // initView must run first, because it reads the KEY extra into key and looks up
        // search_edittext, which is null before then.
        search_edittext.setText(key);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads from page 1 each time the screen comes back; through the delegate set in
        // initView this lands in onBGARefreshLayoutBeginRefreshing.
        refreshLayout.beginRefreshing();
    }

    private void initView() {
        // getStringExtra gives null when the extra is absent, and key then keeps its empty
        // default.
        if (getIntent().getStringExtra(KEY) != null) {
            key = getIntent().getStringExtra(KEY);
        }
        back_layout = (LinearLayout) findViewById(R.id.back_layout);
        search_edittext = (EditText) findViewById(R.id.search_edittext);
        search_txt = (TextView) findViewById(R.id.search_txt);
        sort_tv = (TextView) findViewById(R.id.sort_tv);
        sales_tv = (TextView) findViewById(R.id.sales_tv);
        screening_tv = (TextView) findViewById(R.id.screening_tv);
        refreshLayout = (BGARefreshLayout) findViewById(R.id.refreshLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        tiaojianshaixuan_lin = (LinearLayout) findViewById(R.id.tiaojianshaixuan_lin);
        recommend = (ImageView) findViewById(R.id.recommend);
        mData = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        refreshLayout.setDelegate(this);
        // The true argument turns on load-more in the library's normal refresh holder.
        refreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(this, true));
        // The adapter holds mData itself, so later clears and appends need only a notify.
        mAdapter = new OutSellSuggestionShopAdapter(mData, this, false);
        emptyWrapper = new EmptyWrapper(mAdapter);
        emptyWrapper.setEmptyView(R.layout.empty_view);
        recyclerView.setAdapter(emptyWrapper);
        sort_tv.setOnClickListener(this);

        back_layout.setOnClickListener(this);
        search_txt.setOnClickListener(this);
        sales_tv.setOnClickListener(this);
        screening_tv.setOnClickListener(this);

    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Clearing and notifying whichever adapter is attached right now empties the screen before
        // the request, so a failed request leaves an empty list rather than stale results.
        page = 1;
        mData.clear();
        recyclerView.getAdapter().notifyDataSetChanged();
        getData();
        // getData is asynchronous, so this ends the header animation at once; onAfter and OnFail
        // end it again when the work finishes.
        refreshLayout.endRefreshing();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // page is raised before the request so getData sends the next page; the error and
        // location-failure paths lower it back.
        page++;
        getData();
        // Returning true tells the layout a load-more is under way; it is ended in onAfter or
        // OnFail.
        return true;
    }

    private void getData() {
        // The dialog is dismissed only in onAfter or OnFail, so every call relies on one of them
        // running.
        PRogDialog.showProgressDialog(this, "加载中...");
        // No request is sent until the location callback fires; OnSuccess sends it and OnFail ends
        // the loading state itself.
        LocationUtil.getLocation(new LocationUtil.OnGetLocationLis() {
            @Override
            public void OnSuccess(double lng, double lat, String address) {
                // A saved location from user preferences wins over the fresh fix, which is used
                // only when either saved coordinate is an empty string.
                String lat1 = WXApplication.UserPF.readUserLocationPointLat();
                String lng1 = WXApplication.UserPF.readUserLocationPointLon();
                if (lat1.equals("") || lng1.equals("")) {
                    lat1 = lat + "";
                    lng1 = lng + "";
                }
                // Double.valueOf re-formats the strings, so a saved "31.2300" is sent as "31.23",
                // and a non-numeric saved value throws NumberFormatException here; latitude goes
                // before longitude.
                AppAction.getInstance().takeout_shop("" + Double.valueOf(lat1), "" + Double.valueOf(lng1), sortState + "", key, screeningState + "", screeningState2 + "", "0", "0", page + "", new JsonCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(OutSellSearchListActivity.this, "网络不给力", Toast.LENGTH_SHORT).show();
                        // A failed load-more is asked for again next time.
                        if (page > 1) {
                            page--;
                        }
                    }

                    @Override
                    public void onResponse(BaseJsonEntity response, int id) {
                        // Only code "200" counts as success; any other code shows the server
                        // message and leaves mData and the adapter as they were.
                        if (response.getCode().equals("200")) {
                            // Both arrays are read from the response obj: list holds the matching
                            // shops for this page, recommended holds the fallback shops.
                            List<OutSellSuggestionShopEntity> list = FastJsonUtils.getObjectsList(FastJsonUtils.getStr(response.getObj(), "list"), OutSellSuggestionShopEntity.class);
                            List<OutSellSuggestionShopEntity> recommend_temp = FastJsonUtils.getObjectsList(FastJsonUtils.getStr(response.getObj(), "recommended"), OutSellSuggestionShopEntity.class);
                            if (list.size() != 0) {
                                mData.addAll(list);
                            }

                            // The sort and filter bar shows only when there are results and is
                            // hidden while recommendations stand in.
                            if (mData != null && mData.size() != 0) {
                                tiaojianshaixuan_lin.setVisibility(View.VISIBLE);
                            } else {
                                tiaojianshaixuan_lin.setVisibility(View.GONE);
                            }

                            // mData can only be empty here if every page so far returned no shops,
                            // which is when recommendations are shown.
                            if (mData.size() == 0) {//没搜到商家
                                // Resetting these means the next refresh or load-more asks for
                                // unfiltered, default-sorted results.
                                sortState = 0;
                                screeningState = 0;
                                screeningState2 = 0;
                                // A first page (refresh or new search) shows the recommended
                                // shops anew. A later page only shows the "all recommended shops
                                // loaded" toast once they are shown.
                                if (page > 1 && recommended != null && recommended.size() != 0) {
                                    ToastUtils.show(OutSellSearchListActivity.this, "已加载全部推荐商家");
                                } else {
                                    if (recommend_temp != null) {
                                        recommended.clear();
                                        recommended.addAll(recommend_temp);
                                        // A new adapter over recommended replaces the one over
                                        // mData, with the search_no image as a header above the
                                        // shops.
                                        mAdapter = new OutSellSuggestionShopAdapter(recommended, OutSellSearchListActivity.this, false);
                                        mHeaderAndFooterWrapper = new HeaderAndFooterWrapper(mAdapter);
                                        ImageView img = new ImageView(OutSellSearchListActivity.this);
                                        img.setImageResource(R.mipmap.search_no);
                                        mHeaderAndFooterWrapper.addHeaderView(img);
                                        // Attaching this wrapper detaches emptyWrapper, so the
                                        // no-result image stands in for empty_view from here on.
                                        recyclerView.setAdapter(mHeaderAndFooterWrapper);
                                        mHeaderAndFooterWrapper.notifyDataSetChanged();
                                        mAdapter.notifyDataSetChanged();
                                    } else {
                                        ToastUtils.show(OutSellSearchListActivity.this, "暂无推荐商家");
                                    }

                                }
                            } else {
                                // mData is non-empty here, so list is empty only when a page after
                                // the first returned nothing.
                                if (list.size() != 0) {
                                    // Each page with results rebuilds the adapter and wrapper over
                                    // the whole of mData, with an empty ImageView as header,
                                    // instead of notifying the attached one.
                                    mAdapter = new OutSellSuggestionShopAdapter(mData, OutSellSearchListActivity.this, false);
                                    mHeaderAndFooterWrapper = new HeaderAndFooterWrapper(mAdapter);
                                    ImageView img = new ImageView(OutSellSearchListActivity.this);
                                    mHeaderAndFooterWrapper.addHeaderView(img);
                                    recyclerView.setAdapter(mHeaderAndFooterWrapper);
                                    mHeaderAndFooterWrapper.notifyDataSetChanged();
                                    mAdapter.notifyDataSetChanged();
                                } else {
                                    ToastUtils.show(OutSellSearchListActivity.this, "没有更多啦");
                                }

                            }
                            emptyWrapper.notifyDataSetChanged();

                        } else {
                            Toast.makeText(OutSellSearchListActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onAfter(int id) {
                        // Runs after either onResponse or onError, so the dialog and both refresh
                        // states end whatever the outcome.
                        super.onAfter(id);
                        PRogDialog.ProgressDialogDismiss();
                        refreshLayout.endRefreshing();
                        refreshLayout.endLoadingMore();
                    }
                });
            }

            @Override
            public void OnFail() {
                ToastUtils.show(OutSellSearchListActivity.this, "定位失败，请检查网络设置或定位权限是否开启");
                // No request is sent, so the dialog and both refresh states end here, and a
                // load-more asks for the same page again next time.
                if (page > 1) {
                    page--;
                }
                PRogDialog.ProgressDialogDismiss();
                refreshLayout.endRefreshing();
                refreshLayout.endLoadingMore();
            }
        },true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_layout://返回
                finish();
                break;
            case R.id.sales_tv://销量
                // Toggles only between 0 and 1: any other value, such as 3 from the sort popup,
                // goes to 0 and turns the label black.
                if (sortState == 0) {
                    sortState = 1;
                    sales_tv.setTextColor(ContextCompat.getColor(this, R.color.theme_orange));
                } else {
                    sortState = 0;
                    sales_tv.setTextColor(ContextCompat.getColor(this, R.color.title_black));

                }
                // Reloads from page 1 through the refresh callback, so the new sortState is sent.
                refreshLayout.beginRefreshing();
                break;
            case R.id.screening_tv://筛选
                showFiltratePopWindow();
                break;
            case R.id.search_txt://搜索
                // This local key shadows the field, which is set only after both checks below
                // pass.
                String key = search_edittext.getText().toString();
                if (key.equals("")) {
                    ToastUtils.show(OutSellSearchListActivity.this, "请输入搜索内容");
                } else {
                    // A true result rejects the entry and leaves key, page and the list unchanged.
                    if (ValidateUtil.checkAccountMark(key)) {
                        ToastUtils.show(OutSellSearchListActivity.this, "关键字含有非法字符！");
                    } else {
                        this.key = key;
                        page = 1;
                        mData.clear();
                        recyclerView.getAdapter().notifyDataSetChanged();
                        // getData is called directly rather than through beginRefreshing, so only
                        // the progress dialog shows, not the pull header.
                        getData();
                    }
                }
                break;
            case R.id.sort_tv:
                showSortPopWindow();
                break;
        }
    }

    /**
     * 排序
     */
    private void showSortPopWindow() {
        // Cleared before the popup opens: text1 and other_view match no case below, so they
        // refresh with 0, and dismissing the popup some other way also leaves sortState at 0 until
        // the next load.
        sortState = 0;
        View popupView = LayoutInflater.from(this).inflate(R.layout.out_sell_searchlist_sort, null);
        TextView text1 = (TextView) popupView.findViewById(R.id.text1);
        final TextView text2 = (TextView) popupView.findViewById(R.id.text2);
        TextView text3 = (TextView) popupView.findViewById(R.id.text3);
        TextView text4 = (TextView) popupView.findViewById(R.id.text4);
        View other_view = popupView.findViewById(R.id.other_view);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // text2 maps to 3, text3 to 2 and text4 to 4, so the codes do not follow the order
                // of the views.
                switch (view.getId()) {
                    case R.id.text2:
                        sortState = 3;
                        break;
                    case R.id.text3:
                        sortState = 2;
                        break;
                    case R.id.text4:
                        sortState = 4;
                        break;
                }
                if (window != null && window.isShowing()) {
                    window.dismiss();
                }
                // The popup closes first, then the list reloads from page 1 with the new
                // sortState.
                refreshLayout.beginRefreshing();
            }
        };
        text1.setOnClickListener(clickListener);
        text2.setOnClickListener(clickListener);
        text3.setOnClickListener(clickListener);
        text4.setOnClickListener(clickListener);

        other_view.setOnClickListener(clickListener);


        // Fills the screen and is shown below sort_tv; being focusable and outside-touchable lets
        // the back key or a touch beyond it dismiss it.
        window = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setOutsideTouchable(true);
        window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#55000000")));
        window.setFocusable(true);
        window.update();
        window.showAsDropDown(sort_tv);
        // While open, sort_tv is orange with an up arrow; the dismiss listener restores black text
        // and the down arrow on every dismissal.
        sort_tv.setTextColor(getResources().getColor(R.color.theme_orange));
        sort_tv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.sort_top), null);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                sort_tv.setTextColor(getResources().getColor(R.color.black));
                sort_tv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.sort_down), null);

            }
        });
    }

    /**
     * 筛选
     */
    private void showFiltratePopWindow() {
        // A fresh view is inflated on each opening, so the highlights are rebuilt from
        // screeningState and screeningState2 below.
        View popupView = LayoutInflater.from(this).inflate(R.layout.out_sell_searchlist_screening, null);
        Button cacel_button = (Button) popupView.findViewById(R.id.cacel_button);
        Button ok_button = (Button) popupView.findViewById(R.id.ok_button);
        final TextView price1 = (TextView) popupView.findViewById(R.id.price1);
        final TextView price2 = (TextView) popupView.findViewById(R.id.price2);
        final TextView price3 = (TextView) popupView.findViewById(R.id.price3);
        final TextView price4 = (TextView) popupView.findViewById(R.id.price4);
        final TextView price5 = (TextView) popupView.findViewById(R.id.price5);
        final TextView price6 = (TextView) popupView.findViewById(R.id.price6);
        // Row one, price1 to price3, maps to screeningState and row two, price4 to price6, to
        // screeningState2; index i holds option i+1.
        final TextView[] prices = {price1, price2, price3};
        final TextView[] prices2 = {price4, price5, price6};
        clearPriceCheck(prices);//购物有优惠上次选项显示问题
        clearPriceCheck(prices2);//满减上次选项显示问题
        // Re-highlights each row's last choice; a state of 0 highlights nothing.
        checkText(prices, screeningState);
        checkText(prices2, screeningState2);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.price1:
                        // The last argument selects the row. true writes screeningState
                        // (price1–3) and false writes screeningState2 (price4–6). Each option maps
                        // to state 1, 2 or 3.
                        clearPriceCheck(prices, price1, 1, true);
                        break;
                    case R.id.price2:
                        clearPriceCheck(prices, price2, 2, true);
                        break;
                    case R.id.price3:
                        clearPriceCheck(prices, price3, 3, true);
                        break;
                    case R.id.price4:
                        clearPriceCheck(prices2, price4, 1, false);
                        break;
                    case R.id.price5:
                        clearPriceCheck(prices2, price5, 2, false);
                        break;
                    case R.id.price6:
                        clearPriceCheck(prices2, price6, 3, false);
                        break;
                    // Dismissing here keeps any states already tapped but does not reload, so they
                    // take effect with the next refresh or page.
                    case R.id.other_view:
                        if (window != null && window.isShowing()) {
                            window.dismiss();
                        }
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
                // Cancel clears both rows and reloads unfiltered, while OK below reloads with
                // whatever the option taps already stored.
                screeningState = 0;
                screeningState2 = 0;
                refreshLayout.beginRefreshing();

            }
        });
        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (window != null && window.isShowing()) {
                    window.dismiss();
                }
                refreshLayout.beginRefreshing();
            }
        });
        View other_view = popupView.findViewById(R.id.other_view);
        other_view.setOnClickListener(clickListener);
        window = new CustomPopWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        window.setOutsideTouchable(true);
        window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#55000000")));
        // ADJUST_PAN pans the window rather than resizing it when a soft keyboard opens.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        window.setFocusable(true);
        window.update();
        window.showAsDropDown(screening_tv);
        // Same open styling as the sort label, restored to black and the down arrow by the dismiss
        // listener below.
        screening_tv.setTextColor(getResources().getColor(R.color.theme_orange));
        screening_tv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.sort_top), null);

        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                screening_tv.setTextColor(getResources().getColor(R.color.black));
                screening_tv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.sort_down), null);
            }
        });

    }

    /**
     * 清除选中并且赋予默认样式
     */
    private void clearPriceCheck(TextView[] prices) {
        // Resets every option in the row to the unselected border and black text without changing
        // any state field.
        for (int i = 0; i < prices.length; i++) {
            prices[i].setBackground(ContextCompat.getDrawable(this, R.drawable.pingjia_border));
            prices[i].setTextColor(ContextCompat.getColor(this, R.color.black));
        }
    }

    /**
     * 选中一个
     */
    private void clearPriceCheck(TextView[] prices, TextView text, int state, boolean isOne) {
        // Acts as a toggle per row: with screeningState 2, tapping price3 stores 3 and highlights
        // only price3, while tapping price2 again clears the row and stores 0.
        if (isOne) {
            if (state != screeningState) {//和之前状态不同就清除状态设置新状态
                screeningState = state;
                clearPriceCheck(prices);
                checkText(text);
            } else {//一样就清除这一行所有选项
                clearPriceCheck(prices);
                screeningState = 0;
            }
        } else {
            if (state != screeningState2) {//和之前状态不同就清除状态设置新状态
                screeningState2 = state;
                clearPriceCheck(prices);
                checkText(text);
            } else {//一样就清除这一行所有选项
                clearPriceCheck(prices);
                screeningState2 = 0;
            }
        }
    }

    /**
     * 上次选择显示高亮
     */
    private void checkText(TextView[] prices, int state) {
        // Counts from 1 so i matches the stored state; with state 2 only prices[1] is highlighted,
        // and 0 or any value above the row length highlights none.
        for (int i = 1; i < prices.length + 1; i++) {
            if (i == state) {
                checkText(prices[i - 1]);
            }
        }
    }

    /**
     * 选中高亮
     */
    private void checkText(TextView text) {
        // The orange border and orange text mark the selection, and clearPriceCheck(TextView[])
        // undoes both.
        text.setBackground(ContextCompat.getDrawable(this, R.drawable.orange_side));
        text.setTextColor(ContextCompat.getColor(this, R.color.theme_orange));

    }
}
