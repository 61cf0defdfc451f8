/*
 * Carries a User together with an access token as one Serializable value; both fields start null
 * and are set only through the plain setters.
 */
package org.quatetix.tv.player.api;

import java.io.Serializable;
import org.quatetix.tv.player.model.data.User;

public class ApiSession implements Serializable {

	private User user;
	private String access_token;

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}
}
