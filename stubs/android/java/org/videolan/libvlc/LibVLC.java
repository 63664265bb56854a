// Plain stand-in for libVLC's LibVLC (served only as Android native code the JVM cannot load):
// it takes the options and plays nothing.
package org.videolan.libvlc;

import android.content.Context;

import java.util.List;

public class LibVLC {

    public LibVLC(Context context, List<String> options) {
    }

    public void release() {
    }
}
