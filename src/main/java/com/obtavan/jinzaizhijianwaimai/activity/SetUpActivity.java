/*
 * Shows the settings screen and acts on its rows. When the screen opens, it shows the version name
 * from the package info and the current cache size. Clearing the cache deletes everything under
 * the cache folder, asks ImageLoader to clear its disk cache, and then measures the size again so
 * the label shows what is left. Logout overwrites the stored user fields in WXApplication.UserPF,
 * resets the push alias and closes the screen.
 */
package com.obtavan.jinzaizhijianwaimai.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.trinea.android.common.util.ToastUtils;

import com.obtavan.jinzaizhijianwaimai.R;
import com.obtavan.jinzaizhijianwaimai.app.WXApplication;
import com.obtavan.jinzaizhijianwaimai.util.JPushUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zhy.http.okhttp.network.ApiUrl;

import java.io.File;
import java.text.DecimalFormat;

/**
 * Settings screen: feedback, about page, cache size and clearing, version name and logout.
 */
public class SetUpActivity extends AppCompatActivity implements View.OnClickListener {
    private LinearLayout back_layout;
    private TextView center_title_txt;
    private TextView feedback_tv;
    private TextView about_product_tv;
    private TextView cache_size_tv;
    private TextView edition_tv;
    private LinearLayout clear_cache_ll;
    private LinearLayout edition_ll;
    private Context context;
    private Button out_log_btn;//退出（登录）

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup);
        context = this;
        initView();
        edition_tv.setText(getVersionName());
        showCacheSize();
    }

    /**
     * The cache is the app's cache folder (Glide's and ImageLoader's disk caches and ACache live
     * there), plus ImageLoader's disk cache when it keeps it elsewhere (external storage).
     */
    private void showCacheSize() {
        // If ImageLoader's folder lies under the cache folder, it is already included in the first
        // sum and adds 0.
        File images = ImageLoader.getInstance().getDiskCache().getDirectory();
        long size = sizeOf(getCacheDir())
                + (images.getPath().startsWith(getCacheDir().getPath()) ? 0 : sizeOf(images));
        // Bytes are shown as megabytes with at most two decimals and no trailing zeros. For
        // example, 3,670,016 bytes shows as "3.5M", and 1,000,000 bytes (0.9537) shows as "0.95M".
        cache_size_tv.setText(new DecimalFormat("0.##").format(size / 1024.0 / 1024.0) + "M");
    }

    /**
     * Adds up file lengths depth-first. A directory counts only through its children. listFiles
     * gives null for a plain file, which ends the recursion, and a missing path adds 0.
     */
    private static long sizeOf(File file) {
        long size = file.isFile() ? file.length() : 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    /**
     * Empties each child before deleting it, since a directory must be empty to be deleted. The
     * folder passed in is kept. Results of delete are ignored, so anything that stays behind shows
     * up in the next size.
     */
    private static void deleteContents(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteContents(child);
                child.delete();
            }
        }
    }
    /**
     * Reads the version name from this app's own package info, looked up with flags 0.
     */
    private String getVersionName(){
        //获取包管理器
        PackageManager packageManager = getPackageManager();
        //packageInfo里面会包含很多相关信息
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(getPackageName(),0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        //获取版本名
        String version = packInfo.versionName;
        return version;
    }

    private void initView() {
        back_layout = (LinearLayout) findViewById(R.id.back_layout);
        center_title_txt = (TextView) findViewById(R.id.center_title_txt);
        center_title_txt.setText("设置");
        out_log_btn = (Button) findViewById(R.id.out_log_btn);
        feedback_tv = (TextView) findViewById(R.id.feedback_tv);
        about_product_tv = (TextView) findViewById(R.id.about_product_tv);
        cache_size_tv = (TextView) findViewById(R.id.cache_size_tv);
        edition_tv = (TextView) findViewById(R.id.edition_tv);
        clear_cache_ll = (LinearLayout) findViewById(R.id.clear_cache_ll);
        edition_ll = (LinearLayout) findViewById(R.id.edition_ll);

        back_layout.setOnClickListener(this);
        out_log_btn.setOnClickListener(this);
        feedback_tv.setOnClickListener(this);
        about_product_tv.setOnClickListener(this);
        clear_cache_ll.setOnClickListener(this);
        edition_ll.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back_layout:
                finish();
                break;
            case R.id.feedback_tv:
                Intent intent = new Intent(SetUpActivity.this,ShoppingFeedbackActivity.class);
                startActivity(intent);
                break;
            case R.id.about_product_tv:
                Intent intent2 = new Intent(SetUpActivity.this, WebActivity.class);
                intent2.putExtra("title", "关于产品");
                intent2.putExtra("url", ApiUrl.getInstance().getApi("my_about"));
                startActivity(intent2);
                break;
            case R.id.clear_cache_ll:
                // Deletes first and measures afterwards, so the label shows what the deletion
                // left.
                deleteContents(getCacheDir());
                ImageLoader.getInstance().clearDiskCache();
                ToastUtils.show(context,"缓存清除成功");
                showCacheSize();
                break;
            case R.id.out_log_btn:
                // Logout turns the login flag off, then blanks every stored user field. The user
                // id is set to "0", the balance-payment password is cleared and its first-use flag
                // is set back to true.
                WXApplication.UserPF.saveLogin(false);
                WXApplication.UserPF.saveUserAddressName("");
                WXApplication.UserPF.saveUserAddress("");
                WXApplication.UserPF.saveUserId("0");
                WXApplication.UserPF.saveUserAddressPhone("");
                WXApplication.UserPF.saveUserAddressId("");
                WXApplication.UserPF.saveSessionKey("");
                WXApplication.UserPF.saveUserBalance("");
                WXApplication.UserPF.saveUserNickName("");
                WXApplication.UserPF.saveUserBirth("");
                WXApplication.UserPF.saveUserIntegral("");
                WXApplication.UserPF.saveUserIcon("");
                WXApplication.UserPF.saveUserName("");
                WXApplication.UserPF.saveUserPassword("");
                WXApplication.UserPF.saveUserSex("");
                WXApplication.UserPF.saveUserIntegral("");
                WXApplication.UserPF.saveUserVipLevel("");
                //第一次归0
                WXApplication.UserPF.savePasswordYuePay("");
                WXApplication.UserPF.saveIsFirstUseYuePay(true);
                // The push alias becomes "user_" + 0, that is "user_0", the same form as a user id
                // of 0.
                JPushUtil.setAlias(WXApplication.getInstance(),"user_" + 0, true);

                ToastUtils.show(context, "已退出登录");
                finish();

                break;
        }
    }
}
