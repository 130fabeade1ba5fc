/*
 * Side drawer popup that shows the signed-in user's portrait, phone number, balance and points,
 * with menu entries that open the wallet, ride records, settings, reservations, privacy policy and
 * about screens. On creation it subscribes to the default EventBus, binds its views and then
 * requests user info over the network. The success callback fills the views bound in findView, so
 * binding has to come first. Bus messages can close the drawer or start a new fetch, and show and
 * dismiss events are passed on to the listener given at construction.
 */
package com.tortanix.bike.widgets;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.tortanix.bike.R;
import com.tortanix.bike.interfaces.OnDrawerShowOrDismissListener;
import com.tortanix.bike.model.MessageWrap;
import com.tortanix.bike.model.UserInfoAndPerms;
import com.tortanix.bike.rxretrofit.CustomObserver;
import com.tortanix.bike.rxretrofit.HttpMethods;
import com.tortanix.bike.ui.personal.AboutUsActivity;
import com.tortanix.bike.ui.personal.CyclingActivity;
import com.tortanix.bike.ui.personal.MyReservationsActivity;
import com.tortanix.bike.ui.personal.MySettingsActivity;
import com.tortanix.bike.ui.personal.MyWalletActivity;
import com.tortanix.bike.ui.personal.WebViewActivity;
import com.tortanix.bike.utils.Router;
import com.lxj.xpopup.core.DrawerPopupView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.math.BigDecimal;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PagerDrawerPopup extends DrawerPopupView implements View.OnClickListener {
    /**
     * Activity hosting the drawer; it serves as the Glide scope, the network observer's context
     * and the source for every screen launched from the menu.
     */
    Activity context;
    CircleImageView ivPortrait;
    TextView tvPhone, tvMoney, tvHkMoney, tvWallet, tvRecords, tvSettings, tvOrders;
    TextView tvClauses, tvAbout;
    /**
     * Must not be null, because onShow and onDismiss call it without a check.
     */
    OnDrawerShowOrDismissListener onDrawerShowOrDismissListener;

    @Override
    protected int getImplLayoutId() {
        return R.layout.custom_pager_drawer;
    }

    public PagerDrawerPopup(@NonNull Activity context, OnDrawerShowOrDismissListener onDrawerShowOrDismissListener) {
        super(context);
        this.context = context;
        this.onDrawerShowOrDismissListener = onDrawerShowOrDismissListener;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        // Registration happens here and unregistration in onDismiss, so bus messages reach the
        // drawer between creation and dismissal.
        EventBus.getDefault().register(this);
        findView();
        // Views are bound before the request so the success callback has targets to fill.
        getUserInfo();
    }

    @Override
    protected void onShow() {
        super.onShow();
        Log.e("tag", "PagerDrawerPopup onShow");
        onDrawerShowOrDismissListener.onShow();
    }

    @Override
    protected void onDismiss() {
        super.onDismiss();
        Log.e("tag", "PagerDrawerPopup onDismiss");
        onDrawerShowOrDismissListener.onDismiss();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread, so dismiss and the view updates from a refresh happen there. The
     * text must match exactly, any other text is ignored, and a null message would throw at the
     * equals call.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(MessageWrap messageWrap) {
        if (messageWrap.message.equals("开始骑行")) {
            // The ride-start message closes the drawer, and the refresh message requests user info
            // again.
            dismiss();
        } else if (messageWrap.message.equals("刷新用户信息")) {
            getUserInfo();
        }
    }

    private void findView() {
        ivPortrait = findViewById(R.id.iv_portrait);
        tvPhone = findViewById(R.id.tv_phone);
        tvMoney = findViewById(R.id.tv_money);
        tvHkMoney = findViewById(R.id.tv_hk_money);
        tvWallet = findViewById(R.id.tv_wallet);
        tvRecords = findViewById(R.id.tv_records);
        tvSettings = findViewById(R.id.tv_settings);
        tvOrders = findViewById(R.id.tv_orders);
        tvClauses = findViewById(R.id.tv_clauses);
        tvAbout = findViewById(R.id.tv_about);
        // Only the six menu entries handle clicks; the portrait and account text views only
        // display data.
        tvWallet.setOnClickListener(this);
        tvRecords.setOnClickListener(this);
        tvSettings.setOnClickListener(this);
        tvOrders.setOnClickListener(this);
        tvClauses.setOnClickListener(this);
        tvAbout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // An id with no matching case does nothing; every case except the privacy entry opens its
        // screen through Router.
        switch (v.getId()) {
            case R.id.tv_wallet:
                Router.newIntent(context).to(MyWalletActivity.class).launch();
                break;
            case R.id.tv_records:
                Router.newIntent(context).to(CyclingActivity.class).launch();
                break;
            case R.id.tv_settings:
                Router.newIntent(context).to(MySettingsActivity.class).launch();
                break;
            case R.id.tv_orders:
                Router.newIntent(context).to(MyReservationsActivity.class).launch();
                break;
            case R.id.tv_clauses:
                // The privacy policy is a web page shown in WebViewActivity, which receives its
                // page title and address as the extras named title and url.
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("title", "隐私政策");
                intent.putExtra("url", "https://api.bike.example/users/protocol/3");
                context.startActivity(intent);
                break;
            case R.id.tv_about:
                Router.newIntent(context).to(AboutUsActivity.class).launch();
                break;
        }
    }

    /**
     * Each call starts a new request, so every refresh message triggers one. On success with a
     * non-null body it loads the portrait through Glide and sets the phone, balance and points,
     * appending the yuan and coin unit characters to the last two. A null body leaves the views
     * unchanged.
     */
    private void getUserInfo() {
        // 添加观察者
        HttpMethods.getInstance().getUserInfo(new CustomObserver<UserInfoAndPerms>(context) {
            @Override
            protected void onSuccess(UserInfoAndPerms userInfo) {
                if (userInfo != null) {
                    Glide.with(context).load(userInfo.getPortrait()).into(ivPortrait);
                    tvPhone.setText(userInfo.getMobile());
                    // BigDecimal.valueOf turns the numeric value into text before the unit suffix
                    // is added.
                    tvMoney.setText(BigDecimal.valueOf(userInfo.getBalance()).toString() + "元");
                    tvHkMoney.setText(BigDecimal.valueOf(userInfo.getPoint()).toString() + "币");
                }
            }
        });
    }
}
