/*
 * Answers every ApiService request with a failure instead of doing any work. Each method ignores
 * its context and parameters and hands its callback a not-ok Result built from
 * ErrorCode.UNSUPPORTED_API_SERVICE. The callback runs synchronously inside the call, so it has
 * finished before the method returns. The class holds no fields, and one shared instance is
 * reached through getInstance.
 */
package org.quatetix.tv.player.api.impl;

import java.util.List;
import java.util.Map;

import org.quatetix.tv.player.api.ApiCallback;
import org.quatetix.tv.player.api.ApiContext;
import org.quatetix.tv.player.api.ApiService;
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
import org.quatetix.tv.support.enums.ErrorCode;
import org.quatetix.tv.support.type.Page;
import org.quatetix.tv.support.type.Result;

/** No-Operating Api Service implementation. */
public class NOPApiService implements ApiService {

	/**
	 * Created once during class initialization. Because the class has no mutable state, threads
	 * can share this single instance without locking.
	 */
	private static final NOPApiService INSTANCE = new NOPApiService();

	/**
	 * Private so that getInstance is the only way to obtain the service.
	 */
	private NOPApiService() {
	}

	/**
	 * Returns the same object on every call, so a caller can compare references against it to tell
	 * whether the no-op service is in use.
	 */
	public static NOPApiService getInstance() {
		return INSTANCE;
	}

	@Override
	public void get_user(ApiContext context, Map<String, String> params,
			ApiCallback<User> callback) {
		// Neither context nor params is read, so null or empty arguments are accepted. Only a null
		// callback fails, with a NullPointerException at this line.
		callback.doWith(Result.asNotOk(ErrorCode.UNSUPPORTED_API_SERVICE));
	}

	@Override
	public void register(ApiContext context, Map<String, String> params,
			ApiCallback<User> callback) {
		// Nothing is sent or stored and no User is ever produced. A caller waiting for a
		// registered user must branch on the Result's status rather than on the presence of a
		// value.
		callback.doWith(Result.asNotOk(ErrorCode.UNSUPPORTED_API_SERVICE));
	}

	@Override
	public void login(ApiContext context, Map<String, String> params,
			ApiCallback<User> callback) {
		callback.doWith(Result.asNotOk(ErrorCode.UNSUPPORTED_API_SERVICE));
	}

	@Override
	public void auto_login(ApiContext context, Map<String, String> params,
			ApiCallback<User> callback) {
		callback.doWith(Result.asNotOk(ErrorCode.UNSUPPORTED_API_SERVICE));
	}

	@Override
	public void forgot(ApiContext context, Map<String, String> params,
			ApiCallback<User> callback) {
		// The forgot request is not forwarded anywhere, so no side effect follows from the params.
		// The caller receives the same error code as for every other method.
		callback.doWith(Result.asNotOk(ErrorCode.UNSUPPORTED_API_SERVICE));
	}

	@Override
	public void send_code(ApiContext context, Map<String, String> params,
			ApiCallback<Msg> callback) {
		// No message is sent. Any flow that waits for a code to arrive before calling verify_code
		// will only ever see this failure.
		callback.doWith(Result.asNotOk(ErrorCode.UNSUPPORTED_API_SERVICE));
	}

	@Override
	public void verify_code(ApiContext context, Map<String, String> params,
			ApiCallback<Msg> callback) {
		callback.doWith(Result.asNotOk(ErrorCode.UNSUPPORTED_API_SERVICE));
	}

	@Override
	public void vfy_pwd(ApiContext context, Map<String, String> params,
			ApiCallback<Boolean> callback) {
		// The Boolean callback receives a failure rather than false. Callers must not read this
		// outcome as a wrong password.
		callback.doWith(Result.asNotOk(ErrorCode.UNSUPPORTED_API_SERVICE));
	}

	@Override
	public void set_pwd(ApiContext context, Map<String, String> params,
			ApiCallback<Boolean> callback) {
		callback.doWith(Result.asNotOk(ErrorCode.UNSUPPORTED_API_SERVICE));
	}

