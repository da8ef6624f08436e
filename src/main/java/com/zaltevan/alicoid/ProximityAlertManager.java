/*
 * Registers proximity alerts with the LocationManager and keeps each alert's intent as a URI
 * string in the "proxalerts" preferences. addProximityAlert packs the text, mode, position and
 * radius into a broadcast intent, saves it, and registers a PendingIntent for it with expiration
 * -1, meaning no expiry. removeProximityAlerts reads the saved list back, rebuilds the
 * PendingIntent of each matching entry to unregister it, and writes back only the entries it
 * keeps.
 */
package com.zaltevan.alicoid;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.Uri;

import java.net.URISyntaxException;
import java.util.HashSet;
import java.util.Set;

public final class ProximityAlertManager 
{

	/**
	 * Static, so all instances in the process share one request-code sequence. It starts at 0.
	 */
	private static int lastRequestCode;
	private LocationManager locationManager;
	private Context context;
	
	public ProximityAlertManager(Context context)
	{
		this.locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);	
		this.context = context;
	}
	
	
	public void addProximityAlert(double lat, double lon, String say, String mode, int alt, Long collection, int radius) {

		final Intent active = new Intent("com.zaltevan.alicoid.ProximityAlert");
		active.putExtra("say", say);
		active.putExtra("mode", mode);
		active.putExtra("alt", alt);

		// collection must not be null, since it is unboxed for this comparison. Only positive
		// values are stored, and removal tests whether the extra exists with hasExtra.
		if (collection > 0) {
			active.putExtra("collection", collection  );
		}
		
		// The clock time cut to int serves as both request code and URI suffix, one up from the
		// last one when several alerts are added in the same millisecond (a proxcontainer reply).
		final int requestCode = lastRequestCode = Math.max((int) System.currentTimeMillis(), lastRequestCode + 1);
		active.putExtra("requestCode", requestCode);
		active.putExtra("latitude", lat);
		active.putExtra("longitude", lon);
		active.putExtra("radius", radius);

		// Give each alert its own data URI
		active.setData(
				Uri.withAppendedPath(Uri.parse("alicoid://proxalert/id/"), String.valueOf(requestCode))
				);
		
		// The intent is saved before registration, and requestCode is stored in it, so removal can
		// rebuild an identical PendingIntent.
		saveAlert(active);
		
		// The distinct request code and data URI keep this PendingIntent apart from those of other
		// alerts. FLAG_UPDATE_CURRENT replaces the extras if a matching one already exists.
		final PendingIntent proximityAlertIntent = PendingIntent.getBroadcast(context.getApplicationContext(), requestCode, active, PendingIntent.FLAG_UPDATE_CURRENT);

		// Add the proximity alert
		locationManager.addProximityAlert(lat, lon, radius, -1, proximityAlertIntent);

	}	
	
	/**
	 * Entries are stored as proxalerts_size plus keys proxalerts_0 up to proxalerts_(size-1). With
	 * two saved entries, this call writes proxalerts_2 and sets the size to 3, rewriting the
	 * existing entries unchanged. It returns commit's result, which addProximityAlert ignores.
	 */
	private boolean saveAlert(Intent active) {
			
		final SharedPreferences savedAlerts= context.getSharedPreferences("proxalerts", Context.MODE_PRIVATE);
	    final int size = savedAlerts.getInt("proxalerts_size", 0);
	    final String[] array = new String[size + 1];
	    for(int i=0;i<size;i++) {
	    	array[i] = savedAlerts.getString("proxalerts_" + i, null);
	    }
	    array[size] = active.toUri(0);
	    
	    final SharedPreferences.Editor editor = savedAlerts.edit();
	    
	    editor.putInt("proxalerts_size", array.length);
	    for(int i=0;i<array.length;i++) {
	    	editor.putString("proxalerts_" + i, array[i]);
	    }

	    return editor.commit();
		
		
	}
	
	public void removeProximityAlerts(String say, Boolean andProximityAlerts) {
		
		final Set<String> toKeep = new HashSet<String>();
		Intent active;
		
	    final SharedPreferences savedAlerts= context.getSharedPreferences("proxalerts", Context.MODE_PRIVATE);
	    final SharedPreferences.Editor editor = savedAlerts.edit();
	    final int size = savedAlerts.getInt("proxalerts_size", 0);
	    
	    for(int i=0;i<size;i++) {
	    	String value = savedAlerts.getString("proxalerts_" + i, null);
	    	try {
				active = Intent.parseUri(value, 0);
				// An entry is removed when say is "proxall". Otherwise, with andProximityAlerts
				// false, it is removed when its say extra equals say. With andProximityAlerts
				// true, it is removed when it has no collection extra or its collection equals say
				// parsed as a long. For example, with say "12" and true, collections 12 and none
				// are removed and collection 7 is kept.
				if (	
						!(
								(!active.getStringExtra("say").equals(say) && !andProximityAlerts)
								|| 
								(
										andProximityAlerts &&
										active.hasExtra("collection") && 
										active.getLongExtra("collection", 0) != Long.valueOf(say)
								)
						)
						|| say.equals("proxall")
				) {
					
					// The PendingIntent is rebuilt from the parsed intent and its saved
					// requestCode, so it matches the one registered earlier, as
					// removeProximityAlert requires.
					final PendingIntent proximityAlertIntent = PendingIntent.getBroadcast(context.getApplicationContext(), active.getIntExtra("requestCode", 0), active, PendingIntent.FLAG_UPDATE_CURRENT);
					locationManager.removeProximityAlert(proximityAlertIntent);

				} else {
					// Kept entries go into a HashSet, so their order may change and identical URI
					// strings collapse into one.
					toKeep.add(value);
				}
			} catch (URISyntaxException e) {
				// An entry that fails to parse is neither unregistered nor kept.
				e.printStackTrace();
			}
	    }

	    // Kept entries are rewritten from index 0. Keys at or above the new size stay in the
	    // preferences, but they lie past proxalerts_size, so later reads skip them.
	    int i = 0;
	    for (String value : toKeep) {
	    	editor.putString("proxalerts_" + i, value);
	    	i++;
	    }
	    
	    editor.putInt("proxalerts_size", toKeep.size());
	    editor.commit();
		
		
	}
	
	/**
	 * Matches on the say extra alone, ignoring collections.
	 */
	public void removeProximityAlerts(String say) {
		this.removeProximityAlerts(say, false);
	}
	
	
	
}
