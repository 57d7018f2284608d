/*
 * Builds a food-delivery home screen in which one RecyclerView shows a header (banner pager,
 * category grid, topic row) above a paginated two-column shop list, all filled from a single
 * server response. onCreateView finds the views, wires the adapters and then starts a location
 * lookup. The location callback picks the coordinates and city id and calls godata, whose response
 * is split by key into categories, banners, topics and shops. The fields page, slae and CityID
 * feed every request; refresh, load-more, the sort tabs and the city picker change them and then
 * start the lookup again. A background executor advances the banner index and posts to a Handler,
 * which turns the pager on its own thread, while a scroll listener fades the title bar and shows a
 * floating sort bar.
 */
package com.obtavan.jinzaizhijianwaimai.fragment;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.trinea.android.common.util.ToastUtils;

import com.obtavan.jinzaizhijianwaimai.R;
import com.obtavan.jinzaizhijianwaimai.action.AppAction;
import com.obtavan.jinzaizhijianwaimai.activity.AddressNewMainActivity;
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
import com.obtavan.jinzaizhijianwaimai.util.LocationUtil;
import com.obtavan.jinzaizhijianwaimai.weight.PRogDialog;
import com.obtavan.jinzaizhijianwaimai.weight.SpacesItemDecoration;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper;
import com.zhy.http.okhttp.entity.BaseJsonEntity;
import com.zhy.http.okhttp.utils.FastJsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;

/**
 * Acts as click listener for the city, search and three sort-tab views, and as the refresh
 * delegate whose callbacks adjust page and rerun the location lookup.
 */
