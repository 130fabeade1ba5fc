/*
 * Reacts to a CyclingVO result on behalf of MainActivity. Code 20005 shows the server's message
 * with a retry action that calls toRelease on the activity's current cycling. Any other code
 * starts the connection sequence with a progress dialog on the activity.
 */
package com.tortanix.bike.ui.main;

import android.app.ProgressDialog;

import com.tortanix.bike.R;
import com.tortanix.bike.model.CyclingVO;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;

class CyclingVoConsumer extends MainActivity.CustomConsumer<CyclingVO> {
    final MainActivity mainActivity;

    CyclingVoConsumer(MainActivity mainActivity) {
        super();
        this.mainActivity = mainActivity;
    }

    @Override
    void accept(CyclingVO data) {
        if (data != null) {
            if (data.getCode() == 20005) {
                new QMUIDialog.MessageDialogBuilder(mainActivity.context)
                        .setTitle("温馨提醒")
                        .setMessage(data.getMessage())
                        .addAction("取消", (dialog, index) -> {
                            dialog.dismiss();
                        })
                        .addAction("重新尝试", (dialog, index) -> {
                            dialog.dismiss();
                            mainActivity.toRelease(mainActivity.cycling);
                        })
                        .create(R.style.QMUI_Dialog).show();
            } else {
                // The setup runs in order. First the progress dialog appears and type is set to 1.
                // Next the scan rule is set from the bicycle serial, and count is reset before
                // connectCheckRunnable is scheduled 1000 ms later. Then Bluetooth and the
                // WebSocket are connected, and the WebSocket's consumer locks the ride by its
                // cycling id.
                mainActivity.progressDialog = ProgressDialog.show(mainActivity.context, "", "请稍候...");
                mainActivity.type = 1;
                mainActivity.setScanRule(data.getBicycle().getSerialNo());
                mainActivity.count = 0;
                mainActivity.mHandler.postDelayed(mainActivity.connectCheckRunnable, 1000);//延时调用
                mainActivity.toConnectBluetooth();
                mainActivity.toConnectWebSocket(data, new CyclingLockConsumer(this));
            }
        }
    }
}
