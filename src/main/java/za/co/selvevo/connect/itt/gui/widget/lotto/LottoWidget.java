package za.co.selvevo.connect.itt.gui.widget.lotto;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.entity.DataEntity;
import za.co.selvevo.connect.itt.entity.Template.TemplateElement;
import za.co.selvevo.connect.itt.gui.templates.TemplateLottoViewActivity;
import za.co.selvevo.connect.itt.gui.widget.ControlListener;
import za.co.selvevo.connect.itt.gui.widget.TemplateControl;
import za.co.selvevo.connect.itt.util.ViewUtils;
import za.co.selvevo.connect.itt.util.WebViewLoader;

/**
 * Lotto widget.
 */
public class LottoWidget extends TemplateControl {
    /**
     * Read-only drawer control. Its value is a comma-separated list of picked labels, one slot per
     * wheel. State goes into the bundle under keys prefixed with "lotto-" plus key.
     */
    private static final String TAG = LottoWidget.class.getSimpleName();

    /**
     * The layout id.
     */
    private final int layoutId;

    /**
     * The game type.
     */
    final GameType game;

    /**
     * The selected text.
     */
    final String selectedText;

    /**
     * The unselected text.
     */
    final String unselectedText;

    /**
     * The spin text.
     */
    private final String spinText;

    /**
     * The left button text.
     */
    private final String leftButtonText;

    /**
     * The right button text.
     */
    private final String rightButtonText;

    /**
     * The selected flag.
     */
    boolean selected = false;

    /**
     * The expanded flag.
     */
    public boolean expanded = false;

    /**
     * The enabled flag.
     */
    public boolean enabled = true;

    /**
     * The spinning flag.
     */
    public boolean spinning = false;

    /**
     * The shake detector.
     */
    private final ShakeDetector registry;

    /**
     * The shake listener.
     */
    private ShakeListener spinListener;

    /**
     * The index.
     */
    public final int index;

    /**
     * The key.
     */
    public final String key;

    /**
     * The value.
     */
    public String value;

    /**
     * The control listener, may be null.
     */
    private final ControlListener widgetListener;

    /**
     * The activity.
     */
    Activity activity;

    /**
     * The lotto numbers selected widget constructor.
     *
     * @param key        the key.
     * @param value      the value.
     * @param selected   the selected status.
     * @param el         the element.
     * @param controlListener the listener.
     * @param widgetIndex   the widget index.
     * @param listener          the shake detector.
     */
    protected LottoWidget(final String key, final String value, final boolean selected, final TemplateElement el,
                final ControlListener controlListener, int widgetIndex, final ShakeDetector listener) {
        super(el, false, false);
        this.index = widgetIndex;
        this.key = key;
        this.layoutId = R.layout.control_lotto_drawer;
        // The "game" attribute fixes the number rows, drawables and ball counts used by every
        // wheel of this widget.
        this.game = GameType.fromLabel(el.getAttribute("game"));
        // Both heading texts get widgetIndex through replaceBoardId, so each board instance can
        // show its own heading.
        this.selectedText = LottoUtils.replaceBoardId(el.getAttribute("selectedtext"),
                widgetIndex);
        this.unselectedText = LottoUtils.replaceBoardId(el.getAttribute("unselectedtext"),
                widgetIndex);
        // Missing attributes become empty strings, so the web views and buttons never receive null
        // text.
        this.spinText = ViewUtils.nullToEmpty(el.getAttribute("spintext"));
        this.leftButtonText = ViewUtils.nullToEmpty(el.getAttribute("leftbuttontext"));
        this.rightButtonText = ViewUtils.nullToEmpty(el.getAttribute("rightbuttontext"));
        // A null value is stored as empty, the same as a cleared selection in showValue.
        this.value = ViewUtils.nullToEmpty(value);
        this.widgetListener = controlListener;
        this.selected = selected;
        // May be null. The shake listener is then never registered, and only clicks can start a
        // spin.
        this.registry = listener;
    }

