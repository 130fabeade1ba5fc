/*
 * Handles a bicycle lookup result for MainActivity by storing the Bicycle on the activity and then
 * showing one of two dialogs. With enough battery it shows the riding rules, and its second action
 * calls mainActivity.toOpen. Otherwise it shows a low-battery notice that can only be dismissed.
 */
package com.tortanix.bike.ui.main;

import android.content.Context;

import com.tortanix.bike.R;
import com.tortanix.bike.model.Bicycle;
import com.tortanix.bike.rxretrofit.CustomObserver;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;

class BicycleObserver extends CustomObserver<Bicycle> {
    final MainActivity mainActivity;

    BicycleObserver(MainActivity mainActivity, Context context) {
        super(context);
        this.mainActivity = mainActivity;
    }

    @Override
    protected void onSuccess(Bicycle data) {
        // The field is assigned before the null check, so a null result clears the previously
        // stored bicycle and then shows no dialog.
        mainActivity.bicycle = data;
        if (mainActivity.bicycle != null) {
            // The check is strictly greater than 20: a power of 21 leads to the unlock dialog,
            // while 20 or below shows the low-battery notice.
            if (mainActivity.bicycle.getPower() > 20) {//电量足够时提示骑行须知，否则提示电量不足
                new QMUIDialog.MessageDialogBuilder(mainActivity.context)
                        .setTitle(mainActivity.bicycle.getName())
                        .setMessage("剩余电量【" + mainActivity.bicycle.getPower() + "%】\n非站点不能还车\n放任不管将持续计费\n一人一车，16岁以下禁止骑行\n严禁酒后骑行\n收费标准：5分钟1元")
                        .addAction("换一辆车", (dialog, index) -> {
                            dialog.dismiss();
                        })
                        .addAction("继续开锁", (dialog, index) -> {
                            mainActivity.toOpen(mainActivity.bicycle);
                            dialog.dismiss();
                        })
                        .create(R.style.QMUI_Dialog).show();
            } else {
                new QMUIDialog.MessageDialogBuilder(mainActivity.context)
                        .setTitle("温馨提示")
                        .setMessage("该车电量不足，请换一台车重试，谢谢！")
                        .addAction("好的", (dialog, index) -> {
                            dialog.dismiss();
                        })
                        .create(R.style.QMUI_Dialog).show();
            }
        }
    }
}
