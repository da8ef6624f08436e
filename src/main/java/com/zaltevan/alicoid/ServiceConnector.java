/*
 * Checks for, binds and unbinds AlicoidService; MessengerConnection sets messenger once the
 * service connects. Each method is gated by ENABLED, which is false, so as shown isServiceRunning
 * returns false and the bind and unbind calls do nothing.
 */
package com.zaltevan.alicoid;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public final class ServiceConnector {

	public static final Boolean ENABLED = false;
	
	Messenger messenger = null;
	private Context context;
	private ServiceConnection connection = new MessengerConnection(
			ServiceConnector.this);

	public ServiceConnector (Context context) {
		this.context = context;
	}
	
	public boolean isServiceRunning() {
		if (ENABLED) {
			final ActivityManager manager = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
			// Integer.MAX_VALUE asks for every running service, and the match is made by class
			// name.
			for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
				if ("com.zaltevan.alicoid.service.AlicoidService".equals(service.service.getClassName())) {
					return true;
				} 	
			}
			return false;
		} else {
			return false;
		}
	}	
	
	
	public void bindAlicoidService() {
		if (ENABLED) {
			context.bindService(new Intent("com.zaltevan.alicoid.AlicoidService"),
					connection, Context.BIND_AUTO_CREATE);
		}
	}	
	
	/**
	 * Call this only after bindAlicoidService, because Android rejects unbinding a connection that
	 * was never bound.
	 */
	final void unbindAlicoidService() {
		if (ENABLED) {
		    if (messenger != null) {
		        try {
		            // Message 2 is sent only while a messenger exists. A RemoteException is
		            // swallowed so that unbindService still runs.
		            Message msg = Message.obtain(null, 2); 
		            messenger.send(msg);
		        } catch (RemoteException e) {
		        }
		    }

			context.unbindService(connection);
		}
	}	
}
