/*
 * Background thread that, at most once an hour, sends app and device details to a remote config
 * URL. It stores each returned name=value pair in the default preferences, then either posts
 * ConfigUiRunnable to the UI thread or logs an app open. It reads version, code and market name
 * from AppConfig, so loadAppInfo should run before it.
 */
package com.valrolin.mediaconverter;

import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import java.net.URLEncoder;
import java.util.Locale;
import java.util.StringTokenizer;

import app.http.HttpClient;

class ConfigFetchThread extends Thread {
	final MainActivity activity;
	
	ConfigFetchThread(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// A missing expiry reads as 0, so the first run always fetches; the UI step at the end
		// runs whether or not a fetch happens.
		if (activity.pref.getLong("l_cfg_exp", 0) < System.currentTimeMillis()) {
			Locale loc = activity.getResources().getConfiguration().locale;
			String country = AppConfig.getCountry(activity);
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
			// Stops before any network work when the activity is closing, which also skips the
			// final UI step.
			if (activity.isFinishing()) return;

			// Host and path come from the stored "t.h" and "t.c" when present, so earlier
			// responses can redirect later requests; only the device model is URL-encoded.
			String url = String.format("%s%s?" + // 1, 2
					"ver=%s" + // 3
					"&pkg=%s" + // 4
					"&m=%s" + // 5
					"&vc=%d" + // 6
					"&sdk=%s" + // 7
					"&l=%s" + // 8
					"&c=%s" + // 9
					"&km=%s" + // 10	
					"&mn=%s", // 11
					prefs.getString("t.h", AppConfig.host), prefs.getString("t.c", "/mc/c.jsp"),
					AppConfig.appVersionName,
					activity.getPackageName(),
					URLEncoder.encode(Build.MODEL),
					AppConfig.appVersionCode,
					Build.VERSION.SDK_INT,
					(loc != null && loc.getLanguage() != null) ? loc.getLanguage() : "en",
					country,
					AppConfig.marketName,
					prefs.getString("mn", "")
					);

			SharedPreferences.Editor editPrefs = prefs.edit();
			try {
				String response = HttpClient.createClient(2).get(url);
				// The response is split on '|' and newlines into name=value tokens. For example,
				// "a=true|b=x^y" stores boolean a = true and string b = "x=y", because '^' in a
				// value becomes '=' while a bare '=' separates name from value.
				StringTokenizer tok = new StringTokenizer(response, "|\n");
				StringTokenizer pair;
				while(tok.hasMoreTokens()) {
					pair = new StringTokenizer(tok.nextToken(), "=");
					String name = pair.nextToken();
					// A token without '=' throws here; the catch then drops every pending edit,
					// because the commit is never reached.
					String value = pair.nextToken();
					
					// l_ names are the app's own state, which the server doesn't set
					if (name.startsWith("l_")) {
						continue;
					} else if (value.equals("true") || value.equals("false")) {
						editPrefs.putBoolean(name, Boolean.parseBoolean(value));
					} else {
						editPrefs.putString(name, value.replace('^', '='));
					}
				}
				// 60*1*60*1000 = 3,600,000 ms, one hour; the expiry is written only after the
				// whole response has been parsed.
				editPrefs.putLong("l_cfg_exp", System.currentTimeMillis() + 60*1*60*1000);
				editPrefs.commit();
			} catch (Exception e) {
			}
		}

		// The "mc.u" flag, which a response can set, chooses the UI runnable; otherwise an open is
		// logged when a logger exists.
		if (activity.pref.getBoolean("mc.u", false)) {
			activity.runOnUiThread(new ConfigUiRunnable(this));
		} else if (activity.logger != null) {
			activity.logger.trackOpen();
		}
	}
}
