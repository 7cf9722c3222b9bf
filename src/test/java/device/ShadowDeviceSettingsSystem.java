package device;

import android.content.ContentResolver;
import android.provider.Settings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSettings;

/**
 * Settings.System as a device answers it, for every test (robolectric.properties): the framework answers
 * android_id, which moved to Settings.Secure, from there, and a device always has one. Robolectric's
 * ShadowSystem skips that redirect and nothing fills the id, so the app's udid and android_id came out null.
 */
@Implements(Settings.System.class)
public class ShadowDeviceSettingsSystem extends ShadowSettings.ShadowSystem {
    /** The device's Settings.Secure.ANDROID_ID. */
    public static final String ANDROID_ID = "3f2a9c1be07d4a65";

    @Implementation
    protected static String getStringForUser(ContentResolver resolver, String name, int userHandle) {
        if (Settings.Secure.ANDROID_ID.equals(name)) {
            // Asks Settings.Secure first, as the framework does, so an id a test stored there wins
            // over the fixed one.
            String id = Settings.Secure.getString(resolver, name);
            return id != null ? id : ANDROID_ID;
        }
        // Every other name goes to Robolectric's own lookup unchanged.
        return ShadowSettings.ShadowSystem.getStringForUser(resolver, name, userHandle);
    }
}
