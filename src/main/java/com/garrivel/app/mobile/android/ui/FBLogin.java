/*
 * Login screen that returns its result to the calling activity through setResult and does no
 * network work itself. If shared preferences already hold a session key and secret, it returns
 * them with command 7 and finishes. Otherwise the user enters email and password, and the button
 * returns them with command 2. Key listeners move focus from email to password to the button on
 * Enter, Tab or D-pad down, and the keyevent_view flag links the first two.
 */
package com.garrivel.app.mobile.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.garrivel.app.mobile.android.R;

public class FBLogin extends Activity {
	private EditText fbEmail; 
	private EditText fbPassword;
	private Button fbLogin;
	private SharedPreferences sP;
	/**
	 * Set to 1 when the email field hands focus to the password field, so the password listener
	 * swallows the next key event it receives.
	 */
	int keyevent_view = 0;

		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		/* check for session key, if it exists, we're done */
		sP = getSharedPreferences(getResources().getString(R.string.preference_name),MODE_PRIVATE);
		String session_key = sP.getString("session_key",null);
		String secret = sP.getString("secret",null);
		String uid = sP.getString("uid",null);
		
		// Only the session key and secret are required; uid may still be null. finish does not end
		// onCreate, so the layout and listeners below are still set up.
		if ((session_key != null) && (secret != null)) {
			Intent itt = new Intent();
			itt.putExtra("secret",secret);
			itt.putExtra("session_key",session_key);
			itt.putExtra("uid",uid);
			// The caller tells the two outcomes apart by this extra: 7 for stored session values,
			// 2 for typed credentials.
			itt.putExtra("command",7);
			setResult(RESULT_OK,itt);
			finish();
		}
		setContentView(R.layout.fblogin);
		fbEmail = (EditText) findViewById(R.id.fb_email);
		fbPassword = (EditText) findViewById(R.id.fb_password);
		fbLogin = (Button) findViewById(R.id.fb_login);
		
		fbLogin.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				
				String email = fbEmail.getText().toString();
				String password = fbPassword.getText().toString();
				// An empty email or password leaves the screen open with no message.
				if (email.equals("") || password.equals(""))
					return;
				
				Intent i = new Intent();
				i.putExtra("email",email);
				i.putExtra("password", password);
				i.putExtra("command", 2);
				setResult(RESULT_OK,i);
				finish();
			}
			
		});
		
		fbEmail.setOnKeyListener(new View.OnKeyListener() {
			
			public boolean onKey(View v, int kc, KeyEvent ke) {
			
			    // Only the key code is checked, so both key down and key up events match.
			    int e = ke.getKeyCode();
			    if ((e == KeyEvent.KEYCODE_ENTER) || (e == KeyEvent.KEYCODE_TAB) || (e == KeyEvent.KEYCODE_DPAD_DOWN)) {
			    	// Focus moves on key down, so the matching key up lands on the password field,
			    	// and this flag makes that listener drop it.
			    	keyevent_view = 1;
			    	fbPassword.requestFocus();
			    	return(true);
			    }
			    return(false);
			}
		});
		
		fbPassword.setOnKeyListener(new View.OnKeyListener() {
			
			public boolean onKey(View v, int kc, KeyEvent ke) {
			
				if (keyevent_view != 0) {
					/* ignore the key event carried over from the email field */
					keyevent_view = 0;
					return(true);
				}
				
			    int e = ke.getKeyCode();
			    if ((e == KeyEvent.KEYCODE_ENTER) || (e == KeyEvent.KEYCODE_TAB) || (e == KeyEvent.KEYCODE_DPAD_DOWN)) {
			    	fbLogin.requestFocus();
			    	return(true);
			    }
			    return(false);
			}
		});
		
	}
	
	
	
}
