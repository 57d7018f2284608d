/*
 * Robolectric UI tests that drive the shop page the way a user would. Each test opens the shop
 * from its home-tab row, taps menu rows, popups and tabs, then checks the shown text, toasts,
 * started intents and which fragment is visible. The helpers find a view by its exact text with a
 * depth-first walk over visible views only. They then climb parent views until they reach the one
 * holding the wanted id or a click listener. After every tap the main looper runs for 100 ms, so
 * lists lay out again before the assertions read them. The tests rely on this order: open the
 * page, wait for the menu to load, then interact.
 */
package com.obtavan.jinzaizhijianwaimai;

import static com.obtavan.jinzaizhijianwaimai.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obtavan.jinzaizhijianwaimai.activity.LoginActivity;
import com.obtavan.jinzaizhijianwaimai.activity.OutSellAllEvalutionActivity;
import com.obtavan.jinzaizhijianwaimai.activity.OutSellCartActivity;
import com.obtavan.jinzaizhijianwaimai.activity.OutSellShopSearchGoodsActivity;
import com.obtavan.jinzaizhijianwaimai.activity.OutSellTakeOrderActivity;
import com.obtavan.jinzaizhijianwaimai.fragment.OutSellEvalutionFragment;
import com.obtavan.jinzaizhijianwaimai.fragment.OutSellShopInfoFragment;
import com.obtavan.jinzaizhijianwaimai.fragment.OutSellTakeOrderFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

