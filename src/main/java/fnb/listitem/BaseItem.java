/*
 * Holds the data entity behind a list row and uses its id as the row key.
 */
package fnb.listitem;

import za.co.selvevo.connect.itt.entity.DataEntity;

public abstract class BaseItem extends ListItem {

    protected final DataEntity entity;

    public BaseItem(DataEntity entity) {
        this.entity = entity;
    }

    @Override
    public String getKey() {
        // A null entity, as SpinnerDummyItem passes, gives the empty key instead of failing.
        return entity != null ? entity.id : "";
    }

    @Override
    public DataEntity getEntity() {
        return entity;
    }
}
