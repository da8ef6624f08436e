package com.zaltevan.alicoid;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayDeque;
import java.util.concurrent.atomic.AtomicBoolean;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBroadcastReceiver;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Host fix for Robolectric 4.18.1: it hands a receiver the pending result of an ordered broadcast
 * when it queues the delivery, so a second ordered broadcast queued to the same receiver before the
 * first is delivered (the app sends "say" and "keepScreenOff", or key down and up, back to back)
 * takes over the first one's result, which then fails with "Broadcast already finished". Here each
 * delivery gets its own result, in order, as on a device.
 */
@Implements(BroadcastReceiver.class)
public class OrderedBroadcastShadow extends ShadowBroadcastReceiver {

	@RealObject
	private BroadcastReceiver real;
	private final ArrayDeque<BroadcastReceiver.PendingResult> queued = new ArrayDeque<BroadcastReceiver.PendingResult>();

	@Implementation
	protected void setPendingResult(BroadcastReceiver.PendingResult result) {
		if (result == null) {
			queued.clear();
		} else {
			queued.add(result);
		}
		reflector(Real.class, real).setPendingResult(result);
	}

	@Override
	public void onReceive(Context context, Intent intent, AtomicBoolean abort) {
		if (!queued.isEmpty()) {
			reflector(Real.class, real).setPendingResult(queued.poll());
		}
		super.onReceive(context, intent, abort);
	}

	@ForType(BroadcastReceiver.class)
	interface Real {
		@Direct
		void setPendingResult(BroadcastReceiver.PendingResult result);
	}
}
