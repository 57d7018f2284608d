/*
 * Shows the logged-in user's takeout orders as a paged, pull-to-refresh list, and lets the user
 * send a reminder for an order that is under way. onResume checks the stored login flag. When
 * logged in it shows the refresh layout and starts a refresh; otherwise it shows only the login
 * link. A refresh resets page to 1, clears mData and calls getData, while load-more raises page
 * and calls getData again; getData appends the server's orders for that page to mData, which the
 * wrapped adapter renders. After a successful reminder request the list is refreshed, so the row
 * shows its new reminder state.
 */
package com.obtavan.jinzaizhijianwaimai.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.bumptech.glide.Glide;
import com.obtavan.jinzaizhijianwaimai.R;
import com.obtavan.jinzaizhijianwaimai.action.AppAction;
import com.obtavan.jinzaizhijianwaimai.activity.LoginActivity;
import com.obtavan.jinzaizhijianwaimai.activity.OutSellOrderDetailActivity;
import com.obtavan.jinzaizhijianwaimai.app.JsonCallback;
import com.obtavan.jinzaizhijianwaimai.app.WXApplication;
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

/**
 * 外卖的全部订单
 */

public class OutSellOrderFragment extends Fragment implements BGARefreshLayout.BGARefreshLayoutDelegate {

    private View view;
    /**
     * Wraps the row adapter so that the empty_view layout shows while mData holds no orders.
     */
    private EmptyWrapper mAdapter;
    /**
     * Page number sent to the server: reset to 1 on each refresh and raised by one on each
     * load-more, so it always holds the last page requested.
     */
    private int page=1;
    /**
     * Backs the row adapter: getData appends to it, a refresh clears it, and row clicks read
     * orders from it by position.
     */
    private List<OutSellOrderEntity>mData;
    private RecyclerView mRecyclerView;
    private BGARefreshLayout mRefreshLayout;
    private LinearLayout back_layout,go_login_lin;
    private TextView center_title_txt,reminder_tv;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.view= inflater.inflate(R.layout.activity_outsell_order, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mData=new ArrayList<>();
        mRefreshLayout = (BGARefreshLayout)view. findViewById(R.id.refreshLayout);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        back_layout = (LinearLayout) view.findViewById(R.id.back_layout);
        // The back button of the title bar is hidden but still takes its space, since it is set
        // INVISIBLE rather than GONE.
        back_layout.setVisibility(View.INVISIBLE);
        center_title_txt =(TextView) view.findViewById(R.id.center_title_txt);
        go_login_lin = (LinearLayout) view.findViewById(R.id.go_login_lin);
        reminder_tv = (TextView) view.findViewById(R.id.reminder_tv);

        center_title_txt.setText("订单");

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRefreshLayout.setDelegate(this);
        // The true argument turns on the load-more footer, which is what calls
        // onBGARefreshLayoutBeginLoadingMore.
        mRefreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(getActivity(), true));

