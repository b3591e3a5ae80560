// Stand-in for the Fabric SDK's Kit: a reporting module that Fabric.with starts.
package io.fabric.sdk.android;

public abstract class Kit {

    /** Called once by Fabric.with when the kit is started. */
    protected void onStart() {
    }
}
