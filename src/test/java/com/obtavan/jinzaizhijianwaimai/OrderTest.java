package com.obtavan.jinzaizhijianwaimai;

import static com.obtavan.jinzaizhijianwaimai.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;

import com.obtavan.jinzaizhijianwaimai.action.AppAction;
import com.obtavan.jinzaizhijianwaimai.activity.LoginActivity;
import com.obtavan.jinzaizhijianwaimai.app.JsonCallback;
import com.obtavan.jinzaizhijianwaimai.fragment.OutSellOrderFragment;
import com.zhy.http.okhttp.entity.BaseJsonEntity;
import com.zhy.http.okhttp.utils.FastJsonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import backend.BackendServer;
import okhttp3.Call;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class OrderTest {
    @Before
    public void setUp() {
        freshBackend();
        deviceInHarbin();
    }

    @Test
    public void ordersTabListsOrdersByState() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.order_lin);
        View tab = orderTab(main);
        System.out.println("LOGGED OUT:\n" + screenText(tab));
        logIn(PHONE, PASSWORD);
        String a = placeOrder();
        String b = placeOrder();
        setState(b, "accepted");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.order_lin);
        View tab2 = orderTab(main);
        waitFor("rows", () -> screenText(tab2).contains("老厨家"));
        System.out.println("LOGGED IN:\n" + screenText(tab2));
    }

    private static View orderTab(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof OutSellOrderFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no orders tab");
    }

    /** Pays one 锅包肉 of shop 1 from the balance, as the checkout screen does; the order's id. */
    private static String placeOrder() {
        final String[] id = new String[1];
        AppAction.getInstance().submitOutSellOrder("", "尽快送达", "3", "", "1", "1", "5", "", "", "1", "38", "",
                "[{\"id\":\"1201\",\"num\":\"1\"}]", "45.7570", "126.6424", "", "1", TRADE_PASSWORD, "0", "0", "0",
                new JsonCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        throw new AssertionError(e);
                    }

                    @Override
                    public void onResponse(BaseJsonEntity r, int i) {
                        assertEquals(r.getMessage(), "200", r.getCode());
                        id[0] = FastJsonUtils.getStr(r.getObj(), "id");
                    }
                });
        waitFor("order placed", () -> id[0] != null);
        return id[0];
    }

    /** The shop's or courier's part: POST /admin/order_state of the backend replacement. */
    private static void setState(String id, String state) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + BackendServer.ensureRunning()
                + "/admin/order_state").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("id=" + id + "&state=" + state).getBytes(StandardCharsets.UTF_8));
        String body = read(c.getInputStream());
        assertTrue(body, body.contains("\"code\":\"200\""));
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
