/*
 * Stand-in for Crashlytics (com.crashlytics.android.Crashlytics), a crash-report service that no
 * registry here serves: a Fabric kit that reports nothing.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
