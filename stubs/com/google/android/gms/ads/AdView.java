/* Stand-in for the ad service's banner view: ads are not rebuilt here. It is a plain view that
 * the app adds to its layout, and it loads and shows no ad. */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String ad_unit_id) {
	}

	public void setAdSize(AdSize ad_size) {
	}

	/**
	 * Does nothing here, while the real AdView requests and shows an ad.
	 */
	public void loadAd(AdRequest ad_request) {
	}

	public void resume() {
	}

	public void destroy() {
	}
}
