/*
 * Builds the string maps sent as request parameters by the calls declared in ApiService, and
 * converts between those maps and stream queries. Every create_* builder starts from head(), which
 * returns a fresh HashMap holding the language, the version code and, when one is set, the access
 * token. Builders then add their own keys, and serialize() turns any such map into a key-sorted
 * query string. The stream-list path is two-way: create_stream_list_params flattens a StreamQuery,
 * while newPage and to_stream_query read the same keys back.
 */
package org.quatetix.tv.player.api;

import android.os.Build;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.quatetix.tv.player.model.data.Lvfee;
import org.quatetix.tv.player.model.data.Stream;
import org.quatetix.tv.player.model.data.Tvcode;
import org.quatetix.tv.player.model.query.StreamQuery;
import org.quatetix.tv.player.utils.Objs;
import org.quatetix.tv.support.type.Page;
import org.quatetix.tv.support.utils.Strs;

public class ApiParams {

	/**
	 * Maps null to "" so builders can store optional numbers; serialize later drops those empty
	 * values.
	 */
	private static String toString(Object obj) {
		return obj == null ? "" : obj.toString();
	}


	/**
	 * Sent as "VER" with every request; it stays 0 until the application assigns it, so it must be
	 * set before any builder runs.
	 */
	public static long APK_VERSION_CODE;
	public static final String ACCESS_TOKEN_PARAM_KEY   = "ACCESS_TOKEN";

	/**
	 * A new map is created on each call, so builders may add keys freely without affecting other
	 * requests. The token key is present only when the context holds a non-blank token.
	 */
	private static Map<String, String> head() {
		Map<String, String> params = new HashMap<>();
		params.put("lang", ApiContext.getInstance().getLanguage());
		params.put("VER", Long.toString(APK_VERSION_CODE));
		if (Strs.isNotBlank(ApiContext.getInstance().getAccess_token())) {
			params.put(ACCESS_TOKEN_PARAM_KEY, ApiContext.getInstance().getAccess_token());
		}
		return params;
	}

	/**
	 * Adds device identity keys in place and returns the same map, so it can be chained; a null
	 * map is returned unchanged. "_RELEASE_SDK_" joins the release name and SDK level with an
	 * underscore, e.g. release "9" and level 28 give "9_28".
	 */
	public static Map<String, String> addSystemInfo(Map<String, String> params) {
		if (params != null) {
			params.put("_BRAND_", Strs.one(Build.BRAND, ""));
			params.put("_VENDOR_", Strs.one(Build.MANUFACTURER, ""));
			params.put("_MODEL_", Strs.one(Build.MODEL, ""));
			params.put("_RELEASE_SDK_", String.format("%s_%d", Build.VERSION.RELEASE, Build.VERSION.SDK_INT));
			params.put("_SERIAL_", Strs.one(Build.SERIAL, ""));
		}
		return params;
	}

	/**
	 * Copying into a TreeMap orders keys alphabetically, so the same parameters always give the
	 * same string. Entries whose value is null, empty or the text "null" are skipped, and the
	 * token can be left out on request. Example: {b=2, a=1, c=""} yields "a=1&b=2". An empty or
	 * null map gives "".
	 */
	public static String serialize(Map<String, String> params, boolean excludeToken) {
		if (params == null || params.isEmpty()) {
			return "";
		}

		Map<String, String> tree = new TreeMap<>(params);
		StringBuilder buff = new StringBuilder(tree.size() * 64);
		for (String k : tree.keySet()) {
			if (excludeToken) {
				if (ACCESS_TOKEN_PARAM_KEY.equals(k)) {
					continue;
				}
			}

			String  v = params.get(k);
			if (v == null || v.isEmpty() || "null".equals(v)) {
				continue;
			}
			buff.append(k);
			buff.append('=');
			buff.append(v);
			buff.append("&");
		}
		// Removes the trailing '&' appended after the last kept pair; the check avoids a negative
		// length when every entry was skipped.
		if (buff.length() > 0) {
			buff.setLength(buff.length() - 1);
		}
		return buff.toString();
	}

