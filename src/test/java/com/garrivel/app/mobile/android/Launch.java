/*
 * Boots the app's launcher activity inside Robolectric and prints its view tree, so the first
 * screen can be looked at without a device. start brings up a local FacebookServer on port 80 and
 * registers the MediaStoreStandIn provider under the "media" authority. It then finds the launcher
 * class through the package manager's launch intent and builds that activity with setup. Finally
 * it walks the content view with show and stops the server.
 */
package com.garrivel.app.mobile.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import local.facebook.FacebookServer;
import local.media.MediaStoreStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric, its host here, with the Facebook server and media store stand-ins:
 * the activity that the manifest names as launcher, and then prints what its screen holds.
 * Run: mvn -B -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void start() throws Exception {
		FacebookServer facebook = new FacebookServer(80);
		// Registered before the activity is built, so any media store query made during setup
		// reaches this provider.
		Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
		Context app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// setup runs the activity through create, start and resume, so its window and views exist
		// before show reads them.
		Activity screen = Robolectric.buildActivity(
				Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
		System.out.println("Started " + screen.getLocalClassName() + ":");
		show(screen.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
		facebook.stop();
	}

	/**
	 * Prints one line per view, depth first, with two more spaces per level; a visible TextView
	 * with id title showing Hi at 100x20 prints as TextView #title "Hi" 100x20.
	 */
	private static void show(View view, String indent) {
		// A view without an id has NO_ID, which is -1, so only positive ids are looked up as
		// resource entry names.
		String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		String says = view.getContentDescription() != null ? " (" + view.getContentDescription() + ")" : "";
		String image = view instanceof ImageView && ((ImageView) view).getDrawable() != null ? " with an image" : "";
		System.out.println(indent + view.getClass().getSimpleName() + id + text + says + image + " "
				+ view.getWidth() + "x" + view.getHeight() + (view.isShown() ? "" : " hidden"));
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) show(((ViewGroup) view).getChildAt(i), indent + "  ");
		}
	}
}