public class HomeNewFragment extends Fragment implements View.OnClickListener,
        BGARefreshLayout.BGARefreshLayoutDelegate {
    private View view;
    private Context context;
    private OutSellCateAdapter outSellCateAdapter;
    private TextView city_name;
    /**
     * Reused by the scroll listener to blend the title bar colour between transparent and white.
     */
    private ArgbEvaluator evaluator = new ArgbEvaluator();

    /**
     * 广告
     */
    private List<BannerEntity> adList;// 广告列表
    /**
     * The ten indicator dots in the header; their count is why addBannerData keeps at most ten
     * banners.
     */
    private View dot0, dot1, dot2, dot3, dot4, dot5, dot6, dot7, dot8, dot9;
    /**
     * All ten dots in fixed order, so dot i marks banner i; rebuilt on every response.
     */
    private List<View> dots;// 广告的小圆点
    /**
     * Holds only the dots made visible, one per shown banner.
     */
    private List<View> dotList;// 小圆点列表
    /**
     * One ImageView per shown banner; passed to the pager adapter, and its size is the wrap-around
     * modulus in ScrollTask.
     */
    private List<ImageView> imageViews;// 滚动的广告列表

    /**
     * ViewPage 设置
     */
    private int currentItem = 0; // 是第几个广告

    /**
     * suggest_recycle comes from the fragment layout and is the outer list, while cate_recycle and
     * zhuanti_recycle live inside headView.
     */
    private RecyclerView suggest_recycle, cate_recycle, zhuanti_recycle;

    /**
     * Backing list of the shop adapter; cleared when page is 1, appended to otherwise.
     */
    private List<OutSellSuggestionShopEntity> outSellSuggestionShopEntities = new ArrayList<>();

    private OutSellSuggestionShopAdapter outSellSuggestionShopAdapter;

    /**
     * Puts headView at adapter position 0, so shop i sits at position i + 1; header content
     * changes must also notify this wrapper.
     */
    private HeaderAndFooterWrapper mHeaderAndFooterWrapper;

    private ImageLoader mImageLoader;
    /**
     * Built once in setImageLoaderOptions and used for every banner image.
     */
    private DisplayImageOptions options;

    /**
     * tuijia_zhanwei_lin is hidden when there is no location fix; shopCate_lin is the floating
     * sort bar the scroll listener toggles.
     */
    private LinearLayout city_layout, search_layout, tuijia_zhanwei_lin, title_layout, shopCate_lin;

    /**
     * Drives banner auto-scroll; replaced in startAd and shut down in onStop.
     */
    private ScheduledExecutorService scheduledExecutorService;

    private BGARefreshLayout mRefreshLayout;

    /**
     * One-based page sent with every request; page 1 replaces the shop list, higher pages append.
     */
    private int page = 1;

    /**
     * Read once when the fragment is constructed, then replaced by the city picker's result; null
     * or empty makes the location callback use city id 21.
     */
    private String CityID = WXApplication.UserPF.readUserCityId();

    private FrameLayout viewpager_framelayout;

    /**
     * Category backing list; only replaced when a response carries a non-empty list, so an empty
     * response keeps the old categories.
     */
    private List<OutSellCateEntity> outSellCateEntities = new ArrayList<>();

    /**
     * Shown whenever no usable location is available.
     */
    private ImageView no_location_img;

    /**
     * Topic backing list; cleared on every successful response.
     */
    private List<OutSellZhuantiEntity> outSellZhuantiEntities = new ArrayList<>();

    /**
     * The header root, not attached to any parent itself; the wrapper hosts it as the list's first
     * item.
     */
    private View headView;

    private OutSellZhuanTiAdapter outSellZhuanTiAdapter;

    private ViewPager viewpager_banner;

    private int scrollY = 0;

    private float duration = 150;//决定多久之内渐变完成 这里的数值应小于Y坐标最大值

    private TextView shopCate_sellTop_txt, shopCate_nearby_txt, shopCate_suggest_txt;

    private static final int RC_PERMISSION_PERM = 0x65;

    /**
     * Sent as the sort parameter of every request and changed only by the three sort tabs.
     */
    private int slae = 2;//2附近的 1销量 3推荐

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Stored first because initView and the adapters build views with it.
        context = getActivity();
        // With a null root, the attach flag is ignored and the inflated root itself is returned.
        view = inflater.inflate(R.layout.new_home_fragment_layout, null, true);
        // Order matters: views must exist before initInfo wires adapters, and adapters must exist
        // before initData starts the request whose callback notifies them.
        initView(view);
        initInfo();
        initData();
        return view;
    }

    private void initView(View view) {
        // headLin only supplies a parent for resolving the header's layout params; the header is
        // not attached to it.
        LinearLayout headLin = new LinearLayout(context);
        headView = LayoutInflater.from(context).inflate(R.layout.new_home_fragment_head_layout, headLin, false);
        city_layout = (LinearLayout) view.findViewById(R.id.city_layout);
        city_name = (TextView) view.findViewById(R.id.city_name);
        no_location_img = (ImageView) view.findViewById(R.id.no_location_img);
        // These three widgets are looked up in headView, not in the fragment layout.
        cate_recycle = (RecyclerView) headView.findViewById(R.id.cate_recycle);
        zhuanti_recycle = (RecyclerView) headView.findViewById(R.id.zhuanti_recycle);
        suggest_recycle = (RecyclerView) view.findViewById(R.id.suggest_recycle);
        suggest_recycle.setHasFixedSize(true);
        // Turning off nested scrolling lets the outer refresh layout handle the list's scroll
        // gestures.
        suggest_recycle.setNestedScrollingEnabled(false);
        mRefreshLayout = (BGARefreshLayout) view.findViewById(R.id.refreshLayout);
        search_layout = (LinearLayout) view.findViewById(R.id.search_layout);
        viewpager_banner = (ViewPager) headView.findViewById(R.id.viewpager_banner);
        // Must run before any response arrives, since addDynamicView uses mImageLoader and
        // options.
        setImageLoaderOptions();
        viewpager_framelayout = (FrameLayout) headView.findViewById(R.id.viewpager_framelayout);
        tuijia_zhanwei_lin = (LinearLayout) headView.findViewById(R.id.tuijia_zhanwei_lin);
        title_layout = (LinearLayout) view.findViewById(R.id.title_layout);
        shopCate_lin = (LinearLayout) view.findViewById(R.id.shopCate_lin);
        shopCate_suggest_txt = (TextView) view.findViewById(R.id.shopCate_suggest_txt);
        shopCate_nearby_txt = (TextView) view.findViewById(R.id.shopCate_nearby_txt);
        shopCate_sellTop_txt = (TextView) view.findViewById(R.id.shopCate_sellTop_txt);
    }

    private void initInfo() {
        WindowManager wm = (WindowManager) getActivity()
                .getSystemService(Context.WINDOW_SERVICE);
        // The cast requires cate_recycle's parent in the header layout to be a LinearLayout.
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) cate_recycle.getLayoutParams();
        // Screen width minus 60 px; on a 1080 px wide screen the grid is 1020 px wide.
        linearParams.width = wm.getDefaultDisplay().getWidth() - 60;
        cate_recycle.setLayoutParams(linearParams);
        outSellCateAdapter = new OutSellCateAdapter(outSellCateEntities, context, true);
        // Two rows scrolling sideways, so categories fill columns of two from top to bottom.
        cate_recycle.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL));
        cate_recycle.setAdapter(outSellCateAdapter);
        outSellZhuanTiAdapter = new OutSellZhuanTiAdapter(outSellZhuantiEntities, context);
        // A single row of topics scrolling sideways.
        zhuanti_recycle.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
        zhuanti_recycle.setAdapter(outSellZhuanTiAdapter);
        mRefreshLayout.setDelegate(this);
        // The true flag enables the load-more footer, which drives
        // onBGARefreshLayoutBeginLoadingMore.
        BGANormalRefreshViewHolder bgaNormalRefreshViewHolder = new BGANormalRefreshViewHolder(context, true);
        bgaNormalRefreshViewHolder.setPullDistanceScale(3f);
        bgaNormalRefreshViewHolder.setSpringDistanceScale(0.2f);
        mRefreshLayout.setRefreshViewHolder(bgaNormalRefreshViewHolder);
        suggest_recycle.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        suggest_recycle.addItemDecoration(new SpacesItemDecoration(20));
        outSellSuggestionShopAdapter = new OutSellSuggestionShopAdapter(outSellSuggestionShopEntities, context, true);
        city_layout.setOnClickListener(this);
        search_layout.setOnClickListener(this);
        shopCate_sellTop_txt.setOnClickListener(this);
        shopCate_nearby_txt.setOnClickListener(this);
        shopCate_suggest_txt.setOnClickListener(this);


        // The wrapper, not the shop adapter, must be the list's adapter so the header shows as
        // position 0.
        mHeaderAndFooterWrapper = new HeaderAndFooterWrapper(outSellSuggestionShopAdapter);
        mHeaderAndFooterWrapper.addHeaderView(headView);
        suggest_recycle.setAdapter(mHeaderAndFooterWrapper);
        mHeaderAndFooterWrapper.notifyDataSetChanged();
        suggest_recycle.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // scrollY is the running scroll offset built from deltas. It only stays correct if
                // every jump that skips onScrolled also resets it, as refresh and the sort tabs
                // do.
                scrollY += dy;//dy每次滑动的距离

                //像计算赋值透明度和颜色
                float percent;
                int color;
                // The title bar fades from transparent to white over the first 150 px of
                // accumulated scroll. At scrollY 75, percent is 0.5 and the alpha comes out near
                // 0x80. The 150 here and duration must stay equal, or the colour jumps at the
                // boundary.
                if (scrollY <= 0) {//这里小于0返回透明色
                    // The start colour is transparent black, so the RGB channels also rise from 0;
                    // mid-fade the bar is a translucent grey, not a translucent white.
                    color = Color.parseColor("#00000000");
                } else if (scrollY >= 150) {
                    color = Color.parseColor("#ffffff");
                } else {
                    percent = (float) scrollY / duration;
                    //ARGB取值范围在0x00~0xFF之间,对应的十进制为0~255
                    int startColor = Color.parseColor("#00000000");//这里是取的起始颜色
                    int endColor = Color.parseColor("#ffffff");//这里是取的终点颜色
                    color = (Integer) evaluator.evaluate(percent, startColor, endColor);
                }

                title_layout.setBackgroundColor(color);

                // Past 1000 px of scroll the floating sort bar appears; below it, it is removed
                // from layout.
                if (scrollY >= 1000) {
                    shopCate_lin.setVisibility(View.VISIBLE);
                } else {
                    shopCate_lin.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Only starts the location lookup; also rerun after a city is chosen.
     */
    private void initData() {
        getLocation();
    }

    /**
     * The returned array is written only inside the success callback; every caller here ignores
     * the return value.
     */
    private double[] getLocation() {
        double[] location = new double[2];
        LocationUtil.getLocation(new LocationUtil.OnGetLocationLis() {
            @Override
            public void OnSuccess(double longitude, double latitude, String address) {
                // A zero longitude or latitude counts as no fix: the dialog and both refresh
                // indicators are stopped, the no-location image shows, and the recommendation area
                // is hidden.
                if (longitude == 0 || latitude == 0) {
                    PRogDialog.ProgressDialogDismiss();
                    mRefreshLayout.endRefreshing();
                    mRefreshLayout.endLoadingMore();
                    no_location_img.setVisibility(View.VISIBLE);
                    tuijia_zhanwei_lin.setVisibility(View.GONE);
                    return;
                }
                location[0] = longitude;
                location[1] = latitude;
                if (location != null && location[0] != 0 && location[1] != 0) {
                    no_location_img.setVisibility(View.INVISIBLE);
                    tuijia_zhanwei_lin.setVisibility(View.VISIBLE);
                    // With a stored city id, a stored location point label wins; otherwise the
                    // city name is shown, with DISTRACT appended when it is set.
                    if (CityID != null && !CityID.equals("")) {
                        if (LocationUtil.DISTRACT
                                != null) {
                            if (WXApplication.UserPF.readUserLocationPoint().equals("")) {
                                city_name.setText(WXApplication.UserPF.readUserCityName()
                                        + LocationUtil.DISTRACT
                                );
                            } else {
                                city_name.setText(WXApplication.UserPF.readUserLocationPoint());
                            }


                        } else {
                            if (WXApplication.UserPF.readUserLocationPoint().equals("")) {
                                city_name.setText(WXApplication.UserPF.readUserCityName());
                            } else {
                                city_name.setText(WXApplication.UserPF.readUserLocationPoint());
                            }
                        }
                        // The request uses the stored point's coordinates when a point label is
                        // stored, else the fresh fix; godata takes latitude first, so location[1]
                        // goes first.
                        if (WXApplication.UserPF.readUserLocationPoint().equals("")) {
                            godata(location[1], location[0], CityID);
                        } else {
                            godata(Double.valueOf(WXApplication.UserPF.readUserLocationPointLat()),
                                    Double.valueOf(WXApplication.UserPF.readUserLocationPointLon()), CityID);
                        }

                    } else {
                        // Without a stored city id, the fix is sent with city id 21 and a fixed
                        // city label.
                        godata(location[1], location[0], "21");
                        city_name.setText("哈尔滨市");
                    }
                }


            }

            @Override
            public void OnFail() {
                // Same cleanup as the zero-fix case, but the no-location image is left as it was.
                PRogDialog.ProgressDialogDismiss();
                mRefreshLayout.endRefreshing();
                mRefreshLayout.endLoadingMore();
                ToastUtils.show(context, "定位失败，请检查定位功能是否开启或定位权限是否授予");
            }
        }, true);
        return location;
    }

    /**
     * All five request parameters are sent as strings, for example page 1 and slae 2 become "1"
     * and "2"; a coordinate whose text equals Double.MIN_VALUE's text is treated as missing.
     */
    private void godata(double latitude, double longitude, String city_id) {
        if (!(latitude + "").equals(Double.MIN_VALUE + "") && !(longitude + "").equals(Double.MIN_VALUE + "")) {
            AppAction.getInstance().takeout_top(
                    latitude + "", longitude + "", city_id + "", page + "", slae + "",
                    new JsonCallback() {

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            ToastUtils.show(context, "网络不给力~");
                        }

                        @Override
                        public void onResponse(BaseJsonEntity response, int id) {
                            // Success is the string code "200"; any other code shows the server's
                            // message and leaves all lists as they were.
                            if (response.getCode().equals("200")) {

                                // The response object is a JSON string read by key: "class" for
                                // categories, "img" and "video" for banners, "project" for topics
                                // and "list" for shops.
                                String data = FastJsonUtils.getStr(
                                        response.getObj(),
                                        "class");
                                Log.e("偏口", "onResponse: " + data);
                                List<OutSellCateEntity> cateList = FastJsonUtils.getObjectsList(data,
                                        OutSellCateEntity.class);

                                if (!(cateList == null || cateList.size() == 0)) {
                                    Log.e("偏口", "onResponse: " + cateList.size());
                                    outSellCateEntities.clear();
                                    outSellCateEntities.addAll(cateList);
                                }
                                outSellCateAdapter.notifyDataSetChanged();
                                mHeaderAndFooterWrapper.notifyDataSetChanged();
                                // Each of these also notifies the wrapper so the header and list
                                // redraw.
                                addBannerData(response.getObj());
                                addZhuanTiData(response.getObj());
                                addSuggestShopData(response.getObj());
                            } else {
                                ToastUtils.show(context, response.getMessage());
                            }
                        }

                        @Override
                        public void onAfter(int id) {
                            super.onAfter(id);
                            mRefreshLayout.endRefreshing();
                            mRefreshLayout.endLoadingMore();
                            PRogDialog.ProgressDialogDismiss();
                        }
                    });
        } else {
            // Coordinate-missing path: same cleanup as a zero fix, plus a toast.
            PRogDialog.ProgressDialogDismiss();
            ToastUtils.show(context
                    , "定位失败,请检查定位功能或定位权限是否正常开启！");
            no_location_img.setVisibility(View.VISIBLE);
            mRefreshLayout.endRefreshing();
            mRefreshLayout.endLoadingMore();
            tuijia_zhanwei_lin.setVisibility(View.GONE);
        }
    }

    /**
     * Images come first, then videos are appended, so with 3 images and 2 videos the pager shows
     * the images at 0 to 2 and the videos at 3 and 4.
     */
    private void addBannerData(String banner_data) {
        List<BannerEntity> banners = FastJsonUtils.getObjectsList(
                FastJsonUtils.getStr(banner_data, "img"), BannerEntity.class);//图片
        List<BannerEntity> bannerEntities = FastJsonUtils.getObjectsList(
                FastJsonUtils.getStr(banner_data, "video"), BannerEntity.class);//视频
        if (!(bannerEntities == null || bannerEntities.size() == 0)) {
            banners.addAll(bannerEntities);
        }
        // adList, imageViews and the dot lists are rebuilt on each response, so ScrollTask's
        // modulus follows the new banner count.
        adList = new ArrayList<>();

        if (!(banners == null || banners.size() == 0)) {
            // There are ten dot views, one per banner, so at most ten banners are shown.
            adList.addAll(banners.size() > 10 ? banners.subList(0, 10) : banners);
            viewpager_framelayout.setVisibility(View.VISIBLE);
        } else {
            viewpager_framelayout.setVisibility(View.GONE);
        }

        imageViews = new ArrayList<>();
        dots = new ArrayList<>();
        dotList = new ArrayList<>();

        // The same ten header views are fetched each time; addDynamicView resets their visibility
        // and drawable before reuse.
        dot0 = headView.findViewById(R.id.v_dot0);
        dot1 = headView.findViewById(R.id.v_dot1);
        dot2 = headView.findViewById(R.id.v_dot2);
        dot3 = headView.findViewById(R.id.v_dot3);
        dot4 = headView.findViewById(R.id.v_dot4);
        dot5 = headView.findViewById(R.id.v_dot5);
        dot6 = headView.findViewById(R.id.v_dot6);
        dot7 = headView.findViewById(R.id.v_dot7);
        dot8 = headView.findViewById(R.id.v_dot8);
        dot9 = headView.findViewById(R.id.v_dot9);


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

        addDynamicView();
        // A fresh adapter is set on each response with the rebuilt lists.
        viewpager_banner.setAdapter(new BannerViewPagerOutSellAdapter(adList, imageViews, context));
        // The new listener starts with oldPosition 0, matching dot0, which addDynamicView has just
        // focused.
        viewpager_banner.setOnPageChangeListener(new BannerViewPagerOnItemClickListener());
        mHeaderAndFooterWrapper.notifyDataSetChanged();
    }

    private void addZhuanTiData(String zhunti_data) {

        // Unlike categories, topics are cleared before the check, so an empty "project" list
        // empties the row.
        List<OutSellZhuantiEntity> list = FastJsonUtils.getObjectsList(
                FastJsonUtils.getStr(zhunti_data, "project"), OutSellZhuantiEntity.class);

        outSellZhuantiEntities.clear();

        if (!(list == null || list.size() == 0)) {
            outSellZhuantiEntities.addAll(list);
        }

        outSellZhuanTiAdapter.notifyDataSetChanged();
        mHeaderAndFooterWrapper.notifyDataSetChanged();
    }

    /**
     * Page 1 clears the list before parsing, so a refresh that returns no shops leaves it empty.
     * An empty result on any page shows the all-loaded toast and keeps page as it is.
     */
    private void addSuggestShopData(String json) {
        String suggestShop = FastJsonUtils.getStr(json, "list");
        Log.e("偏口", "onResponse: " + suggestShop);
        if (page == 1) {
            outSellSuggestionShopEntities.clear();
        }

        List<OutSellSuggestionShopEntity> shopList = FastJsonUtils.getObjectsList(suggestShop, OutSellSuggestionShopEntity.class);
        if (shopList == null || shopList.size() == 0) {
            ToastUtils.show(context, "已加载全部商家啦");
        } else {
            outSellSuggestionShopEntities.addAll(shopList);
        }


        outSellSuggestionShopAdapter.notifyDataSetChanged();
        mHeaderAndFooterWrapper.notifyDataSetChanged();

        // The indicators are ended here as well as in onAfter; ending them twice is harmless to
        // the order of events.
        mRefreshLayout.endRefreshing();
        mRefreshLayout.endLoadingMore();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.city_layout:
                Intent intent = new Intent(getActivity(), AddressNewMainActivity.class);
                // Request code 1 is the one onActivityResult handles.
                startActivityForResult(intent, 1);
                break;
            case R.id.search_layout:
                startActivity(new Intent(context, OutSellSearchActivity.class));
                break;
            case R.id.shopCate_nearby_txt:
                // slae and page are set before getLocation because godata reads both fields when
                // the location callback fires.
                slae = 2;
                page = 1;
                cleanAndSetShopCateColor(shopCate_nearby_txt);
                getLocation();
                // scrollY is forced to 1000 so the floating sort bar stays visible after the jump.
                // Position 1 is the first shop, because the header occupies position 0.
                scrollY = 1000;
                suggest_recycle.scrollToPosition(1);
                break;
            case R.id.shopCate_sellTop_txt:
                slae = 1;
                page = 1;
                cleanAndSetShopCateColor(shopCate_sellTop_txt);
                getLocation();
                scrollY = 1000;
                suggest_recycle.scrollToPosition(1);
                break;
            case R.id.shopCate_suggest_txt:
                slae = 3;
                page = 1;
                cleanAndSetShopCateColor(shopCate_suggest_txt);
                getLocation();
                scrollY = 1000;
                suggest_recycle.scrollToPosition(1);
                break;
            default:
                break;
        }
    }

    /**
     * All three tabs are reset to black before the chosen one turns yellow, so exactly one tab
     * stays highlighted.
     */
    private void cleanAndSetShopCateColor(TextView txt) {
        shopCate_nearby_txt.setTextColor(getResources().getColor(R.color.theme_black));
        shopCate_sellTop_txt.setTextColor(getResources().getColor(R.color.theme_black));
        shopCate_suggest_txt.setTextColor(getResources().getColor(R.color.theme_black));
        txt.setTextColor(getResources().getColor(R.color.theme_yellow));
    }

    /**
     * 初始化滚动图片资源
     */
    private void addDynamicView() {
        // 动态添加图片和下面指示的圆点
        // 初始化图片资源
        for (int i = 0; i < dots.size(); i++) {
            // Hides all ten dots and clears focus before the loop below shows one per banner.
            dots.get(i).setVisibility(View.GONE);
            dots.get(i).setBackgroundResource(R.drawable.dot_normal);
        }

        if (dots != null && dots.size() > 0)
            dots.get(0).setBackgroundResource(R.drawable.dot_focused);
        for (int i = 0; i < adList.size(); i++) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // 异步加载图片
            mImageLoader.displayImage(adList.get(i).getPic(), imageView, options);
            imageViews.add(imageView);
            // Each banner entry takes one of the ten dot views by index; addBannerData keeps
            // adList at ten entries at most.
            dots.get(i).setVisibility(View.VISIBLE);
            dotList.add(dots.get(i));
        }
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // A refresh resets scrollY and the title colour by hand, because scrollToPosition(0) may
        // not report the full distance to onScrolled.
        scrollY = 0;
        title_layout.setBackgroundColor(Color.parseColor("#00000000"));
        suggest_recycle.scrollToPosition(0);
        // Page 1 makes addSuggestShopData replace the shop list rather than append to it.
        page = 1;
        getLocation();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // page rises before the request, so the callback appends page 2, 3 and so on; returning
        // true shows the load-more view until endLoadingMore.
        page++;
        getLocation();
        return true;
    }

    @Override
    public void onResume() {
        // A new executor is created on every resume (startAd shuts down the previous one), and
        // onStop shuts it down. The first scroll happens after 1 s, then every 5 s.
        startAd();
        super.onResume();
    }

    public class BannerViewPagerOnItemClickListener implements ViewPager.OnPageChangeListener {
        /**
         * Index of the dot currently focused, so only that dot has to be reset on the next page
         * change.
         */
        private int oldPosition = 0;

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        // 换圆点
        @Override
        public void onPageSelected(int position) {
            // Syncing currentItem with manual swipes makes the auto-scroll continue from the page
            // the user left visible.
            currentItem = position;
            dots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
            dots.get(position).setBackgroundResource(R.drawable.dot_focused);
            oldPosition = position;
        }

    }

    private void setImageLoaderOptions() {
        // The stub, empty-URI and failure cases share one placeholder; RGB_565 uses 2 bytes per
        // pixel instead of ARGB_8888's 4.
        mImageLoader = ImageLoader.getInstance();

        options = new DisplayImageOptions.Builder()
                .showStubImage(R.mipmap.home_commodity_no)
                .showImageForEmptyUri(R.mipmap.home_commodity_no)
                .showImageOnFail(R.mipmap.home_commodity_no)
                .cacheInMemory(true).cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY).build();
    }

    /**
     * 启动滚动
     */
    private void startAd() {
        // A resume after a pause without a stop still has the previous executor running.
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdown();
        }
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 5, TimeUnit.SECONDS);
    }

    private class ScrollTask implements Runnable {

        public void run() {
            // Runs on the executor thread, so it only computes the next index and posts a message;
            // the pager itself is changed by the handler.
            synchronized (viewpager_banner) {
                // Before the first response, or with no banners, there is nothing to scroll; an
                // exception here would end the periodic task.
                if (imageViews == null || imageViews.size() == 0) {
                    return;
                }
                // Advances the banner index with wrap-around, so with 3 images the sequence runs
                // 0, 1, 2, 0.
                currentItem = (currentItem + 1) % imageViews.size();
                // An empty message is enough, because handleMessage reads currentItem rather than
                // the message contents.
                handler.obtainMessage().sendToTarget();
            }
        }

    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment, so
     * setCurrentItem runs on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            viewpager_banner.setCurrentItem(currentItem);
        }
    };

    @Override
    public void onStop() {
        super.onStop();
        // Stops the banner ticks while the fragment is not visible; onResume starts a new
        // executor.
        scheduledExecutorService.shutdown();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the city picker's request code is handled, and a null result Intent leaves
        // everything unchanged.
        if (requestCode == 1) {
            if (data != null) {
                String name = data.getStringExtra("name");
                String id = data.getStringExtra("id");
                // A chosen address label is shown in place of the city name when present.
                String choose_location = data.getStringExtra("choose_location");
                if (choose_location != null) {
                    city_name.setText(choose_location);
                } else {
                    city_name.setText(name);
                }
                // If the result has no id, CityID becomes null and the next location callback
                // falls back to city id 21 and its fixed label.
                CityID = id;
                page = 1;
                // page is reset first so the new city's shops replace the old list.
                initData();
            }
        }

    }

}
