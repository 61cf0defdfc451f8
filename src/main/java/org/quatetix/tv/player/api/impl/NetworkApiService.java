/*
 * Sends each ApiService request through the shared ApiHttps instance to the gateway URL held by
 * the given ApiContext, tagged with that request's Service code, and turns the raw reply into a
 * typed model through an ApiModel parser. Every method has the same shape: a result whose nok() is
 * true is handed to the callback as a not-ok Result, and anything else is parsed and handed over
 * as an ok Result. A few methods also write shared state before the callback runs: login and
 * auto_login copy an access token into the context through checkSession, the user calls store the
 * parsed User, the two TV-code actions record the returned coin on the ApiContext singleton, and
 * stream lists may have names trimmed in place. The class holds no fields of its own, so all state
 * it touches lives in ApiContext.
 */
package org.quatetix.tv.player.api.impl;

import java.util.List;
import java.util.Map;

import org.quatetix.tv.player.api.ApiCallback;
import org.quatetix.tv.player.api.ApiContext;
import org.quatetix.tv.player.api.ApiHttps;
import org.quatetix.tv.player.api.ApiModel;
import org.quatetix.tv.player.api.ApiService;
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
import org.quatetix.tv.support.utils.Lists;
import org.quatetix.tv.support.utils.Names;
import org.quatetix.tv.support.utils.Strs;
import org.json.JSONObject;

/**
 * Every method passes true as the boolean argument to requestService, and each method issues
 * exactly one request. The outcome reaches the caller only through the ApiCallback, so none of
 * these methods returns data directly.
 */
public class NetworkApiService implements ApiService {

    /**
     * Copies an ACCESS_TOKEN value from a successful JSON reply into the context. Nothing changes
     * when the result is not ok, when the data is not a JSONObject, when the key is absent, or
     * when the token is blank. For example, data {"ACCESS_TOKEN":"  "} fails the isNotBlank test,
     * so any token the context already holds is kept.
     */
    private void checkSession(ApiContext apiContext, Result<?> result) {
        try {
            if (result.ok()) {
                if (result.getData() instanceof JSONObject) {
                    JSONObject jsonObject = (JSONObject) result.getData();
                    // The has test skips replies that carry no token field. The blank test that
                    // follows also rejects a field that is present but empty, so an existing
                    // session token is never overwritten with an empty value.
                    if(jsonObject.has("ACCESS_TOKEN")) {
                        String access_token = jsonObject.optString("ACCESS_TOKEN");
                        if (Strs.isNotBlank(access_token)) {
                            apiContext.setAccess_token(access_token);
                        }
                    }
                }
            }
        } catch (Exception e){
            // Any exception here is printed and swallowed, so a bad token field never stops the
            // caller from going on to parse the user and run its callback.
            e.printStackTrace();
        }
    }

    @Override
    public void get_user(ApiContext apiContext, Map<String, String> params, ApiCallback<User> callback) {

        // The callback's Result is built again from scratch rather than the raw result being
        // passed on. On failure, only the code and the message carry over to the caller.
        ApiHttps.getInstance().requestService(apiContext.getGatewayUrl(), Service.USER.getCode(), params, true, result -> {

            if (result.nok()) {
                callback.doWith(Result.asNotOk(result.getCode(), result.getMsg()));
            } else {
                // The user is stored on the passed-in context before the callback fires. Code that
                // runs inside the callback can therefore already read the fresh user from
                // apiContext.
                User user = ApiModel.parseUser0(result.getData());
                apiContext.setUser(user);
                callback.doWith(Result.asOk(user));
            }

        });

    }

    @Override
    public void register(ApiContext apiContext, Map<String, String> params, ApiCallback<User> callback) {

        // Unlike login and get_user, this path neither reads a token nor stores the parsed user.
        // The caller gets the User only through the callback, and the context is left as it was.
        ApiHttps.getInstance().requestService(apiContext.getGatewayUrl(), Service.REGISTER.getCode(), params, true, result -> {

            if (result.nok()) {
                callback.doWith(Result.asNotOk(result.getCode(), result.getMsg()));
            } else {
                callback.doWith(Result.asOk(ApiModel.parseUser0(result.getData())));
            }

        });

    }

