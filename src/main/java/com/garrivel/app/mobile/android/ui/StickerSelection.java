/*
 * Builds a sticker-picking panel: a gallery of theme pack icons from the assets folder theme_packs
 * and a grid of sticker thumbnails from the chosen pack's stickers_thumb folder. Clicking a pack
 * derives its folder name from the icon path, sets isMarket when that folder is "Zzz", and
 * installs a new StickerAdapter for it; the grid is empty until then. Clicking a thumbnail stores
 * the matching full-size sticker path in chosenSticker and calls fs.removeStickerSelection(false),
 * while cancel calls it with true. getSelectedSticker and getMarket then read the stored state.
 */
package com.garrivel.app.mobile.android.ui;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class StickerSelection extends FrameLayout
{
	private Context context;
	private GridView stickerGrid;
	private Gallery themeGallery;
	private Button cancelButton;
	private Footsteps fs;
	/**
	 * Asset path of the last tapped sticker, under stickers rather than stickers_thumb; null until
	 * a sticker is tapped.
	 */
	private String chosenSticker;
	private boolean isMarket;
	
	public StickerSelection(Context context, Footsteps fs) {
		super(context);
		this.context = context;
		this.fs = fs;
		inflateLayout();
	}
	
	private void inflateLayout()
	{
		LayoutInflater li = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.sticker_select, this, true);
		stickerGrid = (GridView)findViewById(R.id.stickerGrid);
		stickerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView par, View v, int p, long id) {
				// map the thumbnail path to the full-size sticker path
				chosenSticker = ((StickerAdapter)stickerGrid.getAdapter()).getFilePath(p);
				// Example: "theme_packs/A/stickers_thumb/x.png" becomes
				// "theme_packs/A/stickers/x.png"; replace changes every occurrence, so a file name
				// containing stickers_thumb would change too.
				chosenSticker = chosenSticker.replace("stickers_thumb", "stickers");
				fs.removeStickerSelection(false);
			}
		});
		
		themeGallery = (Gallery)findViewById(R.id.themePack);
		final ThemePackAdapter tpa = new ThemePackAdapter(context);
		themeGallery.setAdapter(tpa);
		
		themeGallery.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView par, View v, int pos, long id) {
				// the icon path is "theme_packs/<folder>/icon.png"; take the folder name
				String path = tpa.getPath(pos);
				// For "theme_packs/A/icon.png" the slashes sit at 11 and 13, so substring(12, 13)
				// yields "A".
				int first = path.indexOf("/");
				int second = path.lastIndexOf("/");
				String tpFolder = path.substring(first+1, second);
				
				Log.v("TPFOLDER IS: ", tpFolder);
				// isMarket is set on every pack click, so it always reflects the most recently
				// clicked pack.
				if (tpFolder.equals("Zzz")){
					 Log.v("TPFOLDER IS: ", tpFolder);
					isMarket = true;
				}
				else{
					isMarket = false;
				}
				stickerGrid.setAdapter(new StickerAdapter(context,tpFolder));
				
			}
		});
		
		cancelButton = (Button)findViewById(R.id.cancelStickerButton);
		cancelButton.setOnClickListener(new OnClickListener(){
			public void onClick (View v){
				
				fs.removeStickerSelection(true);
			}
		});
	}
	
	private class StickerAdapter extends BaseAdapter {
		private static final String TAG = "StickerAdapter";
		private Context mContext;
		private int icount;
		private String[] ifiles;
		private AssetManager am;
		
		/**
		 * Unlike the theme pack lists, every listed name is counted without test-opening it, so
		 * icount equals the listing length unless list throws, in which case ifiles stays null and
		 * icount 0.
		 */
		public StickerAdapter(Context c, String selectedTheme) {
			mContext = c;
			am = mContext.getAssets();
			icount = 0;
			String stickerThumbsFolder = selectedTheme+"/stickers_thumb";
			try
			{
				String[] s = am.list("theme_packs/"+stickerThumbsFolder);
				ifiles = new String[s.length];
				
				for(int i=0; i<s.length; i++)
				{
					ifiles[icount] = "theme_packs/"+stickerThumbsFolder+"/"+s[i];
					icount++;
				}
			}
			catch(IOException e)
			{
				Log.e(TAG, "Sticker theme not found!");
			}
		}
		
		@Override
		public int getCount() {
			return icount;
		}

		@Override
		public Object getItem(int p) {
			return null;
		}

		@Override
		public long getItemId(int p) {
			return 0;
		}
		
		public String getFilePath(int p)
		{
			return ifiles[p];
		}

		@Override
		public View getView(int p, View v, ViewGroup par) {
			ImageView iv;
			// Reuses a recycled view when the grid supplies one; only new views get the 80x80 cell
			// size and 4-pixel padding.
			if(v == null)
			{
				iv = new ImageView(mContext);
				iv.setLayoutParams(new GridView.LayoutParams(80,80));
				iv.setPadding(4,4,4,4);
			}
			else 
			{
				iv = (ImageView)v;
			}
			try 
			{
				// The thumbnail is decoded from assets on each call, including for recycled views.
				InputStream fis = am.open(ifiles[p]);
				Log.v("STICKER_NAME", ifiles[p]);
				Bitmap bm = BitmapFactory.decodeStream(fis);
				fis.close();
				iv.setImageBitmap(bm);
			}
			catch (IOException e)
			{
				Log.e(TAG, "Sticker image file not readable!");
			}
			return iv;
		}
		
	}
	
	/**
	 * Each subfolder of theme_packs becomes an entry only if its icon.png opens; a failed open
	 * leaves icount unchanged so the next path overwrites that slot.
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
	
	protected String getSelectedSticker()
	{
		return chosenSticker;
	}
	
	/**
	 * Reports whether the last clicked pack was the "Zzz" folder; false before any click.
	 */
	public boolean getMarket(){
		return isMarket;
	}
}
