/*
 * Renders every list row type from a one-element ui template and asserts that the resulting view
 * tree shows the data value its main text is expected to display. render writes each text
 * attribute with its own name as its value, so the template binds field f to data key f, and the
 * data entity holds "V-" + f under that key. This makes any displayed text name the field it came
 * from. texts gathers the text of every TextView in the tree, and the test searches that list
 * instead of assuming a layout position. Option rows and the click tag on a row are checked the
 * same way.
 */
package fnb.listitem;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import za.co.selvevo.connect.itt.entity.DataEntity;
import za.co.selvevo.connect.itt.entity.Template;
import za.co.selvevo.connect.itt.util.ViewUtils;
import za.co.selvevo.connect.session.FNBApp;
import za.co.selvevo.connect.session.R;

@RunWith(RobolectricTestRunner.class)
public class RowTypesTest {

    /**
     * Each name is used as a template attribute, as that attribute's value, and as a data key
     * mapped to "V-" plus the name.
     */
    private static final String[] TEXT_FIELDS = {"lefttop", "leftbottom", "righttop", "rightbottom", "bigfield", "left", "right",
            "middle", "leftcenter", "center", "rightcenter", "toptext", "centertext", "bottomtext", "righttoplabel",
            "rightbottomlabel", "title", "description", "text"};

    private final FNBApp app = (FNBApp) RuntimeEnvironment.getApplication();

    /**
     * Walks the tree depth first and adds TextView texts in tree order. String.valueOf turns a
     * null text into "null" instead of failing.
     */
    private static void texts(View v, List<String> out) {
        if (v instanceof TextView) out.add(String.valueOf(((TextView) v).getText()));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
    }

    /**
     * modelmap is an element name with optional attributes. For example, "rowmodelmap
     * type=\"FOUR\"" builds <ui id="list"><rowmodelmap type="FOUR" lefttop="lefttop" …
     * progress="progress" rightbottomtype="rightbottomtype" /></ui>.
     */
    private View render(String modelmap) {
        StringBuilder xml = new StringBuilder("<ui id=\"list\"><").append(modelmap);
        for (String f : TEXT_FIELDS) xml.append(' ').append(f).append("=\"").append(f).append('"');
        xml.append(" progress=\"progress\" rightbottomtype=\"rightbottomtype\" /></ui>");
        Template template = Template.fromXmlTag(ViewUtils.parseXml(xml.toString()));
        Map<String, String> fields = new HashMap<String, String>();
        for (String f : TEXT_FIELDS) fields.put(f, "V-" + f);
        fields.put("id", "e1");
        fields.put("parent", "p");
        // progress and rightbottomtype receive the number 45 and the word UP instead of "V-"
        // strings, and they are not searched for as shown text.
        fields.put("progress", "45");
        fields.put("rightbottomtype", "UP");
        // Builds an item creator from the template, feeds it the entity with a ui id and an
        // options string, and then inflates the row. With a null convertView, getView has no view
        // to reuse and must create one.
        BaseItem row = TemplateItemFactory2.create(template).create(DataEntity.create(app, "row", fields), "ui-7", "opts");
        return row.getView(LayoutInflater.from(app), new FrameLayout(app), null);
    }

    @Test
    public void eachRowTypeRendersItsDataItem() {
        // row type -> the field its main text shows
        String[][] types = {{"FOUR", "lefttop"}, {"FOUR_BIG", "bigfield"}, {"FOUR_ICON", "righttop"}, {"CHECKBOX_FOUR", "lefttop"},
                {"THREE", "right"}, {"ONE", "left"}, {"ONE_ICON", "left"}, {"TWO", "right"}, {"TWO_ICON", "right"},
                {"ICON_TWO_PARA", "leftbottom"}, {"CHECKBOX_TWO_PARA", "lefttop"}, {"ICON_THREE", "righttop"},
                {"CHECKBOX_THREE", "lefttop"}, {"CONV_WITH_INDICATOR", "lefttop"}, {"SIX_SHARES", "rightbottomlabel"},
                {"FIVE_SHARES", "righttoplabel"}, {"STRAIGHT_THREE", "middle"}, {"STRAIGHT_FOUR", "rightcenter"},
                {"STRAIGHT_FIVE", "center"}, {"COUPON", "centertext"}, {"IMAGE_ICONS", "description"},
                {"PROGRESS_BAR", "left"}, {"MESSAGE_BUBBLE", "leftbottom"}, {"CHECKBOX_MSG_BUBBLE", "righttop"},
                {"NO_SUCH_TYPE", "lefttop"}};
        // Each type is rendered on its own. A failure message lists every text that was shown, and
        // NO_SUCH_TYPE must still render something that shows lefttop.
        for (String[] type : types) {
            View view = render("rowmodelmap type=\"" + type[0] + "\"");
            List<String> shown = new ArrayList<String>();
            texts(view, shown);
            assertTrue(type[0] + " shows " + shown, shown.contains("V-" + type[1]));
        }
        List<String> shown = new ArrayList<String>();
        // The option and icon-option model maps have no type attribute, and both must show the
        // text field.
        texts(render("optionmodelmap"), shown);
        assertTrue("option row shows " + shown, shown.contains("V-text"));
        shown.clear();
        texts(render("iconoptionsmodelmap"), shown);
        assertTrue("icon option row shows " + shown, shown.contains("V-text"));

        // the row keeps what a click needs
        View four = render("rowmodelmap type=\"FOUR_ICON\"");
        // The listitem view must carry a tag stored under the R.string.UIID key.
        assertNotNull(four.findViewById(R.id.listitem).getTag(R.string.UIID));
    }
}
