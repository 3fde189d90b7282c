/*
 * Tests the main flow of picking a video and converting its audio. pick() starts the app, taps the
 * input button and answers its GET_CONTENT request with a URI. The tests then wait for the user's
 * turn, tap Convert and check the output with ffprobe. The tests cover the probed details and
 * suggested output, the choice of codec and bitrate, the tag and path editors, cancelling, inputs
 * that cannot be converted, and how Back behaves.
 */
package com.valrolin.mediaconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import mp3.video.converter.free.R;

/** Picking a video and converting its audio, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class PickConvertTest extends AppTestBase {

	MainActivity pick(Uri uri) throws Exception {
		MainActivity activity = start(new Intent(Intent.ACTION_MAIN));
		activity.inputButton.performClick();
		// The input button must ask for any video through GET_CONTENT. The test answers that
		// request as if a file had been chosen.
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
		assertEquals("video/*", request.getType());
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
		return activity;
	}

	void convert(MainActivity activity) throws Exception {
		waitForUser(activity);
		activity.encodeButton.performClick();
		waitForWorker(activity);
	}

	static String probe(File file, String entries) throws Exception {
		// Runs the ffprobe binary from the PATH. csv=p=0 prints just the values, comma-separated,
		// with one line per stream, so two streams give "mpeg4,video\naac,audio".
		Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", entries, "-of", "csv=p=0", file.getPath())
				.start();
		// Output is read fully before waitFor, so a full pipe cannot block the process while the
		// test waits.
		String out = new String(p.getInputStream().readAllBytes()).trim();
		p.waitFor();
		return out;
	}

	static String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	void waitForMessage(int id) throws Exception {
		// Waits until the latest alert shows exactly that string resource, so an older alert with
		// other text does not count.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && message().equals(app.getString(id)));
	}

	void chooseItem(int which) {
		// which is the row index in the latest alert's list, such as 0 for Copy and 1 for MP3 in
		// the codec list.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
	}

	@Test
	public void pickedFileIsProbedAndShown() throws Exception {
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, "clip.mp4");
		values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Movies/");
		// A MediaStore row is made, and the test reads its DATA path and copies the video there,
		// so the content URI resolves to a real file.
		Uri content = app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
		Cursor cursor = app.getContentResolver().query(content, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
		cursor.moveToFirst();
		File stored = new File(cursor.getString(0));
		cursor.close();
		stored.getParentFile().mkdirs();
		java.nio.file.Files.copy(video.toPath(), stored.toPath());
		for (File file : new File[] { video, stored }) {
			MainActivity activity = pick(file == video ? Uri.fromFile(video) : content);
			waitForUser(activity);
			// Both the file URI and the content URI must show the file's path and the same probed
			// details.
			assertEquals(file.getPath(), activity.inputInfoText.getText().toString());
			assertEquals("Duration: 00:00:03.00\nAudio: aac, 44100 Hz, 127 kb/s, stereo", activity.inputDetailText.getText().toString());
			// The suggested output takes the input's name with .mp4 replaced by .m4a, in the
			// output folder.
			assertEquals(new File(outDir, file.getName().replace(".mp4", ".m4a")).getPath(), activity.outputInfoText.getText().toString());
			assertEquals("Copy(AAC)", activity.codecButton.getText().toString());
			assertTrue(activity.encodeButton.isEnabled());
			activity.finish();
		}
	}

	@Test
	public void convertCopiesTheAudioAndOffersToPlayIt() throws Exception {
		MainActivity activity = pick(Uri.fromFile(video));
		waitForUser(activity);
		activity.encodeButton.performClick();
		waitFor(() -> shadowOf(service).getLastForegroundNotification() != null);
		// While it runs, the foreground notification is titled with the output file's name.
		assertEquals("clip.m4a", shadowOf(shadowOf(service).getLastForegroundNotification()).getContentTitle());
		waitForWorker(activity);
		File out = new File(outDir, "clip.m4a");
		assertEquals("aac,audio", probe(out, "stream=codec_name,codec_type"));
		assertEquals("Convert: Completed", activity.progressText.getText().toString());
		assertEquals(100, activity.progressBar.getProgress());
		Notification last = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
		assertEquals("Convert: Completed", shadowOf(last).getContentText());
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(out.getPath()));
		assertEquals("Play", activity.outputButton.getText().toString());
		activity.outputButton.performClick();
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("audio/*", play.getType());
		assertEquals(Uri.fromFile(out), play.getData());
	}

	@Test
	public void codecAndBitrateChoicesReachFfmpeg() throws Exception {
		// Each slot first holds the bitrate row to choose and is then overwritten with the probed
		// bit_rate. Slot 0's row is chosen literally as 2 instead.
		String[] bitrates = { "-1", "4" };
		for (int i = 0; i < bitrates.length; i++) {
			MainActivity activity = pick(Uri.fromFile(video));
			waitForUser(activity);
			activity.codecButton.performClick();
			chooseItem(1);
			assertEquals(outDir + "/clip.mp3", activity.outputInfoText.getText().toString());
			assertTrue(activity.bitrateButton.isEnabled());
			if (i == 0) {
				activity.codecButton.performClick();
				// Going back to Copy restores the .m4a name and disables the bitrate, which only
				// applies to MP3.
				chooseItem(0);
				assertEquals(outDir + "/clip.m4a", activity.outputInfoText.getText().toString());
				assertFalse(activity.bitrateButton.isEnabled());
				activity.codecButton.performClick();
				chooseItem(1);
				activity.bitrateButton.performClick();
				chooseItem(2);
				// Row 2 reads "128  kb/s (VBR)", two spaces included. The VBR result must probe
				// below 150000, while row 4 must give exactly 192000.
				assertEquals("128  kb/s (VBR)", activity.bitrateButton.getText().toString());
			} else {
				activity.bitrateButton.performClick();
				chooseItem(Integer.parseInt(bitrates[i]));
			}
			convert(activity);
			assertEquals("mp3", probe(new File(outDir, "clip.mp3"), "stream=codec_name"));
			bitrates[i] = probe(new File(outDir, "clip.mp3"), "stream=bit_rate");
			activity.finish();
		}
		assertEquals("192000", bitrates[1]);
		assertTrue(Integer.parseInt(bitrates[0]) < 150000);
	}

	@Test
	public void copyToAnOutputEqualToTheInputDisablesConvert() throws Exception {
		File input = copy(audio, "out/sound.m4a");
		MainActivity activity = pick(Uri.fromFile(input));
		waitForUser(activity);
		activity.codecButton.performClick();
		chooseItem(0);
		// With Copy, the suggested output equals the input's own path, so Convert is disabled
		// instead of overwriting it.
		assertEquals(input.getPath(), activity.outputInfoText.getText().toString());
		assertFalse(activity.encodeButton.isEnabled());
	}

	@Test
	public void tagEditorIsFilledFromTheInputAndItsValuesReachTheOutput() throws Exception {
		MainActivity activity = pick(Uri.fromFile(video));
		waitForUser(activity);
		activity.infoButton.performClick();
		EditText title = activity.overlayLayout.findViewById(R.id.etTitle);
		// The tag editor opens filled with the input's tags. After OK the overlay is emptied, and
		// the edited title and album appear in the output.
		assertEquals("Song", title.getText().toString());
		assertEquals("Singer", ((EditText) activity.overlayLayout.findViewById(R.id.etArtist)).getText().toString());
		title.setText("New Song");
		((EditText) activity.overlayLayout.findViewById(R.id.etAlbum)).setText("New Record");
		activity.overlayLayout.findViewById(R.id.btnOK).performClick();
		assertEquals(0, activity.overlayLayout.getChildCount());
		convert(activity);
		assertEquals("New Song", probe(new File(outDir, "clip.m4a"), "format_tags=title"));
		assertEquals("New Record", probe(new File(outDir, "clip.m4a"), "format_tags=album"));
	}

	@Test
	public void pathEditorCleansTheNameAndPutsBackAFolderThatCannotBeWritten() throws Exception {
		MainActivity activity = pick(Uri.fromFile(video));
		waitForUser(activity);
		activity.outputButton.performClick();
		EditText name = activity.overlayLayout.findViewById(R.id.etFileName);
		assertEquals("clip.m4a", name.getText().toString());
		// Each of ':', '?' and '*' becomes '-', and the renamed file exists right after OK.
		name.setText("a:b?c*.m4a");
		activity.overlayLayout.findViewById(R.id.btnOK).performClick();
		File saved = new File(outDir, "a-b-c-.m4a");
		assertTrue(saved.isFile());
		assertEquals(saved.getPath(), activity.outputInfoText.getText().toString());

		activity.outputButton.performClick();
		EditText folder = activity.overlayLayout.findViewById(R.id.etFolder);
		// A folder under a regular file cannot be made. OK shows s_cannot_write, keeps the name
		// and puts the previous folder back in the field.
		folder.setText(video.getPath() + "/no");
		activity.overlayLayout.findViewById(R.id.btnOK).performClick();
		assertEquals(app.getString(R.string.s_cannot_write), message());
		assertEquals("a-b-c-.m4a", ((EditText) activity.overlayLayout.findViewById(R.id.etFileName)).getText().toString());
		assertEquals(outDir.getPath(), folder.getText().toString());
		activity.overlayLayout.findViewById(R.id.btnSelect).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof FolderChooserDialog);
	}

	@Test
	public void cancelStopsTheRunningConversion() throws Exception {
		File longAudio = new File(tmp.getRoot(), "long.m4a");
		// A 900-second tone converted to MP3 runs long enough for the test to see progress and
		// cancel.
		ffmpeg("-f", "lavfi", "-i", "sine=frequency=300:sample_rate=44100", "-t", "900", "-c:a", "aac", longAudio.getPath());
		MainActivity activity = pick(Uri.fromFile(longAudio));
		waitForUser(activity);
		activity.codecButton.performClick();
		chooseItem(1);
		activity.encodeButton.performClick();
		// Progress above 0 with an enabled button means the job is running and the button now
		// cancels.
		waitFor(() -> activity.progressBar.getProgress() > 0 && activity.encodeButton.isEnabled());
		assertEquals("Cancel", activity.encodeButton.getText().toString());
		activity.onBackPressed();
		// Back does not close the activity during a conversion.
		assertFalse(activity.isFinishing());
		activity.encodeButton.performClick();
		waitForWorker(activity);
		assertEquals("Convert: Canceled", activity.progressText.getText().toString());
		assertFalse(activity.codecButton.isEnabled());
		assertFalse("Play".equals(activity.outputButton.getText().toString()));
		// A canceled job leaves the codec disabled, offers no Play and sends nothing to the media
		// scanner.
		assertFalse(ShadowMediaScannerConnection.getSavedPaths().contains(outDir + "/long.mp3"));
	}

	@Test
	public void inputsThatCannotBeConvertedAreExplained() throws Exception {
		MainActivity activity = pick(Uri.fromFile(silentVideo));
		waitForMessage(R.string.error_no_audio);
		activity.exitPending = true;
		waitForWorker(activity);
		// Request code 1 is fed directly. A text file, a null result and a content URI with no row
		// each give their own message.
		activity.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(text)));
		waitForMessage(R.string.error_input);
		activity.onActivityResult(1, Activity.RESULT_OK, null);
		waitForMessage(R.string.select_video);
		activity.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/none/1")));
		waitForMessage(R.string.warn_correct_input);
	}

	@Test
	public void viewAndSendFromAnotherAppOpenLikeAPick() throws Exception {
		Intent send = new Intent(Intent.ACTION_SEND).setType("video/*").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(video));
		for (Intent intent : new Intent[] { new Intent(Intent.ACTION_VIEW, Uri.fromFile(video)), send }) {
			MainActivity activity = start(intent);
			waitForUser(activity);
			assertEquals(outDir + "/clip.m4a", activity.outputInfoText.getText().toString());
			activity.finish();
		}
	}

	@Test
	public void backClosesTheOverlayThenLeavesAsTheWorkAllows() throws Exception {
		MainActivity activity = pick(Uri.fromFile(video));
		waitForUser(activity);
		activity.infoButton.performClick();
		activity.onBackPressed();
		assertEquals(0, activity.overlayLayout.getChildCount());
		// Once the overlay is closed, Back only sets exitPending. After the worker ends the
		// activity is still open, and a further Back finishes it.
		activity.onBackPressed();
		assertTrue(activity.exitPending);
		waitForWorker(activity);
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
