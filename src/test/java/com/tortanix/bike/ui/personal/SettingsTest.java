/*
 * Drives the settings screens under Robolectric against a test server: each test logs in with a
 * token and user id, starts MySettingsActivity and follows the screens its rows open with next.
 * Server replies are asynchronous, so every step that depends on one waits with runUntil before
 * asserting. me and call read the server's copy of the user back, so each check covers both the
 * screen and what it sent. The certification test registers this instance on the default EventBus
 * so onMessage collects posted message texts, and reset removes that registration after every
 * test.
 */
package com.tortanix.bike.ui.personal;

import android.widget.Switch;

import com.google.gson.JsonParser;
import com.tortanix.bike.R;
import com.tortanix.bike.app.AppConst;
import com.tortanix.bike.model.MessageWrap;
import com.tortanix.bike.ui.personal.setting.BindMobileActivity;
import com.tortanix.bike.ui.personal.setting.CertificationActivity;
import com.tortanix.bike.ui.personal.setting.ChangePasswordActivity;
import com.tortanix.bike.wxapi.WXEntryActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 16–19: settings, bind phone and WeChat, change password, certification. */
public class SettingsTest extends PersonalAppTest {
    /**
     * Texts of each MessageWrap received while this instance is registered; only the certification
     * test registers, so it stays empty in the others.
     */
    private final List<String> posted = new ArrayList<>();

    @Subscribe
    public void onMessage(MessageWrap m) {
        posted.add(m.message);
    }

    /**
     * Guarded by isRegistered because only one test registers; without the unregister the shared
     * default bus would keep delivering to this finished test instance.
     */
    @After
    public void reset() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Logs in before starting, so the activity's startup requests already carry the given token.
     */
    private MySettingsActivity settings(String token, long id) {
        loginAs(token, id);
        return start(MySettingsActivity.class);
    }

    /** Job 16: profile shown; the two switches saved on the server (flipped back when it fails); cache cleared. */
    @Test
    public void profileSwitchesAndCache() throws IOException {
        MySettingsActivity s = settings(TOKEN1, 1);
        // The bound phone and WeChat nickname appear only once the profile request returns, so the
        // test waits for both.
        runUntil(() -> text(s, R.id.tv_bind_phone).equals("13800000001") && text(s, R.id.tv_bind_wechat).equals("骑行者小明"));
        Switch light = s.findViewById(R.id.sw_open_light), ads = s.findViewById(R.id.sw_open_help);
        assertFalse(light.isChecked());
        assertTrue(ads.isChecked());
        click(light);
        click(ads);
        // Each click saves its switch on the server; the wait ends when the fill-light flag is set
        // in AppConst and the server copy shows ads turned off.
        runUntil(() -> AppConst.FILLLIGHT && !me(TOKEN1).get("adEnabled").getAsBoolean());
        assertTrue(me(TOKEN1).get("fillLight").getAsBoolean());

        // An expired token makes the next save fail, so the switch must flip back to checked and
        // the server value must stay true.
        loginAs("expired", 1);
        click(light);
        runUntil(() -> "登录已失效，请重新登录".equals(toast()));
        assertTrue(light.isChecked());
        assertTrue(me(TOKEN1).get("fillLight").getAsBoolean());

        File cached = new File(s.getCacheDir(), "glide/picture.png");
        // Both mkdirs and createNewFile must succeed, so the file's absence after clear_cache can
        // only mean the clear removed it.
        assertTrue(cached.getParentFile().mkdirs() && cached.createNewFile());
        click(s, R.id.clear_cache);
        assertFalse(cached.exists());
        assertEquals("缓存清理成功", toast());
    }

