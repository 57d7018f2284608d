/*
 * Builds the takeout home screen from one location-based request and keeps it refreshed. On
 * creation it checks the fine-location permission, gets a location fix, and sends latitude,
 * longitude, city id and page to `takeout_top`. The categories, banner pager with dots, topic row
 * and suggested-shop list are all filled from that single JSON response. The fields `page`,
 * `CityID` and the entity lists are shared by every reload path: pull-to-refresh and a picked city
 * reset `page` to 1, while scrolling to the bottom increments it and fetches again, appending
 * shops. While the fragment is between `onResume` and `onStop`, a scheduled executor advances the
 * banner through a main-thread `Handler`.
 */
package com.obtavan.jinzaizhijianwaimai.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.trinea.android.common.util.ToastUtils;

import com.obtavan.jinzaizhijianwaimai.R;
import com.obtavan.jinzaizhijianwaimai.action.AppAction;
import com.obtavan.jinzaizhijianwaimai.activity.OutSellCityActivity;
import com.obtavan.jinzaizhijianwaimai.activity.OutSellSearchActivity;
import com.obtavan.jinzaizhijianwaimai.adapter.BannerViewPagerOutSellAdapter;
import com.obtavan.jinzaizhijianwaimai.adapter.OutSellCateAdapter;
import com.obtavan.jinzaizhijianwaimai.adapter.OutSellSuggestionShopAdapter;
import com.obtavan.jinzaizhijianwaimai.adapter.OutSellZhuanTiAdapter;
import com.obtavan.jinzaizhijianwaimai.app.JsonCallback;
import com.obtavan.jinzaizhijianwaimai.app.WXApplication;
import com.obtavan.jinzaizhijianwaimai.entity.BannerEntity;
import com.obtavan.jinzaizhijianwaimai.entity.OutSellCateEntity;
import com.obtavan.jinzaizhijianwaimai.entity.OutSellSuggestionShopEntity;
import com.obtavan.jinzaizhijianwaimai.entity.OutSellZhuantiEntity;
import com.obtavan.jinzaizhijianwaimai.manager.FullyLinearLayoutManager;
import com.obtavan.jinzaizhijianwaimai.util.LocationUtil;
import com.obtavan.jinzaizhijianwaimai.weight.PRogDialog;
import com.obtavan.jinzaizhijianwaimai.weight.ScrollBottomScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.zhy.http.okhttp.entity.BaseJsonEntity;
import com.zhy.http.okhttp.utils.FastJsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;

/**
 * All three listener roles are served by this one instance: it is registered for clicks,
 * pull-to-refresh and scroll-to-bottom in `initInfo`.
 */
