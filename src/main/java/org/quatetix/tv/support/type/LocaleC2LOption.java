/*
 * Serializable choice entry pairing a Locale with a display name and a value, plus a selected
 * flag; Locale itself is Serializable.
 */
package org.quatetix.tv.support.type;

import java.io.Serializable;
import java.util.Locale;

public class LocaleC2LOption implements Serializable {

	private Locale locale;
	private String name;
	private String value;
	/**
	 * A primitive, so it is false, never null, until setSelected runs.
	 */
	private boolean selected;

	public Locale getLocale() {
		return locale;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