    /** Jobs 16 and 17 (realy true): bind a phone with its checks, then WeChat through the stand-in; password change needs the phone. */
    @Test
    public void bindPhoneAndWechat() throws IOException {
        MySettingsActivity s = settings(TOKEN3, 3);
        // User 3 starts with neither a phone nor WeChat bound.
        runUntil(() -> text(s, R.id.tv_bind_phone).equals("未绑定") && text(s, R.id.tv_bind_wechat).equals("未绑定"));
        click(s, R.id.rl_pass_word);
        // With no phone bound the password row opens nothing.
        assertNull(shadowOf(s).getNextStartedActivity());

        click(s, R.id.rl_mobile);
        BindMobileActivity bind = next(s, BindMobileActivity.class);
        assertEquals("绑定", text(bind, R.id.btn_bind));
        // After this click the agreement is unchecked, as the toast shows; the second click turns
        // it back on.
        click(bind, R.id.btn_check);
        click(bind, R.id.btn_bind);
        assertEquals("请先同意用户协议!", toast());
        click(bind, R.id.btn_check);
        // Ten digits fail the phone check; eleven pass it and move the check on to the empty code.
        type(bind, R.id.et_mobile, "1390000000");
        click(bind, R.id.btn_bind);
        assertEquals("请输入合法手机号!", toast());
        type(bind, R.id.et_mobile, "13900000003");
        click(bind, R.id.btn_bind);
        assertEquals("验证码不能为空!", toast());
        click(bind, R.id.btn_vertificate);
        runUntil(() -> "验证码获取成功".equals(toast()));
        assertFalse(bind.findViewById(R.id.btn_vertificate).isEnabled());
        // The code is read back from the server by phone number, so the test needs no fixed value.
        type(bind, R.id.et_code, server.smsCode("13900000003"));
        click(bind, R.id.btn_bind);
        runUntil(bind::isFinishing);
        assertEquals("手机号绑定成功", toast());
        // Binding the phone must leave the WeChat field untouched.
        runUntil(() -> text(s, R.id.tv_bind_phone).equals("13900000003") && text(s, R.id.tv_bind_wechat).equals("未绑定"));

        click(s, R.id.rl_wechat);
        next(s, WXEntryActivity.class);
        runUntil(() -> "微信绑定成功".equals(toast()));
        // The nickname is taken from the server, so the screen is compared with the stored value
        // rather than a fixed string.
        String nick = JsonParser.parseString(call("GET", "users/wechatUser", TOKEN3)).getAsJsonObject().get("nickName").getAsString();
        assertTrue(nick, nick.startsWith("微信用户"));
        runUntil(() -> text(s, R.id.tv_bind_wechat).equals(nick));
    }

    /** Job 19: certification checks both fields, and the server checks the number; accepted, it closes and refreshes. */
    @Test
    public void certification() {
        MySettingsActivity s = settings(TOKEN1, 1);
        // User 1 starts uncertified.
        assertEquals("未认证", text(s, R.id.tv_make_sure_id_card));
        click(s, R.id.rl_id_card);
        CertificationActivity c = next(s, CertificationActivity.class);
        // Registers only now, so posted holds events from this certification flow alone.
        EventBus.getDefault().register(this);
        click(c, R.id.btn_confirm);
        assertEquals("请输入姓名", toast());
        type(c, R.id.edt_name, "张三");
        click(c, R.id.btn_confirm);
        assertEquals("请输入证件号码", toast());
        // A five-character number passes the local empty check, but the server rejects it and the
        // screen stays open.
        type(c, R.id.edt_cernum, "12345");
        click(c, R.id.btn_confirm);
        runUntil(() -> "身份证号码格式不正确".equals(toast()));
        assertFalse(c.isFinishing());
        type(c, R.id.edt_cernum, "11010519491231002X");
        click(c, R.id.btn_confirm);
        runUntil(c::isFinishing);
        assertEquals("认证成功", toast());
        assertTrue(posted.contains("刷新用户信息"));
    }

    /** Job 18: change password with its checks, by a code sent to the bound phone; the new password logs in. */
    @Test
    public void changePassword() throws IOException {
        MySettingsActivity s = settings(TOKEN1, 1);
        // Waits for the bound phone, since the password row opens nothing without one.
        runUntil(() -> text(s, R.id.tv_bind_phone).equals("13800000001"));
        click(s, R.id.rl_pass_word);
        ChangePasswordActivity p = next(s, ChangePasswordActivity.class);
        // The checks run in a fixed order (both passwords, their match, the phone, the code), and
        // each step fills in only what the previous toast asked for.
        click(p, R.id.btn_confirm);
        assertEquals("请输入新密码和确认密码!", toast());
        type(p, R.id.et_new_password, "newpass1");
        type(p, R.id.et_confirm_password, "newpass2");
        click(p, R.id.btn_confirm);
        assertEquals("两次输入密码不一致!", toast());
        type(p, R.id.et_confirm_password, "newpass1");
        click(p, R.id.btn_confirm);
        assertEquals("请输入合法手机号!", toast());
        type(p, R.id.et_mobile, "13800000001");
        click(p, R.id.btn_confirm);
        assertEquals("验证码不能为空!", toast());
        click(p, R.id.btn_vertificate);
        runUntil(() -> "验证码获取成功".equals(toast()));
        type(p, R.id.et_code, server.smsCode("13800000001"));
        click(p, R.id.btn_confirm);
        runUntil(p::isFinishing);
        assertEquals("密码修改成功", toast());

        call("POST", "oauth/token?grant_type=password", null, "auth_type", "password", "client_id", "bike-android",
                "client_secret", "bike-android-secret", "username", "rider01", "password", "newpass1");
        // The old password must now be refused: call reports the failed login with IOException,
        // which the catch expects.
        try {
            call("POST", "oauth/token?grant_type=password", null, "auth_type", "password", "client_id", "bike-android",
                    "client_secret", "bike-android-secret", "username", "rider01", "password", "123456");
            fail("the old password still logs in");
        } catch (IOException expected) {
        }
    }
}
