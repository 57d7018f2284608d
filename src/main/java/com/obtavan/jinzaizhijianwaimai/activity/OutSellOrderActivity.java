/*
 * Shows the user's orders as a paged list, with pull-to-refresh and load-more handled by
 * BGARefreshLayout. Each onResume starts a refresh, which resets the page to 1, clears mData and
 * loads again. Load-more raises the page, and getData appends each page to mData, the same list
 * the adapter reads. Each row derives its status label and colour from order_type and user_refund,
 * and offers a reminder button that calls getUserReminder and then refreshes. Tapping a row opens
 * the order detail screen with that order.
 */
package com.obtavan.jinzaizhijianwaimai.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.bumptech.glide.Glide;
import com.obtavan.jinzaizhijianwaimai.R;
import com.obtavan.jinzaizhijianwaimai.action.AppAction;
import com.obtavan.jinzaizhijianwaimai.app.JsonCallback;
import com.obtavan.jinzaizhijianwaimai.entity.OutSellOrderEntity;
import com.obtavan.jinzaizhijianwaimai.util.DecimalUtil;
import com.obtavan.jinzaizhijianwaimai.weight.PRogDialog;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.adapter.recyclerview.wrapper.EmptyWrapper;
import com.zhy.http.okhttp.entity.BaseJsonEntity;
import com.zhy.http.okhttp.utils.FastJsonUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class OutSellOrderActivity extends AppCompatActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {

    private RecyclerView mRecyclerView;
    private BGARefreshLayout mRefreshLayout;
    /**
     * Wraps a CommonAdapter built on the mData list itself. Changing mData and calling
     * notifyDataSetChanged is enough to update the rows.
     */
    private EmptyWrapper mAdapter;
    private List<OutSellOrderEntity> mData;
    private LinearLayout back_layout;
    private TextView center_title_txt;
    /**
     * Page numbers start at 1 and are sent as a string.
     */
    private int page = 1;
    private TextView reminder_tv;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outsell_order);
        getView();
    }

    private void getView() {
        mData = new ArrayList<>();
        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.refreshLayout);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        back_layout = (LinearLayout) findViewById(R.id.back_layout);
        center_title_txt = (TextView) findViewById(R.id.center_title_txt);
        reminder_tv = (TextView) findViewById(R.id.reminder_tv);
        center_title_txt.setText("订单");
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        back_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //设置delegate，获取到上下拉刷新的回调
        mRefreshLayout.setDelegate(this);
        //设置自定义的下拉刷新后的视图
        mRefreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(this, true));
        mAdapter = new EmptyWrapper(new CommonAdapter<OutSellOrderEntity>(this, R.layout.out_sell_order_item, mData) {
            @Override
            protected void convert(ViewHolder holder, final OutSellOrderEntity order, final int position) {
                holder.setText(R.id.name_tv, order.getShop_name());
                holder.setText(R.id.date_tv, order.getTime());
                holder.setText(R.id.num_tv, order.getGood_num());
                // The shown price is the item price plus the shipping fee, summed by
                // DecimalUtil.add.
                holder.setText(R.id.price_tv, DecimalUtil.add(order.getPrice(), order.getShippingfee()));
                String state;
                //order_type:  1 未接单  2 已接单  9 完成  4 取消  其他 配送中
                if (order.getOrder_type().equals("1")) {
                    state = "未接单";
                    holder.setTextColor(R.id.state_tv, ContextCompat.getColor(OutSellOrderActivity.this, R.color.theme_orange));
                } else if (order.getOrder_type().equals("2")) {
                    state = "已接单";
                } else if (order.getOrder_type().equals("9")) {
                    state = "已完成";
                    holder.setTextColor(R.id.state_tv, ContextCompat.getColor(OutSellOrderActivity.this, R.color.text_gray));
                } else if (order.getOrder_type().equals("4")) {
                    state = "已取消";
                    holder.setTextColor(R.id.state_tv, ContextCompat.getColor(OutSellOrderActivity.this, R.color.theme_orange));
                } else {
                    state = "配送中";
                    holder.setTextColor(R.id.state_tv, ContextCompat.getColor(OutSellOrderActivity.this, R.color.theme_orange));
                }
                //判断是否退款中 user_refund 1 退款中
                if (order.getUser_refund().equals("1") && !order.getOrder_type().equals("9") && !order.getOrder_type().equals("4")) {
                    state = "退款中";
                    holder.setTextColor(R.id.state_tv, ContextCompat.getColor(OutSellOrderActivity.this, R.color.red));
                }
                //是否可以催单 reminder  0 未催单  其他 已催单
                if (order.getReminder().equals("0")) {
                    if (order.getOrder_type().equals("1") || order.getOrder_type().equals("9") || order.getOrder_type().equals("4")) {
                        holder.setVisible(R.id.reminder_tv, false);
                    } else {
                        holder.setVisible(R.id.reminder_tv, true);
                        holder.setText(R.id.reminder_tv, "催单");
                        holder.setBackgroundRes(R.id.reminder_tv, R.drawable.green_corners);
                        holder.setOnClickListener(R.id.reminder_tv, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The check is repeated at click time on the order this row was
                                // bound to. The user must then confirm in a dialog.
                                if (order.getReminder().equals("0")) {
                                    new AlertDialog.Builder(OutSellOrderActivity.this)
                                            .setTitle("提示")
                                            .setMessage("确认催单吗?")
                                            .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    //执行催单操作
                                                    getUserReminder(order.getId(), position);
                                                }
                                            })
                                            .setNegativeButton("取消", null)
                                            .show();
                                }
                            }
                        });
                    }
                } else {
                    holder.setVisible(R.id.reminder_tv, true);
                    holder.setText(R.id.reminder_tv, "已催单");
                    holder.setBackgroundRes(R.id.reminder_tv, R.drawable.gray_corners);
                    // A recycled row may still hold the reminder listener of the order it showed
                    // before.
                    holder.setOnClickListener(R.id.reminder_tv, null);
                }
                // The label is set only after every branch has run, so the refund override wins
                // over the order_type label.
                holder.setText(R.id.state_tv, state);
                Glide.with(OutSellOrderActivity.this)
                        .load(order.getPic())
                        .error(R.mipmap.take_out_business)
                        .placeholder(R.mipmap.take_out_business)
                        .into((ImageView) holder.getView(R.id.pic_iv));
                // Opens OutSellOrderDetailActivity with the shop id as an extra and the whole
                // order as a serializable under "ORDER_ENTITY".
                holder.setOnClickListener(R.id.click_ll, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(OutSellOrderActivity.this, OutSellOrderDetailActivity.class);
                        intent.putExtra("shop_id", mData.get(position).getShop_id());
                        Bundle bundle = new Bundle();
                        // Reads mData at the bound position.
                        bundle.putSerializable("ORDER_ENTITY", mData.get(position));
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
            }
        });
        // Shown in place of rows while mData is empty, for example right after a refresh clears
        // it.
        mAdapter.setEmptyView(R.layout.empty_view);
        mRecyclerView.setAdapter(mAdapter);
    }

    /*takeout_order_id    订单ID*/
    private void getUserReminder(String takeout_order_id, final int position) {
        // On success, beginRefreshing reloads from page 1, so the row's reminder state comes back
        // from the server.
        PRogDialog.showProgressDialog(this, "催单中");
        AppAction.getInstance().user_reminder(takeout_order_id, new JsonCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(OutSellOrderActivity.this, "网络不给力", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(BaseJsonEntity response, int id) {
                if (response.getCode().equals("200")) {
                    PRogDialog.ProgressDialogDismiss();
                    Toast.makeText(OutSellOrderActivity.this, "催单成功", Toast.LENGTH_SHORT).show();
                    mRefreshLayout.beginRefreshing();
                } else {
                    Toast.makeText(OutSellOrderActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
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
    protected void onResume() {
        super.onResume();
        // Every return to this screen reloads from page 1 and drops pages loaded earlier.
        mRefreshLayout.beginRefreshing();
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // The list is cleared and the view told before the request, so old rows are not shown
        // while page 1 loads and getData's append starts from empty.
        page = 1;
        mData.clear();
        mAdapter.notifyDataSetChanged();
        getData();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Returning true always lets the layout show its load-more state. endLoadingMore in
        // getData's onAfter closes it.
        page++;
        getData();
        return true;
    }

    private void getData() {
        PRogDialog.showProgressDialog(this, "加载中...");
        AppAction.getInstance().takeout_user_order(page + "", new JsonCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(OutSellOrderActivity.this, "网络不给力", Toast.LENGTH_SHORT).show();
                // A failed load-more is asked for again next time.
                if (page > 1) {
                    // For example, if page 3 fails, page goes back to 2, so the next load-more
                    // asks for page 3 again. A failed page 1 is left as it is.
                    page--;
                }
            }

            @Override
            public void onResponse(BaseJsonEntity response, int id) {
                // The response code is not checked here. Whatever list the response object holds
                // is appended.
                List<OutSellOrderEntity> list = FastJsonUtils.getObjectsList(response.getObj(), OutSellOrderEntity.class);
                if (list != null) {
                    mData.addAll(list);
                }
                if (list == null || list.size() == 0) {
                    Toast.makeText(OutSellOrderActivity.this, "没有更多了", Toast.LENGTH_SHORT).show();
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                // Both end calls are made in onAfter, whatever the outcome. This closes whichever
                // gesture started the request.
                mRefreshLayout.endRefreshing();
                mRefreshLayout.endLoadingMore();
                PRogDialog.ProgressDialogDismiss();
            }
        });

    }

}
