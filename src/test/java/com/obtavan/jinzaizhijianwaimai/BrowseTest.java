/*
 * Drives the home tab's browse paths under Robolectric and checks what the next screens list. It
 * covers a category's shops with its subcategory, sort and screening panels, and a topic's shops.
 * It covers the search screen's keyword history and input checks, and search results with sorting,
 * filtering, paging and a fallback list. It also covers the screens that shop rows and banners
 * open. Each test starts from freshBackend and deviceInHarbin and reaches the home tab through
 * HomeTest.startHome. Shop lists are read back in screen order through HomeTest.shops, and
 * HomeTest.stopMain ends the shared MainActivity after every test.
 */
package com.obtavan.jinzaizhijianwaimai;

import static com.obtavan.jinzaizhijianwaimai.AppTestSupport.*;
import static com.obtavan.jinzaizhijianwaimai.HomeTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.alibaba.fastjson.JSONObject;
import com.obtavan.jinzaizhijianwaimai.activity.OutSellCartActivity;
import com.obtavan.jinzaizhijianwaimai.activity.OutSellCateListActivity;
import com.obtavan.jinzaizhijianwaimai.activity.OutSellGoodsWebActivity;
import com.obtavan.jinzaizhijianwaimai.activity.OutSellMoreCateActivity;
import com.obtavan.jinzaizhijianwaimai.activity.OutSellSearchActivity;
import com.obtavan.jinzaizhijianwaimai.activity.OutSellSearchListActivity;
import com.obtavan.jinzaizhijianwaimai.activity.OutSellactivityListActivity;
import com.obtavan.jinzaizhijianwaimai.activity.ShoppingVideoActivity;
import com.obtavan.jinzaizhijianwaimai.activity.WebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

