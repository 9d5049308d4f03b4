package za.co.selvevo.connect.itt.gui.util.cropimage;

import android.app.Activity;

/**
 * Base of the crop screen.
 */
public class MonitoredActivity extends Activity {
}
