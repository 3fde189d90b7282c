/*
 * Launches MainActivity under Robolectric and checks its AdManager2 through the app's event log
 * and the manager's fields. It covers network order with blocks, banners in the ad layout, the
 * interstitial interval, lifecycle forwarding, and failure reports to a listener that this test
 * implements. In the expected logs C, R and S mark an adapter built, a banner asked for and one
 * shown, each followed by the network name's first three letters.
 */
package ads.mediation;

import static ads.mediation.AdNetwork.*;
import static org.junit.Assert.*;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.LinearLayout;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.inmobi.monetization.IMBanner;
import com.inmobi.monetization.IMErrorCode;
import com.mopub.mobileads.MoPubView;
import com.rentanix.adlib.AdlibConfig;
import com.rentanix.adlib.report.AdlibReporter;
import com.sun.net.httpserver.HttpServer;
import com.valrolin.mediaconverter.AppTestBase;
import com.valrolin.mediaconverter.MainActivity;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import mp3.video.converter.free.R;

/** The ad networks that a main launch mediates; the adlib report. */
@RunWith(RobolectricTestRunner.class)
public class AdMediationTest extends AppTestBase implements AdEventListener {

	ActivityController<MainActivity> controller;
	String events = "";

	AdManager2 start() {
		controller = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		idle();
		return ReflectionHelpers.getField(controller.get(), "adBanner");
	}

	static void idle() {
		shadowMainLooper().idle();
	}

	String log() {
		return ReflectionHelpers.getField(RuntimeEnvironment.getApplication(), "eventLog").toString();
	}

	void block(String networks) {
		// The expiry lies a minute ahead, so resolveNetworks leaves these names out, and commit
		// has written them before the activity reads the preferences.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("l_bl_ad", networks)
				.putLong("l_bl_adt", System.currentTimeMillis() + 60000).commit();
	}

