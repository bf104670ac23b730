/*
 * Reports the device's AdServices SDK extension version through SdkExtensions, or 0 on platforms
 * older than API 30.
 */
package app.lanvomex;

import android.os.Build;
import android.os.ext.SdkExtensions;

import org.jetbrains.annotations.NotNull;

public final class SdkExtensionVersion {
    @NotNull
    public static final SdkExtensionVersion INSTANCE = new SdkExtensionVersion();

    private SdkExtensionVersion() {
    }

    public final int getVersion() {
        // SdkExtensions is only available from API 30 on
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? ExtensionVersionReader.INSTANCE.readExtensionVersion() : 0;
    }

    /**
     * The SdkExtensions call lives in its own class, which is initialized only when the API 30
     * branch in getVersion runs.
     */
    private static final class ExtensionVersionReader {
        @NotNull
        public static final ExtensionVersionReader INSTANCE = new ExtensionVersionReader();

        public final int readExtensionVersion() {
            return SdkExtensions.getExtensionVersion(SdkExtensions.AD_SERVICES);
        }
    }
}
