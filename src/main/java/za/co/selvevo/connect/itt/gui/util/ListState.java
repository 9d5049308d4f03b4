/*
 * Keeps a list's saved state in a string-keyed map: the selected row, the top visible item and a
 * search string. When nothing is stored, the getters return -1 for the selection and 0 for the
 * offset.
 */
package za.co.selvevo.connect.itt.gui.util;

import java.util.HashMap;

import za.co.selvevo.connect.itt.util.ViewUtils;

public final class ListState extends HashMap<String, Object> {
	public final int getSelected() {	return containsKey("selected") ? ((Integer) get("selected")).intValue() : -1; }
	public final void setSelection(int selected, int topOfViewItem) { put("selected", selected); put("offset", topOfViewItem); }
	public final void setSearch(String search) { put("search", ViewUtils.nullToEmpty(search)); }
	public final int getOffset() { return containsKey("offset") ? ((Integer) get("offset")).intValue() : 0; }
}
