/*
 * Empty activity that the app's notifications open when a push carries no link.
 */
package ir.elmeria.app;

import android.app.Activity;

public class MainActivity extends Activity {
}
