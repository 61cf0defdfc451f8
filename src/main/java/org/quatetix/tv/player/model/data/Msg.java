/*
 * Serializable holder of a single Long id, null until set.
 */
package org.quatetix.tv.player.model.data;

import java.io.Serializable;

public class Msg implements Serializable {

	private Long id;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}
}
