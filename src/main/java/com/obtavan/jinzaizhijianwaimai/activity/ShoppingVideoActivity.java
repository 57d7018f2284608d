/*
 * Plays a video from the "video_url" extra in a full-screen VideoView with a MediaController.
 * onCreate checks the network type. An unknown type closes the page, and a mobile network waits
 * three seconds through mHandler and then asks for confirmation in a popup. Any other type loads
 * and starts the video at once. A loading dialog from PRogDialog is opened before each load and is
 * closed by onPrepared, onError or the popup. onPause and onResume save and restore the play
 * position through mPositionWhenPaused, and reaching the end closes the page.
 */
package com.obtavan.jinzaizhijianwaimai.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import cn.trinea.android.common.util.ToastUtils;

import com.obtavan.jinzaizhijianwaimai.R;
import com.obtavan.jinzaizhijianwaimai.util.NetTypeUtil;
import com.obtavan.jinzaizhijianwaimai.weight.PRogDialog;

/**
 * desc：VideoView播放视频
 */
public class ShoppingVideoActivity extends Activity implements MediaPlayer.OnErrorListener,
        MediaPlayer.OnCompletionListener {

    private VideoView mVideoView;
    private LinearLayout back_layout;
    private TextView center_title_txt;
    private Context context;
    private Uri mUri;
    private PopupWindow window;
    private MediaController mMediaController;
    public static final String TAG = "VideoPlayer";
    /**
     * -1 means there is nothing to resume. Any value from 0 up is a position in milliseconds saved
     * by onPause.
     */
    private int mPositionWhenPaused = -1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_video);
        context = this;
        mVideoView = (VideoView) findViewById(R.id.videoview);
        String video_url = getIntent().getStringExtra("video_url");
        mUri = Uri.parse(video_url);
        /**
         * 设置mediaController
         */
        mMediaController = new MediaController(ShoppingVideoActivity.this);
        mVideoView.setMediaController(mMediaController);
        mVideoView.setOnCompletionListener(this);
        mVideoView.setOnErrorListener(this);
        // Playback is requested before preparation finishes, so this is where the loading dialog
        // from the load step is closed.
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                PRogDialog.ProgressDialogDismiss();
            }
        });
        back_layout = (LinearLayout) findViewById(R.id.back_layout);
        back_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        center_title_txt = (TextView) findViewById(R.id.center_title_txt);
        center_title_txt.setText("视频播放");

        // MATCH_PARENT size plus alignment to all four parent edges stretches the video view over
        // the whole RelativeLayout.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mVideoView.setLayoutParams(params);
        // Only the unknown and mobile status strings from NetTypeUtil are singled out. Every other
        // value counts as a connection where the video loads without asking.
        if (NetTypeUtil.getNetWorkStatus(context).equals("NETWORK_CLASS_UNKNOWN")) {
            ToastUtils.show(context, "未知网络，请检查网络连接");
            finish();
        } else {
            if (NetTypeUtil.getNetWorkStatus(context).equals("NETWORK_2G_3G_4G")) {
                // Queues message 1 on mHandler for 3000 ms later. That message shows the
                // mobile-network confirmation instead of loading the video.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        Message message = new Message();
                        message.what = 1;
                        mHandler.sendMessageDelayed(message, 3000);
                    }
                }.run();
            } else {
                // The URI is set and playback is requested right away. The dialog stays up until
                // onPrepared or onError closes it.
                PRogDialog.showProgressDialog(context, "视频加载中...");
                mVideoView.setVideoURI(mUri);

                mVideoView.start();
            }
        }
    }

    //移动网络下弹出加载确认框
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only what == 1 is handled. It opens the loading dialog and then the confirmation
            // popup, and the popup closes that dialog again once it is shown.
            switch (msg.what) {
                case 1:
                    PRogDialog.showProgressDialog(context, "视频加载中...");
                    showPopWindow();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onCompletion(MediaPlayer mp) {
        ToastUtils.show(context, "视频播放完成");
        finish();
    }
    @Override
    public void onPause() {
        /**
         * 暂停video播放
         */
        // Only a video that plays is taken up again on resume, so one the user has not yet
        // confirmed on a mobile network does not start by itself.
        mPositionWhenPaused = mVideoView.isPlaying() ? mVideoView.getCurrentPosition() : -1;
        mVideoView.stopPlayback();
        Log.d(TAG, "OnStop: mPositionWhenPaused = " + mPositionWhenPaused);
        Log.d(TAG, "OnStop: getDuration  = " + mVideoView.getDuration());
        super.onPause();
    }
    /**
     * 恢复暂停时的播放位置
     */
    @Override
    public void onResume() {
        // stopPlayback in onPause released the player, so the video is set again and started
        // at the saved position. The position is reset to -1 afterwards, so a later resume
        // without a pause does not restart it.
        if (mPositionWhenPaused >= 0) {
            mVideoView.setVideoURI(mUri);
            mVideoView.seekTo(mPositionWhenPaused);
            mVideoView.start();
            mPositionWhenPaused = -1;
        }
        super.onResume();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // An error can come before the video is prepared, so the loading dialog is closed here too.
        PRogDialog.ProgressDialogDismiss();
        ToastUtils.show(context, "视频播放错误");
        // Returning false does not mark the error as consumed, so VideoView goes on with its own
        // error handling.
        return false;
    }

    @Override
    protected void onDestroy() {
        // 离开页面后不再弹出移动网络确认框
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * 弹出popwindow确认是否在移动网络下加载视频
     */

    private void showPopWindow() {
        // Inflates a shared confirm layout and sets its text to the mobile-network prompt. Cancel
        // dismisses the popup and closes the page. OK dismisses it, shows the loading dialog and
        // starts the video the same way onCreate does on other networks.
        try {
            View view = LayoutInflater.from(ShoppingVideoActivity.this).inflate(R.layout.black_friends_pop, null);
            TextView cancel_txt = (TextView) view.findViewById(R.id.cancel_txt);
            TextView ok_txt = (TextView) view.findViewById(R.id.ok_txt);
            TextView name_txt = (TextView) view.findViewById(R.id.name_txt);
            name_txt.setText("当前处于4G移动网络中,确定要加载视频吗？");
            cancel_txt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (window != null) {
                        window.dismiss();
                    }
                    finish();
                }
            });
            ok_txt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (window != null) {
                        window.dismiss();
                    }
                    PRogDialog.showProgressDialog(context, "视频加载中...");
                    mVideoView.setVideoURI(mUri);

                    mVideoView.start();
                }
            });

            // The popup fills the screen with a translucent backdrop and takes focus, so its
            // buttons receive the taps.
            window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setOutsideTouchable(true);
            window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#55000000")));
            window.setFocusable(true);
            window.update();
            // The popup is centred over the video view. Any exception while building or showing it
            // is only printed, and the page stays open.
            window.showAtLocation(mVideoView, Gravity.CENTER, 0, 0);
            PRogDialog.ProgressDialogDismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
