/*
 * Drives the gift screens end to end under Robolectric against the local server that AppHost runs.
 * Each test launches real activities, taps through them, and then checks both the texts on screen
 * and the server's Store. Setup turns off the first-run agreement and signs in user 10001 before
 * every test, and stop shuts the host down afterwards. The record helper seeds ingot history
 * straight into the store. The rows, list and password helpers reach into the gift pager and the
 * pay-password popup, which host taps by text cannot target.
 */
package com.zalsaza.video.ui.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.zalsaza.video.AppHost;
import com.zalsaza.video.R;
import com.zalsaza.video.biz.AppBiz;
import com.zalsaza.video.server.Store;
import com.zalsaza.video.ui.main.MainActivity;
import com.zalsaza.video.ui.user.act.MyGiftAct;
import com.zalsaza.video.ui.user.act.MyIncomeAct;
import com.zalsaza.video.ui.user.fra.GiftListFra;
import com.zalsaza.video.ui.video.dia.GiftRechargeDia;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import java.util.concurrent.TimeUnit;

/** Gifts: send one to the feed's video (by 阿月), the gift records, and a recharge that stays unpaid. */
@RunWith(RobolectricTestRunner.class)
public class GiftTest {
    private final AppHost host = new AppHost();
    private Store st;

    @Before public void start() {
        AppBiz.INSTANCE.setFirstAgreement(false);
        // The tests use this Store to read what the app's requests changed, so it must be taken
        // after the server exists and before any screen loads.
        st = host.server.state();
        host.signIn("13800000001", "abc12345"); // 小优: 128.5 gold, pay password 123456
    }

    @After public void stop() { host.stop(); }

