/*
 * One suggestion row: the adapter displays html, the comparator orders by sortKey, and the click
 * listener compares value with the owner's noData marker.
 */
package za.co.selvevo.connect.itt.gui.widget.controls;

public final class SuggestionItem {

    final SuggestionTextControl owner;
    public String title;
    public String html;
    public String value;
    public String sortKey;

    public SuggestionItem(SuggestionTextControl owner, String title, String html, String value, String sortKey) {
        this.owner = owner;
        this.title = title;
        this.html = html;
        this.value = value;
        this.sortKey = sortKey;
    }
}
