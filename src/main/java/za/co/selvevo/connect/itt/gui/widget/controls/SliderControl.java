/*
 * Maps a SLIDER element onto a SeekBar, which only counts from 0, by shifting every value by min.
 * The bar runs from 0 to max - min, and the control's value is min plus the progress. The
 * constructor parses and clamps the bounds and start once, and createView sets up the bar and
 * label. Every later progress change refreshes the label and VALUE tag and reports to the
 * callback, whether it comes from a drag or from setValue.
 */
package za.co.selvevo.connect.itt.gui.widget.controls;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import fnb.model.Item;
import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.entity.Template.TemplateElement;
import za.co.selvevo.connect.itt.gui.widget.TemplateControl;
import za.co.selvevo.connect.itt.util.ViewUtils;

/**
 * Slider for SLIDER elements: a whole number from "min" (default 0) to "max" (default 100),
 * starting at "value". The label shows the current number, which is also the VALUE.
 */
public class SliderControl extends TemplateControl implements SeekBar.OnSeekBarChangeListener {

    private final String label;
    final int min;
    final int max;
    private final int start;
    final String parentId;
    final String dynamicRequestType;

    private SliderControl(TemplateElement element) {
        super(element, true, false);
        this.label = ViewUtils.nullToEmpty(element.getAttribute("label"));
        this.parentId = element.getAttribute("parent");
        this.dynamicRequestType = element.getAttribute("dynamicrequesttype");
        // Non-numeric bounds or value throw NumberFormatException while the control is built.
        this.min = parse(element.getAttribute("min"), 0);
        this.max = parse(element.getAttribute("max"), 100);
        // For min 10 and max 50, a value of 70 starts at 50 and a blank value starts at min.
        this.start = Math.max(min, Math.min(max, parse(element.getAttribute("value"), min)));
    }

    private static int parse(String s, int fallback) {
        // Surrounding spaces are trimmed before parsing, so " 25 " gives 25.
        return ViewUtils.isBlankOrNull(s) ? fallback : Integer.parseInt(s.trim());
    }

    public static SliderControl create(TemplateElement element) {
        if (element != null && element.getAttribute("type").equals("SLIDER")) {
            return new SliderControl(element);
        }
        return null;
    }

    @Override
    public final View createView(Activity activity, ViewGroup parent, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.control_slider, parent, false);
        SeekBar seekBar = view.findViewById(R.id.slider);
        // For min 10, max 50 and start 30, the bar gets max 40 and progress 20.
        seekBar.setMax(max - min);
        seekBar.setProgress(start - min);
        // The bar keeps its root view as its tag so the listener can reach the label and the VALUE
        // tag.
        seekBar.setTag(view);
        showValue(view, start);
        // Set after the initial progress, so building the view does not report the start value to
        // the callback.
        seekBar.setOnSeekBarChangeListener(this);
        return view;
    }

    private void showValue(View view, int value) {
        ((TextView) view.findViewById(R.id.label)).setText(label + " " + value);
        view.setTag(R.string.VALUE, String.valueOf(value));
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        View view = (View) seekBar.getTag();
        String value = String.valueOf(min + progress);
        // fromUser is not checked, so programmatic changes are shown and reported too.
        showValue(view, min + progress);
        if (callback != null) {
            callback.onValueChanged(new Item(updateControlKey, value, key));
            // A dynamic request goes out only when the control is enabled and a request type is
            // set, and always after the value change.
            if (enabled && ViewUtils.isNotBlank(dynamicRequestType)) {
                callback.onDynamicRequest("formcontrol", parentId, dynamicRequestType);
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * A value outside min..max is clamped; a non-number throws NumberFormatException.
     */
    @Override
    public final void setValue(View view, String value) {
        ((SeekBar) view.findViewById(R.id.slider)).setProgress(Integer.parseInt(value.trim()) - min);
    }

    @Override
    public final void bindView(View view) {
        view.setPadding(0, 0, 0, 0);
    }
}
