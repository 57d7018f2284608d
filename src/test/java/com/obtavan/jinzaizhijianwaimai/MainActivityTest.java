package com.obtavan.jinzaizhijianwaimai;

import static com.obtavan.jinzaizhijianwaimai.AppTestSupport.*;
import static org.junit.Assert.*;

import com.obtavan.jinzaizhijianwaimai.activity.OutSellCityActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class MainActivityTest {
    @Before
    public void setUp() {
        freshBackend();
        deviceInHarbin();
    }

    @Test
    public void firstStartShowsHomeAndOpensCityList() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        try { waitFor("shops of city 21", () -> screenText(main.getWindow().getDecorView()).contains("起送")); } catch (AssertionError e) { System.out.println("SCREEN:\n" + screenText(main.getWindow().getDecorView())); throw e; }
        System.out.println(screenText(main.getWindow().getDecorView()));
        startedBy(main, OutSellCityActivity.class);
        logIn(PHONE, PASSWORD);
    }
}
