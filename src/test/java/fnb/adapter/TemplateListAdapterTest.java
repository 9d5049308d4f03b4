/*
 * Checks how TemplateListAdapter orders contact rows: with grouping elements in the template it
 * puts a title row before each group, and without them it lists the contacts by name.
 */
package fnb.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fnb.listitem.ListItem;
import za.co.selvevo.connect.itt.entity.DataEntity;
import za.co.selvevo.connect.itt.entity.Template;
import za.co.selvevo.connect.itt.util.ViewUtils;

@RunWith(RobolectricTestRunner.class)
public class TemplateListAdapterTest {

    /**
     * Name field of the row at a position, or null for a row whose ListItem has no entity, as the
     * group title rows have in the grouped case.
     */
    private static String name(TemplateListAdapter adapter, int position) {
        DataEntity e = ((ListItem) adapter.getItem(position)).getEntity();
        return e == null ? null : e.getField("name");
    }

    @Test
    public void contactRowsKeepTheirGroupsOrSortByName() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<DataEntity> contacts = new ArrayList<DataEntity>();
        // Each row is id, name, fav; only Zandi has fav "Y", so only Zandi matches the Favourites
        // grouping.
        String[][] rows = {{"1", "Zandi", "Y"}, {"2", "bongi", "N"}, {"3", "Ann", "N"}};
        for (String[] r : rows) {
            Map<String, String> m = new HashMap<String, String>();
            m.put("id", r[0]);
            m.put("name", r[1]);
            m.put("fav", r[2]);
            contacts.add(DataEntity.create(activity, "contact", m));
        }

        TemplateListAdapter grouped = new TemplateListAdapter(activity, Template.fromXmlTag(ViewUtils.parseXml(
                "<ui id=\"c\"><rowmodelmap type=\"ONE\" left=\"name\" /><grouping title=\"Favourites\" matchfield=\"fav\" "
                        + "matchvalue=\"Y\" sortfield=\"name\" /><defaultgroup title=\"All\" sortfield=\"name\" /></ui>")));
        grouped.showResults(contacts, "");
        // Two title rows plus three contacts make five: Favourites holds Zandi, and the default
        // group All holds the other two.
        assertEquals(5, grouped.getCount());
        // The nulls mark the title rows; Ann precedes bongi within All because 'A' (65) sorts
        // before 'b' (98) with or without case.
        String[] expected = {null, "Zandi", null, "Ann", "bongi"};
        for (int i = 0; i < expected.length; i++) assertEquals(expected[i], name(grouped, i));

        TemplateListAdapter plain = new TemplateListAdapter(activity, Template.fromXmlTag(ViewUtils.parseXml(
                "<ui id=\"c\"><rowmodelmap type=\"ONE\" left=\"name\" /></ui>")));
        plain.showResults(contacts, "");
        // Without grouping there are no title rows, only the three contacts.
        assertEquals(3, plain.getCount());
        // Ann, bongi, Zandi is the order ignoring case; by char code Zandi would come before
        // bongi, since 'Z' is 90 and 'b' is 98.
        assertEquals("Ann", name(plain, 0));
        assertEquals("bongi", name(plain, 1));
        assertEquals("Zandi", name(plain, 2));
    }
}
