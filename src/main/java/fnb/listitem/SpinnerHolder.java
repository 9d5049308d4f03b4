/*
 * Keeps the spinner placeholder's label view in the row tag.
 */
package fnb.listitem;

import android.widget.TextView;

final class SpinnerHolder
{

    final TextView label;

    SpinnerHolder(TextView label)
    {
        this.label = label;
    }

}
