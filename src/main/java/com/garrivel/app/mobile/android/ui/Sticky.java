package com.garrivel.app.mobile.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

/**
 * A movable overlay: an image view with four corner buttons. It is dragged after a long press, and
 * rotated, mirrored and scaled through one accumulated matrix. setImage must run before any click,
 * touch or layout, because it looks up the child views those paths use.
 */
public class Sticky extends RelativeLayout {
	private ImageButton close_button, resize_button, rotate_button, mirror_button;
	private Button done_button;
	private EditText inp_txt, rotate_value_box, x_scale_value, y_scale_value;
	private ImageView iv;
// Variables to track the touch of the view.
	private int lastX = -1;
	private int lastY = -1;
// The x and y of the view margin.
	private int x = 50;
	private int y = 50;
	/**
	 * Set by a long press and cleared on the ACTION_UP that ends it. While true, moves drag the
	 * sticky and clicks do nothing.
	 */
	private boolean longClicked = false;
// The matrix and context to recreate the sticky, specifically for rotate/scale.
	private Matrix mod_matrix;
	private Context context;
// These need to persist between calls of performClick and setImage.
	private Bitmap bm;
	float x_scale;
	float y_scale;
	/**
	 * Starts at 4 so the first resize press grows the image by 1.25.
	 */
	int size_state;
// Parameters for the sizes of the buttons.
	int width, height;
// The number of rotations of the image view only; and the total number of rotations.
	private int iv_only_rots, tot_rots;

// The previous text, so we know when to redraw.
	private String prev_txt;

// iv_filename to hold the originating string filename of the image view.
	private String iv_filename;

// The pointer to the Footsteps class which created this.
	private Footsteps fs;

	private int uid;
	
	/**
	 * uid is what the close button hands to Footsteps.removeSticky to identify this sticky.
	 */
	public Sticky(Context context, int uid) {
		super(context);
		this.mod_matrix = new Matrix();
		this.x_scale = 1.0f;
		this.y_scale = 1.0f;
		this.size_state = 4;
		this.width = 52;
		this.height = 48;
		this.iv_only_rots = 0;
		this.tot_rots = 0;
		this.prev_txt = "";
		this.iv_filename = null;
		this.context = context;
		this.uid = uid;
		this.setClickable(true);
		this.setLongClickable(true);
	}
	
	protected void addHook(Footsteps main) {
		fs = main;
	}
	
	protected int getID() {
		return uid;
	}
	
	// Hide the buttons when the options menu is created.
	public boolean onCreateOptionsMenu(Menu menu) {
		this.close_button.setVisibility(GONE);
		this.rotate_button.setVisibility(GONE);
		this.resize_button.setVisibility(GONE);
		this.mirror_button.setVisibility(GONE);
		return true;
	}
	
	@Override
	public boolean performLongClick() {
		longClicked = true;
		this.close_button.setVisibility(GONE);
		this.rotate_button.setVisibility(GONE);
		this.resize_button.setVisibility(GONE);
		this.mirror_button.setVisibility(GONE);
		this.inp_txt.setVisibility(GONE);
        return true;
	}
	
