package za.co.selvevo.connect.itt.gui.widget.lotto;

import za.co.selvevo.connect.itt.entity.Template.TemplateElement;
import za.co.selvevo.connect.itt.gui.widget.ControlListener;
import za.co.selvevo.connect.itt.util.ViewUtils;

public final class LottoElementFactory
{
  /**
   * Creates a lotto widget from a template element, or null if the element is missing or not of type LOTTO.
   */
  public static LottoWidget createFromTemplate(TemplateElement element, ControlListener controlListener) {
		// Stays null when no element is given or its type is not LOTTO.
		LottoWidget widget = null;
		
		// Only create a form element if the supplied template element is valid
		if (element != null) {
			String type 		= element.getAttribute("type");
			String key 			= element.getAttribute("key");
			String state		= element.getAttribute("state");
			// Only an exact "SELECTED" state marks the widget selected.
			boolean selected 	= "SELECTED".equals(state);
			String value 		= element.getAttribute("value");
			
			if (type.equals("LOTTO")) {
				// Widgets built from a template get 0 and no ShakeDetector for the last two
				// arguments.
				widget = new LottoWidget(key, value, selected, element, controlListener, 0, null);
			}
		}
		return widget;
	}//createFromTemplate()
  
  /**
   * No type check is done here. The widget counts as selected whenever the given value is not
   * blank, and a null element gives null.
   */
  public static LottoWidget createWithValue(TemplateElement paramTemplateElement, ControlListener paramControlListener, String paramString1, String paramString2, int paramInt, ShakeDetector paramShakeDetector)
  {
    LottoWidget localLottoWidget = null;
    if (paramTemplateElement != null) {
      localLottoWidget = new LottoWidget(paramString1, paramString2, !ViewUtils.isBlankOrNull(paramString2), paramTemplateElement, paramControlListener, paramInt, paramShakeDetector);
    }
    return localLottoWidget;
  }
}
