/*
 * Resets the account password using an SMS code. Requesting a code for a mobile number disables
 * the code button and, on success, starts countdownTask ticking once a second on tHandler. On
 * confirm, onViewClicked checks the passwords and the code, then changePass() sends the code and
 * new password to the server. onDestroy drops any pending tick.
 */
package com.tortanix.bike.ui.personal.setting;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tortanix.bike.R;
import com.tortanix.bike.base.BaseActivity;
import com.tortanix.bike.rxretrofit.CustomObserver;
import com.tortanix.bike.rxretrofit.HttpMethods;
import com.tortanix.bike.utils.ToastUtil;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import okhttp3.ResponseBody;

public class ChangePasswordActivity extends BaseActivity {

    @BindView(R.id.topbar)
    QMUITopBarLayout topbar;
    @BindView(R.id.et_mobile)
    EditText etMobile;
    @BindView(R.id.btn_vertificate)
    Button btnVertificate;
    @BindView(R.id.et_code)
    EditText etCode;
    @BindView(R.id.et_new_password)
    EditText etNewPassword;
    @BindView(R.id.et_confirm_password)
    EditText etConfirmPassword;
    /**
     * Seconds left before another code can be requested; each successful sms() call resets it to
     * 60.
     */
    private int count = 60;
    final Handler tHandler = new Handler();

    /**定时器**/
    Runnable countdownTask = new Runnable() {
        // Shows "60S" down to "1S" over 60 one-second runs, decrementing count each time; the run
        // that finds 0 shows "重新获取", re-enables the button and stops rescheduling.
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
        setContentView(R.layout.activity_change_password);
        ButterKnife.bind(this);
        initTopBar();
    }

    private void initTopBar() {
        QMUIStatusBarHelper.translucent(context);
        QMUIStatusBarHelper.setStatusBarLightMode(context);
        topbar.setTitle("修改密码");
        topbar.addLeftBackImageButton().setOnClickListener(view -> finish());
    }

    @OnClick({R.id.btn_vertificate, R.id.btn_confirm})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_vertificate:
                // Only an empty number or one that is not 11 characters long is refused; the
                // content is not checked for digits.
                if(TextUtils.isEmpty(etMobile.getText().toString())||etMobile.getText().toString().length()!=11){
                    ToastUtil.showShortToastCenter("请输入合法手机号!");
                    return;
                }
               sms();
                break;
            case R.id.btn_confirm:
                // Checks run in this order and stop at the first failure: both passwords present,
                // passwords equal, mobile 11 characters, code present; so mismatched passwords are
                // reported even while the mobile is still blank.
                if(TextUtils.isEmpty(etNewPassword.getText().toString()
                )||TextUtils.isEmpty(etConfirmPassword.getText().toString()
                )){
                    ToastUtil.showShortToastCenter("请输入新密码和确认密码!");
                    return;
                }
                if(!etNewPassword.getText().toString().equals(etConfirmPassword.getText().toString())){
                    ToastUtil.showShortToastCenter("两次输入密码不一致!");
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
                changePass();
                break;
        }
    }

    /**
     * 手机验证码接口
     **/
    private void sms() {
        // Disabled before the request to prevent duplicate sends; it is re-enabled on failure, on
        // a null body, or when the countdown finishes.
        btnVertificate.setEnabled(false);
        HttpMethods.getInstance().sms(etMobile.getText().toString(),false, new CustomObserver<ResponseBody>(context) {
            @Override
            protected void onSuccess(ResponseBody model) {
                if (model != null) {
                    ToastUtil.showShortToastCenter("验证码获取成功");
                    count=60;
                    // The first tick runs one second after success and shows "60S".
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

    private void changePass() {
        // Only the code and the new password are sent; the mobile number is used only when
        // requesting the code.
        HttpMethods.getInstance().changePass(etCode.getText().toString(),etNewPassword.getText().toString(), new CustomObserver<ResponseBody>(context) {
            @Override
            protected void onSuccess(ResponseBody model) {
                // A null body leaves the screen open.
                if (model != null) {
                    ToastUtil.showShortToastCenter("密码修改成功");
                    finish();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a pending countdown tick from running after the screen is destroyed.
        tHandler.removeCallbacks(countdownTask);
    }
}
