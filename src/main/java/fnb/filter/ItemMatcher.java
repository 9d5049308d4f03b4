/*
 * Decides whether an entity's template fields match one typed prefix; the keypad filter calls it
 * once per candidate prefix.
 */
package fnb.filter;

import za.co.selvevo.connect.itt.entity.DataEntity;
import za.co.selvevo.connect.itt.entity.Template;

public interface ItemMatcher
{
    boolean matches(final String prefix, final Template.TemplateElement template, final DataEntity entity);
}
