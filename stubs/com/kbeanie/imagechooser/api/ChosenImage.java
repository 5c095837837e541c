/*
 * Replacement for the com.kbeanie.imagechooser library, which no registry serves: the image that
 * ImageChooserManager hands to its listener.
 */
package com.kbeanie.imagechooser.api;

public class ChosenImage {

	private final String filePathOriginal;

	ChosenImage(String filePathOriginal) {
		this.filePathOriginal = filePathOriginal;
	}

	public String getFilePathOriginal() {
		return filePathOriginal;
	}
}
