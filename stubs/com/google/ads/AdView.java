// Stand-in for the ad SDK's banner view: a plain empty view that shows no ad.
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
	}

	/** Stand-in: no ad is requested or shown. */
	public void loadAd(AdRequest request) {
	}
}
