// Stand-in for the Fabric SDK's Kit: a library started through Fabric.with.
package io.fabric.sdk.android;

public abstract class Kit {
}
