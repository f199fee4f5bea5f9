/*
 * Exercises real-name authentication, the pay-password change and the team screens against the
 * harness's in-process server. The server's Store is read directly to confirm what each screen
 * wrote. Each test signs in a seeded user, launches one activity, types into views found across
 * every open window, and taps by text or id. It then checks toasts, visible texts and Store
 * entries. Several results arrive asynchronously, so expected toasts are awaited through the host,
 * and host.later is called between typing and tapping.
 */
package com.zalsaza.video.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewParent;
import android.widget.CheckBox;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import a.tlib.utils.retrofit.ResWrapper;
import com.zalsaza.video.AppHost;
import com.zalsaza.video.R;
import com.zalsaza.video.api.LiveApiKt;
import com.zalsaza.video.biz.AppBiz;
import com.zalsaza.video.biz.UserBiz;
import com.zalsaza.video.model.TeamManageListBean;
import com.zalsaza.video.model.UserBean;
import com.zalsaza.video.server.Store;
import com.zalsaza.video.ui.main.MainActivity;
import com.zalsaza.video.ui.token.act.TokenChangePasswordAct;
import com.zalsaza.video.ui.user.act.AuthAct;
import com.zalsaza.video.ui.user.act.AuthenticationAct;
import com.zalsaza.video.ui.user.act.MineOtherAct;
import com.zalsaza.video.ui.user.act.TeamManageAct;
import com.zalsaza.video.ui.user.dialog.TeamManageDia;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Real-name authentication, the pay password and the team. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private final AppHost host = new AppHost();
    /**
     * A handle on the server's Store, so tests can read or seed users, captchas and records
     * without going through the app.
     */
    private final Store st = host.server.state();

    /**
     * Runs before each test and before any screen is launched, so the agreement flag and the
     * server version are already set when the first screen opens.
     */
    @Before public void start() {
        AppBiz.INSTANCE.setFirstAgreement(false);
        st.version.put("version", "1.0.0"); // no update dialog
    }

    @After public void stop() { host.stop(); }

    /**
     * Waits through host.await until the latest toast equals the expected text, then asserts it.
     * The test therefore still fails on a mismatch even if the wait gives up without throwing.
     */
    private void toast(String expected) {
        host.await(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
    }

    /**
     * Searches every window the host reports and returns the first view with this id. The cast is
     * unchecked, so a wrong type shows up as a ClassCastException where the result is used. A
     * missing id fails with the screen's texts in the message.
     */
    private <T extends View> T view(int id) {
        for (View root : host.windows()) {
            View v = root.findViewById(id);
            if (v != null) return (T) v;
        }
        throw new AssertionError("no view " + id + " on " + host.texts());
    }

    /**
     * setText goes through the normal TextView path, so any TextWatcher on the field reacts as it
     * would to typing.
     */
    private void type(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    /** The list row (a RecyclerView item) that shows this text. */
    private View row(String text) {
        for (View root : host.windows()) {
            // Takes the first text view containing the text, then climbs parents until the next
            // parent is the RecyclerView, so the whole item is returned. If the text is not inside
            // a RecyclerView, the climb reaches a parent that is not a View and the cast throws.
            View v = host.textViewContaining(root, text);
            if (v == null) continue;
            while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
            return v;
        }
        throw new AssertionError("no row \"" + text + "\" on " + host.texts());
    }

    @Test public void realNameAuthentication() {
        host.signIn("13800000002", "abc12345");
        host.launch(AuthenticationAct.class, null);
        host.tap("下一步");
        // With both fields empty the refusal is shown at once, so the toast is read without
        // waiting.
        assertEquals("姓名和身份证号不能为空", ShadowToast.getTextOfLatestToast());

        type(R.id.et_name, "周阿月");
        // An id number of only ten digits gets the incorrect-name-or-number toast, which is
        // awaited with toast() rather than read at once.
        type(R.id.et_id_number, "1101011998");
        host.later(1);
        host.tap("下一步");
        toast("请输入正确的姓名和身份证号");

        // The 18-character number ends in a lowercase x. The Store check below expects it saved
        // with an uppercase X.
        type(R.id.et_id_number, "11010119980109002x");
        host.later(1);
        host.tap("下一步");
        toast("认证成功！");
        // The Store keys users by id. The test reads 10002 as the account it signed in with above.
        Store.User u = st.users.get("10002");
        assertTrue(u.isAuth);
        assertEquals("周阿月", u.idName);
        assertEquals("11010119980109002X", u.idNumber);
        assertTrue(UserBiz.INSTANCE.isAuth());
        assertEquals(MainActivity.class, host.topActivity().getClass());
    }

    @Test public void authenticatedUserSeesIdentityCardAndAuthPage() {
        host.signIn("13800000001", "abc12345");
        MainActivity main = host.launch(MainActivity.class, null);
        ((ViewPager) main.findViewById(R.id.vp_home)).setCurrentItem(3);
        host.later(1);
        host.tapId(R.id.tv_is_auth);
        assertTrue(host.texts().contains("姓名：林小优"));
        // The card masks the id number: it keeps the first three and last three characters and
        // replaces the rest with asterisks.
        assertTrue(host.texts().contains("身份证：110********026"));

        host.launch(AuthAct.class, null);
        assertTrue(host.texts().contains("认证成功"));
        host.tapId(R.id.ll_wechat);
        // After tapping the WeChat row its box is checked and the Alipay box is not, so the two
        // boxes act as a single choice.
        assertTrue(((CheckBox) view(R.id.cb_wechat_isChecked)).isChecked());
        assertFalse(((CheckBox) view(R.id.cb_alipay_isChecked)).isChecked());
    }

    @Test public void changePayPassword() {
        host.signIn("13800000001", "abc12345");
        host.launch(TokenChangePasswordAct.class, null);
        // The phone field is filled from the signed-in account and shown masked; the test never
        // types it.
        assertEquals("138****0001", ((TextView) view(R.id.et_phone)).getText().toString());
        type(R.id.et_password, "246810");
        type(R.id.et_confirm_password, "246811");
        host.tap("获取验证码");
        // The confirmation differs from the password in its last digit, so the request for a code
        // is refused with the complete-phone-and-password toast.
        assertEquals("请完善手机号和密码", ShadowToast.getTextOfLatestToast());

        type(R.id.et_confirm_password, "246810");
        host.later(1);
        host.tap("获取验证码");
        host.await(() -> host.texts().contains("请输入图形验证码"));
        // Takes the first value the captcha map yields. The test relies on the one just requested
        // being the only captcha on the server.
        type(R.id.et_img_code, st.captchas.values().iterator().next());
        host.tap("确定");
        // The SMS code is sent only after the image code is confirmed, so the test polls the
        // server until a code exists for this phone.
        host.await(() -> host.server.smsCode("13800000001") != null);
        type(R.id.et_verification_code, host.server.smsCode("13800000001"));
        type(R.id.et_confirm_password, "246811"); // a confirmation that no longer matches disables the button
        assertFalse(view(R.id.tv_change).isEnabled());
        type(R.id.et_confirm_password, "246810");
        host.tap("确认修改");
        toast("密码修改成功！");
        // The server now holds the new six-digit pay password for user 10001.
        assertEquals("246810", st.users.get("10001").payPassword);

        // a gift to 阿月's video: the old password no longer pays, the new one does
        ResWrapper<?> old = LiveApiKt.getLiveApi().sendGift("1", "1", "2", "123456").blockingGet();
        // The gift call goes straight through the app's API object, not a screen. The old password
        // 123456 gets the wrong-password message, and the new one returns code 1001.
        assertEquals("交易密码错误", old.getMessage());
        assertEquals(1001, LiveApiKt.getLiveApi().sendGift("1", "1", "2", "246810").blockingGet().getCode());
    }

    @Test public void teamManagement() {
        host.signIn("13800000001", "abc12345");
        // The user_id extra chooses whose team is shown; here it is the signed-in user 10001.
        TeamManageAct act = host.launch(TeamManageAct.class, new Intent().putExtra("user_id", "10001"));
        host.later(1);
        // Team totals are shown with two decimals, computed from the seeded Store data.
        assertEquals("15.00", ((TextView) view(R.id.tv_team_all_liveness)).getText().toString());
        assertEquals("9.00", ((TextView) view(R.id.tv_hero_liveness)).getText().toString());
        assertEquals("1", ((TextView) view(R.id.tv_level4_num)).getText().toString()); // 一星: 阿月
        assertTrue(host.texts().contains("暂无上级"));
        assertEquals(List.of("山海", "阿月"), names(act)); // newest member first

        host.tap("个人活跃度"); // liveness, high to low
        host.later(1);
        host.tap("个人活跃度"); // then low to high
        host.later(1);
        // After the second tap the order is ascending, so the member with less liveness now comes
        // first.
        assertEquals(List.of("阿月", "山海"), names(act));

        // The click opens a second TeamManageAct for that member. That is why the names are read
        // from the new top activity and not from act.
        row("阿月").findViewById(R.id.ll_their_team).performClick(); // 阿月 has a team of her own
        host.later(1);
        assertEquals(List.of("晴天"), names((TeamManageAct) host.topActivity()));
        // The summary block at the top is not shown when viewing another member's team.
        assertFalse(view(R.id.rl_top_content).isShown());
        host.back();

        host.tap("筛选");
        // Rows of the filter dialog are matched by text, like list rows. Choosing the
        // authenticated option and confirming leaves only the authenticated member in act's list.
        row("已认证").performClick();
        host.tap("确定");
        host.later(1);
        assertEquals(List.of("山海"), names(act));

        // the member card (nothing opens it in the app): a member as the team list gives it
        UserBean member = new UserBean();
        member.setUser_id("10003");
        member.setNick_name("山海");
        // The phone is copied from the Store so the dialog's masked 138****0003 can be checked
        // against it.
        member.setMobile_phone(st.users.get("10003").phone);
        TeamManageDia.newInstance(member).show((FragmentActivity) host.topActivity());
        host.settle();
        assertTrue(host.texts().contains("138****0003"));
        host.tap("TA的主页");
        assertEquals(MineOtherAct.class, host.topActivity().getClass());
    }

    /**
     * Collects the nickname of each bean in adapter order, so both ordering and filtering can be
     * compared as plain lists.
     */
    private static List<String> names(TeamManageAct act) {
        List<String> out = new ArrayList<>();
        for (TeamManageListBean b : act.getAdapter().getData()) out.add(b.getNick_name());
        return out;
    }
}
