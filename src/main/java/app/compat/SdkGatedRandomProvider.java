/*
 * Picks the Random implementation by the Android SDK level, which it reads through reflection so
 * the class loads without the Android Build class present. The nested holder reads
 * Build.VERSION.SDK_INT once and keeps it only if it is a positive Integer, otherwise null.
 * createRandom returns a LegacyRandom when the level is 34 or higher or unknown, and defers to the
 * base class otherwise.
 */
package app.compat;

import app.platform.BaseRandomSource;
import app.random.LegacyRandom;

import java.lang.reflect.Field;

import kotlin.random.Random;

import org.jetbrains.annotations.NotNull;

public class SdkGatedRandomProvider extends BaseRandomSource {
    /**
     * The reflection runs in the holder's static initializer, so it is deferred until sdkInt is
     * first read, and the JVM runs it at most once.
     */
    private static final class SdkIntHolder {
        public static final Integer sdkInt;

        @NotNull
        public static final SdkIntHolder instance = new SdkIntHolder();

        static {
            Integer valueOf = null;
            Integer sdk;
            try {
                Class targetClass = Class.forName("android.os.Build$VERSION");
                Field field = targetClass.getField("SDK_INT");
                Object obj = field.get(null);
                if (obj instanceof Integer) {
                    sdk = (Integer) obj;
                } else {
                    sdk = null;
                }
            } catch (Throwable e) {
                // Any failure, such as the class being absent off Android, leaves the level
                // unknown, which the gate treats as new enough.
                sdk = null;
            }
            // Only a positive level counts as a known SDK level.
            sdkInt = sdk != null && sdk.intValue() > 0 ? sdk : valueOf;
        }
    }

    // An unknown SDK level counts as new enough.
    private final boolean isApiAtLeast(int api) {
        Integer sdkInt = SdkIntHolder.sdkInt;
        return sdkInt == null || sdkInt.intValue() >= api;
    }

    @Override
    @NotNull
    public Random createRandom() {
        // Example: level 33 fails isApiAtLeast(34) and uses the base implementation; level 34 or a
        // null level gets a LegacyRandom.
        return isApiAtLeast(34) ? new LegacyRandom() : super.createRandom();
    }
}
