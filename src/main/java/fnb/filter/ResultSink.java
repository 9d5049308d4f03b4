/*
 * Supplies the items a filter searches and receives each filtered list with its prefix.
 */
package fnb.filter;

import java.util.List;

import za.co.selvevo.connect.itt.entity.DataEntity;

public interface ResultSink
{
    List<DataEntity> getItems();
    void showResults(List<DataEntity> filtered, String prefix);
}
