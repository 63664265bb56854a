// Plain stand-in for libVLC's Media (served only as Android native code the JVM cannot load):
// it opens nothing.
package org.videolan.libvlc;

import android.net.Uri;

public class Media {

    public Media(LibVLC libVLC, Uri uri) {
    }

    public void release() {
    }
}
