package com.mopub.mraid;

class g implements ag {
    final MraidBridge bridge;

    final MraidJavascriptCommand command;

    g(final MraidBridge bridge,
            final MraidJavascriptCommand command) {
        this.bridge = bridge;
        this.command = command;
    }

    /**
     * Passes the failure message back to the page as an error event for this command.
     */
    @Override
    public void onFailure(i exception) {
        bridge.fireErrorEvent(command, exception.getMessage());
    }
}
