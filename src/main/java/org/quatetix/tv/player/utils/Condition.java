/*
 * Small predicates used for filtering: a null-aware integer comparison, keyword search over a
 * stream's name and keywords, array membership, and bit-flag tests.
 */
package org.quatetix.tv.player.utils;

import org.quatetix.tv.player.model.data.ExportStreamV10;
import org.quatetix.tv.support.utils.Strs;

public class Condition {

	/**
	 * A null value yields empty_result instead of a comparison; isNotEQ negates the whole result,
	 * so for null it returns the opposite of empty_result.
	 */
	public static boolean isEQ(Integer value, int match_value, boolean empty_result) {
		boolean result = empty_result;
		if(value != null) {
			result = (value.intValue() == match_value);
		}
		return result;
	}

	public static boolean isNotEQ(Integer value, int match_value, boolean empty_result) {
		return !isEQ(value, match_value, empty_result);
	}

	/**
	 * Checks that the keyword's characters appear in title in order but not necessarily next to
	 * each other, e.g. "ABC" in "A BIG CAT" finds A at 0, B at 2 and C at 6, giving true.
	 */
	private static boolean isMatchInitialLetter(String keyword, String title) {
		boolean match = true;
		int start = 0;
		int pos;
		int len = ((keyword == null || title == null || title.length() == 0) ? 0 : keyword.length());
		for(int i = 0; i < len; i++) {
			pos = title.indexOf(keyword.charAt(i), start);
			if(pos == -1) {
				match = false;
				break;
			} else {
				start = pos + 1;
			}
		}
		return match;
	}

	/**
	 * Only title is upper-cased, so keyword must already be upper case to match; the in-order
	 * letter match runs only when the plain substring test fails.
	 */
	public static boolean containsKeywords(String keyword, String title, boolean initial_letter) {
		if(Strs.isNotBlank(keyword) && Strs.isNotBlank(title)) {
			title = Strs.toUpperCase(title);
			if(title.contains(keyword)) {
				return true;
			} else if(initial_letter) {
				return isMatchInitialLetter(keyword, title);
			}
		}
		return false;
	}

	public static boolean containsKeywords(String keyword, ExportStreamV10 stream) {
		if(containsKeywords(keyword, stream.name, true)) {
			return true;
		}
		if(containsKeywords(keyword, stream.keywords, true)) {
			return true;
		}
		return false;
	}

	/**
	 * Null elements are skipped, and array[i] == value unboxes the Long, so numeric values are
	 * compared rather than references.
	 */
	public static boolean isIn(long value, Long[] array) {
		int len = (array == null ? 0 : array.length);
		for(int i = 0; i < len; i++) {
			if(array[i] != null && array[i] == value) {
				return true;
			}
		}
		return false;
	}

	public static boolean isIn(int value, int[] array) {
		int len = (array == null ? 0 : array.length);
		for(int i = 0; i < len; i++) {
			if(array[i] == value) {
				return true;
			}
		}
		return false;
	}

	public static boolean anySetBits(long value, long flags) {
		return ((value & flags) != 0);
	}

	/**
	 * bit is 1-based: bit 1 tests the lowest bit, so isBitSet(3, 0b0100) is true, and bit 0 always
	 * gives false.
	 */
	public static boolean isBitSet(int bit, int flags) {
		return (bit != 0) && ((flags & (1 << (bit - 1))) != 0);
	}

}
