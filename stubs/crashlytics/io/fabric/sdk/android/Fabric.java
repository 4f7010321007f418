/*
 * Stand-in for Fabric's SDK entry point (crash reporting is a service that can't be had here).
 * It takes the kits it is handed and reports nothing, so App.onCreate can run.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    /**
     * Returns nothing, unlike Fabric's, which returns the Fabric instance.
     */
    public static void with(Context context, Object... kits) {
    }
}
