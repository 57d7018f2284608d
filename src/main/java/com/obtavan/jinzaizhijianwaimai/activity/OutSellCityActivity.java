/*
 * Shows the delivery cities fetched from the server, sorted by pinyin initial with a letter side
 * bar, and lets the user pick one from the list or by tapping the city found by device location.
 * onCreate binds the views, then starts a location request and asks for location permission.
 * onResume reloads the city list and, when permission is granted, starts a location lookup whose
 * callback writes the city into the city_name label. A pick stores the city in
 * WXApplication.UserPF only when no city id is stored yet, then returns its name and id with
 * result code 1 and finishes. Leaving by back is refused while no city name is stored.
 */
package com.obtavan.jinzaizhijianwaimai.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.util.ToastUtils;

import com.obtavan.jinzaizhijianwaimai.R;
import com.obtavan.jinzaizhijianwaimai.action.AppAction;
import com.obtavan.jinzaizhijianwaimai.adapter.SortCityAdapter;
import com.obtavan.jinzaizhijianwaimai.app.JsonCallback;
import com.obtavan.jinzaizhijianwaimai.app.WXApplication;
import com.obtavan.jinzaizhijianwaimai.entity.SortModelOutSellCity;
import com.obtavan.jinzaizhijianwaimai.util.CharacterParser;
import com.obtavan.jinzaizhijianwaimai.util.LocationUtil;
import com.obtavan.jinzaizhijianwaimai.util.PinyinComparator2;
import com.obtavan.jinzaizhijianwaimai.weight.PRogDialog;
import com.obtavan.jinzaizhijianwaimai.weight.SideBar;
import com.zhy.http.okhttp.entity.BaseJsonEntity;
import com.zhy.http.okhttp.utils.FastJsonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;

/**
 * 外卖城市选择页面
 */