	@Override
	public void balance(ApiContext context, Map<String, String> params,
			ApiCallback<Tvcoin> callback) {
		// No Tvcoin is supplied, not even a zero balance. Code that shows a balance needs its own
		// fallback when the Result is not ok.
		callback.doWith(Result.asNotOk(ErrorCode.UNSUPPORTED_API_SERVICE));
	}

	@Override
	public void line(ApiContext context, Map<String, String> params,
			ApiCallback<Line> callback) {
		callback.doWith(Result.asNotOk(ErrorCode.UNSUPPORTED_API_SERVICE));
	}

	@Override
	public void lv_fees(ApiContext context, Map<String, String> params,
			ApiCallback<List<Lvfee>> callback) {
		// List-typed callbacks get a failed Result, not an empty list. Whether to show that as "no
		// items" is up to the caller.
		callback.doWith(Result.asNotOk(ErrorCode.UNSUPPORTED_API_SERVICE));
	}

	@Override
	public void lv_extend(ApiContext context, Map<String, String> params,
			ApiCallback<Tvcoin> callback) {
		callback.doWith(Result.asNotOk(ErrorCode.UNSUPPORTED_API_SERVICE));
	}

	@Override
	public void lst_tv_code(ApiContext context, Map<String, String> params,
			ApiCallback<List<Tvcode>> callback) {
		callback.doWith(Result.asNotOk(ErrorCode.UNSUPPORTED_API_SERVICE));
	}

	@Override
	public void qry_tv_code(ApiContext context, Map<String, String> params,
			ApiCallback<Tvcode> callback) {
		callback.doWith(Result.asNotOk(ErrorCode.UNSUPPORTED_API_SERVICE));
	}

	@Override
	public void save_tv_code(ApiContext context, Map<String, String> params,
			ApiCallback<Tvcoin> callback) {
		// Saving a code changes nothing here. A later lst_tv_code or qry_tv_code call will fail
		// the same way instead of returning the saved entry.
		callback.doWith(Result.asNotOk(ErrorCode.UNSUPPORTED_API_SERVICE));
	}

	@Override
	public void use_tv_code(ApiContext context, Map<String, String> params,
			ApiCallback<Tvcoin> callback) {
		callback.doWith(Result.asNotOk(ErrorCode.UNSUPPORTED_API_SERVICE));
	}

	@Override
	public void get_i18n_properties(ApiContext context,
			Map<String, String> params, ApiCallback<List<I18n>> callback) {
		callback.doWith(Result.asNotOk(ErrorCode.UNSUPPORTED_API_SERVICE));
	}

	@Override
	public void get_versions(ApiContext context, Map<String, String> params,
			ApiCallback<List<Version>> callback) {
		callback.doWith(Result.asNotOk(ErrorCode.UNSUPPORTED_API_SERVICE));
	}

	@Override
	public void get_settings(ApiContext context, Map<String, String> params,
			ApiCallback<Setting> callback) {
		callback.doWith(Result.asNotOk(ErrorCode.UNSUPPORTED_API_SERVICE));
	}

	@Override
	public void getMenuData(ApiContext context, Map<String, String> params,
			ApiCallback<List<TabMenu>> callback) {
		callback.doWith(Result.asNotOk(ErrorCode.UNSUPPORTED_API_SERVICE));
	}

	@Override
	public void get_countries(ApiContext context, Map<String, String> params,
			ApiCallback<List<Country>> callback) {
		callback.doWith(Result.asNotOk(ErrorCode.UNSUPPORTED_API_SERVICE));
	}

	@Override
	public void get_tags(ApiContext context, Map<String, String> params,
			ApiCallback<List<Tag>> callback) {
		callback.doWith(Result.asNotOk(ErrorCode.UNSUPPORTED_API_SERVICE));
	}

	@Override
	public void get_keyboards(ApiContext context, Map<String, String> params,
			ApiCallback<List<Keyboard>> callback) {
		callback.doWith(Result.asNotOk(ErrorCode.UNSUPPORTED_API_SERVICE));
	}

