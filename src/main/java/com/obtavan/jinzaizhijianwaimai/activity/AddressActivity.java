/*
 * Lists the user's saved delivery addresses and lets them add, edit, delete, or choose one as the
 * default. Every onResume starts a BGARefreshLayout refresh, whose delegate callback reloads the
 * whole list from the server into mData and the adapter, so returning from AddAddressActivity
 * shows any change. Tapping an item opens a popup to edit it or make it the default; a long press
 * asks to delete it. Choosing a default saves its fields through WXApplication.UserPF and, when
 * the screen was opened from the cart checkout, closes it.
 */
package com.obtavan.jinzaizhijianwaimai.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.trinea.android.common.util.ToastUtils;

import com.obtavan.jinzaizhijianwaimai.R;
import com.obtavan.jinzaizhijianwaimai.action.AppAction;
import com.obtavan.jinzaizhijianwaimai.adapter.AddressAdapter;
import com.obtavan.jinzaizhijianwaimai.app.JsonCallback;
import com.obtavan.jinzaizhijianwaimai.app.WXApplication;
import com.obtavan.jinzaizhijianwaimai.entity.AddressEntity;
import com.zhy.http.okhttp.entity.BaseJsonEntity;
import com.zhy.http.okhttp.utils.FastJsonUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 地址管理
 */
public class AddressActivity extends AppCompatActivity implements View.OnClickListener, BGARefreshLayout.BGARefreshLayoutDelegate {


    private LinearLayout back_layout;
    private TextView center_title_txt;
    private RecyclerView mRecyclerView;
    private BGARefreshLayout mRefreshLayout;
    private AddressAdapter mAdapter;
    /**
     * Backing list shared with AddressAdapter; it is cleared and refilled in place so the adapter
     * keeps the same reference.
     */
    private List<AddressEntity> mData;
    private Context context;

