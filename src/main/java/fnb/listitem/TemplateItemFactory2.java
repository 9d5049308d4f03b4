package fnb.listitem;

import za.co.selvevo.connect.itt.entity.Template;

/**
 * Factory used to create the correct ListItemFactory based on the template type name and any modelmap attributes.
 */
public class TemplateItemFactory2
{
    /**
     * Looks up elements in the template in a fixed order. optionmodelmap wins over
     * iconoptionsmodelmap, and both win over rowmodelmap, whose type attribute then picks one of
     * many factories. Each chosen factory keeps the element it was built from, so the items it
     * creates read their field names from it. Every path that finds no match returns a
     * DefaultItemFactory, so a call never yields null.
     */
    private static final String TAG = TemplateItemFactory2.class.getSimpleName();

    public static ListItemFactory create(Template template)
    {
        if(template!= null)
        {
            // An optionmodelmap element is used even when the template also has the other
            // elements; each lookup runs twice, once to test and once to pass on.
            if(template.findElement("optionmodelmap") != null)
                return new OptionItemFactory(template.findElement("optionmodelmap"));
            else if(template.findElement("iconoptionsmodelmap") != null)
                return new IconOptionsItemFactory(template.findElement("iconoptionsmodelmap"));

            Template.TemplateElement flag = template.findElement("rowmodelmap");
            if(flag != null)
            {
                // A missing type attribute skips the comparisons and falls through to the default
                // below.
                String type = flag.getAttribute("type");
                if(type != null)
                {
                    // Comparison is exact and case-sensitive, and the first match returns. Several
                    // pairs share one factory and differ only in the boolean: ICON_TWO_PARA and
                    // CHECKBOX_TWO_PARA, FOUR_ICON and CHECKBOX_FOUR, ICON_THREE and
                    // CHECKBOX_THREE, MESSAGE_BUBBLE and CHECKBOX_MSG_BUBBLE. In each pair the
                    // first passes false and the CHECKBOX_ one passes true.
                    if("FOUR".equals(type))
                        return new ListItem4Factory(flag);
                    else if("FOUR_BIG".equals(type))
                        return new BigFieldItemFactory(flag);
                    else if("FOUR_ICON".equals(type))
                        return new IconChevronItemFactory(flag, false);
                    else if("THREE".equals(type))
                        return new ThreeColumnItemFactory(flag);
                    else if("ONE".equals(type))
                        return new TextItemFactory(flag);
                    else if("ONE_ICON".equals(type))
                        return new IconItemFactory2(flag);
                    else if("TWO".equals(type))
                        return new TwoColumnItemFactory(flag);
                    else if("TWO_ICON".equals(type))
                        return new PlainItemFactory(flag);
                    else if("ICON_TWO_PARA".equals(type))
                        return new IconCheckItemFactory(flag, false);
                    else if("CHECKBOX_TWO_PARA".equals(type))
                        return new IconCheckItemFactory(flag, true);
                    else if("ICON_THREE".equals(type))
                        return new IconItemFactory(flag, false);
                    else if("CONV_WITH_INDICATOR".equals(type))
                        return new ConversationListItemFactory(flag);
                    else if("CHECKBOX_THREE".equals(type))
                        return new IconItemFactory(flag, true);
                    else if("MESSAGE_BUBBLE".equals(type))
                        return new MessageBubbleFactory(flag, false);
                    else if("CHECKBOX_MSG_BUBBLE".equals(type))
                        return new MessageBubbleFactory(flag, true);
                    else if("SIX_SHARES".equals(type))
                        return new MovementListItemFactory(flag);
                    else if("FIVE_SHARES".equals(type))
                        return new TemplateItemFactory(flag);
                    else if("STRAIGHT_THREE".equals(type))
                        return new ThreeColumnStraightItemFactory(flag);
                    else if("STRAIGHT_FOUR".equals(type))
                        return new StraightItemFactory(flag);
                    else if("STRAIGHT_FIVE".equals(type))
                        return new FiveColumnFactory(flag);
                    else if("HTML".equals(type))
                        return new WebViewFactory(flag);
                    else if("COUPON".equals(type))
                        return new CouponFactory(flag);
                    else if("CHECKBOX_FOUR".equals(type))
                        return new IconChevronItemFactory(flag, true);
                    else if("IMAGE_ICONS".equals(type))
                        return new DefaultItemFactory2(flag);
                    else if("PROGRESS_BAR".equals(type))
                        return new ProgressBarItemFactory(flag);
                }

                // An unknown type such as "SEVEN" still hands the rowmodelmap element to the
                // default factory.
                return new DefaultItemFactory(flag);
            }
        }

        // Reached for a null template or one with none of the three elements, so the items get a
        // null element.
        return new DefaultItemFactory(null);
    }

}