    @Override
    public void login(ApiContext apiContext, Map<String, String> params, ApiCallback<User> callback) {

        ApiHttps.getInstance().requestService(apiContext.getGatewayUrl(), Service.LOGIN.getCode(), params, true, result -> {
            // The token step runs before the nok branch. checkSession itself ignores results that
            // are not ok, so the token is saved on success only, and it is saved before the
            // callback runs.
            checkSession(apiContext, result);

            if (result.nok()) {
                callback.doWith(Result.asNotOk(result.getCode(), result.getMsg()));
            } else {
                // After the token, the parsed user is also set on the same context. Both values
                // are in place by the time the callback sees the ok Result.
                User user = ApiModel.parseUser0(result.getData());
                apiContext.setUser(user);
                callback.doWith(Result.asOk(user));
            }

        });

    }

    @Override
    public void auto_login(ApiContext apiContext, Map<String, String> params, ApiCallback<User> callback) {

        ApiHttps.getInstance().requestService(apiContext.getGatewayUrl(), Service.AUTO_LOGIN.getCode(), params, true, result -> {
            // This uses the same order as login: token first, then the user on the context, then
            // the callback. Any change to one of these two methods usually needs to be mirrored in
            // the other.
            checkSession(apiContext, result);

            if (result.nok()) {
                callback.doWith(Result.asNotOk(result.getCode(), result.getMsg()));
            } else {
                User user = ApiModel.parseUser0(result.getData());
                apiContext.setUser(user);
                callback.doWith(Result.asOk(user));
            }

        });

    }

    @Override
    public void forgot(ApiContext apiContext, Map<String, String> params, ApiCallback<User> callback) {

        // Like register, this only parses and returns a User and updates neither the token nor the
        // stored user.
        ApiHttps.getInstance().requestService(apiContext.getGatewayUrl(), Service.FORGOT.getCode(), params, true, result -> {

            if (result.nok()) {
                callback.doWith(Result.asNotOk(result.getCode(), result.getMsg()));
            } else {
                callback.doWith(Result.asOk(ApiModel.parseUser0(result.getData())));
            }

        });

    }

    @Override
    public void send_code(ApiContext apiContext, Map<String, String> params, ApiCallback<Msg> callback) {

        // The reply data is parsed into a Msg. verify_code below uses the same parser for its own
        // Service code.
        ApiHttps.getInstance().requestService(apiContext.getGatewayUrl(), Service.SEND_CODE.getCode(), params, true, result -> {

            if (result.nok()) {
                callback.doWith(Result.asNotOk(result.getCode(), result.getMsg()));
            } else {
                callback.doWith(Result.asOk(ApiModel.parseMsg(result.getData())));
            }

        });

    }

    @Override
    public void verify_code(ApiContext apiContext, Map<String, String> params, ApiCallback<Msg> callback) {

        ApiHttps.getInstance().requestService(apiContext.getGatewayUrl(), Service.VERIFY_CODE.getCode(), params, true, result -> {

            if (result.nok()) {
                callback.doWith(Result.asNotOk(result.getCode(), result.getMsg()));
            } else {
                callback.doWith(Result.asOk(ApiModel.parseMsg(result.getData())));
            }

        });

    }

    @Override
    public void vfy_pwd(ApiContext apiContext, Map<String, String> params, ApiCallback<Boolean> callback) {

        // A Boolean answer comes back in two layers. A rejected request arrives through the nok
        // branch with the server's code and message, and on success the Boolean itself comes from
        // ApiModel.parseOK, so an ok Result may still carry false.
        ApiHttps.getInstance().requestService(apiContext.getGatewayUrl(), Service.VFY_PWD.getCode(), params, true, result -> {

            if (result.nok()) {
                callback.doWith(Result.asNotOk(result.getCode(), result.getMsg()));
            } else {
                callback.doWith(Result.asOk(ApiModel.parseOK(result.getData())));
            }

        });

    }

    @Override
    public void set_pwd(ApiContext apiContext, Map<String, String> params, ApiCallback<Boolean> callback) {

        // Has the same two-layer Boolean shape as vfy_pwd, with a separate Service code for this
        // request.
        ApiHttps.getInstance().requestService(apiContext.getGatewayUrl(), Service.SET_PWD.getCode(), params, true, result -> {

            if (result.nok()) {
                callback.doWith(Result.asNotOk(result.getCode(), result.getMsg()));
            } else {
                callback.doWith(Result.asOk(ApiModel.parseOK(result.getData())));
            }

        });

    }

