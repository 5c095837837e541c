/*
 * Replacement for the com.kbeanie.imagechooser library, which no registry serves: a small working
 * chooser written from this app's calls. choose() starts the system picker or the camera; submit()
 * takes the result on a worker thread, keeps the image as a file under
 * <external storage>/<folderName> and reports it to the listener. It makes no thumbnails.
 */
package com.kbeanie.imagechooser.api;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageChooserManager {

	private final Activity activity;
	private final int type;
	private final String folderName;
	private ImageChooserListener listener;
	private String filePath;

	public ImageChooserManager(Activity activity, int type, String folderName, boolean shouldCreateThumbnails) {
		this.activity = activity;
		this.type = type;
		this.folderName = folderName;
	}

	public void setImageChooserListener(ImageChooserListener listener) {
		this.listener = listener;
	}

	/**
	 * Unlike the library, which throws when no listener has been set, this stub starts the request
	 * with none.
	 */
	public String choose() {
		Intent intent;
		if (type == ChooserType.REQUEST_CAPTURE_PICTURE) {
			filePath = newFile(".jpg").getAbsolutePath();
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(filePath)));
		} else {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
		}
		activity.startActivityForResult(intent, type);
		return filePath;
	}

	public void reinitialize(String path) {
		filePath = path;
	}

	public void submit(final int requestCode, final Intent data) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					File file;
					if (requestCode == ChooserType.REQUEST_CAPTURE_PICTURE) {
						file = new File(filePath);
					} else {
						file = newFile("");
						InputStream in = activity.getContentResolver().openInputStream(data.getData());
						OutputStream out = new FileOutputStream(file);
						byte[] buffer = new byte[8192];
						for (int n; (n = in.read(buffer)) > 0;) {
							out.write(buffer, 0, n);
						}
						out.close();
						in.close();
					}
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(file.getPath(), options);
					if (options.outWidth <= 0) {
						listener.onError("No image to read in " + file);
						return;
					}
					listener.onImageChosen(new ChosenImage(file.getPath()));
				} catch (Exception e) {
					listener.onError("Could not read the image: " + e);
				}
			}
		}).start();
	}

	private File newFile(String extension) {
		File folder = new File(Environment.getExternalStorageDirectory(), folderName);
		folder.mkdirs();
		return new File(folder, "IMG_" + System.currentTimeMillis() + extension);
	}
}
