// Plain stand-in for Fabric (the crash-reporting SDK's set-up class), which no registry serves:
// it only takes the kits it is given and reports nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Object... kits) {
    }
}
