/*
 * Inserts test stream lists into a chain of ApiService implementations that ApiGateway orders.
 * Only getStreamList is answered here, from ApiTestData. Every other call asks the gateway for the
 * service after this one and hands it the same context, headers and a callback that passes the
 * result on unchanged. The class keeps no fields. Each call depends only on the gateway's current
 * order, and falls back to the NOPApiService singleton when the gateway returns no successor.
 */
package org.quatetix.tv.player.api.impl;

import java.util.List;
import java.util.Map;

import org.quatetix.tv.player.api.ApiCallback;
import org.quatetix.tv.player.api.ApiContext;
import org.quatetix.tv.player.api.ApiGateway;
import org.quatetix.tv.player.api.ApiService;
import org.quatetix.tv.player.api.ApiTestData;
import org.quatetix.tv.player.api.data.TabMenu;
import org.quatetix.tv.player.model.data.Admob;
import org.quatetix.tv.player.model.data.Country;
import org.quatetix.tv.player.model.data.EPG;
import org.quatetix.tv.player.model.data.I18n;
import org.quatetix.tv.player.model.data.Intro;
import org.quatetix.tv.player.model.data.Keyboard;
import org.quatetix.tv.player.model.data.Line;
import org.quatetix.tv.player.model.data.Lvfee;
import org.quatetix.tv.player.model.data.Msg;
import org.quatetix.tv.player.model.data.Paydata;
import org.quatetix.tv.player.model.data.Privacy;
import org.quatetix.tv.player.model.data.Region;
import org.quatetix.tv.player.model.data.Setting;
import org.quatetix.tv.player.model.data.Status;
import org.quatetix.tv.player.model.data.Stream;
import org.quatetix.tv.player.model.data.Subtitle;
import org.quatetix.tv.player.model.data.Tag;
import org.quatetix.tv.player.model.data.Tvcode;
import org.quatetix.tv.player.model.data.Tvcoin;
import org.quatetix.tv.player.model.data.User;
import org.quatetix.tv.player.model.data.Version;
import org.quatetix.tv.support.type.Page;

/**
 * Serves the stream list from test data and passes every other call on to the next service.
 */
public class TestDataService implements ApiService {

    /**
     * Looks up the successor on every call instead of caching it, so a change in the gateway's
     * chain applies to the next request. A null answer from nextService is replaced by the
     * NOPApiService singleton, so the forwarding methods never call a method on null.
     */
    private ApiService next() {
        ApiService service = ApiGateway.getInstance().nextService(this);
        return service == null ? NOPApiService.getInstance() : service;
    }

    /**
     * Like each forwarding method below, this one passes context and headers untouched. It wraps
     * the caller's callback in a lambda that hands the Result on as received, so the successor's
     * reply, ok or not, reaches the caller unaltered. Nothing is checked, cached or logged here.
     */
    @Override
    public void get_user(ApiContext context, Map<String, String> headers, ApiCallback<User> callback) {
        // The lambda is created per call and captures only this call's callback, so concurrent
        // calls each reply to their own caller.
        next().get_user(context, headers, (result)->{callback.doWith(result);});
    }

    @Override
    public void register(ApiContext context, Map<String, String> headers, ApiCallback<User> callback) {
        next().register(context, headers, (result)->{callback.doWith(result);});
    }

    @Override
    public void login(ApiContext context, Map<String, String> headers, ApiCallback<User> callback) {
        next().login(context, headers, (result)->{callback.doWith(result);});
    }

    @Override
    public void auto_login(ApiContext context, Map<String, String> headers, ApiCallback<User> callback) {
        next().auto_login(context, headers, (result)->{callback.doWith(result);});
    }

    @Override
    public void forgot(ApiContext context, Map<String, String> headers, ApiCallback<User> callback) {
        next().forgot(context, headers, (result)->{callback.doWith(result);});
    }

    @Override
    public void send_code(ApiContext context, Map<String, String> headers, ApiCallback<Msg> callback) {
        next().send_code(context, headers, (result)->{callback.doWith(result);});
    }

    @Override
    public void verify_code(ApiContext context, Map<String, String> headers, ApiCallback<Msg> callback) {
        next().verify_code(context, headers, (result)->{callback.doWith(result);});
    }

    @Override
    public void vfy_pwd(ApiContext context, Map<String, String> headers, ApiCallback<Boolean> callback) {
        next().vfy_pwd(context, headers, (result)->{callback.doWith(result);});
    }

    @Override
    public void set_pwd(ApiContext context, Map<String, String> headers, ApiCallback<Boolean> callback) {
        next().set_pwd(context, headers, (result)->{callback.doWith(result);});
    }

    @Override
    public void balance(ApiContext context, Map<String, String> headers, ApiCallback<Tvcoin> callback) {
        next().balance(context, headers, (result)->{callback.doWith(result);});
    }

    @Override
    public void line(ApiContext context, Map<String, String> headers, ApiCallback<Line> callback) {
        next().line(context, headers, (result)->{callback.doWith(result);});
    }

    @Override
    public void lv_fees(ApiContext context, Map<String, String> headers, ApiCallback<List<Lvfee>> callback) {
        next().lv_fees(context, headers, (result)->{callback.doWith(result);});
    }

    @Override
    public void lv_extend(ApiContext context, Map<String, String> headers, ApiCallback<Tvcoin> callback) {
        next().lv_extend(context, headers, (result)->{callback.doWith(result);});
    }

    @Override
    public void lst_tv_code(ApiContext context, Map<String, String> headers, ApiCallback<List<Tvcode>> callback) {
        next().lst_tv_code(context, headers, (result)->{callback.doWith(result);});
    }

