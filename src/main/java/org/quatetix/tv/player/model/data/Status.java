/*
 * Serializable status holder with a type string, a completion value and a JSON payload; isComplete
 * is its only logic.
 */
package org.quatetix.tv.player.model.data;

import java.io.Serializable;

import org.json.JSONObject;

public class Status implements Serializable {

	private String _type;
	private Integer _complete;
	private JSONObject payload;


	public boolean isComplete() {
		// Null counts as incomplete; otherwise the Integer is unboxed, and only exactly 100
		// counts.
		return _complete != null && _complete == 100;
	}

	public String get_type() {
		return _type;
	}

	public void set_type(String _type) {
		this._type = _type;
	}

	public Integer get_complete() {
		return _complete;
	}

	public void set_complete(Integer _complete) {
		this._complete = _complete;
	}

	public JSONObject getPayload() {
		return payload;
	}

	public void setPayload(JSONObject payload) {
		this.payload = payload;
	}
}
