/*
 * Checks the Footsteps editor as a user drives it through the Editor helpers: opening a photo, the
 * options menu, saving, sharing, starting over, replacing the photo and adding frames. The field
 * initializer registers MediaStoreStandIn for each test. Photos inserted by Editor.photo and files
 * scanned after a save therefore show up in its rows and scanned lists. Editor.open builds the
 * activity with the photo's uri and idles the main looper for 600 ms, by which time the menu has
 * opened by itself.
 */
package com.garrivel.app.mobile.android.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;

import local.media.MediaStoreStandIn;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FootstepsTest {
	private final MediaStoreStandIn store = Editor.store();

	@Test
	public void photoIsDownSampledByLongerSideAndMenuOpensItself() {
		// Each case is width, height, expected width, expected height. The cases fit a
		// power-of-two sample size that brings the longer side to at most 500: 1000 halves to 500,
		// 2000 is quartered to 500, and 300 stays as it is.
		int[][] cases = { { 1000, 600, 500, 300 }, { 600, 2000, 150, 500 }, { 300, 200, 300, 200 } };
		for (int[] c : cases) {
			Bitmap shown = Editor.shown(Editor.open(Editor.photo(c[0], c[1])));
			assertEquals(c[2], shown.getWidth());
			assertEquals(c[3], shown.getHeight());
		}
		Footsteps f = Editor.open(Editor.photo(100, 100));
		// Eight items in a menu that opened without any tap.
		assertEquals(8, Editor.openMenu(f).size());
		f.closeOptionsMenu();
		// Once closed by hand, the menu must come back through reopenMenu's tap on the picture.
		Editor.reopenMenu(f);
		Editor.openMenu(f);
	}

	@Test
	public void saveWritesNextFreeFileWithoutTheAd() throws Exception {
		Footsteps f = Editor.open(Editor.photo(100, 100));
		File dir = new File(Environment.getExternalStorageDirectory(), "PixMash");
		// Expected names in save order: the first is zero-padded and later ones are not, so each
		// save has to find the next unused name.
		String[] names = { "PixMashImg000.png", "PixMashImg1.png", "PixMashImg2.png" };
		for (int i = 0; i < names.length; i++) {
			Editor.choose(f, "Save to SD");
			Bitmap saved = BitmapFactory.decodeFile(new File(dir, names[i]).getPath());
			// The saved picture has the size of the main container, not of the photo.
			assertEquals(Editor.container(f).getWidth(), saved.getWidth());
			assertEquals(Editor.container(f).getHeight(), saved.getHeight());
			assertEquals("the ad is left out", Color.BLACK, saved.getPixel(5, saved.getHeight() - 5));
			assertEquals("Saved to SD card", ShadowToast.getTextOfLatestToast());
			// The scan result comes back asynchronously, so this polls up to 100 times at 20 ms,
			// about 2 s, for the i-th scanned path before checking it.
			for (int wait = 0; wait < 100 && store.scanned.size() <= i; wait++) Thread.sleep(20);
			assertEquals(new File(dir, names[i]).getPath(), store.scanned.get(i));
		}
		// The ad is shown again once the saves are done.
		assertEquals(View.VISIBLE, f.findViewById(R.id.ad).getVisibility());
		// 1 + 2 × 3 = 7 rows: the opened photo's row plus two for each of the three saves.
		assertEquals(1 + 2 * names.length, store.rows.size());
	}

	@Test
	public void shareClosesChooserAndSendsPicture() {
		Footsteps f = Editor.open(Editor.photo(100, 100));
		Editor.choose(f, "Add Sticker");
		Editor.choose(f, "Share");
		// Back to 2 children, as before Add Sticker, so Share closed the open sticker chooser.
		assertEquals(2, Editor.container(f).getChildCount());
		Intent send = shadowOf(f).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/png", send.getType());
		assertEquals("Check out my PixMash!", send.getStringExtra("sms_body"));
		// The shared stream is row 1 of the media store, the row added after the opened photo's
		// row 0.
		assertEquals(store.rows.get(1), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void startOverAsksThenOpensTutorial() {
		Footsteps f = Editor.open(Editor.photo(100, 100));
		// The Back key raises the same Start Over question as the menu item; answering no keeps
		// the editor open.
		f.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("Start Over", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		Editor.answer(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(f.isFinishing());

		Editor.choose(f, "Start Over");
		Editor.answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(f.isFinishing());
		assertEquals(Tutorial.class.getName(), shadowOf(f).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void newPhotoFromEditorReplacesShownPhoto() throws Exception {
		Footsteps f = Editor.open(Editor.photo(100, 100));
		Editor.choose(f, "Take Photo");
		IntentForResult camera = shadowOf(f).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera is told where to write through EXTRA_OUTPUT. A 200x150 JPEG is written there
		// before RESULT_OK arrives, and the shown width of 200 proves the editor read that file.
		Editor.cameraWrites(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 200, 150);
		shadowOf(f).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertEquals(200, Editor.shown(f).getWidth());

		Editor.choose(f, "Pick Photo");
		IntentForResult chooser = shadowOf(f).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
		// A cancelled pick leaves the shown photo as it was.
		shadowOf(f).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
		assertEquals(200, Editor.shown(f).getWidth());
		shadowOf(f).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Editor.photo(120, 90)));
		assertEquals(120, Editor.shown(f).getWidth());
	}

	@Test
	public void photoTakenFromEditorArrivesAfterEditorIsRecreated() throws Exception {
		Intent intent = new Intent().putExtra("uristring", Editor.photo(100, 100).toString());
		ActivityController<Footsteps> editor = Robolectric.buildActivity(Footsteps.class, intent).setup();
		Editor.idle(600);
		Editor.choose(editor.get(), "Take Photo");
		// The camera file is tmpPhoto.jpg at a fixed place in external storage, so a recreated
		// editor can still find it when the result arrives with request code 1.
		Editor.cameraWrites(new File(Environment.getExternalStorageDirectory(), "tmpPhoto.jpg"), 200, 150);
		Footsteps f = editor.recreate().get();
		shadowOf(f).callOnActivityResult(1, Activity.RESULT_OK, null);
		assertEquals(200, Editor.shown(f).getWidth());
	}

	@Test
	public void frameIsLaidOverPhotoAndRemovedAfterAsking() {
		Footsteps f = Editor.open(Editor.photo(100, 100));
		Editor.choose(f, "Add Frame");
		// Children 0 and 1 belong to the editor itself, so the chooser opens at index 2.
		FrameSelection selection = (FrameSelection) Editor.container(f).getChildAt(2);
		Gallery packs = selection.findViewById(R.id.themePack);
		// Three packs; picking pack 1 fills the preview with one frame.
		assertEquals(3, packs.getAdapter().getCount());
		packs.performItemClick(null, 1, 1);
		Editor.idle(10);
		assertEquals(1, ((Gallery) selection.findViewById(R.id.framePreview)).getAdapter().getCount());
		selection.findViewById(R.id.okayButton).performClick();

		// OK places the frame at index 2 and an X button at 3, and the chooser is gone.
		assertEquals(4, Editor.container(f).getChildCount());
		ImageView frame = (ImageView) Editor.container(f).getChildAt(2);
		assertEquals(320, frame.getDrawable().getIntrinsicWidth());

		Editor.choose(f, "Add Frame");
		Editor.idle(100);
		((FrameSelection) Editor.container(f).getChildAt(4)).findViewById(R.id.okayButton).performClick();
		assertEquals(4, Editor.container(f).getChildCount());
		// The second chooser opens at index 4 and its OK reuses the frame view at 2, so the count
		// stays 4 and only the drawable changes, from 320 to 240 wide.
		assertEquals("the selected frame, not its neighbour", 240, frame.getDrawable().getIntrinsicWidth());
		Button x = (Button) Editor.container(f).getChildAt(3);
		// The X button removes the frame only after a yes; then frame and button both go, leaving
		// 2.
		x.performClick();
		Editor.answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(4, Editor.container(f).getChildCount());
		x.performClick();
		Editor.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(2, Editor.container(f).getChildCount());
	}
}
