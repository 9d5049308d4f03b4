/*
 * Keeps only one lotto widget active in a form. When a LottoWidget is added, every other
 * LottoWidget in the layout's widgets is disabled; when one is removed, all of them are enabled
 * again.
 */
package za.co.selvevo.connect.itt.gui.layout;

import za.co.selvevo.connect.itt.gui.widget.ControlListener;
import za.co.selvevo.connect.itt.gui.widget.TemplateControl;
import za.co.selvevo.connect.itt.gui.widget.lotto.LottoWidget;

public final class LottoSelectionListener implements ControlListener {

    final FormLayout formLayout;

    LottoSelectionListener(final FormLayout formLayout) {
        this.formLayout = formLayout;
    }

    @Override
    public final void onControlAdded(final TemplateControl c) {
        if (null == c || !(c instanceof LottoWidget)) {
            return;
        }

        // Disable every other lotto control.
        for (final TemplateControl w : formLayout.widgets) {
            if ((w instanceof LottoWidget) &&
                w != c) {
                w.setEnabledState(false);
            }
        }
    }

    @Override
    public final void onControlRemoved(TemplateControl c) {
        // Null and non-lotto controls are ignored; re-enabling covers every listed LottoWidget,
        // including the removed one if it is still in widgets.
        if (null == c || !(c instanceof LottoWidget)) {
            return;
        }

        for (final TemplateControl w : formLayout.widgets) {
            if (w instanceof LottoWidget) {
                w.setEnabledState(true);
            }
        }
    }
}