    /**
     * The update wheel method.
     *
     * @param row         the row.
     * @param label       the label.
     * @param imageBadge  the badge image view.
     * @param lottoWheelView the wheel image view.
     */
    private void updateWheel(final int row, final String label, final ImageView imageBadge,
                             final LottoWheelView lottoWheelView) {
        // Row must be a valid index into game.numberRows. A label that matches no number leaves
        // badge and wheel unchanged.
        for (final LottoNumber no : game.numberRows[row]) {
            if (no.label.equals(label)) {
                // Null when only wheel positions are restored, as in restoreState.
                if (imageBadge != null) {
                    // Create bitmap badges.
                    final String type = game.name().equals("POWERBALL") ? "power" : "lotto";
                    // Labels containing "power" get the styled bitmap. All other numbers use the
                    // plain lotto bitmap.
                    if (no.label.contains("power")) {
                        imageBadge.setImageBitmap(TemplateLottoViewActivity.createStyledBitmap(
                                activity.getResources(), 180, 2, no.value, type, false));
                    } else {
                        imageBadge.setImageBitmap(TemplateLottoViewActivity.createLottoBitmap(
                                activity.getResources(), 180, 2, no.value, type, false));
                    }
                }
                // The wheel index is the number's value, not its position in the row.
                if (lottoWheelView != null) {
                    // Update wheel index.
                    lottoWheelView.setSelectedIndex(no.value);
                }
            }
        }
    }

    /**
     * The start spin method.
     *
     * @param activity  the activity.
     * @param parentView      the parent view.
     * @param buttonSpin the spin button view.
     * @param buttonDone the done button view.
     */
    synchronized void startSpin(final Activity activity, final View parentView, final View buttonSpin,
                                final View buttonDone) {
        // The flag is set before the runnable is posted, so a second tap or shake arriving before
        // SpinRunnable runs is ignored.
        if (!spinning) {
            this.spinning = true;
            activity.runOnUiThread(new SpinRunnable(this, parentView, buttonSpin, buttonDone));
        }
    }

    /**
     * Runs a single wheel step on the UI thread.
     *
     * @param activity the activity.
     * @param wheel    the wheel.
     * @param forward  the spin direction.
     * @param index    the row index.
     * @param excluded the excluded values.
     */
    void spinWheel(final Activity activity, final LottoWheelView wheel, final boolean forward, final int index,
                   final int[] excluded) {
        // Wheel views may only be changed on the UI thread, so the step is posted rather than run
        // directly.
        activity.runOnUiThread(new WheelSpinRunnable(this, wheel, index, forward, excluded));
    }

    /**
     * Updates the buttons.
     *
     * @param view         the root view.
     * @param buttonSpin  the spin button.
     * @param buttonDone  the done button.
     * @param visible Indicates the is visible.
     */
    void updateButtons(final View view, final Button buttonSpin, final Button buttonDone,
                       final boolean visible) {
        // Calculate picks.
        String picks = "";
        // Picks are only read while the drawer is visible. Otherwise they stay empty and both
        // buttons are disabled.
        if (visible) {

            // Build up comma separated values.
            final View wheelViews = view.findViewById(R.id.wheels);
            String str = "";
            for (int index = 0; index < LottoConstants.wheelViewIds.length; index++) {
                final LottoWheelView wheel = (LottoWheelView) wheelViews.findViewById(LottoConstants.wheelViewIds[index][1]);
                final LottoNumber no = (LottoNumber) wheel.getTag();
                str += (index == 0 ? "" : ",");
                // A wheel with no tag or value 0 gives an empty slot, for example
                // "7,,13,21,30,44".
                str += (no == null || no.value == 0 ? "" : no.label); // Use "" for no result.
            }
            picks = str;
        }

        // Update buttons.
        buttonSpin.setEnabled(visible);
        // Done is enabled when either the current wheel picks or the value getValue returns for
        // the view are valid.
        buttonDone.setEnabled((visible && (LottoUtils.isValidPicks(picks, true) || LottoUtils.isValidPicks(
                getValue(view), true))));
    }

