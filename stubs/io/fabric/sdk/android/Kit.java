/*
 * Stand-in for Fabric's Kit (io.fabric.sdk.android.Kit): a part handed to the Fabric stand-in.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