	@Override
	public boolean performClick() {
		if(!longClicked) {
			// The close button's state stands for all four buttons.
			int this_vis = this.close_button.getVisibility();
			
			// Toggle all visibility.
			this.close_button.setVisibility(this_vis==VISIBLE?GONE:VISIBLE);
			this.resize_button.setVisibility(this_vis==VISIBLE?GONE:VISIBLE);
			this.rotate_button.setVisibility(this_vis==VISIBLE?GONE:VISIBLE);
			this.mirror_button.setVisibility(this_vis==VISIBLE?GONE:VISIBLE);
			
			if(this_vis==VISIBLE) {
// If the new visibility is gone, then this the second click.
// In this case, if the text has been updated, redraw the text with the bitmap
// for the new case so that it looks nice.
				String new_inp_txt = this.inp_txt.getText().toString();
				if(!(new_inp_txt.equals(this.prev_txt))) {
					
					 try {
	     	  			InputStream in = context.getAssets().open(this.iv_filename);
			    	        Bitmap bm = BitmapFactory.decodeStream(in);
			            in.close();
			            Matrix mm = new Matrix();
			            if(this.prev_txt == "")
			            	this.iv_only_rots = tot_rots;
		             	if(this.iv_only_rots > 0) {
							// Each rotation step is 45 degrees, wrapped to a full turn: 3 steps
							// give 135, 8 give 0.
							float curr_angle = (45 * this.iv_only_rots) % 360;
							mm.setRotate(curr_angle);
							bm =  Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), mm, true);
		             	}
		 		        TextView textView = new TextView(context);
		 		        
		 		        // Recreate the width and height for the textView, or text in wrong
		 		        // location at edge.
		 		        textView.setWidth(bm.getWidth());
		 		        textView.setHeight(bm.getHeight());
		 		        
						textView.setTextColor(Color.BLACK);
		                textView.setBackgroundColor(Color.TRANSPARENT);
		                textView.setText(this.inp_txt.getText());
		                textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL | Gravity.FILL);
				        ImageView liv = new ImageView(context);
				        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(bm.getWidth(), bm.getHeight());
					    liv.setLayoutParams(params);
				        liv.setImageBitmap(bm);
			            FrameLayout lfl = new FrameLayout(context);
			            lfl.addView(liv);
				        lfl.addView(textView);
				        // The frame is measured and laid out before it is drawn, so that draw has
				        // something to paint.
				        lfl.measure(bm.getWidth(), bm.getHeight());
				        lfl.layout(0, 0, 0, 0);
		 		        // ARGB_8888 keeps alpha, so the transparent text background stays
		 		        // transparent over the image.
		 		        Bitmap bmp = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(),
		 		        		Bitmap.Config.ARGB_8888);
		 		        Canvas canvas = new Canvas(bmp);
		 		        lfl.draw(canvas);
		             	if((this.tot_rots-this.iv_only_rots) > 0) {
							float curr_angle = (45 * (this.tot_rots-this.iv_only_rots)) % 360;
							mm.setRotate(curr_angle);
							bmp = Bitmap.createBitmap(bmp, 0, 0, bm.getWidth(),
									bm.getHeight(), mm, true); 
		             	}
						mm.setScale((float)iv.getWidth()/(float)bm.getWidth(), 
								(float)iv.getHeight()/(float)bm.getHeight());
						bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), 
								mm, true);
		 		        this.iv.setImageBitmap(bmp);
		 		        // The redrawn image is the new source, so later edits start from no transform.
		 		        this.bm = bmp;
		 		        mod_matrix.reset();
				        this.prev_txt = new_inp_txt;
					 }
					 catch(Exception e) {
						 Log.i("Sticky", "Sticky recreation failed: " 
								 + e.toString());
					 }
				}
			}

			// Relayout is needed so that onLayout places or skips the buttons whose visibility
			// just changed.
			this.invalidate();
			this.requestLayout();
		}
		return true;
	}
	
	/**
	 * Call once the child views exist and before the sticky is shown. fileName is an asset path;
	 * performClick reopens it for text redraws.
	 */
	public void setImage(String fileName) {
		this.close_button = (ImageButton) findViewById(R.id.close);
		this.resize_button = (ImageButton) findViewById(R.id.resize);
		this.rotate_button = (ImageButton) findViewById(R.id.rotate);
		this.rotate_value_box = (EditText) findViewById(R.id.rotatevaluebox);
		this.mirror_button = (ImageButton) findViewById(R.id.mirror);
		this.done_button = (Button) findViewById(R.id.done);
		this.x_scale_value = (EditText) findViewById(R.id.xscalebox);
		this.y_scale_value = (EditText) findViewById(R.id.yscalebox);
		this.inp_txt = (EditText) findViewById(R.id.text);

		this.close_button.setVisibility(View.VISIBLE);
		this.resize_button.setVisibility(View.VISIBLE);
		this.rotate_button.setVisibility(View.VISIBLE);
		this.mirror_button.setVisibility(View.VISIBLE);
		this.rotate_value_box.setVisibility(View.GONE);
		this.done_button.setVisibility(View.GONE);
		this.x_scale_value.setVisibility(View.GONE);
		this.y_scale_value.setVisibility(View.GONE);
		this.inp_txt.setVisibility(View.GONE);

		iv = (ImageView) findViewById(R.id.iv);
		this.iv_filename = fileName;
		
		try {
   			// If the asset can't be opened, no button listeners are set and the image view gets no
   			// bitmap.
   			InputStream in = this.context.getAssets().open(fileName);
// Bitmap for the ImageView, to not edit original one.
           	this.bm = BitmapFactory.decodeStream(in);
           	in.close();
// On clicking the rotate button, rotate by another 45 degrees.
			this.rotate_button.setOnClickListener(new Button.OnClickListener() {
			    public void onClick(View v) {
			    	float curr_angle = 45;
			    	// tot_rots counts presses, and performClick uses it to split rotation around
			    	// the text redraw.
			    	tot_rots++;
					// postRotate adds to the earlier turns, so eight presses make a full circle.
					mod_matrix.postRotate(curr_angle);
					// Every edit redraws from bm (untouched since setImage or the last text redraw)
					// with the whole matrix, so repeated edits don't compound resampling loss.
					Bitmap new_bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
							bm.getHeight(), mod_matrix, true);
					iv.setImageBitmap(new_bm);
				}
			});
			
// On clicking the mirror button, flip horizontally.
			this.mirror_button.setOnClickListener(new Button.OnClickListener() {
			    public void onClick(View v) {
					// preScale mirrors in the image's own frame, before the rotations and scalings
					// already in the matrix.
					mod_matrix.preScale(-1,1);
					Bitmap new_bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), 
						bm.getHeight(), mod_matrix, true);
					iv.setImageBitmap(new_bm);
				}
			});

