/*
 * Lets the user enter a mobile number and an SMS code, then logs in by code, binds the number on
 * the server, or simply hands both values back to the calling screen. The "title" and "realy"
 * extras read in initTopBar pick which path is taken. onViewClicked checks the input and
 * dispatches. sms() requests a code and starts countdownTask, which relabels the code button once
 * a second through tHandler until count reaches zero. onDestroy removes any tick still pending on
 * tHandler.
 */
package com.tortanix.bike.ui.personal.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tortanix.bike.R;
import com.tortanix.bike.app.AppConst;
import com.tortanix.bike.base.BaseActivity;
import com.tortanix.bike.model.MessageWrap;
import com.tortanix.bike.model.UserInfoBean;
import com.tortanix.bike.rxretrofit.CustomObserver;
import com.tortanix.bike.rxretrofit.HttpMethods;
import com.tortanix.bike.ui.personal.WebViewActivity;
import com.tortanix.bike.utils.PreferencesUtil;
import com.tortanix.bike.utils.ToastUtil;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

public class BindMobileActivity extends BaseActivity {

    @BindView(R.id.topbar)
    QMUITopBarLayout topbar;
    @BindView(R.id.et_mobile)
    EditText etMobile;
    @BindView(R.id.btn_vertificate)
    Button btnVertificate;
    @BindView(R.id.et_code)
    EditText etCode;
    @BindView(R.id.btn_check)
    Button btnCheck;
    @BindView(R.id.tv_text_tip)
    TextView tvTextTip;
    @BindView(R.id.btn_bind)
    Button btnBind;
    /**
     * Seconds left on the code-button countdown; each successful sms() call resets it to 60, and
     * countdownTask decrements it.
     */
    private int count = 60;
    /**
     * Screen title taken from the intent; it is shown in the top bar and also compared with
     * "动态码登录" to choose between login and binding.
     */
    private String title="";
    /**
     * When true (the default if the extra is absent), the bind button calls the server; when
     * false, the entered mobile and code are returned to the caller instead.
     */
    private boolean realy=true;
    final Handler tHandler = new Handler();

    /**定时器**/
    Runnable countdownTask = new Runnable() {
        // Runs on tHandler once a second and decrements count on each run. Starting from 60 it
        // shows "60S" down to "1S" over 60 runs; the 61st run finds 0, shows "重新获取", re-enables
        // the button that sms() disabled and stops rescheduling.
        public void run() {
            String buttonText;
            if (count == 0) {
                buttonText = "重新获取";
                // 清除定时器
                tHandler.removeCallbacks(countdownTask);
                btnVertificate.setEnabled(true);
            } else {
                buttonText = count + "S";
                count--;
                //循环调用
                tHandler.postDelayed(this, 1000);
            }
            btnVertificate.setText(buttonText);
        }
    };

