/*
 * Runs a single-shot QR scan screen. initUI builds a CaptureHelper over the bound surface,
 * viewfinder and flash views, and the activity forwards its lifecycle and touch events to that
 * helper. When a code is decoded, the text goes back to the caller as the SCAN_RESULT extra with
 * RESULT_OK, and the activity finishes. When AppConst.FILLLIGHT is set, a light-sensor listener
 * switches the torch on in dim light, and a torch listener keeps the flash button's selected state
 * in step.
 */
package com.tortanix.bike.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tortanix.bike.R;
import com.tortanix.bike.app.AppConst;
import com.tortanix.bike.utils.LogUtil;
import com.king.zxing.CaptureHelper;
import com.king.zxing.OnCaptureCallback;
import com.king.zxing.ViewfinderView;
import com.king.zxing.camera.CameraManager;
import com.qmuiteam.qmui.widget.QMUITopBar;

public class CustomCaptureActivity extends AppCompatActivity implements OnCaptureCallback {

    private CaptureHelper mCaptureHelper;
    @BindView(R.id.surfaceView)
    SurfaceView surfaceView;
    @BindView(R.id.viewfinderView)
    ViewfinderView viewfinderView;
    @BindView(R.id.ivFlash)
    ImageView ivFlash;
    @BindView(R.id.topbar)
    QMUITopBar topbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_custom_capture);
        // Binding must happen before initUI, because the CaptureHelper is built from these bound
        // views.
        ButterKnife.bind(this);
        initUI();
    }

    private void initUI() {
        topbar.setTitle("扫描二维码");
        topbar.addLeftBackImageButton().setOnClickListener(v -> CustomCaptureActivity.this.finish());

        mCaptureHelper = new CaptureHelper(this, surfaceView, viewfinderView, ivFlash);
        mCaptureHelper.setOnCaptureCallback(this);
        // The helper is configured for one result at a time, which matches onResultCallback
        // finishing the activity after the first decode.
        mCaptureHelper.onCreate();
        mCaptureHelper.vibrate(true)
                .fullScreenScan(true)
                .supportVerticalCode(true)
                .supportLuminanceInvert(true)
                .continuousScan(false);

        //打开自动补光
        if (AppConst.FILLLIGHT) {
            LogUtil.e("AppConst.FILLLIGHT");
            CameraManager cameraManager = mCaptureHelper.getCameraManager();

            //光线较暗时自动打开闪光灯
            cameraManager.setOnSensorListener(new CameraManager.OnSensorListener() {
                @Override
                public void onSensorChanged(boolean on, boolean valid, float ambientLightLux) {
                    LogUtil.e("ambientLightLux:" + ambientLightLux);
                    // The torch is only switched on here, never off: a reading of 1.0 lux turns it
                    // on, while 2.0 lux leaves it as it is.
                    if (ambientLightLux < 1.5) {
                        cameraManager.setTorch(true);
                    }
                }
            });
            //用于调整闪光按钮样式
            cameraManager.setOnTorchListener(new CameraManager.OnTorchListener() {
                @Override
                public void onTorchChanged(boolean torch) {
                    LogUtil.e("torch:" + torch);
                    // This mirrors every torch change, including the automatic one above, onto the
                    // flash button so its look matches the real torch state.
                    CustomCaptureActivity.this.ivFlash.setSelected(torch);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mCaptureHelper is created in onCreate via initUI, so these forwarded lifecycle calls
        // depend on onCreate having completed first.
        mCaptureHelper.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mCaptureHelper.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mCaptureHelper.onDestroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mCaptureHelper.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onResultCallback(String result) {

        // The caller reads the decoded text from the SCAN_RESULT extra of the returned intent.
        Intent intent = new Intent();
        intent.putExtra("SCAN_RESULT", result);
        setResult(RESULT_OK, intent);
        finish();
        return false;
    }
}
