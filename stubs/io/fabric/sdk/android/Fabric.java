/* Stand-in for Fabric (see README): starting kits does nothing, as no crash-reporting service runs here. */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static Fabric with(Context context, Object... kits) {
        return new Fabric();
    }
}