// On clicking the resize button, toggle of 5 states.
// State 0 is 1.25 scaling, state 1 is 1.25 again, state 2 is 1.25 again,
// state 3 is .4096 = (.8)^4 scaling, and state 4 is 1.25 again, so that four
// 1.25 steps followed by the .4096 step return to the original size.
			this.resize_button.setOnClickListener(new Button.OnClickListener() {
			    public void onClick(View v) {
			    	switch (size_state) {
			    	case 0:
						x_scale = 1.25f;
						y_scale = 1.25f;
						size_state = 1;
						break;
			    	
			    	case 1:
						x_scale = 1.25f;
						y_scale = 1.25f;
						size_state = 2;
						break;

			    	case 2:
						x_scale = 1.25f;
						y_scale = 1.25f;
						size_state = 3;
						break;

			    	case 3:
						x_scale = (float)(0.8*0.8*0.8*0.8);
						y_scale = (float)(0.8*0.8*0.8*0.8);
						size_state = 4;
						break;
			    		
			    	case 4:
						x_scale = 1.25f;
						y_scale = 1.25f;
						size_state = 0;
						break;
					default:
						break;	
			    	}
					
					mod_matrix.postScale(x_scale,y_scale);
					Bitmap new_bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), 
						bm.getHeight(), mod_matrix, true);
					iv.setImageBitmap(new_bm);
				}
			});
			
			this.close_button.setOnClickListener(new Button.OnClickListener() {
			    public void onClick(View v) {
					// addHook must have been called first, or fs is null here.
					fs.removeSticky(uid);
				}
			});
			
			// Scale down Images to half for easy use.
			this.mod_matrix.postScale(0.5f,0.5f);
			Bitmap new_bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), 
					bm.getHeight(), mod_matrix, true);
			iv.setImageBitmap(new_bm);
			iv.invalidate();
		}
		catch(IOException e) {
				
		}
	}

	/* Lays out the image view at the x, y margin, offset by l and t.
	 * The right and bottom edges come from the margin and the image size.
	 *
	 * Also, we need to layout the buttons around the image, according to the margins.
	 *
	 * */
