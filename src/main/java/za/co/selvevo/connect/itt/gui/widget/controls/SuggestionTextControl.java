/*
 * Template control for a text field with a suggestion drop-down, built by create only for
 * SUGGESTION_TEXTBOX elements. createView wires the field to a SuggestionAdapter, a character
 * filter plus length limit, a text watcher that mirrors the text into the root view's VALUE tag
 * and purges cached data when the text gets short, an editor listener for the keyboard, and a
 * clear button. onLinked records a linked control that getChildControl hands back, forming the
 * chain the editor listener walks. onOptionsChanged re-runs the adapter's filter when options for
 * this control's dataType change.
 */
package za.co.selvevo.connect.itt.gui.widget.controls;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Filterable;
import android.widget.ImageView;

import java.util.ArrayList;

import fnb.cache.ContactCache;
import za.co.selvevo.connect.session.FNBApp;
import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.entity.DataEntity;
import za.co.selvevo.connect.itt.entity.Template.TemplateElement;
import za.co.selvevo.connect.itt.gui.ZoneActivity;
import za.co.selvevo.connect.itt.gui.widget.TemplateControl;
import za.co.selvevo.connect.itt.util.ViewUtils;

public class SuggestionTextControl extends TemplateControl implements View.OnClickListener {
    private static final String TAG = SuggestionTextControl.class.getSimpleName();
    /**
     * Parent entity id; with dataType it keys the text watcher's cache purge, and it is passed to
     * submit on item click.
     */
    final String parent;
    final String dataType;
    final String requestType;
    final String sortField;
    /**
     * Marker value for the placeholder suggestion row; clicking a row with this value clears the
     * field.
     */
    final String noData;
    final String selectedUiId;
    protected int layoutId;
    private final String type;
    private final String hint;
    private final String value;
    private final int maxLength;
    private final String iconId;
    /**
     * Minimum text length for suggestions; create passes 3, and the text watcher purges cached
     * entries below it.
     */
    final int threshold;
    TemplateControl parentControl;
    View rootView;
    ZoneActivity activity;
    protected SuggestionAdapter adapter;
    protected AutoCompleteTextView inputField;
    /**
     * Starts true; onOptionsChanged clears it before re-filtering and cancelPendingSelections sets
     * it back.
     */
    boolean pendingSelection;


    protected SuggestionTextControl(String type, String parent, String dataType, String requestType, String sortField, String hint,
            String value, String maxLength, String iconId, int threshold, String noData, String selectedUiId, TemplateElement element) {
        super(element, true, false);
        this.layoutId = R.layout.control_suggestion;
        this.type = type;
        this.parent = parent;
        this.dataType = dataType;
        this.requestType = requestType;
        this.sortField = sortField;
        this.noData = noData;
        this.selectedUiId = selectedUiId;
        this.hint = hint;
        this.value = value;
        // A null or empty length attribute gives 20; otherwise it must parse as an integer, e.g.
        // "30" gives 30.
        this.maxLength = TextUtils.isEmpty(maxLength) ? 20 : Integer.valueOf(maxLength);
        this.iconId = iconId;
        this.threshold = threshold;
        this.pendingSelection = true;
    }

    protected static boolean isAllowedChar(char charAt) {
        // Only the 62 ASCII letters and digits count, so accented letters such as 'é' are rejected
        // here.
        return ("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ" + "0123456789").indexOf(charAt) != -1;
    }

    public static SuggestionTextControl create(TemplateElement element) {
        if (element != null) {
            String type = element.getAttribute("type");
            String parentEntity = element.getAttribute("parent");
            String childEntity = element.getAttribute("datatype");
            String requestType = element.getAttribute("requesttype");
            String sortField = element.getAttribute("sortfield");
            String noData = element.getAttribute("nodata");
            String hint = element.getAttribute("hint");
            String value = element.getAttribute("value");
            String maxLength = element.getAttribute("length");
            String iconId = element.getAttribute("iconid");
            String selectedUiId = element.getAttribute("selecteduiid");
            // The element's datatype attribute becomes dataType.
            if (type.equals("SUGGESTION_TEXTBOX")) {
                SuggestionTextControl control = new SuggestionTextControl(type, parentEntity, childEntity, requestType, sortField, hint, value,
                        maxLength, iconId, 3, noData, selectedUiId, element);
                return control;
            }
        }
        return null;
    }

