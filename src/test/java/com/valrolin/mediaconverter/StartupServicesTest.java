package com.valrolin.mediaconverter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.LockSupport;
import java.util.zip.GZIPOutputStream;

import org.acra.ACRA;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import ads.mediation.AdNetwork;
import app.android.CountryDetector;
import app.http.HttpClient;
import app.http.HttpStatusException;
import app.log.CrashReporter;
import mp3.video.converter.free.R;

/**
 * The start-up services against an HTTP server on 127.0.0.1 that stands in for the app's
 * server (/mc/c*.jsp answers cfg, /mc/rel.jsp the welcome page). Other paths answer
 * "method body cookie"; /rN redirects to /r(N-1), /gz is gzipped, /404 is not found, /stall waits
 * 2 s before its body, and every answer sets the cookie s=<path>.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupServicesTest extends AppTestBase {

	/**
	 * The open page view for version 3.0, code 30; tests wait for it as the sign that the start-up
	 * settings fetch has finished.
	 */
	static final String OPEN = "/open/3.0/30/mp3.video.converter.free[google]";
	static HttpServer server;
	static String base;
	/**
	 * Written by the test thread and read by the server's handler thread, hence volatile.
	 */
	static volatile String cfg;
	static volatile Headers headers;
	/**
	 * The handler appends from the server thread while tests read, so a copy-on-write list is
	 * used.
	 */
	static final List<String> hits = new CopyOnWriteArrayList<>();
	final List<String> views = GoogleAnalyticsTracker.getInstance().pageViews;
	SharedPreferences prefs;

	@BeforeClass
	public static void serve() throws Exception {
		// Port 0 lets the system choose a free port; base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", x -> {
			String p = x.getRequestURI().getPath();
			hits.add(x.getRequestURI().toString());
			headers = x.getRequestHeaders();
			// For example, a POST to /p with body a=1 and cookie s=r0 answers "POST a=1 s=r0";
			// with no Cookie header the last word is "null".
			byte[] out = (p.startsWith("/mc/c") ? cfg : p.equals("/mc/rel.jsp") ? "<p>Welcome</p>" : x.getRequestMethod()
					+ " " + new String(x.getRequestBody().readAllBytes()) + " " + headers.getFirst("Cookie")).getBytes();
			x.getResponseHeaders().add("Set-Cookie", "s=" + p.substring(1) + "; Path=/");
			if (p.equals("/gz")) {
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				try (GZIPOutputStream z = new GZIPOutputStream(b)) {
					z.write(out);
				}
				out = b.toByteArray();
				x.getResponseHeaders().add("Content-Encoding", "gzip");
			}
			// Only one digit is read: /r3 gives n=3, a 302 with Location /r2, and so on down to
			// /r0, which answers 200.
			int n = p.matches("/r\\d") ? p.charAt(2) - '0' : 0;
			if (n > 0)
				x.getResponseHeaders().add("Location", "/r" + (n - 1));
			// The length is sent with the headers before the body, so for /stall the client gets
			// its headers and then waits 2 s for the body.
			x.sendResponseHeaders(n > 0 ? 302 : p.equals("/404") ? 404 : 200, out.length);
			if (p.equals("/stall"))
				LockSupport.parkNanos(2000000000L);
			x.getResponseBody().write(out);
			x.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@AfterClass
	public static void stop() {
		server.stop(0);
	}

	/** The app's server is ours; the CPU check is done; the static caches are emptied. */
	@Before
	public void reset() {
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// l_last_ver_code equal to version code 30 keeps the welcome page hidden unless a test
		// removes it.
		prefs.edit().putString("mc.host", base).putInt("l_last_ver_code", 30).putBoolean("l_check_cpu", true).commit();
		AppConfig.loadAppInfo(app);
		forgetCountry();
		// The singleton is nulled so that getOrCreate builds a fresh tracker for each test.
		ReflectionHelpers.setStaticField(AnalyticsTracker.class, "instance", null);
		AnalyticsTracker.getOrCreate("UA-1", app);
		// mc.u=false keeps the new-version dialog from appearing.
		cfg = "mc.u=false\n";
		hits.clear();
		views.clear();
	}

	static void forgetCountry() {
		AppConfig.country = null;
		// Both the AppConfig and the CountryDetector caches are cleared; otherwise getCountry
		// would answer from memory.
		ReflectionHelpers.setStaticField(CountryDetector.class, "countryCode", null);
	}

	MainActivity launch() throws Exception {
		return start(new Intent(Intent.ACTION_MAIN));
	}

	@Test
	public void settingsFetchFromStart() throws Exception {
		cfg = "mc.u=false\nmc.tr.l=T\n";
		prefs.edit().putString("mn", "n1").commit();
		long t = System.currentTimeMillis();
		launch();
		waitFor(() -> views.contains(OPEN));
		// Exactly one request: version, package, model, version code, SDK 35, language, country,
		// km and the stored mn.
		assertEquals("[/mc/c.jsp?ver=3.0&pkg=mp3.video.converter.free&m=robolectric&vc=30&sdk=35&l=en&c=US&km=google&mn=n1]",
				hits.toString());
		assertEquals("T", prefs.getString("mc.tr.l", null));
		// l_cfg_exp is one hour after launch, allowing 5 s either way.
		assertEquals(t + 3600000, prefs.getLong("l_cfg_exp", 0), 5000);
	}

	/** '|' or a new line ends a pair, '^' stands for '=', only true and false are booleans, l_ names are
	 * not set; t.h and t.c move the next fetch, which waits for l_cfg_exp; an unreachable server changes
	 * nothing. */
	@Test
	public void settingsRules() throws Exception {
		// With the expiry at Long.MAX_VALUE the launch itself fetches nothing, so every hit in
		// this test comes from fetch.run().
		prefs.edit().putLong("l_cfg_exp", Long.MAX_VALUE).commit();
		ConfigFetchThread fetch = new ConfigFetchThread(launch());
		waitFor(() -> views.contains(OPEN));
		// "a=x^y" stores a="x=y", "b=false" a boolean, "c=e" a string; l_bl_ad is skipped, and t.c
		// moves the next fetch to /mc/c2.jsp.
		cfg = "a=x^y|b=false\nc=e\nl_bl_ad=inmobi;\nt.c=/mc/c2.jsp\n";
		prefs.edit().putLong("l_cfg_exp", 0).commit();
		fetch.run();
		assertEquals("x=y false e null", prefs.getString("a", null) + " " + prefs.getBoolean("b", true) + " " + prefs.getString("c", null)
				+ " " + prefs.getString("l_bl_ad", null));
		// The first run set a future l_cfg_exp, so this run sends nothing; after the reset to 0
		// the next run asks c2.jsp, making two hits.
		fetch.run();
		prefs.edit().putLong("l_cfg_exp", 0).commit();
		fetch.run();
		assertEquals(2, hits.size());
		assertTrue(hits.get(1).startsWith("/mc/c2.jsp?ver=3.0&"));
		cfg = "a=z\n";
		prefs.edit().putString("t.h", "http://127.0.0.1:1").putLong("l_cfg_exp", 0).commit();
		fetch.run();
		assertEquals("x=y 0", prefs.getString("a", null) + " " + prefs.getLong("l_cfg_exp", 1));
	}

	@Test
	public void newVersionDialog() throws Exception {
		cfg = "mc.u=true\n";
		MainActivity a = launch();
		// The dialog appears asynchronously once the fetch returns mc.u=true.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent store = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " " + AppConfig.marketUrl, store.getAction() + " " + store.getData());
		// The open is not tracked while the new-version dialog is handled.
		assertTrue(views.isEmpty());
		// A second fetch shows the dialog again; cancelling it leads to exactly one open page
		// view.
		new ConfigFetchThread(a).run();
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		idle();
		assertEquals(List.of(OPEN), views);
	}

	@Test
	public void welcomePage() throws Exception {
		prefs.edit().remove("l_last_ver_code").putString("mn", "n1").commit();
		// Offline, the welcome page stays GONE, mn is kept and l_last_ver_code is not written.
		setOnline(false);
		MainActivity a = launch();
		assertEquals(View.GONE, a.findViewById(R.id.welcome_wv).getVisibility());
		assertEquals("n1 0", prefs.getString("mn", null) + " " + prefs.getInt("l_last_ver_code", 0));
		setOnline(true);
		a = launch();
		WebView wv = a.findViewById(R.id.welcome_wv);
		View close = a.findViewById(R.id.welcome_btn_close);
		assertEquals(base + "/mc/rel.jsp?l=en&ver=3.0", shadowOf(wv).getLastLoadedUrl());
		// Online, the page loads with language and version; both views are VISIBLE (0), mn is
		// removed and the code is stored as 30.
		assertEquals("0 0 null 30", wv.getVisibility() + " " + close.getVisibility() + " " + prefs.getString("mn", null)
				+ " " + prefs.getInt("l_last_ver_code", 0));
		// After 3.9 s the page is still shown; at 4.0 s both views are GONE (8).
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900));
		assertEquals(View.VISIBLE, wv.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals("8 8", wv.getVisibility() + " " + close.getVisibility());
		prefs.edit().remove("l_last_ver_code").commit();
		a = launch();
		// The close button hides both views at once, without waiting for the timer.
		a.findViewById(R.id.welcome_btn_close).performClick();
		assertEquals("8 8", a.findViewById(R.id.welcome_wv).getVisibility() + " " + a.findViewById(R.id.welcome_btn_close).getVisibility());
	}

	@Test
	public void analyticsOfStartAndConversions() throws Exception {
		// Without l_check_cpu the CPU page view is tracked, yet the expected log holds it once
		// although the app is launched twice.
		prefs.edit().remove("l_check_cpu").commit();
		launch();
		launch();
		MainActivity a = open(video);
		waitForUser(a);
		a.encodeButton.performClick();
		waitForWorker(a);
		a = start(new Intent("EXTERN_CONVERT").putExtra("CMD", 0).putExtra("INPUT", new String[] { video.getPath() }));
		waitForWorker(a);
		app.onNetworkError(AdNetwork.mopub, new IllegalStateException("x"));
		// Open views are dropped so the check concerns the CPU, task and error page views in
		// order.
		views.removeIf(OPEN::equals);
		String s = String.join("\n", views);
		assertTrue(s, s.startsWith("/arm7_T/armeabi-v7a/ROBOLECTRIC/robolectric\n/task/3.0/D/EXTRACT/S\n/task/3.0/I/NONE/F\n"
				+ "/30/M_fail_create/mopub/java.lang.IllegalStateException: x/"));
	}

	/** C all, T tasks, F and M errors of their category, E the others; other letters nothing. */
	@Test
	public void trackingLetters() {
		// Each case pairs an mc.tr.l value with the expected letters: O for an open, T for a task,
		// and for an error the fifth character of its page (as in /30/M_...), for categories 4, 16
		// and 8 in turn; "C" gives OTFMI.
		for (String[] c : new String[][] { { "C", "OTFMI" }, { "TE", "TI" }, { "FM", "FM" }, { "x", "" } }) {
			// The tracker is rebuilt after each write of mc.tr.l so that each case gets its own
			// instance.
			ReflectionHelpers.setStaticField(AnalyticsTracker.class, "instance", null);
			prefs.edit().putString("mc.tr.l", c[0]).commit();
			AnalyticsTracker t = AnalyticsTracker.getOrCreate("UA-1", app);
			views.clear();
			t.trackOpen();
			t.trackTask("t");
			for (int category : new int[] { 4, 16, 8 })
				t.trackError((byte) category, "e");
			String s = "";
			for (String v : views)
				s += v.startsWith("/open") ? 'O' : v.startsWith("/task") ? 'T' : v.charAt(4);
			assertEquals(c[0], c[1], s);
		}
	}

	@Test
	public void crashReports() {
		Object handler = ReflectionHelpers.getField(app, "previousHandler");
		try {
			ReflectionHelpers.setField(app, "previousHandler", null);
			// With "acra" set, initAcra installs no previous handler and leaves lastVersionNr as
			// the string "12".
			prefs.edit().putString("acra", "x").putString("acra.lastVersionNr", "12").remove("l_acra_bug_fix").commit();
			initAcra();
			assertNull(ReflectionHelpers.getField(app, "previousHandler"));
			assertEquals("12", prefs.getString("acra.lastVersionNr", null));
			prefs.edit().remove("acra").commit();
			// Without "acra", the handler is saved and lastVersionNr becomes the int 12; a later
			// string "13" is left as it is.
			initAcra();
			assertNotNull(ReflectionHelpers.getField(app, "previousHandler"));
			assertEquals(12, prefs.getInt("acra.lastVersionNr", 0));
			prefs.edit().putString("acra.lastVersionNr", "13").commit();
			initAcra();
			assertEquals("13", prefs.getString("acra.lastVersionNr", null));
			// While CrashReporter.enabled is false, log() stores nothing.
			CrashReporter.log("k6", "v");
			assertNull(ACRA.getErrorReporter().getCustomData("k6"));
			CrashReporter.enabled = true;
			CrashReporter.log("k6", "v");
			// A null value stores the current time as HH:MM:SS.mmm.
			CrashReporter.log("t6", null);
			assertEquals("v", ACRA.getErrorReporter().getCustomData("k6"));
			assertTrue(ACRA.getErrorReporter().getCustomData("t6").matches("\\d\\d:\\d\\d:\\d\\d\\.\\d\\d\\d"));
		} finally {
			// enabled is static, so it is reset for the other tests.
			CrashReporter.enabled = false;
			ReflectionHelpers.setField(app, "previousHandler", handler);
		}
	}

	void initAcra() {
		// initAcra is reached by reflection and given the test's preferences.
		ReflectionHelpers.callInstanceMethod(app, "initAcra", ClassParameter.from(SharedPreferences.class, prefs));
	}

	/** SIM country, kept in l_country for a day, then refreshed; without a SIM the locale's. */
	@Test
	public void country() throws Exception {
		ShadowTelephonyManager tm = shadowOf(app.getSystemService(TelephonyManager.class));
		// SIM "de" is returned upper-cased and kept in l_country for 24 h.
		tm.setSimCountryIso("de");
		long t = System.currentTimeMillis();
		assertEquals("DE DE", AppConfig.getCountry(app) + " " + prefs.getString("l_country", null));
		assertEquals(t + 86400000, prefs.getLong("l_country_exp", 0), 5000);
		tm.setSimCountryIso("fr");
		// The stored country is used after the in-memory caches are cleared, even though the SIM
		// now says "fr".
		forgetCountry();
		assertEquals("DE", AppConfig.getCountry(app));
		prefs.edit().putLong("l_country_exp", 0).commit();
		forgetCountry();
		// An expired entry still answers the old "DE" at once; the refresh to "FR" and the new
		// expiry arrive later.
		assertEquals("DE", AppConfig.getCountry(app));
		waitFor(() -> "FR".equals(prefs.getString("l_country", null)));
		assertEquals(t + 86400000, prefs.getLong("l_country_exp", 0), 5000);
		tm.setSimCountryIso("");
		// With no SIM and no stored country, the locale fr-CA gives "CA".
		RuntimeEnvironment.setQualifiers("fr-rCA");
		prefs.edit().remove("l_country").commit();
		forgetCountry();
		assertEquals("CA", AppConfig.getCountry(app));
	}

	@Test
	public void httpClient() throws Exception {
		HttpClient c = HttpClient.createClient(1);
		// Client 1 follows /r3 through /r0; the first request carries no cookie and the User-Agent
		// names Windows NT.
		assertEquals("GET  null\n", c.get(base + "/r3"));
		assertEquals("[/r3, /r2, /r1, /r0]", hits.toString());
		assertTrue(headers.getFirst("User-Agent").contains("Windows NT"));
		// The POST sends back s=r0, set by the last redirect, as a form-encoded body.
		assertEquals("POST a=1 s=r0\n", c.request(base + "/p", "a=1"));
		assertEquals("application/x-www-form-urlencoded", headers.getFirst("Content-Type"));
		HttpClient c2 = HttpClient.createClient(2);
		// Client 2 decodes the gzip body and sends no cookie, so the two clients do not share
		// cookies.
		assertEquals("GET  null\n", c2.get(base + "/gz"));
		assertTrue(headers.getFirst("User-Agent").contains("Android 2.2"));
		assertEquals(404, assertThrows(HttpStatusException.class, () -> c2.get(base + "/404")).statusCode);
		// The 2 s stall ends in SocketTimeoutException, so client 2's read timeout is below 2 s.
		assertThrows(SocketTimeoutException.class, () -> c2.get(base + "/stall"));
	}
}
