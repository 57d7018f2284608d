/*
 * Fills a shop's info panel. After the views are bound, it shows a progress dialog the user cannot
 * cancel and gets the device location. It then requests the shop description for that position and
 * for the shop id found in the host activity's intent. Fields of the desc object fill the address,
 * delivery mode, coupon and phone text views, each only when the field is present and non-empty.
 * The open state comes from the intent's shop_is_open flag, not from the response.
 */
package com.obtavan.jinzaizhijianwaimai.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.trinea.android.common.util.ToastUtils;

import com.obtavan.jinzaizhijianwaimai.R;
import com.obtavan.jinzaizhijianwaimai.action.AppAction;
import com.obtavan.jinzaizhijianwaimai.app.JsonCallback;
import com.obtavan.jinzaizhijianwaimai.util.LocationUtil;
import com.obtavan.jinzaizhijianwaimai.weight.PRogDialog;
import com.zhy.http.okhttp.entity.BaseJsonEntity;
import com.zhy.http.okhttp.utils.FastJsonUtils;

import okhttp3.Call;

/**
 * 插入外卖的商家介绍fragment
 */

public class OutSellShopInfoFragment extends Fragment {

    private TextView shop_is_open_txt,shop_tel_txt,shop_address_txt,
            shop_favorable_txt,shop_peisong_txt,shop_coupon_txt;

    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_outsell_shopinfo, container,false);
        initView(view);
        // initView runs before initData so that the text views are bound before any callback
        // writes to them.
        initData();
        return view;
    }

    private void initData() {
        // The callbacks may come after the fragment has left its activity (getActivity() is then
        // null), so they use the activity it was created in.
        final Activity activity = getActivity();
        // This dialog cannot be cancelled by the user. It is dismissed in the request's onAfter,
        // or when the location fails.
        PRogDialog.showProgressDialog_noCancel(activity,"加载中...");
        LocationUtil.getLocation(new LocationUtil.OnGetLocationLis() {
            @Override
            public void OnSuccess(double lng, double lat, String address) {
                // Coordinates go latitude first, then longitude, both as strings, followed by the
                // shop id from the activity's intent and a fixed "0".
                AppAction.getInstance().takeout_shop_desc(""+lat,""+lng,activity.getIntent().getStringExtra("shop_id"),"0", new JsonCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.show(activity,"网络不给力~");
                    }

                    @Override
                    public void onResponse(BaseJsonEntity response, int id) {
                        if (response.getCode().equals("200")){
                            //数据加载成功，解析json并进行赋值
                            String desc = FastJsonUtils.getStr(response.getObj(), "desc");
                            if (desc!=null&&!desc.equals("")){
                                String address=FastJsonUtils.getStr(desc,"address");
                                if (address!=null&&!address.equals("")){
                                    shop_address_txt.setText(address);//商家地址
                                }
                                String distribution=FastJsonUtils.getStr(desc,"distribution");
                                if (distribution!=null&&!distribution.equals("")){
                                    // distribution "1" shows "指间配送", "2" shows "商家配送" and
                                    // any other value "免配送费".
                                    if (distribution.equals("1")){
                                        shop_peisong_txt.setText("指间配送");//配送方式
                                    }else if (distribution.equals("2")){
                                        shop_peisong_txt.setText("商家配送");//配送方式
                                    }else {
                                        shop_peisong_txt.setText("免配送费");//配送方式
                                    }
                                }
                                //是否在营业
                                boolean is_open = activity.getIntent().getBooleanExtra("shop_is_open", false);
                                if (is_open){
                                    shop_is_open_txt.setText("店铺营业中");//店铺营业状态
                                }else {
                                    shop_is_open_txt.setText("店铺休息中");//店铺营业状态
                                }
                                String name=FastJsonUtils.getStr(desc,"name");
                                if (name!=null&&!name.equals("")){
                                    // name fills the coupon line, while name2 below fills the
                                    // favorable line.
                                    shop_coupon_txt.setText(name);//商家优惠券
                                }
                                String name2=FastJsonUtils.getStr(desc,"name2");
                                if (name2!=null&&!name2.equals("")){
                                    shop_favorable_txt.setText(name2);
                                }
                                String shop_tel=FastJsonUtils.getStr(desc,"shop_tel");
                                if (shop_tel!=null&&!shop_tel.equals("")){
                                    shop_tel_txt.setText(shop_tel);//电话
                                }
                            }
                        }else{
                            ToastUtils.show(activity,response.getMessage());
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
            public void OnFail() {
                // Without a location no request is made and onAfter never runs, so the dialog has
                // to be closed here.
                PRogDialog.ProgressDialogDismiss();
                ToastUtils.show(activity,"定位失败，请检查网络设置或定位权限是否开启");
            }
        },true);
    }

    private void initView(View view) {
        shop_is_open_txt = (TextView) view.findViewById(R.id.shop_is_open_txt);
        shop_tel_txt = (TextView) view.findViewById(R.id.shop_tel_txt);
        shop_address_txt = (TextView) view.findViewById(R.id.shop_address_txt);
        shop_favorable_txt = (TextView) view.findViewById(R.id.shop_favorable_txt);
        shop_peisong_txt = (TextView) view.findViewById(R.id.shop_peisong_txt);
        shop_coupon_txt = (TextView) view.findViewById(R.id.shop_coupon_txt);
    }
}
