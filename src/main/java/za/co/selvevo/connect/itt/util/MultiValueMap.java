/*
 * HashMap that gathers several values per key: each key maps to an ArrayList cast into V, and put
 * appends to it, so duplicates are kept (put("a", 1) twice gives [1, 1]); read the lists back with
 * getList.
 */
package za.co.selvevo.connect.itt.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class MultiValueMap<K,V> extends HashMap<K,V> {

    public final List<V> getList(Object key) {

        return (List<V>) super.get(key);
    }

    @Override
    public final V put(K key, V value) {

        // Always returns null: a new list is stored only when get found null, so the previous
        // value that super.put returns is null too.
        V previousValue = null;
        V currentValue = get(key);
        if (currentValue == null) {
            List<V> array = new ArrayList<V>();
            array.add(value);
            previousValue = super.put(key, (V) array);
        } else {
            List<V> array = (List<V>) currentValue;
            array.add(value);
        }
        return previousValue;
    }
}
