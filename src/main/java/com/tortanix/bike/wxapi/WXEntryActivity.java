/*
 * Activity that WeChat opens to return the result of a share or login request. It creates the
 * WeChat API handle, registers the app id and passes the launching intent to the SDK, which calls
 * back onReq or onResp. A later intent sent to the running instance goes through the same path.
 * onResp republishes the outcome as a WeiXin event on the default EventBus and then closes the
 * activity.
 */
package com.tortanix.bike.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tortanix.bike.app.AppConst;
import com.tortanix.bike.model.WeiXin;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信回调页面
 * 从分享、登录返回
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI wxAPI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The third argument turns on signature checking in the SDK; the handle must exist before
        // onNewIntent uses it.
        wxAPI = WXAPIFactory.createWXAPI(this, AppConst.WECHAT_APPID, true);
        wxAPI.registerApp(AppConst.WECHAT_APPID);
        wxAPI.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        wxAPI.handleIntent(intent, this);
        Log.i("codecf", "WXEntryActivity onNewIntent");
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Requests that come from WeChat are only logged.
        Log.i("codecf", "WXEntryActivity onReq:" + baseReq);
    }

    @Override
    public void onResp(BaseResp resp) {
        // Type 2 is a share response and type 1 an auth response. Only the auth branch casts to
        // SendAuth.Resp, because only that response carries the auth code forwarded in the event.
        // Any other type posts nothing but still finishes.
        if (resp.getType() == 2) { // 分享
            WeiXin weiXin = new WeiXin(2, resp.errCode, "");
            EventBus.getDefault().post(weiXin);
        } else if (resp.getType() == 1) { // 授权
            SendAuth.Resp loginResp = (SendAuth.Resp) resp;
            WeiXin weiXin = new WeiXin(1, resp.errCode, loginResp.code);
            EventBus.getDefault().post(weiXin);
        }
        finish();
    }
}
