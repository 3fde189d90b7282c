/*
 * Runs MainActivity against its ad manager in two cases. One is a convert request whose reply
 * waits on interstitials. The other is App's uncaught-exception handler, which hands plain crashes
 * on but wraps a crash from inside an ad SDK, blocks that network for thirty minutes and tracks
 * it. The manager's fields are read by reflection.
 */
package com.valrolin.mediaconverter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import ads.mediation.AdNetwork;
import ads.mediation.InMobiAdapter;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.inmobi.monetization.IMInterstitial;
import com.mopub.mobileads.MoPubView;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The ad side of MainActivity, and App's guard against crashes in the ad SDKs. */
@RunWith(RobolectricTestRunner.class)
public class AdAppTest extends AppTestBase {

	static Object manager(MainActivity activity, String field) {
		return ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "adBanner"), field);
	}

	String networksAtStart() {
		// Each call launches a fresh activity, so the list shows what resolveNetworks makes of the
		// preferences at that moment.
		return Arrays.toString((Object[]) manager(start(new Intent(Intent.ACTION_MAIN)), "networks"));
	}

	@Test
	public void convertAsksForAnInterstitialThatHoldsTheReplyBack() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("mc.vp", ExternConvertTest.CALLER).commit();
		MainActivity a = start(ExternConvertTest.request(-1, new File(outDir, "t.m4a").getPath(), "|-vn|-acodec|copy", video));
		waitForUser(a);
		a.encodeButton.performClick();
		InMobiAdapter im = (InMobiAdapter) ((Map<?, ?>) manager(a, "adapters")).get(AdNetwork.inmobi);
		im.onShowInterstitialScreen(null);
		// Only inmobi has an R, from its banner request at launch; requestInterstitial builds the
		// other adapters (C) without reporting a request event.
		waitForWorker(a);
		// each network's interstitial fails in turn
		assertEquals("Cinm:Rinm:Cmob:Cmop:Cmme:Csma:", app.eventLog.toString());
		// The reply waits in pendingIntents: a dismiss right after leaving the app starts nothing,
		// and only the dismiss after a fresh show starts it and finishes the activity.
		assertEquals(1, a.pendingIntents.size());
		assertTrue(a.exitRequested);
		im.onLeaveApplication((IMInterstitial) null);
		im.onDismissInterstitialScreen(null);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(a.isFinishing());
		im.onShowInterstitialScreen(null);
		im.onDismissInterstitialScreen(null);
		assertEquals("EXTERN_CONVERT_RESULT", shadowOf(app).getNextStartedActivity().getAction());
		assertTrue(a.isFinishing());
	}

	@Test
	public void crashThroughAnAdSdkBlocksItsNetworkForAWhile() throws Exception {
		MainActivity a = start(new Intent(Intent.ACTION_MAIN));
		Throwable[] handed = new Throwable[1];
		// Catches whatever App passes on to the handler it replaced.
		ReflectionHelpers.setField(app, "previousHandler", (Thread.UncaughtExceptionHandler) (t, e) -> handed[0] = e);
		List<String> views = GoogleAnalyticsTracker.getInstance().pageViews;
		views.clear();
		Throwable plain = new Error("plain");
		plain.setStackTrace(new StackTraceElement[] { new StackTraceElement("app.Work", "run", null, 1) });
		// A crash whose stack holds only app code is handed on unchanged and blocks nothing.
		app.uncaughtException(Thread.currentThread(), plain);
		assertSame(plain, handed[0]);
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(app);
		assertFalse(pref.contains("l_bl_ad"));

		MoPubView view = new MoPubView(a);
		// Every listener call throws, so the crash surfaces from inside MoPub's code when the
		// looper runs.
		view.setBannerAdListener((MoPubView.BannerAdListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { MoPubView.BannerAdListener.class }, (p, m, args) -> {
					throw new IllegalStateException("boom");
				}));
		view.loadAd();
		Throwable crash = assertThrows(IllegalStateException.class, AppTestBase::idle);
		// This one is wrapped in a ProcessingException whose message is the event log plus the
		// blocked list. Mopub is blocked for 1,800,000 ms, or 30 minutes, and the check allows ten
		// seconds of test time.
		app.uncaughtException(Thread.currentThread(), crash);
		assertTrue(handed[0] instanceof ProcessingException);
		assertEquals("Cinm:Rinm:, blocked=mopub;", handed[0].getMessage());
		assertSame(crash, handed[0].getCause());
		assertEquals("mopub;", pref.getString("l_bl_ad", ""));
		long ban = pref.getLong("l_bl_adt", 0) - System.currentTimeMillis();
		assertTrue(ban > 1790000 && ban <= 1800000);
		String tracked = views.toString();
		assertTrue(tracked, tracked.contains("F_X/java.lang.Error: plain/") && tracked.contains("F_M/mopub/java.lang.IllegalStateException: boom"));

		assertEquals("[inmobi, mobfox, mmedia, smaato]", networksAtStart());
		// Moving the expiry into the past makes resolveNetworks ignore the block list again.
		pref.edit().putLong("l_bl_adt", System.currentTimeMillis() - 1).commit();
		assertEquals("[inmobi, mobfox, mopub, mmedia, smaato]", networksAtStart());
	}
}
