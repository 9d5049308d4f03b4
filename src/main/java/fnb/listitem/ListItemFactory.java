/*
 * Creates one row item for an entity, given its uiid and options string.
 */
package fnb.listitem;

import za.co.selvevo.connect.itt.entity.DataEntity;

public interface ListItemFactory
{

    BaseItem create(DataEntity entity, String uiId, String options);

}