    @Override
    public void balance(ApiContext apiContext, Map<String, String> params, ApiCallback<Tvcoin> callback) {

        // This is a read-only balance query. The parsed Tvcoin goes only to the callback and,
        // unlike use_tv_code, is not recorded on any context.
        ApiHttps.getInstance().requestService(apiContext.getGatewayUrl(), Service.BALANCE.getCode(), params, true, result -> {

            if (result.nok()) {
                callback.doWith(Result.asNotOk(result.getCode(), result.getMsg()));
            } else {
                callback.doWith(Result.asOk(ApiModel.parseTvCoin(result.getData())));
            }

        });

    }

    @Override
    public void line(ApiContext apiContext, Map<String, String> params, ApiCallback<Line> callback) {

        ApiHttps.getInstance().requestService(apiContext.getGatewayUrl(), Service.LINE.getCode(), params, true, result -> {

            if (result.nok()) {
                callback.doWith(Result.asNotOk(result.getCode(), result.getMsg()));
            } else {
                callback.doWith(Result.asOk(ApiModel.parseLine(result.getData())));
            }

        });

    }

    @Override
    public void lv_fees(ApiContext apiContext, Map<String, String> params, ApiCallback<List<Lvfee>> callback) {

        // The result type is a List of Lvfee. The list comes straight from parseLvFees without any
        // filtering or sorting here.
        ApiHttps.getInstance().requestService(apiContext.getGatewayUrl(), Service.LV_FEES.getCode(), params, true, result -> {

            if (result.nok()) {
                callback.doWith(Result.asNotOk(result.getCode(), result.getMsg()));
            } else {
                callback.doWith(Result.asOk(ApiModel.parseLvFees(result.getData())));
            }

        });

    }

    @Override
    public void lv_extend(ApiContext apiContext, Map<String, String> params, ApiCallback<Tvcoin> callback) {

        // Returns a Tvcoin the same way balance does. No use call on the context follows, so the
        // context's coin state is left as it was.
        ApiHttps.getInstance().requestService(apiContext.getGatewayUrl(), Service.LV_EXTEND.getCode(), params, true, result -> {

            if (result.nok()) {
                callback.doWith(Result.asNotOk(result.getCode(), result.getMsg()));
            } else {
                callback.doWith(Result.asOk(ApiModel.parseTvCoin(result.getData())));
            }

        });

    }

    @Override
    public void lst_tv_code(ApiContext apiContext, Map<String, String> params, ApiCallback<List<Tvcode>> callback) {

        // parseListCodes turns the reply into the List of Tvcode passed to the callback.
        // qry_tv_code below parses a single code with parseTvCode.
        ApiHttps.getInstance().requestService(apiContext.getGatewayUrl(), Service.LST_TVCODE.getCode(), params, true, result -> {

            if (result.nok()) {
                callback.doWith(Result.asNotOk(result.getCode(), result.getMsg()));
            } else {
                callback.doWith(Result.asOk(ApiModel.parseListCodes(result.getData())));
            }

        });

    }

    @Override
    public void qry_tv_code(ApiContext apiContext, Map<String, String> params, ApiCallback<Tvcode> callback) {

        ApiHttps.getInstance().requestService(apiContext.getGatewayUrl(), Service.QRY_TVCODE.getCode(), params, true, result -> {

            if (result.nok()) {
                callback.doWith(Result.asNotOk(result.getCode(), result.getMsg()));
            } else {
                callback.doWith(Result.asOk(ApiModel.parseTvCode(result.getData())));
            }

        });

    }

    @Override
    public void use_tv_code(ApiContext apiContext, Map<String, String> params, ApiCallback<Tvcoin> callback) {

        ApiHttps.getInstance().requestService(apiContext.getGatewayUrl(), Service.USE_TVCODE.getCode(), params, true, result -> {

            if (result.nok()) {
                callback.doWith(Result.asNotOk(result.getCode(), result.getMsg()));
            } else {
                Tvcoin coin = ApiModel.parseTvCoin(result.getData());
                // The coin goes to ApiContext.getInstance(), not to the apiContext argument used
                // for the gateway URL. The two point at the same object only when the caller
                // passed the singleton. The use call happens before the callback, so the callback
                // sees the updated state.
                ApiContext.getInstance().use(coin);
                callback.doWith(Result.asOk(coin));
            }

        });

    }

