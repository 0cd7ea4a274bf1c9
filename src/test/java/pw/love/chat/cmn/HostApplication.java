package pw.love.chat.cmn;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.provider.Settings;

/**
 * The host's part (robolectric.properties names it): an installed Android package always carries
 * its signing certificate, and a device its ANDROID_ID; Robolectric leaves both out, so they are put
 * in before the app's own onCreate reads them.
 */
public class HostApplication extends ChatApplication {
    @Override
    public void onCreate() {
        PackageInfo info = shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName());
        info.signatures = new Signature[] {new Signature("3082")};
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric-device-1");
        super.onCreate();
    }
}
