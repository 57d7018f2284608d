/*
 * Shows the user's vouchers in a pull-to-refresh list and, when a shop id is passed in, lets the
 * user pick one for an order. Each resume starts a refresh, which clears mData and reloads it from
 * the my_vouchers request. With a shop id, every row goes through checkVouchersUser, which reads
 * order amounts from the launching intent, grays out vouchers that fail, and stores the failure
 * text in canNotUseVoucherReason for the tap handler. A choice goes back to the caller with result
 * code 1 and an extra naming the picked voucher, no voucher, or the new-user discount.
 */
package com.obtavan.jinzaizhijianwaimai.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.trinea.android.common.util.TimeUtils;

import com.obtavan.jinzaizhijianwaimai.R;
import com.obtavan.jinzaizhijianwaimai.action.AppAction;
import com.obtavan.jinzaizhijianwaimai.app.JsonCallback;
import com.obtavan.jinzaizhijianwaimai.app.WXApplication;
import com.obtavan.jinzaizhijianwaimai.entity.OutSellVouchersEntity;
import com.obtavan.jinzaizhijianwaimai.weight.PRogDialog;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.adapter.recyclerview.wrapper.EmptyWrapper;
import com.zhy.http.okhttp.entity.BaseJsonEntity;
import com.zhy.http.okhttp.utils.FastJsonUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class OutSellVouchersActivity extends Activity implements BGARefreshLayout.BGARefreshLayoutDelegate {
    private LinearLayout back_layout;
    private TextView center_title_txt;
    private BGARefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private EmptyWrapper mAdapter;
    private List<OutSellVouchersEntity> mData;
    public static final String SHOP_ID = "SHOP_ID";//店铺id，不为空时按下单店铺校验代金券能否使用
    public static final String IS_SHOW_BTN = "IS_SHOW_BTN";//底部是否显示“不使用优惠券”按钮
    public static final String ORDER_MONEY = "ORDER_MONEY";//订单金额
    private Button mNotUseBtn;//底部“不使用”按钮
    private LinearLayout newUser_lin;//新用户代金券
    private boolean isHaveTejiaGoods = false;//订单小计里面是否包含特价商品
    /**
     * Written by checkVouchersUser on every failing branch and read by the row tap handler right
     * after a fresh check, so it always holds the reason for the voucher just tapped.
     */
    private String canNotUseVoucherReason = "";//不能使用该优惠券的理由
    /**
     * Both stay null when the launching intent lacks them; a null or empty shopId switches the
     * adapter to browse-only mode.
     */
    private String shopId, order_money;
    private TextView newUser_txt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outsell_vouchers);
        initView();
    }

    private void initView() {
        // Without this extra the list only displays vouchers and taps do nothing.
        if (getIntent().getStringExtra(SHOP_ID) != null) {
            shopId = getIntent().getStringExtra(SHOP_ID);
        }
        mNotUseBtn = (Button) findViewById(R.id.not_use_btn);
        newUser_lin = (LinearLayout) findViewById(R.id.newUser_lin);
        // The is_new_user check below runs afterwards and decides newUser_lin's final visibility,
        // so this branch effectively only reveals the "not use" button.
        if (getIntent().getBooleanExtra(IS_SHOW_BTN, false)) {
            mNotUseBtn.setVisibility(View.VISIBLE);
            newUser_lin.setVisibility(View.GONE);
        }

        if (getIntent().getBooleanExtra("is_new_user", false)) {
            newUser_lin.setVisibility(View.VISIBLE);
        } else {
            newUser_lin.setVisibility(View.GONE);
        }
        if (getIntent().getStringExtra(ORDER_MONEY) != null) {
            order_money = getIntent().getStringExtra(ORDER_MONEY);
        }
        isHaveTejiaGoods = getIntent().getBooleanExtra("isHaveTejiaGoods", false);
        mData = new ArrayList<>();
        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.refreshLayout);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        back_layout = (LinearLayout) findViewById(R.id.back_layout);
        center_title_txt = (TextView) findViewById(R.id.center_title_txt);
        newUser_txt = (TextView) findViewById(R.id.newUser_txt);
        center_title_txt.setText("我的代金券");


        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        back_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Registering the delegate makes beginRefreshing in onResume call
        // onBGARefreshLayoutBeginRefreshing.
        mRefreshLayout.setDelegate(this);
        mRefreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(this, true));
        mNotUseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent();
                mIntent.putExtra("no_use", "不使用");
                // Result code 1 is shared by all three choices; the caller tells them apart by
                // which extra is present: "no_use", "entity" or "new_user".
                setResult(1, mIntent);
                finish();
            }
        });
        // The adapter keeps a reference to mData itself, so getData's addAll followed by
        // notifyDataSetChanged is enough to update the rows.
        RecyclerView.Adapter adapter = new CommonAdapter<OutSellVouchersEntity>(this, R.layout.out_sell_vouvhers_item1, mData) {
            @Override
            protected void convert(ViewHolder holder, final OutSellVouchersEntity s, final int position) {
                // Holders are recycled, so the check mark is cleared first and shown again only
                // for the preselected usable voucher.
                holder.setVisible(R.id.isChoosen_img, false);
                // Selection mode: usability is computed per row against the order, not taken from
                // the server's isUse flag.
                if (shopId != null && !shopId.equals("")) {
                    if (checkVouchersUser(s)) {
                        holder.setTextColorRes(R.id.price_tv, R.color.red);
                        holder.setTextColorRes(R.id.full_reduction_tv, R.color.theme_yellow);
                        holder.setTextColorRes(R.id.name_tv, R.color.theme_black);
                        holder.setTextColorRes(R.id.price_tv, R.color.red);
                        // The vouchersID extra marks the voucher already chosen for this order; a
                        // voucher that no longer passes the check gets no mark.
                        String vouchersID = getIntent().getStringExtra("vouchersID");
                        if (vouchersID != null && !vouchersID.equals("") && vouchersID.equals(s.getId())) {
                            holder.setVisible(R.id.isChoosen_img, true);
                        }
                    } else {
                        holder.setTextColorRes(R.id.price_tv, R.color.text_gray);
                        holder.setTextColorRes(R.id.full_reduction_tv, R.color.text_gray);
                        holder.setTextColorRes(R.id.name_tv, R.color.text_gray);
                        holder.setTextColorRes(R.id.price_tv, R.color.text_gray);
                    }
                    holder.setText(R.id.price_tv, s.getPrice());
                    // Type "1" is treated as a platform voucher valid in every shop; any other
                    // type shows the voucher's own shop name.
                    if (s.getType().equals("1")) {
                        holder.setText(R.id.name_tv, "示例平台通用代金券");
                        holder.setText(R.id.state_tv, "所有店铺通用");
                    } else {
                        holder.setText(R.id.name_tv, s.getShopName());
                        holder.setText(R.id.state_tv, "仅限本商家使用");
                    }
                    holder.setText(R.id.date_tv, TimeUtils.data(s.getDate()));
                    holder.setText(R.id.full_reduction_tv, "满" + s.getFullPrice() + "可用");
                    holder.setOnClickListener(R.id.click_ll, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The check runs again on tap, which refreshes canNotUseVoucherReason;
                            // if it passes, the whole entity goes back as a Serializable.
                            if (checkVouchersUser(s)) {
                                Intent mIntent = new Intent();
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("entity", s);
                                mIntent.putExtras(bundle);
                                setResult(1, mIntent);
                                finish();
                            } else if (!canNotUseVoucherReason.equals("")) {
                                Toast.makeText(mContext, canNotUseVoucherReason, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else {
                    // Browse mode colours rows only by the server's isUse flag, and the empty
                    // click listener makes taps do nothing.
                    if (s.isUse()) {
                        holder.setTextColorRes(R.id.price_tv, R.color.red);
                        holder.setTextColorRes(R.id.full_reduction_tv, R.color.theme_yellow);
                        holder.setTextColorRes(R.id.name_tv, R.color.theme_black);
                        holder.setTextColorRes(R.id.price_tv, R.color.red);
                    } else {
                        holder.setTextColorRes(R.id.price_tv, R.color.text_gray);
                        holder.setTextColorRes(R.id.full_reduction_tv, R.color.text_gray);
                        holder.setTextColorRes(R.id.name_tv, R.color.text_gray);
                        holder.setTextColorRes(R.id.price_tv, R.color.text_gray);
                    }
                    holder.setText(R.id.price_tv, s.getPrice());
                    holder.setText(R.id.date_tv, TimeUtils.data(s.getDate()));
                    holder.setText(R.id.full_reduction_tv, "满" + s.getFullPrice() + "可用");
                    if (s.getType().equals("1")) {
                        holder.setText(R.id.name_tv, "示例平台通用代金券");
                        holder.setText(R.id.state_tv, "所有店铺通用");
                    } else {
                        holder.setText(R.id.name_tv, s.getShopName());
                        holder.setText(R.id.state_tv, "仅限本商家使用");
                    }
                    holder.setOnClickListener(R.id.click_ll, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                }
            }
        };
        // EmptyWrapper shows R.layout.empty_view while mData is empty; notifications go to the
        // wrapper, not the inner adapter.
        mAdapter = new EmptyWrapper<>(adapter);
        mAdapter.setEmptyView(R.layout.empty_view);
        mRecyclerView.setAdapter(mAdapter);
        newUser_lin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent();
                mIntent.putExtra("new_user", "新用户");
                setResult(1, mIntent);
                finish();
            }
        });
    }

    /**
     * Checks run in order: city, expiry, new-user conflict, shop, then amounts, and the first
     * failure sets the reason. Example: order_money 50, fullPrice 30, offer "1", reduction "0",
     * manjian value 5, yuanjiaGoodsPrice 40 gives canUseY1 true then false (manjian > 0 with
     * reduction "0"). canUseY2 is false (40 ≥ 30, but reduction "0" and manjian ≠ 0), and the
     * reason is the sharing one because 50 reached 30.
     */
    private boolean checkVouchersUser(OutSellVouchersEntity s) {
        boolean canUse;
        // The prices come from the intent as strings and are parsed on every call, once per bound
        // row and again on each tap.
        Double tejiaGoodsPrice = Double.valueOf(getIntent().getStringExtra("tejiaGoodsPrice"));
        double yuanjiaGoodsPrice = Double.valueOf(getIntent().getStringExtra("yuanjiaGoodsPrice"));
        boolean isFullPrice = true;//小计金额是否达到代金券满减金额
        //判断是否在本城市
        if (s.getCityid().equals("0") || s.getCityid().equals(WXApplication.UserPF.readUserCityId())) {
            //判断代金券是否过期
            if (Long.parseLong(s.getDate()) > System.currentTimeMillis() / 1000) {
                //判断能否与新人立减同时使用
                if (!getIntent().getBooleanExtra("is_new_user", false)) {
                    //判断是否为下单店铺
                    if (s.getShop_id().equals(shopId) || s.getType().equals("1")) {
                        //判断能否与全店满减共享
                        boolean canUseY1 = false;//小计金额可使用
                        boolean canUseY2 = false;//原价可使用
                        // Path Y1 uses the order subtotal: it needs the threshold, offer "1", and
                        // it is cancelled when a positive manjian amount exists and reduction is
                        // "0".
                        if (Double.valueOf(order_money) >= Double.valueOf(s.getFullPrice())) {//小计金额大于等于代金券满减的金额
                            if (s.getOffer().equals("1")) {//如果能与满减共享
                                canUseY1 = true;
                                // The manjianPrice extra is parsed from its third character
                                // onward, skipping the first two characters.
                                if (Double.valueOf(getIntent().getStringExtra("manjianPrice").substring(2, getIntent().getStringExtra("manjianPrice").length())) > 0 && s.getReduction().equals("0")){
                                    canUseY1=false;
                                }
                            }
                        } else {
                            isFullPrice = false;
                        }
                        //与特价共享
                        if (yuanjiaGoodsPrice >= Double.valueOf(s.getFullPrice())) {//如果原价商品金额达到满减金额
                            if (s.getReduction().equals("1")) {
                                canUseY2 = true;
                            }else {
                                if (Double.valueOf(getIntent().getStringExtra("manjianPrice").substring(2, getIntent().getStringExtra("manjianPrice").length()))==0) {
                                    canUseY2 = true;
                                }
                            }
                        }
                        if (canUseY1 || canUseY2) {
                            canUse = true;
                        } else {
                            // isFullPrice is false only when the subtotal missed the threshold,
                            // which picks between the two failure texts.
                            if (isFullPrice) {
                                canNotUseVoucherReason="不与满减共享或不与特价商品共享";
                            } else {
                                canNotUseVoucherReason="未达到满减金额";
                            }
                            canUse = false;
                        }
                    } else {
                        canNotUseVoucherReason = "非下单商家不可使用";
                        canUse = false;
                    }
                } else {
                    canNotUseVoucherReason = "优惠券不能与新人立减优惠同时使用";
                    canUse = false;
                }

            } else {
                canNotUseVoucherReason = "该优惠券已过期！";
                canUse = false;
            }
        } else {
            canNotUseVoucherReason = "当前城市不可使用该优惠券";
            canUse = false;
        }
        return canUse;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on every resume reloads the list each time the screen returns to the
        // foreground.
        mRefreshLayout.beginRefreshing();
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Clearing before the request keeps repeated refreshes from appending duplicate vouchers.
        mData.clear();
        mAdapter.notifyDataSetChanged();
        getData();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Returning false keeps pull-up loading from starting; the whole list comes from one
        // request.
        return false;
    }

    private void getData() {
        PRogDialog.showProgressDialog(OutSellVouchersActivity.this, "加载中...");
        AppAction.getInstance().my_vouchers(new JsonCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(OutSellVouchersActivity.this, "网络不给力", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(BaseJsonEntity response, int id) {
                List<OutSellVouchersEntity> list = FastJsonUtils.getObjectsList(response.getObj(), OutSellVouchersEntity.class);
                mData.addAll(list);
                // An empty response leaves the empty view showing and adds a toast.
                if (list == null || list.size() == 0) {
                    Toast.makeText(OutSellVouchersActivity.this, "没有更多了", Toast.LENGTH_SHORT).show();
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onAfter(int id) {
                // Ends both the progress dialog and the refresh header when the request finishes,
                // after a response or after an error.
                super.onAfter(id);
                PRogDialog.ProgressDialogDismiss();
                mRefreshLayout.endRefreshing();
            }
        });
    }

}