public class HomeFragment extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, ScrollBottomScrollView.OnScrollBottomListener {
    private Context context;
    private RecyclerView cate_recycle, zhuanti_recycle, suggest_recycle;
    private ViewPager viewpager_banner;
    private OutSellCateAdapter outSellCateAdapter;
    private OutSellZhuanTiAdapter outSellZhuanTiAdapter;
    private OutSellSuggestionShopAdapter outSellSuggestionShopAdapter;
    private LinearLayout back_layout, city_layout, have_location_lin, search_layout;
    private TextView city_name;
    private ImageView no_location_img;
    private ScheduledExecutorService scheduledExecutorService;
    private View view;
    /**
     * Written both by `ScrollTask` on the executor thread and by the page listener on the main
     * thread, so it always holds the page the pager is on or is about to show.
     */
    private int currentItem = 0; // 当前图片的索引号
    /**
     * The no-argument `Handler` constructor binds to the looper of the thread creating the
     * fragment. `ScrollTask` can therefore post here from its background thread, and the pager is
     * only touched on that looper.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            viewpager_banner.setCurrentItem(currentItem);
        }
    };
    /**
     * Only `what == 1` does anything: it closes the progress dialog opened by `godata`. That
     * message is posted 3000 ms after each request callback finishes.
     */
    public Handler mHandler_suggestShop = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    PRogDialog.ProgressDialogDismiss();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * These lists are the instances handed to the adapters, so they are changed in place and the
     * adapters are then notified, rather than the lists being replaced.
     */
    private List<OutSellCateEntity> outSellCateEntities = new ArrayList<>();
    private List<OutSellZhuantiEntity> outSellZhuantiEntities = new ArrayList<>();
    private List<OutSellSuggestionShopEntity> outSellSuggestionShopEntities = new ArrayList<>();
    /**
     * Read once, when the fragment object is built, from stored user preferences. After that only
     * `onActivityResult` changes it.
     */
    private String CityID = WXApplication.UserPF.readUserCityId();
    private SwipeRefreshLayout swipeRefreshLayout;
    private FrameLayout viewpager_framelayout;
    private List<BannerEntity> adList;
    private List<ImageView> imageViews;
    /**
     * `dots` always holds the ten indicator views in order; `dotList` collects just the ones made
     * visible for the current banners.
     */
    private List<View> dots, dotList;
    private View dot0, dot1, dot2, dot3, dot4, dot5, dot6, dot7, dot8, dot9;
    private ScrollBottomScrollView scrollview;
    private ImageLoader mImageLoader;
    private DisplayImageOptions options;
    /**
     * 1-based page sent with each request. At 1 the shop list is replaced; above 1 new shops are
     * appended.
     */
    private int page = 1;
    private String suggest_shop_json = "";
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_out_sell_main, null);

        // `initView` must run before `initInfo`, which attaches listeners and adapters to the
        // found views. `initData` comes last because its callbacks write into those adapters.
        context = getActivity();
        initView(view);
        initInfo();
        initData();
        return view;
    }

    private void initView(View view) {
        back_layout = view.findViewById(R.id.back_layout);
        city_layout = view.findViewById(R.id.city_layout);
        search_layout = view.findViewById(R.id.search_layout);
        cate_recycle = view.findViewById(R.id.cate_recycle);
        zhuanti_recycle = view.findViewById(R.id.zhuanti_recycle);
        suggest_recycle = view.findViewById(R.id.suggest_recycle);
        viewpager_banner = view.findViewById(R.id.viewpager_banner);
        city_name = view.findViewById(R.id.city_name);
        no_location_img = view.findViewById(R.id.no_location_img);
        // The image options must exist before `addDynamicView` displays any banner image.
        setImageLoaderOptions();
        swipeRefreshLayout = view.findViewById(R.id.swipeLayout);
        viewpager_framelayout = view.findViewById(R.id.viewpager_framelayout);
        scrollview = (ScrollBottomScrollView) view.findViewById(R.id.scrollview);
    }

    private void initInfo() {
        back_layout.setOnClickListener(this);
        search_layout.setOnClickListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        city_layout.setOnClickListener(this);
        outSellCateAdapter = new OutSellCateAdapter(outSellCateEntities, context, true);
        // Categories are shown as a four-column vertical grid.
        cate_recycle.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
        cate_recycle.setAdapter(outSellCateAdapter);

        outSellZhuanTiAdapter = new OutSellZhuanTiAdapter(outSellZhuantiEntities, context);
        // A one-row horizontal staggered grid makes the topics a single sideways-scrolling strip.
        zhuanti_recycle.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
        zhuanti_recycle.setAdapter(outSellZhuanTiAdapter);

        outSellSuggestionShopAdapter = new OutSellSuggestionShopAdapter(outSellSuggestionShopEntities, context, false);
        // The shop list sits inside the outer scroll view. Its own nested scrolling is therefore
        // off, and paging is driven by that scroll view's bottom callback registered below.
        suggest_recycle.setNestedScrollingEnabled(false);
        suggest_recycle.setLayoutManager(new FullyLinearLayoutManager(context));
        suggest_recycle.setAdapter(outSellSuggestionShopAdapter);
        scrollview.registerOnScrollViewScrollToBottom(this);
    }

    private void initData() {
        // Pull-to-refresh and a picked city also come through here, so each of them re-checks the
        // permission before reloading.
        permissionCheck();
    }

    public void permissionCheck() {
        // Without fine-location permission, the permission is requested and the city picker is
        // opened at the same time. Data loads only after the grant arrives with request code 101.
        // The fragment asks itself, so the result comes back to its onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    RC_PERMISSION_PERM);
            // This activity is started with `startActivity`, not for a result, so a city picked
            // from this launch does not reach `onActivityResult`.
            context.startActivity(new Intent(context, OutSellCityActivity.class));
        } else {
            addData();
        }
    }

    /**
     * Only this code is handled in `onRequestPermissionsResult`; any other code is passed to the
     * superclass.
     */
    private static final int RC_PERMISSION_PERM = 101;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == RC_PERMISSION_PERM) {
            // An empty result array, which is what a cancelled request yields, is handled as a
            // denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                addData();
            } else {
                ToastUtils.show(context, "请开启定位权限保证功能正常使用！");
            }
        } else
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void addData() {
        // The array returned by `getLocation` is ignored. Loading continues from inside the
        // location callback, which calls `godata`.
        getLocation();
    }

    /**
     * Takes latitude first; `getLocation` passes `location[1]` and then `location[0]`, because it
     * stores longitude at index 0.
     */
    private void godata(double lat, double lng, String cityId) {
        // `lat + ""` uses `Double.toString`, so this only rejects a coordinate exactly equal to
        // `Double.MIN_VALUE`, printed as 4.9E-324. That case goes to the failure branch with the
        // no-location image.
        if (!(lat + "").equals("4.9E-324") && !(lng + "").equals("4.9E-324")) {
            PRogDialog.showProgressDialog(context, "加载中...");
            // Every argument is sent as a string, and the fifth is always empty here.
            AppAction.getInstance().takeout_top(lat + "", lng + "", cityId + "", page + "", "", new JsonCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    ToastUtils.show(context, "网络不给力~");
                }

                @Override
                public void onResponse(BaseJsonEntity response, int id) {
                    // Success is the string code "200"; any other code shows the server's message
                    // and leaves all lists untouched.
                    if (response.getCode().equals("200")) {
                        String cate =
                                FastJsonUtils.getStr(response.getObj(), "class");
                        Log.e("偏口", "onResponse: " + cate);
                        List<OutSellCateEntity> cateList = FastJsonUtils.getObjectsList(cate, OutSellCateEntity.class);
                        // A missing or empty "class" array keeps the categories already shown.
                        if (cateList != null && cateList.size() != 0) {
                            Log.e("偏口", "onResponse: " + cateList.size());
                            outSellCateEntities.clear();
                            outSellCateEntities.addAll(cateList);
                        }
                        // Categories get a fresh adapter and layout manager on each success
                        // instead of a notify call. The backing list is still the same field.
                        outSellCateAdapter = new OutSellCateAdapter(outSellCateEntities, context, true);
                        cate_recycle.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
                        cate_recycle.setAdapter(outSellCateAdapter);

                        // The same response object feeds four sections under different keys:
                        // "img"/"video" for banners, "project" for topics and "list" for shops.
                        addBannerData(response.getObj());
                        addZhuanTiData(response.getObj());
                        suggest_shop_json = response.getObj();
                        addSuggestShopData(suggest_shop_json);

                    } else {
                        ToastUtils.show(context, response.getMessage());
                    }
                }

                @Override
                public void onAfter(int id) {
                    super.onAfter(id);
                    // The thread only posts the message. The 3-second delay runs on the handler,
                    // and the dismissal happens on the handler's thread.
                    new Thread() {
                        public void run() {
                            Message message = new Message();
                            message.what = 1;
                            mHandler_suggestShop.sendMessageDelayed(message, 3000);
                        }
                    }.start();
                }
            });
        } else {
            // No request is sent in this branch, so only an already open dialog is closed and the
            // no-location image is shown.
            PRogDialog.ProgressDialogDismiss();
            ToastUtils.show(context, "定位失败,请检查定位功能或定位权限是否正常开启！");
            no_location_img.setVisibility(View.VISIBLE);
        }

    }

    private void addSuggestShopData(String json) {
        String suggestShop = FastJsonUtils.getStr(json, "list");
        Log.e("偏口", "onResponse: " + suggestShop);
        List<OutSellSuggestionShopEntity> shopList = FastJsonUtils.getObjectsList(suggestShop, OutSellSuggestionShopEntity.class);
        if (shopList != null && shopList.size() != 0) {
            // For example, page 1 with 10 shops leaves 10 entries; a scroll to the bottom sets
            // page 2, and 10 more make 20.
            if (page == 1) {
                outSellSuggestionShopEntities.clear();
            }
            outSellSuggestionShopEntities.addAll(shopList);
        } else {
            // An empty page leaves the list as it is, but the adapter is still notified below.
            ToastUtils.show(context, "已加载全部商家啦");
        }
        outSellSuggestionShopAdapter.notifyDataSetChanged();
    }

    /**
     * The array is filled only inside `OnSuccess`, after the fix arrives. Index 0 holds longitude
     * and index 1 latitude.
     */
    private double[] getLocation() {
        double[] location = new double[2];
        LocationUtil.getLocation(new LocationUtil.OnGetLocationLis() {
            @Override
            public void OnSuccess(double lng, double lat, String addr) {
                // A zero in either coordinate counts as no fix: the no-location image is shown and
                // no request is sent.
                if (lng != 0 && lat != 0) {
                    location[0] = lng;
                    location[1] = lat;
                    if (location != null) {
                        if (location[0] != 0 && location[1] != 0) {
                            no_location_img.setVisibility(View.INVISIBLE);
                            // When a city id is stored, its stored name is shown.
                            // `LocationUtil.DISTRACT` is appended only when that name matches
                            // `LocationUtil.CITY`.
                            if (CityID != null && !CityID.equals("")) {
                                if (WXApplication.UserPF.readUserCityName().equals(LocationUtil.CITY)) {
                                    city_name.setText(WXApplication.UserPF.readUserCityName() + LocationUtil.DISTRACT);
                                } else {
                                    city_name.setText(WXApplication.UserPF.readUserCityName());
                                }
                                godata(location[1], location[0], CityID);
                            } else {
                                // With no stored city id, the request falls back to city id "21"
                                // and a fixed city label.
                                godata(location[1], location[0], "21");
                                city_name.setText("哈尔滨市");
                            }
                        }
                    }
                } else {
                    no_location_img.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void OnFail() {
                PRogDialog.ProgressDialogDismiss();
                ToastUtils.show(context, "定位失败，请检查定位功能是否开启或定位权限是否授予");
            }
        }, true);
        return location;
    }

    private void addBannerData(String banner_data) {
        // Image banners come first and video banners are appended after them, so the pager shows
        // images before videos.
        List<BannerEntity> banners = FastJsonUtils.getObjectsList(FastJsonUtils.getStr(banner_data, "img"), BannerEntity.class);
        List<BannerEntity> bannerEntities = FastJsonUtils.getObjectsList(FastJsonUtils.getStr(banner_data, "video"), BannerEntity.class);
        if (bannerEntities != null && bannerEntities.size() != 0) {
            banners.addAll(bannerEntities);
        }
        // The banner list, image views and dots are rebuilt on every response, and the pager gets
        // a new adapter over them. There are ten dot views, one per banner, so at most ten banners
        // are shown.
        adList = new ArrayList<>();
        if (banners != null && banners.size() != 0) {
            // The cap matches the ten dot views. For example, 8 images and 4 videos give 12
            // entries, and only the first 10 (8 images, 2 videos) are kept.
            adList.addAll(banners.size() > 10 ? banners.subList(0, 10) : banners);
            viewpager_framelayout.setVisibility(View.VISIBLE);
        } else {
            viewpager_framelayout.setVisibility(View.GONE);
        }

        imageViews = new ArrayList<>();
        dots = new ArrayList<>();
        dotList = new ArrayList<>();
        // 点
        dot0 = view.findViewById(R.id.v_dot0);
        dot1 = view.findViewById(R.id.v_dot1);
        dot2 = view.findViewById(R.id.v_dot2);
        dot3 = view.findViewById(R.id.v_dot3);
        dot4 = view.findViewById(R.id.v_dot4);
        dot5 = view.findViewById(R.id.v_dot5);
        dot6 = view.findViewById(R.id.v_dot6);
        dot7 = view.findViewById(R.id.v_dot7);
        dot8 = view.findViewById(R.id.v_dot8);
        dot9 = view.findViewById(R.id.v_dot9);

        dots.add(dot0);
        dots.add(dot1);
        dots.add(dot2);
        dots.add(dot3);
        dots.add(dot4);
        dots.add(dot5);
        dots.add(dot6);
        dots.add(dot7);
        dots.add(dot8);
        dots.add(dot9);
        // This must run after `adList` and `dots` are filled and `imageViews` is new. It builds
        // one image view per banner and shows the matching dots.
        addDynamicView();
        // The adapter receives both `adList` and the freshly built `imageViews`, which line up
        // index by index.
        viewpager_banner.setAdapter(new BannerViewPagerOutSellAdapter(adList, imageViews, context));// 设置填充ViewPager页面的适配器
        // 设置一个监听器，当ViewPager中的页面改变时调用
        viewpager_banner.setOnPageChangeListener(new BannerViewPagerOnItemClickListener());
    }

    private void addZhuanTiData(String zhunti_data) {
        List<OutSellZhuantiEntity> list =
                FastJsonUtils.getObjectsList(FastJsonUtils.getStr(zhunti_data, "project"),
                        OutSellZhuantiEntity.class);
        // Unlike categories, topics are cleared before the check, so an empty "project" array
        // empties the row.
        outSellZhuantiEntities.clear();
        if (list != null && list.size() != 0) {
            outSellZhuantiEntities.addAll(list);
        }
        outSellZhuanTiAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        // Restarts banner auto-advance each time the fragment resumes; `onStop` ends it.
        startAd();
        super.onResume();
    }

    private void setImageLoaderOptions() {
        mImageLoader = ImageLoader.getInstance();
        // All three placeholder cases use one drawable. Images are cached in memory and on disk,
        // decoded as RGB_565, scaled exactly to the view and drawn with a corner radius of 25.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.mipmap.home_commodity_no)
                .showImageForEmptyUri(R.mipmap.home_commodity_no)
                .showImageOnFail(R.mipmap.home_commodity_no).cacheInMemory(true)
                .cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(25))
                .imageScaleType(ImageScaleType.EXACTLY).build();
    }

    private void addDynamicView() {
        // 动态添加图片和下面指示的圆点
        for (int i = 0; i < dots.size(); i++) {
            // First every dot is hidden and reset to the normal background, so dots from a longer
            // earlier banner list do not stay visible.
            dots.get(i).setVisibility(View.GONE);
            dots.get(i).setBackgroundResource(R.drawable.dot_normal);
        }
        if (dots != null && dots.size() > 0) {
            dots.get(0).setBackgroundResource(R.drawable.dot_focused);
        }
        // `adList` holds at most 10 entries, so `dots.get(i)` stays inside the ten dot views.
        for (int i = 0; i < adList.size(); i++) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mImageLoader.displayImage(adList.get(i).getPic(), imageView, options);
            imageViews.add(imageView);
            // 将dots显示出来
            dots.get(i).setVisibility(View.VISIBLE);
            dotList.add(dots.get(i));
        }
    }

    private void startAd() {// 使用ScheduledExecutorService执行单次或者周期性任务
        // A resume after a pause without a stop still has the previous executor running.
        if (scheduledExecutorService != null) {
            // `shutdown` on a scheduled executor cancels its periodic tasks by default, so the old
            // advance stops once any run in progress ends.
            scheduledExecutorService.shutdown();
        }
        scheduledExecutorService = Executors
                .newSingleThreadScheduledExecutor();
        // The first advance comes after 1 second, then one every 5 seconds. Each onResume creates
        // a new executor and shuts down the previous one, and onStop shuts it down.
        scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 5,
                TimeUnit.SECONDS);
    }

    @Override
    public void onRefresh() {
        // Resetting to page 1 makes the next shop response replace the list instead of appending
        // to it.
        page = 1;
        initData();
        // The spinner is cleared at once; the progress dialog opened in `godata` is what shows the
        // load in progress.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void srollToBottom() {
        // The page is incremented before locating, so the request started from the new fix asks
        // for the next page.
        page++;
        getLocation();
    }

    private class ScrollTask implements Runnable {

        public void run() {
            // Runs on the executor thread and only updates the index; the pager itself is changed
            // by `handler` on its looper.
            synchronized (viewpager_banner) {
                // 图片未加载时跳过，避免异常终止周期任务
                if (imageViews == null || imageViews.size() == 0) {
                    return;
                }
                // Wraps around to the start. For example, with 3 images and `currentItem` 2, the
                // next value is (2 + 1) % 3 = 0.
                currentItem = (currentItem + 1) % imageViews.size();
                handler.obtainMessage().sendToTarget(); // 通过Handler切换图片
            }
        }
    }

    public class BannerViewPagerOnItemClickListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        private int oldPosition = 0;

        /**
         * Copying the selected position back into `currentItem` lets auto-advance continue from
         * where a manual swipe left the pager.
         */
        public void onPageSelected(int position) {
            currentItem = position;
            // Only the previous and new dots are repainted, so exactly one dot keeps the focused
            // background.
            dots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
            dots.get(position).setBackgroundResource(R.drawable.dot_focused);
            oldPosition = position;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with `startAd` in `onResume`, so no banner task runs while the fragment is
        // stopped.
        scheduledExecutorService.shutdown();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.city_layout:
                Intent intent = new Intent(getActivity(), OutSellCityActivity.class);
                // Request code 1 is the one `onActivityResult` checks for a picked city.
                startActivityForResult(intent, 1);
                break;
            case R.id.search_layout:
                startActivity(new Intent(context, OutSellSearchActivity.class));
                break;
            default:
                break;

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result is used only when the "name" extra is present; returning without one leaves the
        // city and list as they are.
        if (requestCode == 1 && data != null) {
            if (data.getStringExtra("name") != null) {
                String name = data.getStringExtra("name");
                String id = data.getStringExtra("id");
                if (name != null) {
                    city_name.setText(name);
                }
                // `CityID` is replaced even when the "id" extra is absent. A null id then makes
                // `getLocation` fall back to city id "21".
                CityID = id;
                page = 1;
                // Reloads from page 1 for the new city through the same permission and location
                // path.
                initData();
            }

        }
    }
}
