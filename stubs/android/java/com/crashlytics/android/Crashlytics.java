// Plain stand-in for Crashlytics (the crash-reporting kit handed to Fabric.with), which no
// registry serves: it collects and sends nothing.
package com.crashlytics.android;

public class Crashlytics {
}
