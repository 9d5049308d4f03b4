/*
 * A form field that shows a labelled value and, when its value view gains focus, opens a popup at
 * the bottom of the window. The popup holds a wheel of choices, a title and a confirm button. The
 * constructor inflates the field layout into this view and then builds the popup, which reads the
 * stored context. Once a ValueWheelAdapter is on the wheel, set and updateFromWheel look a key up
 * in it, write the chosen column's text into the value view and move the wheel. Pressing the popup
 * button dismisses the popup and passes the adapter's selected entity to each registered
 * DropDownListener.
 */
package za.co.selvevo.connect.itt.gui.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import za.co.selvevo.connect.itt.R;
import za.co.selvevo.connect.itt.entity.ValueEntity;
import za.co.selvevo.connect.itt.gui.templates.adapter.ValueWheelAdapter;
import za.co.selvevo.connect.itt.gui.templates.item.ValueItem;
import za.co.selvevo.connect.itt.gui.widget.wheel.WheelAdapter;
import za.co.selvevo.connect.itt.gui.widget.wheel.WheelView;
import za.co.selvevo.connect.itt.util.Log;

public class DropDownView extends RelativeLayout implements View.OnClickListener, View.OnFocusChangeListener {
    private static final String TAG = DropDownView.class.getSimpleName();

    private Context context;

    PopupWindow popup;
    private WheelView wheelView;
    private Button button;

    private TextView labelView;
    private TextView titleView;

    TextView valueView;

    private List listeners;


