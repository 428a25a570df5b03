/*
 * Shows one photo full screen, lets the user lay stickers and a frame over it from the options
 * menu, and then turns the whole layout into a single picture. The photo comes in as a URI in the
 * starting intent, or later from the camera or the gallery picker, and is shrunk by downSampling
 * before it is shown. Saving, sharing and the Facebook upload each draw mainContainer into a
 * bitmap with the ad view hidden, so the picture matches the screen without the ad. Camera, picker
 * and login screens report back through onActivityResult, which resumes the matching step. For the
 * upload, save_to_sd must run first, because publishToFacebook reads the file path it leaves in
 * temp_file_name.
 */
package com.garrivel.app.mobile.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.admob.android.ads.AdManager;
import com.admob.android.ads.AdView;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.garrivel.app.mobile.android.fb.FacebookConn;
import com.restfb.Connection;
import com.restfb.DefaultFacebookClient;
import com.restfb.FacebookClient;
import com.restfb.Parameter;
import com.restfb.exception.FacebookException;
import com.restfb.exception.FacebookJsonMappingException;
import com.restfb.types.Album;
import com.restfb.types.FacebookType;
import com.restfb.types.User;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONException;

public class Footsteps extends Activity {

	private static final String TAG = "Footsteps";

	/**
	 * Menu item ids are START_OVER 1, TAKE_PHOTO 2, PICK_PHOTO 3, ADD_FRAME 4, ADD_STICKER 5,
	 * SHARE 6, FACEBOOK_LOGIN 8 and SAVE_TO_SD 9, all distinct. The request codes reuse the same
	 * small numbers (image capture 1, pick image 2), which is harmless because menu ids and
	 * activity results are matched separately.
	 */
	private static final int TAKE_PHOTO = 2;
	private static final int ADD_FRAME = 4;
	private static final int ADD_STICKER = 5;
	private static final int SHARE = 6;
	private static final int SAVE_TO_SD = 9;
	private static final int SEND_MMS = 10;
	/**
	 * Target length of the photo's longer side; downSampling divides by it to pick the decode
	 * sample size.
	 */
	private static final int STANDARD_SIZE = 480;
	private static final int IMAGE_CAPTURE_REQUEST_CODE = 1;
	private static final int FACEBOOK_LOGIN = 8;
	private static final int START_OVER = 1;
	
	/**
	 * Static, so an album id found or created once is reused by later instances in the same
	 * process and the album list is not fetched again.
	 */
	private static String albumId;
	private final String ALBUM_NAME = "PixMash Pictures";

	private Bitmap bitmap;
	private Uri photo;
	
	private RelativeLayout mainContainer;
	private ImageView photoView;
	private ImageView selectedFrame;
	private Button removeFrameButton;
	private StickerSelection stickerSelection;
	private FrameSelection frameSelection;
	/**
	 * Stickers placed on the photo, keyed by their own id, so that removeSticky can find the view
	 * to take off the container.
	 */
	private Hashtable<Integer, Sticky> stickyTable;
	/**
	 * Full path of the last file written by save_to_sd; publishToFacebook uploads this file.
	 */
	private String temp_file_name;
	/**
	 * Next id handed to a new Sticky; it starts at 1 and only grows, so ids are not reused.
	 */
	private int uniqueid = 1;
	private AdView admob;

	private FacebookConn facebookConn;

	boolean options_open = true;

	/**
	 * Two Facebook clients work together: fb handles the login dialog and album creation, while
	 * facebookClient is built from the resulting access token and does the lookups and the photo
	 * upload.
	 */
	Facebook fb = new Facebook();
	private FacebookClient facebookClient;
	private String accessToken;
	private String uid;
	/**
	 * Path the camera is told to write to; it is kept in the saved instance state so the capture
	 * result can still find the file.
	 */
	private String tempPhoto;
	private static final int PICK_IMAGE_REQUEST_CODE = 2;
    private static final int PICK_PHOTO = 3;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// tempPhoto is needed when the camera returns, which may be to a new instance.
		if (savedInstanceState != null)
			tempPhoto = savedInstanceState.getString("tempPhoto");
		// Window features must be requested before setContentView, which is why this comes before
		// the layout is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		                     WindowManager.LayoutParams.FLAG_FULLSCREEN);
		AdManager.setTestDevices( new String[] {
			   "emulator"
		});
		
