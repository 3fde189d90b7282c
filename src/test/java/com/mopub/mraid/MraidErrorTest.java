/*
 * Feeds a resize failure through MraidCommandErrorReporter and checks that the bridge recorded the
 * same command and the exception's message as its last error event.
 */
package com.mopub.mraid;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A failed MRAID command told to the page. */
@RunWith(RobolectricTestRunner.class)
public class MraidErrorTest {

	@Test
	public void failedCommandsMessageReachesTheBridgesErrorEvent() {
		MraidBridge bridge = new MraidBridge();
		new MraidCommandErrorReporter(bridge, MraidJavascriptCommand.RESIZE).onFailure(new MraidCommandException("too big"));
		assertEquals(MraidJavascriptCommand.RESIZE, bridge.lastErrorCommand);
		assertEquals("too big", bridge.lastErrorMessage);
	}
}
