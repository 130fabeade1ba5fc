/*
 * Checks that WeChat's two entry activities turn each answer into a WeiXin event on the default
 * EventBus and then finish. listen registers this test before each case so onWeiXin records the
 * events in posted, and stopListening unregisters it afterwards. Auth and pay answers reach the
 * activity through Intent extras built by answer, while the share answer is passed to onResp
 * directly.
 */
package com.tortanix.bike.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tortanix.bike.model.WeiXin;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Job 29: WeChat's answers, delivered as the WeChat stand-in delivers them, become WeiXin events. */
@RunWith(RobolectricTestRunner.class)
public class WeChatCallbackTest {
    /**
     * Events received since listen; each test expects exactly one.
     */
    private final List<WeiXin> posted = new ArrayList<>();

    @Subscribe
    public void onWeiXin(WeiXin weiXin) {
        posted.add(weiXin);
    }

    @Before
    public void listen() {
        EventBus.getDefault().register(this);
    }

    @After
    public void stopListening() {
        EventBus.getDefault().unregister(this);
    }

    /** The Intent WeChat opens the entry activity with: the answer in its extras. */
    private static Intent answer(BaseResp resp) {
        Bundle extras = new Bundle();
        // toBundle writes the response into extras the way the WeChat SDK sends them, so create()
        // handles it as a real answer.
        resp.toBundle(extras);
        return new Intent().putExtras(extras);
    }

    @Test
    public void authAnswerPostsLoginEventWithCode() {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "0a1b2c";
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, answer(resp)).create().get();
        // The expected event carries 1, ERR_OK's 0 and the auth code, and is compared through
        // WeiXin's equality.
        assertEquals(Collections.singletonList(new WeiXin(1, 0, "0a1b2c")), posted);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareAnswerPostsShareEvent() {
        // An empty Intent gives create() no answer, so the share answer is then handed to onResp
        // by hand.
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, new Intent()).create().get();
        BaseResp share = new BaseResp() {
            @Override
            public int getType() {
                return 2;
            }
        };
        // With type 2 and the user-cancel code -2, the event is expected to carry 2, -2 and an
        // empty code.
        share.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        activity.onResp(share);
        assertEquals(Collections.singletonList(new WeiXin(2, -2, "")), posted);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void payAnswerPostsPayEvent() {
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        WXPayEntryActivity activity = Robolectric.buildActivity(WXPayEntryActivity.class, answer(resp)).create().get();
        // A cancelled payment becomes type 3 with -2 and an empty code.
        assertEquals(Collections.singletonList(new WeiXin(3, -2, "")), posted);
        assertTrue(activity.isFinishing());
    }
}