	/**
	 * Adds a key only when the value carries content. Null and empty strings are ignored. Arrays
	 * of int, long or objects are joined with commas, e.g. int[]{3,5} becomes "3,5". Arrays of
	 * other primitive types such as double[] leave vs null and are not added. Any other value is
	 * stored through toString().
	 */
	private static void addIfNotEmpty(Map<String, String> params, String key, Object val) {
		if (val == null) {
			return;
		}
		if (val instanceof String) {
			if (!((String) val).isEmpty()) {
				params.put(key, val.toString());
			}
		}
		else if (val.getClass().isArray()) {
			String vs = null;
			Class<?> cls = val.getClass().getComponentType();
			if (cls == int.class) {
				vs = Strs.join((int[])val, ",");
			}
			else if (cls == long.class) {
				vs = Strs.join((long[])val, ",");
			}
			else if (!cls.isPrimitive()) {
				vs = Strs.join((Object[])val, ",");
			}

			if (vs != null && !vs.isEmpty()) {
				params.put(key, vs);
			}
		}
		else {
			params.put(key, val.toString());
		}
	}


	public static Map<String, String> create_user_params() {
		return head();
	}

	public static Map<String, String> create_register_params(String mobile, String pwd, Long msg_id, String code) {
		Map<String, String> params = head();
		params.put("account", mobile);
		params.put("pwd", pwd);
		// A null msg_id is stored as "", which serialize omits.
		params.put("msg_id", toString(msg_id));
		params.put("code", code);
		addSystemInfo(params);
		return params;
	}

	public static Map<String, String> create_login_params(String account, String pwd) {
		Map<String, String> params = head();
		// The login account is sent under the key "regid", not "account".
		params.put("regid", account);
		params.put("pwd", pwd);
		addSystemInfo(params);
		return params;
	}
	public static Map<String, String> create_autologin_params(String access_token) {
		Map<String, String> params = head();
		// Overwrites any token head() already added, so the token passed in is the one sent.
		params.put(ApiParams.ACCESS_TOKEN_PARAM_KEY, access_token);
		return params;
	}
	public static Map<String, String> create_line_params(Integer pltid, Long cp_id) {
		Map<String, String> params = head();
		params.put("pltid", toString(pltid));
		params.put("line_id", toString(cp_id));
		return params;
	}
	public static Map<String, String> create_send_params(int type, String account, String code) {
		Map<String, String> params = head();
		params.put("type", toString(Integer.valueOf(type)));
		params.put("account", account);
		// The code argument is trimmed and sent under "msg_id"; null becomes "".
		params.put("msg_id", code == null ? "" : code.trim());
		return params;
	}
	public static Map<String, String> create_verify_params(String cp, String account, String msg_id) {
		Map<String, String> params = head();
		params.put("code", cp);
		params.put("account", account);
		params.put("msg_id", msg_id);
		return params;
	}

	public static Map<String, String> create_i18n_params() {
		return head();
	}
	
	public static Map<String, String> create_setting_params() {
		return head();
	}

	public static Map<String, String> create_menu_params(Integer type, Integer rgn_id) {
		Map<String, String> params = head();
		// Null and zero both mean "not filtering", so the key is omitted.
		if (type != null && type != 0) {
			params.put("type", type.toString());
		}
		if (rgn_id != null &&  rgn_id != 0) {
			params.put("rgn_id", rgn_id.toString());
		}
		return params;
	}
	
	public static Map<String, String> create_version_params(Integer type, Long last) {
		Map<String, String> params = head();
		// Only type treats 0 as absent; a last value of 0 is still sent.
		if (type != null && type != 0) {
			params.put("type", type.toString());
		}
		if (last != null) {
			params.put("last", last.toString());
		}
		return params;
	}

	public static Map<String, String> create_tags_params() {
		return head();
	}
	
	public static Map<String, String> create_keyboard_params() {
		return head();
	}

	public static Map<String, String> create_ads_params() {
		return head();
	}
	
	public static Map<String, String> create_disable_params() {
		return head();
	}

	public static Map<String, String> create_regions_params() {
		return head();
	}

	public static Map<String, String> create_privacy_params(String name, String md5) {
		Map<String, String> params = head();
		params.put("name", Strs.def(name));
		params.put("md5", Strs.def(md5));
		Locale locale = Locale.getDefault();
		if (locale != null) {
			// Sends the device default locale as language_country, e.g. "en_US".
			params.put("def", locale.getLanguage() + "_" + locale.getCountry());
		}
		return params;
	}

