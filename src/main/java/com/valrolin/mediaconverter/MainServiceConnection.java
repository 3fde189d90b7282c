/*
 * When the service binds, stores its MainService on the activity and then handles the intent the
 * activity saved in pendingIntent, so that intent waits until the service is available.
 */
package com.valrolin.mediaconverter;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public class MainServiceConnection implements ServiceConnection {
	final MainActivity activity;
	public MainServiceConnection(MainActivity activity) {
		this.activity = activity;
	}
	
	public void onServiceConnected(ComponentName name, IBinder binder) {
		activity.mainService = ((ServiceBinder) binder).getService();
		activity.handleIntent(activity.pendingIntent);
	}

	public void onServiceDisconnected(ComponentName name) {
		activity.mainService = null;
	}
}
