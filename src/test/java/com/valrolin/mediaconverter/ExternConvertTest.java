/*
 * Tests how the app answers convert requests that other apps send with the EXTERN_CONVERT action
 * and the replies it sends back. Each test builds a request with request(), starts MainActivity on
 * it and waits for the worker. The reply is the next started activity: an EXTERN_CONVERT_RESULT
 * intent addressed to CALLER whose RET extra is 0 on success. Before every test, acceptCaller
 * stores CALLER as the accepted package. Output files are checked with PickConvertTest.probe.
 */
package com.valrolin.mediaconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Convert requests from other apps (EXTERN_CONVERT) and the replies to them. */
@RunWith(RobolectricTestRunner.class)
public class ExternConvertTest extends AppTestBase {

	static final String CALLER = "org.example.caller";

	@Before
	public void acceptCaller() {
		// "mc.vp" holds the package that may receive replies. aCallerThatIsNotAcceptedGetsNoReply
		// shows that a request naming another package still runs but gets no reply.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("mc.vp", CALLER).commit();
	}

	/**
	 * Input files go in as an array of path strings. OUTPUT and OPTIONS are put even when they are
	 * null, as the in-place and join tests pass them.
	 */
	static Intent request(int cmd, String output, String options, File... inputs) {
		String[] paths = new String[inputs.length];
		for (int i = 0; i < inputs.length; i++)
			paths[i] = inputs[i].getPath();
		return new Intent("EXTERN_CONVERT").putExtra("CMD", cmd).putExtra("INPUT", paths).putExtra("OUTPUT", output)
				.putExtra("OPTIONS", options).putExtra("PACKAGE", CALLER);
	}

	/** Runs the request to its end and returns the reply that the caller got. */
	Intent run(Intent request) throws Exception {
		MainActivity activity = start(request);
		waitForWorker(activity);
		// A finished request closes the activity before the reply is read, so a reply that never
		// came makes the next line fail rather than hang.
		assertTrue(activity.isFinishing());
		Intent reply = shadowOf(app).getNextStartedActivity();
		assertEquals("EXTERN_CONVERT_RESULT", reply.getAction());
		assertEquals(CALLER, reply.getPackage());
		return reply;
	}

