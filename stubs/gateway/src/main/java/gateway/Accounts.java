/*
 * Part of the stand-in for the app's server (stubs/gateway), for tests and local tries; not the real
 * server. It sends no mail: send_code writes the code to the stand-in's standard output.
 */
package gateway;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Accounts, sign-in tokens and e-mail codes, kept in memory while the stand-in runs (none at start):
 * register, send_code, verify_code, login, auto_login, forgot, user, vfy_pwd, set_pwd, status.
 */
public class Accounts {

    /** UserFlag.PENDING_MEMBER_EXPIRE_DATE (code 28). */
    static final int PENDING_MEMBER = 1 << 27;

    /** An account. Times are epoch seconds unless named ms. */
    static class Account {
        long id;
        String email;
        String pwd;
        int lv;
        /** 1: a user; 9: a developer (staff.json), who may choose the player. */
        int type = 1;
        int flags;
        long coins;
        long expSecs;
        long ctimeMs;
        long lineId;
        /** Ids of the cards saved to this account. */
        final List<Long> cards = new ArrayList<>();
        /** "resType:resId" of what billing paid for, and when it ends in ms (0: never). */
        final Map<String, Long> paid = new HashMap<>();
    }

    /** A code sent by send_code. */
    private static class Code {
        long msgId;
        int type;
        String account;
        String code;
        long expiresMs;
        boolean verified;
    }

    private final Catalogue catalogue;
    private final Map<String, Account> byEmail = new HashMap<>();
    private final Map<String, Account> byToken = new HashMap<>();
    private final Map<Long, Code> codes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long nextAccountId = 10001;
    private long nextMsgId = 1;

    Accounts(Catalogue catalogue) {
        this.catalogue = catalogue;
    }

    void register(Map<String, Gateway.Handler> services) {
        services.put("send_code", this::sendCode);
        services.put("verify_code", this::verifyCode);
        services.put("register", this::registerAccount);
        services.put("forgot", this::forgot);
        services.put("login", this::login);
        services.put("auto_login", this::autoLogin);
        services.put("user", request -> user(current(request)));
        services.put("vfy_pwd", this::verifyPassword);
        services.put("set_pwd", this::setPassword);
        services.put("status", this::status);
    }

    /** The account of the request's ACCESS_TOKEN; refused when there is none. */
    Account current(Request request) throws Gateway.Refusal {
        String token = request.text("ACCESS_TOKEN");
        if (token.isEmpty()) {
            throw new Gateway.Refusal(401, "Please sign in first");
        }
        Account account = byToken.get(token);
        if (account == null) {
            throw new Gateway.Refusal(401, "Your session has ended, please sign in again");
        }
        return account;
    }

    /** The last code sent to an e-mail; null when none. */
    String sentCode(String email) {
        Code last = null;
        for (Code code : codes.values()) {
            if (code.account.equals(email.toLowerCase(Locale.ROOT)) && (last == null || code.msgId > last.msgId)) {
                last = code;
            }
        }
        return last == null ? null : last.code;
    }

    /** Marks the account's membership as waiting to be settled (status settles it). */
    void markPendingMember(String email) {
        byEmail.get(email.toLowerCase(Locale.ROOT)).flags |= PENDING_MEMBER;
    }

    /** The user fields ApiModel.parseUser0 reads. */
    static JSONObject user(Account account) throws JSONException {
        JSONObject user = new JSONObject();
        user.put("id", account.id);
        user.put("type", account.type);
        user.put("flags", account.flags);
        user.put("lv", account.lv);
        user.put("nick", account.email.substring(0, account.email.indexOf('@')));
        user.put("regid", account.email);
        user.put("email", account.email);
        user.put("max_conn", 1);
        user.put("line_id", account.lineId);
        user.put("exp_secs", account.expSecs);
        user.put("ctime", account.ctimeMs);
        user.put("cion_bal", account.coins);
        return user;
    }

    /** type 1: a code to register a new e-mail; type 2: a code to reset a known account's password. */
    private JSONObject sendCode(Request request) throws Gateway.Refusal, JSONException {
        String email = email(request.text("account"));
        Long type = request.number("type");
        if (type == null || (type != 1 && type != 2)) {
            throw new Gateway.Refusal(400, "Unknown code type");
        }
        if (type == 1 && byEmail.containsKey(email)) {
            throw new Gateway.Refusal(409, "This e-mail is already registered");
        }
        if (type == 2 && !byEmail.containsKey(email)) {
            throw new Gateway.Refusal(404, "No account with this e-mail");
        }
        Code code = new Code();
        code.msgId = nextMsgId++;
        code.type = type.intValue();
        code.account = email;
        code.code = String.format("%06d", random.nextInt(1000000));
        code.expiresMs = System.currentTimeMillis() + 10 * 60 * 1000L;
        codes.put(code.msgId, code);
        System.out.println("[stand-in] send_code: code " + code.code + " for " + email + " (msg_id " + code.msgId + ")");
        System.out.flush();
        return new JSONObject().put("msg_id", code.msgId);
    }

    private JSONObject verifyCode(Request request) throws Gateway.Refusal, JSONException {
        Code code = code(request);
        code.verified = true;
        return new JSONObject().put("msg_id", code.msgId);
    }

