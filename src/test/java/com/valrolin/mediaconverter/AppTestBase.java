package com.valrolin.mediaconverter;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The host's part of a run (bound service, network, output folder) and the test media, made once
 * with ffmpeg: a tagged video with AAC audio, a video without audio, an audio-only file and a text
 * file.
 */
public abstract class AppTestBase {

	static final File MEDIA = new File("target/test-media").getAbsoluteFile();
	static File video, silentVideo, audio, text;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	App app;
	MainService service;
	File outDir;
	ActivityController<MainActivity> controller;

	@Before
	public void setUpHost() throws Exception {
		makeMedia();
		app = (App) RuntimeEnvironment.getApplication();
		AppConfig.host = "http://127.0.0.1:9"; // the app's server: nothing outside this machine
		service = Robolectric.buildService(MainService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MainService.class),
				service.onBind(null));
		setOnline(true);
		outDir = tmp.newFolder("out");
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("l_folder", outDir.getPath()).commit();
	}

	void setOnline(boolean online) {
		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(online ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, online));
	}

	static synchronized void makeMedia() throws Exception {
		if (text != null)
			return;
		MEDIA.mkdirs();
		video = new File(MEDIA, "clip.mp4");
		silentVideo = new File(MEDIA, "silent.mp4");
		audio = new File(MEDIA, "sound.m4a");
		String testsrc = "testsrc=size=160x120:rate=10";
		ffmpeg("-f", "lavfi", "-i", testsrc, "-f", "lavfi", "-i", "sine=frequency=440:sample_rate=44100", "-ac", "2",
				"-t", "3", "-c:v", "mpeg4", "-c:a", "aac", "-b:a", "128k", "-metadata", "title=Song",
				"-metadata", "album=Record", "-metadata", "artist=Singer", "-shortest", video.getPath());
		ffmpeg("-f", "lavfi", "-i", testsrc, "-t", "2", "-c:v", "mpeg4", silentVideo.getPath());
		ffmpeg("-f", "lavfi", "-i", "sine=frequency=220:sample_rate=44100", "-t", "2", "-c:a", "aac", audio.getPath());
		File t = new File(MEDIA, "notes.mp4");
		java.nio.file.Files.write(t.toPath(), "not a video".getBytes());
		text = t;
	}

	static void ffmpeg(String... args) throws Exception {
		String[] cmd = new String[args.length + 4];
		cmd[0] = "ffmpeg";
		cmd[1] = "-v";
		cmd[2] = "error";
		cmd[3] = "-y";
		System.arraycopy(args, 0, cmd, 4, args.length);
		Process p = new ProcessBuilder(cmd).inheritIO().start();
		assertTrue("ffmpeg failed", p.waitFor() == 0);
	}

	/** A copy of a test file in this test's own folder, so that in-place jobs may change it. */
	File copy(File source, String name) throws Exception {
		File f = new File(tmp.getRoot(), name);
		java.nio.file.Files.copy(source.toPath(), f.toPath());
		return f;
	}

	MainActivity start(Intent intent) {
		controller = Robolectric.buildActivity(MainActivity.class, intent);
		MainActivity activity = controller.setup().get();
		idle();
		return activity;
	}

	MainActivity open(File file) {
		return start(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "video/*"));
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, or fails after 60 seconds. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(50);
			idle();
		}
		idle();
	}

	/** Waits until the picked item stands ready for the user's Convert. */
	static void waitForUser(MainActivity activity) throws Exception {
		waitFor(() -> activity.converting && activity.encodeButton.isEnabled() && activity.inputInfoText.length() > 0);
	}

	/** Waits until the worker has emptied the queue and ended. */
	static void waitForWorker(MainActivity activity) throws Exception {
		waitFor(() -> activity.convertThread == null);
	}
}
