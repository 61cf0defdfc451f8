/*
 * Declares the remote operations the player calls. Each method takes the shared ApiContext, a
 * parameter map and a typed callback. The maps come from the matching ApiParams builder, e.g.
 * create_login_params for login or create_stream_list_params for getStreamList, so they already
 * carry the language, version and any token from head(). Results come back through the callback
 * instead of a return value, and the callback's type argument gives the shape of the data.
 */
package org.quatetix.tv.player.api;

import java.util.List;
import java.util.Map;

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
 * Every method returns void, so any error or payload reaches the caller only through the
 * ApiCallback argument.
 */
public interface ApiService {
	void get_i18n_properties(ApiContext context, Map<String, String> params, ApiCallback<List<I18n>> callback);
	void get_settings(ApiContext context, Map<String, String> params, ApiCallback<Setting> callback);
	void getMenuData(ApiContext context, Map<String, String> params, ApiCallback<List<TabMenu>> callback);
	void get_versions(ApiContext context, Map<String, String> params, ApiCallback<List<Version>> callback);
	void get_tags(ApiContext context, Map<String, String> params, ApiCallback<List<Tag>> callback);
	void get_keyboards(ApiContext context, Map<String, String> params, ApiCallback<List<Keyboard>> callback);
	/**
	 * The result is an Integer code rather than a Boolean.
	 */
	void is_disable(ApiContext context, Map<String, String> params, ApiCallback<Integer> callback);
	void get_ads(ApiContext context, Map<String, String> params, ApiCallback<List<Admob>> callback);
	void get_regions(ApiContext context, Map<String, String> params, ApiCallback<List<Region>> callback);
	void get_privacy(ApiContext context, Map<String, String> params, ApiCallback<Privacy> callback);
	void get_countries(ApiContext context, Map<String, String> params, ApiCallback<List<Country>> callback);
	void get_user(ApiContext context, Map<String, String> params, ApiCallback<User> callback);
	void register(ApiContext context, Map<String, String> params, ApiCallback<User> callback);
	void forgot(ApiContext context, Map<String, String> params, ApiCallback<User> callback);
	/**
	 * login expects the account under "regid" with device info added. auto_login expects only the
	 * head() keys with the token overwritten by create_autologin_params.
	 */
	void login(ApiContext context, Map<String, String> params, ApiCallback<User> callback);
	void auto_login(ApiContext context, Map<String, String> params, ApiCallback<User> callback);
	void line(ApiContext context, Map<String, String> params, ApiCallback<Line> callback);
	void send_code(ApiContext context, Map<String, String> params, ApiCallback<Msg> callback);
	void verify_code(ApiContext context, Map<String, String> params, ApiCallback<Msg> callback);
	/**
	 * Delivers one page of streams. ApiParams.newPage can build an empty page with matching
	 * pageNum and pageSize from the same parameter map.
	 */
	void getStreamList(ApiContext context, Map<String, String> params, ApiCallback<Page<Stream>> callback);
	void getStream(ApiContext context, Map<String, String> params, ApiCallback<Stream> callback);
	void getStreamIntro(ApiContext context, Map<String, String> params, ApiCallback<Intro> callback);
	void get_epg_list(ApiContext context, Map<String, String> params, ApiCallback<List<EPG>> callback);
	/**
	 * watching takes its episode id under "xeid0", while get_subtitles expects "episode_id"; both
	 * come from their own builders.
	 */
	void watching(ApiContext context, Map<String, String> params, ApiCallback<Integer> callback);
	void thumb_up(ApiContext context, Map<String, String> params, ApiCallback<Boolean> callback);
	void get_subtitles(ApiContext context, Map<String, String> params, ApiCallback<List<Subtitle>> callback);
	void lst_tv_code(ApiContext context, Map<String, String> params, ApiCallback<List<Tvcode>> callback);
	void qry_tv_code(ApiContext context, Map<String, String> params, ApiCallback<Tvcode> callback);
	/**
	 * use_tv_code and save_tv_code take maps with identical keys (code_id and code) and both
	 * answer with a Tvcoin.
	 */
	void use_tv_code(ApiContext context, Map<String, String> params, ApiCallback<Tvcoin> callback);
	void save_tv_code(ApiContext context, Map<String, String> params, ApiCallback<Tvcoin> callback);
	void lv_fees(ApiContext context, Map<String, String> params, ApiCallback<List<Lvfee>> callback);
	/**
	 * The map from create_lv_extend_params needs a selected fee, because its builder reads the fee
	 * id directly.
	 */
	void lv_extend(ApiContext context, Map<String, String> params, ApiCallback<Tvcoin> callback);
	void balance(ApiContext context, Map<String, String> params, ApiCallback<Tvcoin> callback);
	void pay(ApiContext context, Map<String, String> params, ApiCallback<Paydata> callback);
	void is_pay(ApiContext context, Map<String, String> params, ApiCallback<Integer> callback);
	/**
	 * vfy_pwd sends the account and password to check, while set_pwd sends both "pwd0" and "pwd";
	 * each reports only a Boolean.
	 */
	void vfy_pwd(ApiContext context, Map<String, String> params, ApiCallback<Boolean> callback);
	void set_pwd(ApiContext context, Map<String, String> params, ApiCallback<Boolean> callback);
	void get_status(ApiContext context, Map<String, String> params, ApiCallback<Status> callback);
}
