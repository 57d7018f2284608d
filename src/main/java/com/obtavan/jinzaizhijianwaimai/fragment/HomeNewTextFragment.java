/*
 * Builds a location-driven home screen: it locates the device, sends one paged request with
 * latitude, longitude, city id, page and sort mode, and fills a banner pager, a category grid,
 * topic images, a shop list and a voucher popup from the sections of that one answer. The header
 * view holding the banner, categories and topics is placed above the shop rows by a header
 * wrapper, so the shop list and the header share one scroll. Scrolling drives the fields scrollY,
 * page and isLoading, which fade the title bar, show a sticky sort bar and fetch the next page. A
 * second location pass either schedules a city-change popup or reverse-geocodes the position and
 * saves the nearest point before reloading. A scheduled executor started in onResume and shut down
 * in onStop advances the banner through a main-thread Handler.
 */
package com.obtavan.jinzaizhijianwaimai.fragment;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import com.bumptech.glide.Glide;
import com.obtavan.jinzaizhijianwaimai.R;
import com.obtavan.jinzaizhijianwaimai.action.AppAction;
import com.obtavan.jinzaizhijianwaimai.activity.AddressNewMainActivity;
import com.obtavan.jinzaizhijianwaimai.activity.LoginActivity;
import com.obtavan.jinzaizhijianwaimai.activity.OutSellSearchActivity;
import com.obtavan.jinzaizhijianwaimai.activity.OutSellactivityListActivity;
import com.obtavan.jinzaizhijianwaimai.adapter.BannerViewPagerOutSellAdapter;
import com.obtavan.jinzaizhijianwaimai.adapter.OutSellCateAdapter;
import com.obtavan.jinzaizhijianwaimai.adapter.OutSellSuggestionShopTextAdapter;
import com.obtavan.jinzaizhijianwaimai.adapter.OutSellZhuanTiAdapter;
import com.obtavan.jinzaizhijianwaimai.app.JsonCallback;
import com.obtavan.jinzaizhijianwaimai.app.WXApplication;
import com.obtavan.jinzaizhijianwaimai.entity.BannerEntity;
import com.obtavan.jinzaizhijianwaimai.entity.OutSellCateEntity;
import com.obtavan.jinzaizhijianwaimai.entity.OutSellSuggestionShopEntity;
import com.obtavan.jinzaizhijianwaimai.entity.OutSellVouchersFirstEntity;
import com.obtavan.jinzaizhijianwaimai.entity.OutSellZhuantiEntity;
import com.obtavan.jinzaizhijianwaimai.util.LocationUtil;
import com.obtavan.jinzaizhijianwaimai.weight.PRogDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper;
import com.zhy.http.okhttp.entity.BaseJsonEntity;
import com.zhy.http.okhttp.utils.FastJsonUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;

/**
 * 描述:文本版
 */
public class HomeNewTextFragment extends Fragment implements View.OnClickListener, OnGetGeoCoderResultListener {
    /**
     * Both layouts come from the main layout and route their clicks to onClick; a click on
     * city_layout opens the address screen with request code 1.
     */
    private LinearLayout city_layout, search_layout;
    private TextView city_name;
    private ImageView  no_location_img;
    /**
     * suggest_recycle lives in the main layout, while cate_recycle and zhuanti_recycle are looked
     * up inside headView, which is later added as the wrapper's header row of suggest_recycle.
     */
    private RecyclerView suggest_recycle, cate_recycle, zhuanti_recycle;

