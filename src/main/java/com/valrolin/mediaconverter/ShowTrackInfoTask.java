/*
 * UI-thread task that fills in the input and output paths before the user starts an item.
 */
package com.valrolin.mediaconverter;

class ShowTrackInfoTask implements Runnable {

    final ConvertThread thread;

    ShowTrackInfoTask(ConvertThread thread) {
        this.thread = thread;
    }

    public void run() {

        thread.activity.inputInfoText.setText(thread.activity.currentItem.inputPaths[0]);
        thread.activity.outputInfoText.setText(thread.activity.currentItem.outputPath);
        // The match is case-sensitive, so only paths ending in lowercase m4a are labelled as MP3
        // VBR and get true as the second setUiState argument.
        if (thread.activity.currentItem.inputPaths[0].endsWith("m4a")) {
            thread.activity.bitrateButton.setText(thread.activity.streamInfo.bitrate
                    + " kb/s (VBR)");
            thread.activity.codecButton.setText("MP3");
            thread.activity.setUiState(true, true);
        } else {
            thread.activity.setUiState(true, false);
        }
    }
}
