// Stand-in for the crash reporting kit: started by SplashScreen, it reports nothing.
package com.crashlytics.android;

public class Crashlytics {
}
