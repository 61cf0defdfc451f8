/*
 * Drives sign-in, sign-up, password reset, password change, sign-out and a pending membership
 * through the app's screens with remote keys under Robolectric, against the gateway that
 * TestServer starts once per JVM. Accounts are made or checked straight over HTTP with post, which
 * fails the test on any answer whose code isn't 0, so only the job under test goes through the UI.
 * Screens are reached by walking from the launcher (toGuide, toLogin, signedInHome), and their
 * bindings are read from the private mBinding field. Keys on the on-screen keyboards are found by
 * their label and pressed by focusing them and sending DPAD_CENTER.
 */
package org.quatetix.tv.player.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quatetix.tv.TVPreferences;
import org.quatetix.tv.TestServer;
import org.quatetix.tv.player.api.ApiContext;
import org.quatetix.tv.player.dialog.CodeDialog;
import org.quatetix.tv.player.dialog.ConfirmDialog;
import org.quatetix.tv.player.dialog.ToastDialog;
import org.quatetix.tv.player.dialog.binding.CodeBinding;
import org.quatetix.tv.player.dialog.param.CodeParam;
import org.quatetix.tv.player.model.binding.ForgotBinding;
import org.quatetix.tv.player.model.binding.HomeViewBinding;
import org.quatetix.tv.player.model.binding.LoginBinding;
import org.quatetix.tv.player.model.binding.PasswordBinding;
import org.quatetix.tv.player.model.binding.RegisterBinding;
import org.quatetix.tv.support.enums.I18nProperty;
import org.quatetix.tv.support.enums.SettingItemType;
import org.quatetix.tv.support.enums.UserFlag;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import gateway.Gateway;
import host.Device;

