/*
 * Bound service holding a ConvertNotifier created in onCreate; the bound activity forwards items,
 * progress refreshes and cancellation, each delegated to that notifier.
 */
package com.valrolin.mediaconverter;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.valrolin.mediaconverter.model.MediaItem;

public class MainService extends Service
{
	private ConvertNotifier notifier;
	private IBinder binder = new ServiceBinder(this);
	
	@Override
	public IBinder onBind(Intent intent)
	{
		return binder;
	}
	
	@Override
	public void onCreate() {
		notifier = new ConvertNotifier(this);
		super.onCreate();
	}
	
	public void enqueueItem(MediaItem item)
	{
		notifier.showItem(item);
	}
	
	public void cancelWork()
	{		
		notifier.reset();
	}

	public void refreshProgress()
	{	
		notifier.updateNotification();
	} 
}
