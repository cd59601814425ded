/*
 * Stand-in for the hQibla library's CompassActivity (not served): the app reads only its class
 * name (as a log tag), so the class holds nothing.
 */
package com.hassanjamil.hqibla;

import android.app.Activity;

public class CompassActivity extends Activity {
}