/** The account jobs through their screens, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public class AccountsTest {
    /**
     * Static so it keeps counting across the instances JUnit makes per test: the gateway keeps its
     * accounts for the whole JVM, so each test gets an address no earlier test used.
     */
    private static int accounts;
    private final Device device = new Device();
    private final TVPreferences preferences = new TVPreferences(RuntimeEnvironment.getApplication());
    private final List<String> storedTokens = new ArrayList<>();
    /**
     * Records each value written under the access-token key, in order. SharedPreferences holds its
     * listeners weakly, so keeping the lambda in a field keeps it registered for the whole test.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener tokenWrites = (file, key) -> {
        if (TVPreferences.PREF_KEY_ACCESS_TOKEN.equals(key)) storedTokens.add(file.getString(key, null));
    };
    private Gateway gateway;
    private String email;
    private CodeParam codeParam;

    @Before
    public void setUp() throws Exception {
        gateway = TestServer.start();
        // ApiContext is a singleton shared by all tests, so any sign-in left by an earlier test is
        // dropped first.
        ApiContext.getInstance().logout();
        email = "user" + (++accounts) + "@example.com";
    }

    @Test
    public void signsInThenTheSplashSignsInAgainWithTheStoredTokenAndGoesHome() throws Exception {
        register(email, "secret1");
        LoginBinding login = toLogin();
        // Registered only once the login screen shows, so token writes made while reaching it are
        // not counted.
        RuntimeEnvironment.getApplication().getSharedPreferences("tv.preferences", 0).registerOnSharedPreferenceChangeListener(tokenWrites);
        type(login.keyboard_grid, email.substring(0, email.indexOf('@')));
        // Types only the local part and adds the domain with its fast-input key, so that key is
        // exercised too.
        press(login.fast_input_domain, "@example.com");
        press(login.key_next);
        type(login.keyboard_grid, "secret1");
        press(login.key_next);
        press(login.key_next);
        // A sign-in goes back through the splash, which signs in again with the stored token
        // before home opens.
        assertTrue(device.waitUntil(() -> device.current() instanceof SplashActivity, 10000));
        assertTrue(device.waitUntil(() -> device.current() instanceof HomeActivity, 30000));
        assertEquals(email, ApiContext.getInstance().getUser().getEmail());
        // Kept twice: the token that login gave, then the one AUTO_LOGIN gave for it.
        assertEquals(2, storedTokens.size());
        assertNotEquals(storedTokens.get(0), storedTokens.get(1));
        // The app keeps using the token it last stored, so memory and preferences agree.
        assertEquals(ApiContext.getInstance().getAccess_token(), preferences.getAccess_token());
        assertEquals(email, preferences.getLast_login_account());
        HomeViewBinding home = ReflectionHelpers.getField(device.current(), "mBinding");
        assertEquals(View.VISIBLE, home.user_info_layout.getVisibility());
    }

    @Test
    public void signInShowsTheServersRefusalOfAWrongPassword() throws Exception {
        register(email, "secret1");
        LoginBinding login = toLogin();
        // Here the whole address is typed key by key, without the domain key.
        type(login.keyboard_grid, email);
        press(login.key_next);
        type(login.keyboard_grid, "secret2");
        press(login.login_btn);
        // The refusal comes from the server, so the tip is awaited and its text is the server's
        // message rather than an I18nProperty.
        assertTrue(device.waitUntil(() -> login.error_tips.getVisibility() == View.VISIBLE, 10000));
        assertEquals("Incorrect e-mail or password", login.error_tips.getText().toString());
        assertTrue(device.current() instanceof LoginActivity);
        assertFalse(ApiContext.getInstance().isLogin());
    }

    @Test
    public void signsUpWithTheMailedCodeAfterAResendAndReturnsToTheGuide() throws Exception {
        // From the guide's first focus, DOWN then CENTER opens sign-up instead of sign-in.
        toGuide();
        device.press(KeyEvent.KEYCODE_DPAD_DOWN);
        device.press(KeyEvent.KEYCODE_DPAD_CENTER);
        RegisterBinding register = ReflectionHelpers.getField(device.current(), "mBinding");
        type(register.keyboard_grid, email);
        press(register.key_next);
        // Type 1 is the sign-up code, the same type register sends over HTTP.
        CodeBinding code = codeDialog(1);
        String first = codeParam.getCode_msg_id();
        press(code.resend_btn);
        // A resend replaces the message id in the dialog's param; the code is read only once the
        // new id has arrived, so it is read after the resend.
        assertTrue(device.waitUntil(() -> !first.equals(codeParam.getCode_msg_id()), 10000));
        // No submit key is pressed: typing the code is enough for the dialog to check it and move
        // sign-up past the e-mail step.
        type(code.num_keyboard, gateway.sentCode(email));
        assertTrue(device.waitUntil(() -> !register.isInputEmailStep(), 10000));
        assertEquals(email, register.register_account.getText().toString());
        type(register.keyboard_grid, "secret1");
        press(register.key_next);
        type(register.keyboard_grid, "secret1");
        press(register.key_next);
        press(register.key_next);
        assertTrue(device.waitUntil(() -> device.current() instanceof GuideActivity, 10000));
        // Proves over HTTP that the account now exists with the chosen password.
        assertTrue(signIn(email, "secret1"));
    }

    @Test
    public void signUpChecksTheEmailTheCodeAndBothPasswords() throws Exception {
        toGuide();
        device.press(KeyEvent.KEYCODE_DPAD_DOWN);
        device.press(KeyEvent.KEYCODE_DPAD_CENTER);
        RegisterBinding register = ReflectionHelpers.getField(device.current(), "mBinding");
        // Drops the last four characters, ".com", so the address has no valid form; the tip shows
        // at once and no code dialog opens, so this check runs on the device.
        type(register.keyboard_grid, email.substring(0, email.length() - 4));
        press(register.key_next);
        assertEquals(I18nProperty.INVALID_EMAIL_FORMAT.getValue(), shownTip(register.error_tips));
        assertNull(device.dialog());

        type(register.keyboard_grid, ".com");
        press(register.key_next);
        CodeBinding code = codeDialog(1);
        String sent = gateway.sentCode(email);
        // Changes only the first digit, to 2 if it was 1 and to 1 otherwise, so the code always
        // differs: 483920 becomes 183920, and 152 becomes 252.
        String wrong = sent.charAt(0) == '1' ? "2" + sent.substring(1) : "1" + sent.substring(1);
        type(code.num_keyboard, wrong);
        assertTrue(device.waitUntil(() -> code.error_tips.getVisibility() == View.VISIBLE, 10000));
        assertEquals("The code is incorrect", code.error_tips.getText().toString());
        // Six deletes clear the wrong code before the right one is typed.
        for (int i = 0; i < 6; i++) press(code.key_delete);
        type(code.num_keyboard, sent);
        assertTrue(device.waitUntil(() -> !register.isInputEmailStep(), 10000));

        type(register.keyboard_grid, "abc");
        press(register.key_next);
        // Differing passwords are refused on the device, so the tip is read without waiting.
        type(register.keyboard_grid, "abd");
        press(register.register_btn);
        assertEquals(I18nProperty.INVALID_PASSWORDS_DIFFER.getValue(), shownTip(register.error_tips));
        // Deleting d and typing c makes both abc, which passes the device check but is refused by
        // the server for its length, so that tip is awaited.
        press(register.key_delete);
        type(register.keyboard_grid, "c");
        press(register.register_btn);
        assertTrue(device.waitUntil(() -> register.error_tips.getVisibility() == View.VISIBLE, 10000));
        assertEquals("The password needs at least 6 characters", register.error_tips.getText().toString());
        assertTrue(device.current() instanceof RegisterActivity);
        // The refused sign-up made no account with that password.
        assertFalse(signIn(email, "abc"));
    }

    @Test
    public void resetsAForgottenPasswordWithTheMailedCode() throws Exception {
        register(email, "secret1");
        LoginBinding login = toLogin();
        // Focus starts from the login button so that one UP reaches the forgotten-password entry.
        assertTrue(login.login_btn.requestFocus());
        device.press(KeyEvent.KEYCODE_DPAD_UP);
        device.press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(device.current() instanceof ForgotActivity);
        ForgotBinding forgot = ReflectionHelpers.getField(device.current(), "mBinding");
        type(forgot.keyboard_grid, email);
        press(forgot.next_btn);
        // Type 2 is the reset code dialog.
        type(codeDialog(2).num_keyboard, gateway.sentCode(email));
        assertTrue(device.waitUntil(() -> !forgot.isInputEmailStep(), 10000));
        type(forgot.keyboard_grid, "newpass1");
        press(forgot.key_next);
        type(forgot.keyboard_grid, "newpass1");
        press(forgot.submit_btn);
        assertTrue(device.waitUntil(() -> device.current() instanceof GuideActivity, 10000));
        assertTrue(signIn(email, "newpass1"));
        // The old password no longer signs in.
        assertFalse(signIn(email, "secret1"));
    }

    @Test
    public void changesThePasswordFromTheHomeSettingsAfterItsChecks() throws Exception {
        // Starts on home already signed in, with secret1 as the password.
        signedInHome(false);
        setting(SettingItemType.PASSWORD);
        assertTrue(device.current() instanceof PasswordActivity);
        PasswordBinding password = ReflectionHelpers.getField(device.current(), "mBinding");
        assertEquals(email, password.account_value.getText().toString());
        type(password.keyboard_grid, "secret2");
        press(password.key_next);
        // The current password is checked by the server, so the tip is awaited.
        assertTrue(device.waitUntil(() -> password.error_tips.getVisibility() == View.VISIBLE, 10000));
        assertEquals(I18nProperty.INVALID_PASSWORDS_WRONG.getValue(), password.error_tips.getText().toString());
        // Turns secret2 into secret1 by replacing its last character.
        press(password.key_delete);
        type(password.keyboard_grid, "1");
        press(password.key_next);
        // Progress 50 on the line shows the old password was accepted and the new-password step is
        // reached.
        assertTrue(device.waitUntil(() -> password.line.getProgress() == 50, 10000));
        type(password.keyboard_grid, "newpass1");
        press(password.key_next);
        type(password.keyboard_grid, "newpass2");
        press(password.key_next);
        // Mismatched new passwords are refused on the device, without waiting.
        assertEquals(I18nProperty.INVALID_PASSWORDS_DIFFER.getValue(), shownTip(password.error_tips));
        press(password.key_delete);
        type(password.keyboard_grid, "1");
        press(password.key_next);
        assertTrue(device.waitUntil(() -> device.current() instanceof GuideActivity, 10000));
        assertTrue(signIn(email, "newpass1"));
    }

    @Test
    public void signsOutFromTheHomeSettingsOnceConfirmed() throws Exception {
        signedInHome(false);
        setting(SettingItemType.LOGOUT);
        assertTrue(device.dialog() instanceof ConfirmDialog);
        // RIGHT then CENTER confirms the sign-out in the dialog.
        device.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        device.press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(ApiContext.getInstance().isLogin());
        // Sign-out stores an empty token, not a missing one.
        assertEquals("", preferences.getAccess_token());
        HomeViewBinding home = ReflectionHelpers.getField(device.current(), "mBinding");
        assertEquals(View.VISIBLE, home.login_layout.getVisibility());
    }

    @Test
    public void aPendingMembershipIsSettledByTheSplashAndAfterAUserRefreshByHome() throws Exception {
        // The account is pending before its first sign-in, so pending() being false right after
        // shows the splash already settled it.
        signedInHome(true);
        HomeViewBinding home = ReflectionHelpers.getField(device.current(), "mBinding");
        assertFalse(pending());
        gateway.setPendingMember(email);
        // Home asks for the (expired) user each time it shows again, and polls while it is pending.
        setting(SettingItemType.PASSWORD);
        device.press(KeyEvent.KEYCODE_BACK);
        // The first return to home fetches the user again and finds it pending.
        assertTrue(device.waitUntil(() -> device.current() instanceof HomeActivity && pending(), 10000));
        setting(SettingItemType.PASSWORD);
        device.press(KeyEvent.KEYCODE_BACK);
        // The second return sees it pending and starts polling; the wait then runs until the poll
        // clears the flag and stops.
        assertTrue(device.waitUntil(home::isExpireSynchronizing, 10000));
        assertTrue(device.waitUntil(() -> !home.isExpireSynchronizing() && !pending(), 10000));
    }

    /**
     * Whether the pending-expire bit is set in the signed-in user's flags.
     */
    private boolean pending() {
        return UserFlag.PENDING_MEMBER_EXPIRE_DATE.isInBits(ApiContext.getInstance().getUser().getFlags());
    }

    private void toGuide() {
        // Moves the trial start one day back (24 × 3 600 000 ms) before the launch.
        preferences.setTrial_period_start_millis(System.currentTimeMillis() - 24 * 3600_000L);
        device.launch(Device.launcherIntent());
        // The splash ends on a toast dialog; CENTER dismisses it and the guide shows.
        assertTrue(device.waitUntil(() -> device.dialog() instanceof ToastDialog, 30000));
        device.press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(device.current() instanceof GuideActivity);
    }

    private LoginBinding toLogin() {
        toGuide();
        // CENTER on the guide's first focused entry opens sign-in.
        device.press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(device.current() instanceof LoginActivity);
        return ReflectionHelpers.getField(device.current(), "mBinding");
    }

    /** Starts the app with a stored sign-in of a new account (password secret1). */
    private void signedInHome(boolean pendingMember) throws Exception {
        register(email, "secret1");
        // The pending flag is set before the login, so the splash meets a pending membership on
        // its first sign-in.
        if (pendingMember) gateway.setPendingMember(email);
        // Signs in over HTTP and stores the token, so the launch signs in from it like a returning
        // user.
        preferences.setAccess_token(post("service=login&regid=" + email + "&pwd=secret1").getString("ACCESS_TOKEN"));
        device.launch(Device.launcherIntent());
        assertTrue(device.waitUntil(() -> device.current() instanceof HomeActivity, 60000));
    }

    /** Enters one of the home settings, opening their side from its top-bar icon when it is closed. */
    private void setting(SettingItemType item) {
        HomeViewBinding home = ReflectionHelpers.getField(device.current(), "mBinding");
        if (!home.isShowRightSlideSide()) press(device.current().findViewById(org.quatetix.tv.player.R.id.icon_setting));
        // The setting item views carry their enum ordinal as view id, so the item is found by it.
        press(home.setting_items.findViewById(item.ordinal()));
    }

    /** The code dialog of the type, once the code it sent on opening is answered. */
    private CodeBinding codeDialog(int type) {
        assertTrue(device.dialog() instanceof CodeDialog);
        // Kept in a field so a test can watch the message id change after a resend.
        codeParam = ReflectionHelpers.getField(device.dialog(), "param");
        assertEquals(type, codeParam.getType());
        // A non-null message id shows that the code the dialog sent on opening has been answered.
        assertTrue(device.waitUntil(() -> codeParam.getCode_msg_id() != null, 10000));
        return ReflectionHelpers.getField(device.dialog(), "mBinding");
    }

    private String shownTip(TextView tip) {
        // Reads the tip without waiting, so it only suits checks the screen makes on its own.
        assertEquals(View.VISIBLE, tip.getVisibility());
        return tip.getText().toString();
    }

    /** Types each character with its key on an on-screen keyboard. */
    private void type(ViewGroup keys, String text) {
        for (char c : text.toCharArray()) press(keys, String.valueOf(c));
    }

    /**
     * Takes the first direct child showing exactly the label; only TextView children count, and no
     * match fails the test with the label in the message.
     */
    private void press(ViewGroup keys, String label) {
        for (int i = 0; i < keys.getChildCount(); i++) {
            View key = keys.getChildAt(i);
            if (key instanceof TextView && label.contentEquals(((TextView) key).getText())) {
                press(key);
                return;
            }
        }
        throw new AssertionError("No key " + label);
    }

    /** Enter on a view, the focus put on it first. */
    private void press(View key) {
        // requestFocus must succeed, or the key would go to whichever view had focus.
        assertTrue(key.requestFocus());
        device.press(KeyEvent.KEYCODE_DPAD_CENTER);
    }

    /** Makes an account through the stand-in's own services, as a sign-up does. */
    private void register(String email, String pwd) throws Exception {
        // The same steps as a sign-up: send a type 1 code, read it back from the gateway, verify
        // it, then register with it.
        long msgId = post("service=send_code&type=1&account=" + email).getLong("msg_id");
        String code = gateway.sentCode(email);
        post("service=verify_code&account=" + email + "&msg_id=" + msgId + "&code=" + code);
        post("service=register&account=" + email + "&msg_id=" + msgId + "&code=" + code + "&pwd=" + pwd);
    }

    private boolean signIn(String email, String pwd) throws Exception {
        try {
            post("service=login&regid=" + email + "&pwd=" + pwd);
            return true;
        } catch (AssertionError refused) {
            return false;
        }
    }

    private JSONObject post(String form) throws Exception {
        // setDoOutput makes HttpURLConnection send a POST with the form as its body; the form is
        // written as given, without encoding.
        HttpURLConnection c = (HttpURLConnection) new URL(gateway.baseUrl() + "/gateway.do").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        JSONObject answer = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        // The whole answer is the failure message, so a refused call shows the server's reason.
        assertEquals(answer.toString(), 0, answer.getInt("code"));
        return answer.getJSONObject("data");
    }
}
