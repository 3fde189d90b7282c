/*
 * Tests the output folder overlay opened by the settings icon and the folder chooser dialog behind
 * its Select button. Helpers type a folder into the overlay, open the chooser, and drive its list,
 * storage button and new-folder input. Entries read as "/name", with "/.." for the parent. Tests
 * change static state (AppConfig.storageRoots, AppConfig.externalWritable, Build.VERSION.SDK_INT),
 * and restore() puts it back after each test so later tests see the defaults.
 */
package com.valrolin.mediaconverter;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import mp3.video.converter.free.R;

/** The settings icon's output folder overlay and the folder chooser of its Select. */
@RunWith(RobolectricTestRunner.class)
public class FolderSettingTest extends AppTestBase {

	static final int SDK = Build.VERSION.SDK_INT;
	static final String NO = "The folder cannot be written: ";
	/**
	 * JUnit makes a new instance for every test, so this holds the roots as they were before that
	 * test changed them.
	 */
	final String[] roots = AppConfig.storageRoots;
	MainActivity activity;

	@After
	public void restore() {
		AppConfig.storageRoots = roots;
		AppConfig.externalWritable = false;
		// Written back through reflection because SDK_INT is a final static field that
		// belowSdk19ParentAlwaysShownAndOneStorage lowers to 18.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", SDK);
	}

	/** Starts the app and taps the settings icon. */
	String settings() {
		activity = start(new Intent(Intent.ACTION_MAIN));
		activity.findViewById(R.id.main_iv_setting).performClick();
		return folder();
	}

	TextView field() {
		return activity.overlayLayout.findViewById(R.id.etFolder);
	}

	String folder() {
		return field().getText().toString();
	}

	/** Types the folder into the overlay and taps Select. */
	Dialog select(Object folder) {
		// Opens the overlay first when a test calls select without settings(), so field() has a
		// view to write into.
		if (activity == null)
			settings();
		field().setText(folder.toString());
		activity.overlayLayout.findViewById(R.id.btnSelect).performClick();
		// The chooser is captured before idle(), because idling may show a warning alert that
		// would then be the latest dialog.
		Dialog d = ShadowDialog.getLatestDialog();
		idle();
		return d;
	}

	static Dialog click(Dialog d, int id) {
		d.findViewById(id).performClick();
		idle();
		// Returns whatever dialog is latest after the click. For the new-folder button that is the
		// name input, and for other buttons it may still be the chooser.
		return ShadowDialog.getLatestDialog();
	}

	static void newFolder(Dialog d, String name, int button) {
		Dialog input = click(d, R.id.folderchooser_folderchooser_new_folder);
		((TextView) input.findViewById(R.id.input_text)).setText(name);
		click(input, button);
	}

	static String shown(Dialog d) {
		return ((TextView) d.findViewById(R.id.folderchooser_text)).getText().toString();
	}

