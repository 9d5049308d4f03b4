package fnb.reel;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fnb.adapter.WheelFormAdapter;
import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.entity.Template.TemplateElement;
import za.co.selvevo.connect.itt.gui.widget.DataReference;
import za.co.selvevo.connect.itt.gui.widget.TemplateControl;
import za.co.selvevo.connect.itt.gui.widget.wheel.OnWheelChangedListener;
import za.co.selvevo.connect.itt.gui.widget.wheel.WheelView;

/**
 * A reel (wheel) of the cached entities the element refers to, one ReelItem row each; turning it
 * selects an entity, whose id is the VALUE. The attributes title, subtitle, sortfield, label,
 * value, icon and extra go to the WheelFormAdapter as their names say.
 */
public class SelectionReelControl extends TemplateControl implements OnWheelChangedListener {

    private final TemplateElement element;
    private WheelFormAdapter adapter;
    private View view;
    private DataReference reference;

    private SelectionReelControl(TemplateElement element) {
        super(element, false, false);
        this.element = element;
    }

    public static SelectionReelControl create(TemplateElement element) {
        if (element != null && element.getAttribute("type").equals("SELECTION_REEL")) {
            return new SelectionReelControl(element);
        }
        return null;
    }

    @Override
    public final View createView(Activity activity, ViewGroup parent, LayoutInflater inflater) {
        view = inflater.inflate(R.layout.control_selection_reel, parent, false);
        reference = new DataReference(element.tag, true);
        adapter = new WheelFormAdapter(activity, reference, element.getAttribute("title"),
                element.getAttribute("subtitle"), element.getAttribute("sortfield"), element.getAttribute("label"),
                element.getAttribute("value"), element.getAttribute("icon"), element.getAttribute("extra"));
        WheelView reel = view.findViewById(R.id.reel);
        reel.setViewAdapter(adapter);
        reel.addChangingListener(this);
        adapter.loadItems();
        onChanged(reel, reel.getCurrentItem());
        return view;
    }

    @Override
    public final void onChanged(WheelView wheel, int index) {
        if (index >= 0 && index < adapter.items.size()) {
            view.setTag(R.string.VALUE, adapter.items.get(index).getEntity().id);
        }
    }

    /**
     * Reloads the rows when the data group and parent they are requested under were updated.
     */
    @Override
    public final void onOptionsChanged(View view, String[] key, String[] value) {
        for (int i = 0; key != null && value != null && i < key.length && i < value.length; i++) {
            if (reference.type.equals(key[i]) && reference.parent.equals(value[i])) {
                adapter.loadItems();
                return;
            }
        }
    }

    /**
     * The id of the entity the reel shows: FormLayout puts the value attribute (a field name here)
     * in the VALUE tag after createView.
     */
    @Override
    public final String getValue(View view) {
        int index = ((WheelView) view.findViewById(R.id.reel)).getCurrentItem();
        return index < adapter.items.size() ? adapter.items.get(index).getEntity().id : null;
    }

    /**
     * Turns the reel to the entity with the given id, if it is there.
     */
    @Override
    public final void setValue(View view, String value) {
        for (int i = 0; i < adapter.items.size(); i++) {
            if (adapter.items.get(i).getEntity().id.equals(value)) {
                ((WheelView) view.findViewById(R.id.reel)).setCurrentItem(i);
            }
        }
    }

    @Override
    public final void bindView(View view) {
    }
}
