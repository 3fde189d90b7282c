/*
 * Drains the activity's pendingItems on a background thread, one MediaItem at a time. For each
 * item it probes the inputs, waits for the user if the item asks for it, builds an ffmpeg argument
 * list from the item's options and action, and runs that list through NativeBridge.e. It then
 * records the result on the item, reports it, and hands the UI updates to runOnUiThread tasks. It
 * shares converting, exitPending, currentItem and streamInfo with the activity, whose UI thread
 * also changes them. When the queue is empty it clears activity.convertThread and, unless
 * mainLaunch is set, ends the activity.
 */
package com.valrolin.mediaconverter;

import android.content.Intent;

import java.io.File;
import java.util.ArrayList;
import java.util.StringTokenizer;

import app.content.UriResolver;
import com.valrolin.mediaconverter.model.MediaItem;
import mp3.video.converter.free.R;

class ConvertThread extends Thread {

	final MainActivity activity;

	ConvertThread(MainActivity activity) {
		this.activity = activity;
	}

	public void run() {

		int ret;
		String cmdArg;
		ArrayList<String> cmdList;
		while (true) {
			if (activity.pendingItems.size() == 0)
				break;

			String statusInfo = "";
			String progressInfo = null;
			// Reset for each item so that a cancel on the previous item does not skip this one.
			activity.exitPending = false;
			activity.currentItem = (MediaItem) activity.pendingItems.remove(0);
			activity.converting = true;
			ret = activity.probeInputs();
			// An item that fails probing is dropped without tracking or a result intent.
			if (ret != 0)
				continue;
			if (activity.streamInfo == null) {
				activity.showMessage(R.string.error_no_audio, null);
				continue;
			}

			if (activity.currentItem.action == -1) {
				activity.runOnUiThread(new ShowTrackInfoTask(this));
				// wait until the user starts or cancels the task
				while (activity.converting) {
					try {
						// Polling once a second means a start or cancel takes effect up to a
						// second late.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
					}
					if (activity.exitPending) {
						break;
					}
				}
				if (activity.exitPending)
					continue;
				activity.setUiState(false, false);
			} else {
				if (activity.currentItem.action == -5) {
					activity.runOnUiThread(new ShowMp3InfoTask(this));
				}
				activity.setUiState(false, false);
			}

			cmdList = new ArrayList<String>();
			cmdList.add("ffmpeg");
			// The two option strings are joined without a separator, so prefixOptions must end
			// with '|' to keep its last token apart. For example "-vn|" plus "-ab|128k" gives the
			// tokens -vn, -ab and 128k; if both are null, no tokens are added.
			if (activity.currentItem.options == null) {
				cmdArg = activity.currentItem.prefixOptions;
			} else if (activity.currentItem.prefixOptions == null) {
				cmdArg = activity.currentItem.options;
			} else {
				cmdArg = activity.currentItem.prefixOptions
						+ activity.currentItem.options;
			}
			if (cmdArg != null) {
				StringTokenizer strArg = new StringTokenizer(cmdArg, "|");
				while (strArg.hasMoreTokens()) {
					cmdList.add(strArg.nextToken());
				}
			}

			activity.runOnUiThread(new DisableButtonTask(this));

			String taskLabel = "NONE";
			File f;
			switch (activity.currentItem.action) {
			// A ret of -1 keeps ffmpeg from running, so this item is reported as failed.
			case 0:
				activity.currentItem.tempInputs = false;
				ret = -1;
				break;

			case -5:
				activity.currentItem.tempInputs = true;
				activity.currentItem.outputPath = activity.currentItem.inputPaths[0];
				f = new File(activity.currentItem.outputPath);
				activity.currentItem.inputPaths[0] = f.getParent() + "/_"
						+ f.getName();
				// Turns /sdcard/a.mp3 into the input /sdcard/_a.mp3 and writes the output back to
				// /sdcard/a.mp3; if the rename fails, ret -1 keeps ffmpeg from running.
				ret = f.renameTo(new File(activity.currentItem.inputPaths[0])) ? 0
						: -1;
				// the renamed file is then converted like an extract task
			case -1:
				taskLabel = "EXTRACT";
				statusInfo = activity.getString(R.string.w_convert);
				// ret is still 0 from probeInputs here. The output and -y are added only when the
				// first input path contains a dot; otherwise ffmpeg gets no output argument.
				if (activity.currentItem.inputPaths[0].lastIndexOf('.') != -1) {
					cmdList.add("-y");
					cmdList.add(activity.currentItem.outputPath);
				}
				break;

			case -3:
				statusInfo = activity.getString(R.string.w_postprocess);
				taskLabel = "REMUX";
			// Falls through from -3; the label and status are overridden only for -4, and both
			// actions then rename the input and stream-copy it back to the original path.
			case -4:
				if (activity.currentItem.action == -4) {
					taskLabel = "EDIT";
					statusInfo = activity.getString(R.string.w_info_update);
				}
				activity.currentItem.tempInputs = true;
				activity.currentItem.outputPath = activity.currentItem.inputPaths[0];
				f = new File(activity.currentItem.outputPath);
				activity.currentItem.inputPaths[0] = f.getParent() + "/_"
						+ f.getName();
				ret = f.renameTo(new File(activity.currentItem.inputPaths[0])) ? 0
						: -1;
				cmdList.add("-c");
				cmdList.add("copy");
				cmdList.add("-y");
				cmdList.add(activity.currentItem.outputPath);
				progressInfo = activity.currentItem.outputPath;
				break;

			case -2:
				cmdList.add("-c");
				cmdList.add("copy");
				cmdList.add("-y");
				cmdList.add(activity.currentItem.outputPath);
				progressInfo = activity.currentItem.outputPath;
				statusInfo = activity.getString(R.string.w_postprocess);
				taskLabel = "DASH";
				break;

			// Unknown actions add no output arguments, and ret stays 0, so ffmpeg runs with only
			// the inputs and options.
			default:
				break;
			}

			// Each input is inserted right after "ffmpeg", so inputs end up in reverse order
			// before the options: inputs [a, b] give ffmpeg -i b -i a followed by the options.
			for (String input : activity.currentItem.inputPaths) {
				cmdList.add(1, "-i");
				cmdList.add(2, input);
			}
			String[] cmdArray = new String[cmdList.size()];
			cmdList.toArray(cmdArray);

			if (progressInfo == null) {
				cmdArg = "";
				for (String s : activity.currentItem.inputPaths)
					cmdArg += "\n" + s;
				// Drops the leading newline, so inputs [a, b] show as "a\nb"; this needs at least
				// one input path.
				cmdArg = cmdArg.substring(1);
			} else {
				cmdArg = progressInfo;
			}

			activity.runOnUiThread(new SetStatusTask(this, cmdArg));

			if (ret == 0) {
				activity.mainService.enqueueItem(activity.currentItem);
				ret = NativeBridge.e(cmdArray);
			}
			// The renamed temporary inputs are deleted whatever the result.
			if (activity.currentItem.tempInputs) {
				for (String s : activity.currentItem.inputPaths)
					new File(s).delete();
			}

			// For example, a successful remux started with mainLaunch set is tracked as
			// "D/REMUX/S"; a result of -255 is counted as canceled and any other nonzero value as
			// failed.
			cmdArg = String.format("%c/%s/%c",
					activity.mainLaunch ? 'D' : 'I', taskLabel,
					ret == 0 ? 'S'
							: ret == -255 ? 'C' : 'F');
			activity.logger.trackTask(cmdArg);

			activity.currentItem.resultCode = ret;
			activity.currentItem.progress = 100;
			activity.currentItem.statusMessage = String.format("%s: %s",
					statusInfo,
					activity.getString(ret == 0 ? R.string.w_completed
							: ret == -255 ? R.string.w_canceled
									: R.string.w_failed));
			activity.mainService.cancelWork();

			// Captured so the UI task keeps this item even if currentItem moves to the next one
			// before it runs.
			MediaItem item = activity.currentItem;
			activity.runOnUiThread(new FinishUpdateTask(this, item));
			if (ret == 0) {
				UriResolver.scanFile(activity,
						activity.currentItem.outputPath);
			}

			Intent callbackIntent = activity.currentItem.buildResultIntent(ret);

			// The result intent is sent only to an accepted target package; while an ad is open it
			// is queued in pendingIntents instead of being started.
			if (activity.isAcceptedPackage(activity.currentItem.targetPackage)) {
				if (activity.adOpen) {
					activity.pendingIntents.add(callbackIntent);
				} else {
					activity.startActivity(callbackIntent);
				}
			}

		} // end of while

		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
		}

		// Cleared after the pause so that a new ConvertThread can be started.
		activity.convertThread = null;
		if (!activity.mainLaunch) {
			if (activity.adOpen) {
				activity.exitRequested = true;
			} else {
				activity.finish();
			}
		}
	}
}
