package com.obtavan.jinzaizhijianwaimai;

import static com.obtavan.jinzaizhijianwaimai.AppTestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import backend.BackendServer;

/**
 * The start (README): the host's part only. Starts the backend replacement unless one runs, grants the location
 * permission, puts the device in Harbin, launches MainActivity, prints what its home tab shows and which screen
 * opened over it, and saves a PNG of the screen. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1600dp")
public class StartApp {
    @Test
    public void start() throws Exception {
        BackendServer.ensureRunning();
        deviceInHarbin();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = main.getWindow().getDecorView();
        waitFor("the home tab's shops", () -> screenText(root).contains("起送"));
        System.out.println("=== MainActivity, home tab ===\n" + screenText(root));
        Intent over = shadowOf(main).peekNextStartedActivity();
        System.out.println("=== opened over it: " + (over == null ? "nothing" : over.getComponent().getShortClassName()));

        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("buildDir", "target"), "screenshots/main_activity.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("=== screen saved to " + png.getAbsolutePath());
    }
}
