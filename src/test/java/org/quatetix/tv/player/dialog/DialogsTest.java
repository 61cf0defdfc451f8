/*
 * Launches the app to HomeActivity, builds one instance of each dialog type with minimal
 * parameters, and shows each from home in turn. After each show, the looper settles, the dialog
 * must be among Robolectric's shown dialogs, and any bound views that BoundViews reports missing
 * are collected. Then every open dialog is dismissed before the next one. The missing names are
 * compared once at the end, so a single failure lists every missing view.
 */
package org.quatetix.tv.player.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quatetix.tv.BoundViews;
import org.quatetix.tv.TestServer;
import org.quatetix.tv.player.activity.HomeActivity;
import org.quatetix.tv.player.activity.support.TVCompatActivity;
import org.quatetix.tv.player.api.ApiContext;
import org.quatetix.tv.player.dialog.param.BuyParam;
import org.quatetix.tv.player.dialog.param.CardParam;
import org.quatetix.tv.player.dialog.param.CodeParam;
import org.quatetix.tv.player.dialog.param.ConfirmParam;
import org.quatetix.tv.player.dialog.param.DownloadParam;
import org.quatetix.tv.player.dialog.param.ExtendParam;
import org.quatetix.tv.player.dialog.param.LangParam;
import org.quatetix.tv.player.dialog.param.LockParam;
import org.quatetix.tv.player.dialog.param.MemberParam;
import org.quatetix.tv.player.dialog.param.PayParam;
import org.quatetix.tv.player.dialog.param.PrivacyParam;
import org.quatetix.tv.player.dialog.param.RegionLockParam;
import org.quatetix.tv.player.dialog.param.RegionPayParam;
import org.quatetix.tv.player.dialog.param.ToastParam;
import org.quatetix.tv.player.dialog.param.UseParam;
import org.quatetix.tv.player.dialog.support.AbstractDialog;
import org.quatetix.tv.player.model.data.Region;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import host.Device;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public class DialogsTest {
    private final Device device = new Device();

    @Before
    public void setUp() throws Exception {
        TestServer.start();
    }

    @Test
    public void everyDialogOpensWithEveryBoundViewFound() {
        device.launch(Device.launcherIntent());
        assertTrue(device.waitUntil(() -> device.current() instanceof HomeActivity, 30000));
        TVCompatActivity home = (TVCompatActivity) device.current();
        // Entries 1 and 2 of the loaded region list feed the region lock and region pay dialogs,
        // so the test depends on the server's region order.
        Region late = ApiContext.getInstance().getRegions().get(1), premium = ApiContext.getInstance().getRegions().get(2);
        // The lock parameters take the id, name and password of region 1.
        RegionLockParam lock = new RegionLockParam();
        lock.setRegionId(late.getId());
        lock.setRegionName(late.getEn_name());
        lock.setRegionPasswd(late.getPwd());
        // Price and paid days come from region 2, so the pay dialog shows server values.
        RegionPayParam pay = new RegionPayParam();
        pay.setRegionId(premium.getId());
        pay.setRegionName(premium.getEn_name());
        pay.setRegionPrice(premium.getPrice());
        pay.setExpiredDays(premium.getPay_days());
        // Sixteen dialogs in all. Each one's parameters only need to be enough for it to open.
        List<AbstractDialog<?>> dialogs = Arrays.asList(
                new BuyDialog(home, new BuyParam().bal(0L).res_type(1).res_id(2101L).pay_fee(300L).title("The Golden Ledger")),
                new CardDialog(home, new CardParam()),
                new CodeDialog(home, new CodeParam().chars(6).account("dialogs@example.com")),
                new ConfirmDialog(home, new ConfirmParam().title("Title").content("Content")),
                new DownloadDialog(home, new DownloadParam(late)),
                new ExtendDialog(home, ExtendParam.make().kind(2)),
                new LangDialog(home, new LangParam()),
                new LockDialog(home, new LockParam().type(2)),
                new MemberDialog(home, new MemberParam().minLv(1)),
                new MoreDialog(home, ConfirmParam.make("Title", "Content")),
                new PayDialog(home, new PayParam().title("Title").subtitle("Subtitle").bal(0L).pay_fee(300L).res_type(1).res_id(2101L)),
                new PrivacyDialog(home, new PrivacyParam()),
                new RegionLockDialog(home, lock),
                new RegionPayDialog(home, pay),
                new ToastDialog(home, new ToastParam().content("Content")),
                new UseDialog(home, new UseParam()));
        List<String> missing = new ArrayList<>();
        for (AbstractDialog<?> dialog : dialogs) {
            home.show(dialog);
            // settle lets the show finish before the check on shown dialogs.
            device.settle();
            // The failure message names the dialog class.
            assertTrue(dialog.getClass().getSimpleName(), ShadowDialog.getShownDialogs().contains(dialog));
            // Missing views are collected instead of asserted, so every dialog is checked before
            // any failure. The loop below dismisses dialogs until none is current, so each dialog
            // opens alone.
            missing.addAll(BoundViews.missing(dialog));
            if (dialog instanceof PrivacyDialog) { // the policy the splash fetched and stored, not the bundled one
                assertTrue(device.screenText().contains("|1. What we collect|"));
            }
            while (device.dialog() != null) device.dialog().dismiss();
        }
        // Comparing the list's string form gives a failure message that names every missing view.
        assertEquals("[]", missing.toString());
    }
}
