/*
 * Replacement for the com.kbeanie.imagechooser library, which no registry serves: the request
 * codes of its two ways to choose an image.
 */
package com.kbeanie.imagechooser.api;

public class ChooserType {
	public static final int REQUEST_PICK_PICTURE = 291;
	public static final int REQUEST_CAPTURE_PICTURE = 294;
}
