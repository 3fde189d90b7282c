/*
 * Turns a native MRAID command failure into a JavaScript-side error: onFailure passes the
 * exception's message, tagged with the command given at construction, to the bridge's
 * fireErrorEvent.
 */
package com.mopub.mraid;

import com.mopub.mraid.MraidNativeCommandHandler.MraidCommandFailureListener;

class MraidCommandErrorReporter implements MraidCommandFailureListener {
    final MraidBridge bridge;

    final MraidJavascriptCommand command;

    MraidCommandErrorReporter(final MraidBridge bridge,
            final MraidJavascriptCommand command) {
        this.bridge = bridge;
        this.command = command;
    }

    @Override
    public void onFailure(MraidCommandException exception) {
        bridge.fireErrorEvent(command, exception.getMessage());
    }
}
