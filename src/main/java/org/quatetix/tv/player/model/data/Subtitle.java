/*
 * Serializable subtitle record whose private fields are reached through getters and setters, while
 * text and srt are public fields written directly by their user. All boxed fields start null.
 */
package org.quatetix.tv.player.model.data;

import java.io.Serializable;
import org.quatetix.tv.support.utils.SubRipText;

public class Subtitle implements Serializable {

	private Long id;
	private String label;
	private Integer stype;
	private String lang;
	private Integer flags;
	private String fname;
	private String exturl;
	private Integer offset;
	private Integer def;

	/** The downloaded file's text and its parsed form, filled by SubtitleDisplay. */
	public String text;
	/**
	 * When srt is set, serializing a Subtitle also serializes this SubRipText, so that type must
	 * be Serializable too or writeObject throws NotSerializableException.
	 */
	public SubRipText srt;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public Integer getStype() {
		return stype;
	}

	public void setStype(Integer stype) {
		this.stype = stype;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public Integer getFlags() {
		return flags;
	}

	public void setFlags(Integer flags) {
		this.flags = flags;
	}

	public String getFname() {
		return fname;
	}

	public void setFname(String fname) {
		this.fname = fname;
	}

	public String getExturl() {
		return exturl;
	}

	public void setExturl(String exturl) {
		this.exturl = exturl;
	}

	public Integer getOffset() {
		return offset;
	}

	public void setOffset(Integer offset) {
		this.offset = offset;
	}

	public Integer getDef() {
		return def;
	}

	public void setDef(Integer def) {
		this.def = def;
	}
}
