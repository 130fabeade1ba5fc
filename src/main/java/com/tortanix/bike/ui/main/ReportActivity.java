/*
 * Collects and submits a bike fault report. The bike number comes from an intent extra, a QR scan
 * resolved by the server, or typing. The fault type comes from a spinner, with free text only for
 * the last option. Photos come from a gallery picker; storage permission gates the picker and
 * camera permission gates the scanner. On submit, each photo is uploaded and the returned URLs are
 * joined into a ReportBean. On success an RxBus event is posted and the screen closes.
 */
package com.tortanix.bike.ui.main;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tortanix.bike.R;
import com.tortanix.bike.adapter.GlideImageLoader;
import com.tortanix.bike.adapter.ShowImageAdapter;
import com.tortanix.bike.base.BaseActivity;
import com.tortanix.bike.model.Bicycle;
import com.tortanix.bike.model.ReportBean;
import com.tortanix.bike.model.ReportResultBean;
import com.tortanix.bike.rxbus.Event;
import com.tortanix.bike.rxbus.RxBus;
import com.tortanix.bike.rxretrofit.CustomObserver;
import com.tortanix.bike.rxretrofit.HttpMethods;
import com.tortanix.bike.utils.DialogUtil;
import com.tortanix.bike.utils.LogUtil;
import com.tortanix.bike.utils.PreferencesUtil;
import com.tortanix.bike.utils.ToastUtil;
import com.tortanix.bike.utils.UploadHelper;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.yancy.gallerypick.config.GalleryConfig;
import com.yancy.gallerypick.config.GalleryPick;
import com.yancy.gallerypick.inter.IHandlerCallBack;

import java.util.ArrayList;
import java.util.List;

public class ReportActivity extends BaseActivity {

    /**
     * CAMERA_CODE comes back through the base class hook doRequestPermissionsResult. The scan code
     * comes back through onActivityResult.
     */
    private static final int CAMERA_CODE = 17;
    private static final int REQUEST_CODE_SCAN_FOR_BARCODE = 18;

    @BindView(R.id.topbar)
    QMUITopBarLayout topbar;
    @BindView(R.id.et_bicycle_no)
    EditText etBicycleNo;
    @BindView(R.id.sp_type)
    Spinner spType;
    @BindView(R.id.et_other_question)
    EditText etOtherQuestion;
    @BindView(R.id.grid_photos)
    RecyclerView gridPhotos;
    @BindView(R.id.btn_bottom_submit)
    Button btnBottomSubmit;

    /**
     * The adapter is built from this array, so a spinner position indexes it directly. Index 4 is
     * the "other" option that enables free text.
     */
    String[] spinnerItems = {"1.开不了锁","2.扫码失败","3.给电不走","4.车辆损坏","5.其他"};

    private String bicycleNo;

    /**
     * The storage request code is handled in onRequestPermissionsResult, not in the base class
     * hook.
     */
    public static final int PERMISSIONS_REQUEST_WRITE_STORAGE = 999;
    private ShowImageAdapter mShowImageAdapter;
    /**
     * Extras put on the scanner intent in openCapture.
     */
    public static final String KEY_TITLE = "key_title";
    public static final String KEY_IS_CONTINUOUS = "key_continuous_scan";

    /**
     * mTotalImageList holds the local paths of picked photos; the adapter shows it and the picker
     * config receives it. mImageList holds the upload URLs and is rebuilt on each submit.
     */
    private List<String> mImageList = new ArrayList<>();
    private List<String> mTotalImageList = new ArrayList<>();

    /**
     * Starts equal to the first spinner item, so a report where the spinner was never touched
     * still has a fault type.
     */
    private String faultDesc="1.开不了锁";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        ButterKnife.bind(this);

        initTopBar();