    /**
     * The show value method. Selective updates.
     *
     * @param view  the root view.
     * @param value the value ("0,0,0,0,0,0" resets the stored value).
     */
    private void showValue(final View view, final String value) {

        // Reset values.
        final View selection = view.findViewById(R.id.selection);
        final View wheels = view.findViewById(R.id.wheels);
        // A null value gives no slots, so every wheel and badge keeps its state.
        final String[] values = value == null ? new String[0] : value.split(",");
        int valueIndex = 0;

        // Assign labels.
        for (int index = 0; index < LottoConstants.wheelViewIds.length; index++) {
            final int[] ids = LottoConstants.wheelViewIds[index];
            final ImageView imageBadge = (ImageView) selection.findViewById(ids[0]);
            final LottoWheelView lottoWheel = (LottoWheelView) wheels.findViewById(ids[1]);
            // Wheels beyond the number of values are left alone, and extra values are ignored.
            // Slot i always goes to row i.
            if (valueIndex < values.length) {
                this.updateWheel(index, values[valueIndex++], imageBadge, lottoWheel);
            }
        }

        // Update view.
        selection.setVisibility(View.VISIBLE);

        // Save tag text value.
        view.setTag(R.string.VALUE, value);
        // "0,0,0,0,0,0" clears the stored value, while the view tag keeps the raw string.
        this.value = ("0,0,0,0,0,0".equals(value) ? "" : value);
    }

    /**
     * Scrolls the nearest lotto scroll view parent to the view.
     *
     * @param view the root view.
     */
    final void scrollIntoView(final View view) {

        // Walks up the parents to the nearest LottoScrollView. With none, a null scroll view is
        // posted and no scroll happens. Posting lets the scroll run after the current layout pass.
        View parent = view;

        // Get nearest native scroll view parent.
        while (true) {
            final ViewParent parentItem = parent.getParent();
            if (parentItem == null || parentItem instanceof LottoScrollView) {
                parent = parentItem != null && parentItem instanceof LottoScrollView ? (LottoScrollView) parentItem :
                        null;
                break;
            } else if (parentItem instanceof View) {
                parent = (View) parentItem;
            } else {
                parent = null;
                break;
            }
        }

        // Scroll to view.
        view.post(new ScrollRunnable(this, (LottoScrollView) parent, view));
    }

    @Override
    public final View createView(final Activity activity, final ViewGroup parent, final LayoutInflater inflater) {
        // Must be set before any listener runs, because bitmaps and shake-started spins read
        // widget.activity.
        this.activity = activity;

        // Inflate view.
        final View view = inflater.inflate(layoutId, parent, false);

        // Set views.
        final Button buttonSpin = (Button) view.findViewById(R.id.spin);
        final Button buttonDone = (Button) view.findViewById(R.id.done);
        WebView webView = (WebView) view.findViewById(R.id.heading);

        // Setup web view.
        webView.setBackgroundColor(0x00000000);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);

        // Get status value.
        final String status = selected ? this.selectedText : this.unselectedText;

        // Load template.
        WebViewLoader.loadTemplate(webView, status);

