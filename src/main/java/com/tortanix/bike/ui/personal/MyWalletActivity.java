/*
 * Shows the user's wallet totals and routes to the recharge, withdrawal and record screens.
 * onCreate binds the layout, registers with EventBus, sets up the top bar and fetches user info.
 * The fetch callback fills four text views from the balance, point and withdrawal values. A
 * MessageWrap event with the refresh text repeats that fetch, and onDestroy drops the subscription
 * taken in onCreate.
 */
package com.tortanix.bike.ui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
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
import com.tortanix.bike.ui.personal.wallet.RechargeMoneyActivity;
import com.tortanix.bike.ui.personal.wallet.RechargeRecordsActivity;
import com.tortanix.bike.ui.personal.wallet.WithdrawActivity;
import com.tortanix.bike.ui.personal.wallet.WithdrawRecordsActivity;
import com.tortanix.bike.utils.Router;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.math.BigDecimal;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyWalletActivity extends BaseActivity {
    @BindView(R.id.topbar)
    QMUITopBarLayout topbar;
    @BindView(R.id.tv_all_money)
    TextView tvAllMoney;
    @BindView(R.id.tv_can_withdraw_money)
    TextView tvCanWithdrawMoney;
    @BindView(R.id.tv_cannot_withdraw_money)
    TextView tvCannotWithdrawMoney;
    @BindView(R.id.tv_withdraw_money)
    TextView tvWithdrawMoney;
    @BindView(R.id.ll_money_charge)
    LinearLayout llMoneyCharge;
    @BindView(R.id.ll_money_withdraw)
    LinearLayout llMoneyWithdraw;
    @BindView(R.id.ll_hkb_charge)
    LinearLayout llHkbCharge;
    @BindView(R.id.ll_charge_records)
    LinearLayout llChargeRecords;
    @BindView(R.id.ll_withdraw_records)
    LinearLayout llWithdrawRecords;

    /**
     * Left empty; all setup lives in onCreate.
     */
    @Override
    protected void init() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet);
        // Binding must follow setContentView so the ids resolve, and it must precede initTopBar
        // and getUserInfo, which use the bound views.
        ButterKnife.bind(this);
        // Registration pairs with unregister in onDestroy; without that, EventBus would keep a
        // reference to the destroyed activity and still deliver refresh events to it.
        EventBus.getDefault().register(this);
        initTopBar();
        getUserInfo();
    }

    private void initTopBar() {
        // Makes the status bar translucent so the layout draws under it.
        QMUIStatusBarHelper.translucent(this);
        topbar.setTitle("我的钱包");
        // The back button only finishes this activity; no result is returned.
        topbar.addLeftBackImageButton().setOnClickListener(v -> finish());
    }

    @OnClick({R.id.ll_money_charge, R.id.ll_money_withdraw, R.id.ll_hkb_charge,
            R.id.ll_charge_records, R.id.ll_withdraw_records})
    public void OnBtnClick(View view) {
        // Both recharge entries open RechargeMoneyActivity and differ only in the title extra; the
        // other three open their screens through Router with no extras.
        switch (view.getId()) {
            case R.id.ll_money_charge:
                Intent intent = new Intent(context, RechargeMoneyActivity.class);
                intent.putExtra("title", "余额充值");
                startActivity(intent);
                break;
            case R.id.ll_money_withdraw:
                Router.newIntent(context)
                        .to(WithdrawActivity.class)
                        .launch();
                break;
            case R.id.ll_hkb_charge:
                Intent intent1 = new Intent(context, RechargeMoneyActivity.class);
                intent1.putExtra("title", "骑行币充值");
                startActivity(intent1);
                break;
            case R.id.ll_charge_records:
                Router.newIntent(context)
                        .to(RechargeRecordsActivity.class)
                        .launch();
                break;
            case R.id.ll_withdraw_records:
                Router.newIntent(context)
                        .to(WithdrawRecordsActivity.class)
                        .launch();
                break;
            // Any id other than the five in the annotation ends here and is ignored.
            default:
                break;
        }
    }

    private void getUserInfo() {
        HttpMethods.getInstance()
                .getUserInfo(new CustomObserver<UserInfoAndPerms>(context) {
                    @Override
                    protected void onSuccess(UserInfoAndPerms permsBean) {
                        // A null result leaves the four views showing whatever they held before,
                        // so the wallet is not blanked.
                        if (permsBean != null) {
                            // The total is balance plus points, added as decimals. For example,
                            // 10.5 + 3.0 = 13.5 shows as "13.5" with no unit, while the parts below
                            // carry 元 and 币.
                            BigDecimal allMoney = BigDecimal.valueOf(permsBean.getBalance()).add(BigDecimal.valueOf(permsBean.getPoint()));
                            tvAllMoney.setText(allMoney.toString());
                            // BigDecimal.valueOf(double) goes through Double.toString, so a
                            // balance of 10.0 shows as "10.0元", not "10元", and a very large or
                            // very small value can show in exponent form.
                            tvCanWithdrawMoney.setText(BigDecimal.valueOf(permsBean.getBalance()).toString() + "元");
                            tvCannotWithdrawMoney.setText(BigDecimal.valueOf(permsBean.getPoint()).toString() + "币");
                            // The withdrawn amount is shown on its own and is not part of the
                            // total above.
                            tvWithdrawMoney.setText(BigDecimal.valueOf(permsBean.getWithdrawals()).toString() + "元");
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN thread mode delivers the event on the UI thread, so the refetch starts there whichever
     * thread posted it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(MessageWrap message) {
        // Only this exact text triggers a refetch; any other MessageWrap event is ignored.
        if (message.message.equals("刷新钱包数据")) {
            getUserInfo();
        }

    }
}
