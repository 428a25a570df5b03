/*
 * Exercises Facebook uploads from the Footsteps editor against a local FacebookServer on port 80.
 * The constructor adds one user and puts its token in the facebook.access_token system property.
 * It also clears Footsteps' static albumId, registers the media provider and opens the editor on a
 * 100x100 photo. upload follows the user's path: choose the menu item, answer the started FBLogin
 * with RESULT_OK, then read the file the editor saved under PixMash, so it can be compared with
 * what the server stored. The last test drives the FacebookConn commands directly through
 * setup_and_do_upload.
 */
package com.garrivel.app.mobile.android.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import local.facebook.FacebookServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

/** Uploads as a user makes them, against the Facebook server stand-in on this machine. */
@RunWith(RobolectricTestRunner.class)
public class FacebookUploadTest {
	private final FacebookServer server;
	private final FacebookServer.User ann;
	private final Footsteps f;

	public FacebookUploadTest() throws Exception {
		server = new FacebookServer(80);
		ann = server.addUser("ann@example.com", "pw", "ann-token");
		// Set before the editor opens, using the token given to this user by addUser.
		System.setProperty("facebook.access_token", ann.token);
		// a new process: the album found or created before is forgotten
		ReflectionHelpers.setStaticField(Footsteps.class, "albumId", null);
		Editor.store();
		f = Editor.open(Editor.photo(100, 100));
	}

	@After
	public void stop() {
		server.stop();
	}

	private byte[] upload() throws Exception {
		Editor.choose(f, "Upload to Facebook");
		IntentForResult login = shadowOf(f).getNextStartedActivityForResult();
		assertEquals(FBLogin.class.getName(), login.intent.getComponent().getClassName());
		// Answering FBLogin with RESULT_OK and an empty intent lets the editor carry on with the
		// upload.
		shadowOf(f).receiveResult(login.intent, Activity.RESULT_OK, new Intent());
		// Takes the last entry in the PixMash folder as the picture just saved and sent.
		File[] saved = new File(Environment.getExternalStorageDirectory(), "PixMash").listFiles();
		return Files.readAllBytes(saved[saved.length - 1].toPath());
	}

	@Test
	public void pictureGoesIntoOneAlbumFoundOnAnyPage() throws Exception {
		// Thirty other albums are added ahead of the target, so the lookup has to get past them.
		// The count of 31 afterwards shows no second PixMash Pictures album was created.
		for (int i = 0; i < 30; i++) server.addAlbum(ann, "Trip " + i);
		FacebookServer.Album album = server.addAlbum(ann, "PixMash Pictures");
		Editor.addSticker(f);
		byte[] first = upload();
		assertArrayEquals(first, album.photos.get(0));
		assertEquals(31, ann.albums.size());
	}

	@Test
	public void albumIsCreatedOnceAndReused() throws Exception {
		byte[] first = upload();
		byte[] second = upload();
		// Two uploads land in one album: the first upload creates it and the second reuses it, in
		// upload order.
		assertEquals(1, ann.albums.size());
		FacebookServer.Album album = ann.albums.get(0);
		assertEquals("PixMash Pictures", album.name);
		assertArrayEquals(first, album.photos.get(0));
		assertArrayEquals(second, album.photos.get(1));
	}

	private Intent viaFacebookConn(Intent fromLogin) {
		// The same intent is returned because the test reads the picture that the upload placed in
		// it under "def layout image".
		f.setup_and_do_upload(fromLogin);
		return fromLogin;
	}

	@Test
	public void facebookConnLogsInStoresSessionAndUploads() {
		byte[] picture = viaFacebookConn(new Intent().putExtra("command", 2)
				.putExtra("email", "ann@example.com").putExtra("password", "pw")).getByteArrayExtra("def layout image");
		assertTrue(picture.length > 0);
		assertArrayEquals(picture, ann.photos.get(0));

		SharedPreferences session = f.getSharedPreferences(f.getString(R.string.preference_name), 0);
		// Command 7 with the session that command 2 just saved uploads a second photo without a
		// new login.
		viaFacebookConn(new Intent().putExtra("command", 7).putExtra("uid", session.getString("uid", null))
				.putExtra("session_key", session.getString("session_key", null))
				.putExtra("secret", session.getString("secret", null)));
		assertEquals(2, ann.photos.size());

		// A wrong session_key and a wrong password each end without a new photo, so the count
		// stays at 2.
		viaFacebookConn(new Intent().putExtra("command", 7).putExtra("uid", ann.id)
				.putExtra("session_key", "stolen").putExtra("secret", session.getString("secret", null)));
		viaFacebookConn(new Intent().putExtra("command", 2).putExtra("email", "ann@example.com").putExtra("password", "no"));
		assertEquals(2, ann.photos.size());
	}
}
