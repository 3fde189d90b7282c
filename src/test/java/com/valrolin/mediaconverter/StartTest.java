/*
 * Launches MainActivity under Robolectric twice: once on the default ABI to check the first
 * screen, and once with the CPU reported as x86 to check the refusal path. The second test changes
 * the static Build.CPU_ABI field and puts it back in finally, so later tests see the real value.
 */
package com.valrolin.mediaconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

/** The app's start: the main screen, and a device that can't run the converter. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

	@Test
	public void mainScreenOpensWithItsTitleServiceAndAds() throws Exception {
		MainActivity activity = start(new Intent(Intent.ACTION_MAIN));
		assertEquals("MP3 Video Converter ver. 3.0", activity.<android.widget.TextView>findViewById(
				mp3.video.converter.free.R.id.main_tv_title).getText().toString());
		// At launch only the input button is enabled; the encode, output, codec, bitrate and info
		// buttons must all be disabled.
		assertTrue(activity.inputButton.isEnabled());
		for (android.widget.Button b : new android.widget.Button[] { activity.encodeButton, activity.outputButton,
				activity.codecButton, activity.bitrateButton, activity.infoButton })
			assertFalse(b.isEnabled());
		assertNotNull(activity.mainService);
		assertNotNull(ReflectionHelpers.getField(activity, "adBanner"));
		assertTrue(app.eventLog.toString().startsWith("Cinm:Rinm:"));
	}

	@Test
	public void aDeviceThatIsNotArmV7IsToldSoAndOkEndsTheActivity() throws Exception {
		String abi = Build.CPU_ABI;
		// Both the CPU_ABI field and the supported-ABI list are set, so neither of them reports an
		// ARMv7 ABI.
		ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "x86");
		ShadowBuild.setSupportedAbis(new String[] { "x86", "x86_64" });
		try {
			MainActivity activity = start(new Intent(Intent.ACTION_MAIN));
			AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
			// The refusal message ends with the device's ABI on a line of its own, here "(x86)".
			assertTrue(shadowOf(alert).getMessage().toString().endsWith("\n(x86)"));
			// On refusal the main service is not started, so the field stays null.
			assertEquals(null, activity.mainService);
			alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// idle() runs the click's queued work before isFinishing is checked.
			idle();
			assertTrue(activity.isFinishing());
		} finally {
			ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", abi);
		}
	}
}
