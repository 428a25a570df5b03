/*
 * Checks stickers in the Footsteps editor: the chooser with its pack gallery and sticker grid, the
 * placed Sticky view and its corner buttons, text redraws and touch handling. Each test opens the
 * editor on a 100x100 photo. openPack brings up the chooser as the container's third child and
 * picks a pack. addWedge checks that the first pack holds two stickers, then places the second one
 * through Editor.addSticker. image reads the bitmap shown in the sticker's iv view, which is where
 * the size and pixel checks look.
 */
package com.garrivel.app.mobile.android.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;

import local.media.MediaStoreStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StickerTest {
	private final MediaStoreStandIn store = Editor.store();
	private final Footsteps f = Editor.open(Editor.photo(100, 100));
	private StickerSelection chooser;

	private GridView openPack(int pack) {
		Editor.choose(f, "Add Sticker");
		chooser = (StickerSelection) Editor.container(f).getChildAt(2);
		Gallery packs = chooser.findViewById(R.id.themePack);
		assertEquals(3, packs.getAdapter().getCount());
		packs.performItemClick(null, pack, pack);
		return chooser.findViewById(R.id.stickerGrid);
	}

	private Sticky addWedge() {
		assertEquals(2, openPack(0).getAdapter().getCount());
		return Editor.addSticker(f);
	}

	private static Bitmap image(Sticky s) {
		return ((BitmapDrawable) ((ImageView) s.findViewById(R.id.iv)).getDrawable()).getBitmap();
	}

	private static void touch(Sticky s, int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		s.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	@Test
	public void pickedThumbnailPlacesFullSizeStickerAtHalfSize() {
		// 80 is half the width of the full-size image behind the picked thumbnail.
		assertEquals(80, image(addWedge()).getWidth());
	}

	@Test
	public void marketEntryOpensMarketPage() {
		// The first entry of pack 2 is a market link: it starts a VIEW intent for the market host
		// and places no sticker at index 2.
		openPack(2).performItemClick(null, 0, 0);
		Intent market = shadowOf(f).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market.android.com", market.getData().getHost());
		assertFalse(Editor.container(f).getChildAt(2) instanceof Sticky);
	}

	@Test
	public void cancelButtonAndBackKeyCloseChooser() {
		openPack(1);
		chooser.findViewById(R.id.cancelStickerButton).performClick();
		assertEquals(2, Editor.container(f).getChildCount());
		openPack(1);
		f.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(2, Editor.container(f).getChildCount());
		// Back with the chooser open closes the chooser and does not raise the Start Over dialog.
		assertNull(ShadowAlertDialog.getLatestDialog());
	}

	@Test
	public void cornerButtonsRotateMirrorResizeAndClose() {
		Sticky s = addWedge();
		// Pixel 5,40 is read before mirroring. After the flip it appears at 74,40, since x maps to
		// width − 1 − x on the 80-wide bitmap: 80 − 1 − 5 = 74.
		int opaque = image(s).getPixel(5, 40);
		s.findViewById(R.id.mirror).performClick();
		assertNotEquals(opaque, image(s).getPixel(5, 40));
		assertEquals(opaque, image(s).getPixel(74, 40));

		// Each press grows the width by a factor of 1.25, 80 to 100 to 125 to 156 to 195, and the
		// fifth press goes back to 80.
		int[] widths = { 100, 125, 156, 195, 80 };
		for (int width : widths) {
			s.findViewById(R.id.resize).performClick();
			assertEquals(width, image(s).getWidth());
		}
		s.findViewById(R.id.rotate).performClick();
		// 113 ≈ 80 × √2, the width a square of side 80 takes when turned 45 degrees.
		assertEquals(113, image(s).getWidth(), 1);

		s.findViewById(R.id.close).performClick();
		assertEquals(2, Editor.container(f).getChildCount());
	}

	@Test
	public void textRedrawKeepsShownSizeAndLaterRotationTurnsWhatIsShown() {
		Sticky s = addWedge();
		s.findViewById(R.id.rotate).performClick();
		Editor.idle(100);
		View iv = s.findViewById(R.id.iv);
		((EditText) s.findViewById(R.id.text)).setText("Hi");
		// The click redraws the sticker with the text. The new bitmap matches the iv view's
		// current size within one pixel, rather than its unrotated size.
		s.performClick();
		assertEquals(iv.getWidth(), image(s).getWidth(), 1);
		assertEquals(iv.getHeight(), image(s).getHeight(), 1);

		int shown = image(s).getWidth();
		s.findViewById(R.id.rotate).performClick();
		// A rotation after the redraw starts from the shown width, so the result is that width
		// times √2, within 2 pixels.
		assertEquals(shown * Math.sqrt(2), image(s).getWidth(), 2);
	}

	@Test
	public void tapTogglesButtonsLongPressDragsOutsideTouchHides() {
		Sticky s = addWedge();
		View close = s.findViewById(R.id.close);
		// A first tap at 60,60 hides the corner buttons and a second tap shows them again.
		touch(s, MotionEvent.ACTION_DOWN, 60, 60);
		touch(s, MotionEvent.ACTION_UP, 60, 60);
		Editor.idle(10);
		assertEquals(View.GONE, close.getVisibility());
		touch(s, MotionEvent.ACTION_DOWN, 60, 60);
		touch(s, MotionEvent.ACTION_UP, 60, 60);
		Editor.idle(10);
		assertEquals(View.VISIBLE, close.getVisibility());

		// A press at 20,70 counts as outside the sticker and hides the buttons straight away.
		touch(s, MotionEvent.ACTION_DOWN, 20, 70);
		assertEquals(View.GONE, close.getVisibility());

		// Held for 1000 ms, the press becomes a long press. The move from 60,60 to 90,80 then
		// shifts the sticker by 30,20, from 50,50 to left 80 and top 70, with the buttons hidden.
		touch(s, MotionEvent.ACTION_DOWN, 60, 60);
		Editor.idle(1000);
		touch(s, MotionEvent.ACTION_MOVE, 90, 80);
		touch(s, MotionEvent.ACTION_UP, 90, 80);
		assertEquals(80, s.getBounds().left);
		assertEquals(70, s.getBounds().top);
		assertEquals(View.GONE, close.getVisibility());
	}
}
