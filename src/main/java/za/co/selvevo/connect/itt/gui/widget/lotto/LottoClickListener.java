/*
 * Handles clicks on the spin, selection, pick and done views that LottoWidget.createView registers
 * it on, and reads or changes the widget's spinning, enabled, expanded and selected flags. Spin
 * starts a spin unless one is running. Selection or pick opens the drawer when the widget is idle,
 * enabled and collapsed. Done commits the picks: each wheel is reset to its tagged number, and
 * each tagged wheel's badge is drawn. The labels are then joined into the string stored as the
 * view's VALUE tag, the heading template is swapped, and the drawer collapses if the picks are
 * valid.
 */
package za.co.selvevo.connect.itt.gui.widget.lotto;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

import java.util.Arrays;

import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.gui.templates.TemplateLottoViewActivity;
import za.co.selvevo.connect.itt.util.WebViewLoader;

/**
 * The click listener.
 */
final class LottoClickListener implements View.OnClickListener {

    /**
     * The widget.
     */
    final LottoWidget widget;

    /**
     * The view.
     */
    final View view;

    /**
     * The spin button.
     */
    final Button buttonSpin;

    /**
     * The done button.
     */
    final Button buttonDone;

    /**
     * The constructor.
     *
     * @param widget      the widget.
     * @param view   the view.
     * @param buttonSpin the spin button.
     * @param buttonDone the done button.
     */
    LottoClickListener(final LottoWidget widget, final View view, final Button buttonSpin, final Button buttonDone) {
        this.widget = widget;
        this.view = view;
        this.buttonSpin = buttonSpin;
        this.buttonDone = buttonDone;
    }

    /**
     * The on click method.
     *
     * @param v  the view.
     */
    @Override
    public final void onClick(final View v) {
        // The clicked view's id selects the action; the captured view is the widget's root view,
        // not the clicked one.
        switch (v.getId()) {
            case R.id.spin:
                // A spin already in progress is ignored; startSpin repeats the check under
                // synchronization.
                if (!widget.spinning) {
                    widget.startSpin(widget.activity, view, buttonSpin, buttonDone);
                }
                break;

            case R.id.selection:
            case R.id.pick:
                // Expanding needs the widget to be idle, enabled and collapsed, so repeat taps on
                // an open drawer do nothing.
                if (!widget.spinning && widget.enabled && !widget.expanded) {
                    widget.setExpanded(view, true);
                }
                break;

            case R.id.done:
                final View selectionView = view.findViewById(R.id.selection);
                final View wheelsView = view.findViewById(R.id.wheels);
                // One slot per wheel; a slot stays null when its wheel or badge is missing or the
                // wheel has no tagged number.
                final String[] tags = new String[LottoConstants.wheelViewIds.length];
                Arrays.fill(tags, null);

                // Update tags.
                for (int index = 0; index < LottoConstants.wheelViewIds.length; index++) {
                    final LottoWheelView lottoWheelView = (LottoWheelView) wheelsView.findViewById(LottoConstants
                            .wheelViewIds[index][1]);
                    final LottoNumber resultNumber = (LottoNumber) lottoWheelView.getTag();
                    // An untagged wheel resets to value 0.
                    final int value = resultNumber == null ? 0 : resultNumber.value;

                    // Reset the wheel drawable to the tagged number.
                    final Drawable d = lottoWheelView.getDrawable();
                    if (d instanceof LottoWheelDrawable) {
                        final LottoWheelDrawable ld = (LottoWheelDrawable) d;
                        // The reset is posted to the wheel's message queue, so it runs after this
                        // click handler returns.
                        lottoWheelView.post(new CancelAndSetTask(lottoWheelView, ld, value));
                    }
                }

                // Assign labels.
                final String type = widget.game.name().equals("POWERBALL") ? "power" : "lotto";
                for (int index = 0; index < LottoConstants.wheelViewIds.length; index++) {
                    final int[] ids = LottoConstants.wheelViewIds[index];
                    final ImageView imageBadge = (ImageView) selectionView.findViewById(ids[0]);
                    final LottoWheelView lottoWheel = (LottoWheelView) wheelsView.findViewById(ids[1]);
                    // Wheels or badges absent from the layout are skipped, leaving their tag slot
                    // null.
                    if (imageBadge != null && lottoWheel != null) {
                        final LottoNumber col = (LottoNumber) lottoWheel.getTag();
                        if (col != null) {
                            // Create bitmap badges.
                            if (index + 1 == LottoConstants.wheelViewIds.length && widget.game.label.equals("POWERBALL")) {
                                // The styled bitmap is used only for the final wheel when the game
                                // label is POWERBALL; all other badges use the plain lotto bitmap.
                                imageBadge.setImageBitmap(TemplateLottoViewActivity.createStyledBitmap(
                                        widget.activity.getResources(), 180, 2, col.value, type, true));
                            } else {
                                imageBadge.setImageBitmap(TemplateLottoViewActivity.createLottoBitmap(
                                        widget.activity.getResources(), 180, 2, col.value, type, true));
                            }

                            // Update tag.
                            imageBadge.setTag(col);
                            // The label, not the numeric value, goes into the saved string.
                            tags[index] = col.label;
                        }
                    }
                }

                // Build string of selected labels.
                final StringBuilder labels = new StringBuilder();
                // Every wheel gets a field, so for six wheels with tags {"5", null, "12", ...} the
                // result is "5,,12,...", with empty fields for null slots.
                for (int i = 0; i < tags.length; i++) {
                    labels.append(i == 0 ? "" : ",");
                    labels.append(tags[i] == null ? "" : tags[i]);
                }

                // Save tag text value.
                view.setTag(R.string.VALUE, labels.toString());

                // Swap heading to the selected or unselected text.
                WebViewLoader.loadTemplate((WebView) view.findViewById(R.id.heading), LottoUtils.isValidPicks(
                        labels.toString(), false) ? widget.selectedText : widget.unselectedText);
                // The widget counts as selected if at least one wheel had a tagged number.
                widget.selected = false;
                for (final String tag : tags) {
                    if (tag != null) {
                        widget.selected = true;
                        break;
                    }
                }

                // Collapse if valid.
                if (LottoUtils.isValidPicks(labels.toString(), true)) {
                    // The heading check above passes false to isValidPicks while the collapse
                    // check passes true, so the heading can change while the drawer stays open.
                    widget.setExpanded(view, false);
                }
                break;

            // Clicks from any other view are ignored.
            default:
                break;
        }
    }

}