    /**
     * Reset to 1 on each refresh; the list request itself takes no page argument.
     */
    private int page = 1;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);
        context = this;

        initView();
        initData();

    }

    private void initView() {


        back_layout = (LinearLayout) findViewById(R.id.back_layout);

        center_title_txt = (TextView) findViewById(R.id.center_title_txt);
        center_title_txt.setText("地址管理");


        addAddressTv = (TextView) findViewById(R.id.add_address_tv);
        mRecyclerView = (RecyclerView) findViewById(R.id.address_rv);
        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.m_refreshLayout);

        // This activity is the delegate, so beginRefreshing calls back into
        // onBGARefreshLayoutBeginRefreshing.
        mRefreshLayout.setDelegate(this);
        // 设置下拉刷新和上拉加载更多的风格
        mRefreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(this, true));


    }

    private void initData() {
        back_layout.setOnClickListener(this);
        addAddressTv.setOnClickListener(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mData = new ArrayList<>();
        mAdapter = new AddressAdapter(this, mData);
        mRecyclerView.setAdapter(mAdapter);


        mAdapter.setOnItemClickListener(new AddressAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                showPop(position);

            }

            @Override
            public void onItemLongClick(View view, int position) {
                /**
                 * 这里加上一个删除操作
                 */
                new AlertDialog.Builder(AddressActivity.this).setTitle("提示").setMessage("确认删除吗？").setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    // The button labelled 取消 sits in the positive slot and only closes the dialog;
                    // the negative one labelled 确定 runs the delete.
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                }).setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The same address call with type "3" deletes by the item's id; the other
                        // text fields are passed as the fixed string "1".
                        AppAction.getInstance().getAddress(WXApplication.UserPF.readUserId(), "1", "1", "1", "1", "1", "1", mData.get(position).getId(), "3", new JsonCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                Toast.makeText(AddressActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onResponse(BaseJsonEntity response, int id) {
                                // Any response, whatever its code, restarts a refresh, so the list
                                // shows what the server now holds.
                                mRefreshLayout.beginRefreshing();
                            }
                        });
                    }
                }).create().show();


            }
        });
    }

    /**
     * Most recent popup; each showPop builds a new one and replaces this reference.
     */
    private PopupWindow window;
    private TextView addAddressTv;

    private void showPop(final int position) {


        View layout_pop = getLayoutInflater().inflate(R.layout.address_pop_xml, null);
        final TextView edit_address = (TextView) layout_pop.findViewById(R.id.edit_address);
        final TextView set_address = (TextView) layout_pop.findViewById(R.id.set_address);


        edit_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // The popup is dismissed before leaving so it is not still covering the list when
                // this screen returns.
                if (window != null && window.isShowing()) {
                    window.dismiss();
                }


                Intent intent = new Intent(AddressActivity.this, AddAddressActivity.class);


                Bundle bundle = new Bundle();  //创建Bundle对象

                bundle.putSerializable(AddAddressActivity.ADDRESS, mData.get(position));      //装入数据

                intent.putExtras(bundle);  //为Intent对象添加Bundle


                // Started without a result request; the edited address appears through the
                // onResume refresh when this screen comes back.
                startActivity(intent);


            }
        });


        set_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // The stored default address joins the area and detail text with no separator,
                // e.g. area "A" and detail "B" give "AB".
                WXApplication.UserPF.saveUserAddress(mData.get(position).getAddress() + mData.get(position).getDetailedAddress());
                WXApplication.UserPF.saveUserAddressId(mData.get(position).getId());
                WXApplication.UserPF.saveUserAddressName(mData.get(position).getName());
                WXApplication.UserPF.saveUserAddressPhone(mData.get(position).getPhone());
                WXApplication.UserPF.saveUserLocationLat(mData.get(position).getLat());
                WXApplication.UserPF.saveUserLocationLon(mData.get(position).getLng());



                ToastUtils.show(context, "已设置默认地址");

                if (window != null && window.isShowing()) {
                    window.dismiss();
                }


                // 标示是购物车结算界面导航过来的
                if(AddressActivity.this.getIntent().getStringExtra("is_shoppingJiesuan_come")!=null){
                    // Only when the caller set the is_shoppingJiesuan_come extra does choosing a
                    // default also close this screen, returning to checkout.
                    AddressActivity.this.finish();
                }


            }
        });


        // The popup is full-screen and focusable, so it receives key events such as back while it
        // is shown.
        window = new PopupWindow(layout_pop, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setOutsideTouchable(true);
        window.setFocusable(true);
        window.update();


        // back_layout only supplies the window token; the popup itself is centred on the screen.
        window.showAtLocation(back_layout, Gravity.CENTER, 0, 0);


    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.add_address_tv:

                // The new address shows up after returning, through the onResume refresh.
                startActivityForResult(new Intent(this, AddAddressActivity.class), 25);
                break;
            case R.id.back_layout:
                this.finish();
                break;
            default:
                break;
        }
    }


    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        page = 1;
        getAddressData();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {

        // Returning false turns down load-more, so the list is only ever loaded whole.
        return false;
    }

    private void getAddressData() {
        // Type "4" fetches the user's full address list; the remaining fields are sent as the
        // fixed string "1".
        AppAction.getInstance().getAddress(WXApplication.UserPF.readUserId(), "1", "1", "1", "1", "1", "1", "1", "4", new JsonCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(context, "网络错误", Toast.LENGTH_SHORT).show();
                mRefreshLayout.endRefreshing();
            }

            @Override
            public void onResponse(BaseJsonEntity response, int id) {

                // The response object is parsed as a list of AddressEntity that replaces the old
                // contents. endRefreshing runs on both the error and response paths, so the
                // spinner stops either way.
                mData.clear();
                List<AddressEntity> list = FastJsonUtils.getObjectsList(response.getObj(), AddressEntity.class);
                mData.addAll(list);
                mAdapter.notifyDataSetChanged();
                mRefreshLayout.endRefreshing();
            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();
        // This also runs on first display, so it is what loads the list initially; initData only
        // sets the list up empty.
        mRefreshLayout.beginRefreshing();
    }


}
