/*
 * Inflates every XML file in the app's layout resource folder through a themed Robolectric
 * activity. Each file name is turned into its R.layout id by reflection, and any inflation failure
 * is reported with that layout's name.
 */
package com.obtavan.jinzaizhijianwaimai;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Every layout of the app inflates, with the app's theme, into its parent type. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {
    @Test
    public void everyLayoutInflates() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(activity);
        String[] own = new File("src/main/res/layout").list();
        // The folder is read relative to the working directory, so requiring more than 90 entries
        // stops a wrong or near-empty listing from passing without checking anything.
        assertTrue(own.length > 90);
        for (String file : own) {
            String name = file.replace(".xml", "");
            try {
                // Each layout is inflated against a throwaway FrameLayout without attaching it, so
                // attributes that depend on the parent's layout params are resolved.
                assertNotNull(inflater.inflate(R.layout.class.getField(name).getInt(null), new FrameLayout(activity), false));
            } catch (RuntimeException e) {
                throw new AssertionError("layout " + name, e);
            }
        }
    }
}
