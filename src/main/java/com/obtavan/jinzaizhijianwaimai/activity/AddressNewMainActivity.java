/*
 * Lets the user pick a delivery location in one of two ways. It can locate the device and turn the
 * fix into nearby points of interest through the Baidu map SDK, or run a keyword suggestion search
 * limited to one city. Either list appears in a RecyclerView that shows an empty view when the
 * list has no rows. A server request fills cityList with the open cities, and each pick is
 * accepted only if its city text overlaps by substring with one of them. An accepted pick is saved
 * to WXApplication.UserPF and returned with result code 1 and the extras name, id and
 * choose_location before the activity finishes.
 */
package com.obtavan.jinzaizhijianwaimai.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.util.ToastUtils;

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
import com.obtavan.jinzaizhijianwaimai.action.AppAction;
import com.obtavan.jinzaizhijianwaimai.app.JsonCallback;
import com.obtavan.jinzaizhijianwaimai.app.WXApplication;
import com.obtavan.jinzaizhijianwaimai.entity.SortModelOutSellCity;
import com.obtavan.jinzaizhijianwaimai.util.LocationUtil;
import com.obtavan.jinzaizhijianwaimai.weight.PRogDialog;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.adapter.recyclerview.wrapper.EmptyWrapper;
import com.zhy.http.okhttp.entity.BaseJsonEntity;
import com.zhy.http.okhttp.utils.FastJsonUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class AddressNewMainActivity extends Activity implements OnGetGeoCoderResultListener, OnGetPoiSearchResultListener, OnGetSuggestionResultListener {

    /**
     * Set to this activity in onCreate and used for toasts, dialogs, intents and both adapters.
     */
    private Context context;
    private TextView now_city_txt;//当前城市
    private TextView go_search_txtview;//搜索
    private EditText search_edit;//搜索关键字
    private RecyclerView nearby_point_recycle;//推荐地址
    private RecyclerView key_search_recycle;//搜索地址
    private LinearLayout jiaozhun_now_location_lin;//校准当前位置
    private LinearLayout nearby_lin;//附近的点
    private View line;//线
    private LinearLayout back_layout;//返回
    private TextView center_title_txt;//标题

    /**
     * Each wrapper shows R.layout.empty_view while its inner list is empty, so
     * notifyDataSetChanged is called on these wrappers after the backing lists change.
     */
    private EmptyWrapper mAdapter_nearby;//附近的（带空布局）
    private EmptyWrapper mAdapter_keySuggest;//搜索的（带空布局）

    /**
     * Mode codes for changeLocationViewAndState: 1 shows the current-position row and nearby list,
     * 2 shows the keyword results.
     */
    private final int NEARBY_ADDRESS_POINT = 1;//推荐地址状态
    private final int KEY_POINT_SUGGEST = 2;//搜索关键字获取地址状态

    /**
     * The adapters built in initInfo read these same list objects, so results are cleared and
     * refilled in place rather than reassigned.
     */
    private List<PoiInfo> addressList = new ArrayList<>();//地址列表(百度)
    private List<SuggestionResult.SuggestionInfo> addressEntities_suggest = new ArrayList<>();//关键字搜索结果
    /**
     * Filled only by initServiceData; until that response arrives the list is empty and every pick
     * falls through to the "not opened" toast.
     */
    List<SortModelOutSellCity> cityList = new ArrayList<>();//开通的城市集合

    /**
     * Set by the startup city match, by an accepted pick, or by the city picker result; these are
     * the values returned in the name and id extras.
     */
    private String choose_city_id;//选择城市的id
    private String choose_city_name;//选择城市的name
    /**
     * Reverse geocoder whose results come back to onGetReverseGeoCodeResult on this activity.
     */
    private GeoCoder mSearch = null; // 搜索模块
    private PoiSearch mPoiSearch;//POI搜索
    private SuggestionSearch suggestionSearch;//关键字搜索地址

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_new_main);
        context = this;
        // initView must run first: initInfo attaches listeners to the views it finds, and
        // initData_nearby calls mSearch, which initView creates.
        initView();//初始化控件
        initInfo();//初始化信息
        // The city request and the location lookup run asynchronously side by side, each showing
        // the progress dialog; picks made before the city list arrives are rejected.
        initServiceData();//初始化网络数据
        initData_nearby();//初始化数据
    }

    /**
     * 初始化服务器数据
     */
    private void initServiceData() {
        PRogDialog.showProgressDialog(context, "加载中...");
        AppAction.getInstance().city_list(new JsonCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.show(context, "网络不给力！");
            }

            @Override
            public void onResponse(BaseJsonEntity response, int id) {
                // Only the code "200" counts as success; any other code shows the server's message
                // instead.
                if (response.getCode().equals("200")) {
                    List<SortModelOutSellCity> cities = FastJsonUtils.getObjectsList(response.getObj(), SortModelOutSellCity.class);
                    if (cities != null && cities.size() != 0) {
                        // All cities are stored before the matching loop, so the early return
                        // below never shortens cityList.
                        cityList.addAll(cities);
                        for (SortModelOutSellCity entity : cities) {
                            // Substring match in either direction, e.g. a located city "Jinan
                            // City" and a server name "Jinan" match because the first contains the
                            // second. The first match sets the label and id, and with no match
                            // both keep their previous values.
                            if (LocationUtil.CITY.contains(entity.getName()) || entity.getName().contains(LocationUtil.CITY)) {
                                choose_city_name = entity.getName();
                                now_city_txt.setText(choose_city_name);
                                choose_city_id = entity.getId();
                                return;
                            }
                        }

                    }
                } else {
                    ToastUtils.show(context, response.getMessage());
                }
            }

            // Closes the dialog shown at the start of this request once the call has finished.
            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                PRogDialog.ProgressDialogDismiss();
            }
        });
    }

    /**
     * 初始化当前控件
     */
    private void initView() {
        now_city_txt = (TextView) findViewById(R.id.now_city_txt);
        go_search_txtview = (TextView) findViewById(R.id.go_search_txtview);
        search_edit = (EditText) findViewById(R.id.search_edit);
        nearby_point_recycle = (RecyclerView) findViewById(R.id.nearby_point_recycle);
        key_search_recycle = (RecyclerView) findViewById(R.id.key_search_recycle);
        jiaozhun_now_location_lin = (LinearLayout) findViewById(R.id.jiaozhun_now_location_lin);
        nearby_lin = (LinearLayout) findViewById(R.id.nearby_lin);
        line = findViewById(R.id.line);
        back_layout = (LinearLayout) findViewById(R.id.back_layout);
        center_title_txt = (TextView) findViewById(R.id.center_title_txt);

        //初始化搜索
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(this);
        //初始化POI搜索
        mPoiSearch = PoiSearch.newInstance();
        mPoiSearch.setOnGetPoiSearchResultListener(this);
        //关键字搜索
        suggestionSearch = SuggestionSearch.newInstance();
        suggestionSearch.setOnGetSuggestionResultListener(this);
    }

    /**
     * 初始化信息
     */
    private void initInfo() {
        center_title_txt.setText("定位当前");
        back_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        now_city_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the city picker with request code 1, which onActivityResult answers.
                startActivityForResult(new Intent(context, OutSellCityActivity.class), 1);
            }
        });
        //选择当前位置
        jiaozhun_now_location_lin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the first nearby POI counts as the current position; with an empty list the
                // tap does nothing.
                if(addressList!=null&&addressList.size()>0){
                    boolean is_have_open_city = false;
                    for (SortModelOutSellCity entity : cityList) {
                        // Each POI city was set to LocationUtil.CITY in onGetReverseGeoCodeResult,
                        // so this compares the located city with each open city both ways and
                        // stops at the first match.
                        if (addressList.get(0).city.contains(entity.getName()) || entity.getName().contains(addressList.get(0).city)) {
                            // The saved city name is the server's name, while choose_city_name
                            // takes the POI's city text, so they can differ, e.g. "Jinan" saved
                            // and "Jinan City" returned.
                            WXApplication.UserPF.saveUserCityName(entity.getName());
                            WXApplication.UserPF.saveUserCityId(entity.getId());
                            choose_city_name = addressList.get(0).city;
                            now_city_txt.setText(choose_city_name);
                            choose_city_id = entity.getId();

                            WXApplication.UserPF.saveUserLocationPoint(addressList.get(0).name);
                            // Coordinates are stored as the decimal text of each double.
                            WXApplication.UserPF.saveUserLocationPointLat(addressList.get(0).location.latitude+"");
                            WXApplication.UserPF.saveUserLocationPointLon(addressList.get(0).location.longitude+"");
                            is_have_open_city = true;
                            break;
                        }
                    }
                    if (is_have_open_city) {
                        Intent intent = new Intent();
                        intent.putExtra("name", choose_city_name);
                        intent.putExtra("id", choose_city_id);
                        intent.putExtra("choose_location", addressList.get(0).name);
                        // Result code 1 with the name, id and choose_location extras is what the
                        // caller receives before this screen closes.
                        setResult(1, intent);
                        finish();
                    } else {
                        ToastUtils.show(context, "当前城市未开通");
                    }
                }

            }
        });
        //附近的点
        RecyclerView.Adapter adapter_nearby = new CommonAdapter<PoiInfo>(context, R.layout.new_suggest_location_xml, addressList) {
            @Override
            protected void convert(ViewHolder holder, PoiInfo poiInfo, final int position) {
                // Reads addressList by position rather than the poiInfo argument; both point to
                // the same row.
                holder.setText(R.id.nearby_address_txt, addressList.get(position).name);
                holder.setText(R.id.detail_address_txt, addressList.get(position).address);
                holder.setVisible(R.id.detail_address_txt, true);//是否显示详细地址
                // position is captured as final, so each row's listener acts on its own POI.
                holder.setOnClickListener(R.id.all_lin, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean is_have_open_city = false;
                        for (SortModelOutSellCity entity : cityList) {
                            Log.i("偏口鱼app", "" + addressList.get(position).city);
                            // Same two-way substring check as the current-position row, applied to
                            // the tapped POI.
                            if (addressList.get(position).city.contains(entity.getName()) || entity.getName().contains(addressList.get(position).city)) {
                                Log.i("偏口鱼app——点击了城市 city",addressList.get(position).city);
                                Log.i("偏口鱼app——点击了城市 getName()",entity.getName());
                                WXApplication.UserPF.saveUserCityName(entity.getName());
                                WXApplication.UserPF.saveUserCityId(entity.getId());
                                choose_city_name = addressList.get(position).city;
                                now_city_txt.setText(choose_city_name);
                                choose_city_id = entity.getId();

                                // Saves the tapped point's name and coordinates as the user's
                                // location alongside the matched city.
                                WXApplication.UserPF.saveUserLocationPoint(addressList.get(position).name);
                                WXApplication.UserPF.saveUserLocationPointLat(addressList.get(position).location.latitude+"");
                                WXApplication.UserPF.saveUserLocationPointLon(addressList.get(position).location.longitude+"");
                                is_have_open_city = true;
                                break;
                            }
                        }
                        if (is_have_open_city) {
                            Intent intent = new Intent();
                            intent.putExtra("name", choose_city_name);
                            intent.putExtra("id", choose_city_id);
                            intent.putExtra("choose_location", addressList.get(position).name);
                            Log.i("偏口鱼app——name", choose_city_name);
                            Log.i("偏口鱼app——id", choose_city_id);
                            setResult(1, intent);
                            finish();
                        } else {
                            ToastUtils.show(context, "所选城市未开通");
                        }
                    }
                });

            }
        };

        //关键字搜索地址
        RecyclerView.Adapter adapter_keySuggest = new CommonAdapter<SuggestionResult.SuggestionInfo>(context, R.layout.new_suggest_location_xml, addressEntities_suggest) {
            @Override
            protected void convert(ViewHolder holder, SuggestionResult.SuggestionInfo suggestionInfo, final int position) {
                // The suggestion key is the row title and its city the detail line.
                holder.setText(R.id.nearby_address_txt, addressEntities_suggest.get(position).key);
                holder.setVisible(R.id.detail_address_txt, true);//是否显示详细地址
                holder.setText(R.id.detail_address_txt, addressEntities_suggest.get(position).city);
                holder.setOnClickListener(R.id.all_lin, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean is_have_open_city = false;
                        for (SortModelOutSellCity entity : cityList) {
                            // Unlike the nearby rows this check is one-way: the suggestion's city
                            // or its key must contain the open city's name. For example, the key
                            // "Jinan West Station" matches "Jinan" even when the city text does
                            // not.
                            if (addressEntities_suggest.get(position).city.contains(entity.getName()) || addressEntities_suggest.get(position).key.contains(entity.getName())) {
                                WXApplication.UserPF.saveUserCityName(entity.getName());
                                WXApplication.UserPF.saveUserCityId(entity.getId());
                                choose_city_name = addressEntities_suggest.get(position).city;
                                now_city_txt.setText(choose_city_name);
                                choose_city_id = entity.getId();

                                WXApplication.UserPF.saveUserLocationPoint(addressEntities_suggest.get(position).key);
                                // Coordinates come from pt, which onGetSuggestionResult keeps
                                // non-null for every listed entry.
                                WXApplication.UserPF.saveUserLocationPointLat(addressEntities_suggest.get(position).pt.latitude+"");
                                WXApplication.UserPF.saveUserLocationPointLon(addressEntities_suggest.get(position).pt.longitude+"");
                                is_have_open_city = true;
                                break;
                            }
                        }
                        if (is_have_open_city) {
                            Intent intent = new Intent();
                            intent.putExtra("name", choose_city_name);
                            intent.putExtra("id", choose_city_id);
                            intent.putExtra("choose_location", addressEntities_suggest.get(position).key);
                            Log.i("偏口魚app——name", choose_city_name);
                            Log.i("偏口魚app——id", choose_city_id);
                            setResult(1, intent);
                            finish();
                        } else {
                            ToastUtils.show(context, "所选城市未开通");
                        }
                    }
                });
            }
        };
        /*
            *recycleview一定要注意！一定要调用recycleview.setAdapter(adapter)来进行视图的设定
            */
        mAdapter_nearby = new EmptyWrapper<>(adapter_nearby);
        // Each list gets the shared empty layout and a vertical LinearLayoutManager before its
        // wrapper is set as the adapter.
        mAdapter_nearby.setEmptyView(R.layout.empty_view);
        nearby_point_recycle.setLayoutManager(new LinearLayoutManager(context));
        nearby_point_recycle.setAdapter(mAdapter_nearby);
        //搜索
        mAdapter_keySuggest = new EmptyWrapper<>(adapter_keySuggest);
        mAdapter_keySuggest.setEmptyView(R.layout.empty_view);
        key_search_recycle.setLayoutManager(new LinearLayoutManager(context));
        key_search_recycle.setAdapter(mAdapter_keySuggest);


        search_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after every edit. Whenever the trimmed text is blank the screen returns to
                // nearby mode, which starts a new location and reverse-geocode request each time.
                if (search_edit.getText().toString().trim().equals("")) {
                    changeLocationViewAndState(NEARBY_ADDRESS_POINT);
                }
            }
        });

        go_search_txtview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank or whitespace-only input is refused with a toast; otherwise the keyword
                // list is shown and a suggestion request is sent.
                if (search_edit.getText().toString().trim().equals("")) {
                    ToastUtils.show(context, "请输入关键字后搜索");
                } else {
                    changeLocationViewAndState(KEY_POINT_SUGGEST);
                }
            }
        });

    }

    /**
     * 改变view和请求数据
     *
     * @param state
     */
    private void changeLocationViewAndState(int state) {
        // Switches which list and which header rows are visible, then requests that mode's data;
        // any other state value does nothing.
        switch (state) {
            case NEARBY_ADDRESS_POINT:
                jiaozhun_now_location_lin.setVisibility(View.VISIBLE);
                nearby_lin.setVisibility(View.VISIBLE);
                line.setVisibility(View.VISIBLE);
                nearby_point_recycle.setVisibility(View.VISIBLE);
                key_search_recycle.setVisibility(View.GONE);
                initData_nearby();
                break;
            case KEY_POINT_SUGGEST:
                jiaozhun_now_location_lin.setVisibility(View.GONE);
                nearby_lin.setVisibility(View.GONE);
                line.setVisibility(View.GONE);
                nearby_point_recycle.setVisibility(View.GONE);
                key_search_recycle.setVisibility(View.VISIBLE);
                initData_keySuggest();
                break;

        }
    }

    /**
     * 初始化数据(附近的点)
     */
    private void initData_nearby() {
        PRogDialog.showProgressDialog(context, "加载中...");
        // The progress dialog stays open after a successful fix until onGetReverseGeoCodeResult
        // closes it; a failed fix closes it in OnFail.
        LocationUtil.getLocation(new LocationUtil.OnGetLocationLis() {
            @Override
            public void OnSuccess(double lng, double lat, String address) {
                //根据地理坐标获取地址名称
                LatLng ll = new LatLng(lat, lng);
                // The callback supplies longitude before latitude, while LatLng takes latitude
                // first, so the arguments are swapped here.
                mSearch.reverseGeoCode(new ReverseGeoCodeOption()
                        .location(ll));
            }

            @Override
            public void OnFail() {
                PRogDialog.ProgressDialogDismiss();
            }
        }, true);
    }

    /**
     * 初始化数据(关键字搜索)
     */
    private void initData_keySuggest() {
        Log.i("偏口鱼app", "要搜索的城市：" + now_city_txt.getText().toString().trim());
        Log.i("偏口鱼app", "要搜索的关键字内容：" + search_edit.getText().toString().trim());
        PRogDialog.showProgressDialog(context, "加载中...");

        // The search city is the label text, so a city chosen in the picker changes the scope.
        // citylimit(true) keeps suggestions inside that city, and onGetSuggestionResult receives
        // the answer.
        suggestionSearch
                .requestSuggestion((new SuggestionSearchOption())
                        .city(now_city_txt.getText().toString().trim())
                        .keyword(search_edit.getText().toString().trim())
                        .citylimit(true));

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

    @Override
    public void onGetSuggestionResult(SuggestionResult suggestionResult) {
        // Old suggestions are dropped before each new result is applied.
        if (addressEntities_suggest != null) {
            addressEntities_suggest.clear();
        }
        if (suggestionResult != null && suggestionResult.getAllSuggestions() != null) {
            List<SuggestionResult.SuggestionInfo> allSuggestions = suggestionResult.getAllSuggestions();
            if (allSuggestions == null || allSuggestions.size() == 0) {
                ToastUtils.show(context, "该地区未搜索到数据");
            }
            if (allSuggestions != null) {
                List<SuggestionResult.SuggestionInfo> keptSuggestions = new ArrayList<>();
                for (int i = 0; i < allSuggestions.size(); i++) {
                    LatLng point = allSuggestions.get(i).pt;
                    // Keeps only entries with a non-empty key and a non-null point, since the row
                    // click reads both the key and pt.
                    if (!allSuggestions.get(i).key.equals("") && point != null && !String.valueOf(point.latitude).equals("") && !String.valueOf(point.longitude).equals(""))
                        keptSuggestions.add(allSuggestions.get(i));

                }
                addressEntities_suggest.addAll(keptSuggestions);
                // The wrapper is refreshed after the in-place refill so the rows or the empty view
                // match the new list.
                mAdapter_keySuggest.notifyDataSetChanged();
                ToastUtils.show(context, "获取成功");
            }
        } else {
            // A null result or a null suggestion list empties the list and shows the empty view.
            ToastUtils.show(context, "暂无数据");
            addressEntities_suggest.clear();
            mAdapter_keySuggest.notifyDataSetChanged();
        }
        // Closes the dialog opened in initData_keySuggest on both branches.
        PRogDialog.ProgressDialogDismiss();
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {

        // On a null result or an SDK error the previous nearby list is left unchanged.
        if (reverseGeoCodeResult == null || reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
            //详情检索失败
            Toast.makeText(context, "抱歉，定位失败！", Toast.LENGTH_LONG).show();
            PRogDialog.ProgressDialogDismiss();
        } else {
            //检索成功
            if (addressList != null) {
                addressList.clear();
            } else {
                ToastUtils.show(context, "该地区未搜索到数据");
            }
            List<PoiInfo> poiList = reverseGeoCodeResult.getPoiList();
            if (poiList != null && poiList.size() != 0) {
                for (int i = 0; i < poiList.size(); i++) {
                    // Each POI's city is overwritten with the located city name, which is what the
                    // nearby click handlers match against cityList.
                    poiList.get(i).city = LocationUtil.CITY;
                }
                addressList.addAll(poiList);
                mAdapter_nearby.notifyDataSetChanged();
                ToastUtils.show(context, "获取成功");
            } else {
                // addressList was cleared above, so the adapter is told the rows are gone.
                mAdapter_nearby.notifyDataSetChanged();
                ToastUtils.show(context, "未获取到数据");
            }
            PRogDialog.ProgressDialogDismiss();
        }

    }

    /**
     * 回调
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the city picker started from the city label.
        if (requestCode == 1) {
            if (data != null) {
                // Only a result carrying a name updates the label and the selection; id is taken
                // as returned and may be null.
                if (data.getStringExtra("name") != null) {
                    String name = data.getStringExtra("name");
                    String id = data.getStringExtra("id");
                    if (name != null) {
                        now_city_txt.setText(name);
                    }
                    choose_city_id = id;
                    choose_city_name = name;
                }
            }

        }
    }
}
