/*
 * Part of the stand-in for the app's server (stubs/gateway), for tests and local tries; not the real
 * server. Billing is not rebuilt: pay, use_tvcode and lv_extend ask Billing, which declines here.
 */
package gateway;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Prepaid cards (tvcodes.json), balance, membership fees (lv_fees.json) and purchases:
 * lst_tvcode, qry_tvcode, save_tvcode, use_tvcode, balance, lv_fees, lv_extend, is_pay, pay.
 * Card types: 10 adds coins (amt), 20/21/22 extend membership by dur days/months/years.
 */
public class Wallet {

    private static final long DAY_SECS = 86400;

    /** What the stand-in knows of a card while it runs. */
    private static class CardState {
        Long savedBy;
        boolean used;
    }

    private final Gateway gateway;
    private final Catalogue catalogue;
    private final Accounts accounts;
    private final Map<Long, CardState> cards = new HashMap<>();
    private final long startMs = System.currentTimeMillis();
    private long nextOrderId = 1;

    Wallet(Gateway gateway, Catalogue catalogue, Accounts accounts) {
        this.gateway = gateway;
        this.catalogue = catalogue;
        this.accounts = accounts;
        for (JSONObject card : catalogue.list("tvcodes")) {
            cards.put(card.optLong("id"), new CardState());
        }
    }

    void register(Map<String, Gateway.Handler> services) {
        services.put("lst_tvcode", this::listCards);
        services.put("qry_tvcode", request -> {
            accounts.current(request);
            return tvcode(card(request, false));
        });
        services.put("save_tvcode", this::saveCard);
        services.put("use_tvcode", this::useCard);
        services.put("balance", request -> tvcoin(accounts.current(request)));
        services.put("lv_fees", request -> Catalogue.listOf(catalogue.list("lv_fees")));
        services.put("lv_extend", this::extend);
        services.put("is_pay", this::isPay);
        services.put("pay", this::pay);
    }

    /** The account's saved cards not used yet, of a type, or of a kind (1: coins, 2: membership). */
    private JSONObject listCards(Request request) throws Gateway.Refusal, JSONException {
        Accounts.Account account = accounts.current(request);
        Long type = request.number("type");
        Long kind = request.number("kind");
        JSONArray list = new JSONArray();
        for (Long id : account.cards) {
            JSONObject card = catalogue.find("tvcodes", "id", id);
            if ((type == null || card.optLong("type") == type) && (kind == null || kind(card) == kind)) {
                list.put(tvcode(card));
            }
        }
        return new JSONObject().put("list", list);
    }

    private JSONObject saveCard(Request request) throws Gateway.Refusal, JSONException {
        Accounts.Account account = accounts.current(request);
        JSONObject card = card(request, true);
        cards.get(card.optLong("id")).savedBy = account.id;
        if (!account.cards.contains(card.optLong("id"))) {
            account.cards.add(card.optLong("id"));
        }
        return tvcoin(account);
    }

    private JSONObject useCard(Request request) throws Gateway.Refusal, JSONException {
        Accounts.Account account = accounts.current(request);
        JSONObject card = card(request, true);
        charge(account, "card " + card.optLong("code"), card.optLong("amt"));
        int type = card.optInt("type");
        int dur = card.optInt("dur");
        if (type == 10) {
            account.coins += card.optLong("amt");
        } else {
            long days = type == 20 ? dur : type == 21 ? dur * 30L : dur * 365L;
            account.expSecs = Math.max(account.expSecs, System.currentTimeMillis() / 1000) + days * DAY_SECS;
            account.lv = Math.max(account.lv, 1);
            // Settled by status PENDING_MEMBER, which the app polls after a use.
            account.flags |= Accounts.PENDING_MEMBER;
        }
        cards.get(card.optLong("id")).used = true;
        account.cards.remove(Long.valueOf(card.optLong("id")));
        return tvcoin(account);
    }

    /** A level (lv 1-3) for the days of a fee (fee_id), as MemberDialog asks. */
    private JSONObject extend(Request request) throws Gateway.Refusal, JSONException {
        Accounts.Account account = accounts.current(request);
        Long feeId = request.number("fee_id");
        JSONObject fee = feeId == null ? null : catalogue.find("lv_fees", "id", feeId);
        if (fee == null) {
            throw new Gateway.Refusal(404, "Unknown membership fee");
        }
        Long lv = request.number("lv");
        if (lv == null || lv < 1 || lv > 3) {
            throw new Gateway.Refusal(400, "Please select level");
        }
        charge(account, "level " + lv + " for " + fee.optInt("days") + " days", fee.optLong("lv" + lv + "_fee"));
        account.lv = lv.intValue();
        account.expSecs = Math.max(account.expSecs, System.currentTimeMillis() / 1000) + fee.optInt("days") * DAY_SECS;
        return tvcoin(account);
    }

