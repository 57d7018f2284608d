/*
 * Shows a paged, pull-to-refresh list of goods that can be exchanged for points, with a header
 * view above the rows. initView inflates the header, initLis builds the adapter around
 * listEntityList and wraps it so the header comes first, and initData fetches the page held in
 * page. That order matters because the wrapper needs headView and initData's callback needs the
 * wrapper. Pull-down resets page to 1 and pull-up raises it, both going through initData, whose
 * callback replaces or appends rows and steps page back when a later page yields nothing.
 */
package com.obtavan.jinzaizhijianwaimai.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.trinea.android.common.util.ToastUtils;

import com.bumptech.glide.Glide;
import com.obtavan.jinzaizhijianwaimai.R;
import com.obtavan.jinzaizhijianwaimai.action.AppAction;
import com.obtavan.jinzaizhijianwaimai.app.JsonCallback;
import com.obtavan.jinzaizhijianwaimai.entity.JinFenListEntity;
import com.obtavan.jinzaizhijianwaimai.weight.PRogDialog;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper;
import com.zhy.http.okhttp.entity.BaseJsonEntity;
import com.zhy.http.okhttp.utils.FastJsonUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class MeJifenDuiHuanListActivity extends Activity implements View.OnClickListener, BGARefreshLayout.BGARefreshLayoutDelegate {

    private Context context;
    private LinearLayout back_layout;
    private TextView center_title_txt, right_title_txt, now_integral_txt;
    private BGARefreshLayout refreshLayout;
    private RecyclerView goods_recycle;
    /**
     * The adapter holds this same list, so rows change by clearing or adding to it and then
     * notifying the wrapper, never by assigning a new list.
     */
    private List<JinFenListEntity> listEntityList = new ArrayList<>();
    /**
     * 1-based page sent to integral_list; the delegates reset or raise it, and the response
     * callback lowers it on failure, never below 1.
     */
    private int page = 1;
    private ImageView top_img;
    private View headView;
    /**
     * Puts headView at adapter position 0, so every notification goes through the wrapper to keep
     * the item positions offset by the header.
     */
    private HeaderAndFooterWrapper mHeaderAndFooterWrapper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_jifen_dui_huan_list);
        context = this;
        initView();
        initLis();
        initData();
    }

    private void initData() {
        PRogDialog.showProgressDialog(context, "加载中...");
        AppAction.getInstance().integral_list(page + "", new JsonCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.show(context, "网络不给力~");
                // A failed load-more steps the page back, so the next one asks for it again.
                if (page > 1) {
                    page--;
                }
            }

            @Override
            public void onResponse(BaseJsonEntity response, int id) {
                if (response.getCode().equals("200")) {
                    String list = FastJsonUtils.getStr(response.getObj(), "list");
                    List<JinFenListEntity> data = FastJsonUtils.getObjectsList(list, JinFenListEntity.class);
                    // Page 1 means a first load or a pull-down refresh, so old rows are dropped
                    // before the new ones are added.
                    if (page == 1) {
                        listEntityList.clear();
                    }
                    if (data != null && data.size() != 0) {
                        listEntityList.addAll(data);
                    } else {
                        ToastUtils.show(context, "已加载全部啦");
                        if (page > 1) {
                            page--;
                        }
                    }
                    mHeaderAndFooterWrapper.notifyDataSetChanged();
                } else {
                    ToastUtils.show(context, response.getMessage());
                    if (page > 1) {
                        page--;
                    }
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

    private void initLis() {
        goods_recycle.setLayoutManager(new LinearLayoutManager(context));
        refreshLayout.setDelegate(this);
        refreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(this, true));
        // Each row binds picture, name and points from its entity; the same placeholder image
        // shows while loading and on a failed load, and the points get the 积分 suffix, so 500 shows
        // as "500积分".
        RecyclerView.Adapter adapter = new CommonAdapter<JinFenListEntity>(context, R.layout.jifen_list_xml, listEntityList) {
            @Override
            protected void convert(ViewHolder holder, JinFenListEntity jinFenListEntity, int position) {
                Glide.with(context).load(jinFenListEntity.getPic())
                        .error(R.mipmap.take_out_business)
                        .placeholder(R.mipmap.take_out_business)
                        .into((ImageView) holder.getView(R.id.pic_img));
                holder.setText(R.id.name_txt, jinFenListEntity.getName());
                holder.setText(R.id.jifen_txt, jinFenListEntity.getIntegral() + "积分");
                holder.setOnClickListener(R.id.duihuan_txt, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ToastUtils.show(context, "去兑换");
                    }
                });
            }
        };
        mHeaderAndFooterWrapper = new HeaderAndFooterWrapper(adapter);
        mHeaderAndFooterWrapper.addHeaderView(headView);
        goods_recycle.setAdapter(mHeaderAndFooterWrapper);

    }

    private void initView() {
        center_title_txt = (TextView) findViewById(R.id.center_title_txt);
        center_title_txt.setText("兑换列表");
        back_layout = (LinearLayout) findViewById(R.id.back_layout);
        right_title_txt = (TextView) findViewById(R.id.right_title_txt);
        right_title_txt.setText("我的兑换");
        refreshLayout = (BGARefreshLayout) findViewById(R.id.refreshLayout);
        goods_recycle = (RecyclerView) findViewById(R.id.goods_recycle);
        back_layout.setOnClickListener(this);
        right_title_txt.setOnClickListener(this);
        // Inflated with no parent so it can be handed to the header wrapper in initLis; the points
        // text and top image are found inside it, not in the activity layout.
        headView = LayoutInflater.from(context).inflate(R.layout.jifen_list_head, null);
        now_integral_txt = (TextView) headView.findViewById(R.id.now_integral_txt);
        top_img = (ImageView) headView.findViewById(R.id.top_img);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_layout:
                finish();
                break;
        }
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Pull-down always restarts from the first page, which makes the response clear the list.
        page = 1;
        initData();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // page is raised before the request, and the callback lowers it again if that page fails
        // or is empty; returning true keeps the layout loading until onAfter ends it.
        page++;
        initData();
        return true;
    }
}
