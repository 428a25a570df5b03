/*
 * Stand-in for the AdMob SDK's AdView (an ad service, not rebuilt here): a plain grey strip that
 * holds the ad's place in the layout and serves no ads.
 */
package com.admob.android.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.GRAY);
	}
}
