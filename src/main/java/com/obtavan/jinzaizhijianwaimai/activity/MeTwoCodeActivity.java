/*
 * Shows the user's avatar and nickname with an invitation QR code, and shares that code to weixin
 * contacts or moments. The QR encodes the "invitation_user" API address followed by "/" and the
 * stored user name, with a logo drawn in by ZXingUtils. Tapping the code or the share text calls
 * beginShare. It builds the same QR again, writes a caption at its top-left through
 * drawTextToLeftTop and drawTextToBitmap, and opens the share panel. onActivityResult passes
 * results on to UMShareAPI so that the share flow can report back.
 */
package com.obtavan.jinzaizhijianwaimai.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.obtavan.jinzaizhijianwaimai.R;
import com.obtavan.jinzaizhijianwaimai.app.WXApplication;
import com.obtavan.jinzaizhijianwaimai.util.ZXingUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.zhy.http.okhttp.network.ApiUrl;

public class MeTwoCodeActivity extends Activity {
    private Context context;
    private ImageView icon_img,twocode_img;
    private TextView name_txt,share_txt;
    private TextView center_title_txt;
    private LinearLayout back_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_me_two_code);
        context=this;
        initView();
        initData();
    }

    private void initView() {
        icon_img=(ImageView)findViewById(R.id.icon_img);
        twocode_img=(ImageView)findViewById(R.id.twocode_img);
        name_txt=(TextView)findViewById(R.id.name_txt);
        share_txt=(TextView)findViewById(R.id.share_txt);
        center_title_txt=(TextView)findViewById(R.id.center_title_txt);
        center_title_txt.setText("我的二维码");
        back_layout=(LinearLayout)findViewById(R.id.back_layout);
        back_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Avatar and nickname come from the stored user preferences and are read once, when the
        // screen opens.
        ImageLoader.getInstance().displayImage(WXApplication.UserPF.readUserIcon(),icon_img);
        name_txt.setText(WXApplication.UserPF.readUserNickName());

    }

    private void initData(){
        // If building the QR throws, the stack trace is printed and neither click listener is set,
        // so the screen shows no code and sharing cannot start.
        try {
            String inviteUrl = ApiUrl.getInstance().getApi("invitation_user") + "/" + WXApplication.UserPF.readUserName();
            Bitmap logoBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.erweima_logo_ico);
            final Bitmap qrBitmap = ZXingUtils.createQRImage(context, inviteUrl, logoBitmap);
            twocode_img.setImageBitmap(qrBitmap);
            twocode_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    beginShare();
                }
            });
            share_txt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    beginShare();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void beginShare(){
        try {
            // The invite address and QR are rebuilt on every share instead of reused from
            // initData, so they follow the user name stored at the moment of sharing.
            String inviteUrl = ApiUrl.getInstance().getApi("invitation_user") + "/" + WXApplication.UserPF.readUserName();
            Bitmap logoBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.erweima_logo_ico);
            Bitmap qrBitmap = ZXingUtils.createQRImage(context, inviteUrl, logoBitmap);
            // 获取带文字图片
            Bitmap shareBitmap = drawTextToLeftTop(context, qrBitmap, "扫描我的二维码，领指间外卖新人红包哦~", 10,
                    getResources().getColor(R.color.theme_green), 3,
                    2);
            // shareBitmap carries the caption, requested at size 10 with padding 3 left and 2 top;
            // drawTextToLeftTop scales all three through BGARefreshLayout.dp2px.
            UMImage image = new UMImage(this, shareBitmap);
            // The panel offers only the two weixin targets, and the text and captioned image go to
            // whichever one the user picks.
            new ShareAction(this).withText("扫描二维码抢红包").withMedia(image)
                    .setDisplayList(SHARE_MEDIA.WEIXIN,
                            SHARE_MEDIA.WEIXIN_CIRCLE)
                    .setCallback(new UMShareListener() {
                        @Override
                        public void onStart(SHARE_MEDIA share_media) {
                        }

                        @Override
                        public void onResult(SHARE_MEDIA share_media) {
                            Log.d("plat", "platform" + share_media);
                            Toast.makeText(context, "分享成功",
                                    Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                            Log.d("plat", "platform" + share_media);
                            // Showing the failure toast is wrapped so that an exception from it
                            // cannot escape the callback.
                            try {
                                Toast.makeText(context, share_media + " 分享失败，请检查该应用是否安装或重试",
                                        Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                            }
                            if (throwable != null) {
                                Log.i("DemoDevapp", "throw:" + throwable.getMessage());
                            }
                        }

                        @Override
                        public void onCancel(SHARE_MEDIA share_media) {

                        }
                    }).open();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Measures the text with a paint sized through dp2px, then places the baseline at the scaled
     * top padding plus the text's height so that the whole line sits below the padding. For
     * example, if dp2px gives 6 for the top padding and the text bounds are 28 high, the baseline
     * is at y=34, and x is the scaled left padding. Returns the new bitmap from drawTextToBitmap
     * and leaves the passed bitmap undrawn.
     */
    public static Bitmap drawTextToLeftTop(Context context, Bitmap bitmap,
                                           String text, int textSize, int textColor, int paddingLeft,
                                           int paddingTop) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(textColor);
        paint.setTextSize(BGARefreshLayout.dp2px(context, textSize));
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        bitmap = drawTextToBitmap(context, bitmap, text, paint, bounds,
                BGARefreshLayout.dp2px(context, paddingLeft),
                BGARefreshLayout.dp2px(context, paddingTop)
                        + bounds.height());
        return bitmap;
    }
    private static Bitmap drawTextToBitmap(Context context, Bitmap bitmap,
                                           String text, Paint paint, Rect bounds, int paddingLeft,
                                           int paddingTop) {
        // getConfig can return null, and copy needs a config, so ARGB_8888 is used in that case.
        Bitmap.Config bitmapConfig = bitmap.getConfig();
        paint.setDither(true);
        paint.setFilterBitmap(true);
        if (bitmapConfig == null) {
            bitmapConfig = Bitmap.Config.ARGB_8888;
        }
        // The copy is made mutable because a Canvas can only draw into a mutable bitmap; text
        // running past the right edge is clipped.
        bitmap = bitmap.copy(bitmapConfig, true);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawText(text, paddingLeft, paddingTop, paint);
        return bitmap;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result to the share SDK so that its callback (onResult, onError or onCancel)
        // can fire after the target app returns.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

}
