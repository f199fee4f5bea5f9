/*
 * Walks the signed-in user through the assets hub and each screen it opens. Shown balances are
 * checked against the seeded Store, and actions are checked by their effect on Store users,
 * records and orders. Paging is driven by synthetic touch gestures on the refresh layouts. After
 * each gesture, the layout's refreshing, loading and noMoreData fields are read by reflection to
 * prove it finished. Before every test the first-agreement flag is cleared and the first seeded
 * user is signed in, so every screen starts as that account.
 */
package com.zalsaza.video.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.zalsaza.video.AppHost;
import com.zalsaza.video.R;
import com.zalsaza.video.biz.AliPayBiz;
import com.zalsaza.video.biz.AppBiz;
import com.zalsaza.video.consts.H5Url;
import com.zalsaza.video.server.Store;
import com.zalsaza.video.ui.main.CommonWebActivity;
import com.zalsaza.video.ui.token.act.TokenMarketAct;
import com.zalsaza.video.ui.user.act.DividendExplainAct;
import com.zalsaza.video.ui.user.act.MemberCenterAct;
import com.zalsaza.video.ui.user.act.MyGiftAct;
import com.zalsaza.video.ui.user.act.MyGoldAct;
import com.zalsaza.video.ui.user.act.MyIncomeAct;
import com.zalsaza.video.ui.user.act.MyLivenessAct;
import com.zalsaza.video.ui.user.act.TeamManageAct;
import com.zalsaza.video.ui.user.act.WithdrawAct;
import com.zalsaza.video.ui.user.act.WithdrawDetailAct;
import com.zalsaza.video.ui.user.act.WithdrawRecordAct;
import com.zalsaza.video.ui.user.act.YouboGardenAct;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The assets hub and its screens: gold, liveness, income, withdrawal, tokens, membership. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    private final AppHost host = new AppHost();
    /**
     * Tests add records to this Store between gestures to change what the next page or refresh
     * returns.
     */
    private final Store st = host.server.state();

    @Before public void start() {
        AppBiz.INSTANCE.setFirstAgreement(false);
        host.signIn("13800000001", "abc12345"); // 小优: authenticated, 360 ingots, 128.50 gold
    }

    @After public void stop() { host.stop(); }

    private String text(int id) {
        // Looks the id up only in the top activity's window, so views in dialogs are out of its
        // reach.
        return ((TextView) host.topActivity().findViewById(id)).getText().toString();
    }

    /** The user pulls the list up at its end (load more). */
    private void pullUp(int id) { drag(id, 900, 100); }

    /** The user pulls the layout down at its top (refresh). */
    private void pullDown(int id) { drag(id, 100, 900); }

    private void drag(int id, float fromY, float toY) {
        // Sends a DOWN at fromY and an UP at toY with the same timestamp, x 0 and no MOVE between.
        // pullUp goes from 900 to 100 and pullDown from 100 to 900. host.later(1) runs before
        // returning so callers can assert on the result.
        View v = host.topActivity().findViewById(id);
        long t = SystemClock.uptimeMillis();
        v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, fromY, 0));
        v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, toY, 0));
        host.later(1);
    }

    /** A state of the refresh layout: refreshing, loading (more) or noMoreData. */
    private boolean state(int id, String name) {
        // Reads the named private boolean field straight off the view by reflection. A wrong name,
        // or a view without that field, makes the helper throw.
        return ReflectionHelpers.<Boolean>getField(host.topActivity().findViewById(id), name);
    }

    private boolean spinning(int id) {
        // Tests assert this is false to show that the request started by a gesture has completed.
        return state(id, "refreshing") || state(id, "loading");
    }

    private void opens(int entry, Class<?> screen) {
        // Returns with back after each check, so several entries can be tried in a row from the
        // same screen.
        host.tapId(entry);
        assertEquals(screen, host.topActivity().getClass());
        host.back();
    }

    @Test public void gardenShowsAccountAndOpensItsScreens() {
        host.launch(YouboGardenAct.class, null);
        // Gold is shown in two parts joined by a plus, 28.50 and 100.00, which add up to this
        // user's 128.50. Liveness is shown the same way as 12.00+3.00.
        assertEquals("28.50+100.00", text(R.id.tv_gold));
        assertEquals("12.00+3.00", text(R.id.tv_liveness));
        assertEquals("360.00", text(R.id.tv_ingot));
        opens(R.id.tv_gold_detail, MyGoldAct.class);
        opens(R.id.ll_my_liveness, MyLivenessAct.class);
        opens(R.id.tv_my_team, TeamManageAct.class);
        opens(R.id.tv_content_income, MyGiftAct.class);
        opens(R.id.tv_token_market, CommonWebActivity.class);
        // The token market opens the generic web screen. Its intent extra shows it was pointed at
        // the brand market page.
        assertEquals(H5Url.INSTANCE.getBRAND_MARKET(), host.started.get(host.started.size() - 1).getStringExtra("url"));

        // With withdrawal switched off in the server config, a freshly launched hub no longer
        // shows the gift income entry.
        st.config.put("is_open_withdraw", "0");
        host.launch(YouboGardenAct.class, null);
        assertFalse(host.texts().contains("礼物收入"));
    }

    @Test public void goldAndLivenessRecordsPageByPage() {
        MyGoldAct gold = host.launch(MyGoldAct.class, null);
        // This screen puts spaces around the plus, unlike the hub's 28.50+100.00.
        assertEquals("28.50 + 100.00", text(R.id.tv_gold));
        // Calls the private changeTextSize with "100" by reflection. The result, as a string, is
        // expected to read 100.00 with two decimals.
        assertEquals("100.00", ReflectionHelpers.callInstanceMethod(gold, "changeTextSize", ClassParameter.from(String.class, "100")).toString());
        host.later(1);
        assertTrue(host.texts().contains("观看视频任务奖励"));
        // The first page ends before the new-user reward, which appears only after pulling up for
        // the next page.
        assertFalse(host.texts().contains("新人奖励"));
        pullUp(R.id.srl_record);
        assertTrue(host.texts().contains("新人奖励"));
        assertTrue(host.texts().contains("+100.00"));
        pullUp(R.id.srl_record); // the end
        Store.Record spent = new Store.Record();
        spent.kind = "gold";
        spent.userId = "10001";
        spent.change = -5;
        spent.remark = "送出礼物";
        spent.createdAt = 1797015500L;
        // A -5 gold record for user 10001 is added after the list reached its end, so only a
        // pull-down refresh can bring it in.
        st.records.add(spent);
        pullDown(R.id.srl);
        // A negative change is drawn in c_333. The matching text view is found in the decor view
        // by its text -5.00.
        assertEquals(gold.getColor(R.color.c_333), host.textViewContaining(gold.getWindow().getDecorView(), "-5.00").getCurrentTextColor());
        pullUp(R.id.srl_record); // pages again after the refresh
        // The message argument prints every visible text if this check fails.
        assertTrue(host.texts().toString(), host.texts().contains("观看视频任务奖励"));

        host.launch(MyLivenessAct.class, null);
        host.later(1);
        assertEquals("12.00+3.00", text(R.id.tv_my_liveness));
        assertTrue(host.texts().contains("完成观看视频任务"));
        assertTrue(host.texts().contains("已发送"));
        pullUp(R.id.srl_record); // the end
        // The liveness list is short enough that one pull-up reaches its end.
        assertTrue(state(R.id.srl_record, "noMoreData"));
        pullDown(R.id.srl);
        assertFalse(spinning(R.id.srl));
        // A refresh must stop spinning and clear noMoreData, so loading more works again.
        assertFalse(state(R.id.srl_record, "noMoreData"));
    }

    @Test public void incomeAndDividends() {
        host.launch(MyIncomeAct.class, null);
        assertEquals(0, ((android.view.ViewGroup) host.topActivity().findViewById(R.id.lv)).getChildCount()); // loaded: no spinner over it
        // The balance of 360.00 splits into 300.00 of content income and 60.00 of dividend income.
        assertEquals("360.00", text(R.id.tv_balance));
        assertEquals("300.00", text(R.id.tv_content_income));
        assertEquals("60.00", text(R.id.tv_dividend_income));
        assertTrue(host.texts().contains("暂无记录")); // no withdrawal yet

        host.tapId(R.id.ll_dividend_income);
        assertEquals(DividendExplainAct.class, host.topActivity().getClass());
        host.later(1);
        // Once loaded, the dividend explanation shows the same 60.00 as a yuan amount.
        assertTrue(host.texts().contains("¥60.00"));
    }

    @Test public void withdrawIngots() {
        host.launch(MyGiftAct.class, null);
        assertTrue(host.texts().contains("360.00元宝"));
        host.tap("提现到余额");
        assertEquals(WithdrawAct.class, host.topActivity().getClass());
        View submit = host.topActivity().findViewById(R.id.ll_withdraw);
        assertFalse(submit.isEnabled()); // nothing typed
        ((TextView) host.topActivity().findViewById(R.id.et_jinbao)).setText("301"); // 360 / 1.2 = 300 at most
        // 301 is one over the 300 maximum. The remaining-ingot line then shows the over-limit
        // warning instead of the cost, and the eleven-digit amount below gets the same warning.
        assertEquals("您输入的金额超过账户最大限制，请重新输入", text(R.id.tv_remain_ingot));
        assertFalse(submit.isEnabled());
        ((TextView) host.topActivity().findViewById(R.id.et_jinbao)).setText("12345678901");
        assertEquals("您输入的金额超过账户最大限制，请重新输入", text(R.id.tv_remain_ingot));
        assertFalse(submit.isEnabled());
        ((TextView) host.topActivity().findViewById(R.id.et_jinbao)).setText("0");
        // Zero is within the limit, so the row can be tapped, but the request is refused with a
        // toast asking for an amount.
        host.tapId(R.id.ll_withdraw);
        assertEquals("请输入兑换数量", ShadowToast.getTextOfLatestToast()); // refused: the screen is usable again
        assertFalse(host.texts().contains("加载中..."));
        host.later(1);
        ((TextView) host.topActivity().findViewById(R.id.et_jinbao)).setText("100");
        // At 1.2 ingots per gold, 100 gold costs 120.00 ingots and leaves 360 - 120 = 240.00.
        assertEquals("消耗120.00元宝，剩余240.00元宝", text(R.id.tv_remain_ingot));
        host.tapId(R.id.ll_withdraw);
        assertEquals("提现成功！", ShadowToast.getTextOfLatestToast());
        // Success opens the withdrawal detail, showing 100 gold and the masked account phone; the
        // Store balance drops to 240.
        assertEquals(WithdrawDetailAct.class, host.topActivity().getClass());
        assertTrue(host.texts().contains("100金宝"));
        assertTrue(host.texts().contains("文交所 138****0001"));
        assertEquals(240, st.users.get("10001").ingots, 0.001);

        // the record: amount, fee (15% at rank 九品芝麻官) and the fee rate
        host.launch(WithdrawRecordAct.class, null);
        host.later(1);
        List<String> t = host.texts();
        // The fee is 120 × 15% = 18.00. If any of amount, fee, rank or rate is missing, all
        // visible texts are printed.
        assertTrue(t.toString(), t.contains("¥120.00") && t.contains("¥18.00") && t.contains("九品芝麻官") && t.contains("15.00%"));
        host.launch(MyIncomeAct.class, null);
        host.later(1);
        assertTrue(host.texts().contains("¥102.00")); // what arrives: 120 less the fee
        // A new withdrawal is listed as not yet transferred.
        assertTrue(host.texts().contains("未转账"));
        pullDown(R.id.srl);
        assertFalse(spinning(R.id.srl));
        pullUp(R.id.srl_record); // the end
        assertTrue(state(R.id.srl_record, "noMoreData"));
        for (int i = 0; i < 10; i++) { // ten more withdrawals: two pages
            Store.Record w = new Store.Record();
            // Each added record is a type 4 ingot withdrawal of 12 ingots, and each gets a
            // distinct createdAt one apart.
            w.kind = "ingot";
            w.userId = "10001";
            w.type = "4";
            w.change = -12;
            w.remark = "兑换10金宝";
            w.createdAt = 1797015500L + i;
            st.records.add(w);
        }
        pullDown(R.id.srl);
        // The refresh clears noMoreData, so the list, now holding eleven withdrawals, can page
        // again.
        assertFalse(state(R.id.srl_record, "noMoreData"));
        pullUp(R.id.srl_record);
        assertFalse(spinning(R.id.srl_record));
        // One earlier withdrawal plus ten added gives 11 entries after the refresh and one
        // load-more.
        assertEquals(11, ((MyIncomeAct) host.topActivity()).getAdapter().getData().size());

        host.launch(MyGiftAct.class, null);
        host.server.stop(); // the network is gone
        pullDown(R.id.srl);
        // With the server stopped the refresh request fails, and the layout must still stop
        // spinning.
        assertFalse(spinning(R.id.srl));
    }

    @Test public void tokenMarketShowsItsLists() {
        host.launch(TokenMarketAct.class, null);
        assertTrue(host.texts().contains("正在进行"));
        // later(3) gives the list requests time to answer before texts are read. The tab is then
        // switched by tapping its label.
        host.later(3);
        assertTrue(host.texts().contains("完成任务奖励：15"));
        host.tap("令牌商店");
        host.later(3);
        assertTrue(host.texts().contains("兑换所需：10新人金币"));
        host.tap("兑换");
        // Tapping exchange first asks for the pay password.
        assertTrue(host.texts().contains("请输入交易密码"));
    }

    @Test public void memberOrderStaysUnpaid() {
        host.launch(MemberCenterAct.class, null);
        assertTrue(host.texts().contains("测试标题1"));
        host.tap("开通会员");
        host.tapId(R.id.ll_wechat);
        host.tap("立即支付");
        System.out.println("MEMBER " + host.screen() + " orders=" + st.orders.size());
        host.later(1);
        // The app reports success even though the Store order below keeps paid false.
        assertEquals("开通成功", ShadowToast.getTextOfLatestToast());
        // The newest order is the last one in the Store list. It has kind member, pay code wxpay
        // and amount 0.01.
        Store.Order o = st.orders.get(st.orders.size() - 1);
        assertEquals("member", o.kind);
        assertEquals("wxpay", o.payCode);
        assertEquals("0.01", o.amount);
        assertFalse(o.paid);
    }

    @Test public void alipayAuthFailsSoNothingIsBound() throws Exception {
        YouboGardenAct act = host.launch(YouboGardenAct.class, null);
        List<Boolean> results = new ArrayList<>();
        // observeForever needs no lifecycle owner, so every auth_result event is collected into a
        // plain list.
        LiveEventBus.get("auth_result", Boolean.class).observeForever(results::add);
        AliPayBiz.getAliAuthParam(act);
        // Settles at most 20 times and stops as soon as a result arrives, so a missing event ends
        // the loop instead of hanging.
        for (int i = 0; i < 20 && results.isEmpty(); i++) host.settle();
        // Exactly one result, false: the authorization failed.
        assertEquals(List.of(false), results);
        AliPayBiz.bindAlipay(act); // no auth code: the server refuses
        host.settle();
        assertEquals("支付宝授权失败", ShadowToast.getTextOfLatestToast());
        // No Alipay id was stored, so the user's stays empty.
        assertEquals("", st.users.get("10001").alipayId);
    }
}
