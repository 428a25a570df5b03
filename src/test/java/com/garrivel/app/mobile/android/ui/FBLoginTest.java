/*
 * Checks FBLogin, the screen that hands back either a login request or a stored session. One test
 * fills the form and reads the result intent. One saves a session in the app's preferences before
 * the start and expects the activity to finish at once. One moves focus across the form with Enter
 * and Tab.
 */
package com.garrivel.app.mobile.android.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import com.garrivel.app.mobile.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FBLoginTest {
	private FBLogin login() {
		return Robolectric.buildActivity(FBLogin.class).setup().get();
	}

	@Test
	public void formReturnsEmailAndPasswordAsCommand2() {
		FBLogin l = login();
		((EditText) l.findViewById(R.id.fb_email)).setText("ann@example.com");
		l.findViewById(R.id.fb_login).performClick();
		// With the password still empty, the click leaves the activity open and sets no result.
		assertFalse("an empty password returns nothing", l.isFinishing());

		((EditText) l.findViewById(R.id.fb_password)).setText("secret");
		l.findViewById(R.id.fb_login).performClick();
		assertTrue(l.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(l).getResultCode());
		Intent result = shadowOf(l).getResultIntent();
		assertEquals(2, result.getIntExtra("command", 0));
		assertEquals("ann@example.com", result.getStringExtra("email"));
		assertEquals("secret", result.getStringExtra("password"));
	}

	@Test
	public void storedSessionIsReturnedAtOnceAsCommand7() {
		// Written before the activity is built, so FBLogin sees the session during setup; these
		// are the same three keys FacebookConn.login stores, and mode 0 is MODE_PRIVATE.
		RuntimeEnvironment.getApplication().getSharedPreferences(
				RuntimeEnvironment.getApplication().getString(R.string.preference_name), 0).edit()
				.putString("session_key", "k1").putString("secret", "s1").putString("uid", "u1").commit();
		FBLogin l = login();
		// Finishing right after setup means the form is skipped and the stored values go straight
		// back.
		assertTrue(l.isFinishing());
		Intent result = shadowOf(l).getResultIntent();
		assertEquals(7, result.getIntExtra("command", 0));
		assertEquals("k1", result.getStringExtra("session_key"));
		assertEquals("s1", result.getStringExtra("secret"));
		assertEquals("u1", result.getStringExtra("uid"));
	}

	@Test
	public void enterMovesFromEmailToPasswordToButton() {
		FBLogin l = login();
		l.findViewById(R.id.fb_email).requestFocusFromTouch();
		// The Enter DOWN on the email field moves focus to the password. The matching UP then
		// arrives there and must not move focus again, or one key press would skip the field.
		l.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertTrue(l.findViewById(R.id.fb_password).isFocused());
		l.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertTrue("the carried-over key is ignored", l.findViewById(R.id.fb_password).isFocused());
		// Tab from the password field reaches the login button.
		l.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_TAB));
		assertTrue(l.findViewById(R.id.fb_login).isFocused());
	}
}
