/*
 * Drives ExtendDialog through the Wallets helper in two ways: from home's extend button, and from
 * HomeActivity.checkNext when a stream needs a higher user level. confirm accepts a ConfirmDialog,
 * both for the upgrade prompt and before a card is used. A card use fails while billing is unpaid
 * and succeeds after setBilling(PAYING). After that, a ToastDialog must be acknowledged before
 * checkNext passes the stream on.
 */
package org.quatetix.tv.player.dialog;

import static android.view.KeyEvent.KEYCODE_DPAD_CENTER;
import static android.view.KeyEvent.KEYCODE_DPAD_DOWN;
import static android.view.KeyEvent.KEYCODE_DPAD_RIGHT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quatetix.tv.player.R;
import org.quatetix.tv.player.activity.HomeActivity;
import org.quatetix.tv.player.api.ApiContext;
import org.quatetix.tv.player.dialog.binding.ExtendBinding;
import org.quatetix.tv.player.model.data.Stream;
import org.quatetix.tv.player.model.data.User;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Extend membership (ExtendDialog, kind 2) against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExtendDialogTest {
    private Wallets w;
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        w = new Wallets();
        home = w.home();
    }

    private void confirm() {
        assertTrue(w.device.dialog() instanceof ConfirmDialog);
        // RIGHT then CENTER selects the right-hand button of the confirm dialog.
        w.press(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER);
    }

    @Test
    public void homesExtendButtonWarnsOfTheEndedMembershipListsMembershipCardsOnlyRefusesACoinCardAndAUseIsDeclinedWhileUnpaid() {
        // One membership card and one coin card are saved, and only the membership card should be
        // listed.
        w.save("220000000001", "100000000010");
        w.press(home, R.id.user_extend_btn);
        ExtendBinding extend = w.binding(ExtendDialog.class);
        // The expected text uses User's own formatting of the user's expiry seconds.
        String ended = User.getUserExpireDateString(ApiContext.getInstance().getUser().getExp_secs());
        assertEquals("The membership expired on " + ended + ", please extend it.", extend.warn_title.getText().toString());
        // The list fills asynchronously. One child means the coin card was left out.
        assertTrue(w.device.waitUntil(() -> extend.list.getChildCount() == 1, 10000));
        assertTrue(w.device.screenText().contains("NO. 2200 0000 0001"));

        // A typed coin card code is refused with an error message.
        w.type(extend.num_keyboard, "100000000050");
        assertTrue(w.shows(extend.err_tips, "This card cannot be used here"));
        w.press(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT);
        // Two presses to the right put focus on an item inside the card list.
        assertSame(extend.list, w.device.focused().getParent());
        w.press(KEYCODE_DPAD_CENTER);
        confirm();
        // Billing is unpaid, so the use fails and the dialog stays open.
        assertTrue(w.shows(extend.err_tips, "Payment is not available"));
        assertTrue(w.device.dialog() instanceof ExtendDialog);
    }

    @Test
    public void aStreamAboveTheUsersLevelAsksForTheUpgradeAndACardUsedInTheExtendDialogLetsItThrough() {
        Stream stream = new Stream();
        stream.setId(2103L);
        stream.setName("Summit Protocol");
        AtomicReference<Stream> passed = new AtomicReference<>();
        // The callback gets the stream once it may pass. Stream 2103 is above the user's level, so
        // an upgrade prompt comes first.
        home.checkNext(stream, passed::set, null);
        assertTrue(w.device.waitUntil(() -> w.device.dialog() instanceof ConfirmDialog, 10000));
        assertTrue(w.device.screenText().contains("Required higher level, upgrade now?"));
        confirm();
        ExtendBinding extend = w.binding(ExtendDialog.class);
        assertEquals(View.VISIBLE, extend.warn_title.getVisibility());

        w.gateway.setBilling(Wallets.PAYING);
        // With billing set to paying, a typed membership card code shows the 30 days it adds.
        w.type(extend.num_keyboard, "200000000030");
        assertTrue(w.shows(extend.input_tips, "Membership extend(30 days)"));
        w.press(KEYCODE_DPAD_DOWN);
        assertSame(extend.sure_btn, w.device.focused());
        w.press(KEYCODE_DPAD_CENTER);
        // Pressing the sure button alone passes nothing on, because the confirm dialog still has
        // to be accepted.
        assertNull(passed.get());
        confirm();
        assertTrue(w.device.waitUntil(() -> w.device.dialog() instanceof ToastDialog, 10000));
        w.press(KEYCODE_DPAD_CENTER);
        assertTrue(w.device.waitUntil(() -> passed.get() != null, 10000));
        assertEquals(2103L, (long) passed.get().getId());
        // After the use, the user is at level 1 with 30 days left.
        assertEquals(1, ApiContext.getInstance().getUserLV());
        assertEquals(30, ApiContext.getInstance().getUser().diffDays());
    }
}
