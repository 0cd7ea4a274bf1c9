/*
 * Returns a device id, preferring the trimmed text of a file in the app's files directory and
 * falling back to ANDROID_ID.
 */
package common;

import android.content.Context;
import android.provider.Settings;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The device id kept in the file BUNDLE_ID of the app's files directory.
 */
public class DeviceIds {
    public static String getDeviceId(Context context) {
        File file = new File(context.getFilesDir(), "BUNDLE_ID");
        try {
            String id = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
            // An empty or whitespace-only file counts as absent.
            if (!id.isEmpty()) {
                return id;
            }
        } catch (IOException e) {
            // A missing or unreadable file is logged, then the fallback is used.
            e.printStackTrace();
        }
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
