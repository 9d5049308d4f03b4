/*
 * Declares an abstract base for broadcast receivers that adds nothing to BroadcastReceiver.
 */
package za.co.selvevo.connect.itt.gui.util;

import android.content.BroadcastReceiver;

public abstract class TaskReceiver extends BroadcastReceiver {
}
