/*
 * Shows QMUI message dialogs styled with R.style.QMUI_Dialog. One has a caller-supplied title,
 * message and two buttons; the other is an error prompt with a fixed title and one confirm button.
 * Every button only dismisses its dialog.
 */
package com.tortanix.bike.utils;

import android.content.Context;

import com.tortanix.bike.R;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;

public class DialogUtil {

    /**
     * @param msg msg[0] 标题，msg[1] 信息，msg[2] 与 msg[3] 两个按钮的文字
     */
    public static void showDialog(Context mContext, String... msg) {
        // msg needs at least four elements, or ArrayIndexOutOfBoundsException is thrown before the
        // dialog is built; extra elements are ignored. Neither button reports which one was
        // pressed.
        new QMUIDialog.MessageDialogBuilder(mContext)
                .setTitle(msg[0])
                .setMessage(msg[1])
                .addAction(msg[2], (dialog, which) -> dialog.dismiss())
                .addAction(msg[3], (dialog, which) -> dialog.dismiss())
                .create(R.style.QMUI_Dialog).show();
    }

    public static void showDialogForError(Context mContext, String msg) {
        new QMUIDialog.MessageDialogBuilder(mContext)
                .setTitle("温馨提醒")
                .setMessage(msg)
                .addAction("确定", (dialog, which) -> dialog.dismiss())
                .create(R.style.QMUI_Dialog).show();
    }

}
