/*
 * Application class that sets up crash reporting and analytics at startup, installs itself as the
 * process-wide uncaught-exception handler, and tracks ad mediation events. Network events build a
 * short text trail in eventLog and record the last network seen. When a crash's top stack frames
 * belong to a known ad SDK package, that network is added to a blocked list in default shared
 * preferences with an expiry time, and the exception is wrapped in a ProcessingException carrying
 * the trail. Crashes are then passed on to the handler that was the default after ACRA setup, or
 * the process exits.
 */
package com.valrolin.mediaconverter;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import ads.mediation.AdEventListener;
import ads.mediation.AdNetwork;

import mp3.video.converter.free.R;

import org.acra.ACRA;
import org.acra.ErrorReporter;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;
import org.acra.sender.GoogleFormSender;

@SuppressLint("DefaultLocale")
@ReportsCrashes(resToastText = R.string.crash_toast_text
, logcatArguments = { "-t", "50", "-v", "time", "ActivityManager:I", "TubeMate:W", "*:S" }
, formKey = "dGY3dlVwdmFxNGVVMGprclR6YUFfVnc6MA"
, resDialogIcon = android.R.drawable.ic_dialog_info, resDialogTitle = R.string.crash_dialog_title, resNotifIcon = android.R.drawable.stat_notify_error
, resNotifText = R.string.crash_notif_text, resNotifTickerText = R.string.crash_dialog_title, mode = ReportingInteractionMode.NOTIFICATION
, resDialogCommentPrompt = R.string.crash_dialog_comment_prompt, resDialogText = R.string.crash_dialog_text, resDialogOkToast = R.string.crash_dialog_ok_toast
, resNotifTitle = R.string.crash_notif_title)
public class App extends Application implements AdEventListener, Thread.UncaughtExceptionHandler {

	// Trail of mediation events: an event letter, then a three-character network prefix and a
	// colon, cleared once it passes 256 characters.
	StringBuffer eventLog = new StringBuffer();
	private Thread.UncaughtExceptionHandler previousHandler;
	// Set by event codes 0 and 1 and by the crash scan; blockNetwork writes a blocked entry only
	// when this is non-null.
	private AdNetwork lastNetwork;

	@Override
	public void onCreate() {
		
		AppConfig.loadAppInfo(this);
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		
		// Acra
		try {
			initAcra(pref);
		} catch (Exception ignore) {
		}
		
		// Must follow initAcra, which records the current default handler as previousHandler;
		// reversing the order would make this object its own delegate.
		Thread.setDefaultUncaughtExceptionHandler(this);
				
		AnalyticsTracker.getOrCreate(pref.getString("mc.gaid", "UA-00000000-0"), this);
		super.onCreate();
	}

	private void initAcra(SharedPreferences pref) {
		// A stored value of "x" turns crash reporting off, which leaves previousHandler null so
		// crashes end in System.exit(2).
		String formKey = pref.getString("acra", "dGY3dlVwdmFxNGVVMGprclR6YUFfVnc6MA");
		if (formKey.equals("x"))
			return;
		try {
			
			// last version number may have been saved as a string; store it as an int
			if (!pref.getBoolean("l_acra_bug_fix", false)) {
				// Rewrites a string-typed "acra.lastVersionNr" such as "42" as the int 42; a
				// non-numeric string throws, and the outer catch then skips ACRA setup.
				Object lastVer = pref.getAll().get("acra.lastVersionNr");
				if ( lastVer != null && lastVer instanceof String ) {
					int v = Integer.valueOf((String) lastVer);
					pref.edit().remove("acra.lastVersionNr").putInt("acra.lastVersionNr", v).commit();
				}
				pref.edit().putBoolean("l_acra_bug_fix", true).commit();
			}
			
			ACRA.init(this);
			
			GoogleFormSender sender = new GoogleFormSender(formKey);
			ErrorReporter.getInstance().setReportSender(sender);
			ErrorReporter.getInstance().putCustomData("cpu", Build.CPU_ABI);
			
			previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		} catch (Exception ignore) {
		}
	}

	@Override
	public void logEvent(String dataStr, String mediaUrl) {
	}

	@Override
	public void onNetworkEvent(int eventCode, AdNetwork adNetwork, AdNetwork adNetwork2) {
		switch (eventCode) {
		case 0:
			eventLog.append('C');
			this.lastNetwork = adNetwork;
			break;
		case 1:
			eventLog.append('R');
			this.lastNetwork = adNetwork;
			break;
		case 2:
			eventLog.append('S');
			break;
		}

		try {
			// The length check runs after the event letter is appended, so on reset that letter is
			// dropped and the log restarts with the network prefix; exceptions here, such as from
			// a null network, are swallowed.
			if (eventLog.length() > 256)
				eventLog.delete(0, eventLog.length());
			eventLog.append(adNetwork.toString().substring(0, 3));
			eventLog.append(':');

		} catch (Exception ignored) {
		}
	}