	/**
	 * Requires a non-null query. Page number and size are clamped to at least 1, so a query with
	 * pageNum 0 sends "1". Filters go through addIfNotEmpty, so unset fields add no key.
	 */
	public static Map<String, String> create_stream_list_params(StreamQuery query) {
		Map<String, String> params = head();
		params.put("pageNum"              , Integer.toString(Math.max(1, query.getPageNum())));
		params.put("pageSize"             , Integer.toString(Math.max(1, query.getPageSize())));
		addIfNotEmpty(params, "menu_id"   , query.getMenu_id());
		addIfNotEmpty(params, "menu_name" , query.getMenu_name());
		addIfNotEmpty(params, "rgn_id"    , query.getRgn_id());

		addIfNotEmpty(params, "type"      , query.getType());
		addIfNotEmpty(params, "typeNE"    , query.getTypeNE());
		addIfNotEmpty(params, "keywords"  , query.getKeywords());
		addIfNotEmpty(params, "exclude_ids", query.getExclude_ids());
		addIfNotEmpty(params, "years"     , query.getYears());
		addIfNotEmpty(params, "year_ago"  , query.getYear_ago());
		addIfNotEmpty(params, "continents", query.getContinents());
		addIfNotEmpty(params, "countries" , query.getCountries());
		addIfNotEmpty(params, "genres"    , query.getGenres());
		addIfNotEmpty(params, "newest"    , query.getNewest());
		addIfNotEmpty(params, "hotest"    , query.getHotest());
		return params;
	}

	/**
	 * Reads the paging values back from a map built by create_stream_list_params to seed an empty
	 * page; total starts at 0 until results arrive.
	 */
	public static Page<Stream> newPage(Map<String, String> params) {
		Page<Stream> page = new Page<>();
		page.setPageNum(Objs.toInteger(params.get("pageNum")));
		page.setPageSize(Objs.toInteger(params.get("pageSize")));
		page.setTotal(0);
		return page;
	}

	/**
	 * Inverse of create_stream_list_params for the filter keys: comma-joined values such as
	 * exclude_ids, years and countries are split back into arrays. Paging keys are not copied. A
	 * null map yields a query with no fields set.
	 */
	public static StreamQuery to_stream_query(Map<String, String> params) {
		StreamQuery query = new StreamQuery();
		if (params != null) {
			query.menu_id(Objs.toInteger(params.get("menu_id")));
			query.menu_name(params.get("menu_name"));
			query.rgn_id(Objs.toInteger(params.get("rgn_id")));

			query.type(Objs.toInteger(params.get("type")));
			query.typeNE(Objs.toInteger(params.get("typeNE")));
			query.keywords(params.get("keywords"));
			query.exclude_ids(Objs.splitLongs(params.get("exclude_ids")));
			query.years(Objs.splitInts(params.get("years")));
			query.year_ago(Objs.toInteger(params.get("year_ago")));
			query.continents(Objs.toInteger(params.get("continents")));
			query.countries(Objs.splitInts(params.get("countries")));
			query.genres(Objs.toLong(params.get("genres")));
			query.newest(Objs.toInteger(params.get("newest")));
			query.hotest(Objs.toInteger(params.get("hotest")));
		}
		return query;
	}

	public static Map<String, String> create_get_stream_params(Long stream_id) {
		Map<String, String> params = head();
		params.put("stream_id", stream_id == null ? "" : stream_id.toString());
		return params;
	}
	public static Map<String, String> create_stream_intro_params(Stream stream) {
		Map<String, String> params = head();
		if (stream != null) {
			params.put("stream_id", stream.getId() == null ? "" : stream.getId().toString());
			params.put("stream_type", stream.getType() == null ? "" : stream.getType().toString());
		}
		return params;
	}
	public static Map<String, String> create_epg_list_params(Long stream_id) {
		Map<String, String> params = head();
		params.put("stream_id", stream_id == null ? "" : stream_id.toString());
		return params;
	}

	public static Map<String, String> create_stream_watching_params(Long stream_id, Integer stream_type, Long episode_id) {
		Map<String, String> params = head();
		params.put("stream_id", stream_id == null ? "" : stream_id.toString());
		params.put("stream_type", stream_type == null ? "" : stream_type.toString());
		// The episode id goes under "xeid0" here, while the subtitles request uses "episode_id".
		params.put("xeid0", episode_id == null ? "" : episode_id.toString());
		return params;
	}

