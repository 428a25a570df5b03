/*
 * Builds a frame-picking panel from a layout with two galleries: theme pack icons from the assets
 * folder theme_packs, and frame images from the chosen pack's frames folder. Clicking a pack icon
 * derives its folder from the icon path and installs a fresh frame adapter for it. The okay button
 * calls fs.removeFrameSelection(true), and getSelectedFrame reads the bitmap from the frame
 * gallery's selected view.
 */
package com.garrivel.app.mobile.android.ui;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class FrameSelection extends FrameLayout
{
	private Context context;
	private Gallery framePreview, themePacks;
	private Footsteps fs;
	private Button okayButton;
	
	public FrameSelection(Context context, Footsteps fs) {
		super(context);
		this.context = context;
		this.fs = fs;
		inflateLayout();
	}
	
	private void inflateLayout()
	{
		LayoutInflater li = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.frame_select, this, true);
		framePreview = (Gallery)findViewById(R.id.framePreview);
		// The frame gallery starts on the frames of folder "A" until a theme pack is clicked.
		FramePreviewAdapter fpa = new FramePreviewAdapter(context,"A");
		framePreview.setAdapter(fpa);
		
		themePacks = (Gallery)findViewById(R.id.themePack);
		final ThemePackAdapter tpa = new ThemePackAdapter(context);
		themePacks.setAdapter(tpa);
		
		themePacks.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView par, View v, int pos, long id) {
				// the icon path is "theme_packs/<folder>/icon.png"; take the folder name
				String path = tpa.getPath(pos);
				// Worked example: for "theme_packs/A/icon.png" the first slash is at 11 and the
				// last at 13, so substring(12, 13) gives "A".
				int first = path.indexOf("/");
				int second = path.lastIndexOf("/");
				String tpFolder = path.substring(first+1, second);
				// A new adapter replaces the old one rather than reloading it, so the frame list
				// is rebuilt from assets on every pack click.
				framePreview.setAdapter(new FramePreviewAdapter(context,tpFolder));
			}
		});
		
		okayButton = (Button)findViewById(R.id.okayButton);
		okayButton.setOnClickListener(new OnClickListener(){
			public void onClick (View v){
				fs.removeFrameSelection(true);
			}
		});
	}
	
	/**
	 * Lists frame images under theme_packs/<theme>/frames and shows each as a new ImageView;
	 * positions serve directly as item ids and items.
	 */
	public class FramePreviewAdapter extends BaseAdapter {
		private static final String TAG = "FramePreviewAdapter";
		private Context mContext;
		private String[] ifiles;
		private AssetManager am;
		/**
		 * Holds the bitmap decoded by the most recent getView call, which getBitmap returns; it
		 * need not match the selected item.
		 */
		private Bitmap bm;
		/**
		 * Number of leading entries of ifiles that opened successfully; getCount reports only
		 * these.
		 */
		private int icount;
		
		public FramePreviewAdapter(Context c, String selectedTheme) {
			mContext = c;
			am = mContext.getAssets();
			icount = 0;
			String frameFolder = selectedTheme+"/frames";
			try
			{
				String [] s = am.list("theme_packs/"+frameFolder);
				ifiles = new String[s.length];
				for(int i=0; i<s.length; i++)
				{
					// A file that fails to open leaves icount unchanged, so the next file
					// overwrites its slot and the usable paths stay packed at the front of ifiles.
					ifiles[icount] = "theme_packs/"+frameFolder+"/"+s[i];
					try
					{
						// The stream is opened only to prove the asset is readable, then closed at
						// once.
						InputStream fis = am.open(ifiles[icount]);
						fis.close();
						icount++;
					}
					catch(IOException e)
					{
						Log.e(TAG, "Frame image not found!");
					}
				}
			}
			catch(IOException e)
			{
				
			}
		}
		
		@Override
		public View getView(int pos, View v, ViewGroup par) {
			ImageView i = new ImageView(mContext);
			try
			{
				InputStream fis = mContext.getAssets().open(ifiles[pos]);
				bm = BitmapFactory.decodeStream(fis);
				fis.close();
				i.setImageBitmap(bm);
			}
			catch(IOException e)
			{
				Log.e(TAG, "Frame image not readable!");
			}
			return i;
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public Object getItem(int pos) {
			return pos;
		}
		
		public Bitmap getBitmap()
		{
			return bm;
		}

		@Override
		public int getCount() {
			return icount;
		}
	}
	
	/**
	 * Lists one icon path per subfolder of theme_packs whose icon.png opens; getPath exposes that
	 * path for the click handler.
	 */
	public class ThemePackAdapter extends BaseAdapter {
		private static final String TAG = "ThemePackAdapter";
		private Context mContext;
		private int icount;
		private String[] ifiles;
		private AssetManager am;
		
		public ThemePackAdapter(Context c) {
			mContext = c;
			am = c.getAssets();
			icount = 0;
			
			try
			{
				String [] s = am.list("theme_packs");
				ifiles = new String[s.length];
				for(int i=0; i<s.length; i++)
				{
					ifiles[icount] = "theme_packs/"+s[i]+"/icon.png";
					try
					{
						InputStream fis = am.open(ifiles[icount]);
						fis.close();
						icount++;
					}
					catch(IOException e)
					{
						Log.e(TAG, "Theme pack icon not found!");
					}
				}
			}
			catch(IOException e)
			{
				
			}
		}
		
		@Override
		public View getView(int pos, View v, ViewGroup par) {
			ImageView i = new ImageView(mContext);
			try
			{
				InputStream fis = mContext.getAssets().open(ifiles[pos]);
				Bitmap bm = BitmapFactory.decodeStream(fis);
				fis.close();
				i.setImageBitmap(bm);
			}
			catch(IOException e)
			{
				Log.e(TAG, "Theme pack icon not readable!");
			}
			return i;
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public Object getItem(int pos) {
			return pos;
		}
		
		public String getPath(int pos){
			return ifiles[pos];
		}

		@Override
		public int getCount() {
			return icount;
		}
	}
	
	/**
	 * The bitmap of the frame that the gallery shows as selected. Null while no frame is selected,
	 * as after picking a theme pack without frames.
	 */
	protected Bitmap getSelectedFrame()
	{
		ImageView selected = (ImageView)framePreview.getSelectedView();
		// Views come from FramePreviewAdapter, which only makes ImageViews; the null check covers
		// an empty gallery.
		BitmapDrawable frame = selected == null ? null : (BitmapDrawable)selected.getDrawable();
		return frame == null ? null : frame.getBitmap();
	}
}
