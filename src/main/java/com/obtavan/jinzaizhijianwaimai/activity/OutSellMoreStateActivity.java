/*
 * Shows one order's status history as a list and, when the SHOW_MAP extra is true, an AMap map
 * with a courier marker plus a shop or user marker chosen by order type. getData sends two
 * requests: one for the courier position, drawn on the map, and one for the history list. onResume
 * runs getData once and starts a background thread that, every user_seconds seconds, posts to a
 * main-thread handler, which calls getData again. The isUpdateMap flag is shared by that thread,
 * the handler and the lifecycle methods, and onPause clears it to stop polling. onStart asks for
 * location, storage and phone-state permissions on API 23 and up.
 */
package com.obtavan.jinzaizhijianwaimai.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.util.TimeUtils;
import cn.trinea.android.common.util.ToastUtils;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.obtavan.jinzaizhijianwaimai.R;
import com.obtavan.jinzaizhijianwaimai.action.AppAction;
import com.obtavan.jinzaizhijianwaimai.app.JsonCallback;
import com.obtavan.jinzaizhijianwaimai.entity.OutSellMoreStateEntity;
import com.obtavan.jinzaizhijianwaimai.entity.OutSellOrderEntity;
import com.obtavan.jinzaizhijianwaimai.util.BitmapUtil;
import com.obtavan.jinzaizhijianwaimai.util.LocationUtil;
import com.obtavan.jinzaizhijianwaimai.weight.PRogDialog;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.adapter.recyclerview.wrapper.EmptyWrapper;
import com.zhy.http.okhttp.entity.BaseJsonEntity;
import com.zhy.http.okhttp.network.ApiUrl;
import com.zhy.http.okhttp.utils.FastJsonUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class OutSellMoreStateActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Intent extra keys. ORDER_ID selects the history list, ORDER_ENTITY carries the order whose
     * type and coordinates getData reads, and SHOW_MAP decides both whether the map is shown and
     * whether polling runs.
     */
    public static final String ORDER_ID = "ORDER_ID";
    public static final String ORDER_ENTITY = "ORDER_ENTITY";
    public static final String SHOW_MAP = "SHOW_MAP";
    private LinearLayout back_layout;
    private TextView center_title_txt;
    /**
     * Replaced in onCreate by the ORDER_ID extra, which is null when the extra is absent. It is
     * sent as-is to marki_order_more.
     */
    private String orderId = "0";
    private Context context;
    private RecyclerView mRecyclerView;
    private OutSellOrderEntity entity;
    private MapView mMapView = null;
    private AMap aMap;
    private MyLocationStyle myLocationStyle;
    /**
     * Set to true by goThreadToUpdateMapLocation and set to false by onPause and onDestroy. It is
     * read both on the polling thread and in the handler.
     */
    private boolean isUpdateMap;
    /** The polling thread started by the last onResume; onPause interrupts it. */
    private Thread updateMapThread;
    /**
     * Created on the main thread while the activity is constructed, so it is bound to the main
     * looper. Each tick from the polling thread reruns getData here, where views and the map may
     * be touched; a tick that arrives after onPause is dropped.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isUpdateMap) {
                getData();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BitmapUtil.init();
        setContentView(R.layout.activity_out_sell_more_state);
        orderId = getIntent().getStringExtra(ORDER_ID);
        context = this;
        entity = (OutSellOrderEntity) getIntent().getSerializableExtra(ORDER_ENTITY);
        initView();
        mMapView = (MapView) findViewById(R.id.map);
        // The AMap MapView must receive the activity lifecycle calls. onResume, onPause and
        // onDestroy forward the remaining ones.
        mMapView.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra(SHOW_MAP, false)) {
            mMapView.setVisibility(View.VISIBLE);
            // aMap is only obtained when the map is shown, so it stays null on the other path.
            if (aMap == null) {
                aMap = mMapView.getMap();
                aMap.showIndoorMap(true);
            }
            myLocationStyle = new MyLocationStyle();
            // The style's 5000 ms interval applies to the my-location layer, but that layer is
            // switched off next. Markers come only from getData.
            myLocationStyle.interval(5000);
            aMap.setMyLocationStyle(myLocationStyle);
            aMap.setMyLocationEnabled(false);
        } else {
            mMapView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
        // Loads at once instead of waiting for the first tick of the polling thread.
        getData();
        goThreadToUpdateMapLocation();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
        // Polling stops while the screen is not shown; onResume starts a new thread.
        isUpdateMap = false;
        if (updateMapThread != null) {
            updateMapThread.interrupt();
        }
    }

    /*开启线程来定时获取骑手位置*/
    public void goThreadToUpdateMapLocation() {
        isUpdateMap = true;
        // user_seconds is read as whole seconds and turned into milliseconds for Thread.sleep. For
        // example, "5" gives 5000 ms.
        final long updateSeconds = Long.valueOf(ApiUrl.getInstance().getApi("user_seconds")) * 1000;
        // isUpdateMap is set even without a map, but no thread is started on that path, so no
        // ticks arrive.
        if (getIntent().getBooleanExtra(SHOW_MAP, false)) {
            updateMapThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Each tick sleeps first and then posts. The loop stops after 10000 ticks,
                    // once isUpdateMap is cleared, or when onPause interrupts the thread.
                    for (int i = 0; i < 10000; i++) {
                        if (!isUpdateMap) {
                            break;
                        }
                        try {
							/*按user_seconds配置的间隔更新地图*/
                            Thread.sleep(updateSeconds, 0);
                            // The handler ignores the message code, so any message triggers
                            // getData. At a 5 s interval, 10000 ticks last about 50000 s.
                            handler.sendEmptyMessage(1);
                        } catch (InterruptedException e) {
                            break;
                        }
                    }
                }
            });
            updateMapThread.start();
        }
    }

    /*释放标志位*/
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the flag here makes the handler drop a tick that is already queued.
        isUpdateMap = false;
        mMapView.onDestroy();
    }

    /*请求权限*/
    @Override
    protected void onStart() {
        super.onStart();
        // Holds only the permissions not yet granted. They are requested with code 0.
        List<String> permissions = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && isNeedRequestPermissions(permissions)) {
            requestPermissions(permissions.toArray(new String[permissions.size()]), 0);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_layout:
                finish();
                break;

            default:
                break;
        }
    }

    private boolean isNeedRequestPermissions(List<String> permissions) {
        addPermission(permissions, Manifest.permission.ACCESS_FINE_LOCATION);
        addPermission(permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        addPermission(permissions, Manifest.permission.READ_PHONE_STATE);
        // True when at least one of the three permissions is missing.
        return permissions.size() > 0;
    }

    private void addPermission(List<String> permissionsList, String permission) {

        // The SDK check is repeated because checkSelfPermission exists only from API 23 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
        }
    }

    private void initView() {
        back_layout = (LinearLayout) findViewById(R.id.back_layout);
        center_title_txt = (TextView) findViewById(R.id.center_title_txt);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        center_title_txt.setText("更多状态");
        back_layout.setOnClickListener(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * The two requests are sent independently, and either may finish first. One progress dialog is
     * shown, and only the courier request's onAfter dismisses it.
     */
    public void getData() {
        PRogDialog.showProgressDialog(context, "加载中...");
        // The courier id is read straight from the intent under "peisongyuan_id".
        AppAction.getInstance().obtain_marki(getIntent().getStringExtra("peisongyuan_id"), new JsonCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.show(context, "网络不给力~");
            }

            @Override
            public void onResponse(BaseJsonEntity response, int id) {
                // Only the code "200" counts as success. On any other code the map is left
                // untouched.
                boolean success = response.getCode().equals("200");
                try {
                    if (success) {
                        /*骑手的位置*/
                        double qishou_lat = Double.valueOf(FastJsonUtils.getStr(response.getObj(), "lat"));
                        double qishou_lon = Double.valueOf(FastJsonUtils.getStr(response.getObj(), "lan"));
						/*百度坐标转高德坐标*/
                        double[] changeBsiduMapToGaode_qishou = LocationUtil.bd09_To_Gcj02(qishou_lat, qishou_lon);
                        // The converted array is used as latitude then longitude.
                        LatLng latLng_qishou = new LatLng(changeBsiduMapToGaode_qishou[0], changeBsiduMapToGaode_qishou[1]);
                        ArrayList<MarkerOptions> markerOptionsArrayList = new ArrayList<MarkerOptions>();
                        markerOptionsArrayList.add(new MarkerOptions().position(latLng_qishou)
                                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.map_peisongyuan))));
						/*商家位置*/
                        if (entity.getOrder_type().equals("6")) {
                            double shangjia_lat = Double.valueOf(entity.getShoplat());
                            double shangjia_lon = Double.valueOf(entity.getShoplng());
							/*百度坐标转高德坐标*/
                            double[] changeBsiduMapToGaode_shangjia = LocationUtil.bd09_To_Gcj02(shangjia_lat, shangjia_lon);
                            LatLng latLng_shangjia = new LatLng(changeBsiduMapToGaode_shangjia[0], changeBsiduMapToGaode_shangjia[1]);
                            markerOptionsArrayList.add(new MarkerOptions().position(latLng_shangjia)
                                    .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.map_shangjia))));
							/*用户位置*/
                        } else if (entity.getOrder_type().equals("8")) {
                            double yonghu_lat = Double.valueOf(entity.getUserlat());
                            double yonghu_lon = Double.valueOf(entity.getUserlng());
							/*百度坐标转高德坐标*/
                            double[] changeBsiduMapToGaode_yonghu = LocationUtil.bd09_To_Gcj02(yonghu_lat, yonghu_lon);
                            LatLng latLng_yonghu = new LatLng(changeBsiduMapToGaode_yonghu[0], changeBsiduMapToGaode_yonghu[1]);
                            markerOptionsArrayList.add(new MarkerOptions().position(latLng_yonghu)
                                    .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.map_wo))));
                        }
                        // Clearing first makes each poll replace the previous markers instead of
                        // stacking new ones. The true flag moves the camera to fit every marker.
                        aMap.clear();
                        aMap.addMarkers(markerOptionsArrayList, true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("偏口鱼app", "出错啦！" + e.getMessage());
                }
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                PRogDialog.ProgressDialogDismiss();
            }
        });
        AppAction.getInstance().marki_order_more(orderId, new JsonCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.show(OutSellMoreStateActivity.this, "网络不给力~");
            }

            @Override
            public void onResponse(BaseJsonEntity response, int id) {
                // A new adapter is built on every successful response. Each poll therefore
                // replaces the whole list rather than appending to it.
                if (response.getCode().equals("200")) {
                    List<OutSellMoreStateEntity> list = FastJsonUtils.getObjectsList(response.getObj(), OutSellMoreStateEntity.class);
                    if (list == null || list.size() == 0) {
                        Toast.makeText(OutSellMoreStateActivity.this, "没有更多了", Toast.LENGTH_SHORT).show();
                    }
                    RecyclerView.Adapter mAdapter = new CommonAdapter<OutSellMoreStateEntity>(OutSellMoreStateActivity.this, R.layout.activity_out_sell_more_state_item, list) {
                        @Override
                        protected void convert(ViewHolder holder, OutSellMoreStateEntity entity, int position) {
                            holder.setText(R.id.orderText, entity.getName1());
                            holder.setText(R.id.message, entity.getName2());
                            holder.setText(R.id.dateText, TimeUtils.data(entity.getTime()));
                        }
                    };
                    // EmptyWrapper shows the empty_view layout in place of rows when the list has
                    // no items.
                    EmptyWrapper mWrapper = new EmptyWrapper(mAdapter);
                    mWrapper.setEmptyView(R.layout.empty_view);
                    mRecyclerView.setAdapter(mWrapper);
                }
            }
        });
    }
}
