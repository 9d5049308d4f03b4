/*
 * Parses server XML with ViewUtils.parseXml into XmlTag trees and turns them either into entities
 * through ElementFactory or into a Template. It checks the Template's element lookups and typed
 * sections, a Parcel round trip that restores the same fields, and that indentation between tags
 * adds no children. The indentation check covers both the parser and the
 * RequestManager.handleResponse path, which stores the parsed screen in the app's template cache.
 */
package za.co.selvevo.connect.itt.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import za.co.selvevo.connect.itt.cache.elements.GenericElement;
import za.co.selvevo.connect.itt.net.packets.RequestManager;
import za.co.selvevo.connect.itt.net.packets.XmlTag;
import za.co.selvevo.connect.itt.util.ViewUtils;
import za.co.selvevo.connect.session.FNBApp;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TemplateTest {

    /**
     * One ui screen with one element of each kind that the tests read back: title, formcontrol,
     * grouping, data, nodata and defaultaction.
     */
    private static final String UI = "<ui id='accounts' template='list' bgcolour='#fff'>"
            + "<title text='My accounts'/>"
            + "<formcontrol type='text' key='amount' label='Amount'/>"
            + "<grouping title='Cheque' matchfield='type' matchvalue='CHQ' sortfield='name'/>"
            + "<data key='accounts' parent='p1' source='ACC' morekey='fester.more' moretext='More'/>"
            + "<nodata message='Nothing here' iconid='empty'/>"
            + "<defaultaction uiid='home'/>"
            + "</ui>";

    @Test
    public void serverElementParsesIntoItsEntityType() {
        XmlTag setting = ViewUtils.parseXml("<setting name='voip.codec' value='3'/>");
        // ElementFactory selects the entity class from the tag name. A setting becomes a Setting
        // whose toString joins name and value with a colon, for example voip.codec:3.
        BaseEntity entity = ElementFactory.create(setting.name, setting.attributes);
        assertTrue(entity instanceof Setting);
        assertEquals("setting", entity.entityType);
        assertEquals("voip.codec:3", entity.toString());

        XmlTag tab = ViewUtils.parseXml("<tab uiid='t1' text='Home'/>");
        BaseEntity tabEntity = ElementFactory.create(tab.name, tab.attributes);
        // A tab becomes a GenericElement, which keeps its attributes readable through getProperty.
        assertTrue(tabEntity instanceof GenericElement);
        assertEquals("tab", tabEntity.entityType);
        assertEquals("Home", tabEntity.getProperty("text", null));

        // A tag name the factory does not know yields null instead of an entity.
        assertNull(ElementFactory.create("unknown", setting.attributes));
    }

    @Test
    public void uiTemplateParsesWithItsElementsAndLookups() {
        Template template = Template.fromXmlTag(ViewUtils.parseXml(UI));

        // The template attribute, the defaultaction uiid and each section element end up in their
        // own fields, while plain elements stay searchable by type.
        assertEquals("list", template.template);
        assertEquals("home", template.defaultAction);
        assertEquals("My accounts", template.findElement("title").getAttribute("text"));
        assertEquals(1, template.elementsOfType("formcontrol").size());
        assertEquals("amount", template.getElementValue("formcontrol", "key", ""));
        // When no element of the type exists, getElementValue returns the supplied default.
        assertEquals("none", template.getElementValue("missing", "key", "none"));
        assertEquals("CHQ", template.groups.get(0).matchValue);
        assertEquals("accounts", template.dataReference.key);
        assertEquals("fester.more", template.dataReference.moreKey);
        assertEquals("Nothing here", template.noData.message);
    }

    @Test
    public void templateSurvivesParcelAsAnIntentExtra() {
        Template template = Template.fromXmlTag(ViewUtils.parseXml(UI));
        Parcel parcel = Parcel.obtain();
        template.writeToParcel(parcel, 0);
        // Rewinds the parcel to the start, because reading must begin where writing began.
        parcel.setDataPosition(0);

        // CREATOR rebuilds a Template from the parcel, and every field checked below has to come
        // back intact.
        Template copy = Template.CREATOR.createFromParcel(parcel);

        assertEquals("accounts", copy.id);
        assertEquals("home", copy.defaultAction);
        assertEquals("Cheque", copy.groups.get(0).title);
        assertEquals("p1", copy.dataReference.parent);
        assertEquals("ACC", copy.dataReference.source);
        assertEquals("empty", copy.noData.iconId);
        assertEquals("Amount", copy.getElementValue("formcontrol", "label", ""));
        // Returns the parcel to the system pool once the reads are done.
        parcel.recycle();
    }

    @Test
    @Config(application = FNBApp.class)
    public void indentedUiKeepsItsChildren() {
        XmlTag ui = ViewUtils.parseXml("<ui id='a' template='t'>\n  <upload key='k'/>\n</ui>");
        // The newline and indentation between the tags must not become extra children, so the ui
        // tag has exactly the one upload child.
        assertEquals(1, ui.children.size());
        assertEquals("upload", ui.children.get(0).name);
        assertEquals("k", ui.children.get(0).attributes.get("key"));

        // The same indented screen as the server sends it, cached by the app's reply parser.
        FNBApp app = (FNBApp) RuntimeEnvironment.getApplication();
        // An indented fester.ui.get response, passed through the app's reply handler, must cache
        // the screen under its ui id.
        new RequestManager(app).handleResponse("<response id='1' type='fester.ui.get' code='0'>\n"
                + "  <ui id='ui.a' template='t' watchui='false'>\n    <upload key='k'/>\n  </ui>\n</response>");
        // The template cache maps ui ids to parsed templates, and the cached copy must still find
        // the upload element despite the indentation.
        Template cached = app.cache.templateCache.get().get("ui.a");
        assertEquals("k", cached.findElement("upload").getAttribute("key"));
    }
}