    @Test public void sendAGift() {
        MainActivity main = host.launch(MainActivity.class, null);
        // Opens the gift panel from the player of the feed item at index 1. The panel loads its
        // gift list, the balance and the daily allowance only once settle runs.
        AppHost.feed(main, 1).getPlayShortVideoView().findViewById(R.id.tv_gift).performClick();
        host.settle();
        assertTrue(host.texts().containsAll(java.util.Arrays.asList("小红花", "棒棒糖", "128.50", "今日剩余500.00")));
        host.tapRow("棒棒糖");
        // Opens the quantity picker so that a count of 10 can be chosen before sending.
        host.tapId(R.id.ll_num);
        host.tap("10");
        host.tap("赠送");
        assertTrue(host.texts().contains("支付金币:5.00"));
        // A wrong pay password must be rejected without touching the balance, which stays at
        // 128.5.
        password("000000");
        assertEquals("交易密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals(128.5, st.users.get("10001").gold, 0.001);
        password("123456");
        assertEquals("打赏成功", ShadowToast.getTextOfLatestToast());
        // The correct password moves 50: the sender's gold falls from 128.5 to 78.5, and the
        // video's author, user 10002, gains 50 ingots.
        assertEquals(78.5, st.users.get("10001").gold, 0.001);
        assertEquals(50, st.users.get("10002").ingots, 0.001);
        assertTrue(host.texts().contains("78.50"));
        // The daily allowance shown drops by the same amount, from 500.00 to 450.00.
        assertTrue(host.texts().contains("今日剩余450.00"));
    }

    @Test public void giftRecordsByKind() {
        // Seeds eleven gift incomes of type "3", worth 40 through 50 ingots.
        for (int i = 0; i < 11; i++) record(40 + i, "3", "山海打赏小红花x" + i);
        // Seeds one outgoing exchange of type "4" with change -12. Its status is set to "0"
        // through the returned record.
        record(-12, "4", "兑换10金宝").status = "0";
        host.launch(MyIncomeAct.class, null);
        host.tapId(R.id.ll_my_gift_income);
        MyGiftAct act = (MyGiftAct) host.topActivity();
        // 360 ingots; 300 + 40..50 of gift income (795) is 五品知州 (500), short of 2000 for 一品太师
        assertTrue(host.texts().containsAll(java.util.Arrays.asList("五品知州", "10.00%", "795/2000",
                "还差1205俸禄升级下一个等级", "360.00元宝")));
        // Only the first page is shown until the list is pulled up.
        assertEquals(10, rows(act, 0));
        host.pullUp(list(act, 0));
        assertEquals(14, rows(act, 0)); // 11 + 2 seeded + the exchange
        // one row shown in turn for an income, a failed exchange and a pending one shows each one's status
        RecyclerView rv = list(act, 0).findViewById(R.id.rv);
        GiftListFra.MyGiftAdapter all = (GiftListFra.MyGiftAdapter) rv.getAdapter();
        // Builds a holder by hand with row 1's view type, so binding can be tested apart from the
        // children the RecyclerView lays out itself.
        a.tlib.base.MyViewHolder row = all.createViewHolder(rv, all.getItemViewType(1));
        all.bindViewHolder(row, 1);
        all.getData().get(0).setStatus("2");
        // Rebinds the same holder to row 0 after its status changes. This shows that a reused row
        // updates its status views for the new data.
        all.bindViewHolder(row, 0);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.ll_status).getVisibility());
        all.getData().get(0).setStatus("0");
        all.bindViewHolder(row, 0);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.tv_arrival_time).getVisibility());
        ViewPager vp = act.findViewById(R.id.vp_gift);
        vp.setCurrentItem(1, false);
        host.settle();
        // Tab 1 shows 10 rows.
        assertEquals(10, rows(act, 1));
        vp.setCurrentItem(2, false);
        host.settle();
        // Tab 2 holds only the exchange record.
        assertEquals(1, rows(act, 2));
        GiftListFra.MyGiftBean out = (GiftListFra.MyGiftBean) ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>)
                ((RecyclerView) list(act, 2).findViewById(R.id.rv)).getAdapter()).getData().get(0);
        assertEquals("兑换10金宝", out.getRemark());
        assertEquals("0", out.getStatus()); // not yet arrived
    }

    @Test public void rechargeStaysUnpaid() {
        MainActivity main = host.launch(MainActivity.class, null);
        // Shows the recharge popup directly, with no anchor view.
        new GiftRechargeDia(main, 0).showPopupWindow(null);
        host.settle();
        assertTrue(host.texts().containsAll(java.util.Arrays.asList("60", "6元", "300", "30元")));
        // Picking the 300 option sets the commit button's price to 30 元.
        host.tapRow("300");
        assertEquals("确认支付30元", host.text(R.id.tv_commit));
        host.tapId(R.id.tv_commit);
        host.tapId(R.id.ll_pay_wx);
        host.tap("确认支付");
        // With no WeChat app on the device, payment stops before any order is created, so the
        // server's order list stays empty.
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        assertTrue(st.orders.isEmpty());

        // Alipay is on the phone: the order is made, and the real SDK cannot reach its service
        ResolveInfo alipay = new ResolveInfo();
        alipay.activityInfo = new ActivityInfo();
        alipay.activityInfo.packageName = "com.eg.android.AlipayGphone";
        alipay.activityInfo.name = "Pay";
        alipay.isDefault = true;
        // Registers an activity for the alipays scheme. The package manager then reports Alipay as
        // installed, and the app goes on to create an order.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp")), alipay);
        host.tapId(R.id.ll_pay_zfb);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // past the button's double-tap guard
        host.tap("确认支付");
        assertEquals(1, st.orders.size());
        assertEquals("alipay", st.orders.get(0).payCode);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        // Exactly one order exists, and it carries payCode "alipay". It stays unpaid because the
        // SDK call fails.
        assertFalse(st.orders.get(0).paid);
    }

    /**
     * Appends an ingot record for user 10001 to the store and returns it so the caller can adjust
     * fields such as status.
     */
    private Store.Record record(double change, String type, String remark) {
        Store.Record r = new Store.Record();
        r.kind = "ingot";
        r.userId = "10001";
        r.change = change;
        r.type = type;
        r.remark = remark;
        // Both createdAt and id are offset by the current record count, so every seeded row gets a
        // distinct, increasing value. For example, with 3 records already present, the id is 503.
        r.createdAt = 1797100000L + st.records.size();
        r.id = 500 + st.records.size();
        st.records.add(r);
        return r;
    }

    /**
     * Counts the items in the adapter of the given tab's list.
     */
    private static int rows(FragmentActivity a, int tab) {
        return ((RecyclerView) list(a, tab).findViewById(R.id.rv)).getAdapter().getItemCount();
    }

    /**
     * getItem returns the tab's fragment, and requireView throws if that fragment has no view yet.
     * A tab must therefore be shown and settled before it is read.
     */
    private static View list(FragmentActivity a, int tab) {
        ViewPager vp = a.findViewById(R.id.vp_gift);
        return ((androidx.fragment.app.FragmentPagerAdapter) vp.getAdapter()).getItem(tab).requireView().findViewById(R.id.srl);
    }

    /**
     * The pay-password field lives in a popup window, so every window root is searched, not just
     * the activity's.
     */
    private void password(String digits) {
        for (View root : host.windows()) {
            View v = root.findViewById(R.id.vcv_pay_password);
            // Only the visible field is filled, so that a hidden copy in another window does not
            // take the digits.
            if (v != null && v.isShown()) ((EditText) v).setText(digits);
        }
        host.settle();
    }
}
