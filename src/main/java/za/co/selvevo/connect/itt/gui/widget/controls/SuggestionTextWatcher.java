/*
 * Watches the suggestion field: each change copies the text into the owner's VALUE tag and shows
 * the clear button only while there is text, and text shorter than the threshold resets
 * suppressFilter and purges the cached entries for the owner's parent and dataType.
 */
package za.co.selvevo.connect.itt.gui.widget.controls;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

import fnb.cache.ContactCache;
import fnb.cache.ContactGroup;
import fnb.cache.StorageType;
import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.entity.DataEntity;
import za.co.selvevo.connect.itt.util.ViewUtils;

final class SuggestionTextWatcher implements TextWatcher {

    final SuggestionTextControl owner;
    final ContactCache dataManager;

    SuggestionTextWatcher(SuggestionTextControl owner, ContactCache dataManager) {
        this.owner = owner;
        this.dataManager = dataManager;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        owner.setTagValue(s.toString());
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(final CharSequence s, int start, int before, int count) {
        // With threshold 3, deleting down to "ab" purges while typing "abc" does not; the purge
        // also needs parent and dataType to pass the isBlankOrNull checks.
        if (s != null && s.length() < owner.threshold) {
            owner.adapter.suppressFilter = false;
            ContactCache dataManager = this.dataManager;
            String dataType = owner.dataType;
            String parent = owner.parent;
            if (!ViewUtils.isBlankOrNull(parent) && !ViewUtils.isBlankOrNull(dataType)) {
                ContactGroup group = dataManager.groups.get(dataType);
                if (group != null) {
                    group.removeParent(parent);
                }

                // The parent link is dropped from the group first, then each entry loaded for this
                // parent and dataType is removed from the DATA store by id.
                List<DataEntity> entities = dataManager.loadEntries(parent, dataType);
                for (DataEntity entity : entities) {
                    dataManager.store.remove(StorageType.DATA, entity.id);
                }
            }
        }

        if (owner.rootView != null) {
            ImageView imageView = (ImageView) owner.rootView.findViewById(R.id.clear);
            imageView.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
        }
    }
}
