/*
 * Exercises the address list, adding and editing addresses, picking a place on the map and the
 * nearby-places screen under Robolectric, logged in as the seeded account. openList walks from
 * MainActivity's me tab to AddressActivity and keeps its controller, so that backToList can pause
 * and resume it and wait for the changed rows. Child screens are followed with startedBy; for a
 * result, they are built from the recorded intent and their result is fed back with receiveResult.
 * Failure paths are forced by calling map callbacks directly, denying location permission, setting
 * a far GPS fix or pointing an ApiUrl property at a wrong path.
 */
package com.obtavan.jinzaizhijianwaimai;

import static com.obtavan.jinzaizhijianwaimai.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obtavan.jinzaizhijianwaimai.activity.AddAddressActivity;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.obtavan.jinzaizhijianwaimai.activity.AddressActivity;
import com.obtavan.jinzaizhijianwaimai.activity.AddressNewMainActivity;
import com.obtavan.jinzaizhijianwaimai.activity.SelectAddressActivity;
import com.obtavan.jinzaizhijianwaimai.app.WXApplication;
import com.zhy.http.okhttp.network.ApiUrl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class AddressTest {
    /**
     * Set only by openList; list is its activity, and rows(), listText(), backToList, openAdd and
     * tapPopup all need openList to have run.
     */
    private ActivityController<AddressActivity> listC;
    private AddressActivity list;

    /**
     * Every test starts logged in as PHONE, with location granted and the device in Harbin.
     */
    @Before
    public void setUp() {
        freshBackend();
        deviceInHarbin();
        logIn(PHONE, PASSWORD);
    }

    /** The me tab's 我的地址 row: the address list, as the user opens it. */
    private void openList() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.me_lin);
        click(main, R.id.my_address_lin);
        // The list is built from the intent MainActivity recorded, so it starts as on a device;
        // its rows come from the backend later, hence the wait.
        listC = Robolectric.buildActivity(AddressActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        list = listC.get();
        waitFor("address rows", () -> rows().getChildCount() > 0);
    }

    private RecyclerView rows() {
        return (RecyclerView) list.findViewById(R.id.address_rv);
    }

    private String listText() {
        return screenText(rows());
    }

    /** Comes back to the list after the child screen closed, as the user does. */
    private void backToList(String expected) {
        // Pausing and resuming stands for returning from the child screen; the wait then checks
        // the text until the row appears.
        listC.pause().resume();
        waitFor("list with " + expected, () -> listText().contains(expected));
    }

    private AddAddressActivity openAdd() {
        click(list, R.id.add_address_tv);
        AddAddressActivity add = startedBy(list, AddAddressActivity.class);
        // The add screen fills its address from the device position later; openAdd returns only
        // once the text is non-empty.
        waitFor("device position", () -> ((TextView) add.findViewById(R.id.address_add_text)).getText().length() > 0);
        return add;
    }

    private void tapPopup(int row, int choice) {
        // Tapping a row opens a popup window; choice is a view id in the latest popup's content,
        // such as edit_address or set_address.
        rows().getChildAt(row).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(choice).performClick();
    }

    @Test
    public void listAddEditSetDefaultAndDelete() {
        openList();
        // The seeded address shows as name, phone and full address, one line each in screenText
        // order.
        assertTrue(listText().contains("张先生\n13800000000\n哈尔滨市南岗区红军街15号2单元301"));

        AddAddressActivity add = openAdd();
        // The street reverse-geocoded from the Harbin position set in deviceInHarbin.
        assertEquals("哈尔滨市南岗区红军街38号", ((TextView) add.findViewById(R.id.address_add_text)).getText().toString());
        type(add, R.id.address_add_name, "李女士");
        type(add, R.id.address_add_phone, "13900001111");
        type(add, R.id.address_add_address_1, "8号楼");
        click(add, R.id.success);
        waitFor("saved", add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        backToList("李女士");

        // Row 1 is the new address, after the seeded one in row 0.
        tapPopup(1, R.id.edit_address);
        AddAddressActivity edit = startedBy(list, AddAddressActivity.class);
        assertEquals("8号楼", ((TextView) edit.findViewById(R.id.address_add_address_1)).getText().toString());
        type(edit, R.id.address_add_address_1, "9号楼");
        click(edit, R.id.success);
        waitFor("edited", edit::isFinishing);
        // The edited detail appears joined to the street text: 红军街38号 plus 9号楼.
        backToList("红军街38号9号楼");

        // Setting the default from here keeps the list open and stores the joined street and
        // detail plus the name.
        tapPopup(1, R.id.set_address);
        assertEquals("已设置默认地址", ShadowToast.getTextOfLatestToast());
        assertFalse(list.isFinishing()); // from the checkout it closes: CheckoutTest's checkout() takes that path
        assertEquals("哈尔滨市南岗区红军街38号9号楼", WXApplication.UserPF.readUserAddress());
        assertEquals("李女士", WXApplication.UserPF.readUserAddressName());

        // A long press on the seeded row asks for confirmation; tapping the negative button
        // removes that row, leaving one.
        rows().getChildAt(0).performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认删除吗？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor("deleted", () -> !listText().contains("张先生"));
        assertEquals(1, rows().getAdapter().getItemCount());
    }

    @Test
    public void newAddressNeedsPhoneDetailAndNameInThatOrder() {
        openList();
        AddAddressActivity add = openAdd();
        // A 10-digit number fails the phone check; the three checks answer at once in phone,
        // detail, name order.
        type(add, R.id.address_add_phone, "1390000111");
        click(add, R.id.success);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        type(add, R.id.address_add_phone, "13900001111");
        click(add, R.id.success);
        assertEquals("收货地址不能为空", ShadowToast.getTextOfLatestToast());
        type(add, R.id.address_add_address_1, "8号楼");
        click(add, R.id.success);
        assertEquals("收货人姓名不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
    }

    @Test
    public void placeChosenOnTheMapFillsTheNewAddress() {
        openList();
        AddAddressActivity add = openAdd();
        click(add, R.id.address_add_map);
        // The map is started for a result; its recorded intent builds SelectAddressActivity and
        // later identifies the request in receiveResult.
        ShadowActivity.IntentForResult toMap = shadowOf(add).getNextStartedActivityForResult();
        SelectAddressActivity map = Robolectric.buildActivity(SelectAddressActivity.class, toMap.intent).setup().get();
        ListView places = (ListView) map.findViewById(R.id.select_address_map_listView);
        waitFor("nearby places", () -> places.getAdapter() != null && places.getAdapter().getCount() > 0);
        assertTrue(screenText(places).startsWith("红博广场\n南岗区红军街38号\n"));

        click(map, R.id.select_address_map_confirm);
        assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
        type(map, R.id.select_address_map_edit, "大学");
        click(map, R.id.select_address_map_confirm);
        waitFor("suggestions", () -> screenText(places).startsWith("哈尔滨工业大学\n哈尔滨市\n哈尔滨医科大学"));
        // Taps the second suggestion; the map returns it with result code 100.
        places.performItemClick(places.getChildAt(1), 1, 1);
        assertTrue(map.isFinishing());
        assertEquals(100, shadowOf(map).getResultCode());

        // The result fills the address text and the lat and lng fields, as the strings 45.722 and
        // 126.623.
        shadowOf(add).receiveResult(toMap.intent, 100, shadowOf(map).getResultIntent());
        assertEquals("哈尔滨医科大学", ((TextView) add.findViewById(R.id.address_add_text)).getText().toString());
        assertEquals("45.722", add.lat);
        assertEquals("126.623", add.lng);
        type(add, R.id.address_add_name, "王同学");
        type(add, R.id.address_add_phone, "13900002222");
        type(add, R.id.address_add_address_1, "3号宿舍");
        click(add, R.id.success);
        waitFor("saved", add::isFinishing);
        backToList("哈尔滨医科大学3号宿舍");
    }

    /** A save the server refuses or that fails on the way closes its dialog and keeps what was typed. */
    @Test
    public void failedSaveClosesItsDialogAndKeepsTheScreen() throws Exception {
        openList();
        // Location is denied before the add screen opens, so it gets no position and its loading
        // dialog closes without an address.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        click(list, R.id.add_address_tv);
        AddAddressActivity add = startedBy(list, AddAddressActivity.class);
        waitFor("no position", () -> !ShadowDialog.getLatestDialog().isShowing());
        type(add, R.id.address_add_name, "李女士");
        type(add, R.id.address_add_phone, "13900001111");
        type(add, R.id.address_add_address_1, "8号楼");
        click(add, R.id.success);
        // All fields are typed but there is no position; the answer comes as a toast after a wait,
        // and the screen stays open.
        waitForToast("请填写完整的收货信息");
        assertFalse(add.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Points the user_address URL at a path that fails; finally puts it back even if the wait
        // fails, since ApiUrl is one shared instance.
        Properties settings = settings();
        String path = settings.getProperty("url.user_address");
        settings.setProperty("url.user_address", "nowhere/user_address");
        try {
            click(add, R.id.success);
            waitForToast("网络错误");
        } finally {
            settings.setProperty("url.user_address", path);
        }
        assertFalse("the dialog is closed", ShadowDialog.getLatestDialog().isShowing());
        assertFalse(add.isFinishing());
    }

    /** The map's list: an empty geocode, a keyword's camera move and a failed geocode leave taps on the rows shown. */
    @Test
    public void mapPlaceTapsReadTheRowsShown() throws Exception {
        // Built directly, without the add screen's intent.
        SelectAddressActivity map = Robolectric.buildActivity(SelectAddressActivity.class).setup().get();
        ListView places = (ListView) map.findViewById(R.id.select_address_map_listView);
        waitFor("nearby places", () -> places.getAdapter() != null && places.getAdapter().getCount() > 0);
        // An empty geocode result is delivered directly; after 200 ms of looper time no rows of
        // the earlier place remain.
        map.onGetReverseGeoCodeResult(new ReverseGeoCodeResult());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("no rows of the earlier place", "", screenText(places));

        type(map, R.id.select_address_map_edit, "大学");
        click(map, R.id.select_address_map_confirm);
        waitFor("suggestions", () -> screenText(places).startsWith("哈尔滨工业大学\n"));
        ListAdapter shown = places.getAdapter();
        // Reports the camera move the keyword search caused; the adapter must remain the same
        // object, which shows no new search replaced the suggestions.
        map.onMapStatusChangeFinish(mapAround(45.72, 126.62));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertSame("the result's own camera move searches no more", shown, places.getAdapter());

        // A failed geocode must leave the suggestions in place, so tapping row 0 still returns the
        // first one as address.
        ReverseGeoCodeResult failed = new ReverseGeoCodeResult();
        failed.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        map.onGetReverseGeoCodeResult(failed);
        places.performItemClick(places.getChildAt(0), 0, 0);
        assertEquals("哈尔滨工业大学", shadowOf(map).getResultIntent().getStringExtra("address"));
    }

    /** 定位当前: when locating fails, or the place lookup after it, the loading dialog closes. */
    @Test
    public void nearbyPlacesDialogClosesWhenLocatingOrTheLookupFails() {
        // Opening the screen locates the device and lists nearby places behind a loading dialog,
        // which must close.
        AddressNewMainActivity place = Robolectric.buildActivity(AddressNewMainActivity.class).setup().get();
        waitFor("nearby places", () -> screenText(place.findViewById(R.id.nearby_point_recycle)).contains("红博广场"));
        waitFor("loaded", () -> !ShadowDialog.getLatestDialog().isShowing());

        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Typing then clearing the search makes the screen locate again; with permission denied
        // that fails, and the dialog is closed after 500 ms.
        type(place, R.id.search_edit, "红");
        type(place, R.id.search_edit, "");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse("closed after locating failed", ShadowDialog.getLatestDialog().isShowing());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // A GPS fix at 30, 100 stamped a minute ahead, so it is newer than the Harbin one;
        // locating succeeds and the place lookup fails.
        Location far = new Location(LocationManager.GPS_PROVIDER);
        far.setLatitude(30.0);
        far.setLongitude(100.0);
        far.setTime(System.currentTimeMillis() + 60000);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, far);
        type(place, R.id.search_edit, "红");
        type(place, R.id.search_edit, "");
        waitForToast("抱歉，定位失败！");
        assertFalse("closed after the lookup failed", ShadowDialog.getLatestDialog().isShowing());
    }

    private static Properties settings() throws Exception {
        // ApiUrl's private props of the live instance, so changes reach every later URL lookup
        // until they are put back.
        Field f = ApiUrl.class.getDeclaredField("props");
        f.setAccessible(true);
        return (Properties) f.get(ApiUrl.getInstance());
    }

    /** The camera state the map reports after moving to the point (the stand-in map reports none). */
    private static MapStatus mapAround(double lat, double lng) throws Exception {
        // Private constructors build bounds 0.01 degrees around the point at zoom 15: for 45.72,
        // 126.62 they run from 45.71, 126.61 to 45.73, 126.63.
        Constructor<LatLngBounds> bounds = LatLngBounds.class.getDeclaredConstructor(LatLng.class, LatLng.class);
        bounds.setAccessible(true);
        Constructor<MapStatus> status = MapStatus.class.getDeclaredConstructor(float.class, LatLngBounds.class);
        status.setAccessible(true);
        return status.newInstance(15f, bounds.newInstance(new LatLng(lat + 0.01, lng + 0.01), new LatLng(lat - 0.01, lng - 0.01)));
    }
}