    /** stats 1 when billing paid for the resource (res_type 1: a stream, 2: a region) and it has not ended. */
    private JSONObject isPay(Request request) throws Gateway.Refusal, JSONException {
        Accounts.Account account = accounts.current(request);
        Long until = account.paid.get(request.text("res_type") + ":" + request.text("res_id"));
        boolean paid = until != null && (until == 0 || until > System.currentTimeMillis());
        return new JSONObject().put("stats", paid ? 1 : 0);
    }

    /** Buys a stream with TVFlag NEED_PAY (res_type 1) or a region with RegionFlag.SUB (res_type 2). */
    private JSONObject pay(Request request) throws Gateway.Refusal, JSONException {
        Accounts.Account account = accounts.current(request);
        Long resType = request.number("res_type");
        Long resId = request.number("res_id");
        long price;
        long endsMs = 0;
        if (resType != null && resType == 1 && resId != null) {
            JSONObject stream = catalogue.find("streams", "id", resId);
            JSONArray flags = stream == null ? null : stream.optJSONArray("tv_flags");
            if (flags == null || !flags.toString().contains("\"NEED_PAY\"")) {
                throw new Gateway.Refusal(400, "This stream is not for sale");
            }
            price = stream.optLong("tb_price");
        } else if (resType != null && resType == 2 && resId != null) {
            JSONObject region = catalogue.find("regions", "id", resId);
            if (region == null || (region.optInt("flags") & 2) == 0) {
                throw new Gateway.Refusal(400, "This region is not for sale");
            }
            price = region.optLong("price");
            endsMs = System.currentTimeMillis() + region.optLong("pay_days") * DAY_SECS * 1000;
        } else {
            throw new Gateway.Refusal(400, "Unknown purchase");
        }
        charge(account, (resType == 1 ? "stream " : "region ") + resId, price);
        account.paid.put(resType + ":" + resId, endsMs);
        return new JSONObject()
                .put("res_type", resType)
                .put("res_id", resId)
                .put("coin_bal", account.coins)
                .put("user_lv", account.lv)
                .put("user_expire_ms", account.expSecs * 1000)
                .put("stats", 1)
                .put("ordid", nextOrderId++)
                .put("ord_expire_ms", endsMs);
    }

    private void charge(Accounts.Account account, String item, long amount) throws Gateway.Refusal {
        if (!gateway.billing().charge(account.email, item, amount)) {
            throw new Gateway.Refusal(402, "Payment is not available");
        }
    }

    /** The card that code names (code_id too, when given), for the request's kind; refused when unusable. */
    private JSONObject card(Request request, boolean byId) throws Gateway.Refusal {
        String code = request.text("code");
        if (!code.matches("\\d{12}")) {
            throw new Gateway.Refusal(400, "A card code has 12 digits");
        }
        JSONObject card = catalogue.find("tvcodes", "code", Long.parseLong(code));
        Long id = byId ? request.number("code_id") : null;
        if (card == null || (id != null && id != card.optLong("id"))) {
            throw new Gateway.Refusal(404, "The card does not exist");
        }
        Long kind = request.number("kind");
        if (kind != null && kind != kind(card)) {
            throw new Gateway.Refusal(400, "This card cannot be used here");
        }
        CardState state = cards.get(card.optLong("id"));
        if (state.used) {
            throw new Gateway.Refusal(400, "This card has already been used");
        }
        if (expiresMs(card) < System.currentTimeMillis()) {
            throw new Gateway.Refusal(400, "This card has expired");
        }
        if (state.savedBy != null && state.savedBy != accounts.current(request).id) {
            throw new Gateway.Refusal(403, "This card is saved to another account");
        }
        return card;
    }

    /** 1: a coin card (type 1x), 2: a membership card (type 2x). */
    private static long kind(JSONObject card) {
        return card.optInt("type") / 10;
    }

    private long expiresMs(JSONObject card) {
        return startMs + card.optLong("exp_days") * DAY_SECS * 1000;
    }

    /** The card as ApiModel.parseTvCode reads it. */
    private JSONObject tvcode(JSONObject card) throws JSONException {
        return new JSONObject()
                .put("id", card.optLong("id"))
                .put("type", card.optInt("type"))
                .put("code", card.optLong("code"))
                .put("amt", card.optLong("amt"))
                .put("dur", card.optInt("dur"))
                .put("expts", expiresMs(card))
                .put("trans", 0)
                .put("stats", cards.get(card.optLong("id")).used ? 1 : 0)
                .put("ctime", startMs);
    }

    /** The account's coins and membership as ApiModel.parseTvCoin reads them. */
    private static JSONObject tvcoin(Accounts.Account account) throws JSONException {
        return new JSONObject()
                .put("bal", account.coins)
                .put("lv", account.lv)
                .put("flags", account.flags)
                .put("exp_secs", account.expSecs);
    }
}
