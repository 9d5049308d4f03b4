/*
 * Checks PhoneNumbers.normalize. Separators and a leading + or 00 are dropped, and a local 082
 * number gains the 27 prefix. A 080 number is kept as dialled, and null gives an empty string.
 */
package za.co.selvevo.connect.itt.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PhoneNumbersTest {

    @Test
    public void normalizesInternationalAndLocalForms() {
        assertEquals("27821234567", PhoneNumbers.normalize("+27 82 123 4567"));
        assertEquals("27821234567", PhoneNumbers.normalize("0027821234567"));
        assertEquals("27821234567", PhoneNumbers.normalize("082-123-4567"));
        assertEquals("0801234567", PhoneNumbers.normalize("0801234567"));
        assertEquals("", PhoneNumbers.normalize(null));
    }
}
