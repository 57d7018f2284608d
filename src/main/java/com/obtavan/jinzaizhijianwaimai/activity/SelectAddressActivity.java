/*
 * Lets the user pick an address on a Baidu map and returns it to the screen that started this one.
 * The first location fix centres the map and reverse-geocodes that point. After that, each time
 * the map stops moving, the centre of the visible area is reverse-geocoded if the search field is
 * empty; otherwise the field's text goes to the suggestion search. Each of the two result
 * callbacks fills its own list and sets search_mode, so a row tap knows which list its position
 * refers to. A tapped row's name, latitude and longitude are sent back with result code 100, and
 * the screen closes.
 */
package com.obtavan.jinzaizhijianwaimai.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import cn.trinea.android.common.util.ToastUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.obtavan.jinzaizhijianwaimai.R;
import com.obtavan.jinzaizhijianwaimai.adapter.SelectAddressAdapter;
import com.obtavan.jinzaizhijianwaimai.util.LocationUtil;
import com.obtavan.jinzaizhijianwaimai.weight.PRogDialog;

import java.util.ArrayList;
import java.util.List;

public class SelectAddressActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener,OnGetGeoCoderResultListener,BaiduMap.OnMapStatusChangeListener,BaiduMap.OnMapTouchListener,OnGetPoiSearchResultListener,OnGetSuggestionResultListener {
    /**
     * Written by whichever result callback last put its list on screen. onItemClick uses it to
     * choose between addressEntities and addressEntities_suggest.
     */
    private int search_mode = 1;//用来判断类型 1是反向地址解析后的 2是输入法搜索后的
    private Marker marker;
    InfoWindow mInfoWindow;
    BitmapDescriptor bitmap;
    private TextView confirm;
    private EditText edit;
    private ListView selectList;
    private SelectAddressAdapter selectAdapter;

    private RelativeLayout address_add_map;
    private ImageView back;
    private boolean isRequest = false;
    private boolean isFirstLoc = true;//是否首次定位
    /**
     * Set just before removeToLoc in onGetSuggestionResult. Cleared by the next
     * onMapStatusChangeFinish that finds text in the field.
     */
    private boolean isMoveBySuggest = false;//关键字结果移动了地图，这次地图变化不再重新搜索
    // 定位相关
    private LocationClient mLocClient;
    private MyLocationConfiguration.LocationMode mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
    private float mCurrentAccracy;
    private int mXDirection;
    /**
     * The latest map point. removeToLoc, onMapStatusChangeFinish and onTouch write it, and it is
     * passed to search.
     */
    private LatLng lngLat;
    private Double lat;
    private Double lng;
    /**
     * Every fix writes the same coordinates to both pairs. The first fix centres the map on mlat
     * and mlng.
     */
    private Double mlat;
    private Double mlng;

