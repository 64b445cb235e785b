// Stand-in for the ad service's AdView: no ad service is rebuilt here and nothing goes on the
// network. loadAd shows a plain placeholder banner in the view's place.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Extends TextView so the test can read the banner's text; the real AdView is a ViewGroup.
 */
public class AdView extends TextView {

	public AdView(Context context) {
		super(context);
	}

	/**
	 * Drops the ID, unlike the real AdView, which keeps it to load ads.
	 */
	public void setAdUnitId(String adUnitId) {
	}

	public void setAdSize(AdSize adSize) {
		float density = getResources().getDisplayMetrics().density;
		setMinWidth((int) (adSize.width * density));
		setMinHeight((int) (adSize.height * density));
	}

	/**
	 * Ignores the request and sets its text at once on the calling thread, with no load callbacks.
	 */
	public void loadAd(AdRequest adRequest) {
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.LTGRAY);
		setTextColor(Color.BLACK);
		setText("Ad banner (stand-in)");
	}
}
