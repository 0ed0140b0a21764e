/*
 * Binder that keeps the IMyServiceMethod passed to its constructor, so a bound client can fetch it
 * and call addBubulle.
 */
package com.torronia.gui.chatHeadService;

import android.os.Binder;

public class BackgroundServiceBinder extends Binder {

	private IMyServiceMethod mService;
	
	public BackgroundServiceBinder(IMyServiceMethod service) {
		this.mService = service;
	}
	
	public IMyServiceMethod getService() {
		return this.mService;
	}
	
	public interface IMyServiceMethod {
		public void addBubulle();
	}
}