    @Override
    protected void init() {

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_mobile);
        ButterKnife.bind(this);
        initTopBar();
    }

    private void initTopBar() {
        title=getIntent().getStringExtra("title");
        realy=getIntent().getBooleanExtra("realy",true);
        QMUIStatusBarHelper.translucent(context);
        QMUIStatusBarHelper.setStatusBarLightMode(context);
        topbar.setTitle(title);
        topbar.addLeftBackImageButton().setOnClickListener(view -> finish());
        // The agreement button's selected state serves as its checkbox and starts out checked.
        btnCheck.setSelected(true);
        tvTextTip.setText(Html.fromHtml("勾选代表您同意，示例出行<font color='#0000ff'>《用户协议》</font>"));
        if(title.equals("动态码登录"))
            btnBind.setText("登录");
        else
            btnBind.setText("绑定");
    }

    @OnClick({R.id.btn_bind, R.id.btn_check, R.id.btn_protocal, R.id.btn_vertificate})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_bind:
                // Checks run in this order and stop at the first failure: agreement accepted,
                // mobile exactly 11 characters, code non-empty; a 10-character number is rejected
                // before the code is looked at.
                if(!btnCheck.isSelected()){
                    ToastUtil.showShortToastCenter("请先同意用户协议!");
                    return;
                }
                if(TextUtils.isEmpty(etMobile.getText().toString())||etMobile.getText().toString().length()!=11){
                    ToastUtil.showShortToastCenter("请输入合法手机号!");
                    return;
                }
                if(TextUtils.isEmpty(etCode.getText().toString())){
                    ToastUtil.showShortToastCenter("验证码不能为空!");
                    return;
                }
                if(title.equals("动态码登录"))
                    smsLogin();
                else {
                    if(realy)
                        bindMobile();
                    else{
                        // No server call on this path: the result carries "mobile" and "vcode"
                        // with RESULT_OK, and the screen closes.
                        Intent intent=new Intent();
                        intent.putExtra("mobile",etMobile.getText().toString());
                        intent.putExtra("vcode",etCode.getText().toString());
                        setResult(RESULT_OK,intent);
                        finish();
                    }
                }
                break;
            case R.id.btn_check:
                // Flips the agreement state that the bind branch checks first.
                btnCheck.setSelected(!btnCheck.isSelected());
                break;
            case R.id.btn_protocal:
                Intent intent=new Intent(context, WebViewActivity.class);
                intent.putExtra("title","用户协议");
                intent.putExtra("url", "https://api.bikeshare.example/users/protocol/2");
                startActivity(intent);
                break;
            case R.id.btn_vertificate:
                if(TextUtils.isEmpty(etMobile.getText().toString())||etMobile.getText().toString().length()!=11){
                    ToastUtil.showShortToastCenter("请输入合法手机号!");
                    return;
                }
                sms();
                break;
        }
    }
    /**
     * 手机验证码接口
     **/
    private void sms() {
        // Disabled before the request so repeated taps cannot send more codes; it is enabled again
        // on failure, on a null body, or when the countdown ends.
        btnVertificate.setEnabled(false);
        HttpMethods.getInstance().sms(etMobile.getText().toString(),false, new CustomObserver<ResponseBody>(context) {
            @Override
            protected void onSuccess(ResponseBody model) {
                if (model != null) {
                    ToastUtil.showShortToastCenter("验证码获取成功");
                    count=60;
                    // The first countdown tick runs one second after success.
                    tHandler.postDelayed(countdownTask, 1 * 1000);
                }else
                    btnVertificate.setEnabled(true);
            }

            @Override
            protected void onFailure(Throwable e) {
                super.onFailure(e);
                btnVertificate.setEnabled(true);
            }
        });
    }

    /**绑定手机号*/
    private void bindMobile() {
        // On a non-null body, posts a "刷新用户信息" message on the default EventBus and closes; a null
        // body leaves the screen open.
        HttpMethods.getInstance().bindMobile(etMobile.getText().toString(),etCode.getText().toString(), new CustomObserver<ResponseBody>(context) {
            @Override
            protected void onSuccess(ResponseBody model) {
                if (model != null) {
                    ToastUtil.showShortToastCenter("手机号绑定成功");
                    EventBus.getDefault().post(MessageWrap.getInstance("刷新用户信息"));
                    finish();
                }
            }
        });
    }


    private void smsLogin() {
        // Logs in with the mobile, the code and the "sms" mode, passing null for the remaining
        // arguments.
        HttpMethods.getInstance().login(etMobile.getText().toString(),etCode.getText().toString(),null,"sms",null,null,new CustomObserver<UserInfoBean>(context) {
            @Override
            protected void onSuccess(UserInfoBean model) {
                if (model != null) {
                    // The login flag, token, user id and typed mobile (saved as the user name) are
                    // stored before the two events are posted, so any subscriber that reads them
                    // on delivery sees the new session.
                    AppConst.ISLOGIN=true;
                    PreferencesUtil.putString(BindMobileActivity.this.context,PreferencesUtil.ACCESS_TOKEN,model.getAccess_token());
                    PreferencesUtil.putString(BindMobileActivity.this.context,PreferencesUtil.USERID,model.getId());
                    PreferencesUtil.putString(BindMobileActivity.this.context,PreferencesUtil.USERNAME,etMobile.getText().toString());
                    EventBus.getDefault().post(MessageWrap.getInstance("刷新用户信息"));
                    EventBus.getDefault().post(MessageWrap.getInstance("登录成功"));
                    finish();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any pending countdown tick so it cannot run against this destroyed screen's
        // button.
        tHandler.removeCallbacks(countdownTask);
    }
}
