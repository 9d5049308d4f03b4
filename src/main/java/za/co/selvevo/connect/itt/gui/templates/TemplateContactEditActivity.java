/*
 * Inherits all behaviour from TemplateServicesViewActivity and adds only a class-name constant.
 */
package za.co.selvevo.connect.itt.gui.templates;

public class TemplateContactEditActivity extends TemplateServicesViewActivity {
    private static final String TAG = TemplateContactEditActivity.class.getSimpleName();
}
