package za.co.selvevo.connect.itt.gui.templates;

import android.view.View;
import android.widget.ImageView;

import fnb.adapter.AdapterFactory;
import za.co.selvevo.connect.itt.gui.widget.ParentData;
import za.co.selvevo.connect.session.R;

/**
 * A list that belongs to a parent item (the template's parentdata). The parent's icon opens the
 * parent's edit screen (parentdata iconedit), and a row click is routed by the row's own type.
 */
public class TemplateListViewWithParentActivity extends TemplateListViewActivity {

    public TemplateListViewWithParentActivity(final int layoutId, final AdapterFactory adapterFactory) {
        super(layoutId, adapterFactory);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ImageView icon = (ImageView) findViewById(R.id.parent_icon);
        ParentData parentData = template == null ? null : template.parentData;
        if (icon != null && parentData != null) {
            icon.setVisibility(View.VISIBLE);
            loadImage(icon, parentData.iconId);
            icon.setOnClickListener(new ParentIconEditClickListener(this, parentData.parent));
        }
    }

    /**
     * A row click: the row's type decides, as for a taskbar button (NAVIGATE, SUBMIT, OPTION...).
     */
    protected final void selectListItem(final String id, final String type, final String uiid, final String parent) {
        onClick(id, type, uiid, parent);
    }
}
