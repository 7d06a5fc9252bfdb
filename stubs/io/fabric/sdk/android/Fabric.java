/*
 * Stand-in for Fabric (io.fabric.sdk.android.Fabric), a crash-report service that no registry
 * here serves: with() starts nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Kit... kits) {
    }
}