	@Override
	public void onNetworksResolved(AdNetwork[] networks) {
	}

	@Override
	public void onNetworkError(AdNetwork adNetwork, Throwable err) {
		try {
			AnalyticsTracker.getInstance().trackError((byte) 16
					, String.format("fail_create/%s/%s", adNetwork.name(), describeThrowable(err, 2)));
		} catch (Exception e) {
		}

	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {

		try {

			// catch blocked network error
			boolean caught = false;
			StackTraceElement[] stackTrace = ex.getStackTrace();
			// Only the first 20 frames are checked, and analytics classes are skipped; the first
			// frame matching a known ad SDK package sets lastNetwork and stops the scan.
			for (int i = 0; i < stackTrace.length && i < 20; i++) {
				StackTraceElement stackTraceElement = stackTrace[i];
				String className = stackTraceElement.getClassName();
				if ( className.contains(".analytics") ) {
					continue;
				} else if (className.contains("inmobi")) {
					this.lastNetwork = AdNetwork.inmobi;
					caught = true;
				} else if (className.startsWith("com.adsdk")) { // mobfox
					this.lastNetwork = AdNetwork.mobfox;
					caught = true;
				} else if (className.contains("com.mopub")) { 
					this.lastNetwork = AdNetwork.mopub;
					caught = true;
				} else if (className.contains("google.ads.")) { // admob
					this.lastNetwork = AdNetwork.admob;
					caught = true;
				} else if (className.startsWith("com.rentanix")) {
					this.lastNetwork = AdNetwork.adlib;
					caught = true;
				} else if (className.startsWith("com.millennialmedia")) {
					this.lastNetwork = AdNetwork.mmedia;
					caught = true;
				} else if (className.startsWith("com.tapit")) {
					this.lastNetwork = AdNetwork.tapit;
					caught = true;
				} else if (className.startsWith("com.smaato")) {
					this.lastNetwork = AdNetwork.smaato;
					caught = true;
				}
				if (caught) {
					SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
					int banExp = pref.getInt("t.xbat", 1800000); // 30 min
					ex = blockNetwork(ex, banExp);
					break;
				}
			}

		} catch (Exception e) {
		}

		// A wrapped crash was already reported by blockNetwork as "M/...", so only crashes that
		// matched no network are tracked here.
		if (!(ex instanceof ProcessingException)) {
			try {
				AnalyticsTracker.getInstance().trackError((byte) 4, 
						String.format("X/%s/%d", describeThrowable(ex, 1), Build.VERSION.SDK_INT));
			} catch (Exception e) { }
		}

		if (previousHandler != null)
			previousHandler.uncaughtException(thread, ex);
		else
			System.exit(2);
	}

	// Returns ex.toString(), a slash, then up to depth frames as class.method(file:line) with no
	// separator; depth 2 gives two frames on a 5-frame trace and one frame on a 1-frame trace.
	public String describeThrowable(Throwable ex, int depth) {

		StackTraceElement[] strs = ex.getStackTrace();
		StringBuilder sb = new StringBuilder();
		sb.append(ex.toString()).append('/');
		if (strs != null) {
			int i = depth > strs.length ? strs.length : depth;
			for (int j = 0; j < i; j++)
				sb.append(String.format("%s.%s(%s:%d)", strs[j].getClassName(), strs[j].getMethodName(),
						strs[j].getFileName(), strs[j].getLineNumber()));
		}
		return sb.toString();
	}

	// Prepends lastNetwork to the semicolon list in "l_bl_ad", so "mopub;" becomes "admob;mopub;",
	// and sets "l_bl_adt" to now plus banExp milliseconds. The returned exception keeps err as its
	// cause, and its message joins eventLog with the stored list.
	private ProcessingException blockNetwork(Throwable err, long banExp) {

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);

		if (lastNetwork != null) {
			try {
				String blocked = pref.getString("l_bl_ad", "");
				pref.edit().putString("l_bl_ad", String.format("%s;%s", lastNetwork, blocked))
						.putLong("l_bl_adt", System.currentTimeMillis() + banExp).commit();

				AnalyticsTracker.getInstance().trackError((byte) 4
						, String.format("M/%s/%s", lastNetwork, err.toString()));

			} catch (Exception e) {
			}
		}

		return new ProcessingException(
				String.format("%s, blocked=%s", eventLog.toString(), pref.getString("l_bl_ad", "")), err);
	}

}
