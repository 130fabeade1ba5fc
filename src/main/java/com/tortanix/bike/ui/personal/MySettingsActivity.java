/*
 * Settings screen for the signed-in user: it loads profile and WeChat info from the server, pushes
 * the fill-light and ad switches to the server, and handles phone binding, identity check,
 * password change, WeChat binding, cache clearing and logout. The activity stays registered on the
 * default EventBus from onCreate to onDestroy. A refresh message reloads the profile, and a
 * successful WeChat auth reply passes its code to bindWechat, which reloads both profiles. The row
 * click handlers decide what to do from the labels' current text, so the text filled in by the
 * server calls controls which screens can be opened.
 */
package com.tortanix.bike.ui.personal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.tortanix.bike.R;
import com.tortanix.bike.app.AppConst;
import com.tortanix.bike.base.BaseActivity;
import com.tortanix.bike.model.MessageWrap;
import com.tortanix.bike.model.UserInfoAndPerms;
import com.tortanix.bike.model.WeiXin;
import com.tortanix.bike.model.WxUserInfoBean;
import com.tortanix.bike.rxretrofit.CustomObserver;
import com.tortanix.bike.rxretrofit.HttpMethods;
import com.tortanix.bike.ui.login.LoginActivity;
import com.tortanix.bike.ui.personal.setting.BindMobileActivity;
import com.tortanix.bike.ui.personal.setting.CertificationActivity;
import com.tortanix.bike.ui.personal.setting.ChangePasswordActivity;
import com.tortanix.bike.utils.PreferencesUtil;
import com.tortanix.bike.utils.Router;
import com.tortanix.bike.utils.ToastUtil;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MySettingsActivity extends BaseActivity {

    @BindView(R.id.topbar)
    QMUITopBarLayout topbar;
    @BindView(R.id.sw_open_light)
    Switch swOpenLight;
    @BindView(R.id.sw_open_help)
    Switch swOpenHelp;
    @BindView(R.id.iv_set_portrait)
    CircleImageView ivSetPortrait;
    @BindView(R.id.tv_bind_phone)
    TextView tvBindPhone;
    @BindView(R.id.tv_make_sure_id_card)
    TextView tvMakeSureIdCard;
    @BindView(R.id.tv_bind_wechat)
    TextView tvBindWechat;
    @BindView(R.id.clear_cache)
    RelativeLayout clearCache;
    @BindView(R.id.btn_logout)
    Button btnLogout;

    /**
     * Created in initTopBar and used by the WeChat row click, so initTopBar must run before any
     * click is handled.
     */
    private IWXAPI wxAPI;  //第三方微信登录

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_settings);
        ButterKnife.bind(this);
        // Paired with unregister in onDestroy; until then the subscriber methods below can be
        // called.
        EventBus.getDefault().register(this);

        initTopBar();
        userInfo();
    }

    @Override
    protected void init() {

    }

    private void initTopBar() {
        QMUIStatusBarHelper.translucent(context);
        QMUIStatusBarHelper.setStatusBarLightMode(context);
        topbar.setTitle("个人设置");

        topbar.addLeftBackImageButton().setOnClickListener(v -> {
            finish();
        });

        wxAPI = WXAPIFactory.createWXAPI(this, AppConst.WECHAT_APPID, true);
        // The app id is registered with WeChat so that the sendReq auth request in onViewClicked
        // can be sent.
        wxAPI.registerApp(AppConst.WECHAT_APPID);
    }

    //接受消息EventBus 在其他地方调用 EventBus.getDefault().post(EventBus...);
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(MessageWrap messageWrap){
        // Only this exact message text triggers a reload; any other MessageWrap is ignored.
        if (messageWrap.message.equals("刷新用户信息")){
            userInfo();
        }
    }

    private void userInfo() {
        // The labels stay empty until the responses arrive, so during that time the click checks
        // that compare label text do nothing.
        tvBindPhone.setText("");
        tvBindWechat.setText("");

        // The two requests run on their own and may complete in either order; each one updates
        // only its own views.
        getUserInfo();
        getWxUserInfo();
    }

    private void getUserInfo() {
        HttpMethods.getInstance().getUserInfo(new CustomObserver<UserInfoAndPerms>(context) {
            @Override
            protected void onSuccess(UserInfoAndPerms bean) {
                if (bean != null) {
                    Glide.with(context).load(bean.getPortrait()).into(ivSetPortrait);
                    tvBindPhone.setText(bean.getMobile());
                    swOpenLight.setChecked(bean.isFillLight());
                    swOpenHelp.setChecked(bean.isAdEnabled());
                }
            }
        });
    }

    private void getWxUserInfo() {
        HttpMethods.getInstance().getWxUserInfo(new CustomObserver<WxUserInfoBean>(context) {
            @Override
            protected void onSuccess(WxUserInfoBean bean) {
                if (bean != null) {
                    tvBindWechat.setText(bean.getNickName());
                }
            }
        });
    }

    /**
     * Deletes the internal cache directory and, only when external storage is mounted, the
     * external one; the directories themselves are removed as well.
     */
    private void clearAllCache(Context context) {
        deleteDir(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            deleteDir(context.getExternalCacheDir());
        }
    }

    /**
     * Deletes depth-first and returns true only if the directory and everything under it were
     * removed. It stops at the first child that fails, leaving later entries in place; a plain
     * file is deleted directly, and null gives false.
     */
    private boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir != null && dir.delete();
    }

    @OnClick({R.id.rl_mobile, R.id.rl_id_card, R.id.rl_pass_word, R.id.rl_wechat, R.id.clear_cache, R.id.sw_open_help, R.id.sw_open_light, R.id.btn_logout})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rl_mobile:
                //已绑定时不能修改
                if (tvBindPhone.getText().toString().equals("未绑定")) {
                    Intent intent = new Intent(context, BindMobileActivity.class);
                    intent.putExtra("title","绑定手机号");
                    intent.putExtra("realy", true);
                    startActivity(intent);
                }
                break;
            case R.id.rl_id_card:
                if (tvMakeSureIdCard.getText().toString().equals("未认证")) {
                    Router.newIntent(context).to(CertificationActivity.class).launch();
                }
                break;
            case R.id.rl_pass_word:
                // Changing the password is offered only when a phone is bound.
                if (!tvBindPhone.getText().toString().equals("未绑定")) {
                    Router.newIntent(context).to(ChangePasswordActivity.class).launch();
                }
                break;
            case R.id.rl_wechat:
                // Authorization is requested only while WeChat is unbound and the WeChat app is
                // installed. The reply comes back as a WeiXin event handled by onEventMainThread,
                // and the current time in milliseconds is used as the state value.
                if (tvBindWechat.getText().toString().equals("未绑定")) {
                    if (wxAPI.isWXAppInstalled()) {
                        final SendAuth.Req req = new SendAuth.Req();
                        req.scope = "snsapi_userinfo";
                        req.state = String.valueOf(System.currentTimeMillis());
                        wxAPI.sendReq(req);
                    } else {
                        ToastUtil.showShortToastCenter("您的设备未安装微信客户端");
                    }
                }
                break;
            case R.id.clear_cache:
                clearAllCache(context);
                // The toast appears whatever deleteDir returned.
                ToastUtil.showLongToast("缓存清理成功");
                break;
            case R.id.btn_logout:
                // Logout clears the login flag and writes null over the stored token, user id,
                // name and password, then opens the login screen; this activity is not finished
                // here.
                AppConst.ISLOGIN = false;
                PreferencesUtil.putString(context, PreferencesUtil.ACCESS_TOKEN, null);
                PreferencesUtil.putString(context, PreferencesUtil.USERID, null);
                PreferencesUtil.putString(context, PreferencesUtil.USERNAME, null);
                PreferencesUtil.putString(context, PreferencesUtil.PASSWORD, null);
                Router.newIntent(context).to(LoginActivity.class).launch();
                break;
            case R.id.sw_open_light:
                // By the time the click arrives, the switch already shows its new state, so
                // isChecked is the value the user just chose.
                toggle(0, swOpenLight.isChecked());
                break;
            case R.id.sw_open_help:
                toggle(1, swOpenHelp.isChecked());
                break;
        }
    }

    /**
     * 打开关闭补光灯或广告
     * type 0 补光灯开关, 1 广告开关
     * checked 为 true 时传 1（开），否则传 0（关）
     */
    private void toggle(int type, boolean checked) {
        HttpMethods.getInstance().toggle(type, checked ? 1 : 0, new CustomObserver<ResponseBody>(context) {
            @Override
            protected void onSuccess(ResponseBody responseBody) {
                if (responseBody != null) {
                    if (type == 0) {
                        AppConst.FILLLIGHT = checked;
                    } else {
                        AppConst.ADENABLED = checked;
                    }
                } else {
                    if (type == 0) {
                        swOpenLight.setChecked(!checked);
                    } else {
                        swOpenHelp.setChecked(!checked);
                    }
                }
            }

            @Override
            protected void onFailure(Throwable e) {
                super.onFailure(e);
                if (type == 0) {
                    swOpenLight.setChecked(!checked);
                } else {
                    swOpenHelp.setChecked(!checked);
                }
            }
        });
    }

    private void bindWechat(String code) {
        // Binding is skipped when no user is logged in.
        if (!AppConst.ISLOGIN) {
            return;
        }
        HttpMethods.getInstance().bindWx(code, AppConst.WECHAT_APPID, new CustomObserver<ResponseBody>(context) {
            @Override
            protected void onSuccess(ResponseBody responseBody) {
                if (responseBody != null) {
                    ToastUtil.showShortToastCenter("微信绑定成功");
                    // Both lookups are run again so that the new WeChat nickname and profile
                    // appear.
                    getUserInfo();
                    getWxUserInfo();
                }
            }
        });
    }

    /**
     * 微信登录返回码，都在这里
     *
     * @param wxResponse
     */
    @Subscribe
    public void onEventMainThread(WeiXin wxResponse) {
        Log.i("codecf", "收到eventbus请求" + " type:" + wxResponse.getType());
        if (wxResponse.getType() == 1) { //usrinfo返回码
            switch (wxResponse.getErrCode()) {
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    bindWechat(wxResponse.getCode());
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregistering here stops any further events from reaching the destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
