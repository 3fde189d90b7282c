/*
 * Runs the app by hand from the command line as a single Robolectric test rather than asserting
 * anything. System properties choose the preferences, the starting intent and whether Convert gets
 * tapped. HostApp writes the preferences before the App reads them. launch() binds a real
 * MainService, fakes a connected Wi-Fi network and builds MainActivity on the chosen intent. It
 * then pumps the main looper until the app waits on the user or is idle, and prints the screen's
 * texts, dialogs and started activities.
 */
package com.valrolin.mediaconverter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import mp3.video.converter.free.R;

/**
 * Starts the app under Robolectric as Android would: the host's part first (the bound service, a
 * connected network, the preferences given as -Dprefs=key=value,..., mc.host by default
 * http://127.0.0.1:8000), then the Application of the
 * manifest and MainActivity with the intent of -Daction (MAIN, VIEW or SEND of -Dfile, or
 * EXTERN_CONVERT with -Dcmd, -Dinput=a,b, -Doutput, -Doptions, -Dpkg). It runs the main looper until
 * the worker is done or waits for the user's Convert, which it taps with -Dconvert=true, and prints
 * what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Launcher.HostApp.class)
public class Launcher {

	/** The app with the command line's preferences in place before it reads them. */
	public static class HostApp extends App {
		@Override
		public void onCreate() {
			// Runs before super.onCreate so the App sees these values from its first read.
			android.content.SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
			// Written first, so a "mc.host" pair in -Dprefs overrides it.
			editor.putString("mc.host", "http://127.0.0.1:8000");
			for (String pair : System.getProperty("prefs", "").split(",")) {
				// Each pair is split at its first '=', so a value may itself contain '='. Pairs
				// without '=', including the empty default, are skipped.
				if (pair.contains("="))
					editor.putString(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
			}
			editor.commit();
			super.onCreate();
		}
	}

	@Test
	public void launch() throws Exception {
		App app = (App) RuntimeEnvironment.getApplication();
		MainService service = Robolectric.buildService(MainService.class).create().get();
		// Binding to MainService returns this service's binder, so the activity talks to a real
		// service instead of getting no connection.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MainService.class), service.onBind(null));
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

		String action = System.getProperty("action", "MAIN");
		// Short names get the platform prefix, so -Daction=VIEW becomes
		// android.intent.action.VIEW, while EXTERN_CONVERT is kept as it is.
		if (!action.equals("EXTERN_CONVERT"))
			action = "android.intent.action." + action;
		Intent intent = new Intent(action);
		if (System.getProperty("file") != null) {
			Uri uri = Uri.fromFile(new File(System.getProperty("file")));
			// SEND carries the file in EXTRA_STREAM, while MAIN and VIEW carry it as data with a
			// video type.
			if (action.equals(Intent.ACTION_SEND))
				intent.setType("video/*").putExtra(Intent.EXTRA_STREAM, uri);
			else
				intent.setDataAndType(uri, "video/*");
		}
		if (action.equals("EXTERN_CONVERT")) {
			// cmd defaults to -1. An absent -Dinput splits "" into a one-element array holding an
			// empty string.
			intent.putExtra("CMD", Integer.parseInt(System.getProperty("cmd", "-1")))
					.putExtra("INPUT", System.getProperty("input", "").split(","))
					.putExtra("OUTPUT", System.getProperty("output"))
					.putExtra("OPTIONS", System.getProperty("options"))
					.putExtra("PACKAGE", System.getProperty("pkg"));
		}

		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		boolean tapped = false;
		// Gives up after two minutes so a stuck run still prints what it reached.
		long end = System.currentTimeMillis() + 120000;
		while (System.currentTimeMillis() < end) {
			// Idling on both sides of the sleep lets the worker thread's posted updates run before
			// the state is read.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(200);
			shadowOf(Looper.getMainLooper()).idle();
			boolean waiting = activity.converting && activity.encodeButton.isEnabled();
			// Convert is tapped at most once. The loop then keeps going so the started job can
			// run.
			if (waiting && !tapped && Boolean.getBoolean("convert")) {
				activity.encodeButton.performClick();
				tapped = true;
				continue;
			}
			// && binds tighter than ||, so the loop also stops when no thread runs, nothing is
			// pending and the service is bound.
			if (waiting || activity.convertThread == null && activity.pendingItems.isEmpty() && activity.mainService != null)
				break;
		}
		// A last pause and idle let the final posted UI updates land before printing.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("== screen");
		for (int id : new int[] { R.id.main_tv_title, R.id.tv_input_file_info, R.id.tv_input_file_detail, R.id.tv_output_file_info,
				R.id.btn_input, R.id.btn_codec, R.id.btn_bitrate, R.id.btn_info, R.id.btn_output, R.id.tv_progress, R.id.btn_encode }) {
			TextView view = (TextView) activity.findViewById(id);
			// Each row shows the view's resource name, its text and a "(disabled)" mark when it
			// cannot be tapped.
			System.out.printf("%-22s %s%s%n", app.getResources().getResourceEntryName(id),
					view.getText(), view.isEnabled() ? "" : "  (disabled)");
		}
		System.out.println("progress               " + activity.progressBar.getProgress());
		android.webkit.WebView welcome = activity.findViewById(R.id.welcome_wv);
		if (welcome.getVisibility() == android.view.View.VISIBLE)
			System.out.println("welcome page           " + shadowOf(welcome).getLastLoadedUrl());
		System.out.println("ad events              " + app.eventLog);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A message is printed only when the latest dialog is a showing alert dialog, since other
		// dialogs have no message to read.
		if (dialog != null && dialog.isShowing() && ShadowAlertDialog.getLatestAlertDialog() == dialog)
			System.out.println("dialog                 " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		Intent started;
		// Drains every activity the app started, such as a reply to an EXTERN_CONVERT caller or a
		// player.
		while ((started = shadowOf(app).getNextStartedActivity()) != null)
			System.out.println("started                " + started + " " + started.getExtras());
		System.out.println("finishing              " + activity.isFinishing());
	}
}
