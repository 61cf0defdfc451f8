/*
 * Implements ApiService as one link in a chain held by ApiGateway: each call goes to the next
 * service after this one, and its result goes to the caller's callback. Most methods only forward.
 * Menu data, countries and stream lists are served from local caches when those can be used. On a
 * network answer, successful menu and country results are cached first, and stream pages pass
 * through StreamFileReader.resetStreamPosition before delivery. Every method returns void, so
 * results come back only through callbacks.
 */
package org.quatetix.tv.player.api.impl;

import java.util.List;
import java.util.Map;

import org.quatetix.tv.player.api.ApiCallback;
import org.quatetix.tv.player.api.ApiContext;
import org.quatetix.tv.player.api.ApiGateway;
import org.quatetix.tv.player.api.ApiService;
import org.quatetix.tv.player.api.cache.ApiDataCache;
import org.quatetix.tv.player.api.cache.MenuCache;
import org.quatetix.tv.player.api.cache.StreamCacheV2;
import org.quatetix.tv.player.api.cache.StreamFileReader;
import org.quatetix.tv.player.api.data.TabMenu;
import org.quatetix.tv.player.api.enums.Service;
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
import org.quatetix.tv.support.type.Result;
import org.quatetix.tv.support.utils.Strs;
import org.quatetix.tv.support.utils.Trys;

/**
 * 本地 ApiService 接口实现.
 *
 */
public class LocalApiService implements ApiService {

    /**
     * The next link is looked up on every call rather than stored, so each call uses the chain the
     * gateway holds at that moment.
     */
    private ApiService next() {
        ApiService service = ApiGateway.getInstance().nextService(this);
        // When this is the last link, NOPApiService's shared instance takes the call, so callers
        // never need to check the next service for null.
        return service == null ? NOPApiService.getInstance() : service;
    }

    /**
     * This and the other plain methods forward the same context and params unchanged and pass the
     * result, success or failure, straight to the caller's callback.
     */
    @Override
    public void get_user(ApiContext apiContext, Map<String, String> params, ApiCallback<User> apiCallback) {
        next().get_user(apiContext, params, result -> {
            apiCallback.doWith(result);
        });
    }

    @Override
    public void register(ApiContext apiContext, Map<String, String> params, ApiCallback<User> apiCallback) {
        next().register(apiContext, params, result -> {
            apiCallback.doWith(result);
        });
    }

    @Override
    public void login(ApiContext apiContext, Map<String, String> params, ApiCallback<User> apiCallback) {
        next().login(apiContext, params, result -> {
            apiCallback.doWith(result);
        });
    }

    @Override
    public void auto_login(ApiContext apiContext, Map<String, String> params, ApiCallback<User> apiCallback) {
        next().auto_login(apiContext, params, result -> {
            apiCallback.doWith(result);
        });
    }

    @Override
    public void forgot(ApiContext apiContext, Map<String, String> params, ApiCallback<User> apiCallback) {
        next().forgot(apiContext, params, result -> {
            apiCallback.doWith(result);
        });
    }

    @Override
    public void send_code(ApiContext apiContext, Map<String, String> params, ApiCallback<Msg> apiCallback) {
        next().send_code(apiContext, params, result -> {
            apiCallback.doWith(result);
        });
    }

    @Override
    public void verify_code(ApiContext apiContext, Map<String, String> params, ApiCallback<Msg> apiCallback) {
        next().verify_code(apiContext, params, result -> {
            apiCallback.doWith(result);
        });
    }

    @Override
    public void vfy_pwd(ApiContext apiContext, Map<String, String> params, ApiCallback<Boolean> apiCallback) {
        next().vfy_pwd(apiContext, params, result -> {
            apiCallback.doWith(result);
        });
    }

    @Override
    public void set_pwd(ApiContext apiContext, Map<String, String> params, ApiCallback<Boolean> apiCallback) {
        next().set_pwd(apiContext, params, result -> {
            apiCallback.doWith(result);
        });
    }

    @Override
    public void balance(ApiContext apiContext, Map<String, String> params, ApiCallback<Tvcoin> apiCallback) {
        next().balance(apiContext, params, result -> {
            apiCallback.doWith(result);
        });
    }

    @Override
    public void line(ApiContext apiContext, Map<String, String> params, ApiCallback<Line> apiCallback) {
        next().line(apiContext, params, result -> {
            apiCallback.doWith(result);
        });
    }

