/*
 * Serializable description of an on-screen keyboard layout whose character sets are held as two
 * parallel strings, with a factory for a fixed default instance; all other access is plain get and
 * set.
 */
package org.quatetix.tv.player.model.data;

import java.io.Serializable;

public class Keyboard implements Serializable {

	private Integer id;
	private Integer type;
	private String label;
	private String lang;
	private Integer dir;
	private Integer space;
	private String lower_cases;
	private String upper_cases;


	/**
	 * Builds a new instance on each call, so callers may change it freely. Both strings are 36
	 * characters long and aligned by index: index 0 holds 'a' and 'A', while index 26 holds '1' in
	 * both, since the ten digits have no case.
	 */
	public static Keyboard defaultEnKeyboard() {
		Keyboard keyboard = new Keyboard();
		keyboard.setId(0);
		keyboard.setType(1);
		keyboard.setLabel("ABC");
		keyboard.setLang("*");
		keyboard.setDir(1);
		keyboard.setSpace(0);
		keyboard.setLower_cases("abcdefghijklmnopqrstuvwxyz1234567890");
		keyboard.setUpper_cases("ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890");
		return keyboard;
	}


	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public Integer getDir() {
		return dir;
	}

	public void setDir(Integer dir) {
		this.dir = dir;
	}

	public Integer getSpace() {
		return space;
	}

	public void setSpace(Integer space) {
		this.space = space;
	}

	public String getLower_cases() {
		return lower_cases;
	}

	public void setLower_cases(String lower_cases) {
		this.lower_cases = lower_cases;
	}

	public String getUpper_cases() {
		return upper_cases;
	}

	public void setUpper_cases(String upper_cases) {
		this.upper_cases = upper_cases;
	}
}