    @Override
    public void save_tv_code(ApiContext apiContext, Map<String, String> params, ApiCallback<Tvcoin> callback) {

        ApiHttps.getInstance().requestService(apiContext.getGatewayUrl(), Service.SAVE_TVCODE.getCode(), params, true, result -> {

            if (result.nok()) {
                callback.doWith(Result.asNotOk(result.getCode(), result.getMsg()));
            } else {
                Tvcoin coin = ApiModel.parseTvCoin(result.getData());
                // This mirrors use_tv_code. The parsed coin is recorded on the singleton context
                // before it is delivered to the callback.
                ApiContext.getInstance().use(coin);
                callback.doWith(Result.asOk(coin));
            }

        });

    }

    @Override
    public void get_i18n_properties(ApiContext apiContext, Map<String, String> params, ApiCallback<List<I18n>> callback) {
        ApiHttps.getInstance().requestService(apiContext.getGatewayUrl(), Service.I18N.getCode(), params, true, result -> {

            if (result.nok()) {
                // This call and the two that follow pass the whole failed result to asNotOk
                // instead of copying out its code and message as the other methods do. Any extra
                // fields kept by that overload therefore reach the caller on these paths only.
                callback.doWith(Result.asNotOk(result));
            } else {
                // The parser name is used here exactly as ApiModel declares it.
                callback.doWith(Result.asOk(ApiModel.paresI18nProperties(result.getData())));
            }

        });
    }

    @Override
    public void get_versions(ApiContext apiContext, Map<String, String> params, ApiCallback<List<Version>> callback) {
        ApiHttps.getInstance().requestService(apiContext.getGatewayUrl(), Service.VERSIONS.getCode(), params, true, result -> {

            if (result.nok()) {
                // This is the same failure handling as in get_i18n_properties, with the whole
                // result forwarded.
                callback.doWith(Result.asNotOk(result));
            } else {
                callback.doWith(Result.asOk(ApiModel.paresVersions(result.getData())));
            }

        });
    }

    @Override
    public void get_settings(ApiContext apiContext, Map<String, String> params, ApiCallback<Setting> callback) {
        ApiHttps.getInstance().requestService(apiContext.getGatewayUrl(), Service.SETTING.getCode(), params, true, result -> {

            if (result.nok()) {
                // Only one Setting object is delivered on success. The result is not cached here,
                // so every call makes a new request.
                callback.doWith(Result.asNotOk(result));
            } else {
                callback.doWith(Result.asOk(ApiModel.paresSetting(result.getData())));
            }

        });
    }

    @Override
    public void getMenuData(ApiContext apiContext, Map<String, String> params, ApiCallback<List<TabMenu>> callback) {

        ApiHttps.getInstance().requestService(apiContext.getGatewayUrl(), Service.MENU.getCode(), params, true, result -> {

            if (result.nok()) {
                callback.doWith(Result.asNotOk(result.getCode(), result.getMsg()));
            } else {
                // The menu tabs are parsed by parseTabs into the List of TabMenu passed to the
                // callback.
                callback.doWith(Result.asOk(ApiModel.parseTabs(result.getData())));
            }

        });

    }

    @Override
    public void get_countries(ApiContext apiContext, Map<String, String> params, ApiCallback<List<Country>> callback) {

        ApiHttps.getInstance().requestService(apiContext.getGatewayUrl(), Service.COUNTRIES.getCode(), params, true, result -> {

            if (result.nok()) {
                callback.doWith(Result.asNotOk(result.getCode(), result.getMsg()));
            } else {
                // Countries, tags, keyboards, ads and regions below all follow the same plain
                // parse-and-forward pattern. They differ only in their Service code and parser.
                callback.doWith(Result.asOk(ApiModel.parseCountries(result.getData())));
            }

        });

    }

    @Override
    public void get_tags(ApiContext apiContext, Map<String, String> params, ApiCallback<List<Tag>> callback) {

        ApiHttps.getInstance().requestService(apiContext.getGatewayUrl(), Service.TAGS.getCode(), params, true, result -> {

            if (result.nok()) {
                callback.doWith(Result.asNotOk(result.getCode(), result.getMsg()));
            } else {
                callback.doWith(Result.asOk(ApiModel.parseTags(result.getData())));
            }

        });

    }

    @Override
    public void get_keyboards(ApiContext apiContext, Map<String, String> params, ApiCallback<List<Keyboard>> callback) {

        ApiHttps.getInstance().requestService(apiContext.getGatewayUrl(), Service.KEYBOARDS.getCode(), params, true, result -> {

            if (result.nok()) {
                callback.doWith(Result.asNotOk(result.getCode(), result.getMsg()));
            } else {
                callback.doWith(Result.asOk(ApiModel.parseKeyboards(result.getData())));
            }

        });

    }

