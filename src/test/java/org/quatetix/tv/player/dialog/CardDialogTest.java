/*
 * Drives the recharge CardDialog through the Wallets helper. Saved cards are paged with the
 * navigation controls, and a typed 12-digit code is looked up. Redemption is declined until the
 * helper's billing is set to PAYING. open presses home's recharge button and then pulls the
 * current dialog's private binding by reflection, so the binding is read only once the dialog is
 * showing. setUp creates a fresh Wallets and home for each test.
 */
package org.quatetix.tv.player.dialog;

import static android.view.KeyEvent.KEYCODE_BACK;
import static android.view.KeyEvent.KEYCODE_DPAD_CENTER;
import static android.view.KeyEvent.KEYCODE_DPAD_DOWN;
import static android.view.KeyEvent.KEYCODE_DPAD_LEFT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quatetix.tv.player.R;
import org.quatetix.tv.player.activity.HomeActivity;
import org.quatetix.tv.player.dialog.binding.CardBinding;
import org.quatetix.tv.player.model.binding.HomeViewBinding;
import org.quatetix.tv.support.enums.I18nProperty;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** Recharge card (CardDialog, from home's recharge button) against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardDialogTest {
    /**
     * The helper gives access to device, gateway, saved cards and key input, and is rebuilt before
     * each test.
     */
    private Wallets w;
    private HomeActivity home;
    private CardBinding card;

    @Before
    public void setUp() throws Exception {
        w = new Wallets();
        home = w.home();
    }

    private void open() {
        w.press(home, R.id.user_recharge_btn);
        // Reads mBinding from whatever dialog is current when the press returns.
        card = ReflectionHelpers.getField(w.device.dialog(), "mBinding");
    }

    @Test
    public void savedCardsPageLeftAndRightATypedCardIsLookedUpAndItsRedemptionIsDeclinedWhileUnpaid() {
        // Two codes are saved before opening, so the dialog starts on the first of two.
        w.save("210000000003", "220000000001");
        open();
        assertTrue(w.shows(card.card_subtitle, "You have 1/2 cards"));
        // Codes are shown in groups of four digits joined by dashes, e.g. 210000000003 as
        // 2100-0000-0003.
        assertEquals("No. 2100-0000-0003", card.card_pwd.getText().toString());
        // LEFT then DOWN moves focus onto the right-hand paging control.
        w.press(KEYCODE_DPAD_LEFT, KEYCODE_DPAD_DOWN);
        assertSame(card.right_nav, w.device.focused());
        w.press(KEYCODE_DPAD_CENTER);
        assertEquals("You have 2/2 cards", card.card_subtitle.getText().toString());
        assertEquals("No. 2200-0000-0001", card.card_pwd.getText().toString());
        w.press(KEYCODE_DPAD_LEFT, KEYCODE_DPAD_CENTER);
        assertEquals("You have 1/2 cards", card.card_subtitle.getText().toString());

        // A typed code replaces the saved list with the one card found, so the count reads 1.
        w.type(card.keyboard, "100000000050");
        assertTrue(w.shows(card.card_pwd, "No. 1000-0000-0050"));
        assertEquals("50.00TC", card.card_bal.getText().toString());
        assertEquals("You have 1 cards", card.card_subtitle.getText().toString());
        w.press(KEYCODE_DPAD_LEFT, KEYCODE_DPAD_LEFT);
        assertSame(card.card_info_fore, w.device.focused());
        w.press(KEYCODE_DPAD_CENTER);
        // Redeeming while unpaid shows this error, keeps the dialog open and leaves both saved
        // cards in place.
        assertTrue(w.shows(card.error_tips, "Payment is not available"));
        assertTrue(w.device.dialog() instanceof CardDialog);
        assertEquals(Arrays.asList(210000000003L, 220000000001L), w.savedCards());
    }

    @Test
    public void theCardRedeemedIsTheOneShownAfterTheTypedCodeIsCleared() {
        w.save("100000000010", "100000000050");
        open();
        assertTrue(w.shows(card.card_subtitle, "You have 1/2 cards"));
        // LEFT, DOWN, CENTER pages to the second saved card, with a balance of 50.00TC.
        w.press(KEYCODE_DPAD_LEFT, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER);
        assertEquals("50.00TC", card.card_bal.getText().toString());
        // Typing one digit and then clearing it returns to the saved cards on the first one, at
        // 10.00TC.
        w.type(card.keyboard, "1");
        card.input_clear.requestFocus();
        w.press(KEYCODE_DPAD_CENTER);
        assertEquals("You have 1/2 cards", card.card_subtitle.getText().toString());
        assertEquals("10.00TC", card.card_bal.getText().toString());

        // With billing set to paying, the next redemption succeeds and closes the dialog.
        w.gateway.setBilling(Wallets.PAYING);
        w.press(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN);
        assertSame(card.card_info_fore, w.device.focused());
        w.press(KEYCODE_DPAD_CENTER);
        assertTrue(w.device.waitUntil(() -> w.device.dialog() == null, 10000));
        HomeViewBinding bar = ReflectionHelpers.getField(home, "mBinding");
        // Home shows the redeemed card's 10.00, and only the unredeemed card stays saved.
        assertEquals("10.00", bar.user_tvc_bal.getText().toString());
        List<Long> kept = w.savedCards();
        assertEquals(Arrays.asList(100000000050L), kept);
    }

    @Test
    public void backKeysThatEmptyATypedCodeLetGoOfTheCardItFound() {
        open();
        w.type(card.keyboard, "200000000030");
        assertTrue(w.shows(card.card_pwd, "No. 2000-0000-0030"));
        assertEquals("You have 1 cards", card.card_subtitle.getText().toString());
        // Twelve backs erase the twelve typed digits one at a time. The dialog stays open and the
        // subtitle returns to its default text.
        for (int i = 0; i < 12; i++) {
            w.press(KEYCODE_BACK);
        }
        assertTrue(w.device.dialog() instanceof CardDialog);
        assertEquals(I18nProperty.DIALOG_CARD_SUBTITLE.getValue(), card.card_subtitle.getText().toString());
    }
}
