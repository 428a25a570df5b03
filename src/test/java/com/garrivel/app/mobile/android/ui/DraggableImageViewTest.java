/*
 * Checks DraggableImageView, built from an asset placed in a 50x40 box at 10,20. One test draws it
 * onto a 100x100 bitmap and probes pixels just inside and just outside that box. The other sends
 * touch events and reads getBounds, to see that the image moves by the drag distance only when the
 * press landed on it.
 */
package com.garrivel.app.mobile.android.ui;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DraggableImageViewTest {
	private final DraggableImageView view = new DraggableImageView(RuntimeEnvironment.getApplication(),
			"theme_packs/A/icon.png", 10, 20, 50, 40);

	private boolean touch(int action, int x, int y) {
		return view.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@Test
	public void assetIsScaledAndDrawnAtItsPlace() {
		Bitmap screen = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(screen));
		assertEquals(Color.TRANSPARENT, screen.getPixel(9, 19));
		// Covered pixels run from x 10 to 59 and y 20 to 59, which is Rect(10, 20, 60, 60): width
		// 50, height 40.
		assertNotEquals(Color.TRANSPARENT, screen.getPixel(10, 20));
		assertNotEquals(Color.TRANSPARENT, screen.getPixel(59, 59));
		assertEquals(Color.TRANSPARENT, screen.getPixel(60, 59));
		assertEquals(Color.TRANSPARENT, screen.getPixel(59, 60));
	}

	@Test
	public void dragMovesImageOnlyWhenStartedOnIt() {
		// 5,5 lies outside the bounds, so the press is refused and the following move changes
		// nothing.
		assertFalse(touch(MotionEvent.ACTION_DOWN, 5, 5));
		assertFalse(touch(MotionEvent.ACTION_MOVE, 30, 30));
		assertEquals(new Rect(10, 20, 60, 60), view.getBounds());

		assertTrue(touch(MotionEvent.ACTION_DOWN, 15, 25));
		// Dragging from 15,25 to 45,55 moves the image by 30,30, so Rect(10, 20, 60, 60) becomes
		// (40, 50, 90, 90).
		assertTrue(touch(MotionEvent.ACTION_MOVE, 45, 55));
		assertEquals(new Rect(40, 50, 90, 90), view.getBounds());
		touch(MotionEvent.ACTION_UP, 45, 55);
		// After UP a move no longer drags, even though 60,60 lies inside the new bounds.
		assertFalse(touch(MotionEvent.ACTION_MOVE, 60, 60));
		assertEquals(new Rect(40, 50, 90, 90), view.getBounds());
	}
}
