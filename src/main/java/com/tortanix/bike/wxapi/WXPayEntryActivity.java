/*
 * Activity that WeChat opens to deliver a payment result. It builds the API handle and passes the
 * launching intent to the SDK, or any later intent after storing it with setIntent. The SDK then
 * calls onResp, which republishes a payment response on the default EventBus and closes the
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
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信支付回调页面
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI wxAPI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxAPI = WXAPIFactory.createWXAPI(this, AppConst.WECHAT_APPID);
        wxAPI.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so that getIntent returns it rather than the one that started the
        // activity.
        setIntent(intent);
        wxAPI.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Logs the error code and message of every response before the type is checked.
        Log.i("codecf","微信支付回调 返回错误码:" + Integer.toString(baseResp.errCode) + " 错误名称:" + baseResp.errStr);
        // A type-5 payment response becomes a WeiXin event of kind 3 carrying the error code;
        // other types post nothing but still finish the activity.
        if (baseResp.getType() == 5) { // 支付回调
            WeiXin weiXin = new WeiXin(3, baseResp.errCode, "");
            EventBus.getDefault().post(weiXin);
        }
        finish();
    }
}
