/*
 * Runs the app's main map screen: it shows nearby bicycles or parking areas on a Tencent map, and
 * it drives a ride through unlock, temporary parking, return and payment. Server requests go
 * through HttpMethods, and their results replace the shared fields cycling, cyclingVO and bicycle,
 * which the top bar, Bluetooth and WebSocket steps read afterwards. A lock command first fetches a
 * password, then scans for and connects to the lock over Bluetooth, and opens a WebSocket whose
 * open event tells the server to act. The lock's Bluetooth reply or the socket's status message
 * then goes through currentCmdType to choose the server call that confirms the step. Each
 * confirmed step ends in refreshTopBar, which picks the riding, payment or idle panel.
 */
package com.tortanix.bike.ui.main;

import android.Manifest;
import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanAndConnectCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.clj.fastble.utils.HexUtil;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tortanix.bike.R;
import com.tortanix.bike.app.AppConst;
import com.tortanix.bike.base.BaseActivity;
import com.tortanix.bike.interfaces.OnDrawerShowOrDismissListener;
import com.tortanix.bike.model.AdvertisementBean;
import com.tortanix.bike.model.AnnouncementBean;
import com.tortanix.bike.model.AreaConfig;
import com.tortanix.bike.model.Bicycle;
import com.tortanix.bike.model.Cycling;
import com.tortanix.bike.model.CyclingVO;
import com.tortanix.bike.model.GPSBean;
import com.tortanix.bike.model.MessageWrap;
import com.tortanix.bike.model.PayResult;
import com.tortanix.bike.model.UserInfoAndPerms;
import com.tortanix.bike.model.WeiXin;
import com.tortanix.bike.model.WeiXinPay;
import com.tortanix.bike.rxbus.RxBus;
import com.tortanix.bike.rxretrofit.BasePageBean;
import com.tortanix.bike.rxretrofit.CustomObserver;
import com.tortanix.bike.rxretrofit.HttpMethods;
import com.tortanix.bike.ui.login.LoginActivity;
import com.tortanix.bike.ui.personal.WebViewActivity;
import com.tortanix.bike.utils.BitmapUtils;
import com.tortanix.bike.utils.BleSendMsgUtils;
import com.tortanix.bike.utils.DialogUtil;
import com.tortanix.bike.utils.LocationUtil;
import com.tortanix.bike.utils.LogUtil;
import com.tortanix.bike.utils.PreferencesUtil;
import com.tortanix.bike.utils.Router;
import com.tortanix.bike.utils.TimestampUtils;
import com.tortanix.bike.utils.ToastUtil;
import com.tortanix.bike.utils.ToolUtils;
import com.tortanix.bike.websocket.WebSocketHandler;
import com.tortanix.bike.widgets.PagerDrawerPopup;
import com.lxj.xpopup.XPopup;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory;
import com.tencent.tencentmap.mapsdk.maps.LocationSource;
import com.tencent.tencentmap.mapsdk.maps.MapView;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.UiSettings;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptor;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory;
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.Circle;
import com.tencent.tencentmap.mapsdk.maps.model.CircleOptions;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.maps.model.MyLocationStyle;
import com.tencent.tencentmap.mapsdk.maps.model.Polygon;
import com.tencent.tencentmap.mapsdk.maps.model.PolygonOptions;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import per.goweii.anylayer.AnimatorHelper;
import per.goweii.anylayer.AnyLayer;
import per.goweii.anylayer.DialogLayer;
import per.goweii.anylayer.Layer;

/**
 * Implements OnDrawerShowOrDismissListener so the personal-center drawer can pause and resume the
 * announcement text view while it is open.
 */
