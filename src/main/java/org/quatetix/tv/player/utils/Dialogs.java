/*
 * Static helpers that show the app's confirm, toast, privacy and plain alert dialogs and connect
 * their two outcome callbacks to caller actions. Helpers that take a parent dialog hide it while
 * the child is shown. Afterwards they either show it again with focus restored or close it.
 */
package org.quatetix.tv.player.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import org.quatetix.tv.player.dialog.ConfirmDialog;
import org.quatetix.tv.player.dialog.PrivacyDialog;
import org.quatetix.tv.player.dialog.ToastDialog;
import org.quatetix.tv.player.dialog.param.ConfirmParam;
import org.quatetix.tv.player.dialog.param.PrivacyParam;
import org.quatetix.tv.player.dialog.param.ToastParam;
import org.quatetix.tv.player.dialog.support.AbstractDialog;
import org.quatetix.tv.support.Callback;
import org.quatetix.tv.support.utils.Trys;

public class Dialogs {
    public static void showConfirmDialog(Context context, Integer backgroundImageResId, String title, String content,
                                         Runnable runnable) {
        ConfirmParam param = (ConfirmParam) ConfirmParam.make(title, content)
                .backgroundResId(backgroundImageResId);
        // Only the second callback runs the action; confirm() below maps that callback to true.
        new ConfirmDialog(context, param)
                .show(() -> {
                }, () -> Trys.run(runnable));
    }

    /**
     * Whichever outcome closes the child, the parent is shown again and focus returns to restore
     * before callback receives false (first callback) or true (second), so the callback always
     * sees the parent visible.
     */
    public static void confirm(AbstractDialog parent, View restore, ConfirmParam param,
                               Callback<Boolean> callback) {
        try {
            parent.hide();
            new ConfirmDialog(parent.getContext(), param)
                    .show(() -> {
                        parent.show();
                        Views.requestFocus(restore);
                        Trys.run(callback, false);
                    }, () -> {
                        parent.show();
                        Views.requestFocus(restore);
                        Trys.run(callback, true);
                    });
        } catch (Throwable e) {
            e.getMessage();
            // If building or showing the child fails, the parent would otherwise stay hidden; the
            // callback is not called in this case.
            parent.show();
        }
    }

    public static void toastAndClose(AbstractDialog parent, ToastParam param, boolean withAnimation) {
        parent.hide();
        // Both outcomes close the parent instead of showing it again, so the parent never
        // reappears after the toast.
        new ToastDialog(parent.getContext(), param)
                .show(() -> parent.closeDialog(withAnimation), () -> parent.closeDialog(withAnimation));
    }

    public static void showToast(Context context, ToastParam param,
                                 Runnable actionAfterWatch) {
        // The action runs on either outcome, passed through Trys.run.
        new ToastDialog(context, param)
                .show(() -> Trys.run(actionAfterWatch), () -> Trys.run(actionAfterWatch));
    }

    public static void showPrivacy(Context context, Runnable actionAfterWatch) {
        new PrivacyDialog(context, new PrivacyParam())
                .show(() -> Trys.run(actionAfterWatch), () -> Trys.run(actionAfterWatch));
    }

    /**
     * Builds a stock AppCompat alert with fixed text; only the negative button has an action,
     * which dismisses the dialog.
     */
    public static void showAlertDialog(Context context) {
        // 创建AlertDialog构建器
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("确认提示");
        builder.setMessage("是否确定执行操作？");

        // 设置确认按钮及点击事件
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        // 设置取消按钮及点击事件
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 关闭对话框
                dialog.dismiss();
            }
        });

        // 创建并显示AlertDialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
