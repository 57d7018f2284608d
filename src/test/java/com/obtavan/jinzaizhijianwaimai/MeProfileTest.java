/*
 * Robolectric tests that drive the Me tab and the profile screens against the test backend, which
 * setUp resets before each test. The first test clicks every Me-tab row while logged out and
 * expects the login screen each time. It then logs in and expects the header to show the stored
 * user and each row to open its own screen. The other two tests upload a profile picture from the
 * album and from the camera, and change the nickname and sex. After changing them they log in
 * again, which proves the server kept the new values. The private helpers answer the picture,
 * camera and crop intents with small PNG files written to disk.
 */
package com.obtavan.jinzaizhijianwaimai;

import static com.obtavan.jinzaizhijianwaimai.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtavan.jinzaizhijianwaimai.activity.*;
import com.obtavan.jinzaizhijianwaimai.app.WXApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import javax.imageio.ImageIO;

/**
 * The tall 2400dp screen gives the long Me tab room to lay out its lower rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class MeProfileTest {
    @Before
    public void setUp() {
        freshBackend();
        deviceInHarbin();
    }

    @Test
    public void meTabShowsStoredUserAndOpensEveryRow() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        click(main, R.id.me_lin);
        // The same index links this array to screens below, so the two arrays must keep the same
        // order and length.
        int[] rows = {R.id.icon_img, R.id.message_lin, R.id.setting_img, R.id.my_balance_lin, R.id.my_tradePass_lin,
                R.id.my_vouchers_lin, R.id.my_jifen_lin, R.id.my_address_lin, R.id.my_tuikuan_lin,
                R.id.my_inventperson_lin, R.id.my_twocode_lin, R.id.my_evalution_lin, R.id.my_becomeShop_lin,
                R.id.share_hongbao_img};
        // Clearing earlier intents makes each getNextStartedActivity below return the activity
        // started by that row's click.
        shadowOf(main).clearNextStartedActivities();
        for (int id : rows) {
            click(main, id);
            assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        assertTrue(screenText(main.findViewById(R.id.layFrame)).contains("请先登录"));

        // The activity is paused before the login and resumed after it, so the Me tab passes
        // through onResume with the new user stored; the header assertions depend on that.
        c.pause();
        logIn(PHONE, PASSWORD);
        c.resume();
        // The two images count as loaded once their drawables no longer come from a resource id,
        // as checked in loaded.
        waitFor("icon and blurred background", () -> loaded(main, R.id.icon_img) && loaded(main, R.id.xuhua_img));
        String header = screenText(main.findViewById(R.id.layFrame));
        assertTrue(header, header.contains("冰城食客") && header.contains("铜牌"));
        assertEquals(R.mipmap.gender_men, shadowOf(((ImageView) main.findViewById(R.id.sex_img)).getDrawable()).getCreatedFromResId());

        // A null entry means the row starts no activity: the jifen row shows a toast instead and
        // the share row fails to share.
        Class<?>[] screens = {MeInfoActivity.class, MeMessageWebActivity.class, SetUpActivity.class, MeWalletActivity.class,
                MeUpdateTradePassActivity.class, OutSellVouchersActivity.class, null, AddressActivity.class,
                MeConsumptionRecordActivity.class, WebActivity.class, MeTwoCodeActivity.class, MeEvalutionActivity.class,
                WebActivity.class, null};
        for (int i = 0; i < rows.length; i++) {
            click(main, rows[i]);
            Intent next = shadowOf(main).getNextStartedActivity();
            if (screens[i] == null) {
                assertNull(next);
            } else {
                assertEquals(screens[i].getName(), next.getComponent().getClassName());
                // Each target screen is built from the real intent, so an extra it needs that is
                // missing or wrong fails here.
                Robolectric.buildActivity((Class<? extends Activity>) screens[i], next).setup();
            }
            if (rows[i] == R.id.my_jifen_lin) {
                assertEquals("开发中,敬请期待...", ShadowToast.getTextOfLatestToast());
            }
        }
        // The share row comes last, and its failure toast may arrive later, so the test waits for
        // it.
        waitForToast("WEIXIN 分享失败，请检查该应用是否安装或重试");
    }

    @Test
    public void profilePictureFromAlbumAndCameraIsUploaded() throws Exception {
        logIn(PHONE, PASSWORD);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.me_lin);
        click(main, R.id.icon_img);
        MeInfoActivity info = startedBy(main, MeInfoActivity.class);
        // The icon URL from before the upload, compared below to detect when the upload has
        // replaced it.
        String before = WXApplication.UserPF.readUserIcon();

        assertEquals(Intent.ACTION_PICK, choosePicture(info, R.id.local_photo_txt).getAction());
        answerCrop(info);
        waitFor("album icon uploaded", () -> !WXApplication.UserPF.readUserIcon().equals(before));
        String fromAlbum = WXApplication.UserPF.readUserIcon();
        assertTrue(fromAlbum, fromAlbum.contains("/img/head_1_"));
        // The picture screen keeps the cropped file's path as the view tag; the camera check reads
        // the uploaded bytes from it.
        assertNotNull(info.findViewById(R.id.icon_img).getTag());

        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, choosePicture(info, R.id.take_photo_txt).getAction());
        answerCrop(info);
        waitFor("camera icon uploaded", () -> !WXApplication.UserPF.readUserIcon().equals(fromAlbum));
        String fromCamera = WXApplication.UserPF.readUserIcon();
        // The file sent and the file the server now serves must match byte for byte.
        byte[] sent = Files.readAllBytes(Paths.get((String) info.findViewById(R.id.icon_img).getTag()));
        try (InputStream in = new URL(fromCamera).openStream()) {
            assertArrayEquals(sent, in.readAllBytes());
        }
        // Logging in again reloads the user from the server, so this proves the server stored the
        // camera picture.
        logIn(PHONE, PASSWORD);
        assertEquals(fromCamera, WXApplication.UserPF.readUserIcon());
    }

    @Test
    public void nicknameAndSexChangeOnServerAndMeTab() {
        logIn(PHONE, PASSWORD);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        click(main, R.id.me_lin);
        click(main, R.id.icon_img);
        // Main is paused because the info screen is built by hand from main's started intent.
        c.pause();
        ActivityController<MeInfoActivity> infoC = Robolectric.buildActivity(MeInfoActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        MeInfoActivity info = infoC.get();

        click(info, R.id.set_name_lin);
        MeEditUserNameActivity name = startedBy(info, MeEditUserNameActivity.class);
        // Deleting the text first makes the empty-nickname check fire before a real name is typed.
        click(name, R.id.delete_img);
        click(name, R.id.right_title_txt);
        assertEquals("请填写昵称", ShadowToast.getTextOfLatestToast());
        // The spaces around the name must be trimmed: the info screen later shows the name without
        // them.
        type(name, R.id.nickname_edit, " 江北小馆 ");
        click(name, R.id.right_title_txt);
        waitForToast("昵称修改成功");
        assertTrue(name.isFinishing());

        click(info, R.id.set_sex_lin);
        MeEditUserSexActivity sex = startedBy(info, MeEditUserSexActivity.class);
        click(sex, R.id.woman_lin);
        click(sex, R.id.right_title_txt);
        waitForToast("性别修改成功");
        assertTrue(sex.isFinishing());
        // The pause and resume let the info screen re-read the stored user, which the two edit
        // screens changed.
        infoC.pause().resume();
        assertEquals("江北小馆", ((TextView) info.findViewById(R.id.nickname_txt)).getText().toString());
        assertEquals("女", ((TextView) info.findViewById(R.id.sex_txt)).getText().toString());

        // The login reloads the changed user from the server before main resumes and redraws its
        // header.
        logIn(PHONE, PASSWORD);
        infoC.pause().stop().destroy();
        c.resume();
        assertTrue(screenText(main.findViewById(R.id.layFrame)).contains("江北小馆"));
        assertEquals(R.mipmap.gender_women, shadowOf(((ImageView) main.findViewById(R.id.sex_img)).getDrawable()).getCreatedFromResId());
    }

    /** Taps the picture row and one of its popup's choices; answers the camera or album Intent with a PNG. */
    private static Intent choosePicture(MeInfoActivity info, int choice) throws Exception {
        // Tapping the row opens the picture popup; the choice id picks camera or album.
        click(info, R.id.set_icon_lin);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(choice).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        Intent data = null;
        // Camera and album answer in different ways. The camera intent names an EXTRA_OUTPUT file,
        // gets its PNG there and returns no data. The album gets a PNG in the cache directory, and
        // its file Uri is returned as the data.
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(pick.intent.getAction())) {
            writePng(((Uri) pick.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        } else {
            File f = new File(info.getCacheDir(), "album.png");
            writePng(f.getPath());
            data = new Intent().setData(Uri.fromFile(f));
        }
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, data);
        // The caller checks the returned intent's action to confirm which path the choice took.
        return pick.intent;
    }

    /** Answers the crop Intent by writing the cropped PNG where it asks. */
    private static void answerCrop(MeInfoActivity info) throws Exception {
        ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop result comes back without data, so the picture screen has to read the file it
        // named in EXTRA_OUTPUT.
        writePng(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, null);
    }

    private static void writePng(String path) throws Exception {
        // The image is an 8 by 8 RGB picture, black except the pixel at (1,1).
        BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        img.setRGB(1, 1, 0xFF8800);
        ImageIO.write(img, "png", new File(path));
    }

    private static boolean loaded(MainActivity main, int id) {
        Drawable d = ((ImageView) main.findViewById(id)).getDrawable();
        // getCreatedFromResId returns -1 when the drawable was not made from a resource, that is,
        // when a loaded image has replaced the placeholder.
        return d != null && shadowOf(d).getCreatedFromResId() == -1;
    }
}
