/*
 * Serializable season holding a number, an optional title, localized name templates and its
 * episode list; getShowName picks the label to display from these in a fixed order.
 */
package org.quatetix.tv.player.model.data;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.quatetix.tv.player.api.ApiContext;
import org.quatetix.tv.support.utils.I18nSelector;
import org.quatetix.tv.support.utils.Strs;

public class Season implements Serializable {

	public static final String SPAN_TOKEN = "${season_num}";

	private String title;
	private String default_name;
	private Integer num;
	private Map<String, String> names;
	private List<Episode> episodes;

	public Season() {}

	public Season(String atitle, Integer anum, List<Episode> aepisodes) {
		// Concatenation adds no space and writes a null number as "null", so 2 gives "Season2";
		// the no-arg constructor leaves this null.
		default_name = "Season" + anum;
		title = atitle;
		num = anum;
		episodes = aepisodes;
	}

	public Season(Integer anum, List<Episode> aepisodes) {
		this(null, anum, aepisodes);
	}

	public static Season of(Integer anum, List<Episode> aepisodes) {
		return new Season(anum, aepisodes);
	}

	public static Season of(Integer anum) {
		return of(anum, null);
	}

	public String getShowName() {
		// Order: a non-blank title, then the name I18nSelector picks for ApiContext's language
		// with the token replaced, so "Temporada ${season_num}" with num 3 gives "Temporada 3". A
		// picked name without the token falls through to default_name.
		if (Strs.isNotBlank(title)) return title;
		if (names != null && !names.isEmpty()) {
			String n = I18nSelector.best(names, ApiContext.getLanguage());
			if (Strs.isNotBlank(n)) {
				int idx = n.indexOf(Season.SPAN_TOKEN);
				if (idx != -1) {
					// Unboxes num, so num must be non-null whenever a templated name is picked.
					return n.replace(Season.SPAN_TOKEN, Integer.toString(num));
				}
			}
		}
		return default_name;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Integer getNum() {
		return num;
	}

	public void setNum(Integer num) {
		this.num = num;
	}

	public List<Episode> getEpisodes() {
		return episodes;
	}

	public void setEpisodes(List<Episode> episodes) {
		this.episodes = episodes;
	}

	public Map<String, String> getNames() {
		return names;
	}

	public void setNames(Map<String, String> names) {
		this.names = names;
	}

}