		// The frame view and its remove button are created once here and reused by
		// addSelectedFrame for every frame chosen.
		stickyTable = new Hashtable<Integer, Sticky>();
		facebookConn = new FacebookConn(this);
		frameSelection = null;
		stickerSelection = null;
		selectedFrame = new ImageView(this);
		selectedFrame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		removeFrameButton = new Button(this);
		removeFrameButton.setText("X");
		removeFrameButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// The starting intent must carry a "uristring" extra; the photo is decoded before the
		// layout is inflated and set on photoView right after.
		photo = Uri.parse(this.getIntent().getExtras().getString("uristring"));
		bitmap = downSampling(photo);

		setContentView(R.layout.main);
		mainContainer = (RelativeLayout) findViewById(R.id.mainContainer);
		photoView = (ImageView) findViewById(R.id.insertPhotoView);
		admob = (AdView) this.findViewById(R.id.ad);

		photoView.setImageBitmap(bitmap);

		// The options menu is opened 500 ms later instead of here, so it runs after the layout has
		// been shown.
		new Handler().postDelayed( new Runnable (){
			public void run() {
				openOptionsMenu();
			}
		}, 500);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("tempPhoto", tempPhoto);
	}
	
	  @Override
	  public boolean onCreateOptionsMenu(Menu menu)
	  {
		 // Each item's id is the value onOptionsItemSelected switches on.
		 menu.add(0, ADD_STICKER, 0, "Add Sticker").setIcon(R.drawable.ic_menu_add);
		 menu.add(0, SHARE, 0, "Share").setIcon(R.drawable.ic_menu_share);
		 menu.add(0, SAVE_TO_SD, 0, "Save to SD").setIcon(R.drawable.ic_menu_save);
		 menu.add(0, START_OVER, 0, "Start Over").setIcon(R.drawable.ic_menu_delete);
		 menu.add(0, ADD_FRAME, 0, "Add Frame").setIcon(R.drawable.ic_menu_add);
		 menu.add(0, FACEBOOK_LOGIN, 0, "Upload to Facebook").setIcon(R.drawable.ic_menu_upload);
		 menu.add(0, TAKE_PHOTO, 0, R.string.take_photo).setIcon(R.drawable.take);
		 menu.add(0, PICK_PHOTO, 0, R.string.pick_photo).setIcon(R.drawable.choose);
	    return true;
	  }
	  
	  /**
	   * Only a finger lift that reaches the activity counts: it reopens the options menu and is
	   * reported as handled, while down and move events return false.
	   */
	  public boolean onTouchEvent(MotionEvent event) {
		    int eventaction = event.getAction();
		    
		    switch (eventaction) {
		    case MotionEvent.ACTION_DOWN:
		      // finger touches the screen
		      break;
		    case MotionEvent.ACTION_MOVE:
		      // finger moves on the screen
		      break;

		    case MotionEvent.ACTION_UP:
		      // finger leaves the screen
		        
		      Log.v("testing touch","true");
		      openOptionsMenu();
		      return true;
		    }
		    return false;
		  }
	  
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Back closes an open sticker picker without adding anything; with no picker open it
			// asks whether to start over. False is returned for every key.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (stickerSelection != null) {
					removeStickerSelection(true);
				} else {
					showStartOverDialog();
				}
			}

			return false;
		}
	  
	  @Override
	  public boolean onOptionsItemSelected(MenuItem item)
	  {
		switch (item.getItemId()) {
		  case START_OVER:
			  showStartOverDialog();
			  return true;
		  case PICK_PHOTO:
		      Intent intent = new Intent();
	          intent.setType("image/*");
	          intent.setAction(Intent.ACTION_GET_CONTENT);
	          startActivityForResult(Intent.createChooser(intent, "Select Picture"),PICK_IMAGE_REQUEST_CODE);
	      return true;
		  case TAKE_PHOTO:
		      // Fixed path, so each capture overwrites the previous temporary file.
		      tempPhoto =  Environment.getExternalStorageDirectory() + File.separator + "tmpPhoto.jpg";
		      Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		      imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(tempPhoto)));
		      startActivityForResult(imageCaptureIntent,
		              IMAGE_CAPTURE_REQUEST_CODE);
	        return true;
		  case ADD_STICKER:
			  // Only one sticker picker is on screen at a time; a second request while it is open
			  // does nothing.
			  if (stickerSelection == null) {
				  stickerSelection = new StickerSelection(this, this);
				  mainContainer.addView(stickerSelection);
			  }
			  return true;
		  case SHARE:
			 // The sticker picker is closed first so it does not show up in the picture that
			 // send_mms draws.
			 removeStickerSelection(true);
			 send_mms();
			 return true;
		  case SAVE_TO_SD:
			 save_to_sd();
			 return true;
		  case ADD_FRAME:
			  // As with stickers, only one frame picker is added at a time.
			  if (frameSelection == null) {
				  frameSelection = new FrameSelection(this, this);
				  mainContainer.addView(frameSelection);
			  }
			  return true;
		  case FACEBOOK_LOGIN:
			 // publishToFacebook uploads the file that save_to_sd writes.
			 save_to_sd();
			 startActivityForResult(new Intent(this, FBLogin.class), FACEBOOK_LOGIN);
			 return true;
		 default:
		    return false;
		}
	  }

		/**
		 * With a valid session the upload starts at once; otherwise authorize shows the login
		 * dialog and LoginDialogListener.onComplete starts the upload.
		 */
		private void loginToFacebook() {
			if (!fb.isSessionValid()) {
			  fb.authorize(this, "YOUR_FACEBOOK_APP_ID", new String[]{"publish_stream","read_stream","offline_access","user_photos"},new LoginDialogListener());
			} else {
			  publishToFacebook();
			}
		}

		private void publishToFacebook() {
			try {
				if(albumId == null){
					albumId = getAlbumId();
				}
				// If no album could be found or created, nothing is uploaded.
				if(albumId == null)
					return;
				
				InputStream stream = new FileInputStream(temp_file_name);
				try {
					// Posts the file to the album's photos edge; the finally block closes the
					// stream even when publishing throws.
					facebookClient.publish(albumId + "/photos", FacebookType.class, stream);
				} finally {
					stream.close();
				}
			
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (FacebookJsonMappingException e) {
				e.printStackTrace();
			} catch (FacebookException e) {
				e.printStackTrace();
			}
			
		}

			
			/**
			 * Looks for an album named ALBUM_NAME page by page and creates one if none matches.
			 * Any failure makes it return null.
			 */
			private String getAlbumId() {
				if(uid == null){
					uid = getFacebookUserId();
				}
				
				// This local variable hides the static albumId; the caller stores the result into
				// the static field.
				String albumId = null;
				int offset = 0;

				Connection<Album> myAlbums;
				try {
					myAlbums = facebookClient.fetchConnection("me/albums", Album.class);

					albumId = findAlbum(myAlbums);

					while (albumId == null && myAlbums.hasNext()) {
						// Paging advances by the number of albums already seen. For example, if
						// the first page holds 25 albums and none matches, the next request uses
						// offset 25, and after a second page of 25 it uses offset 50.
						offset += myAlbums.getData().size();

						myAlbums = facebookClient.fetchConnection(
								"me/albums", Album.class,
								Parameter.with("offset", offset));

						albumId = findAlbum(myAlbums);
					}

					// No page matched, so a new album is created with a POST to the user's albums
					// edge and the id is read from the JSON reply.
					if (albumId == null) {
						Bundle params = new Bundle();
						params.putString("access_token", accessToken);
						params.putString("name", ALBUM_NAME);
						String response = fb.request(uid + "/albums", params, "POST");

						albumId = Util.parseJson(response).getString("id");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (FacebookError e) {
					e.printStackTrace();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (FacebookException e) {
					e.printStackTrace();
				}
				return albumId;
			}
			
			/**
			 * Scans one page in order and returns the id of the first album whose name equals
			 * ALBUM_NAME exactly, or null if none does.
			 */
			private String findAlbum(Connection<Album> myAlbums) {
				List<Album> albums = myAlbums.getData();
				int count = albums.size();

				for (int i = 0; i < count; i++) {
					Album album = albums.get(i);
					if (album.getName().equals(ALBUM_NAME)) {
						return album.getId();
					}
				}
				return null;
			}
			
			/**
			 * Returns null if the lookup fails, after printing the error.
			 */
			private String getFacebookUserId() {
				User user;
				try {
					user = facebookClient.fetchObject("me", User.class);
					return user.getId();
				} catch (FacebookException e) {
					e.printStackTrace();
				}
				return null;
			}
			
			
		    @Override
		    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		        super.onActivityResult(requestCode, resultCode, data);
		        // Each request code resumes its own flow. Results with a code that matches none of
		        // the branches are only logged.
		        if (requestCode == IMAGE_CAPTURE_REQUEST_CODE) {
		            if (resultCode == RESULT_OK) {
		                File f = new File(tempPhoto);
		                Uri capturedImage;
		                try {
		                    // insertImage copies the captured file into the media store, so the
		                    // temporary file can be deleted and photo then points at the store
		                    // copy. It answers null if the store does not take it.
		                    String stored = MediaStore.Images.Media.insertImage(
		                            getContentResolver(), f.getAbsolutePath(), null, null);
		                    if (stored == null)
		                        throw new FileNotFoundException("Captured image not stored");
		                    capturedImage = Uri.parse(stored);
		                    f.delete();
		                    photo = capturedImage;
		                    bitmap = downSampling(photo);

		            		photoView.setImageBitmap(bitmap);
		                } catch (FileNotFoundException e) {
		                    e.printStackTrace();
		                    Log.e(TAG, "Captured image not there!");
		                }
		            }
		            
		            // The menu is reopened whether or not the capture succeeded, so the user can
		            // pick another action.
		            openOptionsMenu();
		        }else if(requestCode == PICK_IMAGE_REQUEST_CODE) {
	                if (resultCode == RESULT_OK) {
	                        // The picker returns a content URI, which is decoded the same way as
	                        // the photo from the starting intent.
	                        photo = data.getData();
		                    bitmap = downSampling(photo);

		            		photoView.setImageBitmap(bitmap);
		            		openOptionsMenu();
	                }
	         } else if (requestCode == FACEBOOK_LOGIN) {
		            if (resultCode == RESULT_OK) {
		            	// FBLogin reported success, so the Facebook session is checked or created
		            	// and the upload follows.
		            	loginToFacebook();
		            }
		        } else if (requestCode == SAVE_TO_SD) {
		            if (resultCode == RESULT_OK) {
		                save_to_sd();
		            }
		        } else if (requestCode == SEND_MMS) {
		            if (resultCode == RESULT_OK) {
		            	send_mms();
		            }
		        } else{
		            Log.i(TAG, "result code: " + resultCode);
		        }
		    }
		    
		    private void closeFS() {
		        finish();
		    }

		    /**
		     * Acts only when okay is true; with false the frame picker stays open.
		     */
		    protected void removeFrameSelection(boolean okay) {
		        if (frameSelection != null && okay) {
		            Log.d(TAG, "Removing frame selection...");
		            // The chosen frame is read before the picker view is removed and dropped.
		            Bitmap frameBm = frameSelection.getSelectedFrame();
		            mainContainer.removeView(frameSelection);
		            frameSelection = null;
		            addSelectedFrame(frameBm);
		        }
		    }
			
		    /**
		     * On a completed login it keeps the token, builds the client that publishToFacebook
		     * needs and starts the upload. Errors are only printed and a cancel does nothing.
		     */
		    private final class LoginDialogListener implements Facebook.DialogListener {
		        public void onComplete(Bundle values) {
		        	accessToken = values.getString("access_token");
		        	facebookClient = new DefaultFacebookClient(accessToken);
		            
		            publishToFacebook();
		        }

		        public void onFacebookError(FacebookError error) {
		        	System.out.println("error:" + error);

		        }

		        public void onError(DialogError e) {
		        	System.out.println("error:" + e);
		        }

		        public void onCancel() {
		        }
		    }

		    /**
		     * Yes finishes this screen and starts Tutorial; No just closes the dialog and leaves
		     * the picture as it is.
		     */
		    private void showStartOverDialog() {
				AlertDialog.Builder confirmDialog = new AlertDialog.Builder(this);
				confirmDialog.setTitle(R.string.start_over_alert_title);
				confirmDialog.setMessage(R.string.start_over_alert_message);
				confirmDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						closeFS();
						Intent i = new Intent(Footsteps.this, Tutorial.class);
						startActivity(i);
					}
				});
				confirmDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				confirmDialog.show();
			}

		    /**
		     * With cancel true the picker is removed and nothing is added. Otherwise the chosen
		     * sticker becomes a new Sticky on the photo, except for the market entry.
		     */
		    protected void removeStickerSelection(boolean cancel) {
		        if (stickerSelection != null) {
		            if (!cancel) {
		                Log.d(TAG, "Removing sticker selection...");
		                String sticker = stickerSelection.getSelectedSticker();
		                // the "zzzz.png" entry links to the publisher's market page instead of adding a sticker
		                if (sticker.substring(sticker.length() - 8, sticker.length()).compareTo("zzzz.png") == 0 ) {
		                	Log.d(TAG, "Chosen sticker: " + sticker.substring(sticker.length() - 8, sticker.length()));
		                	Log.d(TAG, "Folder: " + sticker.substring(0, 4));
		                	Uri market_uri = Uri.parse("http://market.android.com/search?q=pub:\"Sample Publisher\"");
							Intent marketIntent = new Intent(Intent.ACTION_VIEW, market_uri);
							startActivity(marketIntent);
		                } else {
		                	Log.d(TAG, "Chosen sticker: " + sticker);
		                	Log.d(TAG, "Not icon.png with substr:"+sticker.substring(sticker.length()-8, sticker.length()));
		                	Log.d(TAG, "Not icon.png with substr:"+(sticker.substring(sticker.length()-8, sticker.length()).compareTo("icon.png")));
		                    // The picker is taken off before the sticker is added, so the new
		                    // sticker sits above the photo and no picker is left behind.
		                    mainContainer.removeView(stickerSelection);
		                    stickerSelection = null;
		                    LayoutInflater factory = LayoutInflater.from(this);
		                    // When inflate gets a root and attaches to it, it returns that root,
		                    // which is why the result can be cast to the new Sticky.
		                    Sticky sticky = (Sticky) factory.inflate(R.layout.sticky, new Sticky(this, uniqueid));
		                    uniqueid++;
		                    sticky.setImage(sticker);
		                    sticky.addHook(this);
		                	mainContainer.addView(sticky);
		                	// Registered under the id given above, which is what removeSticky
		                	// looks up.
		                	stickyTable.put(sticky.getID(), sticky);
		                }
		            } else {
		                mainContainer.removeView(stickerSelection);
		                stickerSelection = null;
		            }
		        }
		    }
		    
		    protected void removeSticky(int id) {
		        Sticky s = stickyTable.get(id);
		        // Invalidating makes the container redraw without the removed sticker.
		        mainContainer.removeView(s);
		        mainContainer.invalidate();
		        stickyTable.remove(id);
		    }

		    private String getRealPathFromURI(Uri uri) {
		        String[] proj = { MediaStore.Images.Media.DATA };
		        Cursor m_cursor = managedQuery(uri, proj, null, null, null);
		        int m_column_index = m_cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		        m_cursor.moveToFirst();
		        return m_cursor.getString(m_column_index);
		    }
		    
			/**
			 * Decodes in two passes: the first reads only the size, the second decodes pixels at a
			 * reduced scale. On a missing or unreadable photo it returns null, and callers pass
			 * that on to setImageBitmap.
			 */
			private Bitmap downSampling(Uri photoUri) {
				ContentResolver cr = getContentResolver();
				try {
					BitmapFactory.Options bfo = new BitmapFactory.Options();
					bfo.inJustDecodeBounds = true;
					bfo.inDither = false;
					bfo.inPreferredConfig = Bitmap.Config.RGB_565;
					InputStream in = cr.openInputStream(photoUri);
					BitmapFactory.decodeStream(in, null, bfo);
					in.close();

					Log.i(TAG, "width " + bfo.outWidth + ", height "
							+ bfo.outHeight);

					int sampleSize = 1;
					// The sample size is the longer side divided by 480, rounded down. For
					// example, 2592x1944 gives 5, which the decoder rounds down to the power of
					// two 4, giving about 648x486. A 300x200 photo gives 0, and any value of 1 or
					// less decodes at full size.
					if (bfo.outWidth > bfo.outHeight) {
						sampleSize = bfo.outWidth / STANDARD_SIZE;
					} else {
						sampleSize = bfo.outHeight / STANDARD_SIZE;
					}

					Log.i(TAG, "Sample size will be " + sampleSize);

					bfo.inJustDecodeBounds = false;
					bfo.inSampleSize = sampleSize;

					in = cr.openInputStream(photoUri);
					Bitmap realbitmap =  BitmapFactory.decodeStream(in, null, bfo);
					in.close();
					return realbitmap;

				} catch (FileNotFoundException e) {
					Log.e(TAG, "Photo not found!");
					return null;
				} catch (IOException e) {
					Log.e(TAG, "Photo not readable!");
					return null;
				}

			}
			
			/**
			 * The same frame view and button are reused each time, so a frame already on the
			 * picture is taken off first, since a view can have only one parent. The button is
			 * added after the frame so it draws on top.
			 */
			private void addSelectedFrame(Bitmap bm) {
		        mainContainer.removeView(selectedFrame);
		        mainContainer.removeView(removeFrameButton);
		        selectedFrame.setImageBitmap(bm);
		        mainContainer.addView(selectedFrame);
		        mainContainer.addView(removeFrameButton);
		        mainContainer.invalidate();
		        // A new listener replaces the old one on each call. Yes removes the frame and its
		        // button, and a later frame choice adds both back.
		        removeFrameButton.setOnClickListener(new View.OnClickListener() {

		            public void onClick(View v) {
		                AlertDialog.Builder confirmDialog = new AlertDialog.Builder(Footsteps.this);
		                confirmDialog.setTitle("Remove Frame");
		                confirmDialog.setMessage("Do you intent to remove the current frame?");
		                confirmDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

		                    public void onClick(DialogInterface dialog, int which) {
		                        mainContainer.removeView(selectedFrame);
		                        mainContainer.removeView(removeFrameButton);
		                    }
		                });
		                confirmDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {

		                    public void onClick(DialogInterface dialog, int which) {

		                    }
		                });
		                confirmDialog.show();
		            }
		        });
		    }
			/**
			 * Draws the container into a bitmap with the ad hidden, stores it as PNG bytes in the
			 * intent under "def layout image", and passes the intent to facebookConn.
			 */
			public void setup_and_do_upload(Intent data)
			{
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				admob.setVisibility(View.INVISIBLE);
				// The bitmap has the container's current size, and RGB_565 keeps no alpha channel.
				Bitmap bmp = Bitmap.createBitmap(mainContainer.getWidth(), mainContainer.getHeight(), Bitmap.Config.RGB_565);
				mainContainer.draw(new Canvas(bmp));
				admob.setVisibility(View.VISIBLE);
				// PNG is lossless, so the quality value 90 has no effect.
				bmp.compress(Bitmap.CompressFormat.PNG, 90, baos);
				byte[] ba = baos.toByteArray();
				data.putExtra("def layout image", ba);

				facebookConn.Exec(data);
			}
			
			/**
			 * Draws the container with the ad hidden, writes it as a PNG under a folder on
			 * external storage, asks the media scanner to index it, and also inserts a copy into
			 * the media store. It returns that copy's URI string, or null if the store does not
			 * take it.
			 */
			public String save_to_sd() {
				admob.setVisibility(View.INVISIBLE);
				Bitmap bmp = Bitmap.createBitmap(mainContainer.getWidth(), mainContainer.getHeight(), Bitmap.Config.RGB_565);
				Canvas bitmap_canvas = new Canvas(bmp);
				String sd_card_path = Environment.getExternalStorageDirectory().getAbsolutePath();
				sd_card_path += "/PixMash";
				Log.v("SD CARD PATH",  "is: " + sd_card_path);
				String image_prefix = "PixMashImg";
				// The counter goes up until it names a file that does not exist yet. For example,
				// if the name with 000 exists, the next names tried end in 1, 2 and so on, without
				// zero padding.
				String image_count = "000";
				String file_name = image_prefix + image_count + ".png";
				File dir = new File(sd_card_path);
				if(!dir.exists())
				     dir.mkdirs();
				// pick the first file name that does not exist yet
				File f = new File(sd_card_path +"/" + file_name);
				while(f.exists()){

					image_count = Integer.toString((Integer.parseInt(image_count))+1);
					file_name = image_prefix + image_count + ".png";
					Log.v("LOOP FILE NAME", "is: " + sd_card_path + "/" + file_name);
					f = new File(sd_card_path +"/" + file_name);
				}
				// Set even if the write below fails, so a later upload would look for this path.
				temp_file_name = sd_card_path +"/" + file_name;

				Log.v("FILE NAME", "is: " + sd_card_path + "/" + file_name);
				// Drawing happens here, while the ad is still hidden from the first line.
				mainContainer.draw(bitmap_canvas);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bmp.compress(Bitmap.CompressFormat.PNG, 90, baos);
				
				try {
					FileOutputStream fos  = new FileOutputStream(sd_card_path + "/" + file_name);
					bmp.compress(Bitmap.CompressFormat.PNG, 90, fos);
					fos.close();
				    
					Toast.makeText(this, 
		                    "Saved to SD card", 
		                    Toast.LENGTH_LONG).show();
					// Asks the media scanner to index the new file so it shows up in gallery apps.
					new MediaScannerNotifier(this, sd_card_path + "/" + file_name, "");
				}catch(FileNotFoundException e){  
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				admob.setVisibility(View.VISIBLE);
				// A second copy goes into the media store; it has the fixed title "PixMashImage".
				return MediaStore.Images.Media.insertImage(getContentResolver(), bmp, "PixMashImage", null);
			}
			
/**
 * Inserts the drawn picture into the media store and offers its URI to any app that accepts a send
 * intent with a PNG image. If the store does not take the picture, it logs an error and sends
 * nothing.
 */
public void send_mms() {
				admob.setVisibility(View.INVISIBLE);
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.putExtra("sms_body", "Check out my PixMash!"); 
				Bitmap bmp = Bitmap.createBitmap(mainContainer.getWidth(), mainContainer.getHeight(), Bitmap.Config.RGB_565);
				Canvas bitmap_canvas = new Canvas(bmp);
				mainContainer.draw(bitmap_canvas);
							
				String stored = MediaStore.Images.Media.insertImage(getContentResolver(), bmp, "title", null);
				if (stored == null) {
					Log.e(TAG, "Picture not stored, nothing to send!");
					// The ad is shown again on this early return too, as at the end of the method.
					admob.setVisibility(View.VISIBLE);
					return;
				}
				sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(stored));
				sendIntent.setType("image/png");
				
				startActivity(sendIntent);
				admob.setVisibility(View.VISIBLE);
			}
			
			/**
			 * Connects to the media scanner when it is built, scans one path once the connection
			 * is up, and disconnects when that scan completes.
			 */
			private static class MediaScannerNotifier implements MediaScannerConnection.MediaScannerConnectionClient{
			    private Context mContext;
			    private MediaScannerConnection mConnection;
			    private String mPath;
			    private String mMimeType;
			   
			    public MediaScannerNotifier(Context context, String path, String mimeType){
			        mContext = context;
			        mPath = path;
			        mMimeType = mimeType;
			        mConnection = new MediaScannerConnection(context, this);
			        // Connecting does not finish at once; scanFile is called only from
			        // onMediaScannerConnected, after the connection is ready.
			        mConnection .connect();
			    }

			    public void onMediaScannerConnected() {
			        mConnection.scanFile(mPath, mMimeType);
			       
			    }
			        
			       
			    public void onScanCompleted(String path, Uri uri){
			        try{
			            if (uri != null){
			                Intent intent = new Intent(Intent.ACTION_VIEW);
			                intent.setData(uri);
			            }
			        }finally{
			            // Disconnecting in finally ends the scanner connection even if the code
			            // above throws.
			            mConnection.disconnect();
			            mContext = null;
			        }  
			    }
			}


}
