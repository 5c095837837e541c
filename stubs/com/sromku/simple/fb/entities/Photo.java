/*
 * Stand-in for the com.sromku.simple.fb library (see SimpleFacebook): a photo to publish.
 */
package com.sromku.simple.fb.entities;

import android.graphics.Bitmap;

public class Photo {

	private Bitmap image;

	public Bitmap getImage() {
		return image;
	}

	public static class Builder {
		private final Photo photo = new Photo();

		public Builder setImage(Bitmap image) {
			photo.image = image;
			return this;
		}

		public Builder setName(String name) {
			return this;
		}

		public Photo build() {
			return photo;
		}
	}
}
