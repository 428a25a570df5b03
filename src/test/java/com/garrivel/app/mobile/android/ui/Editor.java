package com.garrivel.app.mobile.android.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.garrivel.app.mobile.android.MediaStoreStandIn;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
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

	static Footsteps open(Uri photo) {
		Intent intent = new Intent().putExtra("uristring", photo.toString());
		Footsteps f = Robolectric.buildActivity(Footsteps.class, intent).setup().get();
		idle(600);
		return f;
	}

	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The options menu as it stands open on the screen. */
	static Menu openMenu(Activity activity) {
		Object panel = ReflectionHelpers.callInstanceMethod(activity.getWindow(), "getPanelState",
				ClassParameter.from(int.class, Window.FEATURE_OPTIONS_PANEL), ClassParameter.from(boolean.class, false));
		assertTrue("options menu is open", (Boolean) ReflectionHelpers.getField(panel, "isOpen"));
		return ReflectionHelpers.getField(panel, "menu");
	}

	static void choose(Activity activity, String title) {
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

	static Bitmap shown(Activity activity) {
		return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.insertPhotoView)).getDrawable()).getBitmap();
	}

	static ViewGroup container(Activity activity) {
		return (ViewGroup) activity.findViewById(R.id.mainContainer);
	}
}
