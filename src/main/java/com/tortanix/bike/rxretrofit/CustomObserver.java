/*
 * Completes BaseObserver's failure path, so subclasses supply only onSuccess. Each error is mapped
 * by CustomException.handleException, and only HTTP_CODE_ERROR is acted on. That case shows the
 * server message as a toast, then, by status or code, opens the login, bind-mobile or recharge
 * screen or posts an EventBus refresh message. Other codes are dropped silently.
 */
package com.tortanix.bike.rxretrofit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.tortanix.bike.app.AppConst;
import com.tortanix.bike.model.MessageWrap;
import com.tortanix.bike.ui.login.LoginActivity;
import com.tortanix.bike.ui.personal.setting.BindMobileActivity;
import com.tortanix.bike.ui.personal.wallet.RechargeMoneyActivity;
import com.tortanix.bike.utils.Router;
import com.tortanix.bike.utils.ToastUtil;

import org.greenrobot.eventbus.EventBus;

public abstract class CustomObserver<T> extends BaseObserver<T> {

    /**
     * Kept here as well because BaseObserver's context is private.
     */
    private Context context;

    public CustomObserver(@Nullable Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onFailure(Throwable e) {
        handleFailure(e);
    }

    private void handleFailure(Throwable throwable) {
        try {
            ApiException apiException = CustomException.handleException(throwable);
            switch (apiException.getCode()) {
                // HTTP_CODE_ERROR is the only code that carries a BaseErrorBean.
                case CustomException.HTTP_CODE_ERROR:
                    dealWithException(apiException.getBaseErrorBean());
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dealWithException(BaseErrorBean baseErrorBean) {
        // Shown for every HTTP_CODE_ERROR, even when no branch below matches.
        ToastUtil.showShortToastCenter(baseErrorBean.getMessage());
        // Status is checked before code, so a 403 that also carries code 20001 only goes to login.
        if (baseErrorBean.getStatus() == 403) {
            // 需要重新登录
            AppConst.ISLOGIN = false;
            if (context != null) {
                // The cast means a non-Activity context would fail here.
                Router.newIntent((Activity) context)
                        .to(LoginActivity.class)
                        .launch();
            }
        } else if (baseErrorBean.getStatus() == 401) {
            // 绑定手机号
            if (context != null) {
                Activity activity = (Activity) context;
                Intent intent = new Intent(context, BindMobileActivity.class);
                intent.putExtra("title", "绑定手机号");
                intent.putExtra("realy", false);
                // Unlike the 20001 branch, this one passes "realy" as false and starts for a
                // result, which comes back to this activity with request code 0x68.
                ActivityCompat.startActivityForResult(activity, intent, 0x68, null);
            }
        } else if ((Double) baseErrorBean.getCode() == 20001) {
            // 用户未绑定手机号
            if (context != null) {
                Intent intent = new Intent(context, BindMobileActivity.class);
                intent.putExtra("title", "绑定手机号");
                intent.putExtra("realy", true);
                context.startActivity(intent);
            }
        } else if ((Double) baseErrorBean.getCode() == 20002) {
            // 刷新当前订单
            EventBus.getDefault().post(MessageWrap.getInstance("刷新当前订单"));
        } else if ((Double) baseErrorBean.getCode() == 20003) {
            // 跳转余额充值
            if (context != null) {
                Intent intent = new Intent(context, RechargeMoneyActivity.class);
                intent.putExtra("title", "余额充值");
                context.startActivity(intent);
            }
        } else if ((Double) baseErrorBean.getCode() == 20007) {
            // 刷新当前订单
            EventBus.getDefault().post(MessageWrap.getInstance("刷新当前订单"));
        }
    }

    // 交给需要处理的类来实现
    protected abstract void onSuccess(T t) throws Exception;
}