        CommonAdapter adapter=new CommonAdapter<OutSellOrderEntity>(getActivity(),R.layout.out_sell_order_item,mData){
            @Override
            protected void convert(ViewHolder holder, final OutSellOrderEntity s, final int position) {
                holder.setText(R.id.name_tv,s.getShop_name());
                holder.setText(R.id.date_tv,s.getTime());
                holder.setText(R.id.num_tv,s.getGood_num());
                // The amount shown is the order price plus its shipping fee, summed by
                // DecimalUtil.add.
                holder.setText(R.id.price_tv, DecimalUtil.add(s.getPrice(),s.getShippingfee()));
                String state;
                // order_type maps to a label: 1 not accepted, 2 accepted, 9 completed, 4
                // cancelled, and any other value is shown as in delivery. Type 2 is the only case
                // that sets no text color.
                if(s.getOrder_type().equals("1")){
                    state="未接单";
                    holder.setTextColor(R.id.state_tv, ContextCompat.getColor(getActivity(),R.color.theme_orange));
                }else if (s.getOrder_type().equals("2")){
                    state="已接单";
                }else if (s.getOrder_type().equals("9")){
                    state="已完成";
                    holder.setTextColor(R.id.state_tv, ContextCompat.getColor(getActivity(),R.color.text_gray));
                }else if (s.getOrder_type().equals("4")){
                    state="已取消";
                    holder.setTextColor(R.id.state_tv, ContextCompat.getColor(getActivity(),R.color.theme_orange));
                }else {
                    state="配送中";
                    holder.setTextColor(R.id.state_tv, ContextCompat.getColor(getActivity(),R.color.theme_orange));
                    Log.i("配送中",s.getId());
                }
                // A user_refund of 1 replaces the label with refunding in red, unless the order is
                // completed (9) or cancelled (4); for example, type 2 with user_refund 1 shows
                // 退款中.
                if(s.getUser_refund().equals("1")&&!s.getOrder_type().equals("9") &&!s.getOrder_type().equals("4")){
                    state="退款中";
                    holder.setTextColor(R.id.state_tv, ContextCompat.getColor(getActivity(),R.color.red));
                }
                // A reminder of 0 means not yet reminded. The green reminder button then shows
                // only for orders that are not unaccepted (1), completed (9) or cancelled (4),
                // such as type 2; for those three types the button is hidden. Any other reminder
                // value shows a gray already-reminded label.
                if(s.getReminder().equals("0")) {
                    if(!s.getOrder_type().equals("1")&&!s.getOrder_type().equals("9")&&!s.getOrder_type().equals("4")){
                        holder.setVisible(R.id.reminder_tv, true);
                        holder.setText(R.id.reminder_tv, "催单");
                        holder.setBackgroundRes(R.id.reminder_tv,R.drawable.green_corners);
                        holder.setOnClickListener(R.id.reminder_tv,new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The flag is read again when the button is tapped, so the confirm
                                // dialog opens only while this order still reads 0.
                                if (s.getReminder().equals("0")) {
                                    new AlertDialog.Builder(getActivity())
                                            .setTitle("提示")
                                            .setMessage("确认催单吗?")
                                            .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Confirming sends the reminder request for this
                                                    // order's id.
                                                    getUserReminder(s.getId(), position);
                                                }
                                            })
                                            .setNegativeButton("取消", null)
                                            .show();
                                }
                            }
                        });
                    }else {
                        holder.setVisible(R.id.reminder_tv, false);
                    }
                }else {
                    holder.setVisible(R.id.reminder_tv, true);
                    holder.setText(R.id.reminder_tv, "已催单");
                    holder.setBackgroundRes(R.id.reminder_tv,R.drawable.gray_corners);
                    // A recycled row may still hold the listener of another order's reminder.
                    holder.setOnClickListener(R.id.reminder_tv, null);
                }
                holder.setText(R.id.state_tv,state);
                // Glide is tied to this fragment, so the load follows its lifecycle; the shop
                // placeholder image shows while loading and also when loading fails.
                Glide.with(OutSellOrderFragment.this).load(s.getPic()).error(R.mipmap.take_out_business).placeholder(R.mipmap.take_out_business).into((ImageView) holder.getView(R.id.pic_iv));
                holder.setOnClickListener(R.id.click_ll,new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the detail screen with the shop id as an extra and the whole order
                        // as a Serializable under ORDER_ENTITY, both read from mData by position
                        // at tap time.
                        Intent intent=new Intent(getActivity(),OutSellOrderDetailActivity.class);
                        intent.putExtra("shop_id", mData.get(position).getShop_id());
                        Bundle bundle=new Bundle();
                        bundle.putSerializable("ORDER_ENTITY",mData.get(position));
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
            }
        };
        mAdapter=new EmptyWrapper<>(adapter);
        mAdapter.setEmptyView(R.layout.empty_view);

        mRecyclerView.setAdapter(mAdapter);
        go_login_lin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().startActivity(new Intent(getActivity(),LoginActivity.class));
            }
        });
    }

    //用户催单方法
    private void getUserReminder(String id, final int i){
        // The progress dialog is dismissed in onAfter, which runs once the request has ended in
        // either onError or onResponse.
        PRogDialog.showProgressDialog(getActivity(),"催单中");
        AppAction.getInstance().user_reminder(id, new JsonCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(getActivity(), "网络不给力", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(BaseJsonEntity response, int id) {
                // A code of "200" means success: a refresh reloads the list from page 1, so this
                // order comes back with its new reminder value. Any other code shows the server's
                // message.
                if (response.getCode().equals("200")){
                    PRogDialog.ProgressDialogDismiss();
                    Toast.makeText(getActivity(), "催单成功", Toast.LENGTH_SHORT).show();
                    mRefreshLayout.beginRefreshing();
                }else {
                    Toast.makeText(getActivity(), response.getMessage(), Toast.LENGTH_SHORT).show();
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
    public void onResume() {
        super.onResume();
        // This runs on every resume, so coming back from the login or detail screen reloads the
        // list from the first page.
        if(WXApplication.UserPF.readLogin()) {
            go_login_lin.setVisibility(View.GONE);
            mRefreshLayout.setVisibility(View.VISIBLE);
            mRefreshLayout.beginRefreshing();
        }else {
            //未登陆，隐藏列表，显示登陆按钮
            go_login_lin.setVisibility(View.VISIBLE);
            mRefreshLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
       // List is cleared before the request, so it stays empty until the first page arrives.
       // The adapter is told at once, so no row of the old list is tapped or scrolled meanwhile.
       page=1;
        mData.clear();
        mAdapter.notifyDataSetChanged();
        getData();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // The page is raised before the request is sent. Returning true tells the layout that more
        // is loading, so it keeps the footer shown until endLoadingMore is called in getData's
        // onAfter.
        page++;
        getData();
        return true;
    }


    private void getData() {
        PRogDialog.showProgressDialog(getActivity(),"加载中...");
        // The page is sent as a decimal string; for example, page 3 is sent as "3".
        AppAction.getInstance().takeout_user_order(""+page, new JsonCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // A network error only shows a toast; onAfter still ends the refresh or load-more
                // and closes the dialog.
                Toast.makeText(getActivity(), "网络不给力", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(BaseJsonEntity response, int id) {
                //订单列表
                List<OutSellOrderEntity>data = FastJsonUtils.getObjectsList(response.getObj(), OutSellOrderEntity.class);
                // Each page's orders are appended after those already in mData, so load-more
                // extends the list. A null or empty page adds nothing and tells the user there are
                // no more orders.
                if (data!=null){
                    mData.addAll(data);
                }
                if (data==null||data.size()==0){
                    Toast.makeText(getActivity(), "没有更多了", Toast.LENGTH_SHORT).show();
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                // Both end calls are made whichever gesture started the request, which stops the
                // header or footer animation that is running.
                mRefreshLayout.endRefreshing();
                mRefreshLayout.endLoadingMore();
                PRogDialog.ProgressDialogDismiss();
            }
        });
    }
}
