/*
 * Publishes the SDK version as one non-null string constant.
 */
package app.version;

import androidx.annotation.NonNull;

public final class SdkVersion {
    @NonNull
    public static final String version = "7.0.0";
}