	@Override
	public void get_ads(ApiContext context, Map<String, String> params,
			ApiCallback<List<Admob>> callback) {
		callback.doWith(Result.asNotOk(ErrorCode.UNSUPPORTED_API_SERVICE));
	}

	@Override
	public void get_regions(ApiContext context, Map<String, String> params,
			ApiCallback<List<Region>> callback) {
		callback.doWith(Result.asNotOk(ErrorCode.UNSUPPORTED_API_SERVICE));
	}

	@Override
	public void is_disable(ApiContext context, Map<String, String> params,
			ApiCallback<Integer> callback) {
		// Integer flag methods such as this one get no numeric default like 0 or 1. A caller that
		// checks only the value, and not the Result status, has nothing to read.
		callback.doWith(Result.asNotOk(ErrorCode.UNSUPPORTED_API_SERVICE));
	}

	@Override
	public void is_pay(ApiContext context, Map<String, String> params,
			ApiCallback<Integer> callback) {
		callback.doWith(Result.asNotOk(ErrorCode.UNSUPPORTED_API_SERVICE));
	}

	@Override
	public void pay(ApiContext context, Map<String, String> params,
			ApiCallback<Paydata> callback) {
		// No payment is attempted and no Paydata is built. A purchase screen gets the unsupported
		// error at once, in the same call stack.
		callback.doWith(Result.asNotOk(ErrorCode.UNSUPPORTED_API_SERVICE));
	}

	@Override
	public void thumb_up(ApiContext context, Map<String, String> params,
			ApiCallback<Boolean> callback) {
		callback.doWith(Result.asNotOk(ErrorCode.UNSUPPORTED_API_SERVICE));
	}

	@Override
	public void getStreamList(ApiContext context, Map<String, String> params,
			ApiCallback<Page<Stream>> callback) {
		// No Page object is created, so paging fields such as a total count are not available to
		// the caller. The whole listing fails on its first request.
		callback.doWith(Result.asNotOk(ErrorCode.UNSUPPORTED_API_SERVICE));
	}

	@Override
	public void getStream(ApiContext context, Map<String, String> params,
			ApiCallback<Stream> callback) {
		callback.doWith(Result.asNotOk(ErrorCode.UNSUPPORTED_API_SERVICE));
	}

	@Override
	public void getStreamIntro(ApiContext context, Map<String, String> params,
			ApiCallback<Intro> callback) {
		callback.doWith(Result.asNotOk(ErrorCode.UNSUPPORTED_API_SERVICE));
	}

	@Override
	public void get_epg_list(ApiContext context, Map<String, String> params,
			ApiCallback<List<EPG>> callback) {
		callback.doWith(Result.asNotOk(ErrorCode.UNSUPPORTED_API_SERVICE));
	}

	@Override
	public void watching(ApiContext context, Map<String, String> params,
			ApiCallback<Integer> callback) {
		// The callback is invoked exactly once, before this method returns. A caller that
		// registers state after calling watching will therefore see the callback run first.
		callback.doWith(Result.asNotOk(ErrorCode.UNSUPPORTED_API_SERVICE));
	}

	@Override
	public void get_subtitles(ApiContext context, Map<String, String> params,
			ApiCallback<List<Subtitle>> callback) {
		callback.doWith(Result.asNotOk(ErrorCode.UNSUPPORTED_API_SERVICE));
	}

	@Override
	public void get_privacy(ApiContext context, Map<String, String> params,
			ApiCallback<Privacy> callback) {
		callback.doWith(Result.asNotOk(ErrorCode.UNSUPPORTED_API_SERVICE));
	}

	@Override
	public void get_status(ApiContext context, Map<String, String> params,
			ApiCallback<Status> callback) {
		// As in every method above, the callback gets exactly one result here, always carrying
		// ErrorCode.UNSUPPORTED_API_SERVICE. No method in this class ever passes an ok Result.
		callback.doWith(Result.asNotOk(ErrorCode.UNSUPPORTED_API_SERVICE));
	}
}
