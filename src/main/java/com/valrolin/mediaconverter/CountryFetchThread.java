/*
 * Detects the country code off the main thread and stores it with an expiry one day ahead, the
 * value getCountry checks before starting another run; AppConfig.country in memory is not changed
 * here.
 */
package com.valrolin.mediaconverter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.android.CountryDetector;

final class CountryFetchThread extends Thread {
	final Context context;

	CountryFetchThread(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String code = CountryDetector.getCountryCode(context);
		prefs.edit().putString("l_country", code)
		.putLong("l_country_exp", System.currentTimeMillis() + 24*3600*1000)
		.commit();
	}
}
