/*
 * Disables a bound button during a 60-second countdown, rewrites its label every second, and puts
 * back the label captured by init() when the timer finishes. start() uses the button, so it
 * depends on init() having run.
 */
package com.obtavan.jinzaizhijianwaimai.weight;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Button;

/**
 * 获取验证码按钮的倒计时：start() 后按钮不可点，文字显示 "60秒后重新获取" 并每秒递减，
 * 结束后恢复原来的文字并重新可点。
 */
public class CountDownButton {

    /** 倒计时总秒数 */
    private static final int SECONDS = 60;

    private Button button;
    private CharSequence normalText;
    private CountDownTimer timer;

    /**
     * 绑定按钮（在 start() 之前调用）
     */
    public void init(Context context, Button button) {
        this.button = button;
        this.normalText = button.getText();
    }

    /**
     * 开始倒计时（正在倒计时时重新开始）
     */
    public void start() {
        // Cancelling the running timer keeps two timers from writing the label at once.
        if (timer != null) {
            timer.cancel();
        }
        button.setEnabled(false);
        button.setText(SECONDS + "秒后重新获取");
        timer = new CountDownTimer(SECONDS * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up so the label never shows 0: 59,001 ms left gives (59001 + 999) / 1000
                // = 60.
                long left = (millisUntilFinished + 999) / 1000;
                button.setText(left + "秒后重新获取");
            }

            @Override
            public void onFinish() {
                button.setText(normalText);
                button.setEnabled(true);
                // Cleared so a later start() has no finished timer to cancel.
                timer = null;
            }
        };
        timer.start();
    }
}
