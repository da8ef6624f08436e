package com.zaltevan.alicoid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * Keeps owner.messenger in step with the binding. It is set on connect and cleared on disconnect,
 * so unbinding then skips sending its message.
 */
final class MessengerConnection implements ServiceConnection {
	
	final ServiceConnector owner;

	MessengerConnection(ServiceConnector owner) {
		super();
		this.owner = owner;
	}

	public void onServiceConnected(ComponentName className, IBinder service) {
		owner.messenger = new Messenger(service);

	    try {
	        // Message 4 goes out as soon as the binding exists.
	        Message msg = Message.obtain(null, 4);
	        owner.messenger.send(msg);
	    } catch (RemoteException e) {
	        // In this case the service has crashed before we could even do anything with it
	    }			
	}

	public void onServiceDisconnected(ComponentName className) {
		// This is called when the connection with the service has been
		// unexpectedly disconnected -- that is, its process crashed.
		owner.messenger = null;
	    
	}
}
