/*
 * Stand-in for Fabric's SDK entry point (crash reporting is a service that can't be had here).
 * It only keeps the kits it is handed, so App.onCreate can run; nothing is reported anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public class Fabric {

    private static List<Object> kits;

    public static void with(Context context, Object... kits) {
        Fabric.kits = Arrays.asList(kits);
    }
}
