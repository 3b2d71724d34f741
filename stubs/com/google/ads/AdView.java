/*
 * Stand-in for the Google ads SDK's AdView: the ad service is not rebuilt here. A plain view of the
 * banner's size; loadAd shows a grey placeholder (the words "test ad" for a test request), destroy
 * clears it. Nothing is fetched.
 */
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {

	/**
	 * The ad unit id is ignored, unlike the SDK, which uses it to ask for ads.
	 */
	public AdView(Activity activity, AdSize size, String unitId) {
		super(activity);
		float density = activity.getResources().getDisplayMetrics().density;
		setLayoutParams(new LayoutParams((int) (size.width * density), (int) (size.height * density)));
	}

	public void loadAd(AdRequest request) {
		removeAllViews();
		TextView placeholder = new TextView(getContext());
		placeholder.setGravity(Gravity.CENTER);
		placeholder.setBackgroundColor(Color.LTGRAY);
		placeholder.setTextColor(Color.BLACK);
		placeholder.setText(request.testing ? "test ad" : "");
		addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void destroy() {
		removeAllViews();
	}
}
