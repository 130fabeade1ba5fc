/*
 * Checks the wallet screens under Robolectric against a test server. Before each test user 1 is
 * logged in and MyWalletActivity is started; the tests then follow its links to withdraw, recharge
 * and the two record lists. Server state is changed either through the screens or directly with
 * call, and me reads the stored user back to confirm what a screen sent. Most steps wait with
 * runUntil, because every figure on screen arrives from an asynchronous request.
 */
package com.tortanix.bike.ui.personal;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tortanix.bike.R;
import com.tortanix.bike.interfaces.OnDrawerShowOrDismissListener;
import com.tortanix.bike.ui.personal.wallet.RechargeMoneyActivity;
import com.tortanix.bike.ui.personal.wallet.RechargeRecordsActivity;
import com.tortanix.bike.ui.personal.wallet.WithdrawActivity;
import com.tortanix.bike.ui.personal.wallet.WithdrawRecordsActivity;
import com.tortanix.bike.widgets.PagerDrawerPopup;
import com.tortanix.bike.wxapi.WXPayEntryActivity;
import com.lxj.xpopup.XPopup;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 20–24: wallet totals and links, recharge, withdraw and the two record lists. */
public class WalletTest extends PersonalAppTest {
    /**
     * Wallet screen opened fresh for each test by openWallet.
     */
    private MyWalletActivity wallet;

    @Before
    public void openWallet() {
        loginAs(TOKEN1, 1);
        wallet = start(MyWalletActivity.class);
    }