    @Override
    public void lv_fees(ApiContext apiContext, Map<String, String> params, ApiCallback<List<Lvfee>> apiCallback) {
        next().lv_fees(apiContext, params, result -> {
            apiCallback.doWith(result);
        });
    }

    @Override
    public void lv_extend(ApiContext apiContext, Map<String, String> params, ApiCallback<Tvcoin> apiCallback) {
        next().lv_extend(apiContext, params, result -> {
            apiCallback.doWith(result);
        });
    }

    @Override
    public void lst_tv_code(ApiContext apiContext, Map<String, String> params, ApiCallback<List<Tvcode>> apiCallback) {
        next().lst_tv_code(apiContext, params, result -> {
            apiCallback.doWith(result);
        });
    }

    @Override
    public void qry_tv_code(ApiContext apiContext, Map<String, String> params, ApiCallback<Tvcode> apiCallback) {
        next().qry_tv_code(apiContext, params, result -> {
            apiCallback.doWith(result);
        });
    }

    @Override
    public void use_tv_code(ApiContext apiContext, Map<String, String> params, ApiCallback<Tvcoin> apiCallback) {
        next().use_tv_code(apiContext, params, result -> {
            apiCallback.doWith(result);
        });
    }

    @Override
    public void save_tv_code(ApiContext apiContext, Map<String, String> params, ApiCallback<Tvcoin> apiCallback) {
        next().save_tv_code(apiContext, params, result -> {
            apiCallback.doWith(result);
        });
    }

    @Override
    public void get_i18n_properties(ApiContext apiContext, Map<String, String> params, ApiCallback<List<I18n>> apiCallback) {
        next().get_i18n_properties(apiContext, params, result -> {
            apiCallback.doWith(result);
        });
    }

    @Override
    public void get_versions(ApiContext apiContext, Map<String, String> params, ApiCallback<List<Version>> apiCallback) {
        // Versions are not cached at this level; every call reaches the next service.
        next().get_versions(apiContext, params, result -> {
            apiCallback.doWith(result);
        });
    }

    @Override
    public void get_settings(ApiContext apiContext, Map<String, String> params, ApiCallback<Setting> apiCallback) {
        // Settings are likewise fetched on every call.
        next().get_settings(apiContext, params, result -> {
            apiCallback.doWith(result);
        });
    }

    @Override
    public void getMenuData(ApiContext apiContext, Map<String, String> params, ApiCallback<List<TabMenu>> apiCallback) {
        // Read before params is changed, because the network branch removes this key.
        final String type = params.get("type");
        // Both conditions must hold: a blank type always goes to the next service, even when the
        // menu cache is usable.
        if (Strs.isNotBlank(type) && MenuCache.canUseCache()) {
            MenuCache.getMenuData(apiContext, params, apiCallback);
        } else {
            // "type" and "rgn_id" are taken out of the caller's params before forwarding, so the
            // next service is called without them.
            params.remove("type");
            // remove rgn_id
            final String id = params.remove("rgn_id");
            // params is the caller's own map, so from this call until the callback runs it lacks
            // both keys.
            next().getMenuData(apiContext, params, result -> {
                // Both keys are put back with their earlier values before either branch runs, so
                // MenuCache and the caller see the restored map.
                params.put("rgn_id", id);
                params.put("type", type);
                if (result.ok()) {
                    // The whole successful result is cached first, and the answer is then taken
                    // from MenuCache with the restored params, so the caller gets the cache's view
                    // rather than the raw result.
                    MenuCache.cache(result);
                    MenuCache.getMenuData(apiContext, params, apiCallback);
                } else {
                    // Failures skip the cache and reach the caller unchanged.
                    Trys.run(apiCallback, result);
                }
            });
        }
    }

    @Override
    public void get_countries(ApiContext apiContext, Map<String, String> params, ApiCallback<List<Country>> apiCallback) {
        // A cached country list is wrapped in a successful Result without contacting the next
        // service.
        if (ApiDataCache.hasCountries()) {
            Trys.run(apiCallback, Result.asOk(ApiDataCache.getListData(Service.COUNTRIES)));
        } else {
            next().get_countries(apiContext, params, result -> {
                // Only a successful result with non-null data is cached, so after a failure the
                // next call asks again.
                if (result.ok() && result.getData() != null) {
                    ApiDataCache.cacheData(Service.COUNTRIES, result.getData());
                }
                // The caller gets the result whether or not it was cached.
                Trys.run(apiCallback, result);
            });
        }
    }

