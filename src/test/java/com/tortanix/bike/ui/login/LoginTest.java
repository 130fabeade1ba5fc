/*
 * Drives the login and logout screens end to end against the test server provided by
 * PersonalAppTest. The password login is checked through its empty-field toasts, a wrong password
 * and a successful sign-in. The SMS-code login runs through BindMobileActivity. An account without
 * a phone gets a 401, and the test hands the bind screen's result back to the login screen by
 * hand. Logout from settings must clear the stored login. Each test registers on the default
 * EventBus to record the posted messages in order, then asserts the login flag, the stored
 * preferences, and the server's view of the stored token.
 */
package com.tortanix.bike.ui.login;

import android.app.Activity;
import android.content.Intent;

import com.tortanix.bike.R;
import com.tortanix.bike.app.AppConst;
import com.tortanix.bike.model.MessageWrap;
import com.tortanix.bike.ui.personal.MySettingsActivity;
import com.tortanix.bike.ui.personal.PersonalAppTest;
import com.tortanix.bike.ui.personal.setting.BindMobileActivity;
import com.tortanix.bike.utils.PreferencesUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.tortanix.bike.utils.PreferencesUtil.ACCESS_TOKEN;
import static com.tortanix.bike.utils.PreferencesUtil.USERID;
import static com.tortanix.bike.utils.PreferencesUtil.USERNAME;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 15 (login, logout) and job 17's login modes of BindMobileActivity. */
public class LoginTest extends PersonalAppTest {
    /**
     * Messages received from the bus, in delivery order. The list is fresh for each test.
     */
    private final List<String> posted = new ArrayList<>();

    @Subscribe
    public void onMessage(MessageWrap m) {
        posted.add(m.message);
    }

    @Before
    public void listen() {
        // Registered before the screens start so posts made during login land in posted.
        // Unregistered after each test so the default bus drops this instance.
        EventBus.getDefault().register(this);
    }

    @After
    public void stopListening() {
        EventBus.getDefault().unregister(this);
    }

    /** The SMS code the server sent to this mobile, typed into the screen after asking for it. */
    private void typeCode(Activity screen, String mobile) {
        type(screen, R.id.et_mobile, mobile);
        click(screen, R.id.btn_vertificate);
        // Sending the code is asynchronous, so the test waits until the server holds a code for
        // this mobile, then types that same code.
        runUntil(() -> server.smsCode(mobile) != null);
        type(screen, R.id.et_code, server.smsCode(mobile));
    }

    /** Account and password: checks, the server's error_description, then token, id and name stored and events posted. */
    @Test
    public void passwordLogin() {
        LoginActivity login = start(LoginActivity.class);
        // The fields are checked in order: the empty account is reported first, and the password
        // only once an account is typed.
        click(login, R.id.btn_login);
        assertEquals("账号不能为空!", toast());
        type(login, R.id.et_account, "rider01");
        click(login, R.id.btn_login);
        assertEquals("密码不能为空!", toast());
        type(login, R.id.et_password, "654321");
        click(login, R.id.btn_login);
        // The wrong password reaches the server, and the test waits for the server's error text to
        // appear as a toast.
        runUntil(() -> "用户名或密码错误".equals(toast()));
        // After a refused login the screen must still be open and the flag must still be false.
        assertFalse(AppConst.ISLOGIN || login.isFinishing());

        type(login, R.id.et_password, "123456");
        click(login, R.id.btn_login);
        // A successful login finishes the screen. Waiting on isFinishing covers the asynchronous
        // round trip.
        runUntil(login::isFinishing);
        assertTrue(AppConst.ISLOGIN);
        // The user id is stored as a string, and the user name as the typed account.
        assertEquals("1", pref(USERID));
        assertEquals("rider01", pref(USERNAME));
        // The stored token is checked by asking the server who it belongs to. A mobile of
        // 13800000001 shows it is this account's real token.
        assertEquals("13800000001", me(pref(ACCESS_TOKEN)).get("mobile").getAsString());
        // Exactly two events are posted, in this order: refresh user info, then login success.
        assertEquals(Arrays.asList("刷新用户信息", "登录成功"), posted);
    }

    /** Job 17, 动态码登录: the link's SMS-code login stores the login and closes both screens. */
    @Test
    public void smsCodeLogin() {
        LoginActivity login = start(LoginActivity.class);
        // The SMS link opens BindMobileActivity, whose button reads 登录 in this mode.
        click(login, R.id.tv_sms_login);
        BindMobileActivity sms = next(login, BindMobileActivity.class);
        assertEquals("登录", text(sms, R.id.btn_bind));
        typeCode(sms, "13800000002");
        click(sms, R.id.btn_bind);
        runUntil(login::isFinishing);
        // One login closes both screens.
        assertTrue(sms.isFinishing() && AppConst.ISLOGIN);
        assertEquals("2", pref(USERID));
        // In this mode the stored user name is the mobile, not an account name.
        assertEquals("13800000002", pref(USERNAME));
        // The token resolves to the account with balance 0.5, so the account that logged in is the
        // one for 13800000002.
        assertEquals(0.5, me(pref(ACCESS_TOKEN)).get("balance").getAsDouble(), 0);
        assertEquals(Arrays.asList("刷新用户信息", "登录成功"), posted);
    }

    /** Job 17, realy false: an account without a phone (401) gets BindMobileActivity for a result; the mobile and code it hands back log in. */
    @Test
    public void accountWithoutPhoneLogsInWithTheCodeHandedBack() {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_account, "nophone");
        type(login, R.id.et_password, "123456");
        click(login, R.id.btn_login);
        // The 401 path starts the bind screen asynchronously. peek leaves the started-for-result
        // entry queued, so its intent can be kept as the request to answer later.
        runUntil(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        Intent request = shadowOf(login).peekNextStartedActivityForResult().intent;
        BindMobileActivity bind = next(login, BindMobileActivity.class);
        typeCode(bind, "13900000003");
        click(bind, R.id.btn_bind);
        // The bind screen finishes right after the click, with no server wait before it, and sets
        // a result.
        assertTrue(bind.isFinishing());
        ShadowActivity handedBack = shadowOf(bind);
        // Robolectric does not carry a result between activities on its own. receiveResult hands
        // the bind screen's result code and intent to the login screen as the answer to its
        // request.
        shadowOf(login).receiveResult(request, handedBack.getResultCode(), handedBack.getResultIntent());
        runUntil(login::isFinishing);
        // The mobile and code handed back log in as user 3, and the token now reports the newly
        // bound mobile.
        assertEquals("3", pref(USERID));
        assertEquals("13900000003", me(pref(ACCESS_TOKEN)).get("mobile").getAsString());
    }

    /** Logout from settings clears the stored login and opens the login screen. */
    @Test
    public void logoutFromSettings() {
        // Starts the test already logged in as user 1, and stores the user name directly so the
        // logout can be seen to clear it.
        loginAs(TOKEN1, 1);
        PreferencesUtil.putString(RuntimeEnvironment.getApplication(), USERNAME, "rider01");
        MySettingsActivity settings = start(MySettingsActivity.class);
        click(settings, R.id.btn_logout);
        // Logout clears the flag and all three preferences before the click returns, with no
        // waiting.
        assertFalse(AppConst.ISLOGIN);
        assertNull(pref(ACCESS_TOKEN));
        assertNull(pref(USERID));
        assertNull(pref(USERNAME));
        LoginActivity login = next(settings, LoginActivity.class);
        // The login screen that opens has an empty account field, because the stored user name is
        // gone.
        assertEquals("", text(login, R.id.et_account));
    }
}
