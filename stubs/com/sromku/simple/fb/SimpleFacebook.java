/*
 * Stand-in for the com.sromku.simple.fb library: Facebook's sign-in and publishing is a sign-in
 * service, so nothing here reaches Facebook. Login always succeeds, and a photo that holds an
 * image is taken as published under a new id.
 */
package com.sromku.simple.fb;

import android.app.Activity;
import android.content.Intent;

import com.sromku.simple.fb.entities.Photo;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnPublishListener;

public class SimpleFacebook {

	private static int published;

	public static void setConfiguration(SimpleFacebookConfiguration configuration) {
	}

	public static SimpleFacebook getInstance(Activity activity) {
		return new SimpleFacebook();
	}

	public void login(OnLoginListener listener) {
		listener.onLogin();
	}

	public void publish(Photo photo, OnPublishListener listener) {
		if (photo.getImage() == null) {
			listener.onFail("The photo holds no image");
			return;
		}
		listener.onComplete(String.valueOf(++published));
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
	}
}