    /** Jobs 20 and 23: totals; withdraw checks ≥ 1 and ≤ balance; a balance of 9.9 shows as 9.9 everywhere. */
    @Test
    public void withdrawAndTotals() throws IOException {
        // User 1's starting figures: the 70.0 total is 50.0 withdrawable balance plus 20.0 coins,
        // and 10.0 has already been withdrawn.
        runUntil(() -> text(wallet, R.id.tv_all_money).equals("70.0"));
        assertEquals("50.0元", text(wallet, R.id.tv_can_withdraw_money));
        assertEquals("20.0币", text(wallet, R.id.tv_cannot_withdraw_money));
        assertEquals("10.0元", text(wallet, R.id.tv_withdraw_money));

        click(wallet, R.id.ll_money_withdraw);
        WithdrawActivity withdraw = next(wallet, WithdrawActivity.class);
        runUntil(() -> text(withdraw, R.id.tv_amount).equals("50.0"));
        // Validation runs in order (empty, below 1, above the balance), and only then is the
        // request sent.
        click(withdraw, R.id.btn_apply);
        assertEquals("请输入提现金额", toast());
        type(withdraw, R.id.edt_money, "0.5");
        click(withdraw, R.id.btn_apply);
        assertEquals("每笔提现金额须为1元及1元以上", toast());
        // btn_all copies the whole balance shown in tv_amount into the amount field.
        click(withdraw, R.id.btn_all);
        assertEquals("50.0", text(withdraw, R.id.edt_money));
        type(withdraw, R.id.edt_money, "50.01");
        click(withdraw, R.id.btn_apply);
        assertEquals("账户余额不足", toast());
        type(withdraw, R.id.edt_money, "40.1");
        click(withdraw, R.id.btn_apply);
        runUntil(withdraw::isFinishing);
        assertEquals("提现申请成功", toast());
        // Delta 0 requires the stored balance to be exactly the double 9.9; subtracting 40.1 from
        // 50.0 in double arithmetic gives 9.899999999999999 instead.
        assertEquals(9.9, me(TOKEN1).get("balance").getAsDouble(), 0);

        // The total becomes 9.9 plus 20.0 coins, and the withdrawn sum grows by 40.1 to 50.1.
        runUntil(() -> text(wallet, R.id.tv_all_money).equals("29.9"));
        assertEquals("9.9元", text(wallet, R.id.tv_can_withdraw_money));
        assertEquals("50.1元", text(wallet, R.id.tv_withdraw_money));
        // A newly started withdraw screen must also load the 9.9 balance.
        WithdrawActivity again = start(WithdrawActivity.class);
        runUntil(() -> text(again, R.id.tv_amount).equals("9.9"));

        // The drawer's balance field is a third place where 9.9 must show; the listener does
        // nothing because only the text is checked.
        PagerDrawerPopup drawer = new PagerDrawerPopup(wallet, new OnDrawerShowOrDismissListener() {
            @Override
            public void onShow() {
            }

            @Override
            public void onDismiss() {
            }
        });
        new XPopup.Builder(wallet).asCustom(drawer).show();
        runUntil(() -> ((TextView) drawer.findViewById(R.id.tv_money)).getText().toString().equals("9.9元"));
        drawer.dismiss();
        // Lets the popup's delayed dismiss work run on the main looper before the test ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Job 20: the total adds balance and points as decimals: 48.99 + 20.0 shows 68.99, with no stray digits. */
    @Test
    public void totalOfFractionalAmounts() throws IOException {
        // Withdrawing 1.01 directly on the server leaves 50.0 − 1.01 = 48.99; a new wallet screen
        // is started because the open one loaded its figures before this change.
        call("POST", "withdraws/withdraw/1.01", TOKEN1);
        MyWalletActivity again = start(MyWalletActivity.class);
        runUntil(() -> text(again, R.id.tv_can_withdraw_money).equals("48.99元"));
        assertEquals("68.99", text(again, R.id.tv_all_money));
    }

    /** Job 21: balance by Alipay and ride coins by WeChat both end unpaid in 充值失败; the agreement link. */
    @Test
    public void rechargeEndsUnpaid() throws IOException {
        click(wallet, R.id.ll_money_charge);
        RechargeMoneyActivity balance = next(wallet, RechargeMoneyActivity.class);
        RecyclerView grid = balance.findViewById(R.id.rv_recharge);
        // The balance recharge grid has four options, and the first is preselected with a price of
        // 10.
        runUntil(() -> count(grid) == 4);
        assertEquals("10", text(balance, R.id.tv_amount));
        View second = row(grid, 1);
        assertEquals("30元", text(second, R.id.tv_recharge_title));
        // The 30元 option shows a price of 29, so tv_amount is the price paid rather than the face
        // value.
        click(second);
        assertEquals("29", text(balance, R.id.tv_amount));
        click(balance, R.id.btn_pay);
        runUntil(() -> "充值失败".equals(toast()));
        assertFalse(balance.isFinishing());
        // The tip text opens the agreement page, whose url must end with protocol 0.
        click(balance, R.id.tv_text_tip);
        WebViewActivity agreement = next(balance, WebViewActivity.class);
        assertTrue(agreement.getIntent().getStringExtra("url").endsWith("users/protocol/0"));

        click(wallet, R.id.ll_hkb_charge);
        // The coin recharge uses the same activity, opened from another row, with three options.
        RechargeMoneyActivity coins = next(wallet, RechargeMoneyActivity.class);
        runUntil(() -> count(coins.findViewById(R.id.rv_recharge)) == 3);
        click(coins, R.id.btn_wx_pay);
        // Toasts are reset after choosing WeChat pay, so the failure toast read below can only
        // come from this payment.
        ShadowToast.reset();
        click(coins, R.id.btn_pay);
        next(coins, WXPayEntryActivity.class);
        assertEquals("充值失败", toast());
        assertFalse(coins.isFinishing());
        // The unchanged balance and coins show that neither payment credited anything.
        assertEquals(50.0, me(TOKEN1).get("balance").getAsDouble(), 0);
        assertEquals(20.0, me(TOKEN1).get("point").getAsDouble(), 0);
    }

    /** Jobs 22 and 24: the recharge and withdraw records from the server, with their units, statuses and times. */
    @Test
    public void recordLists() {
        click(wallet, R.id.ll_charge_records);
        RechargeRecordsActivity recharges = next(wallet, RechargeRecordsActivity.class);
        RecyclerView rv = recharges.findViewById(R.id.rv_recharge_records);
        runUntil(() -> count(rv) == 3);
        // Records are newest first: row 0 is a balance recharge, and row 1 a coin recharge that
        // paid 9.0元 for 10.0币.
        View newest = row(rv, 0), coins = row(rv, 1);
        assertEquals("余额：", text(newest, R.id.tv_tip));
        assertEquals("10.0元", text(newest, R.id.tv_recharge_true_num));
        assertEquals("2024-05-02 09:30:00", text(newest, R.id.tv_recharge_time));
        assertEquals("9.0元", text(coins, R.id.tv_recharge_num));
        assertEquals("骑行币：", text(coins, R.id.tv_tip));
        assertEquals("10.0币", text(coins, R.id.tv_recharge_true_num));

        click(wallet, R.id.ll_withdraw_records);
        WithdrawRecordsActivity withdraws = next(wallet, WithdrawRecordsActivity.class);
        RecyclerView list = withdraws.findViewById(R.id.rv_withdraw_records);
        runUntil(() -> count(list) == 2);
        assertEquals("5.0元", text(row(list, 0), R.id.tv_withdraw_num));
        assertEquals("已通过", text(row(list, 0), R.id.tv_withdraw_status));
        assertEquals("2024-05-20 16:00", text(row(list, 0), R.id.tv_withdraw_time));
        assertEquals("已完成", text(row(list, 1), R.id.tv_withdraw_status));
        assertEquals("2024-05-06 09:00", text(row(list, 1), R.id.tv_withdraw_time));
    }

    /** Jobs 22/24 paging: after a failed load-more the next pull asks for the page that failed, not an earlier one. */
    @Test
    public void pagingStepsBackOnFailure() throws IOException {
        // Twenty 1-yuan withdrawals on top of the two existing records give 22 rows, more than two
        // pages of ten.
        for (int i = 0; i < 20; i++) {
            call("POST", "withdraws/withdraw/1", TOKEN1);
        }
        WithdrawRecordsActivity withdraws = start(WithdrawRecordsActivity.class);
        RecyclerView list = withdraws.findViewById(R.id.rv_withdraw_records);
        ViewGroup layout = withdraws.findViewById(R.id.pullToRefreshLayout);
        // The first page holds ten rows, and one pull-up loads the second.
        runUntil(() -> count(list) == 10);
        pullUp(layout, list);
        runUntil(() -> count(list) == 20);

        // With an expired token the third page fails, and the list keeps its 20 rows.
        loginAs("expired", 1);
        pullUp(layout, list);
        runUntil(() -> "登录已失效，请重新登录".equals(toast()));
        // After logging back in, the next pull must ask for the third page again: asking for page
        // 2 would repeat rows, and skipping ahead would lose them.
        loginAs(TOKEN1, 1);
        pullUp(layout, list);
        runUntil(() -> count(list) > 20);
        // The extra 200 ms gives any further load time to show before the exact count is checked;
        // row 21, the last, is one of the two original records.
        run(200);
        assertEquals(22, count(list));
        assertEquals("已完成", text(row(list, 21), R.id.tv_withdraw_status));
    }
}
