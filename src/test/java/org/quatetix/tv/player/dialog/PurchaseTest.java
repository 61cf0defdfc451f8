/*
 * Drives three paying dialogs with remote-control keys on a signed-in home screen: BuyDialog,
 * PayDialog and MemberDialog. Each test starts with the gateway's billing set to null, so the
 * first payment attempt shows "Payment is not available". Switching billing to Wallets.PAYING,
 * which accepts every charge, then lets the same button succeed. Results are checked in two
 * places: the dialog bindings, reached by reflection, and the app's services (IS_PAY, BALANCE),
 * called through Wallets.call. Focus must be on the sure or pay button before enter is pressed.
 */
package org.quatetix.tv.player.dialog;

import static android.view.KeyEvent.KEYCODE_DPAD_CENTER;
import static android.view.KeyEvent.KEYCODE_DPAD_DOWN;
import static android.view.KeyEvent.KEYCODE_DPAD_RIGHT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quatetix.tv.player.activity.HomeActivity;
import org.quatetix.tv.player.api.ApiContext;
import org.quatetix.tv.player.api.ApiParams;
import org.quatetix.tv.player.api.enums.Service;
import org.quatetix.tv.player.dialog.binding.BuyBinding;
import org.quatetix.tv.player.dialog.binding.MemberBinding;
import org.quatetix.tv.player.dialog.binding.PayBinding;
import org.quatetix.tv.player.dialog.param.MemberParam;
import org.quatetix.tv.player.dialog.param.PayParam;
import org.quatetix.tv.player.model.data.Stream;
import org.quatetix.tv.player.model.data.Tvcoin;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Buying a stream (BuyDialog, from the checks before play), PayDialog and MemberDialog against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PurchaseTest {
    /**
     * Holds the account, the device, the key presses and the gateway whose billing each test
     * switches between null and PAYING.
     */
    private Wallets w;
    /**
     * Home screen of a newly registered, signed-in account; setUp runs before every test, so no
     * test sees another's purchases.
     */
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        w = new Wallets();
        // Wallets.home registers a unique email, logs in, stores the access token and waits up to
        // 30 s for HomeActivity; the new account's zero balance is what the 0.00TC checks expect.
        home = w.home();
    }

    /** Enter on the focused button, then sure on the payment confirmation. */
    private void payAndConfirm() {
        // Enter lands on whatever has focus, so callers move focus to the sure button first.
        w.press(KEYCODE_DPAD_CENTER);
        // Waiting for the ConfirmDialog keeps the next keys from reaching the dialog underneath.
        assertTrue(w.device.waitUntil(() -> w.device.dialog() instanceof ConfirmDialog, 5000));
        w.press(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER);
    }

    /**
     * Runs home's pre-play check on a stream that has only an id and a name. The callback receives
     * the stream only once it may play, so the returned reference stays null while a dialog holds
     * it back.
     */
    private AtomicReference<Stream> checkNext(long id) {
        Stream stream = new Stream();
        stream.setId(id);
        stream.setName("The Golden Ledger");
        AtomicReference<Stream> passed = new AtomicReference<>();
        // The third argument is null; only the pass callback is observed.
        home.checkNext(stream, passed::set, null);
        return passed;
    }

    @Test
    public void aStreamForSaleOpensTheBuyDialogWhosePaymentIsDeclinedWhileUnpaidAndOncePaidTheStreamPasses() {
        // As the checks below show, stream 2101 costs 3.00TC, so the check opens BuyDialog instead
        // of passing.
        AtomicReference<Stream> passed = checkNext(2101);
        BuyBinding buy = w.binding(BuyDialog.class);
        assertEquals("The Golden Ledger", buy.info_title.getText().toString());
        // The fee is shown with two decimals and the TC suffix, with no space.
        assertEquals("3.00TC", buy.info_fee.getText().toString());
        // contains is used because the balance sits inside longer tip text.
        assertTrue(buy.tip_balance.getText().toString().contains("0.00TC"));
        // One right press puts focus on sure, as the next assertion proves.
        w.press(KEYCODE_DPAD_RIGHT);
        assertSame(buy.sure_btn, w.device.focused());
        payAndConfirm();
        // With billing null the payment is declined, and the tip appears in the Buy dialog, which
        // is still shown.
        assertTrue(w.shows(buy.error_tips, "Payment is not available"));

        // From here on every charge is accepted.
        w.gateway.setBilling(Wallets.PAYING);
        payAndConfirm();
        // Success is announced by a ToastDialog, and the stream has still not passed at this
        // point.
        assertTrue(w.device.waitUntil(() -> w.device.dialog() instanceof ToastDialog, 10000));
        assertNull(passed.get());
        // Dismissing the toast lets the check finish and hand stream 2101 to the callback; the
        // next line reads it without waiting.
        w.press(KEYCODE_DPAD_CENTER);
        assertEquals(2101L, (long) passed.get().getId());

        // A second check of the same stream now finds it paid. It passes with no dialog at all,
        // which the null dialog below confirms.
        AtomicReference<Stream> again = checkNext(2101);
        assertTrue(w.device.waitUntil(() -> again.get() != null, 10000));
        assertNull(w.device.dialog());
    }

    @Test
    public void payDialogOpensWithItsParamsAndPaysARegionOnlyWhenPaid() {
        AtomicBoolean paid = new AtomicBoolean();
        // Region 103 (res_type 2) at pay_fee 500 with balance 0. The Runnable given to show runs
        // only after a successful payment. The 500 shows as 5.00, as checked below.
        home.show(new PayDialog(home, new PayParam().title("体育高级").pay_fee(500L).res_type(2).res_id(103L).bal(0L)), () -> paid.set(true));
        PayBinding pay = w.binding(PayDialog.class);
        assertEquals("体育高级", pay.title.getText().toString());
        assertEquals("5.00", pay.pay_fee.getText().toString());
        // The sure label carries the balance on a second line, written "0.00 TC" with a space,
        // unlike BuyDialog's 0.00TC.
        assertEquals("Sure\n(Balance: 0.00 TC)", pay.sure_btn.getText().toString());
        // Moves focus onto sure before payAndConfirm presses enter on it.
        w.press(KEYCODE_DPAD_RIGHT);
        payAndConfirm();
        assertTrue(w.shows(pay.error_tips, "Payment is not available"));
        // After a decline, focus is back on sure, so the paid retry below needs no move.
        assertSame(pay.sure_btn, w.device.focused());

        w.gateway.setBilling(Wallets.PAYING);
        payAndConfirm();
        assertTrue(w.device.waitUntil(() -> w.device.dialog() instanceof ToastDialog, 10000));
        w.press(KEYCODE_DPAD_CENTER);
        // The Runnable passed to show fires once the success toast is dismissed.
        assertTrue(w.device.waitUntil(paid::get, 5000));
        // IS_PAY with the same res_type 2 and res_id 103 now answers 1, so the purchase is
        // recorded on the server and not only in the dialog.
        assertEquals(1, (int) w.<Integer>call(Service.IS_PAY, ApiParams.create_ispay_params(2, 103L)).getData());
    }

    @Test
    public void memberDialogOpensWithItsParamsShowsFeesAndBalanceAndExtendsOnlyWhenPaid() {
        // Billing is turned on only long enough to redeem card 100000000050 through USE_TVCODE;
        // this gives the account the 50.00 balance checked below.
        w.gateway.setBilling(Wallets.PAYING);
        assertTrue(w.call(Service.USE_TVCODE, ApiParams.create_use_tvcode_params(Wallets.card("100000000050"))).ok());
        // Turned off again, so the membership payment below is first declined.
        w.gateway.setBilling(null);
        // The dialog starts from the signed-in user's current Tvcoin record with minimum level 1,
        // and writes its outcome back into param.
        MemberParam param = new MemberParam().current(ApiContext.getInstance().getUser().getTvcoin()).minLv(1);
        home.show(new MemberDialog(home, param));
        MemberBinding member = w.binding(MemberDialog.class);
        // The fee result appears only after the dialog computes it, hence the wait.
        assertTrue(w.shows(member.fee_calc_result, "10.00TC"));
        assertTrue(w.shows(member.tb_bal_amt, "50.00"));
        // A new account starts at level 0.
        assertEquals("Lv0", member.level_cur_value.getText().toString());
        // Two down presses move focus to the pay button.
        w.press(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN);
        assertSame(member.pay_btn, w.device.focused());
        w.press(KEYCODE_DPAD_CENTER);
        // Declined with billing null, even though the 50.00 balance covers the 10.00TC fee.
        assertTrue(w.shows(member.error_tips, "Payment is not available"));

        w.gateway.setBilling(Wallets.PAYING);
        // Pay keeps focus after the decline. No confirm dialog is involved here, and the dialog
        // closes by itself on success.
        w.press(KEYCODE_DPAD_CENTER);
        assertTrue(w.device.waitUntil(() -> w.device.dialog() == null, 10000));
        // The result holds level 1 and 30 days left until expiry.
        assertEquals(1, (int) param.getResult().getLv());
        assertEquals(30, param.getResult().diffDays());
        // BALANCE read back from the server agrees with the dialog's result.
        Tvcoin kept = w.<Tvcoin>call(Service.BALANCE, ApiParams.create_balance_params()).getData();
        assertEquals(1, (int) kept.getLv());
        // Exp_secs is in seconds, so it is scaled to milliseconds before comparing with the clock;
        // the expiry must not be in the past.
        assertFalse(kept.getExp_secs() * 1000 < System.currentTimeMillis());
    }
}
