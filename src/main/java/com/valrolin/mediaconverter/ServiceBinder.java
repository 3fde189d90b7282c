/*
 * Binder passed to bound clients so that MainServiceConnection can reach the MainService instance
 * directly.
 */
package com.valrolin.mediaconverter;

import android.os.Binder;

public class ServiceBinder extends Binder {
	final MainService service;

	public ServiceBinder(MainService service) {
		this.service = service;
	}
	
	MainService getService() {
		return service;
	}
}
