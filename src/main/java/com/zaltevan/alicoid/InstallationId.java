/*
 * Returns one fixed id per installation. The id is stored in a file named INSTALLATION in the
 * app's files directory and held in a static field after the first read. The first call writes the
 * device's ANDROID_ID to the file, or a random UUID when that is null or empty. Every call then
 * reads the file back.
 */
package com.zaltevan.alicoid;

import android.content.Context;
import android.provider.Settings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.UUID;

public final class InstallationId
{
    private static String cachedId = null;

    /**
     * Synchronized, so two threads cannot both find the file missing and write it.
     */
    public synchronized static String getInstallationId(Context context)
    {
        if (cachedId == null) {

            File installation = new File(context.getFilesDir(), "INSTALLATION");
            
            try {
                if (!installation.exists()) {
                                    
                    FileOutputStream out = new FileOutputStream(installation);
                    String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                    if (id == null || id.equals(""))
                    { 
                    	id = UUID.randomUUID().toString();  // fall back to a random id when the device has no ANDROID_ID
                    }    
                    out.write(id.getBytes());
                    out.close();

                }

                 // The file is read back even right after it is written, so the cached value is
                 // always what is on disk. Both sides use the default charset.
                 RandomAccessFile file = new RandomAccessFile(installation, "r");
                    byte[] bytes = new byte[(int) file.length()];
                    file.readFully(bytes);
                    file.close();
                    cachedId = new String(bytes);
                
            } catch (Exception e) {
                // Any I/O failure is rethrown unchecked, and cachedId stays null, so the next call
                // tries again.
                throw new RuntimeException(e);
            }
        }
        return cachedId;
    }

    
}
