/*
 * Single entry point that routes each Service request to an ordered chain of ApiService
 * implementations, the local service first and the network service second. Every handled service
 * is dispatched to the first element with the ApiContext instance, the params and the callback.
 * nextService lets a service find the one after it, so any passing on to the network is up to the
 * services themselves. A Service with no branch is answered through the callback with
 * UNDEFINED_SERVICE.
 */
package org.quatetix.tv.player.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.quatetix.tv.player.api.enums.Service;
import org.quatetix.tv.player.api.impl.LocalApiService;
import org.quatetix.tv.player.api.impl.NetworkApiService;
import org.quatetix.tv.support.enums.ErrorCode;
import org.quatetix.tv.support.type.Result;
import org.quatetix.tv.support.utils.Trys;

public class ApiGateway  {
    private static final ApiGateway INSTANCE = new ApiGateway();
    /**
     * Order matters: index 0 is what request calls, and nextService walks forward from a given
     * element.
     */
    private List<ApiService> apiServiceList = new ArrayList<>();

    private ApiGateway() {
        apiServiceList.add(new LocalApiService());
        apiServiceList.add(new NetworkApiService());
    }

    public static ApiGateway getInstance() {
        return INSTANCE;
    }

    /**
     * Matches current by reference: passing the local service returns the network service. The
     * last service, or one not in the list, gives null.
     */
    public ApiService nextService(ApiService current) {
        int count = apiServiceList == null ? 0 : apiServiceList.size();
        for (int i = 0; i < count; i++) {
            if (current != apiServiceList.get(i)) {
                continue;
            }

            if (i < (count - 1)) {
                return apiServiceList.get(i + 1);
            }

            return null;
        }

        return null;
    }

    /**
     * Relies on the list being non-empty, which the constructor ensures.
     */
    private ApiService first() {
        return apiServiceList.get(0);
    }

    /**
     * The raw ApiCallback cast drops the type parameter, so D must match what the chosen
     * ApiService method delivers; nothing checks this here.
     */
    public <D> void request(Service service, Map<String, String> params, ApiCallback<D> then) {
        if (service == Service.USER) {
            first().get_user(ApiContext.getInstance(), params, (ApiCallback) then);
        } else if (service == Service.REGISTER) {
            first().register(ApiContext.getInstance(), params, (ApiCallback) then);
        } else if (service == Service.LOGIN) {
            first().login(ApiContext.getInstance(), params, (ApiCallback) then);
        } else if (service == Service.AUTO_LOGIN) {
            first().auto_login(ApiContext.getInstance(), params, (ApiCallback) then);

        } else if (service == Service.FORGOT) {
            first().forgot(ApiContext.getInstance(), params, (ApiCallback) then);
        } else if (service == Service.SEND_CODE) {
            first().send_code(ApiContext.getInstance(), params, (ApiCallback) then);
        } else if (service == Service.VERIFY_CODE) {
            first().verify_code(ApiContext.getInstance(), params, (ApiCallback) then);
        } else if (service == Service.VFY_PWD) {
            first().vfy_pwd(ApiContext.getInstance(), params, (ApiCallback) then);
        } else if (service == Service.SET_PWD) {
            first().set_pwd(ApiContext.getInstance(), params, (ApiCallback) then);

        } else if (service == Service.BALANCE) {
            first().balance(ApiContext.getInstance(), params, (ApiCallback) then);
        } else if (service == Service.LINE) {
            first().line(ApiContext.getInstance(), params, (ApiCallback) then);
        } else if (service == Service.LV_FEES) {
            first().lv_fees(ApiContext.getInstance(), params, (ApiCallback) then);
        } else if (service == Service.LV_EXTEND) {
            first().lv_extend(ApiContext.getInstance(), params, (ApiCallback) then);
        } else if (service == Service.LST_TVCODE) {
            first().lst_tv_code(ApiContext.getInstance(), params, (ApiCallback) then);
        } else if (service == Service.QRY_TVCODE) {
            first().qry_tv_code(ApiContext.getInstance(), params, (ApiCallback) then);
        } else if (service == Service.USE_TVCODE) {
            first().use_tv_code(ApiContext.getInstance(), params, (ApiCallback) then);
        } else if (service == Service.SAVE_TVCODE) {
            first().save_tv_code(ApiContext.getInstance(), params, (ApiCallback) then);

        } else if (service == Service.I18N) {
            first().get_i18n_properties(ApiContext.getInstance(), params, (ApiCallback) then);
        } else if (service == Service.VERSIONS) {
            first().get_versions(ApiContext.getInstance(), params, (ApiCallback) then);
        } else if (service == Service.SETTING) {
            first().get_settings(ApiContext.getInstance(), params, (ApiCallback) then);
        } else if (service == Service.MENU) {
            first().getMenuData(ApiContext.getInstance(), params, (ApiCallback) then);
        } else if (service == Service.COUNTRIES) {
            first().get_countries(ApiContext.getInstance(), params, (ApiCallback) then);
        } else if (service == Service.TAGS) {
            first().get_tags(ApiContext.getInstance(), params, (ApiCallback) then);
        } else if (service == Service.KEYBOARDS) {
            first().get_keyboards(ApiContext.getInstance(), params, (ApiCallback) then);
        } else if (service == Service.ADS) {
            first().get_ads(ApiContext.getInstance(), params, (ApiCallback) then);
        } else if (service == Service.REGIONS) {
            first().get_regions(ApiContext.getInstance(), params, (ApiCallback) then);
        } else if (service == Service.DISABLE) {
            first().is_disable(ApiContext.getInstance(), params, (ApiCallback) then);
        } else if (service == Service.IS_PAY) {
            first().is_pay(ApiContext.getInstance(), params, (ApiCallback) then);
        } else if (service == Service.PAY) {
            first().pay(ApiContext.getInstance(), params, (ApiCallback) then);

        } else if (service == Service.STREAM_LIST) {
            first().getStreamList(ApiContext.getInstance(), params, (ApiCallback) then);
        } else if (service == Service.GET_STREAM) {
            first().getStream(ApiContext.getInstance(), params, (ApiCallback) then);
        } else if (service == Service.STREAM_INTRO) {
            first().getStreamIntro(ApiContext.getInstance(), params, (ApiCallback) then);
        } else if (service == Service.EPG_LIST) {
            first().get_epg_list(ApiContext.getInstance(), params, (ApiCallback) then);
        } else if (service == Service.THUMB_UP) {
            first().thumb_up(ApiContext.getInstance(), params, (ApiCallback) then);
        } else if (service == Service.WATCHING) {
            first().watching(ApiContext.getInstance(), params, (ApiCallback) then);
        } else if (service == Service.SUBTITLES) {
            first().get_subtitles(ApiContext.getInstance(), params, (ApiCallback) then);
        } else if (service == Service.PRIVACY) {
            first().get_privacy(ApiContext.getInstance(), params, (ApiCallback) then);
        } else if (service == Service.STATUS) {
            first().get_status(ApiContext.getInstance(), params, (ApiCallback) then);
        } else {
            // An unknown service is answered through the callback rather than by throwing, so
            // callers handle it like any failed Result.
            Trys.run(() -> then.doWith(Result.asNotOk(ErrorCode.UNDEFINED_SERVICE)));
        }
    }
}
