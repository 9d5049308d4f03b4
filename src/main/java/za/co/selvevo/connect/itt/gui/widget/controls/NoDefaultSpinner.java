package za.co.selvevo.connect.itt.gui.widget.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * A Spinner that, given a hint and label, starts with nothing selected: until the user picks a
 * row it shows a prompt row (hint and label) built by NoDefaultSpinnerHandler.
 */
public class NoDefaultSpinner extends Spinner {

    /** The hint of the prompt row. */
    String owner;
    /** The width of the prompt row's label, -1 for the layout's own. */
    int labelWidth = -1;
    /** The label of the prompt row. */
    String prompt;

    private SpinnerAdapter adapter;

    public NoDefaultSpinner(Context context) {
        super(context);
    }

    public NoDefaultSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoDefaultSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The adapter as given, not the prompt proxy wrapped around it.
     */
    @Override
    public SpinnerAdapter getAdapter() {
        return adapter != null ? adapter : super.getAdapter();
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        this.adapter = adapter;
        super.setAdapter(adapter);
    }

    public void setAdapter(SpinnerAdapter adapter, String hint, String label) {
        this.owner = hint;
        this.prompt = label;
        this.adapter = adapter;
        super.setAdapter((SpinnerAdapter) Proxy.newProxyInstance(adapter.getClass().getClassLoader(),
                new Class[] { SpinnerAdapter.class }, new NoDefaultSpinnerHandler(this, adapter)));
        try {
            // Position -1 makes the spinner ask the proxy for the prompt row.
            final Method next = AdapterView.class.getDeclaredMethod("setNextSelectedPositionInt", int.class);
            next.setAccessible(true);
            next.invoke(this, -1);
            final Method selected = AdapterView.class.getDeclaredMethod("setSelectedPositionInt", int.class);
            selected.setAccessible(true);
            selected.invoke(this, -1);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void setLabelWidth(int labelWidth) {
        this.labelWidth = labelWidth;
    }
}
