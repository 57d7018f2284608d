/*
 * Shows and edits the user's profile: avatar, nickname and sex. The displayed values are read from
 * WXApplication.UserPF in onResume, so they are refreshed each time the screen comes back to the
 * front, such as after the nickname or sex editor opened from onClick closes. Tapping the avatar
 * row opens a full-screen popup whose choices hand icon_img to the camera or album flow of
 * BasePictureActivity. The getCrop and resultPhotoPath overrides plug into that base class:
 * cropping is switched on, and a returned local path is uploaded with updateIcon. After a
 * successful upload, the view shows the local file and the server's picture address is saved.
 */
package com.obtavan.jinzaizhijianwaimai.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.trinea.android.common.util.ToastUtils;

import com.obtavan.jinzaizhijianwaimai.R;
import com.obtavan.jinzaizhijianwaimai.action.AppAction;
import com.obtavan.jinzaizhijianwaimai.app.JsonCallback;
import com.obtavan.jinzaizhijianwaimai.app.WXApplication;
import com.obtavan.jinzaizhijianwaimai.base.BasePictureActivity;
import com.obtavan.jinzaizhijianwaimai.base.PictureHandlerActivity;
import com.obtavan.jinzaizhijianwaimai.weight.CircleImageViewWithBorder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zhy.http.okhttp.entity.BaseJsonEntity;
import com.zhy.http.okhttp.utils.FastJsonUtils;

import okhttp3.Call;

/**
 * 个人信息
 */
public class MeInfoActivity extends BasePictureActivity  implements  View.OnClickListener {
    private Context context;

    private LinearLayout back_layout;
    private TextView center_title_txt;
    private CircleImageViewWithBorder icon_img;//头像

    private LinearLayout set_icon_lin,set_name_lin,set_sex_lin;//设置头像，设置昵称，设置性别

    private TextView nickname_txt,sex_txt;//显示昵称，性别

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_info);

        context = this;

        // initView must run first, because initData attaches listeners to the views it finds.
        initView();
        initData();
        initInfo();
    }

    private void initView() {
        back_layout = (LinearLayout) findViewById(R.id.back_layout);
        center_title_txt = (TextView) findViewById(R.id.center_title_txt);
        center_title_txt.setText("个人信息");

        set_icon_lin = (LinearLayout) findViewById(R.id.set_icon_lin);
        set_name_lin = (LinearLayout) findViewById(R.id.set_name_lin);
        set_sex_lin = (LinearLayout) findViewById(R.id.set_sex_lin);

        nickname_txt = (TextView) findViewById(R.id.nickname_txt);
        sex_txt = (TextView) findViewById(R.id.sex_txt);

        icon_img = (CircleImageViewWithBorder) findViewById(R.id.icon_img);

    }

    private void initData() {
        back_layout.setOnClickListener(this);
        set_icon_lin.setOnClickListener(this);
        set_name_lin.setOnClickListener(this);
        set_sex_lin.setOnClickListener(this);

    }

    private void initInfo() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        //赋值
        String pic = WXApplication.UserPF.readUserIcon();
        // The loader is called only for a non-empty stored icon; otherwise the view keeps whatever
        // it already shows.
        if (!pic.equals("")){
            ImageLoader.getInstance().displayImage(pic, icon_img);
        }
        nickname_txt.setText(WXApplication.UserPF.readUserNickName());
        // Only "1" shows 男; any other stored value shows 女.
        if (WXApplication.UserPF.readUserSex().equals("1")){
            sex_txt.setText("男");
        }else {
            sex_txt.setText("女");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back_layout:
                finish();
                break;
            case R.id.set_icon_lin:
                showPopWindow();
                break;
            case R.id.set_name_lin:
                startActivity(new Intent(context,MeEditUserNameActivity.class));
                break;
            case R.id.set_sex_lin:
                startActivity(new Intent(context,MeEditUserSexActivity.class));
                break;
        }
    }

    //选择照片弹框
    private PopupWindow window;

    private void showPopWindow() {
        View view = getLayoutInflater().inflate(R.layout.get_photo_pop_layout, null);
        TextView take_photo_txt = (TextView) view.findViewById(R.id.take_photo_txt);//拍照
        TextView local_photo_txt = (TextView) view.findViewById(R.id.local_photo_txt);//相册
        TextView cancel_txt = (TextView) view.findViewById(R.id.cancel_txt);//取消

        // One listener serves all three items. Camera and album pass icon_img into the base-class
        // picture flow, and the popup is dismissed right after that flow starts.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.cancel_txt:
                        if (window != null && window.isShowing()) {
                            window.dismiss();
                        }
                        break;
                    case R.id.take_photo_txt:
                        startCamera(icon_img);//拍照
                        window.dismiss();
                        break;
                    case R.id.local_photo_txt:
                        startAlbum(icon_img);//相册
                        window.dismiss();
                        break;

                }
            }
        };
        take_photo_txt.setOnClickListener(clickListener);
        local_photo_txt.setOnClickListener(clickListener);
        cancel_txt.setOnClickListener(clickListener);

        // With MATCH_PARENT in both directions and a translucent black background, the popup dims
        // the whole screen behind the choices. The background drawable, together with
        // outside-touchable and focusable, lets a tap outside or the back key close it.
        window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setOutsideTouchable(true);
        window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#55000000")));
        window.setFocusable(true);
        window.update();
        // back_layout only serves as the anchor that gives the popup a window; Gravity.CENTER with
        // zero offsets centres it.
        window.showAtLocation(back_layout, Gravity.CENTER, 0, 0);
    }

    @Override
    protected PictureHandlerActivity.Crop getCrop() {
        // Returns settings with cropping turned on to the base class.
        return new PictureHandlerActivity.Crop().setCrop(true);
    }

    @Override
    protected void resultPhotoPath(final ImageView view, final String photoPath) {
            // The upload sends the stored user id and session key along with the local file path.
            AppAction.getInstance().updateIcon(WXApplication.UserPF.readUserId(), WXApplication.UserPF.readSessionKey(), photoPath, new JsonCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    ToastUtils.show(context, "网络不给力~");
                    // A network failure leaves the current image in place; the exception message
                    // is only logged.
                    Log.i("偏口鱼app", "获取图片异常" + e.getMessage());
                }

                @Override
                public void onResponse(BaseJsonEntity response, int id) {
                    if (response.getCode().equals("200")) {
                        // On success, the view is tagged with the local path and shows that file
                        // decoded in full. UserPF keeps the server's user_pic value instead, and
                        // onResume later loads that value through ImageLoader.
                        view.setTag(photoPath);
                        view.setImageBitmap(BitmapFactory.decodeFile(photoPath));
                        //保存头像信息
                        WXApplication.UserPF.saveUserIcon(FastJsonUtils.getStr(response.getObj(),"user_pic"));
                    }else {
                        // On a non-200 code, the view keeps its previous image and nothing is
                        // saved.
                        ToastUtils.show(context, response.getMessage());
                    }
                }
            });
        }
}