	public static Map<String, String> create_thumb_up_params(Long stream_id) {
		Map<String, String> params = head();
		params.put("stream_id", stream_id == null ? "" : stream_id.toString());
		return params;
	}
	public static Map<String, String> create_stream_subtitles_params(Long stream_id, Integer stream_type, Long episode_id) {
		Map<String, String> params = head();
		params.put("stream_id", stream_id == null ? "" : stream_id.toString());
		params.put("stream_type", stream_type == null ? "" : stream_type.toString());
		params.put("episode_id", episode_id == null ? "" : episode_id.toString());
		return params;
	}

	public static Map<String, String> create_lst_tvcode_params(Integer type, Integer kind) {
		Map<String, String> params = head();
		// Unlike the menu builder, only null is skipped here; 0 is still sent.
		if (type != null) {
			params.put("type", Integer.toString(type));
		}
		if (kind != null) {
			params.put("kind", Integer.toString(kind));
		}
		return params;
	}

	public static Map<String, String> create_qry_tvcode_params(String code, Integer kind) {
		Map<String, String> params = head();
		params.put("code", code);
		if (kind != null) {
			params.put("kind", kind.toString());
		}
		return params;
	}

	public static Map<String, String> create_use_tvcode_params(Tvcode tvcode) {
		Map<String, String> params = head();
		if (tvcode != null) {
			params.put("code_id", tvcode.getId() == null ? "" : tvcode.getId().toString());
			params.put("code", tvcode.getCode() == null ? "" : tvcode.getCode().toString());
		}
		return params;
	}

	/**
	 * Produces the same keys as create_use_tvcode_params; the two differ only in which service
	 * call receives them.
	 */
	public static Map<String, String> create_save_tvcode_params(Tvcode tvcode) {
		Map<String, String> params = head();
		if (tvcode != null) {
			params.put("code_id", tvcode.getId() == null ? "" : tvcode.getId().toString());
			params.put("code", tvcode.getCode() == null ? "" : tvcode.getCode().toString());
		}
		return params;
	}

	public static Map<String, String> create_lv_fees_params() {
		return head();
	}

	public static Map<String, String> create_lv_extend_params(Long total_fee, Integer lv, Integer diff_days, Lvfee selected_lvfee) {
		Map<String, String> params = head();
		params.put("total_fee", total_fee == null ? "" : total_fee.toString());
		params.put("lv", lv == null ? "" : lv.toString());
		params.put("diff_days", diff_days == null ? "" : diff_days.toString());
		// selected_lvfee is dereferenced without a check, so callers must pass a non-null fee.
		params.put("fee_id", selected_lvfee.getId() == null ? "" : selected_lvfee.getId().toString());
		return params;
	}

	public static Map<String, String> create_balance_params() {
		return head();
	}

	public static Map<String, String> create_pay_params(Long pay_fee, Integer res_type, Long res_id) {
		Map<String, String> params = head();
		params.put("pay_fee", pay_fee == null ? "" : pay_fee.toString());
		params.put("res_type", res_type == null ? "" : res_type.toString());
		params.put("res_id", res_id == null ? "" : res_id.toString());
		return params;
	}

	public static Map<String, String> create_ispay_params(Integer res_type, Long res_id) {
		Map<String, String> params = head();
		params.put("res_type", res_type == null ? "" : res_type.toString());
		params.put("res_id", res_id == null ? "" : res_id.toString());
		return params;
	}

	public static Map<String, String> create_vfy_pwd_params(String account, String pwd) {
		Map<String, String> params = head();
		params.put("account", account);
		params.put("pwd", pwd);
		return params;
	}

	public static Map<String, String> create_set_pwd_params(String account, String pwd0, String pwd1) {
		Map<String, String> params = head();
		params.put("account", account);
		// The first password argument goes under "pwd0" and the second under "pwd".
		params.put("pwd0", pwd0);
		params.put("pwd", pwd1);
		return params;
	}

	public static Map<String, String> create_status_params(String code) {
		Map<String, String> params = head();
		// The trimmed code is sent under the key "type"; null becomes an empty value.
		params.put("type", Strs.def(Strs.trim(code)));
		return params;
	}
}
