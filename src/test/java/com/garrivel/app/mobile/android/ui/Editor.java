package com.garrivel.app.mobile.android.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;

import local.media.MediaStoreStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Test helper: the editor as a user reaches it, with a photo in the device's media store. */
final class Editor {
	static MediaStoreStandIn store() {
		return Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
	}

	static Uri photo(int width, int height) {
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		return Uri.parse(MediaStore.Images.Media.insertImage(cr, bm, "photo", null));
	}

	/** The camera's part: a width x height JPEG written where it was told to. */
	static void cameraWrites(File photo, int width, int height) throws IOException {
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	static Footsteps open(Uri photo) {
		Intent intent = new Intent().putExtra("uristring", photo.toString());
		Footsteps f = Robolectric.buildActivity(Footsteps.class, intent).setup().get();
		idle(600);
		return f;
	}

	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The window's state of its options panel. */
	private static Object panel(Activity activity) {
		return ReflectionHelpers.callInstanceMethod(activity.getWindow(), "getPanelState",
				ClassParameter.from(int.class, Window.FEATURE_OPTIONS_PANEL), ClassParameter.from(boolean.class, true));
	}

	private static boolean menuIsOpen(Activity activity) {
		return (Boolean) ReflectionHelpers.getField(panel(activity), "isOpen");
	}

	/** The options menu as it stands open on the screen. */
	static Menu openMenu(Activity activity) {
		assertTrue("the options menu is open", menuIsOpen(activity));
		return ReflectionHelpers.getField(panel(activity), "menu");
	}

	private static void tap(Activity activity, float x, float y) {
		long now = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle(10);
	}

	/**
	 * A tap on the picture, to bring the menu back. Android 15 shows a closed panel menu again only
	 * once it is closed and rebuilt, so that is done first, as closeOptionsMenu and
	 * invalidateOptionsMenu do.
	 */
	static void reopenMenu(Activity activity) {
		activity.closeOptionsMenu();
		activity.invalidateOptionsMenu();
		idle(10);
		assertFalse(menuIsOpen(activity));
		tap(activity, 300, 450);
	}

	/** Picks a menu item by its title, as a user does. */
	static void choose(Activity activity, String title) {
		if (!menuIsOpen(activity)) reopenMenu(activity);
		Menu menu = openMenu(activity);
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (item.getTitle().toString().equals(title)) {
				menu.performIdentifierAction(item.getItemId(), 0);
				idle(10);
				return;
			}
		}
		throw new AssertionError("no menu item " + title);
	}

	/** Places the second sticker of the first pack on the picture, through the sticker chooser. */
	static Sticky addSticker(Activity activity) {
		choose(activity, "Add Sticker");
		ViewGroup container = container(activity);
		StickerSelection chooser = (StickerSelection) container.getChildAt(container.getChildCount() - 1);
		((Gallery) chooser.findViewById(R.id.themePack)).performItemClick(null, 0, 0);
		((GridView) chooser.findViewById(R.id.stickerGrid)).performItemClick(null, 1, 1);
		idle(100);
		return (Sticky) container.getChildAt(container.getChildCount() - 1);
	}

	/** Answers the dialog on the screen with one of its buttons. */
	static void answer(int button) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
		idle(10);
	}

	static Bitmap shown(Activity activity) {
		return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.insertPhotoView)).getDrawable()).getBitmap();
	}

	static ViewGroup container(Activity activity) {
		return (ViewGroup) activity.findViewById(R.id.mainContainer);
	}
}