        // Setup web view.
        webView = (WebView) view.findViewById(R.id.blurb);
        webView.setBackgroundColor(0x00000000);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);

        // Load blurb.
        WebViewLoader.loadTemplate(webView, this.spinText);

        // Initial button states.
        final SpinButtonController spinButtonController = new SpinButtonController(this, view, buttonSpin, buttonDone);

        // Initialize wheels.
        final WheelsController wheelsController = new WheelsController(this, activity, view, (byte) 0);

        // Setup image.
        final Bitmap bitmap = ((BitmapDrawable) activity.getResources().getDrawable(R.drawable.lotto_open_blur_bg))
                .getBitmap();
        // Power games use 45-ball wheels, and their sixth wheel uses 20 balls with an underlay.
        // Other games use 49 balls on every wheel.
        final boolean power = game.name().equals("POWERBALL");
        final String type = power ? "power" : "lotto";

        // Update wheels.
        final View wheelViews = view.findViewById(R.id.wheels);
        final Resources resources = activity.getResources();
        TemplateLottoViewActivity.sharedResources = resources;
        // Fixed at six wheels, so wheelViewIds must hold at least six entries.
        for (int index = 0; index < 6; index++) {
            final ImageView imageBadge = (ImageView) view.findViewById(LottoConstants.wheelViewIds[index][0]);
            final LottoWheelView lottoWheelView = (LottoWheelView) wheelViews.findViewById(LottoConstants
                    .wheelViewIds[index][1]);
            // Only the wheel at index numberRows.length - 1 gets the game drawables. {0, 0} means
            // no backdrop and no background.
            final int[] drawableRes = index == game.numberRows.length - 1 && game.drawables != null ?
                    game.drawables : new int[]{0, 0};

            // Update backdrop.
            if (imageBadge != null && drawableRes[0] != 0) {
                imageBadge.setBackgroundResource(drawableRes[0]);
            }

            // Update wheel.
            if (lottoWheelView != null) {
                int count = power ? LottoConstants.balls45.length : LottoConstants.balls49.length;
                int underlay = 0;
                if (power && index == 5) {
                    count = LottoConstants.balls20.length;
                    underlay = R.drawable.lotto_underlay_power;
                }
                lottoWheelView.setImageDrawable(new LottoWheelDrawable(resources, spinButtonController, count, bitmap,
                        drawableRes[1] != 0, type, underlay));
                // Wheel events go to the shared wheels controller.
                lottoWheelView.listener = wheelsController;
                if (drawableRes[1] != 0) {
                    lottoWheelView.setBackgroundResource(drawableRes[1]);
                }
            }
        }

        // Get common views.
        final View viewSelection = view.findViewById(R.id.selection);
        final View viewPick = view.findViewById(R.id.pick);

        // Setup listeners.
        final LottoClickListener lottoClickListener = new LottoClickListener(this, view, buttonSpin, buttonDone);
        // One listener serves all four views and dispatches on the view id.
        viewPick.setOnClickListener(lottoClickListener);
        viewSelection.setOnClickListener(lottoClickListener);
        buttonSpin.setOnClickListener(lottoClickListener);
        buttonDone.setOnClickListener(lottoClickListener);

        // Initialize shake listener.
        spinListener = new LottoButtonsListener(this, view, buttonSpin, buttonDone);

        // Setup layout listener for orientation changes.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(this, view));

        // Set button text.
        buttonSpin.setText(leftButtonText);
        buttonDone.setText(rightButtonText);

        // Set initial state (on creation only).
        if (selected) {
            // Only at creation. Later selected states are applied through restoreState or the Done
            // click.
            showValue(view, value);
        }

        // Return view.
        return view;
    }

    @Override
    public final void bindView(final View fragmentActivity) {
    }

    @Override
    public final void bindEntity(DataEntity dataEntity, View view) {
    }

    @Override
    public final void bindEntities(DataEntity o, DataEntity o1, View view) {
    }

    @Override
    public final void saveState(View view, Bundle bundle) {
        super.saveState(view, bundle);

        // Save widget state.
        final boolean visible = view != null && view.getVisibility() == View.VISIBLE;
        // The tag is set by showValue or Done. It is null if neither has run yet.
        final String value = view != null ? (String) view.getTag(R.string.VALUE) : "";
        String wheels = "";
        if (view != null) {
            final View wheelViews = view.findViewById(R.id.wheels);
            String str = "";
            for (int index = 0; index < LottoConstants.wheelViewIds.length; index++) {
                final View w = wheelViews.findViewById(LottoConstants.wheelViewIds[index][1]);
                // An absent wheel or a non-LottoNumber tag saves an empty slot, keeping the slot
                // count equal to wheelViewIds.length.
                final LottoNumber no = w != null && w.getTag() instanceof LottoNumber ? (LottoNumber) w.getTag() : null;
                str += (index == 0 ? "" : ",");
                str += (no == null ? "" : no.label);
            }
            wheels = str;
        }
        // Keys include key so several widgets can share one bundle. key must therefore be unique
        // per widget, and restoreState reads the same names.
        bundle.putBoolean("lotto-" + key + "-visible", visible);
        bundle.putBoolean("lotto-" + key + "-selected", selected);
        bundle.putBoolean("lotto-" + key + "-expanded", expanded);
        bundle.putString("lotto-" + key + "-value", value);
        bundle.putString("lotto-" + key + "-wheels", wheels);
    }

    /**
     * Sets the expanded state.
     *
     * @param view     the view.
     * @param expanded the state.
     */
    public final void setExpanded(final View view, final boolean expanded) {
        // Get nearest native scroll view parent.
        View parent = view;
        // A parent that is neither null nor a View ends the walk on the last View, which then
        // fails the LottoScrollView check below.
        while (true) {
            final ViewParent parentItem = parent.getParent();
            if (parentItem == null || parentItem instanceof LottoScrollView) {
                parent = (View) parentItem;
                break;
            } else if (parentItem instanceof View) {
                parent = (View) parentItem;
            } else {
                break;
            }
        }

        // Get views.
        final LottoDrawer drawer = (LottoDrawer) view.findViewById(R.id.drawer);
        final Button buttonSpin = (Button) view.findViewById(R.id.spin);
        final Button buttonDone = (Button) view.findViewById(R.id.done);
        final boolean selected = this.selected;

        // Set visible / swipe down or up.
        if (expanded) {
            // Expanded takes precedence over selected when choosing the drawer state.
            drawer.setState(DrawerState.CLOSED);
        } else if (selected) {
            drawer.setState(DrawerState.ADD_FOR_SELECTION);
        } else {
            drawer.setState(DrawerState.DRAWING_INST);
        }

        // Update buttons.
        this.updateButtons(view, buttonSpin, buttonDone, expanded);

        // Add or remove shake listener.
        if (registry != null) {
            // The shake listener is registered only while expanded, so shaking a collapsed widget
            // never spins.
            if (expanded) {
                registry.addListener(spinListener);
            } else {
                registry.removeListener(spinListener);
            }
        }

        // Notify listener of add/removal.
        if (this.widgetListener != null) {
            if (expanded) {
                this.widgetListener.onControlAdded(this);
            } else {
                this.widgetListener.onControlRemoved(this);
            }
        }

        // Be sure to scroll when drawer is open.
        if (expanded) {
            scrollIntoView(view);
        }

        // Scroll after collapse.
        final LottoScrollView parentScrollView = parent != null && parent instanceof LottoScrollView ?
                (LottoScrollView) parent : null;
        // this.expanded still holds the old state here, so the scroll happens only on a real
        // expanded-to-collapsed change. It must stay before the assignment below.
        if (parentScrollView != null && this.expanded != expanded && !expanded) {
            parentScrollView.scrollToChild(view, false);
        }

        // Set expanded state.
        this.expanded = expanded;
    }

    @Override
    public final void onDetach(final View view) {
        // Stops the detector from calling back into a detached view.
        if (registry != null) {
            registry.removeListener(spinListener);
        }
    }

    @Override
    public final void onLinked(View view, TemplateControl control) {
    }

    @Override
    public final void restoreState(final View view, final Bundle bundle) {
        super.restoreState(view, bundle);

        // Restore state.
        selected = bundle.getBoolean("lotto-" + key + "-selected", false);
        expanded = bundle.getBoolean("lotto-" + key + "-expanded", false);
        if (view != null) {

            // Restore state.
            if (selected) {
                // A null value is handled by showValue as no slots.
                final String value = bundle.getString("lotto-" + key + "-value");
                showValue(view, value);
            }

            // Set component states.
            if (expanded) {
                // Also registers the shake listener and notifies the control listener, as a click
                // would.
                setExpanded(view, true);
            }
            // Visibility is applied after setExpanded, so the saved visibility wins.
            view.setVisibility(bundle.getBoolean("lotto-" + key + "-visible", false) ?
                    View.VISIBLE : View.GONE);

            // Update wheels.
            int valueIndex = 0;
            final View wheelViews = view.findViewById(R.id.wheels);
            final String wheels = bundle.getString("lotto-" + key + "-wheels");
            // String.split drops trailing empty slots, so "7,13,,,," gives two values and the
            // remaining wheels keep their state.
            final String[] values = wheels == null ? new String[0] : wheels.split(",");
            for (int index = 0; index < LottoConstants.wheelViewIds.length; index++) {
                final LottoWheelView w = (LottoWheelView) wheelViews.findViewById(LottoConstants.wheelViewIds[index][1]);
                if (valueIndex < values.length) {
                    updateWheel(index, values[valueIndex++], null, w);
                }
            }
        }
    }

    @Override
    public final void setEnabledState(boolean flag) {
        // Read by the click listener, which only expands an enabled widget.
        this.enabled = flag;
    }

    @Override
    public final void setValue(View view, String value) {
    }

    @Override
    public final void unbindEntity(DataEntity dataEntity, View v1) {
    }

    @Override
    public final boolean isReadOnly() {
        return true;
    }

    @Override
    public final boolean isRequired() {
        return false;
    }

}
