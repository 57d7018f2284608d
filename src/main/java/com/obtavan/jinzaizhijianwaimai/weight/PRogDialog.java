/*
 * Keeps at most one spinner progress dialog in a static field. Both show methods go through
 * show(), which dismisses and drops any previous dialog before creating the new one.
 * ProgressDialogDismiss() may be called when nothing is showing.
 */
package com.obtavan.jinzaizhijianwaimai.weight;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 全局唯一的加载框。显示新的加载框前先关闭上一个。
 */
public class PRogDialog {

    private static ProgressDialog dialog;

    /**
     * 显示加载框（可按返回键取消，点外部不取消）
     */
    public static void showProgressDialog(Context context, String message) {
        show(context, message, true);
    }

    /**
     * 显示不能取消的加载框
     */
    public static void showProgressDialog_noCancel(Context context, String message) {
        show(context, message, false);
    }

    /**
     * 关闭加载框
     */
    public static void ProgressDialogDismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Cleared even if the dialog was no longer showing, so the next call starts fresh.
        dialog = null;
    }

    private static void show(Context context, String message, boolean cancelable) {
        ProgressDialogDismiss();
        dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
