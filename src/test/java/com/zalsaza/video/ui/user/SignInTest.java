/*
 * Robolectric tests that drive the sign-in screens through an AppHost against an in-process server
 * whose Store `st` they both seed and read back. Each test launches a screen, types into fields
 * with setText, taps by id or label, and then checks three things: the top activity, the latest
 * toast, and the login state kept in UserBiz or the store's user records. Passing the image
 * captcha is scripted by reading its answer out of `st.captchas`, so any SMS step needs a captcha
 * already issued. Taps that follow soon after another go through `tap`, which moves the main
 * looper clock first. `stop` finishes every screen before the host stops.
 */
package com.zalsaza.video.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.zalsaza.video.AppHost;
import com.zalsaza.video.R;
import com.zalsaza.video.biz.AppBiz;
import com.zalsaza.video.biz.UserBiz;
import com.zalsaza.video.server.Store;
import com.zalsaza.video.ui.main.MainActivity;
import com.zalsaza.video.ui.user.act.BindShopOwnerActivity;
import com.zalsaza.video.ui.user.act.BindingPhoneNoAct;
import com.zalsaza.video.ui.user.act.ChangeInvitationShopActivity;
import com.zalsaza.video.ui.user.act.InvitationShopActivity;
import com.zalsaza.video.ui.user.act.PasswordLoginAct;
import com.zalsaza.video.ui.user.act.PhoneLoginAct;
import com.zalsaza.video.ui.user.act.RegisterAct;
import com.zalsaza.video.ui.user.act.RelationshipBindingAct;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Sign-in: one-key, image captcha, SMS, password, register, reset, WeChat, bind superior. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * JUnit 4 makes a new instance for each test method, so every test gets its own host and
     * server.
     */
    private final AppHost host = new AppHost();
    /**
     * Live server state rather than a copy: the tests put seed data in and read back what the
     * app's requests changed.
     */
    private final Store st = host.server.state();

    /**
     * Each pass finishes the top screen and settles so the finish takes effect before topActivity
     * is asked again; host.stop runs once no screen is left.
     */
    @After public void stop() {
        // Ends the screens so their bus observers do not answer events of later tests.
        for (Activity a; (a = host.topActivity()) != null; ) {
            a.finish();
            host.settle();
        }
        host.stop();
    }

    /**
     * The one-key path takes its carrier number from a system property; the try/finally clears it
     * so the SMS fallback at the end of this test, and every later test, sees no number.
     */
    @Test public void oneKeyLogin() {
        AppBiz.INSTANCE.setFirstAgreement(false);
        // The signed-in user id is checked below against the store user with this same number.
        System.setProperty("youbo.onekey.phone", "13900000001");
        try {
            host.launch(MainActivity.class, null);
            host.tapId(R.id.like_love); // a logged-out like asks for a login
            // A new account is sent to the referrer screen, and the user id check shows the login
            // already happened before any choice is made there.
            assertEquals(RelationshipBindingAct.class, top()); // a first login offers the referrer
            assertEquals(st.userByPhone("13900000001").userId, UserBiz.INSTANCE.getUserId());
            // Taps the skip label to leave the referrer screen without binding anyone.
            host.tap("跳过");
            assertEquals(MainActivity.class, top());

            // Logs out locally, so the next like asks for a login again; this time the account
            // exists, so no referrer screen appears.
            UserBiz.cleanUserInfo();
            // Counts MainActivity starts so far, so the check below proves a new start rather than
            // the one from the first launch.
            int mains = starts(MainActivity.class);
            tap(R.id.like_love);
            assertEquals(mains + 1, starts(MainActivity.class)); // a later login goes to the main screen
            assertEquals(MainActivity.class, top());
            assertFalse(UserBiz.INSTANCE.getToken().isEmpty());
        } finally {
            System.clearProperty("youbo.onekey.phone");
        }

        // Without a carrier number the auth page cannot open: an expired session's 4040 falls back to SMS login.
        host.signIn("13800000001", "abc12345");
        // Clearing every server token leaves the app holding a session the server no longer knows.
        st.tokens.clear();
        host.launch(MainActivity.class, null);
        assertEquals(PhoneLoginAct.class, top());
    }

    /**
     * The SMS button first asks for an image captcha; the store keeps each issued captcha as an
     * id-to-answer entry.
     */
    @Test public void imageCaptchaBeforeSms() {
        host.launch(PhoneLoginAct.class, null);
        type(R.id.et_phone, "13800000001");
        host.tapId(R.id.bt_send_sms);
        // Takes the only key; the later size check confirms there is exactly one captcha at a
        // time.
        String first = st.captchas.keySet().iterator().next();
        Drawable shown = this.<ImageView>view(R.id.iv_img_code).getDrawable();
        assertNotNull(shown);

        type(R.id.et_img_code, "0000"); // 0 is never in a captcha
        host.tap("确定");
        assertEquals("图形验证码错误", ShadowToast.getTextOfLatestToast());
        // A wrong answer replaces the captcha instead of adding one: still one entry, but under a
        // new key, and the image view shows a new drawable.
        assertEquals(1, st.captchas.size());
        assertNotEquals(first, st.captchas.keySet().iterator().next()); // a new image
        assertNotEquals(shown, this.<ImageView>view(R.id.iv_img_code).getDrawable());
        assertNull(host.server.smsCode("13800000001"));

        // Types the stored answer, which is what a user would read off the image.
        type(R.id.et_img_code, st.captchas.values().iterator().next());
        // Moves the clock a second so this confirm tap is not dropped as a repeat of the last one.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        host.tap("确定");
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        assertNotNull(host.server.smsCode("13800000001"));
        // The send button turns into a countdown ending in the seconds suffix.
        assertTrue(this.<TextView>view(R.id.bt_send_sms).getText().toString().endsWith(" 秒"));
        assertFalse(view(R.id.bt_send_sms).isEnabled()); // no second code while it counts down
    }

    /**
     * Validation runs in this order: empty phone, malformed phone, the agreement tick, then the
     * code check on the server.
     */
    @Test public void phoneSmsLogin() {
        host.launch(PhoneLoginAct.class, null);
        host.tapId(R.id.bt_send_sms);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(R.id.et_phone, "1380000");
        tap(R.id.bt_send_sms);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());

        type(R.id.et_phone, "13800000002");
        String code = sendSms(R.id.bt_send_sms, "13800000002");
        // Picks a code certain to be wrong: if the real code is 000000 it types 000001, otherwise
        // 000000.
        type(R.id.et_sms_code, code.equals("000000") ? "000001" : "000000");
        host.tapId(R.id.tv_login);
        assertEquals("请阅读并勾选服务协议", ShadowToast.getTextOfLatestToast());
        // This is the agreement checkbox whose absence the toast above complained about.
        host.tapId(R.id.iv_cheackbtn);
        tap(R.id.tv_login);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(UserBiz.INSTANCE.getToken().isEmpty());

        type(R.id.et_sms_code, code);
        tap(R.id.tv_login);
        assertEquals(MainActivity.class, top());
        // The seeded store maps 13800000002 to user 10002.
        assertEquals("10002", UserBiz.INSTANCE.getUserId());
    }

    @Test public void passwordLogin() {
        host.launch(PasswordLoginAct.class, null);
        type(R.id.et_phone, "13800000003");
        type(R.id.et_password, "abc12399");
        // Ticks the agreement box before the first login attempt, so the failure below comes from
        // the wrong password.
        host.tapId(R.id.cb_check);
        host.tapId(R.id.tv_login);
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        type(R.id.et_password, "abc12345");
        tap(R.id.tv_login);
        assertEquals(MainActivity.class, top());
        assertEquals("10003", UserBiz.INSTANCE.getUserId());
    }

    @Test public void register() {
        host.launch(PasswordLoginAct.class, null);
        host.tap("手机号注册");
        type(R.id.et_phone, "13900000003");
        type(R.id.et_password, "12345678");
        type(R.id.et_confirm_password, "12345678");
        host.tapId(R.id.tv_send_sms);
        // An all-digit password is refused before any captcha is requested, which is why the
        // captcha map stays empty.
        assertEquals("请完善手机号和密码", ShadowToast.getTextOfLatestToast()); // digits only: too weak
        assertTrue(st.captchas.isEmpty());

        type(R.id.et_password, "abc12345");
        type(R.id.et_confirm_password, "abc12346");
        // The SMS code comes back from the server and is typed straight into the code field.
        type(R.id.et_verification_code, sendSms(R.id.tv_send_sms, "13900000003"));
        // setText runs the fields' text watchers, so the register button's state follows each
        // edit; it is enabled only when both passwords match and are at least 8 characters long:
        // "abc12345" passes, the 7-character "abc1234" fails.
        assertFalse(view(R.id.tv_register).isEnabled()); // the two passwords differ
        type(R.id.et_confirm_password, "abc12345");
        assertTrue(view(R.id.tv_register).isEnabled());
        type(R.id.et_password, "abc1234"); // too short now
        assertFalse(view(R.id.tv_register).isEnabled());
        type(R.id.et_password, "abc12345");
        type(R.id.et_confirm_password, "abc1234"); // differs and too short
        assertFalse(view(R.id.tv_register).isEnabled());
        type(R.id.et_confirm_password, "abc12345");
        assertTrue(view(R.id.tv_register).isEnabled());
        host.tapId(R.id.cb_check);
        host.tapId(R.id.tv_register);
        assertEquals("注册成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class, top());
        // The store keeps the password exactly as typed.
        assertEquals("abc12345", st.userByPhone("13900000003").password);
    }

    @Test public void resetPassword() {
        host.launch(PasswordLoginAct.class, null);
        host.tap("忘记密码");
        type(R.id.et_phone, "13800000002");
        type(R.id.et_password, "newpass88");
        type(R.id.et_confirm_password, "newpass88");
        // The send button here has a different id than on the phone login screen, so the button id
        // is passed into sendSms.
        type(R.id.et_verification_code, sendSms(R.id.tv_send_sms, "13800000002"));
        assertTrue(this.<TextView>view(R.id.tv_send_sms).getText().toString().endsWith(" 秒"));
        assertFalse(view(R.id.tv_send_sms).isEnabled()); // no second code while it counts down
        host.tapId(R.id.cb_check);
        host.tapId(R.id.tv_change_password);
        assertEquals("密码修改成功！", ShadowToast.getTextOfLatestToast());
        // A successful change returns to the password login screen, whose fields are then reused
        // for a login attempt with the old password.
        assertEquals(PasswordLoginAct.class, top());
        assertEquals("newpass88", st.userByPhone("13800000002").password);

        type(R.id.et_phone, "13800000002"); // the old password no longer logs in
        type(R.id.et_password, "abc12345");
        host.tapId(R.id.cb_check);
        host.tapId(R.id.tv_login);
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Runs without the one-key property, so a logged-out like opens the SMS login page and the
     * WeChat login starts from there.
     */
    @Test public void weChatLogin() {
        AppBiz.INSTANCE.setFirstAgreement(false);
        host.launch(MainActivity.class, null);
        host.tapId(R.id.like_love); // no carrier number here: the SMS login page
        assertEquals(PhoneLoginAct.class, top());
        host.tapId(R.id.tv_wechat);
        // Plays WeChat's reply with the auth code wx-auth-1; the app then hands this code to the
        // server.
        weChatGrants("wx-auth-1");
        assertEquals(BindingPhoneNoAct.class, top()); // 600: this WeChat has no phone yet

        // Binding a phone number runs the same captcha-then-SMS step as the login pages.
        type(R.id.phoneLogin_phoneEt, "13900000002");
        type(R.id.et_sms_code, sendSms(R.id.tv_send_sms, "13900000002"));
        host.tapId(R.id.phoneLogin_loginBtn);
        assertEquals(BindShopOwnerActivity.class, top());
        // A shop-owner code of YL10001 binds user 10001 as the parent, as the parentId check below
        // shows.
        type(R.id.bindShop_codeEt, "YL10001");
        host.tap("绑定");
        assertEquals(MainActivity.class, top());
        Store.User u = st.userByPhone("13900000002");
        // The new account now carries the WeChat auth code as its openid; that link is what lets
        // the second WeChat login skip the binding screens.
        assertEquals("wx-auth-1", u.wxOpenid);
        assertEquals("10001", u.parentId);

        // the bound WeChat signs in at once
        UserBiz.cleanUserInfo();
        tap(R.id.like_love);
        weChatGrants("wx-auth-1");
        assertEquals(MainActivity.class, top());
        assertEquals(u.userId, UserBiz.INSTANCE.getUserId());
    }

    @Test public void bindSuperior() {
        host.signIn("13800000001", "abc12345"); // 10001 has no superior
        // The isFirst extra marks the first binding after sign-up; after a success the screen goes
        // on to MainActivity.
        Intent first = new Intent(RuntimeEnvironment.getApplication(), RelationshipBindingAct.class).putExtra("isFirst", true);
        host.launch(RelationshipBindingAct.class, first);
        type(R.id.et_id, "YL99999");
        // An invite code that matches no user gives the binding error toast.
        host.tapId(R.id.tv_binding);
        assertEquals("绑定上下级异常", ShadowToast.getTextOfLatestToast());
        type(R.id.et_id, "YL10000");
        tap(R.id.tv_binding);
        assertEquals("绑定成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class, top());
        // Code YL10000 names user 10000, which becomes 10001's parent in the store.
        assertEquals("10000", st.users.get("10001").parentId);

        // the shop variant: 10003 changes its inviter to the shop of code YL10000
        host.signIn("13800000003", "abc12345");
        host.launch(ChangeInvitationShopActivity.class, null);
        // The shop-code field reuses the phone field's id on this screen.
        type(R.id.phoneLogin_phoneEt, "YL10000");
        host.tapId(R.id.submitBtn);
        assertEquals(InvitationShopActivity.class, top());
        // The confirm screen shows the shop behind the code before anything is bound.
        assertTrue(host.texts().contains("店铺名称：客服"));
        host.tap("立即绑定店铺");
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals("10000", st.users.get("10003").parentId);
    }

    /** WeChat answers the sign-in request: it starts the app's WXEntryActivity through the SDK's channel. */
    private void weChatGrants(String code) {
        // Builds the auth response the SDK expects: an OK error code, the auth code and the state
        // string, written into a Bundle.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        resp.state = "app_wechat";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // The SDK channel reads this token key from the bundle along with the response fields.
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.content = "weixin://sendresp?appid=YOUR_WX_APP_ID";
        args.bundle = bundle;
        // send reports whether the SDK could start the target; settle then lets the started
        // activity handle the response.
        assertTrue(MMessageActV2.send(RuntimeEnvironment.getApplication(), args));
        host.settle();
    }

    /** Taps the send button and answers the image check as the user reads it; returns the SMS code. */
    private String sendSms(int button, String phone) {
        // Assumes exactly one captcha is pending after the tap; smsCode returns null if the server
        // sent no code.
        tap(button);
        type(R.id.et_img_code, st.captchas.values().iterator().next());
        host.tap("确定");
        return host.server.smsCode(phone);
    }

    /** A later tap (clicks within 0.5 s of the last are dropped). */
    private void tap(int id) {
        // Idles the main looper for a second, which moves its clock past the half-second guard.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        host.tapId(id);
    }

    /**
     * Sets the whole text at once, so any earlier content in the field is replaced.
     */
    private void type(int id, String text) {
        this.<EditText>view(id).setText(text);
    }

    /**
     * Counts only intents with an explicit component whose class name matches; intents without a
     * component are skipped.
     */
    private int starts(Class<?> cls) {
        int n = 0;
        for (Intent i : host.started) if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) n++;
        return n;
    }

    private Class<?> top() {
        return host.topActivity().getClass();
    }

    /**
     * The cast is unchecked, so a view of the wrong type fails with a ClassCastException at the
     * caller.
     */
    @SuppressWarnings("unchecked")
    private <T extends View> T view(int id) {
        // Looks through every window, dialogs included, and returns the first shown match, so a
        // hidden view with the same id is skipped.
        for (View root : host.windows()) {
            View v = root.findViewById(id);
            if (v != null && v.isShown()) return (T) v;
        }
        throw new AssertionError("no view " + id + " on " + host.screen());
    }
}
