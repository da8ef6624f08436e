/*
 * Stand-in for the service of the andFHEM app (package li.klass.fhem), a host program for FHEM
 * home automation that can't be had. It answers a bound messenger: what 1 gets the device list ("name|alias" entries of DEVICES) and what 2 (device, reading, say) gets the
 * reading's value, computed from the device and reading names, with the say pattern sent back.
 * The host installs package li.klass.fhem and hands out new AndFhemService().onBind(null) for bindService.
 */
package standin;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public final class AndFhemService extends Service {
    /** The devices of the home: FHEM name | alias. */
    public static final ArrayList<String> DEVICES = new ArrayList<String>(Arrays.asList(
            "lamp_livingroom|living room lamp", "heating_hall|hall", "shutter_kitchen|kitchen shutter"));

    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Message reply = Message.obtain(null, msg.what);
            Bundle b = reply.getData();
            if (msg.what == 1) {
                b.putStringArrayList("data", new ArrayList<String>(DEVICES));
            } else {
                Bundle in = msg.getData();
                b.putStringArrayList("data", new ArrayList<String>(Arrays.asList(value(in.getString("device"),
                        in.getString("reading")))));
                b.putString("say", in.getString("say"));
            }
            try {
                msg.replyTo.send(reply);
            } catch (RemoteException e) {
                // the asking app is gone
            }
        }
    });

    /** A reading's value: the same device and reading always give the same number. */
    static String value(String device, String reading) {
        return String.format(Locale.US, "%.1f", Math.abs((device + "." + reading).hashCode()) % 300 / 10.0);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }
}
