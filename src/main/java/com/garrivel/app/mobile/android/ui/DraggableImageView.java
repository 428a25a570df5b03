package com.garrivel.app.mobile.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class DraggableImageView extends ImageView{
    private Bitmap bm;
    private int lastX = -1;
 
    private int lastY = -1;
    private int x;
    private int y;
 
    public DraggableImageView(Context context, String fileName, int x, int y, int width, int height) {
        super(context);
        
        this.x = x;
        this.y = y;
        this.setFocusable(true);
		try {
			InputStream fis = context.getAssets().open(fileName);
			bm = BitmapFactory.decodeStream(fis);
		} catch (IOException e) {}
		
		// create a matrix for the manipulation
		Matrix matrix = new Matrix();
		// resize the bit map
		float scaleWidth = ((float) width) / bm.getWidth();
		float scaleHeight = ((float) height) / bm.getHeight();
		matrix.postScale(scaleWidth, scaleHeight);
		//Call to actually resize this
		bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, false);
		this.setImageBitmap(bm);
    } //End DraggableImageView()
    
    
    
    
    @Override
    protected void onDraw(Canvas canvas) {
    	canvas.drawBitmap(bm, x, y, null);
    }// End onDraw()
    
    
    
    @Override
	  public boolean onTouchEvent(MotionEvent event) {
 
        int x = (int) event.getX();
        int y = (int) event.getY();
        int eventaction = event.getAction(); 
 
        switch (eventaction ) { 
        case MotionEvent.ACTION_DOWN: 
          // Get the bounds of the image
          Rect rect = getBounds();
          // User starts touching the screen, which is within our image
          if (rect.contains(x,y)) {
                lastX = x; 
                lastY = y; 
                return true;
            }
              break; 
 
        case MotionEvent.ACTION_MOVE:   // touch drag with the image 
          // move the image the same as the finger 
          if (lastX != -1) {
                this.x += (x-lastX);    //Touch position minus last position is the relative difference moved
                this.y += (y-lastY); 
                lastX = x; 
                lastY = y; 
                invalidate(); // redraw
                return true;
            }
          break; 
 
        case MotionEvent.ACTION_UP: 
            // touch released - stop dragging 
            lastX = -1; 
            lastY = -1; 
            break; 
        } 
 
        return false; 
	} //End onTouchEvent()
    
    
    
    
    public Rect getBounds() {
    	//Sets the new bounds based on where the image is moved to
    	return new Rect(x, y, x + bm.getWidth(), y + bm.getHeight());
    	
    }
}
