package com.valrolin.mediaconverter.model;

import android.content.Intent;

import java.util.Arrays;

/**
 * One conversion: its inputs, the file the result is written to, the ffmpeg options and its state.
 * An EXTERN_CONVERT request carries CMD (the action), INPUT (a String array of input paths), OUTPUT
 * (the output path), OPTIONS (ffmpeg arguments appended after the inputs, each led by '|') and
 * PACKAGE (the caller that gets the result).
 */
public class MediaItem {

	private static int lastId = 0;

	/** -1 extract (waits for the user), -2 join, -3 remux, -4 update tags, -5 to MP3, 0 none. */
	public int action;
	/** -1 copies the audio stream; anything else keeps the output as it is. */
	public int codecMode;
	public int id;
	public String[] inputPaths;
	public String outputPath;
	public String prefixOptions;
	public String options;
	public String statusMessage;
	public String targetPackage;
	public boolean tempInputs;
	public int progress;
	public int resultCode;

	private MediaItem() {
		id = ++lastId;
	}

	public MediaItem(Intent intent) {
		this();
		action = intent.getIntExtra("CMD", 0);
		inputPaths = intent.getStringArrayExtra("INPUT");
		outputPath = intent.getStringExtra("OUTPUT");
		options = intent.getStringExtra("OPTIONS");
		targetPackage = intent.getStringExtra("PACKAGE");
	}

	/** A picked file: it waits for the user's Convert and copies the audio by default. */
	public static MediaItem fromPath(String path) {
		MediaItem item = new MediaItem();
		item.action = -1;
		item.codecMode = -1;
		item.inputPaths = new String[] { path };
		return item;
	}

	/** The reply to the caller's package: RET is the result code, CMD and OUTPUT as requested. */
	public Intent buildResultIntent(int ret) {
		return new Intent("EXTERN_CONVERT_RESULT")
				.setPackage(targetPackage)
				.putExtra("RET", ret)
				.putExtra("CMD", action)
				.putExtra("OUTPUT", outputPath);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof MediaItem && action == ((MediaItem) o).action
				&& Arrays.equals(inputPaths, ((MediaItem) o).inputPaths);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(inputPaths) + action;
	}
}
