/*
 * Stand-in for the com.sromku.simple.fb library (see SimpleFacebook): the permissions the app
 * asks for, and their kinds.
 */
package com.sromku.simple.fb;

public enum Permission {
	USER_PHOTOS,
	EMAIL,
	PUBLISH_ACTION;

	public enum Type {
		READ,
		PUBLISH
	}
}
