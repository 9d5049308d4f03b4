/*
 * Keeps the lotto board widgets and the add and right buttons in step as board controls are added
 * and removed. Adding a control locks every other board and both buttons. Removing one unlocks all
 * boards. It then either expands the next visible board whose drawer lacks six picked numbers, or
 * sets the buttons from the drawer count and maxBoards.
 */
package za.co.selvevo.connect.itt.gui.templates;

import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.gui.widget.ControlListener;
import za.co.selvevo.connect.itt.gui.widget.TemplateControl;
import za.co.selvevo.connect.itt.gui.widget.lotto.LottoDrawer;
import za.co.selvevo.connect.itt.gui.widget.lotto.LottoWidget;

final class LottoSelectionHandler implements ControlListener {
    final TemplateLottoViewActivity activity;

    private LottoSelectionHandler(TemplateLottoViewActivity activity) {
        this.activity = activity;
    }

    LottoSelectionHandler(TemplateLottoViewActivity activity, byte b) {
        this(activity);
    }

    @Override
    public final void onControlAdded(TemplateControl control) {
        // A null control changes nothing.
        if (control != null) {
            for (LottoWidget widget : this.activity.boards) {
                // Compared by identity, so only the control that was added stays enabled.
                if (widget != control) {
                    widget.enabled = false;
                }
            }
            this.activity.addButton.setEnabled(false);
            this.activity.setRightButtonEnabled(false);
        }
    }

    @Override
    public final void onControlRemoved(TemplateControl control) {
        boolean childNotFilled = false;
        boolean canAdd = true;
        for (LottoWidget widget : this.activity.boards) {
            // Runs before the scan, so all boards are enabled whichever branch follows.
            widget.enabled = true;
        }
        if (control != null) {
            // indexOf gives -1 for a control not in boards, so the scan then starts at board 0.
            int i = this.activity.boards.indexOf(control) + 1;
            while (i < this.activity.boards.size()) {
                LottoWidget boardView = (LottoWidget) this.activity.boards.get(i);
                LottoDrawer drawer = (LottoDrawer) this.activity.drawers.get(boardView);
                // Only drawers that exist and are VISIBLE (0) are checked. "1,2,3,4,5,6" passes
                // the pattern, while "1,2,3" or a missing VALUE tag does not.
                if (drawer != null && drawer.getVisibility() == 0) {
                    String value = (String) drawer.getTag(R.string.VALUE);
                    // The first visible board after the removed one without six picked numbers is expanded
                    if (value == null || !value.matches("\\d+,\\d+,\\d+,\\d+,\\d+,\\d+")) {
                        // childNotFilled is now true, so both buttons are disabled before the
                        // early return, and later boards are left unchecked.
                        boardView.setExpanded(drawer, true);
                        childNotFilled = true;
                        int dCount = this.activity.drawers.size();
                        this.activity.addButton.setEnabled(!childNotFilled && dCount < this.activity.maxBoards);
                        TemplateLottoViewActivity templateLottoViewActivity = this.activity;
                        if (childNotFilled || dCount > this.activity.maxBoards) {
                            canAdd = false;
                        }
                        templateLottoViewActivity.setRightButtonEnabled(canAdd);
                        return;
                    }
                }
                i++;
            }
        }
        // Reached when no later visible board needs filling.
        int dCount2 = this.activity.drawers.size();
        this.activity.addButton.setEnabled(!childNotFilled && dCount2 < this.activity.maxBoards);
        TemplateLottoViewActivity templateLottoViewActivity2 = this.activity;
        // The button needs fewer than maxBoards drawers, but canAdd turns false only above
        // maxBoards; e.g. maxBoards 5 with 5 drawers gives a disabled button and
        // setRightButtonEnabled(true).
        if (childNotFilled || dCount2 > this.activity.maxBoards) {
            canAdd = false;
        }
        templateLottoViewActivity2.setRightButtonEnabled(canAdd);
    }
}
