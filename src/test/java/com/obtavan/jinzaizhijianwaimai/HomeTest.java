package com.obtavan.jinzaizhijianwaimai;

import static com.obtavan.jinzaizhijianwaimai.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.obtavan.jinzaizhijianwaimai.fragment.HomeNewTextFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class HomeTest {
    @Before
    public void setUp() {
        freshBackend();
        deviceInHarbin();
    }

    @Test
    public void probe() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("shops", () -> screenText(main.getWindow().getDecorView()).contains("秋林红肠食品店"));
        View home = home(main);
        System.out.println("PROBE SCREEN:\n" + screenText(home));
        RecyclerView rv = home.findViewById(R.id.suggest_recycle);
        LinearLayoutManager lm = (LinearLayoutManager) rv.getLayoutManager();
        System.out.println("PROBE last visible " + lm.findLastVisibleItemPosition() + " count " + rv.getAdapter().getItemCount() + " h=" + rv.getHeight());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        System.out.println("PROBE popup " + shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        SwipeRefreshLayout srl = home.findViewById(R.id.SwipeRefreshLayout);
        long t = SystemClock.uptimeMillis();
        srl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        for (int i = 1; i <= 20; i++) {
            srl.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 300 + i * 60, 0));
        }
        srl.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100, 1500, 0));
        System.out.println("PROBE refreshing " + srl.isRefreshing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        System.out.println("PROBE toast " + ShadowToast.getTextOfLatestToast());
        waitFor("x", () -> true);
    }

    private static View home(MainActivity main) {
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeNewTextFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no home tab");
    }
}
