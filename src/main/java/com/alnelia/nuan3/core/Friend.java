/*
 * Immutable record of one friend's picture URL, id and name, set only by its constructor.
 */
package com.alnelia.nuan3.core;

public class Friend {
	private final String pictureUrl;
	private final String id;
	private final String name;

	public Friend(String pictureUrl, String id, String name) {
		this.pictureUrl = pictureUrl;
		this.id = id;
		this.name = name;
	}
}
