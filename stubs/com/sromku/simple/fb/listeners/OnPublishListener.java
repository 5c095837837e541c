/*
 * Stand-in for the com.sromku.simple.fb library (see SimpleFacebook): what a publish reports. A
 * failure is logged unless the listener handles it otherwise.
 */
package com.sromku.simple.fb.listeners;

import android.util.Log;

public abstract class OnPublishListener {
	public abstract void onComplete(String id);

	public void onException(Throwable throwable) {
		Log.e("SimpleFacebook", "Publishing failed", throwable);
	}

	public void onFail(String reason) {
		Log.w("SimpleFacebook", "Publishing failed: " + reason);
	}
}
