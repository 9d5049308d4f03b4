/*
 * A static table built once, when the class loads, links each template type string to a fully
 * qualified Activity class name in this package. createIntent looks the type up and builds an
 * explicit Intent from that name. ZoneWelcomeActivity starts only a non-null result and otherwise
 * stays where it is.
 */
package za.co.selvevo.connect.itt.gui.templates;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

import za.co.selvevo.connect.itt.entity.Template;

/**
 * Maps a template's type (the template attribute of its ui tag) to the Activity that serves it.
 * The popup type is no Activity: ZoneActivity shows it as a dialog.
 */
public final class TemplateIntentFactory {

    /**
     * Class names are plain strings, not class literals, so renaming an Activity means changing
     * its entry here too.
     */
    private static final String PACKAGE = "za.co.selvevo.connect.itt.gui.templates.";
    /**
     * Keyed by the exact type string: matching is case-sensitive, with no prefix match and no
     * default Activity. It is filled only in the static block and only read afterwards.
     */
    private static final Map<String, String> ACTIVITIES = new HashMap<String, String>();

    static {
        // Each type needs its own key, because a repeated put replaces the earlier mapping.
        ACTIVITIES.put("ui.templates.call.view", PACKAGE + "TemplateCallViewActivity");
        ACTIVITIES.put("ui.templates.social.share", PACKAGE + "TemplateSocialShareViewActivity");
        ACTIVITIES.put("ui.templates.list.view", PACKAGE + "TemplateListViewActivity");
        ACTIVITIES.put("ui.templates.options.plain.view", PACKAGE + "TemplateOptionsViewPlainActivity");
        ACTIVITIES.put("ui.templates.options.with.parent.view", PACKAGE + "TemplateOptionsViewWithParentActivity");
        ACTIVITIES.put("ui.templates.contact.options.view", PACKAGE + "TemplateContactOptionsActivity");
        ACTIVITIES.put("ui.templates.services.view", PACKAGE + "TemplateServicesViewActivity");
        ACTIVITIES.put("ui.templates.contact.edit.view", PACKAGE + "TemplateContactEditActivity");
        ACTIVITIES.put("ui.templates.html5.view", PACKAGE + "TemplateHTML5ViewActivity");
        ACTIVITIES.put("ui.templates.linking.view", PACKAGE + "TemplateLinkingViewActivity");
        ACTIVITIES.put("ui.templates.linking.welcome.view", PACKAGE + "TemplateLinkingWelcomeViewActivity");
        ACTIVITIES.put("ui.templates.device.setting.result.view", PACKAGE + "TemplateDeviceSettingResultViewActivity");
        ACTIVITIES.put("ui.templates.nfc.enabled.view", PACKAGE + "TemplateNFCEnabledActivity");
        ACTIVITIES.put("ui.templates.settings.view", PACKAGE + "TemplateSettingsViewActivity");
        ACTIVITIES.put("ui.templates.news.view", PACKAGE + "TemplateNewsViewActivity");
        ACTIVITIES.put("ui.templates.lotto.view", PACKAGE + "TemplateLottoViewActivity");
        ACTIVITIES.put("ui.templates.image.gallery.view", PACKAGE + "TemplateImageGalleryViewActivity");
        ACTIVITIES.put("ui.templates.graph.landscape.view", PACKAGE + "TemplateGraphLandscapeViewActivity");
        ACTIVITIES.put("ui.templates.contacts.view", PACKAGE + "TemplateContactsViewActivity");
        ACTIVITIES.put("ui.templates.sms.compose.view", PACKAGE + "TemplateSMSComposeActivity");
        ACTIVITIES.put("ui.templates.sms.conversation.view", PACKAGE + "TemplateSMSConversationViewActivity");
        ACTIVITIES.put("ui.templates.camera.view", PACKAGE + "TemplateCameraViewActivity");
        ACTIVITIES.put("ui.templates.gallery.view", PACKAGE + "TemplateGalleryViewActivity");
    }

    /**
     * Private, so the class is only ever used through its static method.
     */
    private TemplateIntentFactory() {
    }

    /**
     * Returns an Intent for the template's Activity, or null for a null template or a type no
     * Activity serves.
     */
    public static Intent createIntent(Activity activity, Template template) {
        // For example, a template whose template field is "ui.templates.html5.view" gives the name
        // ending in TemplateHTML5ViewActivity.
        String name = template == null ? null : ACTIVITIES.get(template.template);
        // setClassName with the activity as context aims at a class in this app's own package. The
        // Intent carries no extras; callers add them, as ZoneWelcomeActivity does with id.
        return name == null ? null : new Intent().setClassName(activity, name);
    }
}