@Override  
    protected void onLayout(boolean changed, int l, int t, int r, int b) {  
		super.onLayout(changed, l, t, r, b);  
        final int initX = l + this.x;  
        final int initY = t + this.y;  
        final int childWidth = this.x + iv.getWidth();  
        final int childHeight = this.y + iv.getHeight();  
        iv.layout(initX, initY, childWidth , childHeight );
		
		// Buttons are width x height (52x48) and sit just outside the image corners: close
		// top-right, resize bottom-right, rotate top-left, mirror bottom-left. With x=50, y=50 and
		// a 100x80 image, close spans (150,2) to (202,50).
		if(this.close_button.getVisibility() == View.VISIBLE)
			this.close_button.layout(childWidth, initY-height, childWidth+width, initY);
		if(this.resize_button.getVisibility() == View.VISIBLE)
			this.resize_button.layout(childWidth, childHeight, 
					childWidth+width, childHeight+height);
		if(this.rotate_button.getVisibility() == View.VISIBLE) {
			Log.v("WIDTH", "is: " + this.rotate_button.getWidth());
			Log.v("HEIGHT", "is: " + this.rotate_button.getHeight());
			this.rotate_button.layout(initX-width, initY-height, initX, initY);
		}
		if(this.mirror_button.getVisibility() == View.VISIBLE)
			this.mirror_button.layout(initX-width, childHeight, initX, childHeight+height);
    }
	
	@Override  
    public boolean onTouchEvent(MotionEvent ev) {  
        // These coordinates are local to this layout, the same frame as this.x, this.y and
        // getBounds.
        final int x = (int) ev.getX();  
        final int y = (int) ev.getY();  
        switch (ev.getAction()) {  
            case MotionEvent.ACTION_DOWN: {  
                final Rect bounds = getBounds();  
                // A drag only takes its start point from a press inside the image.
                if (bounds.contains(x, y)) {  
                    this.lastX = x;  
                    this.lastY = y;  
                }  
                break;  
            }  
            case MotionEvent.ACTION_MOVE: {  
                if (longClicked) {  
                    // Each move shifts the offsets by the finger's change since the previous
                    // event.
                    this.x += x - this.lastX;  
                    this.y += y - this.lastY;  
                    this.lastX = x;  
                    this.lastY = y;  
// This needs to be called in order to call onLayout during a move operation!
                    this.invalidate();  
					this.requestLayout();
                }  
                break;  
            }  
            case MotionEvent.ACTION_UP: {  
                // Ending a drag consumes the up event, so no click fires after a long press.
                if (longClicked) {  
                    this.lastX = -1;  
                    this.lastY = -1;  
                    longClicked = false;  
                    return true;  
                }  
                break;  
            }  
        }  
		final boolean ret;  
        if (longClicked)  
            ret = true;  
        else {  
            final Rect bounds = getBounds();  
            if (bounds.contains(x, y))  
// Allow Click Event only here.
                ret = super.onTouchEvent(ev);   
            else {
                this.close_button.setVisibility(GONE);	
                this.resize_button.setVisibility(GONE);	
                this.rotate_button.setVisibility(GONE);	
                this.mirror_button.setVisibility(GONE);	
                ret = false;
            }
        }    
        return ret;  
    }

    /**
     * Image rectangle in this layout's coordinates, taken from the offsets and the image view's
     * current size; it is empty before the first layout.
     */
    public Rect getBounds() {  
        return new Rect(this.x, this.y, this.x+iv.getWidth(), this.y+iv.getHeight());  
    }

}
