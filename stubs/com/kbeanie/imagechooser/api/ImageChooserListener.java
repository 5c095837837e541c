/*
 * Replacement for the com.kbeanie.imagechooser library, which no registry serves: what
 * ImageChooserManager reports, from its worker thread.
 */
package com.kbeanie.imagechooser.api;

public interface ImageChooserListener {
	void onImageChosen(ChosenImage image);

	void onError(String reason);
}
