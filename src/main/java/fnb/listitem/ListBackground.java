/*
 * Background choices for list rows, each tied to a drawable or color resource that applyBackground
 * passes to setBackgroundResource.
 */
package fnb.listitem;

import za.co.selvevo.connect.session.R;

public enum ListBackground
{
    LIST_ROW(R.drawable.background_list_row), 
    LISTITEM_SELECTOR(R.drawable.listitem_selector), 
    LIST_CONDENSED_ROW(R.drawable.background_list_condensed_row), 
    LISTITEM_GENERIC_SINGLE(R.drawable.background_listitem_generic_single), 
    COLOR(R.color.background), 
    /**
     * Zero is no resource id; setBackgroundResource(0) clears the background.
     */
    NONE(0);

    ListBackground(int resource)
    {
        backgroundRes = resource;
    }

    /**
     * Shared by every row that uses the same constant.
     */
    public int backgroundRes;
}