    /**
     * Tags, unlike countries, are not cached here and are fetched on every call.
     */
    @Override
    public void get_tags(ApiContext apiContext, Map<String, String> params, ApiCallback<List<Tag>> apiCallback) {
        next().get_tags(apiContext, params, result -> {
            apiCallback.doWith(result);
        });
    }

    @Override
    public void get_keyboards(ApiContext apiContext, Map<String, String> params, ApiCallback<List<Keyboard>> apiCallback) {
        next().get_keyboards(apiContext, params, result -> {
            apiCallback.doWith(result);
        });
    }

    @Override
    public void get_ads(ApiContext apiContext, Map<String, String> params, ApiCallback<List<Admob>> apiCallback) {
        next().get_ads(apiContext, params, result -> {
            apiCallback.doWith(result);
        });
    }

    @Override
    public void get_regions(ApiContext apiContext, Map<String, String> params, ApiCallback<List<Region>> apiCallback) {
        next().get_regions(apiContext, params, result -> {
            apiCallback.doWith(result);
        });
    }

    @Override
    public void is_disable(ApiContext apiContext, Map<String, String> params, ApiCallback<Integer> apiCallback) {
        next().is_disable(apiContext, params, result -> {
            apiCallback.doWith(result);
        });
    }

    @Override
    public void is_pay(ApiContext apiContext, Map<String, String> params, ApiCallback<Integer> apiCallback) {
        next().is_pay(apiContext, params, result -> {
            apiCallback.doWith(result);
        });
    }

    @Override
    public void pay(ApiContext apiContext, Map<String, String> params, ApiCallback<Paydata> apiCallback) {
        next().pay(apiContext, params, result -> {
            apiCallback.doWith(result);
        });
    }

    @Override
    public void thumb_up(ApiContext apiContext, Map<String, String> params, ApiCallback<Boolean> apiCallback) {
        next().thumb_up(apiContext, params, result -> {
            apiCallback.doWith(result);
        });
    }

    @Override
    public void getStreamList(ApiContext apiContext, Map<String, String> params, ApiCallback<Page<Stream>> apiCallback) {
        // When the stream cache can be used, the next service is not called at all.
        if (StreamCacheV2.canUseCache()) {
            StreamCacheV2.getStreamList(apiContext, params, apiCallback);
        } else {
            // Nothing is cached on this path; the page is only adjusted before delivery.
            next().getStreamList(apiContext, params, result -> {
                // reset stream position
                final Page<Stream> streamPage = result.getData();
                // The page is replaced by whatever resetStreamPosition returns, and this runs for
                // failed results too, before the callback is invoked.
                result.setData(StreamFileReader.resetStreamPosition(streamPage));
                Trys.run(apiCallback, result);
            });
        }
    }

    @Override
    public void getStream(ApiContext apiContext, Map<String, String> params, ApiCallback<Stream> apiCallback) {
        // Single streams and intros always come from the next service.
        next().getStream(apiContext, params, result -> {
            apiCallback.doWith(result);
        });
    }

    @Override
    public void getStreamIntro(ApiContext apiContext, Map<String, String> params, ApiCallback<Intro> apiCallback) {
        next().getStreamIntro(apiContext, params, result -> {
            apiCallback.doWith(result);
        });
    }

    @Override
    public void get_epg_list(ApiContext apiContext, Map<String, String> params, ApiCallback<List<EPG>> apiCallback) {
        next().get_epg_list(apiContext, params, result -> {
            apiCallback.doWith(result);
        });
    }

    @Override
    public void watching(ApiContext apiContext, Map<String, String> params, ApiCallback<Integer> apiCallback) {
        next().watching(apiContext, params, result -> {
            apiCallback.doWith(result);
        });
    }

    @Override
    public void get_subtitles(ApiContext apiContext, Map<String, String> params, ApiCallback<List<Subtitle>> apiCallback) {
        next().get_subtitles(apiContext, params, result -> {
            apiCallback.doWith(result);
        });
    }

    @Override
    public void get_privacy(ApiContext apiContext, Map<String, String> params, ApiCallback<Privacy> apiCallback) {
        next().get_privacy(apiContext, params, result -> {
            apiCallback.doWith(result);
        });
    }

    @Override
    public void get_status(ApiContext apiContext, Map<String, String> params, ApiCallback<Status> apiCallback) {
        // Status is always fetched from the next service, and nothing is stored here.
        next().get_status(apiContext, params, result -> {
            apiCallback.doWith(result);
        });
    }
}
