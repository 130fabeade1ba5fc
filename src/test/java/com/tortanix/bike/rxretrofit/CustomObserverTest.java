/*
 * Checks two things: how CustomException.handleException turns failures into ApiException codes,
 * and what a CustomObserver does on the screen when a request fails. Parse failures map to 1001, a
 * refused connection to 1002, an unknown host or a timeout to 1003, and any other throwable to
 * 1000. An HTTP error with a JSON body maps to 1004 and carries the parsed body. Each test
 * instance registers itself on the default EventBus between setUp and tearDown and records the
 * messages it receives. The fail helper sends one error through a fresh observer and drains the
 * main looper, so toasts, screen starts and posts have all happened before the test asserts
 * anything.
 */
package com.tortanix.bike.rxretrofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonParseException;
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException;
import com.tortanix.bike.app.AppConst;
import com.tortanix.bike.model.MessageWrap;
import com.tortanix.bike.ui.login.LoginActivity;
import com.tortanix.bike.ui.personal.setting.BindMobileActivity;
import com.tortanix.bike.ui.personal.wallet.RechargeMoneyActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.disposables.Disposables;
import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Response;

/** CustomException's mapping and CustomObserver's handling of the server's error answers. */
@RunWith(RobolectricTestRunner.class)
public class CustomObserverTest {
    /**
     * Collects the message of each MessageWrap delivered while this instance is registered. JUnit
     * makes a new instance per test, so the list starts empty in every test.
     */
    private final List<String> messages = new ArrayList<>();
    private Activity activity;

    /**
     * EventBus finds this method by its annotation and delivers each posted MessageWrap to it on
     * the thread that posted, because that is the default thread mode.
     */
    @Subscribe
    public void onMessage(MessageWrap wrap) {
        messages.add(wrap.message);
    }

