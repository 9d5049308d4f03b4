package za.co.selvevo.connect.itt.gui.widget.wheel;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * The items of a WheelView.
 */
public interface WheelAdapter {

    int getCount();

    View getView(int index, View convertView, ViewGroup parent);

    void registerDataSetObserver(DataSetObserver observer);

    void unregisterDataSetObserver(DataSetObserver observer);

    /**
     * The name the wheel screens use for getCount.
     */
    default int getItemsCount() {
        return getCount();
    }
}