	@Test
	public void launchAsksNetworksInTurnMinusBlocked() {
		block("mobfox;");
		AdManager2 m = start();
		assertEquals("[inmobi, mopub, mmedia, smaato]", Arrays.toString(m.networks));
		assertEquals("Cinm:Rinm:", log());
		// Cleared so that only failures after the first banner request show up in the tracked
		// views.
		GoogleAnalyticsTracker.getInstance().pageViews.clear();
		((InMobiAdapter) m.adapters.get(inmobi)).onBannerRequestFailed(null, IMErrorCode.INTERNAL_ERROR);
		// Running the looper lets mopub and mmedia fail in turn, each failure moving on, until
		// smaato, the last, is asked.
		idle();
		// Smaato's key "YOUR_SMAATO_KEY" has no numeric space id
		assertEquals("Cinm:Rinm:Cmop:Rmop:Cmme:Rmme:Csma:Rsma:", log());
		assertTrue(GoogleAnalyticsTracker.getInstance().pageViews.toString().contains("M_fail_create/smaato/java.lang.NumberFormatException"));
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void bannerIsShownAtItsSizeUntilClickedOrLeft() {
		AdManager2 m = start();
		LinearLayout box = controller.get().findViewById(R.id.main_ad_layout);
		InMobiAdapter im = (InMobiAdapter) m.adapters.get(inmobi);
		IMBanner banner = (IMBanner) im.adView;
		im.onBannerRequestSucceeded(banner);
		assertSame(banner, box.getChildAt(0));
		// 320 x 50 dp at density 2
		assertEquals("640x100", banner.getLayoutParams().width + "x" + banner.getLayoutParams().height);
		im.onLeaveApplication(banner);
		assertEquals(0, box.getChildCount());
		im.onBannerRequestFailed(banner, IMErrorCode.INTERNAL_ERROR);
		// The failure cascades through mobfox, mopub, mmedia and smaato; mopub's later success is
		// still shown although smaato was asked last, since showNetwork does not check which
		// network is current.
		idle();
		MoPubAdapter mp = (MoPubAdapter) m.adapters.get(mopub);
		MoPubView view = (MoPubView) mp.adView;
		mp.onBannerLoaded(view);
		assertEquals(1, box.getChildCount());
		assertSame(view, box.getChildAt(0));
		assertEquals("Cinm:Rinm:Sinm:Cmob:Rmob:Cmop:Rmop:Cmme:Rmme:Csma:Rsma:Smop:", log());
		mp.onBannerClicked(view);
		assertEquals(0, box.getChildCount());
		mp.refresh();
		assertTrue(mp.adView instanceof MoPubView && mp.adView != view);
	}

	/** Wider screens ask MobFox with the banner id too. */
	@Test
	@Config(qualifiers = "w800dp")
	public void mobfoxBannerHasItsIdOnWideScreens() {
		// At 800 dp the width is at least 728, so adSizeType is 90.
		AdManager2 m = start();
		((InMobiAdapter) m.adapters.get(inmobi)).onBannerRequestFailed(null, IMErrorCode.INTERNAL_ERROR);
		idle();
		assertEquals(AdManager2.mobfoxKey, ReflectionHelpers.getField(m.adapters.get(mobfox).adView, "publisherId"));
	}

	@Test
	public void interstitialIsAskedAtMostOnceAnInterval() {
		AdManager2 m = start();
		// The first call passes because lastInterstitialAt is -1, and it queues work that idle
		// then runs.
		m.loadInterstitial();
		idle();
		m.loadInterstitial();
		// The second call, at the same looper time, falls inside the interval, so nothing is
		// queued.
		assertTrue(shadowMainLooper().isIdle());
		shadowMainLooper().idleFor(Duration.ofSeconds(1));
		// One second of looper time later the interval has passed and a request is queued again.
		m.loadInterstitial();
		assertFalse(shadowMainLooper().isIdle());
	}

	@Test
	public void pauseResumeAndDestroyReachTheAdapters() {
		AdManager2 m = start();
		StringBuilder calls = new StringBuilder();
		// An extra adapter under the admob key records each lifecycle call; admob is not in ORDER,
		// so no banner request reaches it.
		m.adapters.put(admob, new BannerAdapter(m, null) {
			public void pause() { calls.append('p'); }
			public void resume() { calls.append('r'); }
			public void destroy() { calls.append('d'); }
			public boolean loadInterstitial() { return false; }
		});
		// Of these transitions only pause, resume and destroy reach the adapters, giving "prpd";
		// stop adds nothing.
		controller.pause().resume().pause().stop().destroy();
		assertEquals("prpd", calls.toString());
		((InMobiAdapter) m.adapters.get(inmobi)).onBannerRequestFailed(null, IMErrorCode.INTERNAL_ERROR);
		// After destroy, requestBanner stops at the destroyed flag, so inmobi's failure builds no
		// mobfox adapter.
		assertFalse(m.adapters.containsKey(mobfox));
	}

	@Test
	public void resolvedNetworksAndBuildFailuresAreReported() {
		block("inmobi;mobfox;mopub;");
		// With no smaato key, the split in createAdapter throws a NullPointerException.
		AdManager2.smaatoKey = null;
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		new AdManager2(a, new LinearLayout(a), null, this, 100);
		idle();
		// mmedia is built (0) and asked (1) in the constructor. After idle its failure moves on to
		// smaato, whose build throws before the adapter is stored, so smaato gets an error but no
		// 0 event.
		assertEquals("[mmedia, smaato] 0mmedia 1mmedia error smaato java.lang.NullPointerException", events);
	}

	public void logEvent(String dataStr, String mediaUrl) {
	}

	public void onNetworkEvent(int code, AdNetwork network, AdNetwork other) {
		events += " " + code + network;
	}

	public void onNetworksResolved(AdNetwork[] networks) {
		events += Arrays.toString(networks);
	}

	public void onNetworkError(AdNetwork network, Throwable err) {
		events += " error " + network + " " + err.getClass().getName();
	}

	@Test
	public void reportIsPostedOnlyOnceAUrlIsSet() throws Exception {
		LinkedBlockingQueue<String> got = new LinkedBlockingQueue<>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Records each request to /imp as method and body, then replies 200 with no body.
		server.createContext("/imp", x -> {
			got.add(x.getRequestMethod() + " " + new String(x.getRequestBody().readAllBytes()));
			x.sendResponseHeaders(200, -1);
			x.close();
		});
		server.start();
		try {
			AdlibReporter reporter = AdlibReporter.getInstance(RuntimeEnvironment.getApplication());
			AdlibReporter.setReportUrl(null);
			// With no URL this report is not posted: the first request the server gets is k1's.
			reporter.sendReport("k0", AdlibConfig.Type.BANNER, "a0");
			AdlibReporter.setReportUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/imp");
			String platform = "POST pkg=mp3.video.converter.free&sdk=35&";
			reporter.sendReport("k1", AdlibConfig.Type.BANNER, "a1");
			assertEquals(platform + "key=k1&type=1&aid=a1", got.poll(10, TimeUnit.SECONDS));
			reporter.sendReport("k3", AdlibConfig.Type.INTERSTITIAL, "a3");
			assertEquals(platform + "key=k3&type=3&aid=a3", got.poll(10, TimeUnit.SECONDS));
		} finally {
			server.stop(0);
		}
	}
}
