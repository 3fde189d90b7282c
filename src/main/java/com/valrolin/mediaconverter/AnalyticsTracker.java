/*
 * Wraps GoogleAnalyticsTracker in one process-wide instance that reports app opens, conversion
 * results, CPU architecture and errors as page views. getOrCreate builds it from two default
 * shared preferences: a letter string that parseFlags turns into the flags bitmask, and a sample
 * rate. Each track method except trackArch first tests its bit in flags. Every track method sets
 * custom variables, posts a page view and dispatches at once, and ignores any exception so
 * analytics cannot break the caller.
 */
package com.valrolin.mediaconverter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.Locale;

import app.log.CrashReporter;

@SuppressLint("DefaultLocale")
public class AnalyticsTracker {

	private static AnalyticsTracker instance = null;

	private GoogleAnalyticsTracker tracker;
	private String sessionLabel;

	public byte flags;

	/**
	 * The preferences are read on every call but used only when no instance exists yet; later
	 * calls return the first instance and ignore id and ctx.
	 */
	public static AnalyticsTracker getOrCreate(String id, Context ctx) {

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);

		String s = prefs.getString("mc.tr.l", "C");
		int n = 100;
		try {
			// A sample rate that is not a number keeps the default of 100.
			n = Integer.parseInt(prefs.getString("mc.tr.sr", "100"));
		} catch (Exception e) { }
		if (instance == null)
			instance = new AnalyticsTracker(id, ctx, s, n);
		return instance;
	}

	/**
	 * Returns null until getOrCreate has run.
	 */
	public static AnalyticsTracker getInstance() {
		return instance;
	}

	public AnalyticsTracker(String id, Context context, String settings, int sampleRate) {
		try {
			this.tracker = GoogleAnalyticsTracker.getInstance();
			this.tracker.setSampleRate(sampleRate);
			this.tracker.startNewSession(id, context);
			this.parseFlags(settings);
			this.sessionLabel = String.format("%s[%s]", AppConfig.installedPackage, AppConfig.marketName);
		} catch (Exception e) {
			// The failure is only logged; if it happens before parseFlags, flags stays 0 and every
			// flag-gated method returns early.
			CrashReporter.log("GAF", e.toString());
		}
	}

	/**
	 * Only 'C' sets bit 0x01, because it sets all eight bits; each other known letter adds one
	 * bit, and unknown characters are skipped. For example "TE" gives 0x0A, so task views and 0x08
	 * errors are reported but opens are not.
	 */
	public void parseFlags(String settings) {

		this.flags = 0;
		for (int i = 0; i < settings.length(); ++i) {
			switch (settings.charAt(i)) {
			case 'C' :
				this.flags = (byte) 0xff;
				break;
			case 'T' :
				this.flags |= 0x02;
				break;
			case 'F' :
				this.flags |= 0x04;
				break;
			case 'E' :
				this.flags |= 0x08;
				break;
			case 'M' :
				this.flags |= 0x10;
				break;
			default :
				continue;
			}
		}
	}

	public void trackOpen() {
		if ((this.flags & 0x01) == 0)
			return;
		try {
			tracker.setCustomVar(1, Build.VERSION.RELEASE, Build.MODEL);
			tracker.setCustomVar(2, Build.CPU_ABI, Build.MODEL);
			tracker.trackPageView(String.format("/open/%s/%d/%s", AppConfig.appVersionName, AppConfig.appVersionCode, this.sessionLabel));
			tracker.dispatch();
		} catch (Exception e) { }
	}

	public void trackTask(String result) {
		if ((this.flags & 0x02) == 0)
			return;
		try {
			tracker.setCustomVar(3, result, String.format("%s/%s", Build.MODEL, Build.CPU_ABI));
			tracker.setCustomVar(4, String.format("%s/%s", Build.MODEL, Build.CPU_ABI), result);
			tracker.trackPageView(String.format("/task/%s/%s", AppConfig.appVersionName, result));
			tracker.dispatch();
		} catch (Exception e) {	}
	}

	/**
	 * Not gated by flags; it posts whenever it is called.
	 */
	public void trackArch(char mode) {
		try {
			tracker.setCustomVar(5, Build.CPU_ABI, Build.MODEL);
			tracker.trackPageView(String.format("/arm7_%c/%s/%s/%s", mode, Build.CPU_ABI,
					Build.MANUFACTURER.toUpperCase(Locale.ENGLISH), Build.MODEL));
			tracker.dispatch();
		} catch (Exception e) {	}
	}

	public void trackError(byte category, String detail) {

		if ((this.flags & category) == 0)
			return;
		// With flags 0x06 from "TF", trackError(0x04, "x") posts /<versionCode>/F_x, while
		// category 0x10 returns early because its bit is clear.
		char code = category == 0x10 ? 'M' : category == 0x04 ? 'F' : 'I';
		try {
			tracker.trackPageView(String.format("/%d/%c_%s", AppConfig.appVersionCode, code, detail));
			tracker.dispatch();
		} catch (Exception e) { }
	}


	public void stopSession() {
		try {
			tracker.stopSession();
		} catch (Exception e) { }
	}
}
