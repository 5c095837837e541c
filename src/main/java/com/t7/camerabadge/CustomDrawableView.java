/*
 * Lets the user place a photo behind a circular badge frame by dragging, pinching and rotating it,
 * then renders the composite and saves a PNG crop of the badge. Everything is laid out on a
 * logical canvas 540 units wide whose height comes from 80% of the display, so it is scaled to
 * real pixels when drawn and touch input is divided back into logical units. matrix maps the
 * pre-rendered bitmapBackground onto that canvas, and the touch handler edits it. generateBadge
 * renders at twice the logical size and switches onDraw to the result until backToEdit is called.
 */
package com.t7.camerabadge;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CustomDrawableView extends View {
	public String badgeResultPath;
	public Bitmap bitmapResult,badgeResult;
	private Canvas cvBackground, cvTop;
	private boolean onResultView;
	public Drawable background, badge;
	private int  realScreenW, realScreenH;
	private int  screenH, screenW, backgroundW, backgroundH;
	private int  cenX, cenY, badgeW, badgeH;
	public int backgroundColor;
	public float scaleBadge;
	private Bitmap bitmapBackground, bitmapTop;
	/**
	 * Real pixels per logical unit, with both axes kept equal. For a 1080x1920 display both are
	 * 2.0, realScreenH is 1536 and the logical height becomes 768.
	 */
	private float scaleValueX, scaleValueY;
	/**
	 * Maps bitmapBackground into logical canvas coordinates; savedMatrix holds its value at the
	 * start of a gesture so each move is applied to that snapshot rather than stacked on the last
	 * move.
	 */
	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	private Context context;

	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	private int mode = NONE;

	private PointF start = new PointF();
	private PointF mid = new PointF();
	private float oldDist = 1f;
	private float oldRotation = 0;
	private float newRot = 0;
	/**
	 * Pointer coordinates recorded at the last second-finger press, and null again after DOWN or
	 * any UP; rotation is only applied while it is non-null.
	 */
	private float[] lastEvent = null;

	public CustomDrawableView(Context context, AttributeSet attr) {
		super(context, attr);
		this.context = context;
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		realScreenW = display.getWidth();
		realScreenH = (int) (display.getHeight() * 0.8f);
		
		screenW = 540; 
		screenH = 960;
		scaleValueX = 1.0f * realScreenW/screenW;
		scaleValueY = scaleValueX;
		screenH = (int) (realScreenH/scaleValueY);
		
		cenX = screenW / 2;
		cenY = screenH / 2;
		badgeW = 350;
		badgeH = 350;
		scaleBadge=1.25f;
		backgroundColor = Color.BLACK;

		badge = getResources().getDrawable(R.drawable.badge1);
		background = getResources().getDrawable(R.drawable.camera_big);
		backgroundW = background.getIntrinsicWidth();
		backgroundH = background.getIntrinsicHeight();

		background.setBounds(0, 0, backgroundW, backgroundH);
		bitmapBackground = Bitmap.createBitmap(backgroundW, backgroundH,
				Bitmap.Config.ARGB_8888);
		cvBackground = new Canvas(bitmapBackground);
		background.draw(cvBackground);

		matrix.reset();
		// Shrinks the background to fit the width, then the height if it is still too tall. The
		// second postScale multiplies with the first, and the centring translate is added last so
		// it is not scaled.
		if (backgroundW > screenW) {
			matrix.postScale(1.0f * screenW / backgroundW, 1.0f * screenW
					/ backgroundW);
			backgroundH = backgroundH * screenW / backgroundW;
			backgroundW = screenW;
		}
		if (backgroundH > screenH) {
			matrix.postScale(1.0f * screenH / backgroundH, 1.0f * screenH
					/ backgroundH);
			backgroundW = backgroundW * screenH / backgroundH;
			backgroundH = screenH;
		}

		float desX = cenX - backgroundW / 2;
		float desY = cenY - backgroundH / 2;
		matrix.postTranslate(desX, desY);
		bitmapTop = Bitmap.createBitmap(screenW, screenH, Bitmap.Config.ARGB_8888);
		cvTop = new Canvas(bitmapTop);
		
		onResultView = false;
	}
	public Bitmap generateBadge(){
		// Renders at twice the logical size, so every logical position and size below is doubled.
		bitmapResult=Bitmap.createBitmap(screenW*2, screenH*2, Bitmap.Config.ARGB_8888);
		// The crop is square and sized from badgeW only, twice the scaled half-width of the badge.
		// At scaleBadge 1.25 that is (int)875.0 = 875 pixels, with xLeft = 540 - 437.5 truncated
		// to 102.
		badgeResult=Bitmap.createBitmap((int)(badgeW*scaleBadge*2), (int)(badgeW*scaleBadge*2), Bitmap.Config.ARGB_8888);
		int xLeft=(int)(cenX*2-badgeW*scaleBadge);
		int yTop=(int)(cenY*2-badgeW*scaleBadge);
		
		int w=badgeResult.getWidth();
		int h=badgeResult.getHeight();
		
		Canvas cv = new Canvas(bitmapResult);
		cv.drawColor(backgroundColor);
		
		Matrix m = new Matrix(matrix);
		m.postScale(2.0f, 2.0f);
		cv.drawBitmap(bitmapBackground, m, null);
		
		// The photo keeps full alpha within 78% of the scaled half-width and fades to zero over
		// the next 2%. At scaleBadge 1.25 the rim runs from 341.25 to 350, so a pixel at distance
		// 345 gets alpha (1 - 3.75/8.75) * 255, which is 145.
		double FADE_RATIO=0.02;
		double edgeR=badgeW*scaleBadge*(0.8f-FADE_RATIO);
		double fadeLength=badgeW*scaleBadge*FADE_RATIO;
		
		// clear everything outside the badge circle and fade alpha across its rim
		for(int x=0;x<screenW*2;x++)
			for(int y=0;y<screenH*2;y++){
				if(distance(x, y, cenX*2, cenY*2)>badgeW*scaleBadge*0.8f){
					bitmapResult.setPixel(x, y, 0);
				}
				else if(distance(x, y, cenX*2, cenY*2)>=edgeR){
					int color = bitmapResult.getPixel(x, y);
					int red = Color.red(color);
					int green = Color.green(color);
					int blue = Color.blue(color);
					int alpha = (int)((1-(distance(x, y, cenX*2, cenY*2)-edgeR)/fadeLength)*255);
					bitmapResult.setPixel(x, y, Color.argb(alpha, red, green, blue));
				}
			}
		// The badge is drawn after the alpha pass so its own pixels are not faded or cleared.
		badge.setBounds(cenX*2 - (int) (badgeW * scaleBadge) , 
				cenY*2 - (int) (badgeH * scaleBadge),
				cenX*2 + (int) (badgeW * scaleBadge) , 
				cenY*2 + (int) (badgeH * scaleBadge) );
		badge.draw(cv);
		for(int x=0;x<w;x++)
			for(int y=0;y<h;y++){
				// Crop pixels that fall outside bitmapResult are skipped and keep the new bitmap's
				// initial pixels.
				if(x+xLeft<0||x+xLeft>=screenW*2)
					continue;
				if(y+yTop<0||y+yTop>=screenH*2)
					continue;
				badgeResult.setPixel(x, y, bitmapResult.getPixel(x+xLeft, y+yTop));
			}
		storeImage(badgeResult);
		onResultView = true;
		// The full double-size composite is returned, while only the square crop is written to
		// storage.
		return bitmapResult;
	}
	float distance(int x,int y,int x2,int y2){
		return (float)(Math.sqrt((x-x2)*(x-x2)+(y-y2)*(y-y2)));
	}
	public void backToEdit(){
		onResultView = false;
		this.invalidate();
	}
	public void loadBackground(String filePath) {
		Drawable loaded = Drawable.createFromPath(filePath);
		// A missing or undecodable file keeps the current background.
		if (loaded == null)
			return;
		background = loaded;
		// Loaded images are enlarged threefold, and each side is then capped at 2000 with the
		// aspect ratio kept; 800x600 becomes 2400x1800 and then 2000x1500. The screen fit below
		// then scales that bitmap down.
		backgroundW = background.getIntrinsicWidth()*3;
		backgroundH = background.getIntrinsicHeight()*3;
		if(backgroundW>2000){
			backgroundH=backgroundH*2000/backgroundW;
			backgroundW=2000;
		}
		if(backgroundH>2000){
			backgroundW=backgroundW*2000/backgroundH;
			backgroundH=2000;
		}
		Log.d("T7", backgroundW+" "+backgroundH+" "+scaleValueX+" "+scaleValueY);
		background.setBounds(0, 0, backgroundW, backgroundH);
		bitmapBackground = Bitmap.createBitmap(backgroundW, backgroundH,
				Bitmap.Config.ARGB_8888);
		cvBackground = new Canvas(bitmapBackground);
		background.draw(cvBackground);

		matrix.reset();
		if (backgroundW > screenW) {
			matrix.postScale(1.0f * screenW / backgroundW, 1.0f * screenW
					/ backgroundW);
			backgroundH = backgroundH * screenW / backgroundW;
			backgroundW = screenW;
		}
		if (backgroundH > screenH) {
			matrix.postScale(1.0f * screenH / backgroundH, 1.0f * screenH
					/ backgroundH);
			backgroundW = backgroundW * screenH / backgroundH;
			backgroundH = screenH;
		}

		float desX = cenX - backgroundW / 2;
		float desY = cenY - backgroundH / 2;
		matrix.postTranslate(desX, desY);
	}
	public  void resetDrawBoard() {
		scaleBadge=1;
		backgroundColor = Color.BLACK;
		// Paints over the stored background bitmap itself, so the photo is erased rather than just
		// hidden, and the identity matrix puts that bitmap back at the origin.
		cvBackground.drawColor(backgroundColor);
		matrix.reset();
		onResultView = false;
	}
	@Override
	protected void onDraw(Canvas canvas) {
		if(!onResultView){
			// Drawing happens in logical units on bitmapTop, which the scaled canvas maps onto the
			// real screen.
			canvas.scale(scaleValueX, scaleValueY);
			canvas.drawColor(backgroundColor);
			cvTop.drawColor(backgroundColor);
			cvTop.drawBitmap(bitmapBackground, matrix, null);
			badge.setBounds( cenX - (int) (badgeW * scaleBadge / 2) , 
					cenY - (int) (badgeH * scaleBadge / 2),
					cenX + (int) (badgeW * scaleBadge / 2) , 
					cenY + (int) (badgeH * scaleBadge / 2) );

			badge.draw(cvTop);
			canvas.drawBitmap(bitmapTop, 0, 0, null);
		}
		else{
			// Half the scale because bitmapResult is twice the logical size.
			canvas.scale(scaleValueX/2, scaleValueY/2);
			canvas.drawColor(backgroundColor);
			canvas.drawBitmap(bitmapResult, 0, 0, null);
		}
	}

	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		// Distance is returned in logical units so the 10-unit threshold and the zoom ratio are
		// independent of display density.
		x/=scaleValueX;
		float y = event.getY(0) - event.getY(1);
		y/=scaleValueY;
		return (float) Math.sqrt(x * x + y * y);
	}

	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2/scaleValueX, y / 2/scaleValueY);
	}

	private float rotation(MotionEvent event) {
		double delta_x = (event.getX(0) - event.getX(1));
		double delta_y = (event.getY(0) - event.getY(1));
		// The angle uses raw pixels; because both scale factors are equal, the angle is the same
		// as in logical units.
		double radians = Math.atan2(delta_y, delta_x);
		return (float) Math.toDegrees(radians);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(onResultView)
			return false;
		
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			mode = DRAG;
			lastEvent = null;
			break;
		// A third finger also arrives here, which resets oldDist, mid and oldRotation from
		// pointers 0 and 1, so rotation is measured from that moment.
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			// Fingers closer than 10 logical units do not start a zoom, which avoids dividing by a
			// near-zero distance.
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				midPoint(mid, event);
				mode = ZOOM;
			}
			lastEvent = new float[4];
			lastEvent[0] = event.getX(0);
			lastEvent[1] = event.getX(1);
			lastEvent[2] = event.getY(0);
			lastEvent[3] = event.getY(1);
			oldRotation = rotation(event);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			// Lifting any finger ends the gesture; after that, moves do nothing until a fresh
			// ACTION_DOWN starts a drag.
			mode = NONE;
			lastEvent = null;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				matrix.set(savedMatrix);
				// The finger moves in real pixels; the matrix works in logical units.
				float translateX = (event.getX() - start.x) / scaleValueX;
				float translateY = (event.getY() - start.y) / scaleValueY;
				matrix.postTranslate(translateX, translateY);
			} else if (mode == ZOOM) {
				float newDist = spacing(event);
				if (newDist > 10f) {
					matrix.set(savedMatrix);
					// The ratio is taken against the distance when the gesture started and applied
					// to savedMatrix, so the scale does not compound with each move.
					float scale = newDist / oldDist;
					matrix.postScale(scale, scale, mid.x, mid.y);
				}
				if (lastEvent != null && event.getPointerCount() == 3) {
					newRot = rotation(event);
					float r = newRot - oldRotation;
					
					float[] values = new float[9];
					matrix.getValues(values);
					// The pivot is the translation plus half the fitted background size times the
					// x scale, which places it roughly at the image centre and ignores any earlier
					// rotation.
					float tx = values[2];
					float ty = values[5];
					float sx = values[0];
					float xc = (backgroundW / 2) * sx;
					float yc = (backgroundH / 2) * sx;
					matrix.postRotate(r, tx + xc, ty + yc);
				}
			}
			invalidate();
			break;
		}
		return true;
	}
	/**
	 * Returns the saved file's absolute path, or null when the directory cannot be created or the
	 * write fails.
	 */
	private String storeImage(Bitmap imageData) {
		String filePath=null;
		File pictureFile = getOutputMediaFile();
		if (pictureFile == null) {
			Log.d("CameraBadge",
					"Error creating media file, check storage permissions: ");
			return filePath;
		}
		try {
			FileOutputStream fos = new FileOutputStream(pictureFile);
			imageData.compress(Bitmap.CompressFormat.PNG,100, fos);
			fos.close();
			filePath=pictureFile.getAbsolutePath();
		} catch (FileNotFoundException e) {
			Log.d("CameraBadge","File not found: " + e.getMessage());
		} catch (IOException e) {
			Log.d("CameraBadge","Error accessing file: " + e.getMessage());
		}
		return filePath;
	}
	
	private File getOutputMediaFile() {
		File mediaStorageDir = new File(Environment.getExternalStorageDirectory()+ "/Camera Badge");
		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				return null;
			}
		}
		// The timestamp only goes down to seconds, so two saves within the same second use the
		// same name and the second one overwrites the first.
		String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmmss").format(new Date());
		String mImageName = "Badge_" + timeStamp + ".png";
		File mediaFile = new File(mediaStorageDir.getPath() + File.separator + mImageName);
		return mediaFile;
	}
}
