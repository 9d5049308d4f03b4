/*
 * Shows an ErrorDialog over a bare Robolectric activity, checks that its message lands in the
 * content view, and checks that clicking the dismiss view closes it.
 */
package za.co.selvevo.connect.itt.gui.widget.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import za.co.selvevo.connect.session.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ErrorDialogTest {

    @Test
    public void showsTheMessageUntilDismissed() {
        // setup() takes the activity through create, start and resume, so it has a window the
        // dialog can attach to.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ErrorDialog dialog = new ErrorDialog(activity, "The connection was lost.");
        dialog.show();
        assertEquals("The connection was lost.", ((TextView) dialog.findViewById(R.id.content)).getText().toString());
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.dismiss).performClick();
        assertFalse(dialog.isShowing());
    }
}
