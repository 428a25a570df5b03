package com.garrivel.app.mobile.android.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageButton;

import local.media.MediaStoreStandIn;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class TutorialTest {
	private final MediaStoreStandIn store = Editor.store();

	/**
	 * Builds whatever activity the package manager names as the launcher entry, so the cast fails
	 * with ClassCastException if that is not Tutorial; setup() carries it through create, start
	 * and resume and makes it visible.
	 */
	private Tutorial launch() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> start = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
		return (Tutorial) Robolectric.buildActivity(start, launcher).setup().get();
	}

	@Test
	public void launcherShowsTakeAndPickButtons() throws Exception {
		Tutorial t = launch();
		for (int id : new int[] { R.id.takePhoto, R.id.pickPhoto }) {
			View button = t.findViewById(id);
			assertTrue(button instanceof ImageButton);
			assertTrue(button.isShown());
			// A positive width shows the layout was measured and the button takes space, which
			// isShown alone does not prove.
			assertTrue(button.getWidth() > 0);
		}
	}

	@Test
	public void takenPhotoGoesIntoStoreAndOpensEditor() throws Exception {
		Tutorial t = launch();
		t.findViewById(R.id.takePhoto).performClick();
		IntentForResult camera = shadowOf(t).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		assertEquals(0, camera.requestCode);
		File photo = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "tmpPhoto.jpg"), photo);
		Editor.cameraWrites(photo, 640, 480);

		shadowOf(t).receiveResult(camera.intent, Activity.RESULT_OK, null);

		Intent editor = shadowOf(t).getNextStartedActivity();
		assertEquals(Footsteps.class.getName(), editor.getComponent().getClassName());
		assertEquals(store.rows.get(0).toString(), editor.getStringExtra("uristring"));
		assertFalse(photo.exists());
		Footsteps f = Robolectric.buildActivity(Footsteps.class, editor).setup().get();
		assertEquals(640, Editor.shown(f).getWidth());
	}

	@Test
	public void takenPhotoArrivesAfterLauncherIsRecreated() throws Exception {
		ActivityController<Tutorial> launcher = Robolectric.buildActivity(Tutorial.class).setup();
		launcher.get().findViewById(R.id.takePhoto).performClick();
		Editor.cameraWrites(new File(Environment.getExternalStorageDirectory(), "tmpPhoto.jpg"), 64, 48);
		// recreate() destroys and rebuilds the activity after the click, so the camera result must
		// be handled by a fresh instance; callOnActivityResult is used because that instance has
		// no recorded started intent for receiveResult to match.
		Tutorial t = launcher.recreate().get();
		shadowOf(t).callOnActivityResult(0, Activity.RESULT_OK, null);
		assertEquals(store.rows.get(0).toString(), shadowOf(t).getNextStartedActivity().getStringExtra("uristring"));
	}

	@Test
	public void cancelledOrMissingPhotoStartsNothing() throws Exception {
		Tutorial t = launch();
		t.findViewById(R.id.takePhoto).performClick();
		IntentForResult camera = shadowOf(t).getNextStartedActivityForResult();
		// Emptied so the null check below sees only what the result itself started.
		shadowOf(t).clearNextStartedActivities();
		shadowOf(t).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(t).getNextStartedActivity());

		t.findViewById(R.id.takePhoto).performClick();
		camera = shadowOf(t).getNextStartedActivityForResult();
		shadowOf(t).clearNextStartedActivities();
		// RESULT_OK with no file written at the output path must start nothing and, as checked
		// below, leave the store empty.
		shadowOf(t).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertNull(shadowOf(t).getNextStartedActivity());
		assertTrue(store.rows.isEmpty());
	}

	@Test
	public void pickedPhotoOpensEditor() throws Exception {
		Tutorial t = launch();
		t.findViewById(R.id.pickPhoto).performClick();
		IntentForResult chooser = shadowOf(t).getNextStartedActivityForResult();
		assertEquals(1, chooser.requestCode);
		Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());

		Uri picked = Editor.photo(300, 200);
		shadowOf(t).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));

		Intent editor = shadowOf(t).getNextStartedActivity();
		assertEquals(picked.toString(), editor.getStringExtra("uristring"));
		assertEquals(300, Editor.shown(Editor.open(picked)).getWidth());
	}
}
