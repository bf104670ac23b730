/*
 * Creates one RandomProvider, an SdkGatedRandomProvider, at class initialization and shares it
 * app-wide.
 */
package app.shared;

import app.compat.SdkGatedRandomProvider;
import org.jetbrains.annotations.NotNull;

public final class SharedInstances {

    @NotNull
    public final static RandomProvider instance = new SdkGatedRandomProvider();
}