	@Test
	public void extractWaitsForConvertAndWritesTheRequestedOutput() throws Exception {
		File out = new File(outDir, "track.m4a");
		// OPTIONS is a '|'-separated argument list that starts with the separator. Here it drops
		// video and copies the audio, which the probe below confirms as aac.
		MainActivity activity = start(request(-1, out.getPath(), "|-vn|-acodec|copy", video));
		waitForUser(activity);
		assertEquals(out.getPath(), activity.outputInfoText.getText().toString());
		// Read through reflection: an extract request leaves the banner in place while the
		// activity waits for the user's Convert.
		assertNotNull(ReflectionHelpers.getField(activity, "adBanner"));
		activity.encodeButton.performClick();
		waitForWorker(activity);
		// -9 is only the default for a missing extra, so a reply without RET cannot pass as 0.
		assertEquals(0, shadowOf(app).getNextStartedActivity().getIntExtra("RET", -9));
		assertEquals("aac,audio", PickConvertTest.probe(out, "stream=codec_name,codec_type"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void joinCopiesTheStreamsOfAllInputsIntoTheOutput() throws Exception {
		File out = new File(outDir, "joined.mp4");
		// With two inputs, one video-only and one audio-only, the joined file must carry both
		// streams in input order.
		Intent reply = run(request(-2, out.getPath(), null, silentVideo, audio));
		assertEquals(0, reply.getIntExtra("RET", -9));
		assertEquals(out.getPath(), reply.getStringExtra("OUTPUT"));
		assertEquals("mpeg4,video\naac,audio", PickConvertTest.probe(out, "stream=codec_name,codec_type"));
	}

	@Test
	public void inPlaceJobsReplaceTheInputAndDropTheTemporaryCopy() throws Exception {
		File clip = copy(video, "clip.mp4");
		// No OUTPUT is given, so the result must land back in clip itself, and no "_clip.mp4" may
		// stay in the temp root afterwards.
		assertEquals(0, run(request(-3, null, null, clip)).getIntExtra("RET", -9));
		assertTrue(clip.isFile());
		assertFalse(new File(tmp.getRoot(), "_clip.mp4").exists());

		assertEquals(0, run(request(-4, null, "|-metadata|title=Retitled", clip)).getIntExtra("RET", -9));
		assertEquals("Retitled", PickConvertTest.probe(clip, "format_tags=title"));
		assertFalse(new File(tmp.getRoot(), "_clip.mp4").exists());

		File song = copy(audio, "song.mp3");
		// Command -5 needs no user tap. The test reads the codec and bitrate the activity chose,
		// MP3 with a VBR rate, after the worker ends.
		MainActivity activity = start(request(-5, null, null, song));
		waitForWorker(activity);
		assertEquals("MP3", activity.codecButton.getText().toString());
		assertTrue(activity.bitrateButton.getText().toString().endsWith(" kb/s (VBR)"));
		assertEquals(0, shadowOf(app).getNextStartedActivity().getIntExtra("RET", -9));
		assertEquals("mp3", PickConvertTest.probe(song, "stream=codec_name"));
		assertFalse(new File(tmp.getRoot(), "_song.mp3").exists());
	}

	@Test
	public void failuresAreReportedWithTheirCode() throws Exception {
		// Command 0 is answered with RET -1 and writes nothing at the requested path.
		assertEquals(-1, run(request(0, new File(outDir, "x.m4a").getPath(), null, video)).getIntExtra("RET", -9));
		assertFalse(new File(outDir, "x.m4a").exists());
		// An unknown option makes the job fail. Any code other than 0 and -255 passes, and the
		// default of 0 makes a missing RET fail.
		int ret = run(request(-2, new File(outDir, "y.mp4").getPath(), "|-no-such-option", video)).getIntExtra("RET", 0);
		assertTrue(ret != 0 && ret != -255);
	}

	@Test
	public void aCallerThatIsNotAcceptedGetsNoReply() throws Exception {
		Intent request = request(-2, new File(outDir, "joined.mp4").getPath(), null, silentVideo, audio)
				.putExtra("PACKAGE", "org.example.other");
		MainActivity activity = start(request);
		waitForWorker(activity);
		assertTrue(new File(outDir, "joined.mp4").isFile());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void aReplyWaitsWhileAnAdIsOpen() throws Exception {
		MainActivity activity = start(request(-1, new File(outDir, "track.m4a").getPath(), "|-vn", video));
		waitForUser(activity);
		// While an ad is shown, the finished job's reply is held in pendingIntents and
		// exitRequested is set without finishing. onAdDismissed then sends it and closes the
		// activity.
		activity.onAdShown();
		activity.encodeButton.performClick();
		waitForWorker(activity);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(1, activity.pendingIntents.size());
		assertTrue(activity.exitRequested && !activity.isFinishing());
		activity.onAdDismissed();
		assertEquals(CALLER, shadowOf(app).getNextStartedActivity().getPackage());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void requestsWhileRunningAreQueuedOnceOrKeptUntilTheServiceIsBound() throws Exception {
		// The activity is only created, so onNewIntent arrives before the service is bound. The
		// request is kept aside, with nothing queued and no thread, until idle() lets the bind
		// complete and the job starts.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).create().get();
		Intent join = request(-2, new File(outDir, "joined.mp4").getPath(), null, silentVideo, audio);
		activity.onNewIntent(join);
		assertNull(activity.mainService);
		assertTrue(activity.pendingItems.isEmpty() && activity.convertThread == null);
		idle();
		assertNotNull(activity.mainService);
		waitForWorker(activity);
		assertTrue(new File(outDir, "joined.mp4").isFile());

		activity = start(request(-1, new File(outDir, "a.m4a").getPath(), "|-vn", video));
		waitForUser(activity);
		Intent second = request(-2, new File(outDir, "b.mp4").getPath(), null, silentVideo, audio);
		activity.onNewIntent(second);
		// The same intent delivered twice while a job waits on the user is queued once. The queued
		// join runs after Convert, and the activity closes only when both are done.
		activity.onNewIntent(second);
		assertEquals(1, activity.pendingItems.size());
		activity.encodeButton.performClick();
		waitForWorker(activity);
		assertTrue(new File(outDir, "b.mp4").isFile());
		assertTrue(activity.isFinishing());
	}
}
