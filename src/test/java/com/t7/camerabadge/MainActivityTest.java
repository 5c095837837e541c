/*
 * Robolectric tests that drive MainActivity by clicking its views, sending touch events, answering
 * its dialogs and delivering activity results, then check the CustomDrawableView board's fields,
 * its drawn pixels and the files written under external storage. setUp builds a fresh, resumed
 * activity before each test and routes AsyncTask work to a paused executor. Because of that,
 * generate() must run the executor and then idle the main looper before any result can be checked.
 * The image chooser reports from its own thread, so every test that picks or captures a picture
 * calls awaitChooser() after delivering the result. The first group of tests follows user actions;
 * the second covers geometry, error paths and timing.
 */
package com.t7.camerabadge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.kbeanie.imagechooser.api.ChooserType;
import com.meetme.android.horizontallistview.HorizontalListView;
import com.t7.camerabadge.data.AppData;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.android.util.concurrent.PausedExecutorService;

/**
 * NATIVE graphics mode makes View.draw and Bitmap pixels real; the pixel checks in the drag,
 * reset, generate and loading tests depend on it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private CustomDrawableView board;
	/**
	 * Once setUp passes it to ShadowPausedAsyncTask, AsyncTask background work queues here and
	 * does not run until runAll(), which generate() calls.
	 */
	private final PausedExecutorService executor = new PausedExecutorService();

	@Before
	public void setUp() {
		// Installed before the activity is built, so that any task the activity starts, even while
		// it is being created, waits on the paused executor.
		ShadowPausedAsyncTask.overrideExecutor(executor);
		// setup() runs create, start, postCreate, resume and visible, so the views are laid out
		// and have a size; draw() needs this to create its bitmap.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		// Most tests read the board's fields directly (background, badge, scaleBadge,
		// backgroundColor, badgeResult) instead of inspecting pixels.
		board = (CustomDrawableView) activity.findViewById(R.id.drawBoard);
	}

	// What the user does, one test each, driven through the app

	@Test
	public void startShowsCameraAndFirstBadgeOnBlackWithPanelsClosed() {
		// The shadow records the resource a drawable was loaded from, so the picture is identified
		// without comparing pixels.
		assertEquals(R.drawable.camera_big, shadowOf(board.background).getCreatedFromResId());
		assertEquals(R.drawable.badge1, shadowOf(board.badge).getCreatedFromResId());
		assertEquals(1.25f, board.scaleBadge, 0f);
		assertEquals(Color.BLACK, board.backgroundColor);
		// Joining the three labels with spaces checks their texts and their order in one
		// assertion.
		assertEquals("Badge Background Generate", text(R.id.optBadge) + " " + text(R.id.optBackground) + " " + text(R.id.optGenerate));
		assertVisible(R.id.main_panel);
		assertGone(R.id.panel1, R.id.panel2, R.id.result_panel);
	}

	@Test
	public void badgeAndBackgroundOpenTheirPanelOneAtATimeAndCloseOnSecondTap() {
		// The order matters: Background replaces an open Badge panel, a second tap on the same
		// option closes it, and the check then runs the other way round.
		click(R.id.optBadge);
		assertVisible(R.id.panel1);
		click(R.id.optBackground);
		assertVisible(R.id.panel2);
		assertGone(R.id.panel1);
		click(R.id.optBackground);
		assertGone(R.id.panel1, R.id.panel2);
		click(R.id.optBadge);
		assertVisible(R.id.panel1);
		assertGone(R.id.panel2);
		click(R.id.optBadge);
		assertGone(R.id.panel1, R.id.panel2);
	}

	@Test
	public void tappingABadgeDrawsThatBadge() {
		click(R.id.optBadge);
		// Lets pending layout run, so the list's children have left edges and widths before they
		// are read.
		ShadowLooper.idleMainLooper();
		HorizontalListView list = (HorizontalListView) activity.findViewById(R.id.badgeListView);
		// Child 1 is the second badge, which is why badge2 is expected; the loop below pins index
		// i to resource badge(i+1).
		View item = list.getChildAt(1);
		// x is the item's horizontal centre in list coordinates, which is right while the list is
		// not scrolled; y is half the item's height.
		tap(list, item.getLeft() + item.getWidth() / 2, item.getHeight() / 2);
		assertEquals(R.drawable.badge2, shadowOf(board.badge).getCreatedFromResId());
		assertTrue(item.isSelected());
		for (int i = 0; i < AppData.badgeIDList.length; i++) {
			assertEquals("badge" + (i + 1), activity.getResources().getResourceEntryName(AppData.badgeIDList[i]));
		}
	}

	@Test
	public void sizeBarScalesTheBadge() {
		((SeekBar) activity.findViewById(R.id.badgeSizeBar)).setProgress(100);
		// The tolerance absorbs float rounding in the activity's conversion from progress to
		// scale.
		assertEquals(2.0f, board.scaleBadge, 1e-6f);
	}

	@Test
	public void chosenColourBecomesTheBoardColour() {
		// Set before the dialog opens, so the bars must start from the board's colour: the blue
		// bar shows 30.
		board.backgroundColor = Color.rgb(10, 20, 30);
		click(R.id.optBackgroundColor);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		List<SeekBar> bars = new ArrayList<SeekBar>();
		// The bars come back in layout order, which is red, green, blue.
		findSeekBars(dialog.getWindow().getDecorView(), bars);
		assertEquals(30, bars.get(2).getProgress());
		// Only red changes, so the expected colour is rgb(200, 20, 30), with green 20 and blue 30
		// kept from the start.
		bars.get(0).setProgress(200);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(Color.rgb(200, 20, 30), board.backgroundColor);
	}

	@Test
	public void galleryImageBecomesTheBackground() throws Exception {
		click(R.id.optBackgroundGallery);
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, started.intent.getAction());
		File picked = writeImage(new File(activity.getCacheDir(), "picked.png"), 40, 20, Color.RED);
		// Delivered as a file URI, which the chooser copies into its folder before reporting.
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		awaitChooser();
		assertEquals(40, board.background.getIntrinsicWidth());
		// Exactly one file, the chooser's copy, is expected in the Temp folder.
		assertEquals(1, new File(Environment.getExternalStorageDirectory(), "Camera Badge/Temp").list().length);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void cameraPictureBecomesTheBackground() throws Exception {
		click(R.id.optBackgroundCamera);
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
		// The chooser asked for the photo at this URI, so the test writes the image there itself,
		// as a camera app would.
		Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		writeImage(new File(output.getPath()), 30, 60, Color.GREEN);
		// Null data, as a capture result gives when EXTRA_OUTPUT was set; the picture is found
		// only through the saved path.
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
		awaitChooser();
		assertEquals(30, board.background.getIntrinsicWidth());
	}

	@Test
	public void capturedPictureLoadsAfterTheActivityIsRecreated() throws Exception {
		click(R.id.optBackgroundCamera);
		Uri output = shadowOf(activity).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		writeImage(new File(output.getPath()), 30, 60, Color.GREEN);
		Bundle state = new Bundle();
		// The path chosen for the capture must survive the saved state, or the new activity would
		// not know which file to load.
		controller.saveInstanceState(state);
		// Android delivers the result to the new activity after it is restored and before it resumes.
		controller = Robolectric.buildActivity(MainActivity.class).create(state).start().restoreInstanceState(state).postCreate(state);
		activity = controller.get();
		// Called directly on the new activity, because receiveResult on the shadow would target
		// the old one.
		activity.onActivityResult(ChooserType.REQUEST_CAPTURE_PICTURE, Activity.RESULT_OK, null);
		controller.resume().visible();
		awaitChooser();
		// No toast means the chooser reported no error.
		assertNull(ShadowToast.getTextOfLatestToast());
		// The board is looked up again: the field still points at the old activity's view.
		assertEquals(30, ((CustomDrawableView) activity.findViewById(R.id.drawBoard)).background.getIntrinsicWidth());
	}

	@Test
	public void resetClearsScaleColourAndPicture() {
		board.scaleBadge = 2;
		board.backgroundColor = Color.RED;
		click(R.id.optBackgroundReset);
		// Reset sets the scale to 1, not the 1.25 the app starts with.
		assertEquals(1f, board.scaleBadge, 0f);
		assertEquals(Color.BLACK, board.backgroundColor);
		// The picture's bitmap is cleared and drawn from the board's corner again.
		assertEquals(Color.BLACK, draw(board).getPixel(2, 2));
	}

	@Test
	public void dragMovesTheBackgroundButNotOnTheResultView() {
		// A transparent badge leaves only the picture in the drawn pixels, so its edge can be
		// found.
		board.badge = new ColorDrawable(Color.TRANSPARENT);
		Bitmap before = draw(board);
		// Every event shares one timestamp; the finger moves 50 right and 30 down, which is why
		// the second scan runs 30 rows lower.
		long now = SystemClock.uptimeMillis();
		board.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
		board.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 150, 130, 0));
		board.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 150, 130, 0));
		Bitmap after = draw(board);
		// The picture follows the finger on this 320-pixel-wide display: its left edge moves 50 pixels.
		int y = board.getHeight() / 2, x0 = 0, x1 = 0;
		while (before.getPixel(x0, y) != Color.rgb(74, 144, 194)) x0++;
		while (after.getPixel(x1, y + 30) != Color.rgb(74, 144, 194)) x1++;
		// One pixel of tolerance for rounding when the shifted picture is drawn.
		assertEquals(x0 + 50, x1, 1);
		// After generate the result view is showing, and the board must no longer take touches, so
		// DOWN is not handled.
		generate();
		assertFalse(board.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0)));
	}

	@Test
	public void generateShowsResultAndSavesThePng() {
		// The badge panel is opened first so that the test can check generating closes it.
		click(R.id.optBadge);
		generate();
		assertVisible(R.id.result_panel);
		assertGone(R.id.main_panel, R.id.panel1);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Reads the first entry and assumes the folder holds only this file.
		File file = new File(Environment.getExternalStorageDirectory(), "Camera Badge").listFiles()[0];
		// The name is checked as Badge_, eight digits, an underscore, six digits and .png; it is
		// also the failure message.
		assertTrue(file.getName(), file.getName().matches("Badge_\\d{8}_\\d{6}\\.png"));
		Bitmap saved = BitmapFactory.decodeFile(file.getPath());
		// PNG is lossless, so the saved file must match the in-memory badgeResult in width and in
		// its centre pixel.
		assertEquals(board.badgeResult.getWidth(), saved.getWidth());
		int c = saved.getWidth() / 2;
		assertEquals(board.badgeResult.getPixel(c, c), saved.getPixel(c, c));
	}

	@Test
	public void backReturnsToEditing() {
		generate();
		click(R.id.optResultBack);
		assertVisible(R.id.main_panel);
		assertGone(R.id.result_panel);
		long now = SystemClock.uptimeMillis();
		// True means the board handles touches again once the editing panel is back.
		assertTrue(board.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0)));
	}

	@Test
	public void shareUploadsTheBadge() {
		generate();
		// With the SimpleFacebook stub, login succeeds at once and a photo holding an image is
		// published, so the success toast follows.
		click(R.id.optResultShareFacebook);
		assertEquals("Badge uploaded to Facebook successfully", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void backKeyClosesPanelThenExitsOnSecondPress() {
		click(R.id.optBackground);
		// The first press only closes the open panel, with no toast.
		activity.onBackPressed();
		assertGone(R.id.panel2);
		assertNull(ShadowToast.getTextOfLatestToast());
		activity.onBackPressed();
		// The second press arms the exit and warns; the activity keeps running until the third.
		assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	// Rules, branches and error paths beneath them

	@Test
	public void generatedBadgeIsARoundCropWithAFadedRim() {
		// A transparent badge leaves only the picture and background in the result.
		board.badge = new ColorDrawable(Color.TRANSPARENT);
		Bitmap result = board.generateBadge();
		int cx = result.getWidth() / 2;
		int cy = result.getHeight() / 2;
		// The circle's radius is 0.8 * 350 * 1.25 = 350, its rim fades from 341.25 outwards.
		assertEquals(0, Color.alpha(result.getPixel(cx + 355, cy)));
		int rim = Color.alpha(result.getPixel(cx + 345, cy));
		assertTrue("rim alpha " + rim, rim > 0 && rim < 255);
		// 335 is inside the rim, where the board's black background shows around the picture.
		assertEquals(Color.BLACK, result.getPixel(cx + 335, cy));
		// The centre shows the default picture's colour, the same colour the drag test searches
		// for.
		assertEquals(Color.rgb(74, 144, 194), result.getPixel(cx, cy));
		// 875 is the circle's diameter plus a margin: 350 * 2 * 1.25.
		assertEquals(875, board.badgeResult.getWidth());
		// badgeResult is centred on the same circle; 437 is 875 / 2 rounded down, so the same
		// offset from each centre gives the same pixel.
		assertEquals(result.getPixel(cx - 100, cy - 50), board.badgeResult.getPixel(437 - 100, 437 - 50));
		// Its corner lies outside the circle and is transparent.
		assertEquals(0, Color.alpha(board.badgeResult.getPixel(0, 0)));
	}

	@Test
	public void loadedImageIsTripledClampedAndFitted() throws Exception {
		board.badge = new ColorDrawable(Color.TRANSPARENT);
		// 20x10 is drawn 60x30, 120x60 in the doubled result.
		board.loadBackground(writeImage(new File(activity.getCacheDir(), "small.png"), 20, 10, Color.RED).getPath());
		Bitmap result = board.generateBadge();
		int cx = result.getWidth() / 2;
		int cy = result.getHeight() / 2;
		// The picture is 120 wide in the result, so it reaches 60 either side of the centre: 55 is
		// red, 65 is black.
		assertEquals(Color.RED, result.getPixel(cx + 55, cy));
		assertEquals(Color.BLACK, result.getPixel(cx + 65, cy));
		// 1000x500 is clamped to 2000x1000, then fitted to the board's width: 540x270.
		board.loadBackground(writeImage(new File(activity.getCacheDir(), "big.png"), 1000, 500, Color.RED).getPath());
		result = board.generateBadge();
		// 540x270 becomes 1080x540 in the result, 270 either side vertically: 265 is red, 275 is
		// black.
		assertEquals(Color.RED, result.getPixel(cx, cy + 265));
		assertEquals(Color.BLACK, result.getPixel(cx, cy + 275));
		// A path with no image keeps the picture there was.
		Object picture = board.background;
		// The missing path must leave the same drawable object, not just an equal one.
		board.loadBackground("/no/such/image.png");
		assertEquals(picture, board.background);
	}

	@Test
	public void cancelledPickHidesProgressAndChooserErrorIsToasted() throws Exception {
		click(R.id.optBackgroundGallery);
		Dialog progress = ShadowDialog.getLatestDialog();
		// Choosing shows a progress dialog at once, before any result arrives.
		assertTrue(progress.isShowing());
		Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(picker, Activity.RESULT_CANCELED, null);
		// A cancelled pick must hide it, since no chooser report will ever come.
		assertFalse(progress.isShowing());

		click(R.id.optBackgroundGallery);
		picker = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The URI names no file, so the chooser fails reading it and reports an error instead of
		// an image.
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("/no/such/image.png"))));
		awaitChooser();
		assertNotNull(ShadowToast.getTextOfLatestToast());
		assertFalse(progress.isShowing());
		// The error leaves the starting picture in place.
		assertEquals(R.drawable.camera_big, shadowOf(board.background).getCreatedFromResId());

		// With no app to take the request, choose() throws: neither option may leave the screen blocked.
		shadowOf(activity.getApplication()).checkActivities(true);
		click(R.id.optBackgroundGallery);
		assertFalse(progress.isShowing());
		click(R.id.optBackgroundCamera);
		assertFalse(progress.isShowing());
	}

	@Test
	public void shareBeforeGeneratingFailsAndHidesProgress() {
		click(R.id.optResultShareFacebook);
		// Nothing was generated, so the stub publish fails with no image; no toast appears and the
		// progress dialog is hidden.
		assertNull(ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void backKeyExitIsDisarmedAfterTwoSeconds() {
		activity.onBackPressed();
		// Advancing the looper clock 2000 ms runs the delayed reset, so the next press arms the
		// exit again instead of finishing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
	}

	// Helpers

	private void click(int id) {
		// performClick calls the click listener directly, with no touch events.
		activity.findViewById(id).performClick();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private void assertVisible(int id) {
		assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
	}

	private void assertGone(int... ids) {
		for (int id : ids) {
			assertEquals(View.GONE, activity.findViewById(id).getVisibility());
		}
	}

	/**
	 * DOWN and then UP 50 ms later at one point, which a GestureDetector reads as a single tap,
	 * not a scroll or a long press.
	 */
	private void tap(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/**
	 * Depth-first in child order, so the list follows the layout's order of bars.
	 */
	private void findSeekBars(View view, List<SeekBar> bars) {
		if (view instanceof SeekBar) {
			bars.add((SeekBar) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				findSeekBars(((ViewGroup) view).getChildAt(i), bars);
			}
		}
	}

	/**
	 * The quality argument is ignored for PNG, which is lossless, so pixels read back exactly;
	 * mkdirs creates folders such as the chooser's.
	 */
	private static File writeImage(File file, int width, int height, int color) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/**
	 * Draws at the view's current size, so the view must already be laid out; a zero width or
	 * height makes createBitmap throw.
	 */
	private static Bitmap draw(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** The chooser reports from its own thread: waits, bounded, for its post to the main looper. */
	private static void awaitChooser() throws InterruptedException {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// The first idle runs whatever is already posted; the loop then waits up to 500 * 10 ms =
		// 5 s while the looper stays idle, that is, until the chooser's thread posts; the last
		// idle runs that post.
		looper.idle();
		for (int i = 0; i < 500 && looper.isIdle(); i++) {
			Thread.sleep(10);
		}
		looper.idle();
	}

	private void generate() {
		click(R.id.optGenerate);
		// runAll runs the background half of the generate task; the idle then runs the work it
		// posts back to the main looper.
		executor.runAll();
		ShadowLooper.idleMainLooper();
	}
}