/** The shop page (menu, cart, popups, coupon, evaluations, shop info) and the search inside a shop. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class ShopTest {
    /**
     * This is the open shop most tests use; its menu holds the goods, specs and offers that the
     * tests tap.
     */
    private static final String SHOP = "老厨家锅包肉";

    @Before
    public void setUp() {
        freshBackend();
        deviceInHarbin();
    }

    @Test
    public void shopPageShowsHeaderAndSwitchesTabs() {
        // openShop returns only the page that the home row's click actually started, so the header
        // below is filled by the real navigation path.
        OutSellCartActivity shop = openShop(SHOP);
        assertEquals(SHOP, text(shop, R.id.center_title_txt));
        assertEquals("起送 ¥20", text(shop, R.id.qisong_txt));
        assertEquals("配送 ¥5", text(shop, R.id.peisong_txt));
        assertEquals("满30减5,满60减12", text(shop, R.id.detail_txt));
        assertEquals(View.GONE, shop.findViewById(R.id.rest_img).getVisibility());
        // shownTab fails outright if two fragments are visible, so each check here also proves the
        // tabs exclusive.
        assertEquals(OutSellTakeOrderFragment.class, shownTab(shop));
        click(shop, R.id.evalution_lin);
        assertEquals(OutSellEvalutionFragment.class, shownTab(shop));
        click(shop, R.id.shopdetail_lin);
        assertEquals(OutSellShopInfoFragment.class, shownTab(shop));
        click(shop, R.id.takeorder_lin);
        assertEquals(OutSellTakeOrderFragment.class, shownTab(shop));
    }

    @Test
    public void menuGroupsGoodsAndSideBarFollowsList() {
        Intent fromRow = openMenu(SHOP).getIntent();
        // The class-level config gives a very tall screen on which the whole menu fits. This test
        // switches to phone height so the list has to scroll and the side bar has to follow the
        // first visible row.
        RuntimeEnvironment.setQualifiers("w360dp-h640dp");
        // The page is rebuilt from the intent the row started, so it gets the same extras under
        // the new screen size.
        OutSellCartActivity shop = Robolectric.buildActivity(OutSellCartActivity.class, fromRow).setup().get();
        waitFor("menu on a phone-sized screen", () -> screenText(shop.getWindow().getDecorView()).contains("锅包肉(小份)"));
        // The menu fragment is reached through its static field, which gives the test direct
        // access to its data list and list view.
        OutSellTakeOrderFragment menu = OutSellTakeOrderFragment.outSellTakeOrderFragment;
        View side = shop.findViewById(R.id.typeRecyclerView);
        assertEquals("特价优惠\n招牌菜\n主食\n饮品\n", screenText(side));
        assertTrue(selected(side, "特价优惠"));

        tapText(side, "主食");
        // Tapping a type scrolls the menu so that the first goods of that type becomes the first
        // visible row.
        assertEquals("米饭", menu.dataList.get(menu.listView.getFirstVisiblePosition()).name);
        assertTrue(selected(side, "主食"));
        tap(shop, "米饭", R.id.tvAdd);
        tap(shop, "米饭", R.id.tvAdd);
        // The type row's badge adds up the quantities of that type's goods, so two taps on rice
        // give 2.
        assertEquals("2", ((TextView) inRow(side, "主食", R.id.tvTypeCount)).getText().toString());

        // Moving the list directly, and not through the side bar, checks that the scroll alone
        // recolours the side bar after idle().
        menu.listView.setSelection(2); // the user scrolls back up to 锅包肉
        idle();
        assertTrue(selected(side, "招牌菜"));
        assertFalse(selected(side, "主食"));
    }

    @Test
    public void plusAndMinusChangeTheCartBar() {
        OutSellCartActivity shop = openMenu(SHOP);
        tap(shop, "米饭", R.id.tvAdd);
        assertEquals("1", text(shop, R.id.tvCount));
        // One rice costs 2.00. The delivery fee is shown as 5.00 once the cart is not empty, and
        // the minimum-order tip stays shown while the total is below 20.
        assertEquals("¥2.00", text(shop, R.id.tvCost));
        assertEquals("配送 ¥5.00", text(shop, R.id.tvPeisong));
        assertEquals(View.VISIBLE, shop.findViewById(R.id.tvTips).getVisibility());
        assertEquals(View.GONE, shop.findViewById(R.id.tvSubmit).getVisibility());

        tap(shop, "锅包肉", R.id.tvAdd);
        assertEquals("2", text(shop, R.id.tvCount));
        // Adding a 锅包肉 at 32 gives 2 + 32 = 34.00. This reaches the minimum of 20, so the tip is
        // hidden and the submit button appears.
        assertEquals("¥34.00", text(shop, R.id.tvCost));
        assertEquals(View.GONE, shop.findViewById(R.id.tvTips).getVisibility());
        assertEquals(View.VISIBLE, shop.findViewById(R.id.tvSubmit).getVisibility());

        tap(shop, "锅包肉", R.id.tvMinus);
        tap(shop, "米饭", R.id.tvMinus);
        assertEquals(View.GONE, shop.findViewById(R.id.tvCount).getVisibility());
        assertEquals("¥0.00", text(shop, R.id.tvCost));
        // Once the cart is empty, the delivery fee goes back to 0.00 and the tip shows the minimum
        // order again.
        assertEquals("配送 ¥0.00", text(shop, R.id.tvPeisong));
        assertEquals("起送 ¥20", text(shop, R.id.tvTips));
        assertEquals(View.VISIBLE, shop.findViewById(R.id.tvTips).getVisibility());
    }

    /** Offer price up to price_num per goods and tejia_num (2 here) per order, then the full price. */
    @Test
    public void specialOffersAreCappedPerGoodsAndPerOrder() {
        OutSellCartActivity shop = openMenu(SHOP);
        tap(shop, "锅包肉(小份)", R.id.tvAdd);
        // The first small portion is charged at its offer price, 18.
        assertEquals("¥18.00", text(shop, R.id.tvCost));
        tap(shop, "锅包肉(小份)", R.id.tvAdd);
        // The second small portion adds 28 (46 - 18), its full price.
        assertEquals("¥46.00", text(shop, R.id.tvCost));
        tap(shop, "拍黄瓜", R.id.tvAdd);
        // The first cucumber adds 5 at its offer price. That is the order's second offer, reaching
        // the tejia_num cap of 2.
        assertEquals("¥51.00", text(shop, R.id.tvCost));
        tap(shop, "拍黄瓜", R.id.tvAdd);
        // The second cucumber adds 9 (60 - 51) at full price.
        assertEquals("¥60.00", text(shop, R.id.tvCost));
    }

    @Test
    public void closedShopRefusesGoods() {
        OutSellCartActivity shop = openShop("中央大街烧烤");
        waitFor("menu", () -> screenText(shop.getWindow().getDecorView()).contains("羊肉串(10串)"));
        assertEquals(View.VISIBLE, shop.findViewById(R.id.rest_img).getVisibility());
        // The rest image is tapped first; the add below must still be refused after that.
        click(shop, R.id.rest_img);
        tap(shop, "羊肉串(10串)", R.id.tvAdd);
        assertEquals("店铺休息中，吃点别的吧~", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, shop.findViewById(R.id.tvCount).getVisibility());
    }

    /** A closed shop's spec goods: the spec picker refuses them too, on the menu and in the search. */
    @Test
    public void closedShopSpecPickerRefusesGoods() {
        // The same intent with shop_is_open set to false makes this otherwise open shop behave as
        // closed.
        Intent closed = openMenu(SHOP).getIntent().putExtra("shop_is_open", false);
        OutSellCartActivity shop = Robolectric.buildActivity(OutSellCartActivity.class, closed).setup().get();
        waitFor("menu", () -> screenText(shop.getWindow().getDecorView()).contains("秋林格瓦斯"));
        tap(shop, "东北大饺子", R.id.guige_txt);
        View pop = popup();
        tapText(pop, "三鲜");
        tapView(pop.findViewById(R.id.addCart_btn));
        assertEquals("店铺休息中，吃点别的吧~", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, shop.findViewById(R.id.tvCount).getVisibility());
        // The picker is closed before moving on, so the next popup() returns the search page's
        // picker and not this one.
        tapView(pop.findViewById(R.id.close_img));

        click(shop, R.id.right1_title_img);
        OutSellShopSearchGoodsActivity search = startedBy(shop, OutSellShopSearchGoodsActivity.class);
        type(search, R.id.search_edittext, "饺子");
        click(search, R.id.search_txt);
        tapView(inRow(search.goods_recycle, "东北大饺子", R.id.guige_txt));
        View searchPop = popup();
        tapText(searchPop, "三鲜");
        // Resetting the toast means the assertion below can only pass on a new toast from the
        // search page's picker.
        ShadowToast.reset();
        tapView(searchPop.findViewById(R.id.addCart_btn));
        assertEquals("店铺休息中，吃点别的吧~", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, search.findViewById(R.id.tvCount).getVisibility());
    }

    @Test
    public void specPopupChoosesOneSpec() {
        OutSellCartActivity shop = openMenu(SHOP);
        tap(shop, "东北大饺子", R.id.guige_txt);
        View pop = popup();
        assertEquals("东北大饺子", text(pop, R.id.goodsName_txt));
        int black = ContextCompat.getColor(shop, R.color.font_black);
        // The spec options start out in the normal black text colour.
        assertEquals(black, ((TextView) withText(pop, "三鲜")).getCurrentTextColor());

        tapView(pop.findViewById(R.id.addCart_btn));
        // Adding to the cart before choosing a spec is refused with a toast.
        assertEquals("请选择一个规格", ShadowToast.getTextOfLatestToast());

        tapText(pop, "三鲜");
        assertEquals("¥26", text(pop, R.id.goodsPrice_txt));
        // Choosing one spec leaves the other one black.
        assertEquals(black, ((TextView) withText(pop, "猪肉酸菜")).getCurrentTextColor());
        tapView(pop.findViewById(R.id.addCart_btn));
        // After the first add, the popup's plus and minus change that spec's quantity: 2 × 26
        // gives 52.00 in the page's bar.
        tapView(pop.findViewById(R.id.add_txt));
        assertEquals("2", text(pop, R.id.num_txt));
        assertEquals("¥52.00", text(shop, R.id.tvCost));
        tapView(pop.findViewById(R.id.minus_txt));
        assertEquals("¥26.00", text(shop, R.id.tvCost));
        tapView(pop.findViewById(R.id.close_img));
        assertFalse(latestPopup().isShowing());
        assertEquals("1", text(shop, R.id.tvCount));
        // The menu row for the spec goods shows the total quantity across its specs, 1 after the
        // minus.
        assertEquals("1", ((TextView) inRow(shop.findViewById(R.id.itemListView), "东北大饺子", R.id.goods_total_guige_txt)).getText().toString());
    }

    @Test
    public void detailPopupShowsPageAddsAndShares() {
        OutSellCartActivity shop = openMenu(SHOP);
        tap(shop, "锅包肉", R.id.img);
        View pop = popup();
        // The popup's web view loads the page for this goods' id.
        assertTrue(shadowOf((WebView) pop.findViewById(R.id.webview)).getLastLoadedUrl().endsWith("page/goods/1201"));
        tapView(pop.findViewById(R.id.share_img));
        // Sharing does not succeed under the test runtime, and the page reports this with the
        // failure toast.
        assertEquals("分享失败，请检查该应用是否安装或重试", ShadowToast.getTextOfLatestToast());
        tapView(pop.findViewById(R.id.addShoppingCart_btn));
        assertFalse(latestPopup().isShowing());
        assertEquals("1", text(shop, R.id.tvCount));
        assertEquals("¥32.00", text(shop, R.id.tvCost));
    }

    @Test
    public void cartPopupListsGoodsAndSpecs() {
        OutSellCartActivity shop = openMenu(SHOP);
        click(shop, R.id.bottom);
        // With an empty cart, the bottom bar gives a toast instead of a popup.
        assertEquals("购物车还空空如也哦~", ShadowToast.getTextOfLatestToast());

        tap(shop, "锅包肉", R.id.tvAdd);
        tap(shop, "东北大饺子", R.id.guige_txt);
        View spec = popup();
        tapText(spec, "猪肉酸菜");
        tapView(spec.findViewById(R.id.addCart_btn));
        tapView(spec.findViewById(R.id.close_img));

        click(shop, R.id.bottom);
        View cart = popup();
        assertEquals("¥2.00", text(cart, R.id.box_money));
        // The bar shows 32 (锅包肉) + 22 (猪肉酸菜) = 54.00. The 2.00 box money is shown on its own line
        // and is not part of this sum.
        assertEquals("¥54.00", barCost(cart));
        tapView(inRow(cart, "锅包肉", R.id.tvAdd));
        // One more 锅包肉 adds 32: 54 + 32 = 86.00.
        assertEquals("¥86.00", barCost(cart));
        assertEquals("¥22.00", ((TextView) inRow(cart, "猪肉酸菜", R.id.tvCost)).getText().toString());
        tapView(inRow(cart, "猪肉酸菜", R.id.tvAdd));
        // One more 猪肉酸菜 adds 22: 86 + 22 = 108.00. The page's count becomes 4, that is two of
        // each.
        assertEquals("¥108.00", barCost(cart));
        assertEquals("4", text(shop, R.id.tvCount));
        tapView(inRow(cart, "猪肉酸菜", R.id.tvMinus));
        assertEquals("¥86.00", barCost(cart));

        // Clearing the cart closes the popup and empties the page's bar.
        tapView(cart.findViewById(R.id.clear));
        assertFalse(latestPopup().isShowing());
        assertEquals(View.GONE, shop.findViewById(R.id.tvCount).getVisibility());
        assertEquals("¥0.00", text(shop, R.id.tvCost));
    }

    @Test
    public void couponNeedsLoginAndIsClaimedOnce() {
        OutSellCartActivity shop = openMenu(SHOP);
        // The coupon is 5 off orders of 30 or more.
        assertEquals("5", text(shop, R.id.coupon_minusMoney_txt));
        assertEquals("满30元可用", text(shop, R.id.coupon_fullCanUseMoney_txt));
        click(shop, R.id.shop_coupon_lin);
        assertEquals("登录后即可领取优惠券~", ShadowToast.getTextOfLatestToast());
        // Without a login, no coupon is claimed and the login screen is started instead.
        assertNextStarted(shop, LoginActivity.class);

        logIn(PHONE, PASSWORD);
        click(shop, R.id.shop_coupon_lin);
        waitForToast("领取成功");
        assertEquals("已领取", text(shop, R.id.coupon_getThisCoupon_txt));

        // A fresh page is built from the same intent so the claimed state has to come from the
        // backend, not from the first page's views.
        OutSellCartActivity again = Robolectric.buildActivity(OutSellCartActivity.class, shop.getIntent()).setup().get();
        waitFor("menu", () -> screenText(again.getWindow().getDecorView()).contains("拍黄瓜"));
        click(again, R.id.shop_coupon_lin);
        // A second claim is refused by the server message and the label stays as claimed.
        waitForToast("您已领取过该优惠券");
        assertEquals("已领取", text(again, R.id.coupon_getThisCoupon_txt));
    }

    @Test
    public void submitNeedsLoginThenOpensCheckout() {
        OutSellCartActivity shop = openMenu(SHOP);
        tap(shop, "锅包肉", R.id.tvAdd);
        click(shop, R.id.tvSubmit);
        assertNextStarted(shop, LoginActivity.class);

        logIn(PHONE, PASSWORD);
        click(shop, R.id.tvSubmit);
        Intent checkout = assertNextStarted(shop, OutSellTakeOrderActivity.class);
        // The checkout gets the goods total as text, 32.00 for a single 锅包肉, and the shop id taken
        // from the row.
        assertEquals("32.00", checkout.getStringExtra("total_food_money"));
        assertEquals("1", checkout.getStringExtra("shop_id"));
    }

    @Test
    public void evaluationsTabShowsScoreAndReviewsAndAllOpensTheList() {
        OutSellCartActivity shop = openShop("张记麻辣烫");
        click(shop, R.id.evalution_lin);
        // Taking the root view makes the search cover the whole window, not only the list.
        View tab = shop.findViewById(R.id.evalution_recycleview).getRootView();
        waitFor("reviews", () -> screenText(tab).contains("共2人评价"));
        String s = screenText(tab);
        // The good, middle and bad counts are each shown in brackets.
        assertEquals("(1)(1)(0)", text(shop, R.id.good_evalution_txt) + text(shop, R.id.middle_evalution_txt) + text(shop, R.id.bad_evalution_txt));
        assertEquals("4.0", text(shop, R.id.score_txt));
        // A 4.0 score lights four stars and leaves the fifth empty; the drawables are compared by
        // their source resource ids.
        assertEquals(R.mipmap.score_sel, shadowOf(((ImageView) shop.findViewById(R.id.star4)).getDrawable()).getCreatedFromResId());
        assertEquals(R.mipmap.score_no, shadowOf(((ImageView) shop.findViewById(R.id.star5)).getDrawable()).getCreatedFromResId());
        assertTrue(s, s.contains("味道一般，送餐有点慢。") && s.contains("商家回复：抱歉让您久等了，我们会改进。"));
        assertTrue(s, s.contains("麻辣烫料很足，汤底香。"));

        click(shop, R.id.all_evalution_txt);
        OutSellAllEvalutionActivity all = startedBy(shop, OutSellAllEvalutionActivity.class);
        waitFor("all reviews", () -> screenText(all.getWindow().getDecorView()).contains("味道一般，送餐有点慢。"));
        ((BGARefreshLayout) all.findViewById(R.id.m_refreshLayout)).beginLoadingMore();
        // With both reviews already shown, loading more answers that there are no more reviews.
        waitForToast("没有更多评价啦");
        assertTrue(screenText(all.getWindow().getDecorView()).contains("麻辣烫料很足，汤底香。"));

        // Emptying the stored reviews before the pull-down checks that a refresh replaces the list
        // and does not append to it.
        stored("evaluations").clear(); // the reviews are gone when the user pulls down
        ShadowToast.reset();
        ((BGARefreshLayout) all.findViewById(R.id.m_refreshLayout)).beginRefreshing();
        waitForToast("没有更多评价啦");
        idle();
        assertEquals(0, ((RecyclerView) all.findViewById(R.id.data_recycleview)).getChildCount());
    }

    /** Rotating the shop page keeps one take-order tab and the tab that was shown. */
    @Test
    public void recreatedShopPageKeepsItsTabs() {
        OutSellCartActivity first = openMenu(SHOP);
        // A second page is built under a controller, because only a controller can recreate it;
        // the first page is used only for its intent.
        ActivityController<OutSellCartActivity> c = Robolectric.buildActivity(OutSellCartActivity.class, first.getIntent()).setup();
        waitFor("menu", () -> screenText(c.get().getWindow().getDecorView()).contains("秋林格瓦斯"));
        click(c.get(), R.id.evalution_lin);
        // Recreating the page restores its fragments, so the count below checks that the page does
        // not add a second take-order tab on top of the restored one.
        c.recreate();
        OutSellCartActivity shop = c.get();
        idle();
        assertEquals(OutSellEvalutionFragment.class, shownTab(shop));
        int takeOrderTabs = 0;
        for (Fragment f : shop.getSupportFragmentManager().getFragments()) {
            takeOrderTabs += f instanceof OutSellTakeOrderFragment ? 1 : 0;
        }
        assertEquals(1, takeOrderTabs);
        click(shop, R.id.takeorder_lin);
        assertEquals(OutSellTakeOrderFragment.class, shownTab(shop));
    }

    /** 冰城茶语奶茶 delivers itself (distribution "2"). */
    @Test
    public void shopInfoTabShowsAddressDeliveryAndPhone() {
        OutSellCartActivity shop = openShop("冰城茶语奶茶");
        click(shop, R.id.shopdetail_lin);
        waitFor("shop info", () -> "0451-84600003".equals(text(shop, R.id.shop_tel_txt)));
        assertEquals("哈尔滨市南岗区果戈里大街88号", text(shop, R.id.shop_address_txt));
        assertEquals("商家配送", text(shop, R.id.shop_peisong_txt));
        assertEquals("店铺营业中", text(shop, R.id.shop_is_open_txt));
        assertEquals("满25元可用4元代金券", text(shop, R.id.shop_coupon_txt));
        assertEquals("新用户立减5元；满25减3", text(shop, R.id.shop_favorable_txt));
    }

    /** Without a position, the menu and the shop info tab close their loading dialogs. */
    @Test
    public void failedLocationClosesTheTabsLoadingDialogs() {
        // Denying both location permissions makes locating fail.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The page is started directly with only shop_id, not through the home row.
        OutSellCartActivity shop = Robolectric.buildActivity(OutSellCartActivity.class, new Intent().putExtra("shop_id", "1")).setup().get();
        waitForToast("定位失败，请检查网络设置或定位权限是否开启");
        Dialog menuDialog = ShadowDialog.getLatestDialog();
        assertFalse("menu dialog", menuDialog.isShowing());
        click(shop, R.id.shopdetail_lin);
        // The shop info tab opens its own loading dialog, a different object from the menu's, and
        // that dialog is closed too.
        assertNotSame(menuDialog, ShadowDialog.getLatestDialog());
        assertFalse("shop info dialog", ShadowDialog.getLatestDialog().isShowing());
    }

    /** The shop info tab's answer comes after the shop page has closed. */
    @Test
    public void shopInfoAnswerAfterThePageClosed() throws Exception {
        Intent fromRow = openMenu(SHOP).getIntent();
        ActivityController<OutSellCartActivity> c = Robolectric.buildActivity(OutSellCartActivity.class, fromRow).setup();
        waitFor("menu", () -> screenText(c.get().getWindow().getDecorView()).contains("秋林格瓦斯"));
        TextView tel;
        // While the test holds the backend store's lock, the server's answer is held back. The tab
        // click, the view lookup and the destroy all happen before it is let through.
        synchronized (backendStore()) { // the server answers only after the page closed
            click(c.get(), R.id.shopdetail_lin);
            tel = c.get().findViewById(R.id.shop_tel_txt);
            c.pause().stop().destroy();
        }
        // The text view was kept from before the destroy; the late answer must still be written
        // into it without failing.
        waitFor("the answer", () -> "0451-84600001".equals(tel.getText().toString()));
    }

    @Test
    public void searchInShopFiltersGoodsAndSharesTheCart() {
        OutSellCartActivity shop = openMenu(SHOP);
        click(shop, R.id.right1_title_img);
        OutSellShopSearchGoodsActivity search = startedBy(shop, OutSellShopSearchGoodsActivity.class);
        // Searching with an empty keyword is refused with a toast.
        click(search, R.id.search_txt);
        assertEquals("请输入关键字搜索", ShadowToast.getTextOfLatestToast());
        type(search, R.id.search_edittext, "披萨");
        click(search, R.id.search_txt);
        assertEquals("该商家暂无搜索商品", ShadowToast.getTextOfLatestToast());
        type(search, R.id.search_edittext, "锅包肉");
        click(search, R.id.search_txt);
        // Both goods whose names contain the keyword are listed, in menu order.
        assertEquals("锅包肉(小份)\n锅包肉\n", shownGoods(search.goods_recycle));

        tapView(inRow(search.goods_recycle, "锅包肉", R.id.tvAdd));
        assertEquals("1", text(search, R.id.tvCount));
        assertEquals("¥32.00", text(search, R.id.tvCost));
        // The shop page's bar also shows 1, so the search page and the shop page share one cart.
        assertEquals("1", text(shop, R.id.tvCount));

        click(search, R.id.bottom);
        View cart = popup();
        tapView(inRow(cart, "锅包肉", R.id.tvAdd));
        assertEquals("¥64.00", text(search, R.id.tvCost));
        // Submitting while logged out finishes the search page, and the login screen is started
        // from the shop page.
        tapView(cart.findViewById(R.id.pop_tvSubmit));
        assertNextStarted(shop, LoginActivity.class);
        assertTrue(search.isFinishing());
    }

    // ---------------------------------------------------------------- helpers

    /** Opens the shop from the home tab's shop row, as a user taps it. */
    private static OutSellCartActivity openShop(String name) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = main.getWindow().getDecorView();
        waitFor("shop row " + name, () -> withText(root, name) != null);
        View row = withText(root, name);
        // The helper climbs from the name's text view to the enclosing shop row, which holds the
        // click listener.
        while (row.getId() != R.id.suggestShop_lin) {
            row = (View) row.getParent();
        }
        row.performClick();
        return startedBy(main, OutSellCartActivity.class);
    }

    private static OutSellCartActivity openMenu(String name) {
        OutSellCartActivity shop = openShop(name);
        // A drink near the end of the menu is used as the sign that the menu has fully loaded.
        waitFor("menu", () -> screenText(shop.getWindow().getDecorView()).contains("秋林格瓦斯"));
        return shop;
    }

    private static Intent assertNextStarted(Activity from, Class<?> type) {
        // getNextStartedActivity removes the intent it returns, so each call checks the next
        // activity started.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started, expected " + type.getSimpleName(), next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    private static Class<?> shownTab(OutSellCartActivity shop) {
        // The result stays null if no fragment is visible.
        Class<?> shown = null;
        for (Fragment f : shop.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                assertNull("two tabs shown", shown);
                shown = f.getClass();
            }
        }
        return shown;
    }

    private static boolean selected(View side, String type) {
        TextView t = withText(side, type);
        // A type counts as selected when its text is drawn in the theme orange.
        return t.getCurrentTextColor() == ContextCompat.getColor(t.getContext(), R.color.theme_orange);
    }

    /** Names of the search rows the user can see (hidden rows shrink to 1 px). */
    private static String shownGoods(RecyclerView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Filtered-out rows stay in the list but shrink to 1 px, so only taller rows are
            // counted.
            if (row.findViewById(R.id.all_lin).getHeight() > 1) {
                sb.append(((TextView) row.findViewById(R.id.tvName)).getText()).append('\n');
            }
        }
        return sb.toString();
    }

    /** The cart popup's own bar: its tvCost comes after the rows' ones. */
    private static String barCost(View cart) {
        // The bar is the parent of the popup's submit button, so searching from there skips the
        // tvCost views in the rows.
        return text((View) cart.findViewById(R.id.pop_tvSubmit).getParent(), R.id.tvCost);
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static View popup() {
        PopupWindow w = latestPopup();
        // This fails if no popup was opened or if the latest popup is already dismissed.
        assertTrue("popup shown", w != null && w.isShowing());
        idle();
        return w.getContentView();
    }

    /** Taps the view with the given id in the row that shows the given text. */
    private static void tap(Activity a, String rowText, int id) {
        tapView(inRow(a.getWindow().getDecorView(), rowText, id));
    }

    /** Taps the text as a finger would: the nearest view that takes the click gets it. */
    private static void tapText(View root, String text) {
        View v = withText(root, text);
        assertNotNull(text + " not on screen", v);
        // The helper climbs from the text to the nearest ancestor with a click listener, as a
        // touch would reach it.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        tapView(v);
    }

    private static void tapView(View v) {
        assertNotNull(v);
        v.performClick();
        idle();
    }

    /** Runs the main looper, frames included, so lists lay out again. */
    private static void idle() {
        // Advancing the clock by 100 ms lets queued frames and posted layout passes run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The view with the given id in the nearest ancestor of the text that holds one. */
    private static View inRow(View root, String rowText, int id) {
        View v = withText(root, rowText);
        assertNotNull(rowText + " not on screen", v);
        // The helper climbs until an ancestor contains the id, which finds the row for the given
        // text even when other rows share the id.
        while (v.findViewById(id) == null) {
            v = (View) v.getParent();
        }
        return v.findViewById(id);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static TextView withText(View v, String text) {
        // Subtrees that are gone or invisible are skipped, so hidden rows never match; among
        // visible views, the first match in child order wins.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = withText(((ViewGroup) v).getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }
}
