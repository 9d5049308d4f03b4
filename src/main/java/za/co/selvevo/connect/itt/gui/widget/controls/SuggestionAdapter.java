/*
 * List adapter behind the suggestion field's drop-down, holding SuggestionItem rows and rendering
 * each row's html as styled text. Its filter is a SuggestionFilter built around this adapter, and
 * suppressFilter is a flag the owning control sets before re-running that filter and the text
 * watcher clears when the text drops below the threshold.
 */
package za.co.selvevo.connect.itt.gui.widget.controls;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;

import za.co.selvevo.connect.session.R;

public final class SuggestionAdapter extends BaseAdapter implements Filterable {

    final SuggestionTextControl owner;
    /**
     * SuggestionTextControl passes its noData value here when it builds the adapter.
     */
    String query;
    ArrayList<SuggestionItem> items;
    private LayoutInflater inflater;
    private Filter filter = new SuggestionFilter(this);
    boolean suppressFilter = false;

    public SuggestionAdapter(SuggestionTextControl owner, Context context, ArrayList<SuggestionItem> list, String query) {
        super();
        this.owner = owner;
        // Cache the LayoutInflater to avoid asking for a new one each time.
        inflater = LayoutInflater.from(context);
        items = list;
        this.query = query;
    }

    public final int getCount() {
        return items.size();
    }

    public final Filter getFilter() {
        return filter;
    }

    public final Object getItem(int position) {
        // Positions at or past the end of the list return null instead of throwing.
        return position < items.size() ? items.get(position) : null;
    }

    public final long getItemId(int position) {
        return position;
    }


    public final View getView(int position, View convertView, ViewGroup parent) {
          View view = inflater.inflate(R.layout.control_suggestion_item, parent, false);

        SuggestionItem item = items.get(position);
        TextView text = (TextView ) view.findViewById(R.id.text);
        // Html.fromHtml makes the item's markup show as formatted text in the row.
        text.setText(Html.fromHtml(item.html));
        return view;
    }
}