	static List<Object> entries(Dialog d) {
		ListView list = d.findViewById(R.id.folderchooser_list);
		List<Object> l = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++)
			l.add(list.getItemAtPosition(i));
		return l;
	}

	static void tap(Dialog d, String entry) {
		ListView list = d.findViewById(R.id.folderchooser_list);
		int i = entries(d).indexOf(entry);
		// indexOf gives -1 for an entry that is not listed, so the click lands on no valid row.
		list.performItemClick(null, i, i);
	}

	static boolean warned() {
		// Concatenating with "" turns a null message into the text "null", so an alert without a
		// message reads as no warning instead of throwing.
		return ("" + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith("Files saved on external");
	}

	/** Picks a storage with the storage button; says whether a warning followed. */
	static boolean storage(Dialog d, int which) {
		click(d, R.id.folderchooser_btn_storage);
		// which is the index in the list of storages: 0 is the device's external storage root and
		// 1 is the sd folder made by twoStorages.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
		idle();
		return warned();
	}

	static File dirs(File parent, String... names) {
		for (String n : names)
			new File(parent, n).mkdirs();
		return parent;
	}

	File twoStorages() throws Exception {
		File sd = dirs(tmp.newFolder("sd"), "in");
		// The second root is a folder in the test's temp tree holding an "in" subfolder, so the
		// chooser treats it as removable storage.
		AppConfig.storageRoots = new String[] { AppConfig.externalStorageRoot, sd.getPath() };
		return sd;
	}

	@Test
	public void settingsIconShowsOutputFolder() {
		assertEquals(outDir.getPath(), settings());
		assertEquals(View.VISIBLE, activity.overlayLayout.getVisibility());
	}

	@Test
	public void outputFolderIsMusicByDefault() {
		// Removing "l_folder" makes the app fall back to the public Music folder, which must also
		// exist after settings opens.
		PreferenceManager.getDefaultSharedPreferences(app).edit().remove("l_folder").commit();
		File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
		assertEquals(music.getPath(), settings());
		assertTrue(music.isDirectory());
	}

	@Test
	public void okStoresTypedFolderForNextItems() throws Exception {
		File f = tmp.newFolder("next");
		settings();
		field().setText(f.getPath());
		activity.overlayLayout.findViewById(R.id.btnOK).performClick();
		assertEquals(f.getPath(), activity.outputFolder);
		assertEquals(f.getPath(), activity.pref.getString("l_folder", null));
		assertEquals(View.GONE, activity.overlayLayout.getVisibility());
		// A new VIEW intent after OK must take its output from the stored folder: clip.mp4
		// converts to clip.m4a there.
		controller.newIntent(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(video), "video/*"));
		waitForUser(activity);
		activity.encodeButton.performClick();
		waitForWorker(activity);
		assertTrue(new File(f, "clip.m4a").length() > 0);
	}

	@Test
	public void selectListsSubfoldersByName() throws Exception {
		File f = dirs(tmp.newFolder("f"), "b", "A", "C");
		new File(f, "B.txt").createNewFile();
		Dialog d = select(f);
		assertEquals(f.getPath(), shown(d));
		// Only folders are listed, not B.txt, and they sort without regard to case. A folder in
		// the temp tree gets no "/.." entry here.
		assertEquals(asList("/A", "/b", "/C"), entries(d));
	}

	@Test
	public void entriesGoIntoAndUpToStorageRoot() {
		File root = Environment.getExternalStorageDirectory(), x = dirs(new File(root, "x"), "y");
		Dialog d = select(x);
		assertEquals(asList("/..", "/y"), entries(d));
		tap(d, "/y");
		assertEquals(x + "/y", shown(d));
		assertEquals(asList("/.."), entries(d));
		tap(d, "/..");
		tap(d, "/..");
		assertEquals(root.getPath(), shown(d));
		// Going up twice from x/y stops at the storage root, where "/.." is no longer offered.
		assertEquals(asList("/mp3", "/x"), entries(d));
	}

	@Test
	public void newFolderSubmitMakesItCancelDoesNothing() throws Exception {
		File f = tmp.newFolder("f");
		Dialog d = select(f);
		newFolder(d, "Nope", R.id.w_cancel);
		assertFalse(new File(f, "Nope").exists());
		assertEquals(f.getPath(), shown(d));
		newFolder(d, "New", R.id.w_submit);
		assertTrue(new File(f, "New").isDirectory());
		assertEquals(f + "/New", shown(d));
	}

	@Test
	public void unwritableFolderShowsToast() throws Exception {
		File f = tmp.newFolder("f");
		Dialog d = select(f);
		// A name with a slash cannot be made. The toast names the full path and the chooser stays
		// on f.
		newFolder(d, "a/b", R.id.w_submit);
		assertEquals(NO + f + "/a/b", ShadowToast.getTextOfLatestToast());
		assertEquals(f.getPath(), shown(d));
		// root writes despite setWritable(false); a folder that is gone can't be written
		assertTrue(f.delete());
		assertFalse(click(d, R.id.folderchooser_folderchooser_new_folder).isShowing());
		assertEquals(NO + f, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void storageButtonSwitchesAndWarnsOnExternal() throws Exception {
		File sd = twoStorages();
		Dialog d = select(outDir);
		assertTrue(storage(d, 1));
		// Switching to the second storage warns and opens its mp3 folder. Switching back to the
		// first warns nothing.
		assertEquals(sd + "/mp3", shown(d));
		assertFalse(storage(d, 0));
		assertEquals(AppConfig.externalStorageRoot + "/mp3", shown(d));
	}

	@Test
	public void externalStorageWarnsAtOnceAndBoundsParent() throws Exception {
		File sd = twoStorages();
		Dialog d = select(new File(sd, "in"));
		assertTrue(warned());
		// Opening inside the second storage warns at once. Its "in" folder offers only "/..", and
		// going up stops at the storage's root.
		assertEquals(asList("/.."), entries(d));
		tap(d, "/..");
		assertEquals(asList("/in", "/mp3"), entries(d));
		// where a file can be made on the external storage, any folder counts; the probe file goes
		AppConfig.externalWritable = true;
		tap(d, "/in");
		tap(d, "/..");
		assertEquals(asList("/..", "/in", "/mp3"), entries(d));
		assertEquals(2, tmp.getRoot().list().length);
		// Even on writable external storage, a path that does not exist is not allowed.
		assertFalse(AppConfig.isAllowedPath(sd + "/none"));
	}

	@Test
	public void belowSdk19ParentAlwaysShownAndOneStorage() throws Exception {
		File sd = twoStorages();
		settings();
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 18);
		Dialog d = select(sd);
		// Below SDK 19 no warning alert follows the chooser, and the storage button is hidden.
		assertEquals(d, ShadowDialog.getLatestDialog());
		assertEquals(View.GONE, d.findViewById(R.id.folderchooser_btn_storage).getVisibility());
		tap(d, "/..");
		// "/.." leads above the storage root into the temp root and is still listed first there.
		assertEquals(tmp.getRoot().getPath(), shown(d));
		assertEquals("/..", entries(d).get(0));
	}

	@Test
	public void submitHandsPathBack() throws Exception {
		File f = dirs(tmp.newFolder("f"), "sub");
		Dialog d = select(f);
		tap(d, "/sub");
		click(d, R.id.folderchooser_submit);
		assertFalse(d.isShowing());
		// Submit closes the chooser and writes the chosen folder into the overlay's field.
		assertEquals(f + "/sub", folder());
	}

	@Test
	public void cancelAndBackHandNothingBack() throws Exception {
		// the field differs from the chooser's folder, so a path handed back would show
		Dialog d = select(outDir);
		field().setText("kept");
		click(d, R.id.folderchooser_cancel);
		assertEquals("kept", folder());
		d = select(outDir);
		field().setText("kept");
		d.onBackPressed();
		idle();
		assertFalse(d.isShowing());
		assertEquals("kept", folder());
	}

	@Test
	public void notADirectoryOpensOnStorageRoot() throws Exception {
		File root = dirs(Environment.getExternalStorageDirectory(), "z");
		// A file instead of a folder opens the chooser on the external storage root, listing its
		// folders.
		Dialog d = select(tmp.newFile("file.txt"));
		assertEquals(root.getPath(), shown(d));
		assertEquals(asList("/mp3", "/z"), entries(d));
	}
}