    @Override
    public void get_ads(ApiContext apiContext, Map<String, String> params, ApiCallback<List<Admob>> callback) {

        ApiHttps.getInstance().requestService(apiContext.getGatewayUrl(), Service.ADS.getCode(), params, true, result -> {

            if (result.nok()) {
                callback.doWith(Result.asNotOk(result.getCode(), result.getMsg()));
            } else {
                callback.doWith(Result.asOk(ApiModel.parseAds(result.getData())));
            }

        });

    }

    @Override
    public void get_regions(ApiContext apiContext, Map<String, String> params, ApiCallback<List<Region>> callback) {

        ApiHttps.getInstance().requestService(apiContext.getGatewayUrl(), Service.REGIONS.getCode(), params, true, result -> {

            if (result.nok()) {
                callback.doWith(Result.asNotOk(result.getCode(), result.getMsg()));
            } else {
                callback.doWith(Result.asOk(ApiModel.parseRegions(result.getData())));
            }

        });

    }

    @Override
    public void is_disable(ApiContext apiContext, Map<String, String> params, ApiCallback<Integer> callback) {

        ApiHttps.getInstance().requestService(apiContext.getGatewayUrl(), Service.DISABLE.getCode(), params, true, result -> {

            if (result.nok()) {
                callback.doWith(Result.asNotOk(result.getCode(), result.getMsg()));
            } else {
                // The disable state comes back as an Integer from parseDisable. What each number
                // means is left to the callers.
                callback.doWith(Result.asOk(ApiModel.parseDisable(result.getData())));
            }

        });

    }

    @Override
    public void is_pay(ApiContext apiContext, Map<String, String> params, ApiCallback<Integer> callback) {

        ApiHttps.getInstance().requestService(apiContext.getGatewayUrl(), Service.IS_PAY.getCode(), params, true, result -> {

            if (result.nok()) {
                callback.doWith(Result.asNotOk(result.getCode(), result.getMsg()));
            } else {
                // As with is_disable, the Integer from parseIsPay is passed through unchanged.
                callback.doWith(Result.asOk(ApiModel.parseIsPay(result.getData())));
            }

        });

    }

    @Override
    public void pay(ApiContext apiContext, Map<String, String> params, ApiCallback<Paydata> callback) {

        ApiHttps.getInstance().requestService(apiContext.getGatewayUrl(), Service.PAY.getCode(), params, true, result -> {

            if (result.nok()) {
                callback.doWith(Result.asNotOk(result.getCode(), result.getMsg()));
            } else {
                // Only a Paydata object from parsePaydata is returned. No payment state is stored
                // on the context here.
                callback.doWith(Result.asOk(ApiModel.parsePaydata(result.getData())));
            }

        });

    }

    @Override
    public void thumb_up(ApiContext apiContext, Map<String, String> params, ApiCallback<Boolean> callback) {

        ApiHttps.getInstance().requestService(apiContext.getGatewayUrl(), Service.THUMB_UP.getCode(), params, true, result -> {

            if (result.nok()) {
                callback.doWith(Result.asNotOk(result.getCode(), result.getMsg()));
            } else {
                // The reply data is never read. Any result that is not nok is reported as true, so
                // the callback cannot get false on the ok path.
                callback.doWith(Result.asOk(true));
            }

        });

    }

    @Override
    public void getStreamList(ApiContext apiContext, Map<String, String> params, ApiCallback<Page<Stream>> callback) {

        ApiHttps.getInstance().requestService(apiContext.getGatewayUrl(), Service.STREAM_LIST.getCode(), params, true, result -> {

            if (result.nok()) {
                callback.doWith(Result.asNotOk(result.getCode(), result.getMsg()));
            } else {
                // The page may be null or empty. In both cases it skips the name step below and is
                // still delivered as an ok Result, so callers must handle a null page themselves.
                Page<Stream> streamPage = ApiModel.parseResultForStreamList(result.getData());
                if (streamPage != null && !Lists.isEmpty(streamPage.getList())) {
                    // The trim setting comes from the ApiContext singleton, not from the
                    // apiContext argument. When the setting is on, each Stream in the page has its
                    // name replaced in place using its own flags, before the callback receives the
                    // page.
                    if (ApiContext.getInstance().isTrimStreamName())
                        Lists.forEach(streamPage.getList(), stream -> {
                            stream.setName(Names.trimSteamName(stream.getName(), stream.getFlags()));
                        });
                }
                callback.doWith(Result.asOk(streamPage));
            }

        });

    }