public class OutSellCityActivity extends Activity implements View.OnClickListener {
    private LinearLayout back_layout;
    private TextView center_title_txt;
    private ImageView right1_title_img;
    private ListView sortListView;
    private SideBar sideBar;
    private TextView dialog;
    /**
     * Null until the first successful city_list response; if a side-bar letter is touched before
     * then, the try/catch in the side-bar listener absorbs the exception.
     */
    private SortCityAdapter adapter;
    private CharacterParser characterParser;
    /**
     * Replaced as a whole by each successful response; list taps and located-city matching both
     * read it, so before the first response it is empty and no located city can match.
     */
    private List<SortModelOutSellCity> SourceDateList = new ArrayList<>();
    private PinyinComparator2 pinyinComparator;
    private TextView city_name;
    public String address = "";
    private Context context;
    private ImageView no_data_img;
    /**
     * Request code that onRequestPermissionsResult matches to recognise the answer to the location
     * permission request.
     */
    private static final int RC_PERMISSION_PERM = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_out_sell_city);
        context = this;
        initView();
        initViews();
        // Runs after initView because it may write to city_name.
        permissionCheck();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate and each tap on the refresh
        // icon, so the city list is fetched again each time.
        addData();
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // The visible result is getLocation's callback writing the located city into
            // city_name; the returned array is filled from that same callback.
            double[] location = getLocation();
            if (location != null && location[0] != 0 && location[1] == 0) {

            }
        }
    }

    public void permissionCheck() {
        // 先触发一次定位，结果不做处理
        LocationUtil.getLocation1(new LocationUtil.OnGetLocationLis1() {
            @Override
            public void OnSuccess(double lng, double lat, String address, String city) {

            }

            @Override
            public void OnFail() {

            }
        }, true);
        // Without permission the label becomes "未开通定位功能", which onClick treats as a request to
        // open this app's settings page.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(OutSellCityActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    RC_PERMISSION_PERM);
            city_name.setText("未开通定位功能");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case RC_PERMISSION_PERM: {
                // An empty grantResults array is handled like a denial: a toast is shown and the
                // label is reset to the settings-opening text. A grant leaves the label unchanged
                // here.
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    ToastUtils.show(context, "请开启定位权限保证功能正常使用！");
                    city_name.setText("未开通定位功能");
                    break;
                }
            }
            break;
            default:
                // Codes other than RC_PERMISSION_PERM go to the default Activity handling.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    private void initView() {
        back_layout = (LinearLayout) findViewById(R.id.back_layout);
        center_title_txt = (TextView) findViewById(R.id.center_title_txt);
        city_name = (TextView) findViewById(R.id.city_name);
        // "定位当前城市" is one of the status texts onClick skips, so tapping the label before a
        // location arrives does nothing.
        city_name.setText("定位当前城市");
        no_data_img = (ImageView) findViewById(R.id.no_data_img);
        center_title_txt.setText("定位当前");
        back_layout.setOnClickListener(this);
        city_name.setOnClickListener(this);
        right1_title_img = (ImageView) findViewById(R.id.right1_title_img);
        right1_title_img.setImageResource(R.mipmap.refresh_ico);
        // The refresh icon's click is routed to onClick, which calls onResume.
        right1_title_img.setOnClickListener(this);
    }

    public void addData() {
        // onAfter dismisses this dialog on both success and error.
        PRogDialog.showProgressDialog(context, "加载中...");
        AppAction.getInstance().city_list(new JsonCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.show(context, "网络不给力！");
            }

            @Override
            public void onResponse(BaseJsonEntity response, int id) {
                // Only code "200" replaces the list. Any other code keeps the previous
                // SourceDateList and adapter, but the empty-state image below is still set from
                // that list.
                if (response.getCode().equals("200")) {
                    List<SortModelOutSellCity> cities = FastJsonUtils.getObjectsList(response.getObj(), SortModelOutSellCity.class);
                    SourceDateList = filledData(cities);
                    Collections.sort(SourceDateList, pinyinComparator);
                    // The adapter is rebuilt around the new sorted list, so a tapped position
                    // indexes the same list that onItemClick reads.
                    adapter = new SortCityAdapter(context, SourceDateList, false);
                    sortListView.setAdapter(adapter);
                }
                if (SourceDateList.size() == 0) {
                    no_data_img.setVisibility(View.VISIBLE);
                } else {
                    no_data_img.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                PRogDialog.ProgressDialogDismiss();
            }
        });
    }

    private void initViews() {
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator2();

        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        // The side bar shows the touched letter in this TextView.
        sideBar.setTextView(dialog);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                try {
                    // Looks up the first list position for the touched letter's first character;
                    // -1 means no city has that initial, and the list stays where it is.
                    int position = adapter.getPositionForSection(s.charAt(0));
                    if (position != -1) {
                        sortListView.setSelection(position);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        sortListView = (ListView) findViewById(R.id.country_lvcountry);
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same as the located-city tap: store the city if none is stored, return it and close.
                SortModelOutSellCity city = SourceDateList.get(position);
                if (WXApplication.UserPF.readUserCityId().equals("")) {
                    WXApplication.UserPF.saveUserCityId(city.getId());
                    WXApplication.UserPF.saveUserCityName(city.getName());
                }
                Intent intent = new Intent();
                intent.putExtra("name", city.getName());
                intent.putExtra("id", city.getId());
                setResult(1, intent);
                finish();
            }
        });
    }

    /**
     * 复制城市列表并按拼音首字母设置分组字母，非字母归入 "#"
     */
    private List<SortModelOutSellCity> filledData(List<SortModelOutSellCity> list) {
        List<SortModelOutSellCity> mSortList = new ArrayList<SortModelOutSellCity>();
        for (int i = 0; i < list.size(); i++) {
            SortModelOutSellCity sortModel = new SortModelOutSellCity();
            sortModel.setName(list.get(i).getName());
            sortModel.setId(list.get(i).getId());
            // Takes the first character of CharacterParser's spelling, uppercased; a spelling
            // starting with "b" gives "B", while a digit or symbol fails the [A-Z] test and gets
            // "#". If getSelling returns an empty string, substring(0, 1) throws.
            String sortString = characterParser.getSelling(list.get(i).getName()).substring(0, 1).toUpperCase();
            if (sortString.matches("[A-Z]")) {
                sortModel.setSortLetters(sortString.toUpperCase());
            } else {
                sortModel.setSortLetters("#");
            }
            mSortList.add(sortModel);
        }
        return mSortList;

    }

    private double[] getLocation() {
        PRogDialog.showProgressDialog(context, "定位中...");
        // Final so that the anonymous callback can write into it; both slots stay 0 until
        // OnSuccess reports non-zero coordinates.
        final double location[] = new double[2];
        LocationUtil.getLocation1(new LocationUtil.OnGetLocationLis1() {
            @Override
            public void OnSuccess(double lng, double lat, String address, String city) {
                PRogDialog.ProgressDialogDismiss();
                // A zero longitude or latitude is treated as a failed fix.
                if (lng != 0 && lat != 0) {
                    location[0] = lng;
                    location[1] = lat;
                    if (city != null && !(city.equals(""))) {
                        city_name.setText(city);
                    } else {
                        // "定位功能未开通" is not among the status texts onClick skips, so tapping it
                        // runs the city search, which finds no entry and sets "当前定位城市未开通".
                        city_name.setText("定位功能未开通");
                    }
                } else {
                    city_name.setText("定位失败");
                }
            }

            @Override
            public void OnFail() {
                ToastUtils.show(context, "定位失败，请检查定位功能是否开启或定位权限是否授予");
                city_name.setText("定位失败");
                PRogDialog.ProgressDialogDismiss();
            }
        }, true);
        return location;
    }

    private void getAppDetailSettingIntent(Context context) {
        Intent localIntent = new Intent();
        // NEW_TASK lets the settings screen start in its own task.
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From API 9 the APPLICATION_DETAILS_SETTINGS action opens this package's details page. On
        // API 8 and below the settings app's InstalledAppDetails activity is addressed directly,
        // with the package name passed as an extra.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            localIntent.setData(Uri.fromParts("package", getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            localIntent.setAction(Intent.ACTION_VIEW);
            localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            localIntent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
        }
        startActivity(localIntent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                // A first-time user must pick a city before leaving; onKeyDown applies the same
                // rule to the hardware back key.
                if (WXApplication.UserPF.readUserCityName().equals("")) {
                    ToastUtils.show(context, "请选择城市");
                } else {
                    finish();
                }
                break;
            case R.id.city_name:
                // Proceeds only when the label holds a located city name rather than one of the
                // status texts.
                if (!(city_name.getText().toString().trim().equals("定位失败")) && !city_name.getText().toString().trim().equals("定位当前城市") && !city_name.getText().toString().trim().equals("当前定位城市未开通") && !city_name.getText().toString().trim().equals("未开通定位功能")) {
                    Intent intent = new Intent();
                    SortModelOutSellCity city = null;
                    for (SortModelOutSellCity entity : SourceDateList) {
                        // Matches by containment, so a located "杭州市" selects a list entry named
                        // "杭州". The first entry in sorted order whose name is contained in the
                        // label wins.
                        if (city_name.getText().toString().trim().contains(entity.getName())) {
                            city = entity;
                            break;
                        }
                    }

                    if (city != null) {
                        if (WXApplication.UserPF.readUserCityId().equals("")) {
                            WXApplication.UserPF.saveUserCityId(city.getId());
                            WXApplication.UserPF.saveUserCityName(city.getName());
                        }
                        intent.putExtra("name", city.getName());
                        intent.putExtra("id", city.getId());
                        setResult(1, intent);
                        finish();
                    } else {
                        // Once the label shows this status text, further taps do nothing until a
                        // new location rewrites it.
                        city_name.setText("当前定位城市未开通");
                        Toast.makeText(context, "当前城市未开通", Toast.LENGTH_SHORT).show();
                    }
                }
                // The "未开通定位功能" label is skipped by the matching block above and opens the
                // app's settings page here.
                if (city_name.getText().toString().trim().equals("未开通定位功能")) {
                    getAppDetailSettingIntent(context);
                }
                break;
            case R.id.right1_title_img:
                // Calls onResume directly, which refetches the list and reruns the location
                // lookup.
                onResume();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (WXApplication.UserPF.readUserCityName().equals("")) {
                    ToastUtils.show(context, "请选择城市");
                } else {
                    finish();
                }
                // The back key is always consumed, even when the activity stays open.
                handled = true;
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }
        return handled;
    }
}