    public DropDownView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The context must be an Activity, because its layout inflater is used here; the dropdown
        // layout is attached directly to this view as its child.
        View root = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.dropdown, DropDownView.this, true);

        // Get components for configuration
        View scrollRoot = root.findViewById(R.id.scroll_root);
        // One ClickHandler instance serves the root row, the label and the value view, so a tap on
        // any of them goes through the same handler.
        ClickHandler clickHandler = new ClickHandler(this);
        labelView = (TextView) root.findViewById(R.id.scroll_title);
        valueView = (TextView) root.findViewById(R.id.scroll_value);

        scrollRoot.setOnClickListener(clickHandler);
        labelView.setOnClickListener(clickHandler);
        valueView.setOnClickListener(clickHandler);
        // Focus on the value view opens and closes the popup, through onFocusChange below.
        valueView.setOnFocusChangeListener(this);

        // Listeners run in registration order, and a listener added twice is kept twice. The
        // context field must be set before setupPopup runs a few lines below, because setupPopup
        // reads it to get the inflater service.
        listeners = new ArrayList();

        // Store
        this.context = context;

        // Setup popup view and interface
        setupPopup();
    }

    /**
     * Each listener gets this view as the source. entity is null when the button is pressed with
     * nothing selected on the wheel, and a listener registered twice is called twice.
     */
    private void notifyListeners(ValueEntity entity) {
        for (int i = 0; i < listeners.size(); i++) {
            DropDownListener l = (DropDownListener) listeners.get(i);
            l.onValueSelected(entity, DropDownView.this);
        }
    }

    /**
     * Internal method to setup the popup context.
     */
    private void setupPopup() {

        // Inflate the popup layout
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, because the popup window and not this view holds the popup
        // layout.
        View popupView = inflater.inflate(R.layout.dropdown_popup, null);

        // Create window container and size
        popup = new PopupWindow(popupView);
        // The popup spans the full width and is only as tall as its content, and show places it at
        // the bottom of the window.
        popup.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // Configure container
        popup.setAnimationStyle(R.style.Animation_ScrollTextView_Popup);

        // Extract interface components for later use / configuration
        wheelView = (WheelView) popupView.findViewById(R.id.scroll_list);
        titleView = (TextView) popupView.findViewById(R.id.scroll_text);
        button = (Button) popupView.findViewById(R.id.scroll_button);

        // Hook button callbacks to interaction
        button.setOnClickListener(DropDownView.this);

        // Add listeners
        wheelView.addListener(new WheelListener(this));

        // Start on the first item
        wheelView.setCurrentItem(0);
    }

    /**
     * Hides the soft keyboard for this view's window before dismissing the popup.
     */
    private void hideKeyboardAndDismiss() {
        // Hide keyboard
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(DropDownView.this.getWindowToken(), 0);
        popup.dismiss();
    }

    public WheelView getWheel() {
        return wheelView;
    }

    /**
     * Delegates only when the wheel's adapter is a ValueWheelAdapter; with no adapter, or another
     * kind, the call does nothing.
     */
    public void selectByKey(String key) {
        WheelView wheel = getWheel();
        if (wheel != null) {
            WheelAdapter adapter = wheel.getAdapter();
            if (adapter != null && adapter instanceof ValueWheelAdapter)
                ((ValueWheelAdapter) adapter).selectByKey(key);
        }
    }

    /**
     * Stores the key in three places: as the value view's plain tag, and under R.string.VALUE on
     * this view and on its parent. The parent cast needs this view to sit under a View parent.
     */
    public void updateDisplay(String key, String value) {
        valueView.setTag(key);
        valueView.setText(value);
        setTag(R.string.VALUE, key);
        ((View)getParent()).setTag(R.string.VALUE, key);
    }

    /**
     * Unlike set, this first points the adapter at listKey. It moves the wheel only when the wheel
     * has no current item (-1), so a position that is already set is kept. An unknown valueKey
     * leaves the text unchanged, but the wheel is still refreshed.
     */
    public void updateFromWheel(String listKey, String valueKey, String column) {
        Log.debug(TAG, "update [key:" + listKey + "]");

        WheelView wheel = getWheel();
        if (wheel != null) {
            WheelAdapter adapter = wheel.getAdapter();
            if (adapter != null && adapter instanceof ValueWheelAdapter) {
                ValueWheelAdapter valueAdapter = (ValueWheelAdapter) adapter;
                valueAdapter.setListKey(listKey);

                // Update the view
                int position = valueAdapter.indexOfKey(valueKey);

                // indexOfKey gives -1 for a key that is not in the list, so getItem is only called
                // with a real position.
                Object item = null;
                if (position != -1)
                    item = valueAdapter.getItem(position);

                if (item != null && item instanceof ValueItem) {
                    ValueItem title = (ValueItem) item;
                    ValueEntity entity = title.getEntity();

                    if (entity != null) {
                        // The text comes from the requested column of the entity while the tags
                        // keep valueKey, so the shown text and the stored key can differ.
                        String display = entity.getValue(column);
                        updateDisplay(valueKey, display);
                    }
                }

                // Highlight item

                if (position != -1) {
                    if (wheel.getCurrentItem() == -1) {
                        // Set position adapter
                        valueAdapter.setSelectedPosition(position);
                        // Display
                        wheel.setCurrentItem(position);
                    }
                }
                wheel.refresh(true);
            }
        }
    }

    public void addListener(DropDownListener l) {
        listeners.add(l);
    }

    /**
     * Opens only while attached; without a window token the call does nothing. The keyboard is
     * hidden first, and the popup then sits at the bottom of the window with no offset.
     */
    public void show() {
        if (getWindowToken() != null) {
            // Hide keyboard
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(DropDownView.this.getWindowToken(), 0);
            // Open popup
            popup.showAtLocation(DropDownView.this, Gravity.BOTTOM, 0, 0);
        }
    }

    public boolean isPopupShowing() {
        return popup.isShowing();
    }

    @Override
    public void onClick(View v) {
        // Only the popup button is handled here; any other view that uses this listener is
        // ignored.
        if (v.getId() == button.getId()) {
            hideKeyboardAndDismiss();

            // The popup is dismissed before the selection is read, so listeners run with it
            // already closed. The cast requires a ValueWheelAdapter on the wheel.
            ValueWheelAdapter valueAdapter = (ValueWheelAdapter) wheelView.getAdapter();
            Object item = valueAdapter.getSelectedItem();

            ValueEntity entity = null;
            if (item != null) {
                ValueItem valueItem = (ValueItem) item;
                entity = valueItem.getEntity();
            }
            notifyListeners(entity);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        Log.debug(TAG, "onFocusChange " + hasFocus);

        // Gaining focus shows the popup and the highlighted background. Losing focus restores the
        // grey background and dismisses the popup, so moving focus away closes it.
        View main = findViewById(R.id.scroll_root);
        if (hasFocus) {
            show();
            main.setBackgroundResource(R.drawable.list_bg_dropdown_select);
        } else {
            main.setBackgroundResource(R.drawable.list_bg_dropdown_grey);

            hideKeyboardAndDismiss();
        }

        // Remove residual padding that appears
        main.setPadding(0, 0, 0, 0);
    }

    /**
     * Looks valueKey up in the adapter's current list and shows the column's text. It always
     * selects and scrolls to the found position, replacing any existing wheel position. An unknown
     * key changes nothing except the refresh.
     */
    public void set(String listKey, String valueKey, String column) {
        WheelView wheel = getWheel();
        if (wheel != null) {
            WheelAdapter adapter = wheel.getAdapter();
            if (adapter != null && adapter instanceof ValueWheelAdapter) {
                ValueWheelAdapter valueAdapter = (ValueWheelAdapter) adapter;

                // Update the view
                int position = valueAdapter.indexOfKey(valueKey);

                Object item = null;
                if (position != -1)
                    item = valueAdapter.getItem(position);

                if (item != null && item instanceof ValueItem) {
                    ValueItem title = (ValueItem) item;
                    ValueEntity entity = title.getEntity();

                    if (entity != null) {
                        String display = entity.getValue(column);
                        updateDisplay(valueKey, display);
                    }
                }

                // Highlight item
                if (position != -1) {
                    // Set position adapter
                    valueAdapter.setSelectedPosition(position);
                    // Display
                    wheel.setCurrentItem(position);
                }
                wheel.refresh(true);
            }
        }
    }

    public void setButtonText(String text) {
        button.setText(text);
    }

    public void setHint(String text) {
        valueView.setHint(text);
    }

    public void setLabel(String text) {
        labelView.setText(text);
    }

    public void setTitle(String text) {
        // The title belongs to the popup, not to the inline field.
        titleView.setText(text);
    }

    /**
     * Unlike updateDisplay, the value view's tag holds value rather than the key, and key and
     * value go under separate KEY and VALUE tags on this view and its parent.
     */
    public void setValue(String key, Object value, String display) {
        valueView.setTag(value);
        valueView.setText(display);

        setTag(R.string.KEY, key);
        setTag(R.string.VALUE, value);

        ((View)getParent()).setTag(R.string.KEY, key);
        ((View)getParent()).setTag(R.string.VALUE, value);
    }
}