    /**
     * Built once in setImageLoaderOptions from initView and used only when addDynamicView loads
     * each banner image.
     */
    private DisplayImageOptions options;
    private ImageLoader mImageLoader;
    private ViewPager viewpager_banner;
    private Context context;
    /**
     * Read once when the fragment object is constructed; onActivityResult overwrites it with the
     * picked id, and a null or empty value makes getLocation use its fallback city id and name.
     */
    private String CityID = WXApplication.UserPF.readUserCityId();
    /**
     * Written both by ScrollTask on the executor thread and by the page listener on the main
     * thread, so an automatic tick continues from wherever the user last swiped.
     */
    private int currentItem = 0;//当前图片的索引号
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment; each
     * message only moves the pager to the index ScrollTask already computed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            viewpager_banner.setCurrentItem(currentItem);//切换当前显示的图片
        }
    };
    /**
     * Message 1 comes from checkLocationChange after 5 seconds, message 2 from addVouchersData
     * after 3 seconds; the voucher list is checked again at delivery, because a newer response may
     * have replaced it with an empty or null list.
     */
    public Handler mHandler_showPop = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                showLocationNowCityChangePop();//弹出当前定位城市与用户所在城市不一致时，是否切换城市
            } else if (msg.what == 2 && vouchersFirstEntities != null && vouchersFirstEntities.size() != 0) {
                showEveryDayVouchers();//显示每日活动时间的对话框
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Wraps the shop adapter so headView occupies wrapper position 0 and the first shop sits at
     * position 1, which is why the sort tabs scroll to position 1.
     */
    private HeaderAndFooterWrapper mHeaderAndFooterWrapper;
    /**
     * Fifteen fixed indicator dots inside headView; their count caps how many banners
     * addBannerData keeps.
     */
    private View headView, dot0, dot1, dot2, dot3, dot4, dot5, dot6, dot7, dot8, dot9, dot10, dot11, dot12, dot13, dot14;
    /**
     * dots holds all fifteen dot views in order, dotList only those made visible for the current
     * banners; both are rebuilt on each banner load.
     */
    private List<View> dots, dotList;
    private List<ImageView> imageViews;//装载ImageView的集合
    private List<BannerEntity> adList;//广告条数
    private LinearLayout tuijia_zhanwei_lin, tuijia_zhanwei_lin1, tuijia_zhanwei_lin2,
            title_layout, shopCate_lin;
    private ImageView big_zhuanti_left_img, big_zhuanti_right_img;//大的专题图片
    private ScheduledExecutorService scheduledExecutorService;//动态时间轴
    private TextView shopCate_suggest_txt, shopCate_nearby_txt, shopCate_sellTop_txt;//排序方式
    private FrameLayout viewpager_framelayout;
    /**
     * Shared by reference with the shop adapter: page 1 answers clear it and later pages append to
     * it.
     */
    private List<OutSellSuggestionShopEntity> outSellSuggestionShopEntities=new ArrayList<OutSellSuggestionShopEntity>();
    /**
     * Starts at 1; pull-to-refresh, sort tabs and a city change reset it to 1, and reaching the
     * list end adds 1 before the next request.
     */
    private int page = 1;
    private OutSellSuggestionShopTextAdapter outSellSuggestionShopAdapter;
    private OutSellCateAdapter outSellCateAdapter;
    /**
     * Public and static, so it keeps the full category list of the last answer for any other
     * reader, while outSellCateEntities holds at most eight of them for the grid.
     */
    public static List<OutSellCateEntity> allOutSellCateEntities = new ArrayList<OutSellCateEntity>();
    private List<OutSellCateEntity> outSellCateEntities = new ArrayList<OutSellCateEntity>();//从服务器获取的分类集合
    private List<OutSellZhuantiEntity> outSellZhuantiEntities = new ArrayList<OutSellZhuantiEntity>();//从服务器端获取到的专题
    private OutSellZhuanTiAdapter outSellZhuanTiAdapter;
    private List<OutSellVouchersFirstEntity> vouchersFirstEntities = new ArrayList<OutSellVouchersFirstEntity>();//优惠券信息
    private View view;//主布局文件
    private SwipeRefreshLayout swipeRefreshLayout;//下拉刷新
    /**
     * Running total of vertical scroll deltas reported by suggest_recycle, used for the title fade
     * and the sticky sort bar.
     */
    private int scrollY = 0;//Recycleview 纵向滑动距离
    /**
     * Pixels of scroll over which the title fades; the scroll listener divides scrollY by it.
     */
    private float duration = 150;//标题栏变色灵敏度；
    private ArgbEvaluator evaluator = new ArgbEvaluator();
    /**
     * Sort mode sent with each request: the tabs set 2, 1 and 3, and the value is read when godata
     * builds the request.
     */
    private int slae = 2;//默认按距离附近排序
    /**
     * Set when a next-page load is scheduled and cleared after that load starts, so repeated
     * scroll events during the one-second delay schedule only one load.
     */
    private boolean isLoading;//判断是否正在加载中
    /**
     * Runs the delayed refresh and next-page jobs on the thread that built the fragment.
     */
    private Handler delayHandler = new Handler();
    /**
     * window is the city-change popup and is recreated on every show; vouchers_window is created
     * once and shown again if it is not already showing.
     */
    private PopupWindow window, vouchers_window;
    private GeoCoder mSearch = null; // 地址编码搜索
    private List<PoiInfo> addressList = new ArrayList<PoiInfo>();
    private static final int RC_PERMISSION_PERM = 101;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // context must be set before initView, because initView and setImageLoaderOptions use it
        // through the inflaters and adapters.
        context = getActivity();
        // With a null root the attachToRoot flag has no effect, so the view is returned detached
        // and Android attaches it as the fragment's view.
        view = inflater.inflate(R.layout.new_home_text_fragment_layout, null, true);
        // Order matters: views must be found before initInfo wires adapters to them, and adapters
        // must exist before the location callbacks started by initData and checkLocationChange
        // fill them.
        initView(view);
        initInfo();
        initData();
        checkLocationChange();
        return view;
    }

    /**
     * 显示每日活动弹框
     */
    private void showEveryDayVouchers() {
        // A fresh content view is inflated on each call; when vouchers_window already exists it
        // keeps its earlier content view and this one is not shown.
        View popupView = LayoutInflater.from(context).inflate(R.layout.first_activity_voucher_pop, null);
        final RecyclerView voucher_recycle = (RecyclerView) popupView.findViewById(R.id.voucher_recycle);
        // The adapter holds the list object that the field refers to now; addVouchersData swaps in
        // a new list object, and a later call builds a new adapter for it.
        RecyclerView.Adapter mAdapter = new CommonAdapter<OutSellVouchersFirstEntity>(context, R.layout.first_activity_voucher_list_xml, vouchersFirstEntities) {
            @Override
            protected void convert(ViewHolder holder, OutSellVouchersFirstEntity outSellVouchersFirstEntity, int position) {
                // An exception while binding one row is printed and the row keeps whatever fields
                // were set before it.
                try {
                    holder.setText(R.id.jianPrice_txt, outSellVouchersFirstEntity.getBmoney() + "");
                    holder.setText(R.id.manPrice_txt, "满" + outSellVouchersFirstEntity.getAmoney() + "元");
                    holder.setText(R.id.name_txt, outSellVouchersFirstEntity.getName());
                    holder.setText(R.id.time_txt, outSellVouchersFirstEntity.getOut_time() + "到期");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        voucher_recycle.setLayoutManager(new LinearLayoutManager(context));
        voucher_recycle.setAdapter(mAdapter);
        //点击关闭
        popupView.findViewById(R.id.close_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (vouchers_window != null) {
                    vouchers_window.dismiss();
                }
            }
        });
        //点击领取
        popupView.findViewById(R.id.lingqu_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View fview) {
                // Claiming needs a logged-in user; otherwise the login screen opens and the popup
                // stays up.
                if (WXApplication.UserPF.readLogin()) {
                    String vouchers_id = "";
                    if (vouchersFirstEntities != null && vouchersFirstEntities.size() != 0) {
                        // Non-empty ids are joined with a trailing comma, which the substring
                        // below strips. For example, ids 7 and 9 become "7,9," and then "7,9";
                        // with no id at all an empty string is sent.
                        for (int i = 0; i < vouchersFirstEntities.size(); i++) {
                            if (!vouchersFirstEntities.get(i).getId().equals("")) {
                                vouchers_id = vouchers_id + vouchersFirstEntities.get(i).getId() + ",";
                            }
                        }
                    }
                    // The progress dialog and the popup are both closed in onAfter, which runs
                    // after either onResponse or onError.
                    PRogDialog.showProgressDialog(context, "加载中...");
                    AppAction.getInstance().my_vouchersid(vouchers_id.substring(0, Math.max(vouchers_id.length() - 1, 0)), new JsonCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            ToastUtils.show(context, "加载中...");
                        }

                        @Override
                        public void onResponse(BaseJsonEntity response, int id) {
                            // The server code is compared as a string, so any code other than
                            // "200" shows the server's message.
                            if (response.getCode().equals("200")) {
                                ToastUtils.show(context, "领取成功，快去使用吧~");
                            } else {
                                ToastUtils.show(context, response.getMessage());
                            }
                        }

                        @Override
                        public void onAfter(int id) {
                            super.onAfter(id);
                            PRogDialog.ProgressDialogDismiss();
                            if (vouchers_window != null) {
                                vouchers_window.dismiss();
                            }
                        }
                    });
                } else {
                    startActivity(new Intent(context, LoginActivity.class));
                }
            }
        });
        // The popup is shown at most once per calendar day: the stored state holds the date of the
        // last show in yyyy-MM-dd form, and the popup appears when that is empty or differs from
        // today's formatted date.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        if (WXApplication.UserPF.readUserFirstActivityIsShowCouponState().equals("")) {
            if (vouchers_window == null) {
                vouchers_window = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                // Touchable but not focusable, so input focus stays with the activity window below
                // it.
                vouchers_window.setFocusable(false);
                vouchers_window.update();
                vouchers_window.setTouchable(true);
                vouchers_window.showAtLocation(city_layout, Gravity.CENTER, 0, 0);
            } else if (!vouchers_window.isShowing()) {
                vouchers_window.showAtLocation(city_layout, Gravity.CENTER, 0, 0);
            }
            // Today's date is saved right after showing, so further responses on the same day skip
            // the popup.
            WXApplication.UserPF.saveUserFirstActivityIsShowCouponState(formatter.format(curDate));
        } else if (!WXApplication.UserPF.readUserFirstActivityIsShowCouponState().equals(formatter.format(curDate))) {
            if (vouchers_window == null) {
                vouchers_window = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                vouchers_window.setFocusable(false);
                vouchers_window.update();
                vouchers_window.setTouchable(true);
                vouchers_window.showAtLocation(city_layout, Gravity.CENTER, 0, 0);
            } else if (!vouchers_window.isShowing()) {
                vouchers_window.showAtLocation(city_layout, Gravity.CENTER, 0, 0);
            }
            WXApplication.UserPF.saveUserFirstActivityIsShowCouponState(formatter.format(curDate));
        }
    }

    /**
     * view初始化
     *
     * @param view view
     */
    private void initView(View view) {
        // A throwaway LinearLayout lets the header inflate with proper layout parameters without
        // being attached, since the header wrapper adds it to the list later.
        LinearLayout rootView = new LinearLayout(context);
        headView = LayoutInflater.from(context).inflate(R.layout.new_home_fragment_head_layout, rootView, false);
        city_layout = (LinearLayout) view.findViewById(R.id.city_layout);
        city_name = (TextView) view.findViewById(R.id.city_name);
        no_location_img = (ImageView) view.findViewById(R.id.no_location_img);
        cate_recycle = (RecyclerView) headView.findViewById(R.id.cate_recycle);
        zhuanti_recycle = (RecyclerView) headView.findViewById(R.id.zhuanti_recycle);
        suggest_recycle = (RecyclerView) view.findViewById(R.id.suggest_recycle);
        // The shop list does not forward nested scrolling, and setHasFixedSize tells RecyclerView
        // that content changes will not change its own size.
        suggest_recycle.setHasFixedSize(true);
        suggest_recycle.setNestedScrollingEnabled(false);
        search_layout = (LinearLayout) view.findViewById(R.id.search_layout);
        viewpager_banner = (ViewPager) headView.findViewById(R.id.viewpager_banner);
        // Banner image options are built here so they exist before any response reaches
        // addDynamicView.
        setImageLoaderOptions();
        viewpager_framelayout = (FrameLayout) headView.findViewById(R.id.viewpager_framelayout);
        tuijia_zhanwei_lin = (LinearLayout) headView.findViewById(R.id.tuijia_zhanwei_lin);
        tuijia_zhanwei_lin2 = (LinearLayout) headView.findViewById(R.id.tuijia_zhanwei_lin2);
        tuijia_zhanwei_lin1 = (LinearLayout) headView.findViewById(R.id.tuijia_zhanwei_lin1);
        title_layout = (LinearLayout) view.findViewById(R.id.title_layout);
        shopCate_lin = (LinearLayout) view.findViewById(R.id.shopCate_lin);
        shopCate_suggest_txt = (TextView) view.findViewById(R.id.shopCate_suggest_txt);
        shopCate_nearby_txt = (TextView) view.findViewById(R.id.shopCate_nearby_txt);
        shopCate_sellTop_txt = (TextView) view.findViewById(R.id.shopCate_sellTop_txt);
        big_zhuanti_left_img = (ImageView) headView.findViewById(R.id.big_zhuanti_left_img);
        big_zhuanti_right_img = (ImageView) headView.findViewById(R.id.big_zhuanti_right_img);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.SwipeRefreshLayout);
    }

    /**
     * 初始化内容
     */
    private void initInfo() {
        //设置recycleview 参数
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        // The cast requires cate_recycle's parent to be a LinearLayout. The width is screen width
        // minus 60 pixels, for example 1080 minus 60 gives 1020.
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) cate_recycle.getLayoutParams();
        linearParams.width = wm.getDefaultDisplay().getWidth() - 60;// 控件的宽设为屏幕宽度减60
        cate_recycle.setLayoutParams(linearParams);
        outSellCateAdapter = new OutSellCateAdapter(outSellCateEntities, context, true);
        // Four columns, so the eight categories kept by godata fill two rows.
        cate_recycle.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
        cate_recycle.setAdapter(outSellCateAdapter);
        outSellZhuanTiAdapter = new OutSellZhuanTiAdapter(outSellZhuantiEntities, context);
        // One horizontal row holding the topics left over after the two big images.
        zhuanti_recycle.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
        zhuanti_recycle.setAdapter(outSellZhuanTiAdapter);
        //设置刷新颜色
        swipeRefreshLayout.setColorSchemeResources(R.color.theme_green);//设置圈圈颜色
        //已定位时首次进入显示刷新圈圈
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                if (no_location_img.getVisibility() == View.INVISIBLE)
                    swipeRefreshLayout.setRefreshing(true);
            }
        });
        //添加监听
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //延时加载
                delayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollY = 0;
                        title_layout.setBackgroundColor(Color.parseColor("#00000000"));
                        suggest_recycle.scrollToPosition(0);
                        //重置分页加载条数
                        page = 1;
                        getLocation();
                    }
                }, 2000);
            }
        });
        // Kept final so the scroll listener can ask it for the last visible position.
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        suggest_recycle.setLayoutManager(linearLayoutManager);
        outSellSuggestionShopAdapter = new OutSellSuggestionShopTextAdapter(outSellSuggestionShopEntities, context,true);
        city_layout.setOnClickListener(this);
        search_layout.setOnClickListener(this);
        shopCate_sellTop_txt.setOnClickListener(this);
        shopCate_nearby_txt.setOnClickListener(this);
        shopCate_suggest_txt.setOnClickListener(this);
        mHeaderAndFooterWrapper = new HeaderAndFooterWrapper(outSellSuggestionShopAdapter);
        mHeaderAndFooterWrapper.addHeaderView(headView);
        suggest_recycle.setAdapter(mHeaderAndFooterWrapper);
        // Forces the list to show the header before any data arrives.
        mHeaderAndFooterWrapper.notifyDataSetChanged();
        suggest_recycle.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // scrollY sums scroll deltas instead of reading an absolute offset. It must
                // therefore be set by hand whenever the list jumps: 0 after a refresh or city
                // change, and 1000 after a sort tab click.
                scrollY += dy;
                int bgColor;
                if (scrollY <= 0) {
                    bgColor = Color.parseColor("#00000000");
                } else if (scrollY >= 150) {
                    bgColor = Color.parseColor("#ffffff");
                } else {
                    // Between 0 and 150 px the fraction scrollY / duration runs from 0 to 1, fading
                    // the title from transparent to white. For example, scrollY 75 gives 0.5, which
                    // is half-opaque white. The 150 bounds above match duration.
                    bgColor = (Integer) evaluator.evaluate(scrollY / duration, Color.parseColor("#00000000"), Color.parseColor("#ffffff"));
                }
                title_layout.setBackgroundColor(bgColor);
                // The sticky sort bar shows once 1000 px of scroll has accumulated. Sort tab
                // clicks set scrollY to 1000 so the bar stays visible after their jump.
                if (scrollY >= 1000) {
                    shopCate_lin.setVisibility(View.VISIBLE);
                } else {
                    shopCate_lin.setVisibility(View.GONE);
                }
                // The position counts the wrapper's header while the count comes from the inner
                // shop adapter, so with an inner count of 11 the load triggers when wrapper
                // position 10 is the last one visible.
                int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
                //滑到底部时加载下一页
                if (lastVisibleItemPosition + 1 == outSellSuggestionShopAdapter.getItemCount()) {
                    boolean isRefreshing = swipeRefreshLayout.isRefreshing();
                    if (isRefreshing) {
                        // During a refresh no page is fetched; only a removal at the end of the
                        // inner adapter is announced.
                        outSellSuggestionShopAdapter.notifyItemRemoved(outSellSuggestionShopAdapter.getItemCount());
                    } else {
                        if (!isLoading) {
                            isLoading = true;
                            // The page number is increased inside the delayed job, just before
                            // getLocation, so godata sends the new page once the location answer
                            // comes back.
                            delayHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    page = page + 1;
                                    // 获取推荐店铺
                                    getLocation();
                                    isLoading = false;
                                }
                            }, 1000);
                        }
                    }
                }
            }
        });
    }

    private void initData() {
        getLocation();
    }

    /**
     * 获取位置信息
     */
    private double[] getLocation() {
        // A final array lets the callback store coordinates; the callback fills it later, when the
        // location answer arrives.
        final double[] location = {0.0, 0.0};
        LocationUtil.getLocation(new LocationUtil.OnGetLocationLis() {
            @Override
            public void OnSuccess(double lng, double lat, String address) {
                //坐标无效时显示无定位提示
                if (lng == 0.0 || lat == 0.0) {
                    no_location_img.setVisibility(View.VISIBLE);
                    tuijia_zhanwei_lin.setVisibility(View.GONE);
                    tuijia_zhanwei_lin1.setVisibility(View.GONE);
                    tuijia_zhanwei_lin2.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);
                    return;
                }
                location[0] = lng;
                location[1] = lat;
                //假设定位成功
                if (location != null && location[0] != 0.0 && location[1] != 0.0) {
                    //定位成功后隐藏无定位提示图标并显示推荐占位
                    no_location_img.setVisibility(View.INVISIBLE);
                    tuijia_zhanwei_lin.setVisibility(View.VISIBLE);
                    tuijia_zhanwei_lin1.setVisibility(View.VISIBLE);
                    tuijia_zhanwei_lin2.setVisibility(View.VISIBLE);
                    // With a stored city id the label and coordinates come from stored values;
                    // without one the fixed fallback id and city name are used together.
                    if (CityID != null && !CityID.equals("")) {
                        // Uses LocationUtil.DISTRACT only when it is non-null and not the literal
                        // "nullnull"; a saved location point always overrides the city and
                        // district label.
                        if (LocationUtil.DISTRACT != null && !LocationUtil.DISTRACT.equals("nullnull")) {
                            if (WXApplication.UserPF.readUserLocationPoint().equals("")) {
                                city_name.setText(WXApplication.UserPF.readUserCityName() + LocationUtil.DISTRACT);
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
                        //获取主界面数据
                        if (WXApplication.UserPF.readUserLocationPoint().equals("")) {
                            godata(location[1], location[0], CityID);
                        } else {
                            String pointLat = WXApplication.UserPF.readUserLocationPointLat();
                            String pointLon = WXApplication.UserPF.readUserLocationPointLon();
                            godata(Double.valueOf(pointLat), Double.valueOf(pointLon), CityID);
                        }
                    } else {
                        godata(location[1], location[0], "21");
                        city_name.setText("哈尔滨市");
                    }
                }
            }

            @Override
            public void OnFail() {
                // A failed fix closes any progress dialog and stops the spinner, so the list keeps
                // its previous content.
                PRogDialog.ProgressDialogDismiss();
                ToastUtils.show(context, "定位失败，请检查定位功能是否开启或定位权限是否授予");
                swipeRefreshLayout.setRefreshing(false);
            }
        }, true);
        return location;
    }

    /**
     * 加载网络数据
     */
    private void godata(double lat, double lng, final String cityId) {
        // Sets a static flag on the shop adapter so its loading footer shows until a page comes
        // back empty.
        OutSellSuggestionShopTextAdapter.dissmissAddProgressBar(true);//显示进度条
        // Compares the text form of each coordinate with that of Double.MIN_VALUE; on a match the
        // no-location state is shown and no request is sent.
        if (("" + lat).equals("4.9E-324") || ("" + lng).equals("4.9E-324")) {
            PRogDialog.ProgressDialogDismiss();
            ToastUtils.show(context, "定位失败,请检查定位功能或定位权限是否正常开启！");
            no_location_img.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setRefreshing(false);
            tuijia_zhanwei_lin.setVisibility(View.GONE);
            tuijia_zhanwei_lin1.setVisibility(View.GONE);
            tuijia_zhanwei_lin2.setVisibility(View.GONE);
            return;
        }
        // All values go as strings, and page and slae are read now, so a tab click or scroll that
        // changed them before this point is reflected.
        AppAction.getInstance().takeout_top(lat + "", lng + "", cityId + "", page + "", slae + "", new JsonCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.show(context, "网络不给力~");
            }

            // On success all five sections are read from the same response object, each by its own
            // key.
            @Override
            public void onResponse(BaseJsonEntity response, int id) {
                // An answer that comes after the screen was left has no views to fill (Glide
                // refuses a fragment without its activity).
                if (getActivity() == null) {
                    return;
                }
                if (response.getCode().equals("200")) {
                    //获取商铺分类
                    String cate = FastJsonUtils.getStr(response.getObj(), "class");
                    Log.e("偏口", "onResponse: " + cate);
                    allOutSellCateEntities = FastJsonUtils.getObjectsList(cate, OutSellCateEntity.class);
                    if (allOutSellCateEntities != null && allOutSellCateEntities.size() != 0) {
                        Log.e("偏口", "onResponse: " + allOutSellCateEntities.size());
                        outSellCateEntities.clear();
                        //如果分类个数不少于8个，取前8个即可
                        if (allOutSellCateEntities.size() >= 8) {
                            for (int i = 0; i < 8; i++) {
                                outSellCateEntities.add(allOutSellCateEntities.get(i));
                            }
                        } else {
                            outSellCateEntities.addAll(allOutSellCateEntities);
                        }
                    }
                    outSellCateAdapter.notifyDataSetChanged();
                    mHeaderAndFooterWrapper.notifyDataSetChanged();
                    // Banner, topics, shops and vouchers are filled in this order from the same
                    // object string; the vouchers come last and only schedule a popup.
                    addBannerData(response.getObj());
                    addZhuanTiData(response.getObj());
                    addSuggestShopData(response.getObj());
                    addVouchersData(response.getObj());
                } else {
                    ToastUtils.show(context, response.getMessage());
                }
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                PRogDialog.ProgressDialogDismiss();
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * 设置优惠券信息
     *
     * @param response
     */
    private void addVouchersData(String response) {
        // The field is replaced by the parsed list, possibly null or empty, and mHandler_showPop
        // rechecks it when the message arrives.
        String vouchers = FastJsonUtils.getStr(response, "vouchers");
        Log.i("偏口鱼app__优惠券", vouchers);
        vouchersFirstEntities = FastJsonUtils.getObjectsList(vouchers, OutSellVouchersFirstEntity.class);
        if (vouchersFirstEntities == null || vouchersFirstEntities.size() == 0) {
            return;
        }
        // The extra thread only queues a delayed message; mHandler_showPop delivers it three
        // seconds later on its own Looper, where showEveryDayVouchers touches views.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 2;
                mHandler_showPop.sendMessageDelayed(message, 3000);
            }
        });
        thread.start();
    }

    /**
     * 广告条逻辑
     *
     * @param banner_data 广告条数据
     */
    private void addBannerData(String banner_data) {
        // Image banners come first and video entries are appended after them.
        List<BannerEntity> banners = FastJsonUtils.getObjectsList(FastJsonUtils.getStr(banner_data, "img"), BannerEntity.class);
        List<BannerEntity> bannerEntities = FastJsonUtils.getObjectsList(FastJsonUtils.getStr(banner_data, "video"), BannerEntity.class);
        if (bannerEntities != null && bannerEntities.size() != 0) {
            banners.addAll(bannerEntities);
        }
        //广告位
        adList = new ArrayList<BannerEntity>();
        //如果广告个数不为0
        if (banners != null && banners.size() != 0) {
            // There are 15 dot views, one per banner, so at most 15 banners are shown.
            adList.addAll(banners.size() > 15 ? banners.subList(0, 15) : banners);
            viewpager_framelayout.setVisibility(View.VISIBLE);
        } else {
            viewpager_framelayout.setVisibility(View.GONE);
        }
        // Rebuilt so ScrollTask's modulo uses the new banner count.
        imageViews = new ArrayList<ImageView>();//装载ImageView的集合
        dots = new ArrayList<View>();
        dotList = new ArrayList<View>();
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
        dot10 = headView.findViewById(R.id.v_dot10);
        dot11 = headView.findViewById(R.id.v_dot11);
        dot12 = headView.findViewById(R.id.v_dot12);
        dot13 = headView.findViewById(R.id.v_dot13);
        dot14 = headView.findViewById(R.id.v_dot14);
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
        dots.add(dot10);
        dots.add(dot11);
        dots.add(dot12);
        dots.add(dot13);
        dots.add(dot14);
        // Must run before the pager adapter is built, because it fills imageViews and shows one
        // dot per banner.
        addDynamicView();
        viewpager_banner.setAdapter(new BannerViewPagerOutSellAdapter(adList, imageViews, context));
        // Replaces any earlier listener; the new one starts with oldPosition 0, matching the
        // focused dot 0 set by addDynamicView.
        viewpager_banner.setOnPageChangeListener(new BannerViewPagerOnItemClickListener());
        mHeaderAndFooterWrapper.notifyDataSetChanged();
    }

    /**
     * 专题活动逻辑
     *
     * @param zhunti_data 专题活动数据
     */
    private void addZhuanTiData(final String zhunti_data) {
        // Topics from the "project" section: the first two feed the big images and the rest feed
        // the horizontal row.
        List<OutSellZhuantiEntity> list = FastJsonUtils.getObjectsList(FastJsonUtils.getStr(zhunti_data, "project"), OutSellZhuantiEntity.class);
        outSellZhuantiEntities.clear();
        if (list != null && list.size() != 0) {
            // With one topic the right image turns INVISIBLE and keeps its space; with none, both
            // become GONE below.
            if (list.size() == 1) {
                big_zhuanti_left_img.setVisibility(View.VISIBLE);
                big_zhuanti_right_img.setVisibility(View.INVISIBLE);
            } else {
                big_zhuanti_left_img.setVisibility(View.VISIBLE);
                big_zhuanti_right_img.setVisibility(View.VISIBLE);
            }
            if (list.size() > 0) {
                // getActivity is non-null here, because godata's onResponse returns early when the
                // fragment has no activity.
                Glide.with(getActivity()).load(list.get(0).getPic())
                        .placeholder(R.mipmap.huod_no_bgi).crossFade().into(big_zhuanti_left_img);
                big_zhuanti_left_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The click parses the captured JSON again instead of reading list,
                        // because list may lose its first two items below.
                        List<OutSellZhuantiEntity> projects = FastJsonUtils.getObjectsList(FastJsonUtils.getStr(zhunti_data, "project"), OutSellZhuantiEntity.class);
                        Intent intent = new Intent(context, OutSellactivityListActivity.class);
                        intent.putExtra("ACTIVITY_ID", projects.get(0).getId());
                        startActivity(intent);
                    }
                });
            }
            if (list.size() > 1) {
                Glide.with(getActivity()).load(list.get(1).getPic())
                        .placeholder(R.mipmap.huod_no_bgi).crossFade().into(big_zhuanti_right_img);
                big_zhuanti_right_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        List<OutSellZhuantiEntity> projects = FastJsonUtils.getObjectsList(FastJsonUtils.getStr(zhunti_data, "project"), OutSellZhuantiEntity.class);
                        Intent intent = new Intent(context, OutSellactivityListActivity.class);
                        intent.putExtra("ACTIVITY_ID", projects.get(1).getId());
                        startActivity(intent);
                    }
                });
            }
            // Only when more than two topics arrive are the first two dropped; for example five
            // topics give two big images and three row items.
            if (list.size() > 2) {
                list.remove(0);
                list.remove(0);
            }
            outSellZhuantiEntities.addAll(list);
        } else {
            big_zhuanti_left_img.setVisibility(View.GONE);
            big_zhuanti_right_img.setVisibility(View.GONE);
        }
        outSellZhuanTiAdapter.notifyDataSetChanged();
        mHeaderAndFooterWrapper.notifyDataSetChanged();
    }

    private void addSuggestShopData(String json) {
        //获取商铺列表
        String suggestShop = FastJsonUtils.getStr(json, "list");
        Log.e("偏口", "onResponse: " + suggestShop);
        // Page 1 replaces the list, any later page appends, so page 3 adds its shops after those
        // of pages 1 and 2.
        if (page == 1) {
            outSellSuggestionShopEntities.clear();
        }
        List<OutSellSuggestionShopEntity> shopList = FastJsonUtils.getObjectsList(suggestShop, OutSellSuggestionShopEntity.class);
        // An empty or missing list means no further shops: a notice is shown and the adapter's
        // static footer flag is cleared.
        if (shopList != null && shopList.size() != 0) {
            outSellSuggestionShopEntities.addAll(shopList);
        } else {
            ToastUtils.show(context, "已加载全部商家啦");
            OutSellSuggestionShopTextAdapter.dissmissAddProgressBar(false);//不显示进度条
        }
        // The removal at the old end lets the footer row go before the full refresh; the wrapper
        // is refreshed too, since it is what the RecyclerView holds.
        outSellSuggestionShopAdapter.notifyItemRemoved(outSellSuggestionShopAdapter.getItemCount());
        outSellSuggestionShopAdapter.notifyDataSetChanged();
        mHeaderAndFooterWrapper.notifyDataSetChanged();
        swipeRefreshLayout.setRefreshing(false);
    }


    @Override
    public void onClick(View view) {
        // City clicks use request code 1, which onActivityResult handles; the three sort tabs set
        // slae and reset page before getLocation, whose request reads both later.
        switch (view.getId()) {
            case R.id.city_layout:
                Intent intent = new Intent(getActivity(), AddressNewMainActivity.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.search_layout:
                startActivity(new Intent(context, OutSellSearchActivity.class));
                break;
            case R.id.shopCate_nearby_txt:
                slae = 2;
                page = 1;
                cleanAndSetShopCateColor(shopCate_nearby_txt);
                getLocation();
                // The list jumps to the first shop below the header, and scrollY is set to 1000 so
                // the sticky sort bar stays visible after the jump.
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

    private void cleanAndSetShopCateColor(TextView txt) {
        // Each tab turns black and the chosen one yellow, so exactly one tab is highlighted.
        shopCate_nearby_txt.setTextColor(getResources().getColor(R.color.theme_black));
        shopCate_sellTop_txt.setTextColor(getResources().getColor(R.color.theme_black));
        shopCate_suggest_txt.setTextColor(getResources().getColor(R.color.theme_black));
        txt.setTextColor(getResources().getColor(R.color.theme_yellow));
    }

    /**
     * 重启广告
     */
    @Override
    public void onResume() {
        // Starts a new banner executor each time the fragment becomes visible, matching the
        // shutdown in onStop.
        startAd();
        super.onResume();
    }

    /**
     * 检测当前用户是否换到了另一个城市，如果换到了的话就会进行询问是否为切换城市
     */
    private void checkLocationChange() {
        // A new GeoCoder is made per call, and its reverse results arrive in
        // onGetReverseGeoCodeResult on this fragment.
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(this);
        try {
            LocationUtil.getLocation(new LocationUtil.OnGetLocationLis() {
                @Override
                public void OnSuccess(double lng, double lat, String address) {
                    // Runs only when both the located city and the stored city name are non-empty.
                    // If the located city text does not contain the stored name, the change popup
                    // is scheduled in five seconds; otherwise the position is reverse-geocoded.
                    if (LocationUtil.CITY != null && !LocationUtil.CITY.equals("null") && !LocationUtil.CITY.equals("") && !WXApplication.UserPF.readUserCityName().equals("")) {
                        if (!LocationUtil.CITY.contains(WXApplication.UserPF.readUserCityName())) {
                            Thread thread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    Message message = new Message();
                                    message.what = 1;
                                    mHandler_showPop.sendMessageDelayed(message, 5000);
                                }
                            });
                            thread.start();
                        } else {
                            //进行逆编码
                            LatLng ll = new LatLng(lat, lng);
                            mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ll));
                        }
                    }
                }

                @Override
                public void OnFail() {
                    ToastUtils.show(context, "定位失败");
                }
            }, true);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("偏口鱼app", "检测到用户去到另一个城市异常" + e.getMessage());
        }
    }

    /**
     * 弹出当前定位的城市与当前定位的城市不一致的时候进行选择
     */
    private void showLocationNowCityChangePop() {
        try {
            // Any exception while building or showing the popup is printed and logged, and no
            // popup appears.
            View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.change_city_pop, null);
            TextView cancel_txt = (TextView) popupView.findViewById(R.id.cancel_txt);
            TextView ok_txt = (TextView) popupView.findViewById(R.id.ok_txt);
            ok_txt.setText("去切换（推荐）");
            TextView name_txt = (TextView) popupView.findViewById(R.id.name_txt);
            name_txt.setText("检测到您的所在的城市有变更，是否重新切换城市？");
            cancel_txt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (window != null) {
                        window.dismiss();
                    }
                }
            });
            ok_txt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (window != null) {
                        window.dismiss();
                    }
                    Intent intent = new Intent(getActivity(), AddressNewMainActivity.class);
                    // Code 1 makes the picked city flow through onActivityResult, as with the city
                    // button.
                    startActivityForResult(intent, 1);
                }
            });
            // A new window replaces the field on each show, so the buttons dismiss the most recent
            // one.
            window = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            window.setOutsideTouchable(true);
            // Semi-transparent full-screen popup; focusable and outside-touchable, so it takes
            // input focus while shown.
            window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#55000000")));
            window.setFocusable(true);
            window.update();
            window.showAtLocation(city_layout, Gravity.CENTER, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("偏口鱼app", e.getMessage());
        }
    }

    /**
     * 设置ImageLoader参数
     */
    private void setImageLoaderOptions() {
        // The options show the same placeholder while loading, for an empty address and on
        // failure, and decode as RGB_565.
        mImageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder().showStubImage(R.mipmap.home_commodity_no) //设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.mipmap.home_commodity_no)//设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.mipmap.home_commodity_no) //设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true)//设置下载的图片是否缓存在内存中
                .cacheOnDisc(true)//设置下载的图片是否缓存在SD卡中
                .bitmapConfig(Bitmap.Config.RGB_565)   //设置图片的解码类型
                .imageScaleType(ImageScaleType.EXACTLY) //设置图片以如何的编码方式显示
                .build();//构建完成
    }

    /**
     * 添加广告点动态显示
     */
    private void addDynamicView() {
        //指示器布局方面的逻辑
        for (int i = 0; i < dots.size(); i++) {
            // All fifteen dots are first hidden and reset to the normal look, so dots left over
            // from a longer banner list disappear.
            dots.get(i).setVisibility(View.GONE);
            dots.get(i).setBackgroundResource(R.drawable.dot_normal);
        }
        if (dots != null && dots.size() > 0) {
            dots.get(0).setBackgroundResource(R.drawable.dot_focused);
        }
        // There are 15 fixed dot views, so addBannerData keeps at most 15 banners. All dots are
        // hidden and reset first, dot 0 is focused, and then one dot is shown for each banner.
        for (int i = 0; i < adList.size(); i++) {
            // One full-bleed ImageView per banner, with its image loaded asynchronously through
            // the shared ImageLoader.
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            mImageLoader.displayImage(adList.get(i).getPic(), imageView, options);
            imageViews.add(imageView);
            dots.get(i).setVisibility(View.VISIBLE);
            dotList.add(dots.get(i));
        }
    }

    /**
     * 启动广告任务
     */
    private void startAd() {
        // A fresh single-thread executor is created on every resume, because onStop shuts the
        // previous one down and a shut-down executor accepts no new tasks. A resume after a pause
        // without a stop still has the previous one running, so it is shut down here. The first
        // tick comes after 1 second, then every 5 seconds.
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdown();
        }
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 5, TimeUnit.SECONDS);// scheduleAtFixedRate 不考虑代码执行过程需要的消耗时间，每隔5秒执行一下。scheduleWithFixedDelay在每次代码执行结束后再等待5秒，可能有误差。
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
        // A null or failed reverse result shows a long toast and keeps the earlier saved point.
        if (reverseGeoCodeResult == null || reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(context, "抱歉，定位失败！", Toast.LENGTH_LONG).show();
            return;
        }
        // The first nearby point is saved with its name and coordinates, then initData reloads, so
        // getLocation now labels the screen with that name and queries with those coordinates.
        addressList = reverseGeoCodeResult.getPoiList();
        if (addressList != null && addressList.size() != 0) {
            Log.e("偏口鱼app", addressList.get(0).city + "");
            Log.e("偏口鱼app", WXApplication.UserPF.readUserCityName() + "");
            Log.e("偏口鱼app", "当前定出来的附近列表第一项：" + addressList.get(0).name);
            WXApplication.UserPF.saveUserLocationPoint(addressList.get(0).name);
            WXApplication.UserPF.saveUserLocationPointLat(addressList.get(0).location.latitude + "");
            WXApplication.UserPF.saveUserLocationPointLon(addressList.get(0).location.longitude + "");
            city_name.setText(WXApplication.UserPF.readUserLocationPoint());
            initData();
        }
    }


    /**
     * 动态时间轴
     */
    private class ScrollTask implements Runnable {
        /**
         * Runs on the executor thread and only computes the next index, for example three images
         * with currentItem 2 gives 0; the pager change itself is posted to the main-thread
         * handler.
         */
        public void run() {
            synchronized (viewpager_banner) {
                //广告数据未加载时跳过，避免任务因异常被终止
                if (imageViews == null || imageViews.isEmpty()) {
                    return;
                }
                currentItem = (currentItem + 1) % imageViews.size();
                handler.obtainMessage().sendToTarget();
            }
        }

    }

    /**
     * 当Fragment停止的时候
     */
    @Override
    public void onStop() {
        // Shutting down stops further ticks; startAd in the next onResume makes a new executor.
        super.onStop();
        scheduledExecutorService.shutdown();//停止广告轮播任务
    }

    /**
     * 响应地址编辑回调
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the city button and the popup's switch button use code 1; a missing result intent
        // changes nothing.
        if (requestCode == 1 && data != null) {
            //名称显示地址
            String name = data.getStringExtra("name");
            String id = data.getStringExtra("id");
            String choose_location = data.getStringExtra("choose_location");
            // The chosen location text wins over the plain name for the label.
            if (choose_location != null) {
                city_name.setText(choose_location);
            } else {
                city_name.setText(name);
            }
            // The id may be null if the result lacks it, which sends getLocation to the fallback
            // city.
            CityID = id;
            // The list jumps to the top, so the running scroll total, title colour and sticky sort
            // bar are reset by hand before page 1 reloads.
            scrollY = 0;
            title_layout.setBackgroundColor(Color.parseColor("#00000000"));
            suggest_recycle.scrollToPosition(0);
            shopCate_lin.setVisibility(View.GONE);
            //重置分页加载条数
            page = 1;
            initData();
        }
    }

    public class BannerViewPagerOnItemClickListener implements ViewPager.OnPageChangeListener {
        /**
         * Index of the focused dot, so only that dot is reset when another page is selected.
         */
        private int oldPosition = 0;
        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
            // Positions stay below fifteen because addBannerData keeps at most fifteen banners,
            // one per dot.
            currentItem = position;//position为当前图片的位置索引
            dots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
            dots.get(position).setBackgroundResource(R.drawable.dot_focused);
            oldPosition = position;
        }
    }
}
