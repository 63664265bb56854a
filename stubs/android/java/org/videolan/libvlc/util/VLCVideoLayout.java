// Plain stand-in for libVLC's VLCVideoLayout (served only as Android native code the JVM cannot
// load): an empty FrameLayout where the video would be drawn.
package org.videolan.libvlc.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class VLCVideoLayout extends FrameLayout {

    public VLCVideoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