    @Override
    public void qry_tv_code(ApiContext context, Map<String, String> headers, ApiCallback<Tvcode> callback) {
        next().qry_tv_code(context, headers, (result)->{callback.doWith(result);});
    }

    @Override
    public void use_tv_code(ApiContext context, Map<String, String> headers, ApiCallback<Tvcoin> callback) {
        next().use_tv_code(context, headers, (result)->{callback.doWith(result);});
    }

    @Override
    public void save_tv_code(ApiContext context, Map<String, String> headers, ApiCallback<Tvcoin> callback) {
        next().save_tv_code(context, headers, (result)->{callback.doWith(result);});
    }

    @Override
    public void get_i18n_properties(ApiContext context, Map<String, String> headers, ApiCallback<List<I18n>> callback) {
        next().get_i18n_properties(context, headers, (result)->{callback.doWith(result);});
    }

    @Override
    public void get_versions(ApiContext context, Map<String, String> headers, ApiCallback<List<Version>> callback) {
        next().get_versions(context, headers, (result)->{callback.doWith(result);});
    }

    /**
     * Settings also come from the successor, and this class has no switch of its own: whenever a
     * getStreamList call reaches this service, it is answered from test data.
     */
    @Override
    public void get_settings(ApiContext context, Map<String, String> headers, ApiCallback<Setting> callback) {
        next().get_settings(context, headers, (result)->{callback.doWith(result);});
    }

    /**
     * Only the stream list is replaced, so the menu returned alongside the test streams still
     * comes from the successor.
     */
    @Override
    public void getMenuData(ApiContext context, Map<String, String> headers, ApiCallback<List<TabMenu>> callback) {
        next().getMenuData(context, headers, (result)->{callback.doWith(result);});
    }

    @Override
    public void get_countries(ApiContext context, Map<String, String> headers, ApiCallback<List<Country>> callback) {
        next().get_countries(context, headers, (result)->{callback.doWith(result);});
    }

    @Override
    public void get_tags(ApiContext context, Map<String, String> headers, ApiCallback<List<Tag>> callback) {
        next().get_tags(context, headers, (result)->{callback.doWith(result);});
    }

    @Override
    public void get_keyboards(ApiContext context, Map<String, String> headers, ApiCallback<List<Keyboard>> callback) {
        next().get_keyboards(context, headers, (result)->{callback.doWith(result);});
    }

    @Override
    public void get_ads(ApiContext context, Map<String, String> headers, ApiCallback<List<Admob>> callback) {
        next().get_ads(context, headers, (result)->{callback.doWith(result);});
    }

    @Override
    public void get_regions(ApiContext context, Map<String, String> headers, ApiCallback<List<Region>> callback) {
        next().get_regions(context, headers, (result)->{callback.doWith(result);});
    }

    @Override
    public void is_disable(ApiContext context, Map<String, String> headers, ApiCallback<Integer> callback) {
        next().is_disable(context, headers, (result)->{callback.doWith(result);});
    }

    @Override
    public void is_pay(ApiContext context, Map<String, String> headers, ApiCallback<Integer> callback) {
        next().is_pay(context, headers, (result)->{callback.doWith(result);});
    }

    @Override
    public void pay(ApiContext context, Map<String, String> headers, ApiCallback<Paydata> callback) {
        next().pay(context, headers, (result)->{callback.doWith(result);});
    }

    @Override
    public void thumb_up(ApiContext context, Map<String, String> headers, ApiCallback<Boolean> callback) {
        next().thumb_up(context, headers, (result)->{callback.doWith(result);});
    }

    @Override
    public void getStreamList(ApiContext context, Map<String, String> headers, ApiCallback<Page<Stream>> callback) {
        // Hands the caller's callback straight to ApiTestData, with no forwarding lambda and no
        // next() lookup. The gateway chain is never consulted for stream lists, and whatever
        // ApiTestData reports, including a failure, is the final answer.
        ApiTestData.getStreamList(context, headers, callback);
    }

    @Override
    public void getStream(ApiContext context, Map<String, String> headers, ApiCallback<Stream> callback) {
        // A single stream, its intro and its EPG list are still fetched from the successor. A
        // caller that mixes list and detail calls therefore gets list entries from test data and
        // details from another source.
        next().getStream(context, headers, (result)->{callback.doWith(result);});
    }

    @Override
    public void getStreamIntro(ApiContext context, Map<String, String> headers, ApiCallback<Intro> callback) {
        next().getStreamIntro(context, headers, (result)->{callback.doWith(result);});
    }

    @Override
    public void get_epg_list(ApiContext context, Map<String, String> headers, ApiCallback<List<EPG>> callback) {
        next().get_epg_list(context, headers, (result)->{callback.doWith(result);});
    }

    @Override
    public void watching(ApiContext context, Map<String, String> headers, ApiCallback<Integer> callback) {
        next().watching(context, headers, (result)->{callback.doWith(result);});
    }

    @Override
    public void get_subtitles(ApiContext context, Map<String, String> headers, ApiCallback<List<Subtitle>> callback) {
        next().get_subtitles(context, headers, (result)->{callback.doWith(result);});
    }

    @Override
    public void get_privacy(ApiContext context, Map<String, String> headers, ApiCallback<Privacy> callback) {
        next().get_privacy(context, headers, (result)->{callback.doWith(result);});
    }

    @Override
    public void get_status(ApiContext context, Map<String, String> headers, ApiCallback<Status> callback) {
        // As with every forwarded call, a successor that never invokes its callback leaves the
        // caller without a reply, because this class adds no timeout of its own.
        next().get_status(context, headers, (result)->{callback.doWith(result);});
    }
}
