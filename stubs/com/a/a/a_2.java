// Stand-in for the crash reporting kit: started by SplashScreen, it reports nothing.
package com.a.a;

public class a_2 {
}
