/*
 * Keeps a single notification with id 1 for the item being converted. showItem posts it as
 * ongoing, updateNotification reposts it with the item's latest status, and reset replaces it with
 * a final non-ongoing notification and forgets the item. startTime is shared by these calls: -1
 * means nothing is posted, and otherwise it is reused as the notification time so that updates
 * keep the same timestamp. currentId records whether the last post went through sendNotification,
 * which tells cancelNotification to leave the foreground state rather than only cancel.
 */
package com.valrolin.mediaconverter;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import java.io.File;

import app.android.ForegroundCompat;
import com.valrolin.mediaconverter.model.MediaItem;
import mp3.video.converter.free.R;

public class ConvertNotifier {

	final MainService service;
	private MediaItem item;
	public NotificationManager notificationManager;
	private String fileName;
	private long startTime = -1;
	private int currentId;
	
	public ConvertNotifier(MainService service) {

		this.service = service;
		this.notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	/**
	 * Does nothing before showItem. cancelNotification resets startTime, so the final notification
	 * takes a fresh time, and startTime is cleared again afterwards.
	 */
	public void reset() {
		if (this.item == null)
			return;

		this.cancelNotification();
		
		this.postNotification(this.item, false);
		this.startTime = -1;
		this.item = null;
	}
	
	public void showItem(MediaItem item) {
		this.item = item;

		this.fileName = (new File(item.outputPath)).getName();
		this.postNotification(this.item, true);
	}
	
	/**
	 * Needs showItem first, because postNotification reads the item's id and status.
	 */
	public void updateNotification() {
		this.postNotification(item, true);
	}
	
	private void postNotification(MediaItem item, boolean onGoing) {
		
		if (this.startTime == -1)
			this.startTime = System.currentTimeMillis();
		
		Notification notification = null;
		
		Intent intent = new Intent(this.service, MainActivity.class);
		intent.putExtra(Intent.EXTRA_UID, item.id);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
		// extras, so a tap opens MainActivity with the id of the latest item.
		PendingIntent pendingIntent = PendingIntent.getActivity(this.service, 0,  intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		int smallIcon = onGoing ? R.drawable.mc_icon_small : R.drawable.mc_icon_gray;
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			try {
				notification = new NotificationCompat.Builder(this.service)
				.setSmallIcon(smallIcon)
				.setWhen(this.startTime)
				.setTicker(this.fileName)
				.setContentIntent(pendingIntent)
				.setContentTitle(this.fileName)
				.setContentText(item.statusMessage)
				.getNotification();
			} catch (Exception e) {
				// A builder failure falls through to the plain Notification constructor below.
				notification = null;
			}
		}
		
		if (notification == null) {
			notification = new Notification(smallIcon, this.fileName, this.startTime);
				
			notification.contentIntent = pendingIntent;
			// setLatestEventInfo is gone from the current SDK, so it is reached by reflection.
			try {
				ForegroundCompat.invokeMethod(notification, "setLatestEventInfo",
						new Class[] { Context.class, CharSequence.class, CharSequence.class, PendingIntent.class },
						new Object[] { this.service, this.fileName, item.statusMessage, pendingIntent });
			} catch (Exception e) { }
		}
		
		if (onGoing)
			notification.flags = Notification.FLAG_ONGOING_EVENT;
		
		if (onGoing) {
			this.sendNotification(1, notification);
		} else {
			// The final notification goes through notify, not foreground, so it stays after the
			// service leaves the foreground state.
			this.notificationManager.notify(1, notification);
		}
	}
	
	private void cancelNotification() {

		if (this.startTime == -1)
			return;

		// A currentId of 1 means the notification was posted by sendNotification, so the
		// foreground state is stopped as well.
		if (this.currentId == 1)
			this.cancelById(1);
		else {
			try {
				this.notificationManager.cancel(1);
			} catch (Exception e) { 			}
		}

		this.startTime = -1;
	}
	
	void sendNotification(int id, Notification notification) {
		this.currentId = id;

		// When ForegroundCompat reports success the notification is shown through it; otherwise it
		// is posted directly.
		if (ForegroundCompat.startForeground(this.service, id, notification)) {
			return;
		}

		this.notificationManager.notify(id, notification);
	}

	void cancelById(int id) {
		// Cleared so that a later cancelNotification takes the plain cancel path.
		this.currentId = -1;
		if (ForegroundCompat.stopForeground(this.service, true)) {
			return;
		}

		try {
			this.notificationManager.cancel(id);
		} catch (Exception e) { 			}
	}

}
