// Plain stand-in for libVLC's Media (served only as Android native code the JVM cannot load):
// it opens nothing, but keeps its address.
package org.videolan.libvlc;

import android.net.Uri;

public class Media {

    private final Uri uri;

    public Media(LibVLC libVLC, Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public void release() {
    }
}