    @Override
    public void getStream(ApiContext apiContext, Map<String, String> params, ApiCallback<Stream> callback) {

        ApiHttps.getInstance().requestService(apiContext.getGatewayUrl(), Service.GET_STREAM.getCode(), params, true, result -> {

            if (result.nok()) {
                callback.doWith(Result.asNotOk(result.getCode(), result.getMsg()));
            } else {
                // A single stream fetched here goes through no name trimming. Its name can
                // therefore differ from the same stream's name in a list from getStreamList when
                // trimming is on.
                callback.doWith(Result.asOk(ApiModel.parseStream(result.getData())));
            }

        });

    }

    @Override
    public void getStreamIntro(ApiContext apiContext, Map<String, String> params, ApiCallback<Intro> callback) {

        ApiHttps.getInstance().requestService(apiContext.getGatewayUrl(), Service.STREAM_INTRO.getCode(), params, true, result -> {

            if (result.nok()) {
                callback.doWith(Result.asNotOk(result.getCode(), result.getMsg()));
            } else {
                // The intro text is parsed by parseResultForStreamIntro, and the Intro is
                // forwarded without any changes.
                callback.doWith(Result.asOk(ApiModel.parseResultForStreamIntro(result.getData())));
            }

        });

    }

    @Override
    public void get_epg_list(ApiContext apiContext, Map<String, String> params, ApiCallback<List<EPG>> callback) {

        ApiHttps.getInstance().requestService(apiContext.getGatewayUrl(), Service.EPG_LIST.getCode(), params, true, result -> {

            if (result.nok()) {
                callback.doWith(Result.asNotOk(result.getCode(), result.getMsg()));
            } else {
                // The EPG entries come back as a list from parseEPGList, in whatever order that
                // parser produces.
                callback.doWith(Result.asOk(ApiModel.parseEPGList(result.getData())));
            }

        });

    }

    @Override
    public void watching(ApiContext apiContext, Map<String, String> params, ApiCallback<Integer> callback) {

        ApiHttps.getInstance().requestService(apiContext.getGatewayUrl(), Service.WATCHING.getCode(), params, true, result -> {

            if (result.nok()) {
                callback.doWith(Result.asNotOk(result.getCode(), result.getMsg()));
            } else {
                // The count of viewers is produced by ApiModel.parseStats as an Integer and is
                // forwarded unchanged.
                callback.doWith(Result.asOk(ApiModel.parseStats(result.getData())));
            }

        });

    }

    @Override
    public void get_subtitles(ApiContext apiContext, Map<String, String> params, ApiCallback<List<Subtitle>> callback) {

        ApiHttps.getInstance().requestService(apiContext.getGatewayUrl(), Service.SUBTITLES.getCode(), params, true, result -> {

            if (result.nok()) {
                callback.doWith(Result.asNotOk(result.getCode(), result.getMsg()));
            } else {
                // The subtitle list comes from parseSubtitles, and no language filtering is done
                // here.
                callback.doWith(Result.asOk(ApiModel.parseSubtitles(result.getData())));
            }

        });

    }

    @Override
    public void get_privacy(ApiContext apiContext, Map<String, String> params, ApiCallback<Privacy> callback) {

        ApiHttps.getInstance().requestService(apiContext.getGatewayUrl(), Service.PRIVACY.getCode(), params, true, result -> {

            if (result.nok()) {
                callback.doWith(Result.asNotOk(result.getCode(), result.getMsg()));
            } else {
                // The Privacy object is parsed once for each call. No copy is kept on the context.
                callback.doWith(Result.asOk(ApiModel.parsePrivacy(result.getData())));
            }

        });

    }

    @Override
    public void get_status(ApiContext apiContext, Map<String, String> params, ApiCallback<Status> callback) {

        ApiHttps.getInstance().requestService(apiContext.getGatewayUrl(), Service.STATUS.getCode(), params, true, result -> {

            if (result.nok()) {
                callback.doWith(Result.asNotOk(result.getCode(), result.getMsg()));
            } else {
                // The Status from parseStatus is passed straight to the callback. Like most
                // methods here, it leaves the context unchanged.
                callback.doWith(Result.asOk(ApiModel.parseStatus(result.getData())));
            }

        });

    }

}
