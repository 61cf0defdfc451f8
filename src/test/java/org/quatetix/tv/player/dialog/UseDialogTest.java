/*
 * Exercises UseDialog, opened from home's recharge-and-extend button: typing a card code on its
 * keypad, saving a card, and redeeming a saved card. Cards are seeded with Wallets.save and read
 * back with Wallets.savedCards, which call SAVE_TVCODE and LST_TVCODE for the signed-in account.
 * Saving and using both pass through a ConfirmDialog, whose question is checked before sure is
 * pressed. Redeeming is declined while billing is null and succeeds under Wallets.PAYING; after
 * that, the user's pending-expiry flag is polled until it clears.
 */
package org.quatetix.tv.player.dialog;

import static android.view.KeyEvent.KEYCODE_DPAD_CENTER;
import static android.view.KeyEvent.KEYCODE_DPAD_DOWN;
import static android.view.KeyEvent.KEYCODE_DPAD_RIGHT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quatetix.tv.player.R;
import org.quatetix.tv.player.activity.HomeActivity;
import org.quatetix.tv.player.api.ApiContext;
import org.quatetix.tv.player.dialog.binding.UseBinding;
import org.quatetix.tv.player.model.binding.HomeViewBinding;
import org.quatetix.tv.player.model.data.User;
import org.quatetix.tv.support.enums.I18nProperty;
import org.quatetix.tv.support.enums.UserFlag;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** Use or save a card (UseDialog, from home's recharge-and-extend button) against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UseDialogTest {
    private Wallets w;
    private HomeActivity home;
    /**
     * Binding of the dialog opened last. open() refreshes it, so it must be called again after the
     * dialog closes.
     */
    private UseBinding use;

    @Before
    public void setUp() throws Exception {
        w = new Wallets();
        home = w.home();
    }

    private void open() {
        // Wallets.press focuses the button, presses enter and waits up to 5 s for a dialog to
        // show.
        w.press(home, R.id.user_recharge_and_extend_btn);
        // Reads the private mBinding field of whatever dialog is on top, expected here to be the
        // UseDialog.
        use = ReflectionHelpers.getField(w.device.dialog(), "mBinding");
    }

    /** Sure on the confirm dialog that the button or list row opened. */
    private void confirm(String question) {
        // Failing here on the wrong dialog or question gives a clearer error than a stray key
        // press later would.
        assertTrue(w.device.dialog() instanceof ConfirmDialog);
        assertTrue(w.device.screenText().contains(question));
        w.press(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER);
    }

    @Test
    public void aTypedCardIsLookedUpAndSavedAfterAConfirmThenIsInTheSavedList() {
        open();
        // Wallets.type moves focus across the keypad grid with arrows and presses enter on each
        // digit. The tip below shows this twelve-digit code as a 30-day extension.
        w.type(use.num_keyboard, "200000000030");
        assertTrue(w.shows(use.input_tips, "Membership extend(30 days)"));
        // The input field groups the twelve digits in fours.
        assertEquals("2000 0000 0030", use.input_numbers.getText().toString());
        // Two down presses leave the keypad for the save button.
        w.press(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN);
        assertSame(use.save_btn, w.device.focused());
        w.press(KEYCODE_DPAD_CENTER);
        confirm("save it immediately");
        // A toast reports the save, and enter dismisses it.
        assertTrue(w.device.waitUntil(() -> w.device.dialog() instanceof ToastDialog, 10000));
        w.press(KEYCODE_DPAD_CENTER);
        // The server now keeps exactly this one code, as a long.
        assertEquals(Arrays.asList(200000000030L), w.savedCards());

        open();
        // The saved list loads asynchronously and shows each row as "NO." followed by the grouped
        // digits, hence the wait.
        assertTrue(w.device.waitUntil(() -> w.device.screenText().contains("NO. 2000 0000 0030"), 10000));
        assertEquals(View.VISIBLE, use.right_layout.getVisibility());
    }

    @Test
    public void aSavedCardUsedFromTheListIsDeclinedWhileUnpaidAndWhenPaidThePendingMembershipIsPolledUntilSettled() {
        // Seeds one saved card through the service before the dialog opens, so its list loads that
        // card.
        w.save("210000000003");
        open();
        assertTrue(w.device.waitUntil(() -> use.list.getChildCount() == 1, 10000));
        // Three right presses bring focus from the keypad to the single list row, and enter on the
        // row asks to use the card.
        w.press(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER);
        confirm("use it immediately");
        // Declined while billing is null, and the error shows inside the dialog.
        assertTrue(w.shows(use.err_tips, "Payment is not available"));

        w.gateway.setBilling(Wallets.PAYING);
        // Focus stays on the row after the decline, so enter retries the same card.
        w.press(KEYCODE_DPAD_CENTER);
        confirm("use it immediately");
        // On success the dialog shows its expiry-sync view, and the user's flags carry
        // PENDING_MEMBER_EXPIRE_DATE until the new expiry is settled.
        assertTrue(w.device.waitUntil(() -> use.user_expire_sync.isShown(), 10000));
        assertTrue(UserFlag.PENDING_MEMBER_EXPIRE_DATE.isInBits(ApiContext.getInstance().getUser().getFlags()));
        assertTrue(w.device.waitUntil(() -> w.device.dialog() instanceof ToastDialog, 10000));
        w.press(KEYCODE_DPAD_CENTER);
        // After the toast is dismissed, the app keeps polling until the pending flag clears.
        assertTrue(w.device.waitUntil(() -> !UserFlag.PENDING_MEMBER_EXPIRE_DATE.isInBits(ApiContext.getInstance().getUser().getFlags()), 10000));
        // The redeemed card leaves the user 90 days until expiry.
        assertEquals(90, ApiContext.getInstance().getUser().diffDays());
        HomeViewBinding bar = ReflectionHelpers.getField(home, "mBinding");
        // Home's expiry label is refreshed with the formatting User.getUserExpireDateString gives
        // for the new exp_secs.
        assertEquals(User.getUserExpireDateString(ApiContext.getInstance().getUser().getExp_secs()), bar.user_expire_date.getText().toString());
        // A used card is removed from the saved list.
        assertEquals(Collections.emptyList(), w.savedCards());
    }

    @Test
    public void anUnknownCardIsReportedNotFoundAndConfirmThenDoesNothing() {
        open();
        w.type(use.num_keyboard, "999999999999");
        // No card with code 999999999999 is found, so the tip shows the not-exists text from
        // I18nProperty.
        assertTrue(w.shows(use.input_tips, I18nProperty.DIALOG_RECHARGE_NOT_EXISTS.getValue()));
        w.press(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN);
        assertSame(use.sure_btn, w.device.focused());
        w.press(KEYCODE_DPAD_CENTER);
        // After 500 ms of idling, the UseDialog is still on top: sure on an unknown card opens
        // nothing.
        w.device.idleFor(500);
        assertTrue(w.device.dialog() instanceof UseDialog);
    }
}
