// Stand-in for the ad service's AdRequest: no ad service is rebuilt here, this only lets the app run.
package com.google.android.gms.ads;

public final class AdRequest {

	private AdRequest() {
	}

	public static final class Builder {

		/**
		 * Gives a request that carries nothing; this stub's builder has none of the real builder's
		 * setters, such as addKeyword.
		 */
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