public class MainActivity extends BaseActivity implements OnDrawerShowOrDismissListener {
    @BindView(R.id.map)
    MapView mMapView;
    @BindView(R.id.topbar)
    QMUITopBarLayout topbar;
    /**
     * Filled from mMapView in initConfig only when still null, so the map's settings and listeners
     * are attached to a single map object.
     */
    TencentMap tencentMap = null;
    @BindView(R.id.tv_serialNo)
    TextView tvSerialNo;
    @BindView(R.id.tv_bicycle_power)
    TextView tvBicyclePower;
    @BindView(R.id.tv_cycling_startTime)
    TextView tvCyclingStartTime;
    @BindView(R.id.tv_riding_instructions)
    TextView tvRidingInstructions;
    @BindView(R.id.tv_contact_service)
    TextView tvContactService;
    @BindView(R.id.tv_my_green)
    TextView tvMyGreen;
    @BindView(R.id.tv_personal_center)
    TextView tvPersonalCenter;
    @BindView(R.id.ll_cycling_info)
    LinearLayout cyclingInfo;
    // Cycling
    @BindView(R.id.tv_cycling_ridingTime)
    TextView tvCyclingRidingTime;
    @BindView(R.id.tv_cycling_endTime)
    TextView tvCyclingEndTime;
    // PayInfo
    @BindView(R.id.ll_pay_info)
    LinearLayout llPayInfo;
    @BindView(R.id.tv_pay_serialNo)
    TextView tvPaySerialNo;
    @BindView(R.id.tv_pay_ridingTime)
    TextView tvPayRidingTime;
    @BindView(R.id.tv_amount)
    TextView tvAmount;
    @BindView(R.id.tv_pay_amount)
    TextView tvPayAmount;
    @BindView(R.id.stv_main)
    TextView stvMain;
    @BindView(R.id.ll_stv)
    LinearLayout llStv;
    @BindView(R.id.btn_bicycles)
    Button btnBicycles;
    @BindView(R.id.btn_stations)
    Button btnStations;
    @BindView(R.id.btn_location)
    Button btnLocation;
    @BindView(R.id.btn_scan)
    Button btnScan;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.btn_report)
    Button btnReport;
    @BindView(R.id.btn_parking)
    TextView btnParking;
    @BindView(R.id.btn_release)
    TextView btnRelease;
    @BindView(R.id.btn_pay)
    TextView btnPay;

    /**
     * Bicycle markers currently on the map, kept so removeAllMarker can take each off the map
     * before a new batch is drawn.
     */
    ArrayList<Marker> markers = new ArrayList<>();
    /**
     * Station markers, one per parking area center, cleared together with circles and polygons
     * whenever areas are redrawn.
     */
    ArrayList<Marker> pmarkers = new ArrayList<>();
    /**
     * Circular parking areas drawn for areas with shape type 0.
     */
    ArrayList<Circle> circles = new ArrayList<>();
    /**
     * Polygon parking areas drawn for areas with shape type 1.
     */
    ArrayList<Polygon> polygons = new ArrayList<>();
    /**
     * Bicycles from the last nearby query, in the same order as markers, because each marker's tag
     * is its index into this list.
     */
    ArrayList<Bicycle> bicycles = new ArrayList<>();
    Marker pointMarker;
    /**
     * The current ride; replaced by refreshTopBar, getCurrentCycling and both password requests,
     * and read by the park, release, pay and notify paths.
     */
    Cycling cycling;
    /**
     * The last password response; sendCmd and setScanRule read the password and bicycle serial
     * from here, so a password request must succeed before Bluetooth starts.
     */
    CyclingVO cyclingVO;
    Bicycle bicycle;
    /**
     * The single "please wait" dialog; whichever callback finishes a lock step (Bluetooth reply,
     * socket message, socket error or close, release path) cancels it.
     */
    ProgressDialog progressDialog;
    /**
     * True while the map shows bicycles, false while it shows stations; camera moves and locate
     * use it to choose between getBicycles and getAreas.
     */
    private boolean isBicycleBtn = true;
    /**
     * Makes onLocationChanged center the camera only on the first successful fix, so later fixes
     * don't keep pulling the map away from where the user panned.
     */
    private boolean hasInitMoveCamera = false;
    private IWXAPI wxAPI;
    /**
     * Current map center in map coordinates, updated by camera moves and locate and reused when
     * the user switches between bicycles and stations.
     */
    private LatLng latLng = new LatLng();
    private Gson gson = new Gson();
    /**
     * Intent extra read by CustomCaptureActivity as the scanner screen's title.
     */
    public static final String KEY_TITLE = "key_title";
    /**
     * Intent extra for CustomCaptureActivity; this screen always passes false.
     */
    public static final String KEY_IS_CONTINUOUS = "key_continuous_scan";
    // 打开GPS设置界面
    private static final int REQUEST_CODE_OPEN_GPS = 1;
    // 位置权限
    private static final int REQUEST_CODE_PERMISSION_LOCATION = 2;
    /**
     * Request code for scanning a bicycle's code to start a ride; onActivityResult looks the
     * result up as an image hash.
     */
    private static final int REQUEST_CODE_SCAN_FOR_BARCODE = 18;
    /**
     * Request code for the fallback scan during return, when Bluetooth could not reach the lock;
     * the result must match the ridden bicycle's image hash.
     */
    private static final int REQUEST_CODE_SCAN_FOR_IMAGEHASH = 19;
    /**
     * Message.what for pHandler; it lives in the Handler's numbering, not the request-code
     * numbering, so sharing the value 1 with REQUEST_CODE_OPEN_GPS causes no clash.
     */
    private static final int SDK_PAY_FLAG = 1;
    /**
     * Request code for the camera permission, checked in doRequestPermissionsResult.
     */
    private static final int CAMERA_CODE = 17;
    /**
     * Lock device from the last successful connection; sendCmd writes the lock or unlock command
     * to it.
     */
    private BleDevice mbleDevice;
    /**
     * command types
     */
    private static final int RELEASE = 3;
    /**
     * Command types held in currentCmdType: INITIAL starts a ride, PARKING and UNPARKING toggle
     * temporary parking, and RELEASE returns the bike; notifyUnlock, notifyLock and notifyFailed
     * choose their server call from it.
     */
    private static final int INITIAL = 0;
    private static final int PARKING = 1;
    private static final int UNPARKING = 2;

    /**
     * Source-retained marker annotation for command-type ints; it lists no allowed values, so it
     * documents intent without any checking.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CMD_TYPES {
    }

    /**
     * Which lock action is in progress; set at the start of each flow and read when the lock or
     * socket reports a result.
     */
    @CMD_TYPES
    int currentCmdType = INITIAL;


    public int getCurrentCmdType() {
        return currentCmdType;
    }

    public void setCurrentCmdType(@CMD_TYPES int currentCmdType) {
        this.currentCmdType = currentCmdType;
    }

    /**
     * Tick counter shared by connectCheckRunnable and sendCmdRunnable; each flow resets it to 0
     * before posting its runnable, and a runnable stops at 3.
     */
    int count = 0;
    /**
     * Set to 1 by toRelease so that both Bluetooth connection success and connection timeout lead
     * into the return flow instead of sending a lock command.
     */
    private int flag = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The ButterKnife binding must follow setContentView, and initConfig reads bound views, so
        // this order must stay.
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        // Registers for MessageWrap and WeiXin events; onDestroy unregisters.
        EventBus.getDefault().register(this);

        // initConfig sets AppConst.ISLOGIN from the stored token, and initRequest branches on it,
        // so initConfig must run first.
        initConfig();
        initRequest();

        // Shows the privacy dialog 5000 ms after creation; showPrivacyAlert itself skips it once
        // the user has pressed either dialog button.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                showPrivacyAlert();
            }
        }, 5 * 1000);

    }

    @Override
    protected void init() {

    }

    /**
     * Loads the announcement bar for everyone; logged-in users also load their profile and any
     * ride in progress, while guests get the ad images directly. Also called again on the
     * login-success event.
     */
    private void initRequest() {
        getAnnouncements();
        if (AppConst.ISLOGIN) {
            getUserInfo();
            getCurrentCycling();
        } else {
            getImageLink();
        }
    }

    /**
     * Shows the terms and privacy dialog until the SPRIVACY preference is true. Only the cancel
     * and agree buttons store true, so dismissing by tapping outside or pressing back brings the
     * dialog back on the next onCreate.
     */
    @SuppressLint("SetTextI18n")
    private void showPrivacyAlert() {
        if (PreferencesUtil.getBoolean(MainActivity.this.context, PreferencesUtil.SPRIVACY, false)){
            return;
        }
        DialogLayer dialogLayer = AnyLayer.dialog(MainActivity.this.context)
                .contentView(R.layout.layout_main_privacy)
                .gravity(Gravity.CENTER)
                .backgroundColorInt(getResources().getColor(R.color.black))
                .contentAnimator(new Layer.AnimatorCreator() {
                    @Override
                    public Animator createInAnimator(View target) {
                        return AnimatorHelper.createZoomInAnim(target);
                    }

                    @Override
                    public Animator createOutAnimator(View target) {
                        return AnimatorHelper.createZoomOutAnim(target);
                    }
                })
                .cancelableOnTouchOutside(true)
                .cancelableOnClickKeyBack(true);

        // The message text view gets clickable spans from getClickableSpan, and the two links and
        // two buttons get their own click handlers below.
        dialogLayer.bindData(layer -> {
            TextView tvContent = layer.getChild().findViewById(R.id.tv_content);
            tvContent.setText(getClickableSpan());
            //必须调用以下方法，设置 TextView 的 MovementMethod，否则无法响应 span 的点击事件
            tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        }).onClick((layer, v) -> {
                    enterAgreenment();
                }, R.id.tv_agreenment)
                .onClick((layer, v) -> {
                    enterPrivacy();
                }, R.id.tv_privacy)
                .onClick((layer, v) -> {
                    dialogLayer.dismiss();
                    // Both buttons store the same flag, so either one stops the dialog from
                    // showing again.
                    PreferencesUtil.putBoolean(this.context, PreferencesUtil.SPRIVACY, true);
                }, R.id.btn_cancle)
                .onClick((layer, v) -> {
                    dialogLayer.dismiss();
                    PreferencesUtil.putBoolean(this.context, PreferencesUtil.SPRIVACY, true);
                }, R.id.btn_agree)
                .onDismissListener(new Layer.OnDismissListener() {
                    @Override
                    public void onDismissing(Layer layer) {

                    }

                    @Override
                    public void onDismissed(Layer layer) {

                    }
                })
                .show();
    }

    /**
     * Builds the dialog message with two clickable, underlined, blue phrases. Counting characters
     * from 0, the opening quote of the first phrase is at 13, so span 14 to 18 (end exclusive)
     * covers exactly the four characters of the user-agreement title, and 21 to 25 covers the four
     * of the privacy-policy title. Editing the sentence requires moving these offsets.
     */
    private SpannableString getClickableSpan() {
        SpannableString spannableString = new SpannableString("请你务必审慎阅读，充分理解\"用户协议\"和\"隐私政策\"各项条款，你可阅读了解详细信息。如果你同意，请点击同意开启我们的服务。");
        //设置下划线文字
        spannableString.setSpan(new UnderlineSpan(), 14, 18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        //设置文字的单击事件
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                enterAgreenment();
            }
        }, 14, 18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        //设置文字的前景色
        spannableString.setSpan(new ForegroundColorSpan(Color.BLUE), 14, 18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Second phrase: after the closing quote at 18, the connecting character at 19 and the
        // quote at 20, its four characters start at 21.
        spannableString.setSpan(new UnderlineSpan(), 21, 25, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        //设置文字的单击事件
        spannableString.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                enterPrivacy();
            }
        }, 21, 25, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        //设置文字的前景色
        spannableString.setSpan(new ForegroundColorSpan(Color.BLUE), 21, 25, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    /**
     * Opens the user agreement page in WebViewActivity, passing the page title and URL as extras;
     * enterPrivacy does the same for the privacy policy.
     */
    private void enterAgreenment() {
        Intent intent = new Intent(this.context, WebViewActivity.class);
        intent.putExtra("title", "用户协议");
        intent.putExtra("url", "https://api.bike.example/users/protocol/2");
        MainActivity.this.context.startActivity(intent);
    }

    private void enterPrivacy() {
        Intent intent = new Intent(this.context, WebViewActivity.class);
        intent.putExtra("title", "隐私政策");
        intent.putExtra("url", "https://api.bike.example/users/protocol/3");
        MainActivity.this.context.startActivity(intent);
    }

    /**
     * Stores the user's fill-light and ad flags in AppConst; ads are requested only when the
     * server enables them for this user.
     */
    private void getUserInfo() {
        HttpMethods.getInstance().getUserInfo(new CustomObserver<UserInfoAndPerms>(this.context) {
            @Override
            protected void onSuccess(UserInfoAndPerms userInfo) {
                if (userInfo != null) {
                    AppConst.FILLLIGHT = userInfo.isFillLight();
                    AppConst.ADENABLED = userInfo.isAdEnabled();
                    if (AppConst.ADENABLED) {
                        getImageLink();
                    }
                }
            }
        });
    }
    /**
     * Guard so the ad request runs at most once per activity. initRequest runs again on the login
     * event, and getUserInfo can ask for ads too, so without it the ad dialog could open twice.
     */
    private boolean getImageUrlFlag = false;
    /**
     * Sets the guard before the request is sent, so a failed request is not retried later in this
     * activity.
     */
    private void getImageLink() {
        if (getImageUrlFlag){
            return;
        }
        getImageUrlFlag = true;
        HttpMethods.getInstance().getImageLink(new CustomObserver<List<AdvertisementBean>>(this.context) {
            @Override
            protected void onSuccess(List<AdvertisementBean> data) {
                // A null or empty ad list shows nothing.
                if (data == null || data.size() <= 0) {
                    return;
                }
                // Each ad's image path is joined to AppConst.getImageHost() to build a full URL
                // for Glide.
                List<String> uriList = new ArrayList<>();
                for (AdvertisementBean item : data) {
                    uriList.add(AppConst.getImageHost() + item.getImg());
                }
                showImageAd(uriList);
            }
        });
    }

    /**
     * Shows a dialog with one image per URL, loaded asynchronously by Glide, and closed by its
     * close icon, an outside tap or back.
     */
    @SuppressLint("SetTextI18n")
    private void showImageAd(List<String> uriList) {
        DialogLayer dialogLayer = AnyLayer.dialog(MainActivity.this.context)
                .contentView(R.layout.layout_main_ad_image)
                .gravity(Gravity.CENTER)
                .backgroundColorInt(getResources().getColor(R.color.black))
                .contentAnimator(new Layer.AnimatorCreator() {
                    @Override
                    public Animator createInAnimator(View target) {
                        return AnimatorHelper.createZoomAlphaInAnim(target);
                    }

                    @Override
                    public Animator createOutAnimator(View target) {
                        return AnimatorHelper.createZoomAlphaOutAnim(target);
                    }
                })
                .cancelableOnTouchOutside(true)
                .cancelableOnClickKeyBack(true);

        dialogLayer.bindData(layer -> {
            LinearLayout imageContent = layer.getChild().findViewById(R.id.id_gallery);
            for (int i = 0; i < uriList.size(); i++) {
                ImageView imageView = new ImageView(this);
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                // Each image is as wide as the screen with 20 dp padding on both sides, so one ad
                // fills the width at a time inside the gallery container.
                imageView.setLayoutParams(new LinearLayout.LayoutParams(ToolUtils.getScreenWidth(this), LinearLayout.LayoutParams.MATCH_PARENT));
                imageView.setPadding(ToolUtils.dipTopx(this.context, 20), 0, ToolUtils.dipTopx(this.context, 20), 0);
                Glide.with(this.context).load(uriList.get(i)).into(imageView);
                imageContent.addView(imageView);
            }
        }).onClick((layer, v) -> {
                    dialogLayer.dismiss();
                }, R.id.iv_close)
                .onDismissListener(new Layer.OnDismissListener() {
                    @Override
                    public void onDismissing(Layer layer) {

                    }

                    @Override
                    public void onDismissed(Layer layer) {

                    }
                })
                .show();
    }

    /**
     * EventBus handler on the main thread; it matches the message text exactly: refresh the
     * current order, start riding (same as the scan button), or login succeeded (reload everything
     * in initRequest).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(MessageWrap msg) {
        if (msg.message.equals("刷新当前订单")) {
            refreshCurrentCycling();
        } else if (msg.message.equals("开始骑行")) {
            toScan();
        } else if (msg.message.equals("登录成功")) {
            initRequest();
        }
    }

    /**
     * A guest has no ride, so only logged-in users ask the server for one.
     */
    private void refreshCurrentCycling() {
        // 获取现在骑行的状态
        if (AppConst.ISLOGIN) {
            getCurrentCycling();
        }
    }

    /**
     * Any stored access token, even an expired one, counts as logged in here; a null token means
     * logged out.
     */
    private void initConfig() {
        String accessToken = PreferencesUtil.getString(context, PreferencesUtil.ACCESS_TOKEN);
        if (accessToken != null) {
            AppConst.ISLOGIN = true;
        } else {
            AppConst.ISLOGIN = false;
        }

        // 注册到微信
        wxAPI = WXAPIFactory.createWXAPI(this, AppConst.WECHAT_APPID, true);
        // Registers the app with the WeChat SDK here and again in pay, right before each payment
        // request.
        wxAPI.registerApp(AppConst.WECHAT_APPID);

        // Loads the title font from assets; a missing file throws at startup.
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/ZhuoJianGanLanJianTi-Regular.ttf");
        tvTitle.setTypeface(font);

        // Starts in bicycle mode, matching isBicycleBtn's initial value of true.
        btnBicycles.setSelected(true);
        btnStations.setTextColor(getResources().getColor(R.color.gallery_dark_gray));


        QMUIStatusBarHelper.setStatusBarLightMode(this);// 状态栏黑色

        if (tencentMap == null) {
            tencentMap = mMapView.getMap();
        }

        // Sets up compass, scale bar, zoom controls and gestures; the position values are map SDK
        // constants passed through unchanged.
        UiSettings uiSettings = tencentMap.getUiSettings();
        uiSettings.setCompassEnabled(true);
        uiSettings.setCompassExtraPadding(100);
        uiSettings.setScaleViewEnabled(true);
        uiSettings.setScaleViewPosition(3);
        uiSettings.setZoomPosition(2);
        uiSettings.setZoomGesturesEnabled(true);
        uiSettings.setAllGesturesEnabled(true);
        uiSettings.setZoomControlsEnabled(true);

        //设置定位数据源
        MyLocationSource myLocationSource = new MyLocationSource(this);
        // The map pulls positions from MyLocationSource once location display is enabled on the
        // next line, which is what triggers activate.
        tencentMap.setLocationSource(myLocationSource);
        tencentMap.setMyLocationEnabled(true);

        // 我的位置样式
        BitmapDescriptor myLocationBitmap = BitmapDescriptorFactory.fromBitmap(BitmapUtils.convertViewToBitmap(LayoutInflater.from(this.context).inflate(R.layout.center_bg, null)));
        // The location dot uses the center_bg layout, drawn into a bitmap.
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationType(1);
        myLocationStyle.icon(myLocationBitmap);
        tencentMap.setMyLocationStyle(myLocationStyle);

        // 点击地图标记
        tencentMap.setOnMarkerClickListener(new TencentMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {

                // Bicycle markers carry their list index as tag and station markers carry -1, so
                // only bicycle taps open the bottom sheet. The size check ignores taps on markers
                // left from an older list.
                if (marker != null) {
                    int index = (int) marker.getTag();
                    Log.e("codecf", "tag" + index);
                    if (index != -1) {
                        if (bicycles.size() > index) {
                            showMarkerBottomSheet(bicycles.get(index));
                        }
                    }
                }
                // Returning true marks the click as handled by this listener.
                return true;
            }
        });
        // 地图位置发生变化
        tencentMap.setOnCameraChangeListener(new TencentMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
            }

            // Each time the camera stops, the new center is stored and nearby bicycles or areas
            // are reloaded around it, depending on the current mode.
            @Override
            public void onCameraChangeFinished(CameraPosition cameraPosition) {
                Log.e("codecf", "onCameraChangeFinished==>" + cameraPosition.target.latitude + "-----" + cameraPosition.target.longitude);
                latLng.latitude = cameraPosition.target.latitude;
                latLng.longitude = cameraPosition.target.longitude;
                //cameraPosition.target 地图中心点
                // 获取附近的车辆
                if (isBicycleBtn) {
                    getBicycles(latLng);
                } else {
                    getAreas(latLng);
                }
            }
        });
    }

    /**
     * Bottom sheet for a tapped bicycle: serial, battery and status, plus find, unlock, reserve
     * and report actions. Every action dismisses the sheet first and then requires login.
     */
    @SuppressLint({"SetTextI18n", "NonConstantResourceId"})
    private void showMarkerBottomSheet(Bicycle bicycle) {
        DialogLayer dialogLayer = AnyLayer.dialog(MainActivity.this.context)
                .contentView(R.layout.layout_main_bottom)
                .gravity(Gravity.BOTTOM)
                .contentAnimator(new Layer.AnimatorCreator() {
                    @Override
                    public Animator createInAnimator(View target) {
                        return AnimatorHelper.createBottomInAnim(target);
                    }

                    @Override
                    public Animator createOutAnimator(View target) {
                        return AnimatorHelper.createBottomOutAnim(target);
                    }
                })
                .cancelableOnTouchOutside(true)
                .cancelableOnClickKeyBack(true);

        dialogLayer.bindData(layer -> {
            TextView tvSerialNo = layer.getChild().findViewById(R.id.tv_bicycle_name);
            tvSerialNo.setText(bicycle.getSerialNo());
            TextView tvPower = layer.getChild().findViewById(R.id.tv_battery);
            tvPower.setText("电量：" + bicycle.getPower() + "%");
            TextView tvStatus = layer.getChild().findViewById(R.id.tv_status);
            // Status codes 0 to 5 map to fixed labels; any other code leaves the label from the
            // layout.
            switch (bicycle.getUsageStatus()) {
                case 0:
                    // 正常
                    tvStatus.setText("状态：正常");
                    break;
                case 1:
                    // 使用中
                    tvStatus.setText("状态：使用中");
                    break;
                case 2:
                    // 临时停车
                    tvStatus.setText("状态：临时停车");
                    break;
                case 3:
                    // 被预约
                    tvStatus.setText("状态：被预约");
                    break;
                case 4:
                    // 待维修
                    tvStatus.setText("状态：待维修");
                    break;
                case 5:
                    // 维修中
                    tvStatus.setText("状态：维修中");
                    break;
            }
            // A battery at or below 20 percent overrides the status label: power 20 shows low
            // battery, power 21 shows the label from the switch.
            if (bicycle.getPower() <= 20) {
                tvStatus.setText("状态：低电");
            }
        }).onClick((layer, v) -> {
                    // 找自行车
                    dialogLayer.dismiss();
                    // Find-bicycle needs a location fix; doAlarm checks that.
                    if (!checkLoginStatus()) {
                        return;
                    }
                    doAlarm(bicycle.getId());
                }, R.id.btn_find_bicycle)
                .onClick((layer, v) -> {
                    // 去解锁
                    dialogLayer.dismiss();
                    if (!checkLoginStatus()) {
                        return;
                    }
                    toScan();
                }, R.id.btn_unlock)
                .onClick((layer, v) -> {
                    dialogLayer.dismiss();
                    if (!checkLoginStatus()) {
                        return;
                    }
                    // Reserving is offered only above 20 percent battery, the same threshold that
                    // shows the low-battery label.
                    if (bicycle.getPower() > 20) {
                        // 预约
                        new QMUIDialog.MessageDialogBuilder(context)
                                .setTitle("确定预约")
                                .setMessage("10分钟内未扫码骑行，预约将自动取消")
                                .addAction("取消", (dialog, index) -> dialog.dismiss())
                                .addAction("确定", (dialog, index) -> {
                                    doReserve(bicycle.getId());
                                    dialog.dismiss();
                                })
                                .create(R.style.QMUI_Dialog)
                                .show();
                    } else {
                        // 电量不足
                        new QMUIDialog.MessageDialogBuilder(context)
                                .setTitle("温馨提示")
                                .setMessage("该车电量不足，请换一台车重试，谢谢！")
                                .addAction("好的", (dialog, index) -> dialog.dismiss())
                                .create(R.style.QMUI_Dialog)
                                .show();
                    }
                }, R.id.btn_reserve_bicycle)
                .onClick((layer, v) -> {
                    // 故障报修
                    dialogLayer.dismiss();
                    if (!checkLoginStatus()) {
                        return;
                    }
                    Router.newIntent(context)
                            .to(ReportActivity.class)
                            .putString("bicycleNo", bicycle.getSerialNo())
                            .launch();
                }, R.id.btn_report_question)
                .onDismissListener(new Layer.OnDismissListener() {
                    @Override
                    public void onDismissing(Layer layer) {

                    }

                    @Override
                    public void onDismissed(Layer layer) {

                    }
                })
                .show();
    }

    /**
     * Sends the user's own position with the alarm request. Without a fix it only shows a toast,
     * and the phone's map coordinates are converted with gcj_To_Gps84 before sending.
     */
    private void doAlarm(int bicycleId) {
        if (tencentLocation == null) {
            ToastUtil.showLongToast("定位失败。");
            return;
        }
        GPSBean gpsBean = LocationUtil.gcj_To_Gps84(tencentLocation.getLatitude(), tencentLocation.getLongitude());
        HttpMethods.getInstance().doAlarm(bicycleId, gpsBean.getLon(), gpsBean.getLat(), new CustomObserver<ResponseBody>(this.context) {
            @Override
            protected void onSuccess(ResponseBody responseBody) {
                if (responseBody != null) {
                    ToastUtil.showShortToastCenter("寻车成功");
                }
            }
        });
    }

    /**
     * Reserves the bicycle on the server; a non-null response body is taken as success.
     */
    private void doReserve(int bicycleId) {
        HttpMethods.getInstance().doReserve(bicycleId, new CustomObserver<ResponseBody>(this.context) {
            @Override
            protected void onSuccess(ResponseBody responseBody) {
                if (responseBody != null) {
                    ToastUtil.showShortToastCenter("预约成功");
                }
            }
        });
    }

    /**
     * removeAllMarker, removeAllPMarker, removeAllCircle and removeAllPolygon each remove their
     * overlays from the map and then clear the list, so it never holds overlays already removed.
     */
    private void removeAllMarker() {
        for (Marker marker : markers) {
            marker.remove();// 移除标记
        }
        markers.clear();
    }

    private void removeAllPMarker() {
        for (Marker marker : pmarkers) {
            marker.remove();// 移除标记
        }
        pmarkers.clear();
    }

    private void removeAllCircle() {
        for (Circle circle : circles) {
            circle.remove();// 移除圆
        }
        circles.clear();
    }

    private void removeAllPolygon() {
        for (Polygon polygon : polygons) {
            polygon.remove();// 移除多边形
        }
        polygons.clear();
    }

    /**
     * Redraws the bicycle markers. Each marker's tag is its index i, which matches bicycles
     * because getBicycles fills that list from the same response before calling this.
     */
    private void addMarker(List<Bicycle> bicycles) {
        // Old markers go first so that tags and indexes always refer to the current list.
        removeAllMarker();

        for (int i = 0; i < bicycles.size(); i++) {
            Bicycle bicycle = bicycles.get(i);

            // 定义Maker坐标点
            View marker_bicycle = LayoutInflater.from(this.context).inflate(R.layout.marker_bicycle_bg, null);
            TextView tvPower = marker_bicycle.findViewById(R.id.tv_power);
            tvPower.setText(bicycle.getPower() + "%");
            BitmapDescriptor mBitmapDescriptor = BitmapDescriptorFactory.fromBitmap(BitmapUtils.convertViewToBitmap(marker_bicycle));

            // The bicycle location array is longitude at index 0 and latitude at index 1,
            // converted with gps84_To_Gcj02 before use as a map position.
            GPSBean gcj02latLng = LocationUtil.gps84_To_Gcj02(bicycle.getLocation()[1], bicycle.getLocation()[0]);
            LatLng latLng = new LatLng();
            latLng.longitude = gcj02latLng.getLon();
            latLng.latitude = gcj02latLng.getLat();
            MarkerOptions options = new MarkerOptions();

            // Only the first bicycle in the response gets a title and an info window that opens
            // right away.
            if (i == 0) {
                // 顶部提示条
                options.position(latLng)
                        .title("车辆我最近")
                        .icon(mBitmapDescriptor)
                        .infoWindowEnable(true)
                        .fastLoad(true);
            } else {
                options
                        .position(latLng)
                        .icon(mBitmapDescriptor)
                        .infoWindowEnable(false)
                        .fastLoad(true);
            }
            // 添加marker
            Marker mMarker = tencentMap.addMarker(options);

            // Tag i lets onMarkerClick find bicycles.get(i); for example, tapping the third marker
            // looks up index 2.
            mMarker.setTag(i);

            if (i == 0) {
                mMarker.showInfoWindow();// 设置默认显示一个infowinfow
            }

            markers.add(mMarker);
        }
    }

    /**
     * Adds a station marker at an area's center, taking the center as longitude then latitude, the
     * same way as bicycles.
     */
    private void addPMarker(double[] center, int i) {
        // 定义Maker坐标点
        BitmapDescriptor mBitmapDescriptor = BitmapDescriptorFactory.fromBitmap(BitmapUtils.convertViewToBitmap(LayoutInflater.from(this.context).inflate(R.layout.marker_station_bg, null)));
        GPSBean gcj02latLng = LocationUtil.gps84_To_Gcj02(center[1], center[0]);
        LatLng latLng = new LatLng();
        latLng.latitude = gcj02latLng.getLat();
        latLng.longitude = gcj02latLng.getLon();
        // The areas come nearest first: only the area at index 0 gets the titled marker with its
        // info window open. Every other index gets a plain marker.
        if (i == 0) {
            // 添加marker
            Marker mMarker = tencentMap.addMarker(new MarkerOptions()
                    .position(latLng)//设置位置
                    .title("车站我最近")
                    .icon(mBitmapDescriptor)
                    .infoWindowEnable(true)
            );
            // Tag -1 keeps onMarkerClick from treating a station as a bicycle; it also keeps
            // getTag from being null for the int cast there.
            mMarker.setTag(-1);
            mMarker.showInfoWindow();// 设置默认显示一个infowinfow
            pmarkers.add(mMarker);
        } else {
            // 添加marker
            Marker mMarker = tencentMap.addMarker(new MarkerOptions()
                    .position(latLng)//设置位置
                    .icon(mBitmapDescriptor)
                    .infoWindowEnable(false)
            );
            mMarker.setTag(-1);
            pmarkers.add(mMarker);
        }
    }

    /**
     * Replaces all area overlays. Shape type 0 draws a circle, shape type 1 a polygon, and any
     * other type draws no shape; every area still gets a station marker.
     */
    private void addArea(List<AreaConfig> areas) {
        removeAllCircle();
        removeAllPolygon();
        removeAllPMarker();

        for (int i = 0; i < areas.size(); i++) {
            AreaConfig areaConfig = areas.get(i);

            if (areaConfig.getShapeType() == 0) {
                double radius = areaConfig.getRadius();
                double[] center = areaConfig.getCenter();
                addCircle(center, radius);
            } else if (areaConfig.getShapeType() == 1) {
                List<double[]> areaList = areaConfig.getArea();
                addPolygon(areaList);
            }

            // The marker uses getCenter even for polygon areas, so every area needs a center.
            double[] center = areaConfig.getCenter();
            addPMarker(center, i);
        }
    }

    /**
     * Draws a circle with the radius passed straight through. The fill alpha 0x11 is lighter than
     * the polygons' 0x22, so circles show more faintly.
     */
    private void addCircle(double[] center, double radius) {
        GPSBean gcj02latLng = LocationUtil.gps84_To_Gcj02(center[1], center[0]);
        LatLng latLng = new LatLng();
        latLng.latitude = gcj02latLng.getLat();
        latLng.longitude = gcj02latLng.getLon();
        Circle circle = tencentMap.addCircle(new CircleOptions()
                .center(latLng)
                .radius(radius)
                .fillColor(0x110000FF)    //填充颜色
                .strokeColor(0xFF000000)  //边框颜色
                .strokeWidth(0.1f));      //边框宽度
        circles.add(circle);
    }

    /**
     * Converts each polygon vertex, given as longitude then latitude, to map coordinates in order
     * and draws the closed shape with a 1-pixel black border.
     */
    private void addPolygon(List<double[]> areaList) {
        List<LatLng> latLngs = new ArrayList<LatLng>();
        for (int i = 0; i < areaList.size(); i++) {
            GPSBean gcj02latLng = LocationUtil.gps84_To_Gcj02(areaList.get(i)[1], areaList.get(i)[0]);
            LatLng latLng = new LatLng();
            latLng.longitude = gcj02latLng.getLon();
            latLng.latitude = gcj02latLng.getLat();
            latLngs.add(latLng);
        }
        Polygon polygon = tencentMap.addPolygon(new PolygonOptions()
                .add(latLngs)
                .fillColor(0x220000FF)    //填充颜色
                .strokeColor(0xFF000000)  //边框颜色
                .strokeWidth(1.0f));      //边框宽度
        polygons.add(polygon);
    }

    /**
     * One click handler for all bound buttons, switching on the view id. Entries that need an
     * account stop early with checkLoginStatus, which also opens the login screen.
     */
    @OnClick({
            R.id.tv_personal_center,
            R.id.tv_my_green,
            R.id.tv_contact_service,
            R.id.tv_riding_instructions,
            R.id.btn_report,
            R.id.btn_scan,
            R.id.btn_bicycles,
            R.id.btn_stations,
            R.id.btn_location,
            R.id.btn_release,
            R.id.btn_parking,
            R.id.btn_pay,
    })
    public void OnBtnClick(View view) {
        switch (view.getId()) {
            case R.id.tv_personal_center:
                if (!checkLoginStatus()) {
                    return;
                }
                new XPopup.Builder(this.context)
                        .asCustom(new PagerDrawerPopup(this.context, this))
                        .show();
                break;
            case R.id.tv_my_green:
                Router.newIntent(this.context)
                        .to(ExternalWebPageActivity.class)
                        .launch();
                break;
            case R.id.tv_contact_service:
                if (!checkLoginStatus()) {
                    return;
                }
                Router.newIntent(this.context)
                        .to(CustomerServiceActivity.class)
                        .launch();
                break;
            case R.id.tv_riding_instructions:
                Router.newIntent(this.context)
                        .to(RidingKnowledgeActivity.class)
                        .launch();
                break;
            case R.id.btn_report:
                if (!checkLoginStatus()) {
                    return;
                }
                Router.newIntent(this.context)
                        .to(ReportActivity.class)
                        .launch();
                break;
            case R.id.btn_scan:
                // 相机权限检查
                if (!hasPermission(Manifest.permission.CAMERA)) {
                    // Without camera permission, the request goes out and the scan waits;
                    // doRequestPermissionsResult calls toScan once permission is granted.
                    MainActivity.this.requestPermission(CAMERA_CODE, Manifest.permission.CAMERA);
                    return;
                }

                // Camera permission is checked before login, so a guest may first be asked for the
                // permission and only then sent to log in.
                if (!checkLoginStatus()) {
                    return;
                }
                toScan();
                break;
            case R.id.btn_bicycles:
                // Switches to bicycle mode: clears station overlays, updates the button looks and
                // reloads bicycles around the stored map center.
                isBicycleBtn = true;

                if (pointMarker != null) {
                    pointMarker.remove();
                }

                removeAllCircle();
                removeAllPolygon();
                removeAllPMarker();

                btnBicycles.setSelected(true);
                btnBicycles.setTextColor(getResources().getColor(R.color.white));
                btnStations.setSelected(false);
                btnStations.setTextColor(getResources().getColor(R.color.gallery_dark_gray));
                getBicycles(latLng);

                break;
            // getStations does the mirror switch into station mode.
            case R.id.btn_stations:
                // 车站
                getStations();
                // 获取附近车站
                break;
            case R.id.btn_location:
                locate();
                break;
            // Asks for confirmation before returning the bike; toRelease then starts the Bluetooth
            // proximity check.
            case R.id.btn_release:
                new QMUIDialog.MessageDialogBuilder(MainActivity.this.context)
                        .setTitle("温馨提示")
                        .setMessage("感谢您的使用\n是否关锁还车")
                        .addAction("取消", (dialog, index) -> dialog.dismiss())
                        .addAction("确定", (dialog, index) -> {
                            toRelease(cycling);
                            dialog.dismiss();
                        })
                        .create(R.style.QMUI_Dialog)
                        .show();
                break;
            // Parks or resumes depending on the ride's status; toParkOrUnPark reads cycling, so a
            // ride must have been loaded first.
            case R.id.btn_parking:
                // 获取锁码
                toParkOrUnPark(cycling);
                break;
            case R.id.btn_pay:
                // The button text doubles as state: refreshTopBar writes the pay-now label for
                // unpaid rides and the acknowledge label otherwise. Changing either string breaks
                // this check.
                if (btnPay.getText().toString().equals("立即付款")){
                    new QMUIDialog.MessageDialogBuilder(MainActivity.this.context)
                            .setTitle("选择支付方式")
                            .setMessage("")
                            .addAction("取消", (dialog, index) -> dialog.dismiss())
                            .addAction("微信支付", (dialog, index) -> {
                                this.wxPayOrder(MainActivity.this.cycling.getId());
                                dialog.dismiss();
                            })
                            .addAction("支付宝支付", (dialog, index) -> {
                                this.aliPayOrder(MainActivity.this.cycling.getId());
                                dialog.dismiss();
                            })
                            .create(R.style.QMUI_Dialog)
                            .show();
                }else{
                    // For a ride already paid, the button only closes the pay panel and brings
                    // back the scan button.
                    llPayInfo.setVisibility(View.GONE);
                    btnScan.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Switches to station mode: bicycle markers are removed, the buttons restyled and areas loaded
     * around the stored center. Also called after a successful unlock or unpark.
     */
    private void getStations() {
        isBicycleBtn = false;
        if (pointMarker != null) {
            pointMarker.remove();
        }
        removeAllMarker();
        btnStations.setSelected(true);
        btnStations.setTextColor(getResources().getColor(R.color.white));
        btnBicycles.setSelected(false);
        btnBicycles.setTextColor(getResources().getColor(R.color.gallery_dark_gray));
        getAreas(latLng);
    }

    /**
     * Gets a signed Alipay order string from the server for the ride and passes it to payV2. An
     * empty body, or an error reading it, is dropped silently.
     */
    private void aliPayOrder(long cyclingId) {
        HttpMethods.getInstance().aliPayOrder(cyclingId, new CustomObserver<ResponseBody>(context) {
            @Override
            protected void onSuccess(ResponseBody responseBody) {
                try {
                    // ResponseBody.string() can be read only once, which is why the text is kept
                    // in a local variable.
                    String data = responseBody.string();
                    if (data != null && data.length() > 0){
                        payV2(data);
                    }
                }catch (Exception e){

                }
            }
        });
    }

    /**
     * 支付宝支付
     */
    public void payV2(String orderInfo) {
        // The Alipay PayTask call blocks until the payment UI finishes, so it runs on a new
        // thread, and the result map goes back to the main thread through pHandler.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(MainActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("msp", result.toString());

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                pHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Handler built while the activity is constructed on the main thread, so handleMessage runs
     * there and may touch views. On success it reloads the ride and swaps the pay panel for the
     * scan button.
     */
    @SuppressLint("HandlerLeak")
    private Handler pHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtil.showShortToastCenter("订单支付成功");
                        getCurrentCycling();
                        llPayInfo.setVisibility(View.GONE);
                        btnScan.setVisibility(View.VISIBLE);
                    } else {
                        ToastUtil.showShortToastCenter("订单支付失败" + resultInfo);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };


    /**
     * 微信支付
     */
    private void wxPayOrder(long cycleId) {
        HttpMethods.getInstance().wxPayOrder(AppConst.WECHAT_APPID, cycleId, new CustomObserver<WeiXinPay>(this.context) {
            @Override
            protected void onSuccess(WeiXinPay weiXinPay) {
                if (weiXinPay != null) {
                    pay(weiXinPay);
                }
            }
        });
    }

    /**
     * Copies the server-signed fields into a WeChat PayReq and sends it to the WeChat app; the
     * result arrives later as a WeiXin event. Without the app installed, only a toast is shown.
     */
    public void pay(WeiXinPay weiXinPay) {
        if (wxAPI.isWXAppInstalled()) {
            PayReq req = new PayReq();
            req.appId = weiXinPay.getAppId();
            req.nonceStr = weiXinPay.getNonceStr();
            req.packageValue = weiXinPay.getPackageValue();
            req.sign = weiXinPay.getSign();
            req.partnerId = weiXinPay.getPartnerId();
            req.prepayId = weiXinPay.getPrepayId();
            req.timeStamp = weiXinPay.getTimeStamp();
            wxAPI.registerApp(AppConst.WECHAT_APPID);//注册APPID
            wxAPI.sendReq(req);
        } else {
            ToastUtil.showShortToastCenter("您的设备未安装微信客户端");
        }
    }

    // WeiXin 支付回调
    @Subscribe
    public void onEventMainThread(WeiXin msg) {
        // No threadMode is given, so EventBus runs this on the thread that posts the event. Only
        // type 3 is handled, and the success branch matches the Alipay success path.
        Log.i("ansen", "收到eventbus请求 type:" + msg.getType());
        if (msg.getType() == 3) {
            // 支付结果回调
            if (msg.getErrCode() == BaseResp.ErrCode.ERR_OK) {
                ToastUtil.showShortToastCenter("订单支付成功");
                getCurrentCycling();
                llPayInfo.setVisibility(View.GONE);
                btnScan.setVisibility(View.VISIBLE);
            } else {
                ToastUtil.showShortToastCenter("订单支付失败");
            }
        }
    }

    /**
     * Latest successful location fix, in map coordinates, stored by MyLocationSource. Null until
     * the first fix, and every flow that needs a position checks it first.
     */
    TencentLocation tencentLocation;

    /**
     * Connects the Tencent location service to the map's location layer: the map calls activate
     * and deactivate, and each fix is both forwarded to the map and stored in the outer
     * tencentLocation.
     */
    class MyLocationSource implements LocationSource, TencentLocationListener {

        private Context mContext;

        private LocationSource.OnLocationChangedListener mChangedListener;

        private TencentLocationManager locationManager;
        private TencentLocationRequest locationRequest;

        MyLocationSource(Context context) {
            mContext = context;
            locationManager = TencentLocationManager.getInstance(mContext);
            // Asks for an update every 1000 ms, allowing cached and direction data;
            // setIndoorLocationMode(true) is called twice with the same value.
            locationRequest = TencentLocationRequest.create()
                    .setInterval(1000)
                    .setRequestLevel(4)
                    .setIndoorLocationMode(true)
                    .setAllowCache(true)
                    .setAllowDirection(true)
                    .setIndoorLocationMode(true);
        }

        @Override
        public void activate(OnLocationChangedListener onLocationChangedListener) {
            mChangedListener = onLocationChangedListener;
            // A non-zero return means the request failed; codes 1 to 3 write a reason into the
            // activity title, and other codes are only logged.
            int error = locationManager.requestLocationUpdates(locationRequest, this);

            LogUtil.e("errStr===>" + error);

            switch (error) {
                case 1: {
                    // 设备缺少使用腾讯定位服务需要的基本条件
                    MainActivity.this.setTitle("设备缺少使用腾讯定位服务需要的基本条件");
                    break;
                }
                case 2: {
                    // manifest 中配置的 key 不正确
                    MainActivity.this.setTitle("manifest 中配置的 key 不正确");
                    break;
                }
                case 3: {
                    // 自动加载libtencentloc.so失败
                    MainActivity.this.setTitle("自动加载libtencentloc.so失败");
                    break;
                }
            }
        }

        /**
         * Stops updates and drops all references; after this, onPause and onResume on this object
         * would hit null fields.
         */
        @Override
        public void deactivate() {
            locationManager.removeUpdates(this);

            mContext = null;
            locationManager = null;
            locationRequest = null;
            mChangedListener = null;
        }

        public void onPause() {
            locationManager.removeUpdates(this);
        }

        public void onResume() {
            locationManager.requestLocationUpdates(locationRequest, this);
        }

        /**
         * Only successful fixes with an active map listener are used. Provider, coordinates,
         * accuracy and direction are copied into a platform Location for the map.
         */
        @Override
        public void onLocationChanged(TencentLocation tencentLocation, int error, String reason) {
            if (error == TencentLocation.ERROR_OK && mChangedListener != null) {
                MainActivity.this.tencentLocation = tencentLocation;
                // 定位成功
                Location lc = new Location(tencentLocation.getProvider());
                // 设置坐标
                lc.setLatitude(tencentLocation.getLatitude());
                lc.setLongitude(tencentLocation.getLongitude());
                lc.setAccuracy(tencentLocation.getAccuracy());

                lc.setBearing((float) tencentLocation.getDirection());
                mChangedListener.onLocationChanged(lc);

                // The first good fix centers the camera and loads nearby data once.
                if (!hasInitMoveCamera) {
                    locate();
                    hasInitMoveCamera = true;
                }
            }
        }

        @Override
        public void onStatusUpdate(String name, int status, String desc) {

        }

    }

    /**
     * Centers the camera on the last fix, keeping the current zoom and passing 0 for the other two
     * angles, then reloads nearby data for the current mode. Without a fix it does nothing.
     */
    private void locate() {
        if (tencentLocation != null) {
            latLng.latitude = tencentLocation.getLatitude();
            latLng.longitude = tencentLocation.getLongitude();
            tencentMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(
                    latLng, tencentMap.getCameraPosition().zoom, 0.0f, 0.0f)));

            if (isBicycleBtn) {
                getBicycles(latLng);
            } else {
                getAreas(latLng);
            }
        }
    }

    /**
     * Sends a guest to the login screen with a toast and returns false, so callers can stop with a
     * single check.
     */
    private boolean checkLoginStatus() {
        if (!AppConst.ISLOGIN) {
            ToastUtil.showShortToastCenter("请先登录");
            Router.newIntent(context)
                    .to(LoginActivity.class)
                    .launch();
        }
        return AppConst.ISLOGIN;
    }

    /**
     * Resets the command type to INITIAL so a later unlock result counts as the start of a ride.
     * The scanner opens only when the server answers true; false or null does nothing.
     */
    private void toScan() {
        setCurrentCmdType(INITIAL);
        HttpMethods.getInstance().isUserValid(new CustomObserver<Boolean>(this.context) {
            @Override
            protected void onSuccess(Boolean result) {
                if (result != null) {
                    if (result) {
                        openCapture();
                    }
                }
            }
        });
    }

    /**
     * Converts the map center to the server's coordinates with gcj_To_Gps84 before the query. The
     * list is replaced before the markers are drawn so marker tags line up with it.
     */
    private void getBicycles(LatLng latLng) {
        GPSBean gcj02latLng = LocationUtil.gcj_To_Gps84(latLng.latitude, latLng.longitude);

        // A null context is passed to CustomObserver for these background map queries, unlike the
        // user-started requests.
        HttpMethods.getInstance().getBicycles(gcj02latLng.getLon(), gcj02latLng.getLat(), 100000, new CustomObserver<BasePageBean<Bicycle>>(null) {
            @Override
            protected void onSuccess(BasePageBean<Bicycle> basePageBean) {
                if (basePageBean != null) {
                    List<Bicycle> bicycleList = basePageBean.getData();
                    bicycles.clear();
                    bicycles.addAll(bicycleList);
                    addMarker(bicycleList);
                }
            }
        });
    }

    /**
     * Same conversion as getBicycles; a null area list leaves the current overlays on the map.
     */
    private void getAreas(LatLng latLng) {
        GPSBean gcj02latLng = LocationUtil.gcj_To_Gps84(latLng.latitude, latLng.longitude);

        HttpMethods.getInstance().getAreas(gcj02latLng.getLon(), gcj02latLng.getLat(), 100000, new CustomObserver<List<AreaConfig>>(null) {
            @Override
            protected void onSuccess(List<AreaConfig> areas) {
                if (areas != null) {
                    addArea(areas);
                }
            }
        });
    }

    /**
     * Shows the announcement bar only for non-empty text; null, empty text or a failed request
     * hide it. Selecting the text view is what onShow and onDismiss later switch off and on.
     */
    private void getAnnouncements() {
        HttpMethods.getInstance().getAnnouncements(0, new CustomObserver<AnnouncementBean>(this.context) {
            @Override
            protected void onSuccess(AnnouncementBean result) {
                if (result != null) {
                    if (result.getText() != null && result.getText().length() > 0) {
                        llStv.setVisibility(View.VISIBLE);
                        stvMain.setSelected(true);
                        stvMain.setText(result.getText());
                    } else {
                        llStv.setVisibility(View.GONE);
                    }
                } else {
                    llStv.setVisibility(View.GONE);
                }
            }

            @Override
            protected void onFailure(Throwable e) {
                super.onFailure(e);
                llStv.setVisibility(View.GONE);
            }
        });
    }

    // 自定义样式扫描界面
    public void openCapture() {
        // Opens the scanner with request code 18, so onActivityResult treats its result as a
        // bicycle lookup.
        Intent openCameraIntent = new Intent(this.context, CustomCaptureActivity.class);
        openCameraIntent.putExtra(KEY_TITLE, "扫描二维码");
        openCameraIntent.putExtra(KEY_IS_CONTINUOUS, false);
        ActivityCompat.startActivityForResult(this.context, openCameraIntent, REQUEST_CODE_SCAN_FOR_BARCODE, null);
    }

    /**
     * Loads the ride in progress, if any. A null ride leaves the panels and the cycling field as
     * they were.
     */
    private void getCurrentCycling() {
        HttpMethods.getInstance().getCurrentCycling(new CustomObserver<Cycling>(this.context) {
            @Override
            protected void onSuccess(Cycling cycling) {
                if (cycling != null) {
                    MainActivity.this.cycling = cycling;
                    refreshTopBar(cycling);
                }
            }
        });
    }

    /**
     * While the drawer is open the announcement text is deselected, and onDismiss selects it
     * again.
     */
    @Override
    public void onShow() {
        stvMain.setSelected(false);
    }

    @Override
    public void onDismiss() {
        stvMain.setSelected(true);
    }

    // ##############自动回调##################

    @Override
    public void doRequestPermissionsResult(int requestCode, @NonNull int[] grantResults) {
        // Only the camera code is handled; grantResults is read at index 0 because the camera
        // request asks for one permission.
        if (requestCode == CAMERA_CODE) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                toScan();
            } else {
                DialogUtil.showDialogForError(this.context, "相机权限请求失败，您需要到设置中打开相机权限才能扫描二维码。");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A bicycle scan strips a fixed URL prefix when present, so only the trailing code is sent
        // to getBicycleByImageHash; a code without the prefix is sent unchanged.
        if (requestCode == REQUEST_CODE_SCAN_FOR_BARCODE) {
            //处理扫描结果
            if (resultCode == RESULT_OK) {
                if (null != data) {
                    // A null result shows a toast; a cancelled scan or null data does nothing.
                    String result = data.getStringExtra("SCAN_RESULT");
                    if (result == null){
                        ToastUtil.showLongToastCenter("扫码识别出现问题");
                        return;
                    }
                    if (result.contains("https://mp.weixin.qq.com/a/~~")) {
                        result = result.replace("https://mp.weixin.qq.com/a/~~", "");
                    }
                    getBicycleByImageHash(result);
                }
            }
        } else if (requestCode == REQUEST_CODE_SCAN_FOR_IMAGEHASH) {
            // The fallback return scan must match the image hash of the bicycle in the current
            // ride before releaseRq sends the return request.
            if (resultCode == RESULT_OK) {
                if (null != data) {
                    String result = data.getStringExtra("SCAN_RESULT");
                    if (result == null){
                        ToastUtil.showLongToastCenter("扫码识别出现问题");
                        return;
                    }
                    if (result.equals(cycling.getBicycle().getImgHash())) {
                        // 相同
                        releaseRq();
                    } else {
                        ToastUtil.showLongToastCenter("不是骑行车辆");
                    }
                }
            }
        }
    }

    /**
     * A missing location service counts as GPS off.
     */
    private boolean checkGPSIsOpen() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return false;
        }
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * 检测权限
     */
    private void checkPermissions() {
        // Runs on every onResume: Bluetooth must exist and be on, or only a toast is shown. Fine
        // location is then either handled in onPermissionGranted or requested with code 2.
        if (BluetoothAdapter.getDefaultAdapter() == null) {
            ToastUtil.showLongToast(getString(R.string.not_support_blue));
            return;
        }
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            ToastUtil.showLongToast(getString(R.string.please_open_blue));
            return;
        }

        String[] needPermissions = new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION
        };

        // 判断是否具有权限
        List<String> deniedPermissions = new ArrayList<>();
        // Granted permissions are handled at once and denied ones are gathered into a single
        // request.
        for (String permission : needPermissions) {
            if (ContextCompat.checkSelfPermission(this, permission)
                    == PackageManager.PERMISSION_GRANTED) {
                onPermissionGranted(permission);
            } else {
                deniedPermissions.add(permission);
            }
        }

        if (!deniedPermissions.isEmpty()) {
            String[] deniedPermissionArray = deniedPermissions.toArray(new String[deniedPermissions.size()]);
            ActivityCompat.requestPermissions(this, deniedPermissionArray, REQUEST_CODE_PERMISSION_LOCATION);
        }
    }

    /**
     * 授权成功 相关业务处理
     *
     */
    private void onPermissionGranted(String permission) {
        // With fine location granted on Android M or later, GPS being off opens a dialog that
        // cannot be dismissed: cancel finishes this activity, settings opens the location-source
        // screen.
        switch (permission) {
            case Manifest.permission.ACCESS_FINE_LOCATION:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                        !checkGPSIsOpen()) {
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.notifyTitle)
                            .setMessage(R.string.gpsNotifyMsg)
                            .setNegativeButton(R.string.cancel,
                                    (dialog, which) -> finish())
                            .setPositiveButton(R.string.setting,
                                    (dialog, which) -> {
                                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                        startActivityForResult(intent, REQUEST_CODE_OPEN_GPS);
                                    })
                            .setCancelable(false)
                            .show();

                }
                break;
        }
    }

    /**
     * onStart, onResume, onPause, onStop, onRestart and onDestroy each forward the lifecycle to
     * MapView as the map SDK expects.
     */
    @Override
    protected void onStart() {
        super.onStart();
        mMapView.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 初始化蓝牙配置
        BleManager.getInstance().init(getApplication());
        // BleManager is set up again on every resume and torn down on every pause, so any lock
        // flow in progress ends when the screen leaves the foreground. One reconnect try after
        // 5000 ms, a 20000 ms connect timeout, 5000 ms per operation.
        BleManager.getInstance()
                .enableLog(true)
                .setReConnectCount(1, 5000)
                .setConnectOverTime(20000)
                .setOperateTimeout(5000);

        // The permission and GPS check runs again on each resume, including after returning from
        // the settings screen.
        checkPermissions();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
        // Disconnecting before destroy releases any lock connection left open.
        BleManager.getInstance().disconnectAllDevice();
        BleManager.getInstance().destroy();
    }

    @Override
    protected void onDestroy() {
        // Removes this activity from RxBus and, after the superclass call, from EventBus, so no
        // event reaches a destroyed screen.
        RxBus.getInstance().unRegister(this);
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        mMapView.onDestroy();
        BleManager.getInstance().disconnectAllDevice();
        BleManager.getInstance().destroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mMapView.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        mMapView.onRestart();
    }

    //----------------------------扫码开锁------------------------------
    /**
     * 搜索符合条件的设备
     */
    final void setScanRule(String bluetoothSerialNo) {
        // Limits scans to devices named after the bicycle's serial, passing true as FastBle's
        // fuzzy-match flag, with a 10000 ms scan timeout. It must be called before
        // toConnectBluetooth, which uses the rule set here.
        BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
                .setDeviceName(true, bluetoothSerialNo)   // 只扫描指定广播名的设备
                .setScanTimeOut(10000)              // 扫描超时时间
                .build();
        BleManager.getInstance().initScanRule(scanRuleConfig);
    }

    /**
     * Scans for the lock, connects, and either hands off to the return flow or enables
     * notifications and sends the stored command. connectCheckRunnable calls this again on its
     * first two ticks.
     */
    final void toConnectBluetooth() {
        // Dropping old connections first makes a retry start a clean connection instead of
        // stacking onto a half-open one.
        BleManager.getInstance().disconnectAllDevice();
        BleManager.getInstance().scanAndConnect(new BleScanAndConnectCallback() {
            @Override
            public void onScanStarted(boolean success) {
                LogUtil.e("开始扫描");
            }


            @Override
            public void onScanning(BleDevice bleDevice) {
                LogUtil.e("已找到设备，开始连接");
            }

            @Override
            public void onScanFinished(BleDevice scanResult) {
                // A null result means no matching lock was found before the scan timeout, so the
                // user is told to move closer.
                if (scanResult != null) {
                    LogUtil.e("扫描结束");
                } else {
                    ToastUtil.showShortToast("未找到车辆，请确认是否已经在车辆旁边，并将手机尽量靠近车锁！");
                }
            }

            @Override
            public void onStartConnect() {
                LogUtil.e("正在连接设备");
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                LogUtil.e("设备连接失败");
            }

            @SuppressLint({"SetTextI18n", "ResourceAsColor"})
            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt bluetoothGatt, int colorSchemeColors) {
                LogUtil.e("设备连接成功");
                // 先取消掉连接超时检查
                mHandler.removeCallbacks(connectCheckRunnable);
                // In the return flow, connecting proves the phone is beside the bike: the timeout
                // check is already stopped, the dialog closes and releaseRq asks the server for
                // the return password. No characteristic is touched.
                if (flag == 1) {
                    flag = 0;
                    progressDialog.cancel();
                    releaseRq();
                    return;
                }
                // Saved for sendCmd, which writes the command to this device.
                mbleDevice = bleDevice;
                List<BluetoothGattService> gattServices = bluetoothGatt.getServices();
                for (BluetoothGattService bluetoothGattService : gattServices) {
                    // Service and characteristic UUIDs are compared as uppercase strings, because
                    // UUID.toString gives lowercase.
                    if (bluetoothGattService.getUuid().toString().toUpperCase().equals("6E400001-B5A3-F393-E0A9-E50E24DCCA9E")) {
                        Log.e("serviceUUID", bluetoothGattService.getUuid().toString());
                        //得到该service的所有的特性
                        List<BluetoothGattCharacteristic> characteristics = bluetoothGattService.getCharacteristics();
                        for (BluetoothGattCharacteristic bluetoothGattCharacteristic : characteristics) {
                            if (bluetoothGattCharacteristic.getUuid().toString().toUpperCase().equals("6E400003-B5A3-F393-E0A9-E50E24DCCA9E")) {
                                // Subscribes to notifications on the lock's reply characteristic;
                                // the command is sent only after the subscription succeeds, so the
                                // reply can't be missed.
                                BleManager.getInstance().notify(
                                        bleDevice,
                                        bluetoothGattCharacteristic.getService().getUuid().toString(),
                                        bluetoothGattCharacteristic.getUuid().toString(),
                                        new BleNotifyCallback() {

                                            @Override
                                            public void onNotifySuccess() {
                                                LogUtil.e("notify打开成功");
                                                // Starts the resend loop: one send now and a check
                                                // every 1000 ms. Ticks 1 and 2 resend and tick 3
                                                // disconnects, so there are at most three sends if
                                                // no reply comes.
                                                count = 0;
                                                sHandler.postDelayed(sendCmdRunnable, 1000);
                                                sendCmd();
                                            }

                                            @Override
                                            public void onNotifyFailure(BleException exception) {
                                                LogUtil.e("notify打开失败，原因：" + exception.toString());
                                            }

                                            @Override
                                            public void onCharacteristicChanged(byte[] data) {
                                                LogUtil.e("车锁响应：" + HexUtil.formatHexString(bluetoothGattCharacteristic.getValue(), true));
                                                // The first reply ends the attempt: the dialog
                                                // closes, the WebSocket closes, the lock disconnects
                                                // and resending stops, whatever the reply holds.
                                                progressDialog.cancel();
                                                // 关闭websocket
                                                if (webSocketHandler != null) {
                                                    webSocketHandler.close();
                                                }
                                                BleManager.getInstance().disconnectAllDevice();
                                                sHandler.removeCallbacks(sendCmdRunnable);
                                                // Only replies of six or more bytes are read, so
                                                // index 5 exists. Byte 3 equal to 0x04 with byte 5
                                                // equal to 0x01 goes to notifyUnlock, and byte 3
                                                // equal to 0x10 with byte 5 equal to 0x01 goes to
                                                // notifyLock. Any other reply is ignored after
                                                // teardown.
                                                if (data.length > 5) {
                                                    if (data[3] == (byte) 0x04) {
                                                        if (data[5] == (byte) 0x01) {
                                                            LogUtil.e("蓝牙开锁成功");
                                                            notifyUnlock();
                                                        }
                                                    } else if (data[3] == (byte) 0x10) {
                                                        if (data[5] == (byte) 0x01) {
                                                            LogUtil.e("蓝牙关锁成功");
                                                            notifyLock();
                                                        }
                                                    }
                                                }
                                            }
                                        });
                            }
                        }
                    }
                }
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status) {
                LogUtil.e("设备连接断开");
            }
        });
    }

    /**
     * Which Bluetooth command sendCmd writes: 0 sends unlock, 1 sends lock, any other value sends
     * nothing. toPark stores PARKING, whose value is 1.
     */
    int type;

    /**
     * Takes the second '|'-separated field of the stored password, so "x|y" sends "y"; the
     * password needs at least one '|' with text after it. Called from onNotifySuccess and
     * sendCmdRunnable.
     */
    private void sendCmd() {
        String password = cyclingVO.getPassword().split("\\|")[1];
        switch (type) {
            case 0:
                BleSendMsgUtils.send_unlock(mbleDevice, password, "0");
                break;
            case 1:
                BleSendMsgUtils.send_lock(mbleDevice, password, "0");
                break;
        }
    }


    /**
     * 骑行中的轮询
     */
    final Handler tHandler = new Handler();
    /**
     * Updates the riding-time text every second with the time from the ride's start to now. It
     * reposts itself, and only refreshTopBar removes it, before possibly starting it again.
     */
    Runnable ridingTimeRunnable = new Runnable() {
        @SuppressLint("SimpleDateFormat")
        @Override
        public void run() {
            Date date = new Date(System.currentTimeMillis());
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String strNowDate = formatter.format(date);

            // The difference runs from the ride's start time to now, both as "yyyy-MM-dd HH:mm:ss"
            // strings.
            tvCyclingRidingTime.setText(ToolUtils.dateTimeDifference(TimestampUtils.format(cycling.getStartTime(), true), strNowDate));
            // Reposting from inside run keeps a single repeating loop; a second post without
            // removeCallbacks would run two loops.
            tHandler.postDelayed(this, 1000);
        }
    };


    /**
     * 开锁
     */
    final void toOpen(Bicycle bicycle) {
        // Starts a ride: INITIAL makes a later unlock confirmation call occupied and a failure
        // call unoccupied.
        currentCmdType = INITIAL;
        // The start request needs the user's position, so without a fix it stops with a toast.
        if (tencentLocation == null) {
            ToastUtil.showLongToast("定位失败。");
            return;
        }
        GPSBean gpsBean = LocationUtil.gcj_To_Gps84(tencentLocation.getLatitude(), tencentLocation.getLongitude());
        // The first step fetches the unlock password, which also sets cyclingVO, cycling and
        // bicycle; everything in accept depends on those fields.
        getInitialPwd(bicycle.getSerialNo(), gpsBean.getLon(), gpsBean.getLat(), new CustomConsumer<CyclingVO>() {
            @Override
            void accept(CyclingVO cycling) {
                // Order matters here: dialog, command type, scan rule, then the timeout check and
                // the first connection, so every retry uses the right rule and command.
                progressDialog = ProgressDialog.show(MainActivity.this.context, "", "请稍候...");
                type = 0;
                setScanRule(cyclingVO.getBicycle().getSerialNo());
                // 连接超时
                count = 0;
                // The first check runs 1000 ms after the first connection attempt;
                // onConnectSuccess cancels it.
                mHandler.postDelayed(connectCheckRunnable, 1000);
                toConnectBluetooth();
                // socket 询查开锁结果
                toConnectWebSocket(cycling, new CustomConsumer<CyclingVO>() {
                    @Override
                    void accept(CyclingVO cycling) {
                        unlock(cycling.getCycling().getId());
                    }
                });
            }
        });
    }

    /**
     * Handler for connectCheckRunnable, on the main thread, so its runnable can show the scanner
     * and touch the dialog.
     */
    final Handler mHandler = new Handler();
    /**
     * Connection watchdog on count: ticks 1 and 2, 1000 ms apart, start a new connection each;
     * tick 3 gives up. For example, a lock that never answers gets three connection attempts in
     * total, counting the first from the flow.
     */
    Runnable connectCheckRunnable = new Runnable() {
        public void run() {
            LogUtil.e(count + "---每隔1s循环执行run方法");
            count++;
            // Only ticks 1 and 2 repost, so tick 3 is the last unless the flow resets count.
            if (count == 1 || count == 2) {
                toConnectBluetooth();
                mHandler.postDelayed(this, 1000);
            }
            if (count == 3) {
                BleManager.getInstance().disconnectAllDevice();
                mHandler.removeCallbacks(connectCheckRunnable);
                // 结束就直接去扫码
                if (flag == 1) {
                    // In the return flow a failed connection falls back to scanning the bike's
                    // code with request code 19, so the bike can still be returned without
                    // Bluetooth.
                    flag = 0;
                    progressDialog.cancel();
                    Intent openCameraIntent = new Intent(context, CustomCaptureActivity.class);
                    openCameraIntent.putExtra(KEY_TITLE, "扫描二维码");
                    openCameraIntent.putExtra(KEY_IS_CONTINUOUS, false);
                    ActivityCompat.startActivityForResult(context, openCameraIntent, REQUEST_CODE_SCAN_FOR_IMAGEHASH, null);
                }
            }
        }
    };

    /**
     * Handler for sendCmdRunnable, also on the main thread.
     */
    final Handler sHandler = new Handler();
    /**
     * Resends the command on ticks 1 and 2 and disconnects on tick 3. It shares count with the
     * watchdog, so onNotifySuccess resets count before starting it.
     */
    Runnable sendCmdRunnable = new Runnable() {
        public void run() {
            count++;
            if (count == 1 || count == 2) {
                sendCmd();
                sHandler.postDelayed(this, 1000);
            }
            if (count == 3) {
                BleManager.getInstance().disconnectAllDevice();
                sHandler.removeCallbacks(sendCmdRunnable);
            }
        }
    };

    /**
     * Status 1 (riding) asks for confirmation and parks; status 2 (parked) resumes at once; any
     * other status does nothing.
     */
    private void toParkOrUnPark(Cycling cycling) {
        if (cycling.getStatus() == 1) {
            new QMUIDialog.MessageDialogBuilder(MainActivity.this.context)
                    .setTitle("温馨提醒")
                    .setMessage("临时停车将会正常计费，是否确认临时停车？")
                    .addAction("取消", (dialog, index) -> dialog.dismiss())
                    .addAction("确定", (dialog, index) -> {
                        toPark(cycling);
                        dialog.dismiss();
                    })
                    .create(R.style.QMUI_Dialog)
                    .show();
        } else if (cycling.getStatus() == 2) {
            toUnPark(cycling);
        }
    }

    /**
     * Temporary parking: the lock command uses PARKING so a lock result calls park. Without a fix,
     * 0.0 is sent for both coordinates.
     */
    private void toPark(Cycling cycling) {
        currentCmdType = PARKING;
        double longitude = 0, latitude = 0;
        if (tencentLocation != null) {
            GPSBean gpsBean = LocationUtil.gcj_To_Gps84(tencentLocation.getLatitude(), tencentLocation.getLongitude());
            longitude = gpsBean.getLon();
            latitude = gpsBean.getLat();
        }
        getCyclingPwd("PARKING", cycling.getId(), longitude, latitude, new CustomConsumer<CyclingVO>() {
            @Override
            void accept(CyclingVO cycling) {
                progressDialog = ProgressDialog.show(MainActivity.this.context, "", "请稍候...");
                // PARKING has the value 1, so sendCmd writes a lock command here.
                type = PARKING;
                setScanRule(cyclingVO.getBicycle().getSerialNo());
                // 连接超时
                count = 0;
                mHandler.postDelayed(connectCheckRunnable, 1000);
                toConnectBluetooth();
                // socket 询查关锁结果
                toConnectWebSocket(cycling, new CustomConsumer<CyclingVO>() {
                    @Override
                    void accept(CyclingVO cycling) {
                        lock(cycling.getCycling().getId());
                    }
                });
            }
        });
    }

    /**
     * Resume after parking: UNPARKING makes an unlock result call unpark. Null coordinates are
     * passed, so no position is sent.
     */
    private void toUnPark(Cycling cycling) {
        currentCmdType = UNPARKING;
        getCyclingPwd("UNPARKING", cycling.getId(), null, null, new CustomConsumer<CyclingVO>() {
            @Override
            void accept(CyclingVO cycling) {
                progressDialog = ProgressDialog.show(MainActivity.this.context, "", "请稍候...");
                // Type 0 makes sendCmd write an unlock command.
                type = 0;
                setScanRule(cyclingVO.getBicycle().getSerialNo());
                // 连接超时
                count = 0;
                mHandler.postDelayed(connectCheckRunnable, 1000);
                toConnectBluetooth();
                // socket 询查开锁结果
                toConnectWebSocket(cycling, new CustomConsumer<CyclingVO>() {
                    @Override
                    void accept(CyclingVO cycling) {
                        unlock(cycling.getCycling().getId());
                    }
                });
            }
        });
    }

    /**
     * 关锁还车
     */
    final void toRelease(Cycling cycling) {
        // Return flow: flag 1 makes a Bluetooth connection call releaseRq and a timeout open the
        // image-hash scanner. No command type is set here; releaseRq sets RELEASE.
        flag = 1;
        progressDialog = ProgressDialog.show(this.context, "", "请稍候...");
        // The scan rule comes from the ride's bicycle, so cycling must be loaded before the return
        // button is used.
        setScanRule(cycling.getBicycle().getSerialNo());
        // Resets the shared counter so the watchdog gets its full three ticks.
        count = 0;
        // 连接超时
        mHandler.postDelayed(connectCheckRunnable, 1000);
        toConnectBluetooth();
    }

    /**
     * Asks for the return password with the current position, which needs a location fix.
     * CyclingVoConsumer receives the response after the shared ride fields are updated.
     */
    private void releaseRq() {
        currentCmdType = RELEASE;
        if (tencentLocation == null) {
            ToastUtil.showLongToast("定位失败，请重新尝试。");
            return;
        }
        GPSBean gpsBean = LocationUtil.gcj_To_Gps84(tencentLocation.getLatitude(), tencentLocation.getLongitude());
        double longitude = gpsBean.getLon();
        double latitude = gpsBean.getLat();

        getCyclingPwd("RELEASE", cycling.getId(), longitude, latitude, new CyclingVoConsumer(this));
    }

    /**
     * 建立websocket连接
     */
    private WebSocketHandler webSocketHandler;

    /**
     * Connects to the status WebSocket with the stored token as a Bearer header. When the socket
     * opens, the consumer runs, so the server command is sent only once status messages can
     * arrive.
     */
    final void toConnectWebSocket(CyclingVO data, CustomConsumer<CyclingVO> consumer) {
        // WebSocketHandler.getInstance gives back the handler for the URL; the callback is
        // replaced on each call, so only the latest flow receives messages.
        webSocketHandler = WebSocketHandler.getInstance(AppConst.getWebSocketUrl());

        Map<String, String> headers = new HashMap<>();
        String authorization = "Bearer " + PreferencesUtil.getString(this.context, PreferencesUtil.ACCESS_TOKEN);
        headers.put("Authorization", authorization);

        // Every callback other than onOpen cancels the progress dialog, so a socket error or close
        // also ends the wait.
        WebSocketHandler.WebSocketCallBack webSocketCallBack = new WebSocketHandler.WebSocketCallBack() {
            @Override
            protected void onOpen() {
                if (consumer != null) {
                    consumer.accept(data);
                }
            }

            @Override
            protected void onMessage(String text) {

                // Any message closes the dialog, even one ignored by the checks below.
                progressDialog.cancel();

                // Expects an object such as {"type":"status","data":1}. A null object, a missing
                // field or a type other than "status" is ignored.
                JsonObject object = gson.fromJson(text, JsonObject.class);

                if (object == null) {
                    return;
                }

                JsonElement typeElement = object.get("type");

                if (typeElement == null) {
                    return;
                }

                String type = typeElement.getAsString();

                if (type.equals("status")) {
                    JsonElement dataElement = object.get("data");
                    if (dataElement == null) {
                        return;
                    }
                    int status = dataElement.getAsInt();

                    // Status 1 is routed as unlocked, 2 as locked, and every other value as
                    // failed; the command type then picks the server call.
                    if (status == 1) {
                        // 开锁
                        notifyUnlock();
                    } else if (status == 2) {
                        // 关锁
                        notifyLock();
                    } else {
                        notifyFailed();
                    }
                }
            }

            @Override
            protected void onConnectError(Throwable t) {
                progressDialog.cancel();
            }

            @Override
            protected void onClose() {
                progressDialog.cancel();
            }
        };
        webSocketHandler.setWebSocketCallBack(webSocketCallBack);
        webSocketHandler.connect(headers);
    }

    /**
     * After an unlock, INITIAL confirms the new ride with occupied and UNPARKING confirms resuming
     * with unpark; other types do nothing.
     */
    private void notifyUnlock() {
        if (currentCmdType == INITIAL) {
            occupied(cycling.getId());
        } else if (currentCmdType == UNPARKING) {
            unpark(cycling.getId());
        }
    }

    /**
     * After a lock, PARKING confirms the stop with park and RELEASE finishes the ride with
     * release, sending the position or 0.0, 0.0 without a fix.
     */
    private void notifyLock() {
        if (currentCmdType == PARKING) {
            park(cycling.getId());
        } else if (currentCmdType == RELEASE) {
            if (tencentLocation != null) {
                GPSBean gpsBean = LocationUtil.gcj_To_Gps84(tencentLocation.getLatitude(), tencentLocation.getLongitude());
                double longitude = gpsBean.getLon();
                double latitude = gpsBean.getLat();
                release(cycling.getId(), longitude, latitude);
            } else {
                release(cycling.getId(), 0.0, 0.0);
            }
        }
    }

    /**
     * A failed start frees the bike with unoccupied; other failed commands only show a retry
     * message.
     */
    private void notifyFailed() {
        if (currentCmdType == INITIAL) {
            unoccupied(cycling.getId());
        } else {
            ToastUtil.showShortToastCenter("出了点小问题，请您再试一次或联系客服。");
        }
    }

    /**
     * Looks up the scanned code; BicycleObserver handles the response with this activity and
     * context.
     */
    private void getBicycleByImageHash(String imageHash) {
        HttpMethods.getInstance().getBicycleByImageHash(imageHash, false, new BicycleObserver(this, this.context));
    }

    /**
     * Fetches the start-of-ride password for a bicycle serial and position, passing 0 as the first
     * argument. A non-null response replaces cyclingVO, cycling and bicycle before the consumer
     * runs; null shows a toast and stops the flow.
     */
    private void getInitialPwd(String serialNo, double lon, double lat, CustomConsumer<CyclingVO> consumer) {
        HttpMethods.getInstance().getBicyclePwd(0, serialNo, lon, lat, new CustomObserver<CyclingVO>(this.context) {
            @Override
            protected void onSuccess(CyclingVO data) {
                if (data != null) {
                    // The three fields are set before the consumer so setScanRule and sendCmd read
                    // the new ride's data.
                    MainActivity.this.cyclingVO = data;
                    MainActivity.this.cycling = MainActivity.this.cyclingVO.getCycling();
                    MainActivity.this.bicycle = MainActivity.this.cyclingVO.getBicycle();
                    if (consumer != null) {
                        consumer.accept(MainActivity.this.cyclingVO);
                    }
                } else {
                    ToastUtil.showLongToast("出现问题");
                }
            }
        });
    }

    /**
     * Same as getInitialPwd, but for a ride that already exists, with the command name as text;
     * boxed coordinates allow null when no position is sent.
     */
    private void getCyclingPwd(String command, long cyclingId, Double lon, Double lat, CustomConsumer<CyclingVO> consumer) {
        HttpMethods.getInstance().getCyclingPwd(command, cyclingId, lon, lat, new CustomObserver<CyclingVO>(this.context) {
            @Override
            protected void onSuccess(CyclingVO data) {
                if (data != null) {
                    MainActivity.this.cyclingVO = data;
                    MainActivity.this.cycling = MainActivity.this.cyclingVO.getCycling();
                    MainActivity.this.bicycle = MainActivity.this.cyclingVO.getBicycle();
                    if (consumer != null) {
                        consumer.accept(MainActivity.this.cyclingVO);
                    }
                } else {
                    ToastUtil.showLongToast("出现问题");
                }
            }
        });
    }

    /**
     * Confirms a started ride. On success the riding panel shows and the map switches to stations.
     */
    private void occupied(long cycleId) {
        HttpMethods.getInstance().occupied(cycleId, new CustomObserver<Cycling>(this.context) {
            @Override
            protected void onSuccess(Cycling cycling) {
                if (cycling != null) {
                    refreshTopBar(cycling);

                    // unpark also ends in getStations, so after unlocking the map switches to
                    // station mode.
                    getStations();
                }
            }
        });
    }

    /**
     * unoccupied, lock, unlock, park and release each send one server call and show the returned
     * ride with refreshTopBar; a null ride leaves the screen unchanged.
     */
    private void unoccupied(long cycleId) {
        HttpMethods.getInstance().unoccupied(cycleId, new CustomObserver<Cycling>(this.context) {
            @Override
            protected void onSuccess(Cycling cycling) {
                if (cycling != null) {
                    refreshTopBar(cycling);
                }
            }
        });
    }

    final void lock(long cycleId) {
        HttpMethods.getInstance().lock(cycleId, new CustomObserver<Cycling>(this.context) {
            @Override
            protected void onSuccess(Cycling cycling) {
                if (cycling != null) {
                    refreshTopBar(cycling);
                }
            }
        });
    }

    private void unlock(long cycleId) {
        HttpMethods.getInstance().unlock(cycleId, new CustomObserver<Cycling>(this.context) {
            @Override
            protected void onSuccess(Cycling cycling) {
                if (cycling != null) {
                    refreshTopBar(cycling);
                }
            }
        });
    }

    private void park(long cycleId) {
        HttpMethods.getInstance().park(cycleId, new CustomObserver<Cycling>(this.context) {
            @Override
            protected void onSuccess(Cycling cycling) {
                if (cycling != null) {
                    refreshTopBar(cycling);
                }
            }
        });
    }

    private void unpark(long cycleId) {
        HttpMethods.getInstance().unpark(cycleId, new CustomObserver<Cycling>(this.context) {
            @Override
            protected void onSuccess(Cycling cycling) {
                if (cycling != null) {
                    refreshTopBar(cycling);

                    getStations();
                }
            }
        });
    }

    private void release(long cycleId, double longitude, double latitude) {
        HttpMethods.getInstance().release(cycleId, longitude, latitude, new CustomObserver<Cycling>(this.context) {
            @Override
            protected void onSuccess(Cycling cycling) {
                if (cycling != null) {
                    refreshTopBar(cycling);
                }
            }
        });
    }


    /**
     * Picks the panel from the ride status: 1 or 2 show the riding panel with a live timer, 3
     * shows the pay panel, and any other status or null shows only the scan button. The timer is
     * always stopped first, so at most one loop runs.
     */
    private void refreshTopBar(Cycling cycling) {
        // Stored even when null, so later park, release and pay actions see the latest ride.
        this.cycling = cycling;
        // 中断实时查询骑行时长
        tHandler.removeCallbacks(ridingTimeRunnable);
        if (cycling != null) {
            // Status 1 labels the button for parking, status 2 for resuming; toParkOrUnPark
            // branches on the same two values.
            if (cycling.getStatus() == 1 || cycling.getStatus() == 2) {
                cyclingInfo.setVisibility(View.VISIBLE);
                llPayInfo.setVisibility(View.GONE);
                btnScan.setVisibility(View.GONE);
                tvSerialNo.setText(cycling.getBicycle().getSerialNo());
                // "%d%%" prints the power and a literal percent sign, for example 85 gives "85%".
                tvBicyclePower.setText(String.format("%d%%", cycling.getBicycle().getPower()));
                tvCyclingStartTime.setText(TimestampUtils.format(cycling.getStartTime(), true));
                if (cycling.getStatus() == 1) {
                    btnParking.setText("临时停车");
                } else if (cycling.getStatus() == 2) {
                    btnParking.setText("继续骑行");
                }

                // 实时查询骑行时长
                tHandler.postDelayed(ridingTimeRunnable, 1000);
            } else if (cycling.getStatus() == 3) {
                cyclingInfo.setVisibility(View.GONE);
                llPayInfo.setVisibility(View.VISIBLE);
                btnScan.setVisibility(View.GONE);
                tvPaySerialNo.setText(cycling.getBicycle().getSerialNo());

                // The pay panel shows the ride length from the formatted start and end times, plus
                // the end time itself.
                String ridingTime = ToolUtils.dateTimeDifference(TimestampUtils.format(cycling.getStartTime(), true), TimestampUtils.format(cycling.getEndTime(), true));
                tvPayRidingTime.setText(ridingTime);
                tvCyclingEndTime.setText(TimestampUtils.format(cycling.getEndTime(), true));

                // Amount and paying amount are shown with the currency suffix; both must be
                // non-null for toString.
                tvAmount.setText(cycling.getAmount().toString() + "元");
                tvPayAmount.setText(cycling.getPayingAmount().toString() + "元");

                // Pay status 0 writes the pay-now label that OnBtnClick checks to open the payment
                // choice; any other value writes the acknowledge label.
                if (cycling.getPayStatus() == 0){
                    this.btnPay.setText("立即付款");
                }else{
                    this.btnPay.setText("我知道了");
                }
            } else {
                // Any status other than 1, 2 or 3 counts as no active ride.
                cyclingInfo.setVisibility(View.GONE);
                llPayInfo.setVisibility(View.GONE);
                btnScan.setVisibility(View.VISIBLE);
            }
        } else {
            cyclingInfo.setVisibility(View.GONE);
            llPayInfo.setVisibility(View.GONE);
            btnScan.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Minimal one-method callback used to chain the steps here: password response, then Bluetooth
     * setup, then the socket's open event firing the server command.
     */
    abstract static class CustomConsumer<T> {
        abstract void accept(T data);
    }
}