    MapView mMapView = null;
    BaiduMap mBaiduMap;
    GeoCoder mSearch = null;
    private Button request;
    private PoiSearch mPoiSearch;
    private SuggestionSearch suggestionSearch;
    /**
     * Rows shown while search_mode is 1. Each successful reverse geocode replaces this list.
     */
    private List<PoiInfo> addressEntities = new ArrayList<>();
    /**
     * Rows shown while search_mode is 2. After each suggestion result it holds the filtered list,
     * so row positions match the rows on screen.
     */
    private List<SuggestionResult.SuggestionInfo> addressEntities_suggest = new ArrayList<>();
    private Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_address_map);
        // All three search clients report back to this activity. They are created before initLis
        // starts location, because the first fix calls mSearch.
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(this);
        mPoiSearch = PoiSearch.newInstance();//获取poiSearch实例。
        mPoiSearch.setOnGetPoiSearchResultListener(this);
        suggestionSearch = SuggestionSearch.newInstance();//获取suggestionSearch实例。
        suggestionSearch.setOnGetSuggestionResultListener(this);
        initView();
        initInfo();
        initLis();
    }
    private void initInfo() {
        selectList.setOnItemClickListener(this);
    }

    private void initView() {
        mMapView = (MapView) findViewById(R.id.bmapView);
        back = (ImageView) findViewById(R.id.back);
        edit = (EditText) findViewById(R.id.select_address_map_edit);
        confirm = (TextView) findViewById(R.id.select_address_map_confirm);
        selectList = (ListView) findViewById(R.id.select_address_map_listView);

        hideZoomView(mMapView);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent i = new Intent();
        if(search_mode == 1){
            i.putExtra("address", addressEntities.get(position).name);
            i.putExtra("lat", addressEntities.get(position).location.latitude+"");
            i.putExtra("lng", addressEntities.get(position).location.longitude+"");
            Log.i("偏口鱼app 传过去lat",addressEntities.get(position).location.latitude+"");
            Log.i("偏口鱼app 传过去lng",addressEntities.get(position).location.longitude+"");
        }else{
            i.putExtra("address", addressEntities_suggest.get(position).key);
            i.putExtra("lat", addressEntities_suggest.get(position).pt.latitude+"");
            i.putExtra("lng", addressEntities_suggest.get(position).pt.longitude+"");
        }

        setResult(100, i);
        finish();
    }

    private void hideZoomView(MapView mapView) {
        mBaiduMap = mapView.getMap();
        int childCount = mapView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = mapView.getChildAt(i);
            if (child instanceof ZoomControls) {
                break;
            }
        }
    }

    /**
     * Sets up map state and the location listener, then starts location. The listener is
     * registered before initLocation starts the client, so it receives the fixes.
     */
    private void initLis() {
        back.setOnClickListener(this);
        confirm.setOnClickListener(this);
        // 地图初始化
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setOnMapStatusChangeListener(this);
        mBaiduMap.getUiSettings().setZoomGesturesEnabled(false);//禁用缩放手势
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);//设置地图模式为平面地图
        // 设置地图放大倍数
        MapStatus status = new MapStatus.Builder().zoom(15).build();
        // 改变地图状态
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(status));
        // 定位初始化
        mLocClient = new LocationClient(getApplicationContext());
        mLocClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // map view 销毁后不在处理新接收的位置
                if (location == null || mMapView == null) {
                    return;
                }
                // Builds the my-location dot from the fix: the accuracy radius, the direction and
                // the coordinates.
                MyLocationData locData = new MyLocationData.Builder()
                        .accuracy(location.getRadius())
                                // 此处设置开发者获取到的方向信息，顺时针0-360
                        .direction(mXDirection).latitude(location.getLatitude())
                        .longitude(location.getLongitude()).build();
                mCurrentAccracy = location.getRadius();
                mBaiduMap.setMyLocationData(locData);
                lat = location.getLatitude();
                lng = location.getLongitude();
                mlat =  location.getLatitude();
                mlng =    location.getLongitude();
                BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory
                        .fromResource(R.mipmap.map_geo);
                MyLocationConfiguration config = new MyLocationConfiguration(
                        mCurrentMode, true, mCurrentMarker);
                mBaiduMap.setMyLocationConfigeration(config);
                // Only the first fix moves the map and reverse-geocodes. Later fixes, such as one
                // after onStart restarts the client, only move the dot and so do not undo the
                // user's panning.
                if (isFirstLoc) {
                    isFirstLoc = false;
                    //地图聚焦
                    removeToLoc(mlat,mlng);

                    LatLng ll = new LatLng(mlat,
                            mlng);

                    PRogDialog.showProgressDialog(context, "加载中...");
                    // The answer arrives in onGetReverseGeoCodeResult, which fills the list.
                    mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ll));

                }
                PRogDialog.ProgressDialogDismiss();
            }
        });

        // 自定义定位图标
        bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.location_big);

        initLocation();
    }

    /**
     * Scan span 0 requests one fix per start. A new fix comes only when onStart restarts the
     * client after onStop. bd09ll is Baidu's latitude/longitude system, the one the map draws in.
     */
    private void initLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(
                LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式为高精度
        option.setCoorType("bd09ll");// 设置返回的定位结果坐标系
        int span = 0;
        option.setScanSpan(span);// 设置发起定位请求的间隔
        option.setIsNeedAddress(true);// 设置需要地址信息
        option.setOpenGps(true);// 设置使用gps
        option.setLocationNotify(true);// 设置当gps有效时按照1S1次频率输出GPS结果
        option.setIgnoreKillProcess(true);
        mLocClient.setLocOption(option);
        mLocClient.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.address_add_map:
                Intent intent = new Intent();
                intent.setClass(SelectAddressActivity.this,
                        SelectAddressActivity.class);
                startActivityForResult(intent, 202);
                break;
            case R.id.back:
                finish();
                break;
            case R.id.select_address_map_confirm:
                if(edit.getText().toString().trim().equals("")){
                    ToastUtils.show(context,"请输入搜索关键字");
                }else{
                    search(lngLat);
                }
                break;

        }
    }

    /**
     * Animates the map to the point and records it in lngLat. When the animation ends,
     * onMapStatusChangeFinish fires and replaces lngLat with the centre of the visible bounds.
     */
    private void removeToLoc(double lat, double lng) {
        LatLng point = new LatLng(lat, lng);
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(point);
        mBaiduMap.animateMapStatus(u);
        lngLat = new LatLng(lat,lng);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 开启定位
        mBaiduMap.setMyLocationEnabled(true);
        if (!mLocClient.isStarted()) {
            mLocClient.start();
        }
    }

    @Override
    protected void onStop() {
        // 关闭定位
        mBaiduMap.setMyLocationEnabled(false);
        mLocClient.stop();
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        suggestionSearch.destroy();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // activity 恢复
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // activity 暂停
        mMapView.onPause();
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
        // A null result and an error status both count as failure, and only a toast is shown.
        if (reverseGeoCodeResult != null && reverseGeoCodeResult.error == SearchResult.ERRORNO.NO_ERROR) {
            // Mode is switched only when this result's list is shown, so after an error a row tap
            // still reads the list on screen.
            search_mode = 1;
            if (addressEntities != null) {
                addressEntities.clear();
            } else {
                ToastUtils.show(context,"该地区未搜索到数据");
            }
            // The list is replaced by the one the geocoder returns, not filled in place. When it
            // returns none, an empty list is shown in place of the cleared one.
            addressEntities = reverseGeoCodeResult.getPoiList();
            if(addressEntities==null){
                ToastUtils.show(context,"该地区未搜索到数据");
                addressEntities = new ArrayList<>();
            }
            if(addressEntities!=null){
                // A new adapter is built because the list object itself was replaced, not changed
                // in place.
                selectAdapter = new SelectAddressAdapter(context, addressEntities,null);
                selectList.setAdapter(selectAdapter);

            }

            // Closes the loading dialog that was shown before the request.
            PRogDialog.ProgressDialogDismiss();

        } else {
            Toast.makeText(this, "抱歉，定位失败！", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onMapStatusChange(MapStatus mapStatus) {

    }

    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {
        double lat = (mapStatus.bound.southwest.latitude+mapStatus.bound.northeast.latitude)/2;
        double lng = (mapStatus.bound.southwest.longitude+mapStatus.bound.northeast.longitude)/2;
        lngLat = new LatLng(lat,lng);
        // An empty field lists POIs around the new centre; otherwise the keyword search is rerun.
        // Unlike the confirm button, the text is not trimmed here, so whitespace-only text takes
        // the suggestion branch.
        // The move that a suggestion result made itself does not search again, or each result
        // would move the map and request the same suggestions over and over.
        if(edit.getText().toString().equals("")){
            mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(lngLat));
        }else if(isMoveBySuggest){
            isMoveBySuggest = false;
        }else{
            search(lngLat);
        }
    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {

    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus, int i) {

    }

    @Override
    public void onTouch(MotionEvent motionEvent) {
        double lat = motionEvent.getX();
        double lng = motionEvent.getY();
        lngLat = new LatLng(lat, lng);
        PRogDialog.showProgressDialog(context, "加载中...");
        if(edit.getText().toString().equals("")){
            mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(lngLat));
        }else{
            search(lngLat);
        }

    }

    @Override
    public void onGetPoiResult(PoiResult poiResult) {

    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

    }

    @Override
    public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

    }

    //搜索地图
    private void search(LatLng ll){

        suggestionSearch.requestSuggestion(new SuggestionSearchOption().city(LocationUtil.CITY)
                .keyword(edit.getText().toString().trim()));
    }

    @Override
    public void onGetSuggestionResult(SuggestionResult suggestionResult) {
        search_mode = 2;
        if (addressEntities_suggest != null) {
            addressEntities_suggest.clear();
        }
        // With no result, an empty list is shown, so rows from the earlier search disappear.
        if (suggestionResult == null || suggestionResult.getAllSuggestions() == null) {
            ToastUtils.show(context,"暂无数据");
            addressEntities_suggest.clear();
            selectAdapter = new SelectAddressAdapter(context, null,addressEntities_suggest);
            selectList.setAdapter(selectAdapter);
        }else{
            // The list the SDK returned replaces the old one. A toast is shown for an empty list,
            // but processing continues.
            addressEntities_suggest = suggestionResult.getAllSuggestions();
            if (addressEntities_suggest == null || addressEntities_suggest.size() == 0) {
                ToastUtils.show(context,"该地区未搜索到数据");

            }
            if(addressEntities_suggest!=null){
                List<SuggestionResult.SuggestionInfo> keptSuggestions = new ArrayList<>();
                for(int i=0;i<addressEntities_suggest.size();i++){
                    LatLng point = addressEntities_suggest.get(i).pt;
                    // Keeps only entries that have a non-empty key and a point. For example, if
                    // the second of three suggestions has no point, rows 0 and 1 show the first
                    // and third.
                    if(!addressEntities_suggest.get(i).key.equals("")&&point!=null&&!String.valueOf(point.latitude).equals("")&&!String.valueOf(point.longitude).equals("")){
                        Log.i("偏口鱼app",addressEntities_suggest.get(i).key);
                        Log.i("偏口鱼app",String.valueOf(point.latitude));
                        Log.i("偏口鱼app",String.valueOf(point.longitude));
                        keptSuggestions.add(addressEntities_suggest.get(i));
                    }
                }

                selectAdapter = new SelectAddressAdapter(context, null,keptSuggestions);
                selectList.setAdapter(selectAdapter);
                //地图聚焦
                try {
                    // Centres the map on the first entry in the unfiltered list that has a point.
                    // The flag is set first, so the move this causes does not search again.
                    if(addressEntities_suggest.size()!=0){
                        for(int i=0;i<addressEntities_suggest.size();i++){
                            if(addressEntities_suggest.get(i).pt!=null){
                                isMoveBySuggest = true;
                                removeToLoc(addressEntities_suggest.get(i).pt.latitude,addressEntities_suggest.get(i).pt.longitude);
                                break;
                            }
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                // 列表点击位置对应显示的已过滤列表
                addressEntities_suggest = keptSuggestions;
            }

        }

        // Runs on both branches, closing the dialog that was shown before the search.
        PRogDialog.ProgressDialogDismiss();

    }
}
