/*
 * Backs a search screen with an on-screen keyboard. Letters are appended upper-cased to a keywords
 * text view and removed one at a time. A row of category tags marks the chosen stream type, and
 * the result header and page counter are rewritten by setResult and setPageCount. The keywords
 * view itself holds the query, read back by getKeywords and isEmptyKeywords. Glyph strings bound
 * from resources are joined by getIconStrings, and the selected color highlights the number in the
 * result count.
 */
package org.quatetix.tv.player.model.binding;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import org.quatetix.tv.player.R;
import org.quatetix.tv.player.model.query.StreamQuery;
import org.quatetix.tv.support.annotation.Binding;
import org.quatetix.tv.support.enums.I18nProperty;
import org.quatetix.tv.support.enums.ResId;
import org.quatetix.tv.support.enums.StreamType;
import org.quatetix.tv.support.utils.Lists;
import org.quatetix.tv.support.utils.Strs;
import org.quatetix.tv.widget.TVRecyclerAutoView;

public class SearchBinding {
	@Binding(id = R.id.keywords)
	public TextView                keywords;
	@Binding(id = R.id.keyboard)
	public GridLayout              keyboard;
	@Binding(id = R.id.result_list)
	public TVRecyclerAutoView      result_list;
	@Binding(id = R.id.category_tag_layout)
	public LinearLayoutCompat      category_tag_layout;
	@Binding(id = R.id.left_input_layout)
	public ConstraintLayout        left_input_layout;
	@Binding(id = R.id.result_title, i18n_prop = I18nProperty.SEARCH_RESULT_TITLE)
	public TextView                result_title;
	@Binding(id = R.id.result_count, i18n_prop = I18nProperty.SEARCH_RESULT_COUNT)
	public TextView                result_count;
	@Binding(id = R.id.back_btn)
	public TextView                back_btn;
	@Binding(id = R.id.page_bar)
	public LinearLayoutCompat      page_bar;
	@Binding(id = R.id.page_count)
	public TextView                page_count;
	@Binding(id = R.id.expand_arrow)
	public ImageView               expand_arrow;

	@Binding(id = R.string.font_gt, type = ResId.STRING)
	public String                  font_gt;
	@Binding(id = R.string.font_lt, type = ResId.STRING)
	public String                  font_lt;
	@Binding(id = R.string.font_kb, type = ResId.STRING)
	public String                  font_kb;
	@Binding(id = R.string.font_space, type = ResId.STRING)
	public String                  font_space;
	@Binding(id = R.string.font_live, type = ResId.STRING)
	public String                  font_live;
	@Binding(id = R.string.font_movie, type = ResId.STRING)
	public String                  font_movie;
	@Binding(id = R.string.font_series, type = ResId.STRING)
	public String                  font_series;
	@Binding(id = R.string.font_search_history, type = ResId.STRING)
	public String                  font_search_history;
	@Binding(id = R.string.font_delete, type = ResId.STRING)
	public String                  font_delete;
	@Binding(id = R.string.font_delr2l, type = ResId.STRING)
	public String                  font_delr2l;

	@Binding(id = R.color.selected, type = ResId.COLOR)
	public int color_selected;

	public boolean isEmptyKeywords() {
		return keywords.getText().length() == 0;
	}

	public void appendKeywords(char letter) {
		// Each letter is upper-cased before appending, so 'a' and 'A' give the same keyword text.
		keywords.append(Character.toString(Character.toUpperCase(letter)));
	}

	public void deleteKeywords() {
		if (isEmptyKeywords()) {
			return;
		}
		// The guard above keeps offset at least 1. The last character is dropped by rebuilding the
		// text from a shorter subsequence.
		int offset = keywords.getText().length();
		keywords.setText(keywords.getText().subSequence(0, offset - 1));
	}

	public String getKeywords() {
		return keywords.getText().toString();
	}