    /**
     * Needs rootView and activity, so it works only after createView assigns them; a blank image
     * id leaves the icon view untouched, and a null bitmap falls back to the default list icon.
     */
    private void loadIcon(String image) {
        if (!ViewUtils.isBlankOrNull(image)) {
            final ImageView imageView = (ImageView) rootView.findViewById(R.id.icon);
            if (imageView != null) {
                imageView.setVisibility(View.VISIBLE);
                FNBApp application = (FNBApp) activity.getApplication();
                Bitmap bitmap = application.serviceManager.getBitmap(image, activity);
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                } else {
                    imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.list_default_icon));
                }
            }
        }
    }

    @Override
    public View createView(Activity activity, ViewGroup parent, LayoutInflater factory) {
        // activity and rootView are assigned first because setTagValue and loadIcon dereference
        // them.
        this.activity = (ZoneActivity) activity;
        rootView = factory.inflate(layoutId, parent, false);
        rootView.setTag(R.string.KEY, key);
        setTagValue(value);
        loadIcon(iconId);

        // The adapter starts with an empty list and the noData marker as its query.
        adapter = new SuggestionAdapter(this, activity, new ArrayList<SuggestionItem>(), noData);

        inputField = (AutoCompleteTextView) rootView.findViewById(R.id.field);
        inputField.setHint(hint);
        // The initial text is set before the text watcher is attached below, so it neither purges
        // the cache nor rewrites the tag; setTagValue above stores it instead.
        inputField.setText(value);
        inputField.setThreshold(threshold);

        inputField.setAdapter(adapter);
        inputField.setOnItemClickListener(new SuggestionItemClickListener(this, activity));

        InputFilter filter = new SuggestionInputFilter(this);

        ContactCache cache = ((FNBApp) activity.getApplication()).dataStore;

        ArrayList<InputFilter> list = new ArrayList<InputFilter>();
        list.add(filter);
        list.add(new InputFilter.LengthFilter(maxLength));
        // The character filter runs before the length limit, and setFilters replaces any filters
        // the layout declared.
        inputField.setFilters(list.toArray(new InputFilter[0]));
        inputField.addTextChangedListener(new SuggestionTextWatcher(this, cache));
        inputField.setOnEditorActionListener(new SuggestionEditorActionListener(this));

        if (rootView != null) {
            ImageView clearButton = (ImageView) rootView.findViewById(R.id.clear);
            clearButton.setOnClickListener(new ClearClickListener(this));
        }
        return rootView;
    }

    @Override
    public final TemplateControl getChildControl() {
        return parentControl;
    }

    @Override
    public final void bindView(View v) {
        v.setPadding(0, 0, 0, 0);
    }

    /**
     * Reloads the icon only when the applied value equals the configured icon id; any other value
     * is ignored.
     */
    @Override
    public final void applyValue(View v, String s2) {
        String s = iconId;
        if (!ViewUtils.isBlankOrNull(s) && !ViewUtils.isBlankOrNull(s2) && s.equals(s2)) {
            loadIcon(s2);
        }
    }

    @Override
    public final void onLinked(View v, TemplateControl parent) {
        this.parentControl = parent;
    }

    @Override
    public final void bindEntity(DataEntity entity, View v) {
    }

    @Override
    public final void bindEntities(DataEntity entity, DataEntity parent, View v) {
    }

    @Override
    public final void setValue(View v, String value) {
    }

    @Override
    public final void onOptionsChanged(View view, String[] optionGroups, String[] options) {
        super.onOptionsChanged(view, optionGroups, options);
        boolean dataTypeChanged = false;
        for (String group : optionGroups) {
            if (group.equals(dataType)) {
                dataTypeChanged = true;
            }
        }
        // When a changed group matches dataType, the filter re-runs on the current text with
        // suppressFilter set, which the text watcher clears again once the text falls below the
        // threshold; createView must have run so adapter and inputField exist.
        if (dataTypeChanged) {
            pendingSelection = false;
            adapter.suppressFilter = true;
            ((Filterable) inputField.getAdapter()).getFilter().filter(inputField.getText());
        }
    }

    /**
     * Called once the answer to the last typed query is shown: the next query goes to the server
     * again.
     */
    final void cancelPendingSelections() {
        pendingSelection = true;
    }

    /**
     * Called from createView and from the text watcher after each change, so the VALUE tag tracks
     * the field's text.
     */
    protected void setTagValue(String value) {
        rootView.setTag(R.string.VALUE, value);
    }

    @Override
    public final void onRemoved(View view) {
    }

    @Override
    public final void unbindEntity(DataEntity entity, View v) {
    }

    /**
     * Together with isReadOnly this returns true, so SuggestionEditorActionListener treats this
     * control as blocking wherever it appears on a chain.
     */
    @Override
    public final boolean isRequired() {
        return true;
    }

    @Override
    public final void clearEntity(DataEntity entity, View v) {
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public final boolean isReadOnly() {
        return true;
    }

}