    @Before
    public void setUp() {
        // setup() runs the plain Activity through create, start and resume, so it can serve the
        // observer as a live context for toasts, dialogs and activity starts.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Registering before any fail call lets the observer's posts reach onMessage. tearDown
        // unregisters, or the default bus would keep this instance and feed later tests' posts
        // into its list.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Builds the error body by string concatenation, so the message must not contain quotes. For
     * example, (400, 20003, "余额不足") yields {"status":400,"code":20003,"message":"余额不足"}.
     * Retrofit's Response.error rejects a status below 400, so only error statuses can be used
     * here.
     */
    private static HttpException httpError(int status, Object code, String message) {
        String json = "{\"status\":" + status + ",\"code\":" + code + ",\"message\":\"" + message + "\"}";
        return new HttpException(Response.error(status, ResponseBody.create(MediaType.parse("application/json"), json)));
    }

    /** A request through CustomObserver that fails with e. */
    private ShadowActivity fail(Throwable e) {
        // The anonymous subclass leaves onSuccess empty because only the error path is exercised.
        CustomObserver<Object> observer = new CustomObserver<Object>(activity) {
            @Override
            protected void onSuccess(Object o) {
            }
        };
        // onSubscribe comes before onError, following the Observer call order. After a 403 the
        // test expects the latest dialog to be no longer showing.
        observer.onSubscribe(Disposables.empty());
        observer.onError(e);
        // Runs what the observer queued on the main looper; without this the toast, the started
        // activity and any post could still be pending when the assertions run.
        shadowOf(Looper.getMainLooper()).idle();
        // The shadow lets the caller read which activities the observer started from this context.
        return shadowOf(activity);
    }

    @Test
    public void exceptionsMapToCodes() throws Exception {
        // Gson, org.json and java.text parse failures all end up as 1001.
        assertEquals(1001, CustomException.handleException(new JsonParseException("x")).getCode());
        assertEquals(1001, CustomException.handleException(new JSONException("x")).getCode());
        assertEquals(1001, CustomException.handleException(new ParseException("x", 0)).getCode());
        assertEquals(1002, CustomException.handleException(new ConnectException("x")).getCode());
        // An unknown host and a socket timeout share the same code, 1003.
        assertEquals(1003, CustomException.handleException(new UnknownHostException("x")).getCode());
        assertEquals(1003, CustomException.handleException(new SocketTimeoutException("x")).getCode());
        // A throwable matched by none of the cases above gets 1000.
        assertEquals(1000, CustomException.handleException(new IllegalStateException("x")).getCode());
        // With a JSON body, an HTTP failure becomes 1004, and the status, code and message of the
        // body stay readable through getBaseErrorBean.
        ApiException http = CustomException.handleException(httpError(400, 20003, "余额不足"));
        assertEquals(1004, http.getCode());
        assertEquals(400, http.getBaseErrorBean().getStatus());
        // The code is expected as the double 20003.0, not as the integer written into the JSON.
        assertEquals(20003.0, http.getBaseErrorBean().getCode());
        assertEquals("余额不足", http.getBaseErrorBean().getMessage());
        // A 502 whose body is HTML can't be parsed as the error body, so it is mapped to 1001, not
        // 1004.
        assertEquals(1001, CustomException.handleException(new HttpException(Response.error(502,
                ResponseBody.create(MediaType.parse("text/html"), "<html>Bad Gateway</html>")))).getCode());
    }

    @Test
    public void status403LogsOutAndOpensLogin() {
        // ISLOGIN is static state shared across tests. It is set to true first so the test can see
        // the 403 clear it.
        AppConst.ISLOGIN = true;
        ShadowActivity shadow = fail(httpError(403, 0, "请登录"));
        assertEquals("请登录", ShadowToast.getTextOfLatestToast());
        assertFalse(AppConst.ISLOGIN);
        assertEquals(LoginActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void status401AsksForPhoneForResult() {
        // A 401 starts BindMobileActivity for a result with request code 0x68, unlike code 20001,
        // which starts the same screen plainly.
        ShadowActivity.IntentForResult started = fail(httpError(401, 0, "请绑定手机号")).getNextStartedActivityForResult();
        assertEquals(0x68, started.requestCode);
        assertEquals(BindMobileActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("绑定手机号", started.intent.getStringExtra("title"));
        // The default passed here is true, so this assertion only passes if the intent explicitly
        // carries realy = false.
        assertFalse(started.intent.getBooleanExtra("realy", true));
    }

    @Test
    public void code20001OpensBindPhone() {
        // Under status 400, code 20001 starts the bind screen without asking for a result, and
        // with realy set to true.
        Intent started = fail(httpError(400, 20001, "未绑定手机号")).getNextStartedActivity();
        assertEquals(BindMobileActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(true, started.getBooleanExtra("realy", false));
    }

    @Test
    public void codes20002And20007RefreshTheRide() {
        // Each of the two codes posts the refresh message exactly once; the list of two equal
        // entries proves it. The last toast is the message of the second failure.
        fail(httpError(400, 20002, "有未完成订单"));
        fail(httpError(400, 20007, "订单状态已变化"));
        assertEquals(Arrays.asList("刷新当前订单", "刷新当前订单"), messages);
        assertEquals("订单状态已变化", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void code20003OpensRecharge() {
        // Code 20003 starts the recharge screen and sets its title extra.
        Intent started = fail(httpError(400, 20003, "余额不足")).getNextStartedActivity();
        assertEquals(RechargeMoneyActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("余额充值", started.getStringExtra("title"));
    }

    @Test
    public void otherFailuresOnlyToastTheServerMessage() {
        // Code 20005 has no special case, so only its message is toasted.
        ShadowActivity shadow = fail(httpError(400, 20005, "不在停车区"));
        assertEquals("不在停车区", ShadowToast.getTextOfLatestToast());
        // Resetting clears the first toast, so the assertNull below sees only what the
        // ConnectException produced.
        ShadowToast.reset();
        fail(new ConnectException("offline"));
        // A connection failure shows no toast at all.
        assertNull(ShadowToast.getTextOfLatestToast());
        // This is the first read from the shared shadow, so a null means neither failure started
        // any screen.
        assertNull(shadow.getNextStartedActivity());
        // Neither failure posted anything on the bus.
        assertEquals(0, messages.size());
    }
}
