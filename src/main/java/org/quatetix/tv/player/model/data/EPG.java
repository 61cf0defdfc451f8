/*
 * Serializable record of one titled entry with channel fields chnid and chname, an icon, start and
 * stop values, and desc0. Every field is boxed and starts null, and the class only stores values.
 */
package org.quatetix.tv.player.model.data;

import java.io.Serializable;

public class EPG implements Serializable {

	private Long sid;
	private Long xsid0;
	private String chnid;
	private String chname;
	private String icon;
	private String title;
	/**
	 * start and stop are Longs with no unit fixed here, and nothing in this class checks that stop
	 * comes after start.
	 */
	private Long start;
	private Long stop;
	private String desc0;

	public Long getSid() {
		return sid;
	}

	public void setSid(Long sid) {
		this.sid = sid;
	}

	public Long getXsid0() {
		return xsid0;
	}

	public void setXsid0(Long xsid0) {
		this.xsid0 = xsid0;
	}

	public String getChnid() {
		return chnid;
	}

	public void setChnid(String chnid) {
		this.chnid = chnid;
	}

	public String getChname() {
		return chname;
	}

	public void setChname(String chname) {
		this.chname = chname;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Long getStart() {
		return start;
	}

	public void setStart(Long start) {
		this.start = start;
	}

	public Long getStop() {
		return stop;
	}

	public void setStop(Long stop) {
		this.stop = stop;
	}

	public String getDesc0() {
		return desc0;
	}

	public void setDesc0(String desc0) {
		this.desc0 = desc0;
	}
}
