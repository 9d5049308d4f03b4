/*
 * Renders a TAG_LIST template element as a flow of removable tag bubbles and keeps the
 * comma-joined ids of the remaining bubbles on the root view's VALUE tag. createView inflates the
 * layout and sorts the element's children by the sortfield attribute. It adds one bubble per
 * child, each with a TagClickListener, then calls updateSelectionTag. The listener calls
 * updateSelectionTag again after each removal, so the VALUE tag follows the bubbles left on
 * screen.
 */
package za.co.selvevo.connect.itt.gui.widget.controls;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.entity.Template.TemplateElement;
import za.co.selvevo.connect.itt.gui.widget.FlowLayout;
import za.co.selvevo.connect.itt.gui.widget.TemplateControl;

public class TagListControl extends TemplateControl {

    private static final String TAG = TagListControl.class.getSimpleName();

    private final int layoutId;

    private View rootView;

    private Context context;

    private FlowLayout selectedItemsLayout;

    /**
     * Shared with TagClickListener, which walks it to unmark bubbles and removes entries from it.
     * It holds the TextView inside each bubble, not the bubble root.
     */
    List<TextView> bubbleViews = new ArrayList<TextView>();

    private String sortField;

    private TemplateElement element;

    private TagListControl(String sortField, TemplateElement element) {
        super(element, true, false);
        this.sortField = sortField;
        this.element = element;
        this.layoutId = R.layout.control_tag_list;
    }

    /**
     * Returns null for a null element or for any type other than TAG_LIST.
     */
    public static TagListControl create(TemplateElement e) {

        if (e != null) {

            String type = e.getAttribute("type");
            String sortField = e.getAttribute("sortfield");

            if (type.equals("TAG_LIST")) {

                return new TagListControl(sortField, e);
            }
        }

        return null;
    }

    /**
     * Example: bubbles with ids "7", "3" and "9" in layout order give the VALUE tag "7,3,9"; with
     * no bubbles the tag is the empty string. Must run after createView, which sets both
     * selectedItemsLayout and rootView.
     */
    final void updateSelectionTag() {

        StringBuilder result = new StringBuilder();
        int c = selectedItemsLayout.getChildCount();

        for (int i = 0; i < c; i++) {

            if (i > 0) {
                result.append(",");
            }
            View child = selectedItemsLayout.getChildAt(i);
            // The ID tag is set on each bubble root in createView, and those roots are the direct
            // children of the layout.
            String id = (String) child.getTag(R.string.ID);
            result.append(id);
        }
        rootView.setTag(R.string.VALUE, result.toString());
    }

    @Override
    public final View createView(final Activity activity, final ViewGroup parent, final LayoutInflater inflater) {
        rootView = inflater.inflate(layoutId, parent, false);
        rootView.setTag(R.string.KEY, key);

        context = activity;

        selectedItemsLayout = (FlowLayout) rootView.findViewById(R.id.selected_items_list);

        // The sort orders bubbles by the sortField attribute. Children sharing a sort value
        // keep their document order, and a missing sort value makes the comparison throw.
        List<TemplateElement> children = new ArrayList<TemplateElement>();

        // Sorting this new list leaves the order of the element's own children untouched.
        for (TemplateElement child : element.getChildren()) {

            children.add(child);
        }

        Collections.sort(children, new Comparator<TemplateElement>() {
            @Override
            public int compare(TemplateElement a, TemplateElement b) {
                return a.getAttribute(sortField).compareTo(b.getAttribute(sortField));
            }
        });

        for (TemplateElement child : children) {

            // Each bubble is inflated against the flow layout to get matching layout params, but
            // it is attached only later by addView.
            View convertView = LayoutInflater.from(context).inflate(R.layout.suggestion_bubble, selectedItemsLayout, false);
            String text = child.getAttribute("text");

            TextView tv = (TextView) convertView.findViewById(R.id.bubble);
            bubbleViews.add(tv);
            tv.setText(text);
            // Level 0 is the unmarked state that TagClickListener tests for on the first tap.
            tv.getBackground().setLevel(0);

            // first tap marks the bubble, second tap removes it
            tv.setOnClickListener(new TagClickListener(this, selectedItemsLayout, convertView));

            // The id goes on the inflated root rather than the TextView because updateSelectionTag
            // reads it from the layout's children.
            convertView.setTag(R.string.ID, child.getAttribute("id"));

            selectedItemsLayout.addView(convertView);
        }

        // The flow layout is made visible only when at least one bubble was added; otherwise it
        // keeps the visibility from the layout resource.
        if (selectedItemsLayout.getChildCount() > 0) {

            selectedItemsLayout.invalidate();
            selectedItemsLayout.setVisibility(View.VISIBLE);
        }

        // Seeds the VALUE tag with every id, so the value read before any tap includes all tags.
        updateSelectionTag();

        return rootView;
    }

    @Override
    public final void bindView(View view) {
        view.setPadding(0, 0, 0, 0);
    }

    @Override
    public final void setValue(View view, String newValue) {
    }
}
