package org.quatetix.tv.player.dialog;

import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.GridLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.quatetix.tv.TVPreferences;
import org.quatetix.tv.TestServer;
import org.quatetix.tv.player.activity.HomeActivity;
import org.quatetix.tv.player.api.ApiContext;
import org.quatetix.tv.player.api.ApiGateway;
import org.quatetix.tv.player.api.ApiParams;
import org.quatetix.tv.player.api.enums.Service;
import org.quatetix.tv.player.model.data.Msg;
import org.quatetix.tv.player.model.data.Tvcode;
import org.quatetix.tv.support.type.Result;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import gateway.Billing;
import gateway.Gateway;
import host.Device;

/**
 * What the wallet tests share: an account made and signed in through the app's own services, the
 * home screen reached through the splash, keys on a keypad, and the app's wallet services to set up
 * and read what the server keeps.
 */
final class Wallets {
    static final Billing PAYING = (account, item, amount) -> true;
    private static int accounts;

    final Device device = new Device();
    final Gateway gateway;

    Wallets() throws Exception {
        gateway = TestServer.start();
        gateway.setBilling(null);
    }

    /** The answer of a service of the app's, as ApiGateway hands it over. */
    <D> Result<D> call(Service service, Map<String, String> params) {
        AtomicReference<Result<D>> answer = new AtomicReference<>();
        ApiGateway.getInstance().<D>request(service, params, answer::set);
        assertTrue(device.waitUntil(() -> answer.get() != null, 10000));
        return answer.get();
    }

    /** A new account (REGISTER after SEND_CODE and VERIFY_CODE), signed in (LOGIN) as LoginActivity does, then home. */
    HomeActivity home() {
        String email = "wallet" + (++accounts) + "." + System.nanoTime() + "@example.com";
        Result<Msg> sent = call(Service.SEND_CODE, ApiParams.create_send_params(1, email, null));
        String msgId = sent.getData().getId().toString(), code = gateway.sentCode(email);
        assertTrue(call(Service.VERIFY_CODE, ApiParams.create_verify_params(code, email, msgId)).ok());
        assertTrue(call(Service.REGISTER, ApiParams.create_register_params(email, "secret1", Long.valueOf(msgId), code)).ok());
        assertTrue(call(Service.LOGIN, ApiParams.create_login_params(email, "secret1")).ok());
        new TVPreferences(RuntimeEnvironment.getApplication()).setAccess_token(ApiContext.getInstance().getAccess_token());
        device.launch(Device.launcherIntent());
        assertTrue(device.waitUntil(() -> device.current() instanceof HomeActivity, 30000));
        return (HomeActivity) device.current();
    }

    /** Enter on one of home's account buttons. */
    void press(HomeActivity home, int buttonId) {
        home.findViewById(buttonId).requestFocus();
        device.press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(device.waitUntil(() -> device.dialog() != null, 5000));
    }

    void press(int... keys) {
        for (int key : keys) device.press(key);
    }

    /** Keypad digits in rows 1-3, 4-6, 7-9, then delete and 0: moves there with the arrows and presses enter. */
    void type(GridLayout pad, String digits) {
        if (pad.indexOfChild(device.focused()) < 0) device.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        for (char c : digits.toCharArray()) {
            int target = c == '0' ? 10 : c - '1';
            for (int at, moves = 0; (at = pad.indexOfChild(device.focused())) != target && moves < 8; moves++) {
                device.press(at / 3 < target / 3 ? KeyEvent.KEYCODE_DPAD_DOWN : at / 3 > target / 3 ? KeyEvent.KEYCODE_DPAD_UP
                        : at < target ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT);
            }
            device.press(KeyEvent.KEYCODE_DPAD_CENTER);
        }
    }

    /** The binding of the dialog of this class, once it shows. */
    <B> B binding(Class<?> dialog) {
        assertTrue(device.waitUntil(() -> dialog.isInstance(device.dialog()), 10000));
        return ReflectionHelpers.getField(device.dialog(), "mBinding");
    }

    /** Waits until the view shows the text; true when it does. */
    boolean shows(TextView view, String text) {
        return device.waitUntil(() -> view.isShown() && view.getText().toString().contains(text), 10000);
    }

    static Tvcode card(String code) {
        Tvcode card = new Tvcode();
        card.setCode(Long.valueOf(code));
        return card;
    }

    void save(String... codes) {
        for (String code : codes) assertTrue(call(Service.SAVE_TVCODE, ApiParams.create_save_tvcode_params(card(code))).ok());
    }

    /** The codes of the cards the server keeps saved to the signed-in account. */
    List<Long> savedCards() {
        Result<List<Tvcode>> list = call(Service.LST_TVCODE, ApiParams.create_lst_tvcode_params(null, null));
        List<Long> codes = new ArrayList<>();
        for (Tvcode card : list.getData()) codes.add(card.getCode());
        return codes;
    }
}
