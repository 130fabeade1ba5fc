/*
 * Lets the user withdraw from their balance. It loads the balance into tvAmount and then lets the
 * user either type an amount or copy the whole balance. The entered amount is checked against a
 * 1-yuan minimum and against the displayed balance before being submitted. On success it posts two
 * EventBus messages so that wallet and user-info screens can reload, and then closes. The text in
 * tvAmount is the only balance source used for validation, so checks compare against whatever was
 * last shown.
 */
package com.tortanix.bike.ui.personal.wallet;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tortanix.bike.R;
import com.tortanix.bike.base.BaseActivity;
import com.tortanix.bike.model.MessageWrap;
import com.tortanix.bike.model.UserInfoAndPerms;
import com.tortanix.bike.rxretrofit.CustomObserver;
import com.tortanix.bike.rxretrofit.HttpMethods;
import com.tortanix.bike.utils.ToastUtil;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.math.BigDecimal;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

public class WithdrawActivity extends BaseActivity {

    @BindView(R.id.topbar)
    QMUITopBarLayout topbar;
    @BindView(R.id.tv_amount)
    TextView tvAmount;
    @BindView(R.id.edt_money)
    EditText edtMoney;
    @BindView(R.id.tv_tip)
    TextView tvTip;

    @Override
    protected void init() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);
        ButterKnife.bind(this);
        initSet();
        // Runs after binding because onSuccess writes into tvAmount; until it returns, tvAmount
        // keeps its layout text.
        getUserInfo();
    }

    private void initSet() {
        QMUIStatusBarHelper.translucent(context);
        QMUIStatusBarHelper.setStatusBarLightMode(context);
        topbar.setTitle("余额提现");
        topbar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();//第一个按钮设置结束对应前一个页面
            }
        });
        // fromHtml colours only the phrase 全部提现 in the hint; the text itself is not clickable, and
        // the action lives on btn_all.
        tvTip.setText(Html.fromHtml("如需填写全部金额，可直接点击<font color='#0091ff'>全部提现</font>"));
    }

    private void getUserInfo() {
        HttpMethods.getInstance().getUserInfo(new CustomObserver<UserInfoAndPerms>(context) {
            @Override
            protected void onSuccess(UserInfoAndPerms userInfo) {
                if (userInfo != null) {
                    // BigDecimal.valueOf(double) goes through Double.toString, so a balance of
                    // 12.5 shows as "12.5" rather than a long binary expansion.
                    tvAmount.setText(BigDecimal.valueOf(userInfo.getBalance()).toString());
                }
            }
        });
    }

    @OnClick({R.id.btn_all, R.id.btn_apply})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_all:
                // Copies the displayed balance verbatim, so the apply checks then compare it
                // against itself and it passes the balance test.
                edtMoney.setText(tvAmount.getText());
                break;
            case R.id.btn_apply:
                if (edtMoney.getText() != null && edtMoney.getText().length() != 0) {
                    // Enforces a per-withdrawal minimum of 1: 0.5 is rejected and 1 is accepted.
                    if (Double.parseDouble(edtMoney.getText().toString()) < 1) {
                        ToastUtil.showShortToastCenter("每笔提现金额须为1元及1元以上");
                        return;
                    }
                    // Compares the entered amount with the displayed balance; for example, 20
                    // against 12.5 is rejected.
                    if (Double.parseDouble(edtMoney.getText().toString()) > Double.parseDouble(tvAmount.getText().toString())) {
                        ToastUtil.showShortToastCenter("账户余额不足");
                        return;
                    }
                    withdraw();
                } else {
                    ToastUtil.showShortToastCenter("请输入提现金额");
                }
                break;
        }
    }

    private void withdraw() {
        // onViewClicked is the only caller and has already checked this text, so it is parsed
        // again here just to send it.
        double amount = Double.parseDouble(edtMoney.getText().toString());
        HttpMethods.getInstance().withdraw(amount, new CustomObserver<ResponseBody>(context) {
            @Override
            protected void onSuccess(ResponseBody data) {
                if (data != null) {
                    ToastUtil.showShortToastCenter("提现申请成功");
                    // Posts both refresh messages before finish so that listeners receive them
                    // while this screen is closing.
                    EventBus.getDefault().post(MessageWrap.getInstance("刷新钱包数据"));
                    EventBus.getDefault().post(MessageWrap.getInstance("刷新用户信息"));
                    finish();
                }
            }
        });
    }
}
