package com.tortanix.bike.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.tortanix.bike.R;
import com.tortanix.bike.app.AppConst;
import com.tortanix.bike.base.BaseActivity;
import com.tortanix.bike.model.MessageWrap;
import com.tortanix.bike.model.UserInfoBean;
import com.tortanix.bike.rxretrofit.CustomObserver;
import com.tortanix.bike.rxretrofit.HttpMethods;
import com.tortanix.bike.rxretrofit.LoginErrorBean;
import com.tortanix.bike.ui.personal.setting.BindMobileActivity;
import com.tortanix.bike.utils.PreferencesUtil;
import com.tortanix.bike.utils.ToastUtil;
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Account and password login (OAuth password grant), with a link to the SMS-code login of
 * BindMobileActivity. When the server answers 401 (the account needs a phone), CustomObserver opens
 * BindMobileActivity for result 0x68, and the mobile and code it returns log in by SMS code.
 */
public class LoginActivity extends BaseActivity {

    /**
     * The request code CustomObserver uses when it opens BindMobileActivity after a 401.
     */
    private static final int REQUEST_CODE_BIND_MOBILE = 0x68;

    @BindView(R.id.topbar)
    QMUITopBarLayout topbar;
    @BindView(R.id.et_account)
    EditText etAccount;
    @BindView(R.id.et_password)
    EditText etPassword;

    @Override
    protected void init() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
        // Paired with the unregister in onDestroy. A login finished in BindMobileActivity posts
        // 登录成功, which closes this screen too.
        EventBus.getDefault().register(this);
        initTopBar();
    }

    private void initTopBar() {
        QMUIStatusBarHelper.translucent(context);
        QMUIStatusBarHelper.setStatusBarLightMode(context);
        topbar.addLeftBackImageButton().setOnClickListener(v -> finish());
        topbar.setTitle("登录");
        // The account of the last login, if any.
        String userName = PreferencesUtil.getString(context, PreferencesUtil.USERNAME);
        if (userName != null) {
            etAccount.setText(userName);
        }
    }

    @OnClick({R.id.btn_login, R.id.tv_sms_login})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_login:
                String account = etAccount.getText().toString().trim();
                String password = etPassword.getText().toString();
                if (TextUtils.isEmpty(account)) {
                    ToastUtil.showShortToastCenter("账号不能为空!");
                    return;
                }
                if (TextUtils.isEmpty(password)) {
                    ToastUtil.showShortToastCenter("密码不能为空!");
                    return;
                }
                login(account, password);
                break;
            case R.id.tv_sms_login:
                // BindMobileActivity logs in by itself in this mode and posts 登录成功.
                Intent intent = new Intent(context, BindMobileActivity.class);
                intent.putExtra("title", "动态码登录");
                startActivity(intent);
                break;
        }
    }

    private void login(String account, String password) {
        HttpMethods.getInstance().login(null, null, null, "password", account, password, new CustomObserver<UserInfoBean>(context) {
            @Override
            protected void onSuccess(UserInfoBean model) {
                if (model != null) {
                    onLoginSuccess(model, account, password);
                }
            }

            @Override
            protected void onFailure(Throwable e) {
                if (!showLoginError(e)) {
                    super.onFailure(e);
                }
            }
        });
    }

    /**
     * Logs in with the mobile and SMS code BindMobileActivity returned.
     */
    private void smsLogin(String mobile, String vcode) {
        HttpMethods.getInstance().login(mobile, vcode, null, "sms", null, null, new CustomObserver<UserInfoBean>(context) {
            @Override
            protected void onSuccess(UserInfoBean model) {
                if (model != null) {
                    onLoginSuccess(model, mobile, null);
                }
            }

            @Override
            protected void onFailure(Throwable e) {
                if (!showLoginError(e)) {
                    super.onFailure(e);
                }
            }
        });
    }

    /**
     * Stores the token and account before the events go out, so their subscribers already see the
     * new login.
     */
    private void onLoginSuccess(UserInfoBean model, String userName, String password) {
        AppConst.ISLOGIN = true;
        PreferencesUtil.putString(context, PreferencesUtil.ACCESS_TOKEN, model.getAccess_token());
        PreferencesUtil.putString(context, PreferencesUtil.USERID, model.getId());
        PreferencesUtil.putString(context, PreferencesUtil.USERNAME, userName);
        PreferencesUtil.putString(context, PreferencesUtil.PASSWORD, password);
        EventBus.getDefault().post(MessageWrap.getInstance("刷新用户信息"));
        EventBus.getDefault().post(MessageWrap.getInstance("登录成功"));
        finish();
    }

    /**
     * Shows the error_description of the LoginErrorBean an OAuth error carries. A 401 and
     * non-HTTP failures are left to CustomObserver, which asks for a phone (request code 0x68) on a
     * 401.
     *
     * @return whether the failure was handled here
     */
    private boolean showLoginError(Throwable e) {
        if (!(e instanceof HttpException) || ((HttpException) e).code() == 401) {
            return false;
        }
        String description = null;
        try {
            // The error body can be read only once.
            ResponseBody errorBody = ((HttpException) e).response().errorBody();
            if (errorBody != null) {
                LoginErrorBean errorBean = new Gson().fromJson(errorBody.string(), LoginErrorBean.class);
                if (errorBean != null) {
                    description = errorBean.getError_description();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        ToastUtil.showShortToastCenter(!TextUtils.isEmpty(description) ? description : "登录失败");
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_BIND_MOBILE && resultCode == RESULT_OK && data != null) {
            smsLogin(data.getStringExtra("mobile"), data.getStringExtra("vcode"));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(MessageWrap messageWrap) {
        if (messageWrap.message.equals("登录成功")) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
