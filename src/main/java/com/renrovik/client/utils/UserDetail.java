package com.renrovik.client.utils;

/**
 * A user named in a room event.
 */
public class UserDetail {

	private String userId;

	public UserDetail(String userId) {
		this.userId = userId;
	}

	public String getUserId() {
		return userId;
	}
}