        initSpinner();
        initRv();
    }

    private void initTopBar() {
        QMUIStatusBarHelper.translucent(this); // 沉浸式状态栏
        QMUIStatusBarHelper.setStatusBarLightMode(this); // 设置 StatusBar 为亮色模式
        topbar.addLeftBackImageButton().setOnClickListener(v -> finish());

        topbar.setTitle("问题上报");

        // The extra may be absent, giving null, which leaves the field empty.
        bicycleNo = getIntent().getStringExtra("bicycleNo");

        etBicycleNo.setText(bicycleNo);
    }

    private void initSpinner() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, spinnerItems);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spType.setAdapter(adapter);
        spType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Records the picked label; the submit code derives the description from it.
                faultDesc = spinnerItems[position];
                // Only the "other" option allows typing. Leaving it clears the text, so the field
                // is empty whenever it is disabled.
                if (position==4){
                    etOtherQuestion.setEnabled(true);
                }else {
                    etOtherQuestion.setEnabled(false);
                    etOtherQuestion.setText(null);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void initRv() {
        // Photos are shown three per row.
        gridPhotos.setLayoutManager(new GridLayoutManager(context, 3));
        mShowImageAdapter = new ShowImageAdapter(context);
        gridPhotos.setAdapter(mShowImageAdapter);

        // The value equals the image count only on the trailing add slot. For example, with 2
        // photos a value of 2 opens the picker and 0 does nothing. With 9 photos nothing opens,
        // which caps the report at nine.
        mShowImageAdapter.setOnPickerListener(size -> {
            if (size == mTotalImageList.size() && size != 9) {
                // 点击的是添加图片的位置，打开图片选择
                chooseImg(miHandlerCallBack);
            }
        });
    }

    /**
     * With storage permission granted, the picker opens at once. If the user has denied it before
     * and a rationale is due, only a toast is shown and no request is made. Otherwise permission
     * is requested, but only for miHandlerCallBack, because onRequestPermissionsResult always
     * reopens the picker with that callback.
     */
    private void chooseImg(IHandlerCallBack iHandlerCallBack) {

        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            Log.i("addnewrepair", "需要授权 ");
            if (ActivityCompat.shouldShowRequestPermissionRationale(ReportActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Log.i("addnewrepair", "拒绝过了");
                Toast.makeText(getApplicationContext(), "请在 设置-应用管理 中开启此应用的储存授权。",
                        Toast.LENGTH_SHORT).show();
            } else {
                Log.i("addnewrepair", "进行授权");
                if (iHandlerCallBack == miHandlerCallBack) {
                    ActivityCompat
                            .requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    PERMISSIONS_REQUEST_WRITE_STORAGE);
                } else {
                    LogUtil.e("申请授权类型错误");
                }
            }

        } else {
            Log.i("addnewrepair", "不需要授权 ");
            initConfig(iHandlerCallBack);
        }
    }

    /**
     * Hands the current selections and the callback to the picker library. Picked paths come back
     * later through the callback's onSuccess.
     */
    private void initConfig(IHandlerCallBack iHandlerCallBack) {
        GalleryConfig galleryConfig = new GalleryConfig.Builder()
                .imageLoader(new GlideImageLoader()) // ImageLoader 加载框架
                .iHandlerCallBack(iHandlerCallBack) // 监听接口
                .provider("com.tortanix.bike.cddevopsforhk.fileProvider") // provider
                .pathList(mTotalImageList) // 记录已选的图片
                .multiSelect(false) // 是否多选
                .multiSelect(false, 9) // 配置是否多选的同时 配置多选数量
                .maxSize(9) // 配置多选时 的多选数量
                .crop(false) // 不开启裁剪
                .crop(false, 1, 1, 500, 500) // 配置裁剪功能的参数，裁剪比例 1:1
                .isShowCamera(true) // 显示相机按钮
                .filePath("/Gallery/Pictures") // 图片存放路径
                .build();
        GalleryPick.getInstance().setGalleryConfig(galleryConfig).open(ReportActivity.this);
    }

    @Override
    protected void init() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_WRITE_STORAGE: {
                // An empty result array counts as a denial; the picker stays closed and only a log
                // line is written.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 同意授权
                    Log.i("addnewrepair", "同意授权");
                    initConfig(miHandlerCallBack);
                } else {
                    // 拒绝授权
                    Log.i("addnewrepair", "拒绝授权");
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * Only onSuccess changes state; the other hooks just log.
     */
    IHandlerCallBack miHandlerCallBack = new IHandlerCallBack() {
        @Override
        public void onStart() {
            Log.i("addnewrepair", "onStart: 开启");
        }

        @Override
        public void onSuccess(List<String> photoList) {
            Log.i("confirm", "onSuccess: 返回数据");
            for (String s : photoList) {
                Log.i("confirm", s);
            }

            // Appends rather than replaces, so photos from earlier picks stay, and the adapter
            // then redraws the full list.
            mTotalImageList.addAll(photoList);
            mShowImageAdapter.setImageUrlList(mTotalImageList);
        }

        @Override
        public void onCancel() {
            Log.i("addnewrepair", "onCancel: 取消");
        }

        @Override
        public void onFinish() {
            Log.i("addnewrepair", "onFinish: 结束");

        }

        @Override
        public void onError() {
            Log.i("addnewrepair", "onError: 出错");
        }
    };

    @Override
    public void doRequestPermissionsResult(int requestCode, @NonNull int[] grantResults) {
        switch (requestCode) {
            case CAMERA_CODE: {
                // A denial shows a dialog that tells the user to enable the camera in settings.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCapture();
                } else {
                    DialogUtil.showDialogForError(context,
                            "相机权限请求失败，您需要到设置中打开相机权限才能扫描二维码。");
                }
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only scan results are handled. A cancelled scan or null data is ignored without a
        // message.
        if (requestCode == REQUEST_CODE_SCAN_FOR_BARCODE) {
            if (resultCode == RESULT_OK && data != null) {
                String result = data.getStringExtra("SCAN_RESULT");
                String imageHash;
                if (result != null) {
                    // Strips a fixed URL prefix so only the trailing part is sent as the image
                    // hash. For example, prefix followed by "abc" becomes "abc"; a code without
                    // the prefix is sent whole.
                    if (result.contains("https://mp.weixin.qq.com/a/~~")) {
                        imageHash = result.replace("https://mp.weixin.qq.com/a/~~", "");
                    } else {
                        imageHash = result;
                    }
                    getBicycleByImageHash(imageHash);
                } else {
                    ToastUtil.showLongToastCenter("扫码识别出现问题");
                }
            }
        }
    }

    /**
     * Asks the server for the bike matching the scanned hash. A non-null result replaces both
     * bicycleNo and the field text; a null result leaves both unchanged.
     */
    private void getBicycleByImageHash(String imageHash) {
        HttpMethods.getInstance().getBicycleByImageHash(imageHash, true,
                new CustomObserver<Bicycle>(context) {
                    @Override
                    protected void onSuccess(Bicycle bicycle) {
                        if (bicycle != null) {
                            bicycleNo = bicycle.getSerialNo();
                            etBicycleNo.setText(bicycleNo);
                        }
                    }
                });
    }

    /**
     * Opens the scanner for a single scan; its result arrives in onActivityResult under
     * REQUEST_CODE_SCAN_FOR_BARCODE.
     */
    public void openCapture() {
        Intent intent = new Intent(context, CustomCaptureActivity.class);
        intent.putExtra(KEY_TITLE, "扫描二维码");
        intent.putExtra(KEY_IS_CONTINUOUS, false);

        ActivityCompat.startActivityForResult(context, intent, REQUEST_CODE_SCAN_FOR_BARCODE, null);
    }

    @OnClick({R.id.btn_bottom_submit, R.id.btn_scan})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_scan:
                // Requests the camera permission first if needed; the scanner then opens from
                // doRequestPermissionsResult.
                if (!hasPermission(Manifest.permission.CAMERA)) {
                    requestPermission(CAMERA_CODE, Manifest.permission.CAMERA);
                } else {
                    openCapture();
                }
                break;
            case R.id.btn_bottom_submit:
                // A fresh list on each submit keeps URLs from an earlier attempt out of this
                // report.
                mImageList = new ArrayList<>();
                // At least one photo is required; with none, only a toast is shown.
                if (mTotalImageList!=null && mTotalImageList.size()>0){
                    String userId = PreferencesUtil.getString(context, PreferencesUtil.USERID);
                    for(String localUrl:mTotalImageList){
                        // Uploads the local paths one by one in list order, collecting one
                        // returned URL per photo.
                        String imageUrl = UploadHelper.uploadImage(localUrl,userId);
                        LogUtil.e("xxxx----testurl:" + imageUrl);
                        mImageList.add(imageUrl);
                    }
                    // Joins the URLs, each followed by ';'; for example, two URLs a and b become
                    // "a;b;".
                    StringBuilder stringBuilder = new StringBuilder();
                    for (String url:mImageList){
                        stringBuilder.append(url).append(";");
                    }
                    ReportBean reportBean = new ReportBean();
                    // Sends what the bike number field shows: the intent extra, a scan or typing.
                    reportBean.setSerialNo(etBicycleNo.getText().toString());
                    //截取“1.xxxxx” 的后半部分描述
                    String description = "";
                    // For "other", uses the trimmed free text, or the label's own word when the
                    // text is blank.
                    if (faultDesc.equals("5.其他")){
                        description = !TextUtils.isEmpty(etOtherQuestion.getText().toString().trim())
                                ? etOtherQuestion.getText().toString().trim() : "其他";
                    }else {
                        try {
                            // Splits on a literal dot and keeps the part after it, so "3.给电不走"
                            // gives "给电不走". If the split yields no second part, the exception is
                            // swallowed and the description stays empty.
                            description = faultDesc.split("\\.")[1];
                        }catch (Exception e){

                        }

                    }
                    reportBean.setDescription(description);
                    reportBean.setImg(stringBuilder.toString());
                    report(reportBean);
                }else {
                    ToastUtil.showShortToastCenter("至少选择或拍摄一张故障图片！");
                }
                break;
        }
    }

    /**
     * On success, posts Event(1, bicycleNo), which carries the field bicycleNo (the extra or the
     * last scan result), then closes the screen. On failure, handling is left to CustomObserver
     * and the screen stays open.
     */
    private void report(ReportBean reportBean) {
        HttpMethods.getInstance().doReport(reportBean, new CustomObserver<ReportResultBean>(context) {
            @Override
            protected void onSuccess(ReportResultBean reportResultBean) {
                Event event = new Event(1,bicycleNo);
                RxBus.getInstance().post(event);
                ToastUtil.showShortToastCenter("上报成功");
                finish();
            }
        });
    }
}
