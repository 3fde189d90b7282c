/*
 * Holds process-wide static settings: the app's version, package and market name from the package
 * manager, the server host, the storage layout and a cached country code. loadAppInfo should run
 * first, because isAllowedPath and the folder chooser read externalStorageRoot, storageRoots and
 * externalWritable, which it fills in. getCountry answers from its field, then from preferences,
 * then from CountryDetector, and starts a CountryFetchThread once the stored expiry has passed.
 */
package com.valrolin.mediaconverter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.ArrayList;

import app.android.CountryDetector;
import app.android.ForegroundCompat;

public class AppConfig {
	public static int longDelayMs = 3000;
	public static int shortDelayMs = 1500;

	public static String appPackageName = "com.valrolin.mediaconverter";
	public static String appVersionName;
	public static int appVersionCode;
	public static String installedPackage;
	public static String marketName, country;
	/**
	 * Built once at class load from appPackageName, so a later change to appPackageName does not
	 * reach it.
	 */
	public static String marketUrl = "market://details?id=" + appPackageName;
	public static String operaUrl = "http://apps.opera.com/mp3_video_converter.html";
	public static String host = "http://m.mediahub.example";

	/**
	 * Computed at class load from the external storage directory; imageDir is a subfolder of it.
	 */
	public static final String tubemateDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.tubemate";
	public static final String imageDir = tubemateDir + "/img";
	public static final int backgroundColor = Color.rgb(239, 239, 239);

	/**
	 * multipleStorage is set when getExternalFilesDirs returns more than one directory;
	 * externalWritable is set only when a probe file can be created in the volume root found above
	 * the second entry.
	 */
	public static boolean externalWritable = false, multipleStorage = false;
	public static String externalStorageRoot;
	/**
	 * Entry 0 is always the primary storage root; later entries are app-specific folders on other
	 * volumes, with null entries left out.
	 */
	public static String[] storageRoots;

	public static void loadAppInfo(Context context) {
		try {
			PackageManager pm = context.getPackageManager();
			appVersionName = pm.getPackageInfo(context.getPackageName(), 0).versionName;
			appVersionCode = pm.getPackageInfo(context.getPackageName(), 0).versionCode;
			installedPackage = context.getPackageName();
			// Reads the "market" meta-data entry from the manifest; if the meta-data bundle is
			// missing, the exception sends control to the fallbacks below.
			marketName = (String) context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.get("market");
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			// A stored "mc.host" replaces the default host; ConfigFetchThread stores every server
			// pair not named l_..., so the server can set this value.
			host = prefs.getString("mc.host", host);
		} catch (Exception e) {
			// Any failure above resets version name, package and market name; appVersionCode and
			// host keep whatever they already held.
			appVersionName = "1.0.0";
			installedPackage = "com.valrolin.mediaconverter";
			marketName = "default"; 
		}
		
		externalStorageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
		// Before KitKat storageRoots stays null, so isAllowedPath then admits only paths on the
		// primary storage.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			File[] storages = ForegroundCompat.getExternalFilesDirs(context, null);
			if (storages != null) {
				multipleStorage = storages.length > 1;
				ArrayList<String> extList = new ArrayList<String>();
				extList.add(externalStorageRoot);
				// Starts at 1 because entry 0 is the primary volume's app folder, and the primary
				// root was already added in its place.
				for (int i = 1; i < storages.length; i++) {
					if (storages[i] == null) continue;
					extList.add(storages[i].getAbsolutePath());
				}
				storageRoots = new String[extList.size()];
				extList.toArray(storageRoots);
				try {
					if (storageRoots.length > 1) {
						// check that a file can be created at the secondary storage root
						String filePath = storages[1].getParentFile().getParentFile().getParentFile().getAbsolutePath() + "/t_" + System.currentTimeMillis() / 1000;
						File testFile = new File(filePath);
						if (testFile.createNewFile()) {
							externalWritable = true;
							testFile.delete();
						}
					}
				} catch (Exception e1) {
				}
			}
		}
	}

	/**
	 * Once the field is set, later calls return it at once, so the expiry check and refresh below
	 * run only while the field is still empty.
	 */
	public static String getCountry(Context context) {
		if (country != null) return country;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		try {
			country = prefs.getString("l_country", null);
		} catch (Exception e) {
		}
		
		if (country == null) {
			country = CountryDetector.getCountryCode(context);
			try {
				// 24*3600*1000 = 86,400,000 ms, so the stored code expires one day after it is
				// written.
				prefs.edit().putString("l_country", country)
						.putLong("l_country_exp", System.currentTimeMillis() + 24*3600*1000)
						.commit();
			} catch (Exception e2) {
			}
		}

		// A missing expiry reads as 0 and counts as expired. The refresh runs in the background
		// and this call still returns the old value; a code detected just above has a fresh
		// expiry, so no thread starts.
		if (prefs.getLong("l_country_exp", 0) < System.currentTimeMillis()) {
			new CountryFetchThread(context).start();
		}
		return country;
	}

	/**
	 * Null gives false and primary-storage paths give true. With secondary volumes: when
	 * externalWritable is false, a path is allowed only if it starts with one of
	 * storageRoots[1..]; otherwise it is allowed only if a probe file can be created in it. Every
	 * other path is refused.
	 */
	public static boolean isAllowedPath(String path) {
		boolean isAllowed = true;
		if (path == null) isAllowed = false;
		else if (path.startsWith(externalStorageRoot)) {
			// paths on the primary storage are always allowed
		} else if (storageRoots != null && storageRoots.length > 1) {
			if (!externalWritable) {
				for (int i = 1; i < storageRoots.length; i++) {
					if (path.startsWith(storageRoots[i])) return isAllowed;
				}
			} else {
				try {
					// check that a file can be created in the given folder
					File testFile = new File(path + "/t_" + System.currentTimeMillis() / 1000);
					if (testFile.createNewFile()) {
						testFile.delete();
						return isAllowed;
					}
				} catch (Exception e1) {
				}
			}
			isAllowed = false;
		} else isAllowed = false;
		return isAllowed;
	}
}
