package com.garrivel.app.mobile.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;

import java.io.File;
import java.io.FileNotFoundException;

/*
Shows two buttons: 1) Take a new photo, 2) choose existing photo in filesystem.

After the user takes or selects a photo, the intent opens the
activity for Footsteps, sending the image URI string as a Bundle.
 */
public class Tutorial extends Activity {
	private static final String TAG = "Tutorial";
	/**
	 * The camera writes here. It is kept in a field, and in the saved instance state, because
	 * onActivityResult needs it after the camera returns.
	 */
	private String tempPhoto;
	
  	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null)
			tempPhoto = savedInstanceState.getString("tempPhoto");
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tutorial);

	    ImageButton takePhotoButton = (ImageButton) findViewById(R.id.takePhoto);
	    ImageButton pickPhotoButton = (ImageButton) findViewById(R.id.pickPhoto);
	    
	    takePhotoButton.setOnClickListener(new OnClickListener() {	    	
			public void onClick(View v) {
				tempPhoto = Environment.getExternalStorageDirectory() +
									File.separator + "tmpPhoto.jpg";
				Intent takePhotoIntent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
				takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(new File(tempPhoto)));
				// Request code 0 marks camera results, and 1 marks gallery picks.
				startActivityForResult(takePhotoIntent, 0);
			}
	    });
	    
	    pickPhotoButton.setOnClickListener(new OnClickListener() {	    	
			public void onClick(View v) {
				Intent albumGetIntent = new Intent();
				albumGetIntent.setType("image/*");
				albumGetIntent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(Intent.createChooser(albumGetIntent, 
									"Select Picture"), 1);
			}
	    });
	    
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("tempPhoto", tempPhoto);
	}
  	
  	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
  		super.onActivityResult(requestCode, resultCode, data); 
  		// Cancelled or failed results start nothing.
  		if (resultCode == RESULT_OK) {
  			if (requestCode == 0) { // if they took a new photo
  				File file = new File(this.tempPhoto);
  				try {
					// insertImage copies the photo into the media store and returns its content
					// URI string, or null if the store does not take it. The temp file is deleted
					// only after that copy. If the file is missing or not stored, the error is
					// logged and Footsteps isn't started.
					String stored = MediaStore.Images.Media.insertImage(
							getContentResolver(), file.getAbsolutePath(), null, null);
					if (stored == null)
						throw new FileNotFoundException("Photo not stored");
					Uri uri = Uri.parse(stored);
					file.delete();
  					Bundle bundle = new Bundle();
  					bundle.putString("uristring", uri.toString());
  					Intent intent = new Intent(Tutorial.this, Footsteps.class);
  					intent.putExtras(bundle);
  					startActivity(intent);
  				} catch (FileNotFoundException e) {
  					e.printStackTrace();
  					Log.e(TAG, "Captured image not there!");
  				}
  			} else if (requestCode == 1) {
  				Bundle bundle = new Bundle();
  				// The picked content URI is passed on unchanged, under the same "uristring" key as
  				// a camera photo.
  				bundle.putString("uristring", data.getData().toString());
  				Intent intent = new Intent(Tutorial.this, Footsteps.class);
  				intent.putExtras(bundle);
  				startActivity(intent);
	  		} else {
	  			Log.e(TAG, "Unrecognizable request code!");
	  		}
	  	}
	}
  	
}