    private JSONObject registerAccount(Request request) throws Gateway.Refusal, JSONException {
        Code code = verifiedCode(request, 1);
        String pwd = password(request.text("pwd"));
        if (byEmail.containsKey(code.account)) {
            throw new Gateway.Refusal(409, "This e-mail is already registered");
        }
        codes.remove(code.msgId);
        Account account = new Account();
        account.id = nextAccountId++;
        account.email = code.account;
        account.pwd = pwd;
        for (JSONObject staff : catalogue.list("staff")) {
            if (account.email.endsWith("@" + staff.optString("domain"))) {
                account.type = staff.optInt("type", 1);
            }
        }
        account.ctimeMs = System.currentTimeMillis();
        // No membership at sign-up: it has ended at the moment the account was made.
        account.expSecs = account.ctimeMs / 1000;
        List<JSONObject> lines = catalogue.list("lines");
        account.lineId = lines.isEmpty() ? 0 : lines.get(0).optLong("line_id");
        byEmail.put(account.email, account);
        return user(account);
    }

    private JSONObject forgot(Request request) throws Gateway.Refusal, JSONException {
        Code code = verifiedCode(request, 2);
        String pwd = password(request.text("pwd"));
        Account account = byEmail.get(code.account);
        if (account == null) {
            throw new Gateway.Refusal(404, "No account with this e-mail");
        }
        codes.remove(code.msgId);
        account.pwd = pwd;
        return user(account);
    }

    private JSONObject login(Request request) throws Gateway.Refusal, JSONException {
        Account account = byEmail.get(request.text("regid").toLowerCase(Locale.ROOT));
        if (account == null || !account.pwd.equals(request.text("pwd"))) {
            throw new Gateway.Refusal(401, "Incorrect e-mail or password");
        }
        return user(account).put("ACCESS_TOKEN", newToken(account));
    }

    /** Signs in again with a stored token: a fresh token, as login gives (the one asked with stays valid). */
    private JSONObject autoLogin(Request request) throws Gateway.Refusal, JSONException {
        Account account = current(request);
        return user(account).put("ACCESS_TOKEN", newToken(account));
    }

    private String newToken(Account account) {
        String token = UUID.randomUUID().toString().replace("-", "");
        byToken.put(token, account);
        return token;
    }

    /** ok "1" when the signed-in account's password matches, "0" when not. */
    private JSONObject verifyPassword(Request request) throws Gateway.Refusal, JSONException {
        Account account = own(request);
        return new JSONObject().put("ok", account.pwd.equals(request.text("pwd")) ? "1" : "0");
    }

    private JSONObject setPassword(Request request) throws Gateway.Refusal, JSONException {
        Account account = own(request);
        if (!account.pwd.equals(request.text("pwd0"))) {
            throw new Gateway.Refusal(400, "The current password is incorrect");
        }
        account.pwd = password(request.text("pwd"));
        return new JSONObject().put("ok", "1");
    }

    /** PENDING_MEMBER: the pending membership is settled here, so the status is always complete. */
    private JSONObject status(Request request) throws Gateway.Refusal, JSONException {
        Account account = current(request);
        if (!"PENDING_MEMBER".equals(request.text("type"))) {
            throw new Gateway.Refusal(400, "Unknown status type: " + request.text("type"));
        }
        account.flags &= ~PENDING_MEMBER;
        return user(account).put("_type", "PENDING_MEMBER").put("_complete", 100);
    }

    /** The signed-in account, which must be the one the request names. */
    private Account own(Request request) throws Gateway.Refusal {
        Account account = current(request);
        if (!account.email.equals(request.text("account").toLowerCase(Locale.ROOT))) {
            throw new Gateway.Refusal(403, "This is not your account");
        }
        return account;
    }

    private Code code(Request request) throws Gateway.Refusal {
        Long msgId = request.number("msg_id");
        Code code = msgId == null ? null : codes.get(msgId);
        if (code == null || !code.account.equals(request.text("account").toLowerCase(Locale.ROOT))) {
            throw new Gateway.Refusal(400, "Please send a code first");
        }
        if (code.expiresMs < System.currentTimeMillis()) {
            throw new Gateway.Refusal(400, "The code has expired, please send a new one");
        }
        if (!code.code.equals(request.text("code"))) {
            throw new Gateway.Refusal(400, "The code is incorrect");
        }
        return code;
    }

    private Code verifiedCode(Request request, int type) throws Gateway.Refusal {
        Code code = code(request);
        if (!code.verified || code.type != type) {
            throw new Gateway.Refusal(400, "Please verify your e-mail first");
        }
        return code;
    }

    private static String email(String text) throws Gateway.Refusal {
        String email = text.toLowerCase(Locale.ROOT);
        if (email.length() > 64) {
            throw new Gateway.Refusal(400, "The e-mail is too long");
        }
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new Gateway.Refusal(400, "Invalid e-mail address");
        }
        return email;
    }

    private static String password(String pwd) throws Gateway.Refusal {
        if (pwd.length() < 6) {
            throw new Gateway.Refusal(400, "The password needs at least 6 characters");
        }
        if (pwd.length() > 64) {
            throw new Gateway.Refusal(400, "The password is too long");
        }
        return pwd;
    }
}
