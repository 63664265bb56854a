/*
 * Chronometer whose display can start from a given elapsed time instead of zero.
 */
package com.fenlalor.client.util;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.Chronometer;

public class MyChronometer extends Chronometer {

    public MyChronometer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The shown time starts at ms.
     */
    public void setMsElapsed(long ms) {
        // The base is on the elapsedRealtime clock: with ms 5000 the base lies 5 s in the past, so
        // the display starts at 00:05.
        setBase(SystemClock.elapsedRealtime() - ms);
    }
}