	/**
	 * The order is fixed: font_kb if hasShift, font_space if hasSearchHistory, then the five
	 * remaining glyphs every time.
	 */
	public String getIconStrings(boolean hasSearchHistory, boolean hasShift) {
		return new StringBuilder()
				.append(hasShift ? font_kb : "")
				.append(hasSearchHistory ? font_space : "")
				.append(font_live)
				.append(font_movie)
				.append(font_series)
				.append(font_search_history)
				.append(font_delete)
				.toString();
	}

	public void selectedTag(StreamType selected) {
		// LIVE maps to the live tag and VOD to the movie tag. Every other value, including SERIES
		// and null, maps to the series tag.
		int selectedId =
				selected == StreamType.LIVE
				 ? R.id.live_category_tag
				 : (StreamType.VOD == selected ? R.id.movie_category_tag :
					R.id.series_category_tag);
		int    childCount = category_tag_layout.getChildCount();
		for (int i        = 0; i < childCount; i++) {
			View  child = category_tag_layout.getChildAt(i);
			int   id    = child.getId();
			// Children are compared by id, so only the matching tag is selected and all others are
			// cleared. If the chosen id is absent from the layout, every child is cleared.
			child.setSelected(id == selectedId);
		}
	}

	public void setResult(String keywords, long total) {
		//result_title R.id.result_title
		//result_count R.id.result_count
		//if keywords is empty then show SEARCH_RESULT_EMPTY_KEYWORDS label
		if (Strs.isBlank(keywords)) {
			result_title.setText(I18nProperty.SEARCH_RESULT_EMPTY_KEYWORDS.getValue());
		} else {
			String prefix = I18nProperty.SEARCH_RESULT_TITLE.getValue();
			// The title template is passed to String.format with the keywords as its single
			// argument.
			result_title.setText(String.format(prefix, keywords == null ? "" : keywords));
		}
		//if total <= 0 then show SEARCH_RESULT_EMPTY_COUNT label
		if (total <= 0) {
			result_count.setText(I18nProperty.SEARCH_RESULT_EMPTY_COUNT.getValue());
		} else {
			String prefix     = I18nProperty.SEARCH_RESULT_COUNT.getValue();
			// The span starts at the index of "%d" in the template, which matches the formatted
			// text only if nothing before it changes length. For a template "Found %d items" and
			// total 42, the text is "Found 42 items" and the span covers indices 6 to 8.
			int    findpf_pos = prefix == null ? -1 : prefix.indexOf("%d");
			if (findpf_pos != -1) {
				SpannableString ss = new SpannableString(String.format(prefix, total));
				ss.setSpan(new ForegroundColorSpan(color_selected),
						   findpf_pos,
						   findpf_pos + Long.toString(total).length(),
						   Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				result_count.setText(ss);
			} else {
				// A null template or one without "%d" clears the count rather than showing
				// unformatted text.
				result_count.setText("");
			}
		}
	}

	public void setPageCount(StreamQuery streamQuery, int pageNum, int pageSize) {
		// The bar is shown only with at least one result and a non-negative pageSize. Otherwise it
		// goes INVISIBLE and keeps its space.
		if (streamQuery.getTotal() > 0 && pageSize >= 0) {
			// A non-positive pageNum shows the raw total. Otherwise the Lists helpers turn
			// pageSize, pageNum and the total into an "index/count" label such as "2/5".
			if (pageNum <= 0) {
				page_count.setText(Long.toString(streamQuery.getTotal()));
			} else {
				int  pageIndex = Lists.calcInPageNum(pageSize, pageNum);
				long pageCount = Lists.calcPageCount(pageNum, streamQuery.getTotal());
				page_count.setText(new StringBuilder()
								   .append(pageIndex)
								   .append("/")
								   .append(pageCount)
								   .toString());
			}
			page_bar.setVisibility(View.VISIBLE);
		} else {
			page_bar.setVisibility(View.INVISIBLE);
		}
	}

	public void showErrTips(String errTips) {

	}

	public void cleanErrTips() {

	}
}