/** From the home tab: categories, topics, search, banners and the shop rows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class BrowseTest {
    /**
     * Each test starts again from freshBackend and deviceInHarbin, so tests that deny location or
     * add stored shops leave nothing behind for the next one.
     */
    @Before
    public void setUp() {
        freshBackend();
        deviceInHarbin();
    }

    /**
     * HomeTest keeps the started MainActivity in a static field, and stopping it here also clears
     * that field before the next test.
     */
    @After
    public void tearDown() {
        stopMain();
    }

    /**
     * The category screen opened from the 美食 entry. The test checks the default order first, then
     * the subcategory panel, the two sort tabs and the screening panel, and waits for each reload
     * by its expected list. A load-more ends in the no-more toast, and the 更多 entry then opens the
     * full category list.
     */
    @Test
    public void categoryListsItsShopsBySubCategorySortAndFilter() {
        MainActivity main = startHome();
        row(main.getWindow().getDecorView(), "美食", R.id.cate_lin).performClick();
        OutSellCateListActivity cate = startedBy(main, OutSellCateListActivity.class);
        View screen = cate.getWindow().getDecorView();
        // These are the four 美食 shops in the order the first load gives them, and every later sort
        // is a reordering of these same four.
        waitFor("美食 shops", () -> shops(screen).equals(Arrays.asList("老厨家锅包肉", "秋林红肠食品店", "张记麻辣烫", "中央大街烧烤")));

        click(cate, R.id.cate_tv);
        View pop = popup();
        // The panel lists 全部 first and then the subcategories, and a row is picked by tapping its
        // name_tv text.
        assertEquals(Arrays.asList("全部", "快餐简餐", "米粉面馆", "地方菜系", "麻辣烫冒菜"), texts(pop, R.id.name_tv));
        row(pop, "地方菜系", R.id.name_tv).performClick();
        waitFor("地方菜系", () -> shops(screen).equals(Arrays.asList("老厨家锅包肉")));
        click(cate, R.id.cate_tv);
        row(popup(), "全部", R.id.name_tv).performClick();
        // Picking 全部 clears the subcategory, so all four shops come back.
        waitFor("全部", () -> shops(screen).size() == 4);
        click(cate, R.id.sales_tv);
        waitFor("by sales", () -> shops(screen).equals(Arrays.asList("张记麻辣烫", "老厨家锅包肉", "秋林红肠食品店", "中央大街烧烤")));
        click(cate, R.id.distance_tv);
        waitFor("by distance", () -> shops(screen).equals(Arrays.asList("秋林红肠食品店", "老厨家锅包肉", "张记麻辣烫", "中央大街烧烤")));

        click(cate, R.id.screening_tv);
        row(popup(), "特价商品", R.id.price5).performClick();
        popup().findViewById(R.id.ok_button).performClick();
        // Only the shops with special goods remain: 老厨家锅包肉 and 张记麻辣烫.
        waitFor("with special goods", () -> shops(screen).equals(Arrays.asList("老厨家锅包肉", "张记麻辣烫")));
        // Tapping 特价商品 a second time clears that tick, so the panel keeps its ticks between
        // openings. The result 中央大街烧烤 is neither of the two special-goods shops, so that filter
        // can no longer be on, and 商家配送 alone leaves one shop.
        click(cate, R.id.screening_tv);
        row(popup(), "特价商品", R.id.price5).performClick();
        row(popup(), "商家配送", R.id.price2).performClick();
        popup().findViewById(R.id.ok_button).performClick();
        waitFor("delivered by the shop", () -> shops(screen).equals(Arrays.asList("中央大街烧烤")));
        // what scrolling to the list's bottom starts
        ((BGARefreshLayout) cate.findViewById(R.id.refreshLayout)).beginLoadingMore();
        // With no further page, the load-more ends in this toast.
        waitForToast("没有更多了");

        // MainActivity is still alive under the category screen, so its 更多 entry is tapped
        // directly and startedBy reads the next start recorded on main.
        row(main.getWindow().getDecorView(), "更多", R.id.cate_lin).performClick();
        OutSellMoreCateActivity more = startedBy(main, OutSellMoreCateActivity.class);
        // 更多 lists ten category names, more than the home grid's seven names plus 更多, and 医药健康 is
        // one of them.
        assertEquals(10, texts(more.getWindow().getDecorView(), R.id.cate_name).size());
        assertTrue(texts(more.getWindow().getDecorView(), R.id.cate_name).contains("医药健康"));
    }

    /**
     * The left big topic image opens the 新店推荐 topic, which has two shops. A refresh with location
     * denied must end with the location-failure toast and a closed progress dialog.
     */
    @Test
    public void topicListsItsShops() {
        MainActivity main = startHome();
        click(main, R.id.big_zhuanti_left_img);
        OutSellactivityListActivity topic = startedBy(main, OutSellactivityListActivity.class);
        waitFor("新店推荐 shops", () -> shops(topic.getWindow().getDecorView()).equals(Arrays.asList("冰城茶语奶茶", "马迭尔冷饮厅")));

        // Both location permissions are revoked for the application, so the refresh's location
        // lookup fails.
        denyLocation();
        ((BGARefreshLayout) topic.findViewById(R.id.refreshLayout)).beginRefreshing();
        waitForToast("定位失败，请检查网络设置或定位权限是否开启");
        // The latest dialog is the progress dialog the refresh opened, and the failure path must
        // dismiss it as well.
        assertFalse("progress dialog closed", ShadowDialog.getLatestDialog().isShowing());
    }

    /** A subcategory stays picked when the panel closes without a choice; a failed location ends the loading. */
    @Test
    public void categoryListKeepsItsSubCategoryAndEndsLoadingWhenLocationFails() {
        MainActivity main = startHome();
        row(main.getWindow().getDecorView(), "美食", R.id.cate_lin).performClick();
        OutSellCateListActivity cate = startedBy(main, OutSellCateListActivity.class);
        View screen = cate.getWindow().getDecorView();
        waitFor("美食 shops", () -> shops(screen).size() == 4);
        // Tapping other_view instead of a row dismisses the panel with no choice made.
        click(cate, R.id.cate_tv);
        row(popup(), "地方菜系", R.id.name_tv).performClick();
        waitFor("地方菜系", () -> shops(screen).equals(Arrays.asList("老厨家锅包肉")));
        click(cate, R.id.cate_tv);
        popup().findViewById(R.id.other_view).performClick();
        click(cate, R.id.sales_tv);
        // A sales sort reloads the list, and the progress dialog closing marks the reload as done.
        // The single shop that is left proves the subcategory was kept through the dismissed
        // panel.
        waitFor("reloaded by sales", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Arrays.asList("老厨家锅包肉"), shops(screen));

        denyLocation();
        BGARefreshLayout refresh = cate.findViewById(R.id.refreshLayout);
        // A load-more with location denied takes the same failure path as the topic's refresh.
        refresh.beginLoadingMore();
        waitForToast("定位失败，请检查网络设置或定位权限是否开启");
        assertFalse("progress dialog closed", ShadowDialog.getLatestDialog().isShowing());
        // A little over a second of main-looper time lets the load-more's end reach the layout
        // before isLoadingMore is read.
        later(1);
        assertFalse("load-more ended", refresh.isLoadingMore());
    }

    /**
     * An empty input and a keyword containing '!' both stop with a toast and start no screen.
     * Seven searches then fill the history, which keeps five distinct keywords, oldest first.
     */
    @Test
    public void searchKeepsFiveKeywordsAndRefusesEmptyOrIllegalOnes() {
        MainActivity main = startHome();
        click(main, R.id.search_layout);
        OutSellSearchActivity search = startedBy(main, OutSellSearchActivity.class);
        click(search, R.id.search_txt);
        waitForToast("请输入搜索内容");
        type(search, R.id.search_edittext, "锅包肉!");
        click(search, R.id.search_txt);
        waitForToast("关键字含有非法字符！");
        // peek rather than get, because neither refused search may have started anything.
        assertNull(shadowOf(search).peekNextStartedActivity());

        // Seven searches, with 奶茶 entered twice. In order of first use the distinct words are 锅包肉,
        // 奶茶, 红肠, 冰棍, 麻辣烫 and 烧烤, which is six. Keeping the newest five drops 锅包肉, and the
        // repeated 奶茶 keeps its first place instead of moving to the end.
        for (String word : new String[]{"锅包肉", "奶茶", "红肠", "冰棍", "麻辣烫", "奶茶", "烧烤"}) {
            type(search, R.id.search_edittext, word);
            click(search, R.id.search_txt);
            // getNextStartedActivity consumes the intent, so each round reads only the start of
            // its own search, and the keyword travels in the KEY extra.
            assertEquals(word, shadowOf(search).getNextStartedActivity().getStringExtra(OutSellSearchListActivity.KEY));
        }
        // Clearing the field brings up the history list, and later(0) lets that update run before
        // the rows are read.
        type(search, R.id.search_edittext, "");
        later(0);
        ListView history = search.findViewById(R.id.search_hostory_listview);
        assertEquals(Arrays.asList("奶茶", "红肠", "冰棍", "麻辣烫", "烧烤"), texts(history, R.id.search_history_txt));
        ((View) row(history, "冰棍", R.id.search_history_txt).getParent()).performClick();
        assertEquals("冰棍", ((TextView) search.findViewById(R.id.search_edittext)).getText().toString());
    }

    /**
     * A search for 美食 is sorted and then filtered. 火锅 matches nothing and brings a recommended
     * list with the condition bar hidden. A real match followed by 火锅 again shows that the
     * fallback appears each time nothing matches.
     */
    @Test
    public void searchResultsSortAndFilterAndRecommendWhenNothingMatches() {
        MainActivity main = startHome();
        click(main, R.id.search_layout);
        OutSellSearchActivity search = startedBy(main, OutSellSearchActivity.class);
        type(search, R.id.search_edittext, "美食");
        click(search, R.id.search_txt);
        OutSellSearchListActivity found = startedBy(search, OutSellSearchListActivity.class);
        View screen = found.getWindow().getDecorView();
        waitFor("美食", () -> shops(screen).equals(Arrays.asList("老厨家锅包肉", "秋林红肠食品店", "张记麻辣烫", "中央大街烧烤")));

        click(found, R.id.sort_tv);
        row(popup(), "起送价最低", R.id.text4).performClick();
        // Lowest minimum order first moves 秋林红肠食品店 to the top and 中央大街烧烤 to the end.
        waitFor("lowest minimum first", () -> shops(screen).equals(Arrays.asList("秋林红肠食品店", "张记麻辣烫", "老厨家锅包肉", "中央大街烧烤")));
        click(found, R.id.screening_tv);
        row(popup(), "新用户立减", R.id.price6).performClick();
        popup().findViewById(R.id.ok_button).performClick();
        // The 新用户立减 filter drops 中央大街烧烤 and keeps the order chosen before.
        waitFor("with a new-user discount", () -> shops(screen).equals(Arrays.asList("秋林红肠食品店", "张记麻辣烫", "老厨家锅包肉")));

        type(found, R.id.search_edittext, "火锅");
        click(found, R.id.search_txt);
        waitFor("recommended", () -> shops(screen).equals(Arrays.asList("张记麻辣烫", "老厨家锅包肉", "秋林红肠食品店")));
        // The fallback list hides tiaojianshaixuan_lin, so no sort or filter is offered on
        // recommended shops.
        assertEquals(View.GONE, found.findViewById(R.id.tiaojianshaixuan_lin).getVisibility());

        type(found, R.id.search_edittext, "锅包肉");
        click(found, R.id.search_txt);
        // A real match replaces the recommended list with the one matching shop.
        waitFor("锅包肉", () -> shops(screen).equals(Arrays.asList("老厨家锅包肉")));
        type(found, R.id.search_edittext, "火锅");
        click(found, R.id.search_txt);
        waitFor("recommended again", () -> shops(screen).equals(Arrays.asList("张记麻辣烫", "老厨家锅包肉", "秋林红肠食品店")));
    }

    /** Eleven shops sell 锅包肉: a load-more whose location fails ends, and the next one brings the 11th. */
    @Test
    public void searchResultsPageOnAfterAFailedLoadAndEmptyWhileANewSearchLoads() throws Exception {
        MainActivity main = startHome();
        // The stored shops are edited in place, so the clones added below are found by the search
        // that follows.
        List<JSONObject> shops = stored("shops");
        for (int i = 1; i <= 10; i++) {
            // Each branch is a clone of the first stored shop, so it matches 锅包肉 as that shop
            // does. Only the id (101 to 110) and the name change, which makes eleven matches in
            // all.
            JSONObject branch = (JSONObject) shops.get(0).clone();
            branch.put("id", String.valueOf(100 + i));
            branch.put("shop_name", "锅包肉分店" + i);
            shops.add(branch);
        }
        click(main, R.id.search_layout);
        OutSellSearchActivity search = startedBy(main, OutSellSearchActivity.class);
        type(search, R.id.search_edittext, "锅包肉");
        click(search, R.id.search_txt);
        OutSellSearchListActivity found = startedBy(search, OutSellSearchListActivity.class);
        View screen = found.getWindow().getDecorView();
        RecyclerView list = found.findViewById(R.id.recyclerView);
        // Ten of the eleven matches fill the first page.
        waitFor("first page", () -> shops(screen).size() == 10);

        // With location denied, the load-more fails. The toast, the closed dialog and the ended
        // load-more together show that the list is left ready to load again.
        denyLocation();
        BGARefreshLayout refresh = found.findViewById(R.id.refreshLayout);
        refresh.beginLoadingMore();
        waitForToast("定位失败，请检查网络设置或定位权限是否开启");
        assertFalse("progress dialog closed", ShadowDialog.getLatestDialog().isShowing());
        later(1);
        assertFalse("load-more ended", refresh.isLoadingMore());
        // With deviceInHarbin run again, the next load-more succeeds and brings the eleventh shop.
        deviceInHarbin();
        refresh.beginLoadingMore();
        waitFor("second page", () -> list.getAdapter().getItemCount() == 1 + 11); // the header and 11 shops

        synchronized (backendStore()) { // the server is slow to answer the new search
            // While this thread holds the backend store's monitor, the answer to the new search is
            // held back. In that gap the old results must already be gone from the list.
            click(found, R.id.search_txt);
            later(0);
            assertEquals("no rows of the emptied list", 0, shops(screen).size());
        }
        // Once the monitor is released, the answer arrives and the first page of ten is shown
        // again.
        waitFor("searched again", () -> shops(screen).size() == 10);
    }

    /**
     * Tapping the 老厨家锅包肉 row on the home tab starts the shop screen and passes the row's values as
     * extras. The shop id, minimum order, delivery count, distance, special count, limit and open
     * flag are all carried as strings except the flag.
     */
    @Test
    public void shopRowOpensTheShopWithItsExtras() {
        MainActivity main = startHome();
        row(main.getWindow().getDecorView(), "老厨家锅包肉", R.id.suggestShop_lin).performClick();
        // Only the intent is read here, and the shop screen itself is never built.
        Intent shop = shadowOf(main).getNextStartedActivity();
        assertEquals(OutSellCartActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("1", shop.getStringExtra("shop_id"));
        assertEquals("起送 ¥20", shop.getStringExtra("shop_qisong"));
        assertEquals("5", shop.getStringExtra("shop_peisong_num"));
        assertEquals("1.05km", shop.getStringExtra("shop_distance"));
        assertEquals("2", shop.getStringExtra("tejia_num"));
        assertEquals("2", shop.getStringExtra("block_price"));
        assertTrue(shop.getBooleanExtra("shop_is_open", false));
    }

    /**
     * Banner 1 opens a web page whose goToSee image opens the shop. The shop's menu must load, and
     * its add button must put one item in the cart.
     */
    @Test
    public void shopBannerOpensTheShopWhoseMenuTakesGoods() {
        MainActivity main = startHome();
        tapBanner(main, 1);
        WebActivity page = startedBy(main, WebActivity.class);
        click(page, R.id.goToSee_img);
        // The shop is started after the page has done its own work, so the test waits for a
        // recorded start before reading it.
        waitFor("shop opened", () -> shadowOf(page).peekNextStartedActivity() != null);
        OutSellCartActivity shop = startedBy(page, OutSellCartActivity.class);
        View screen = shop.getWindow().getDecorView();
        waitFor("menu", () -> screenText(screen).contains("单笔订单限购2件特价商品"));
        // row finds the menu item by its text and climbs to its all_lin container, whose tvAdd
        // button adds one.
        row(screen, "拍黄瓜", R.id.all_lin).findViewById(R.id.tvAdd).performClick();
        later(0);
        assertEquals("1", ((TextView) shop.findViewById(R.id.tvCount)).getText().toString());
    }

    /**
     * Banner 3 opens the video screen, where a prompt appears after about three seconds and ok_txt
     * accepts it. Error and completion are fired through the listeners the screen gave its
     * VideoView. Banner 2 opens the goods web page.
     */
    @Test
    public void videoAndWebBannersOpenTheirScreens() {
        MainActivity main = startHome();
        tapBanner(main, 3);
        ShoppingVideoActivity video = startedBy(main, ShoppingVideoActivity.class);
        later(3);
        popup().findViewById(R.id.ok_txt).performClick();
        VideoView player = video.findViewById(R.id.videoview);
        // The shadow hands back the error listener the screen set, and calling it runs the
        // screen's error path without any real playback.
        shadowOf(player).getOnErrorListener().onError(null, 1, 0);
        waitForToast("视频播放错误");
        assertFalse("loading dialog closed", ShadowDialog.getLatestDialog().isShowing());
        shadowOf(player).getOnCompletionListener().onCompletion(null);
        waitForToast("视频播放完成");
        // Completion shows its toast and finishes the screen.
        assertTrue(video.isFinishing());

        tapBanner(main, 2);
        OutSellGoodsWebActivity web = startedBy(main, OutSellGoodsWebActivity.class);
        assertEquals("商品详情", ((TextView) web.findViewById(R.id.center_title_txt)).getText().toString());
        // The goods page has its own title and loads a URL ending in /page/banner/4.
        assertTrue(shadowOf((WebView) web.findViewById(R.id.goods_webview)).getLastLoadedUrl().endsWith("/page/banner/4"));
    }

    /**
     * The video screen is set up and torn down at once, before its three-second prompt is due.
     * Afterwards no popup may carry the prompt's text, so the delayed prompt must be dropped when
     * the screen goes away.
     */
    @Test
    public void videoLeftBeforeItsMobileNetworkPromptShowsNoPrompt() {
        MainActivity main = startHome();
        tapBanner(main, 3);
        org.robolectric.Robolectric.buildActivity(ShoppingVideoActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().pause().stop().destroy();
        later(3);
        // getLatestPopupWindow can be null if no popup was ever shown, which is why the assertion
        // checks for null before reading it.
        android.widget.PopupWindow latest = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertFalse(latest != null && screenText(latest.getContentView()).contains("确定要加载视频吗"));
    }

    /** Swipes the banner pager to the given banner (images first, then videos) and taps it at once. */
    private static void tapBanner(Activity main, int position) {
        ViewPager pager = main.findViewById(R.id.viewpager_banner);
        // The auto-scroll may have started a smooth scroll to this very page, which a plain
        // setCurrentItem leaves unfinished: go through another page so the scroll completes.
        pager.setCurrentItem(position == 0 ? 1 : 0, false);
        // Both jumps are made without animation, and the detour page is 1 when the target is 0 and
        // 0 otherwise. For example, banner 3 is reached as 0 then 3.
        pager.setCurrentItem(position, false);
        // Measuring and laying the pager out again at its own size places the page views for the
        // new item, so their left edges can be compared with getScrollX.
        pager.measure(View.MeasureSpec.makeMeasureSpec(pager.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(pager.getHeight(), View.MeasureSpec.EXACTLY));
        pager.layout(pager.getLeft(), pager.getTop(), pager.getRight(), pager.getBottom());
        // The page on screen is the child whose left edge equals the scroll offset, and clicking
        // it is the tap. Children are not kept in page order, so each one is checked.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                pager.getChildAt(i).performClick();
                return;
            }
        }
        // No page lines up with the scroll offset, so the banner counts as not shown.
        fail("banner " + position + " not shown");
    }

    /**
     * Revokes both location permissions from the application for the rest of the test.
     */
    private static void denyLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * later(0) first lets a popup that was posted to the main looper actually show, and the
     * application's latest popup is then the one just opened.
     */
    private static View popup() {
        later(0);
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }
}
