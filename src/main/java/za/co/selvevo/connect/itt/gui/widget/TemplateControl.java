/*
 * Base type for form controls built from template elements. The static create factory picks a
 * concrete control by the element's type attribute, and the constructor copies the shared layout,
 * linking, validation and default-value attributes into final fields through
 * ViewUtils.nullToEmpty. Subclasses supply createView, bindView and setValue, and may override the
 * empty hooks for entity binding, linking, enabling and removal. The default getValue, saveState
 * and restoreState work only through the view's KEY and VALUE tags, so state round-trips only
 * while a subclass keeps those tags on the view.
 */
package za.co.selvevo.connect.itt.gui.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.entity.DataEntity;
import za.co.selvevo.connect.itt.entity.Template.TemplateElement;
import za.co.selvevo.connect.itt.gui.widget.buttoncarousel.ButtonCarousel;
import za.co.selvevo.connect.itt.gui.widget.controls.AlphaNumericTextBoxControl;
import za.co.selvevo.connect.itt.gui.widget.controls.AmountControl;
import za.co.selvevo.connect.itt.gui.widget.controls.CheckBoxControl;
import za.co.selvevo.connect.itt.gui.widget.controls.DatePickerControl;
import za.co.selvevo.connect.itt.gui.widget.controls.DropDownControl;
import za.co.selvevo.connect.itt.gui.widget.controls.FingerprintControl;
import za.co.selvevo.connect.itt.gui.widget.controls.FingerprintPairKeyControl;
import za.co.selvevo.connect.itt.gui.widget.controls.HcePayControl;
import za.co.selvevo.connect.itt.gui.widget.controls.HtmlCarouselControl;
import za.co.selvevo.connect.itt.gui.widget.controls.HtmlCheckboxControl;
import za.co.selvevo.connect.itt.gui.widget.controls.ImageControl;
import za.co.selvevo.connect.itt.gui.widget.controls.LabelControl;
import za.co.selvevo.connect.itt.gui.widget.controls.LogoControl;
import za.co.selvevo.connect.itt.gui.widget.controls.MmButtonControl;
import za.co.selvevo.connect.itt.gui.widget.controls.MultiSuggestionControl;
import za.co.selvevo.connect.itt.gui.widget.controls.NumericControl;
import za.co.selvevo.connect.itt.gui.widget.controls.PairKeyControl;
import za.co.selvevo.connect.itt.gui.widget.controls.PasswordControl;
import za.co.selvevo.connect.itt.gui.widget.controls.PinControl;
import za.co.selvevo.connect.itt.gui.widget.controls.RadioGroupControl;
import za.co.selvevo.connect.itt.gui.widget.controls.SelectControl;
import za.co.selvevo.connect.itt.gui.widget.controls.SliderControl;
import za.co.selvevo.connect.itt.gui.widget.controls.SmsOtpControl;
import za.co.selvevo.connect.itt.gui.widget.controls.SocialShareControl;
import za.co.selvevo.connect.itt.gui.widget.controls.SpacerControl;
import za.co.selvevo.connect.itt.gui.widget.controls.StaticLottoControl;
import za.co.selvevo.connect.itt.gui.widget.controls.SuggestionTextControl;
import za.co.selvevo.connect.itt.gui.widget.controls.TagListControl;
import za.co.selvevo.connect.itt.gui.widget.controls.TextAreaControl;
import za.co.selvevo.connect.itt.gui.widget.controls.ToggleControl;
import za.co.selvevo.connect.itt.gui.widget.lotto.LottoElementFactory;
import za.co.selvevo.connect.itt.gui.widget.map.MapDetailWidget;
import za.co.selvevo.connect.itt.gui.widget.map.MapPickerControl;
import za.co.selvevo.connect.itt.gui.widget.map.MapWidget;
import za.co.selvevo.connect.itt.util.ViewUtils;
import fnb.reel.SelectionReelControl;
import fnb.model.Item;
import fnb.model.ItemListener;

public abstract class TemplateControl {

	private static final String TAG = TemplateControl.class.getSimpleName();

	public final String key;
	public final String updateControlKey;
	public final String leftDefaultField;
	public final String leftShowField;
	public final String leftShowValue;
	public final String order;
	public final String validateLeftDataField;
	public final String validateRightDataField;
	public final String validateLeftDataField2;
	public final String validateRightDataValue;

	public final String rightDefaultField;
	public final String rightShowField;
	public final String rightShowValue;
	public final String defaultValue;
	public final boolean optionOne;
	public final boolean optionTwo;
	public final String padding;
	public final boolean visible;
	public ItemListener callback;
	/**
	 * enabled starts true; the constructor sets ready to true once every attribute has been read.
	 */
	public boolean enabled = true, ready;
	// Set by the checkbox controls: getForms sends their value as "true"/"false".
	public boolean checkboxItem;

	/**
	 * Every attribute is read once here, so later changes to the element do not reach these final
	 * fields.
	 */
	public TemplateControl(final TemplateElement item, final boolean b1, final boolean b2) {

		this.key = ViewUtils.nullToEmpty(item.getAttribute("key"));
		this.updateControlKey = ViewUtils.nullToEmpty(item.getAttribute("updatecontrolkey"));
		this.order = ViewUtils.nullToEmpty(item.getAttribute("order"));

		this.validateLeftDataField = ViewUtils.nullToEmpty(item.getAttribute("validateleftdatafield"));
		this.validateLeftDataField2 = ViewUtils.nullToEmpty(item.getAttribute("validateleftdatafield"));

		this.leftDefaultField = ViewUtils.nullToEmpty(item.getAttribute("leftdefaultfield"));
		this.leftShowField = ViewUtils.nullToEmpty(item.getAttribute("leftshowfield"));
		this.leftShowValue = ViewUtils.nullToEmpty(item.getAttribute("leftshowvalue"));
		this.rightDefaultField = ViewUtils.nullToEmpty(item.getAttribute("rightdefaultfield"));
		this.validateRightDataField = ViewUtils.nullToEmpty(item.getAttribute("validaterightdatafield"));
		this.validateRightDataValue = ViewUtils.nullToEmpty(item.getAttribute("validaterightdatavalue"));

		this.rightShowField = ViewUtils.nullToEmpty(item.getAttribute("rightshowfield"));
		this.rightShowValue = ViewUtils.nullToEmpty(item.getAttribute("rightshowvalue"));
		this.defaultValue = ViewUtils.nullToEmpty(item.getAttribute("defaultvalue"));

		this.optionOne = b1;
		this.optionTwo = b2;
		this.padding = ViewUtils.nullToEmpty(item.getAttribute("padding"));
		// Hidden only when the visible attribute is exactly "false"; a missing attribute or any
		// other value leaves the control visible.
		this.visible = !"false".equals(item.getAttribute("visible"));
		this.ready = true;

	}

	/**
	 * Defaults for subclasses that do not override them: the control is not required and has no
	 * child control.
	 */
	public boolean isRequired() {
		return false;
	}

	public TemplateControl getChildControl() {
		return null;
	}

	/**
	 * This hook and the entity, lifecycle and state hooks below do nothing by default, so a
	 * subclass overrides only the ones it needs.
	 */
	public void unbindEntity(final DataEntity entity, final View view) {

	}

	/**
	 * called to bind two data entities to this control.
	 */
	public void bindEntities(final DataEntity entity, final DataEntity entity2, final View view) {

	}

	/**
	 * called to bind data entity to this control
	 * 
	 * @param entity
	 * @param view
	 */
	public void bindEntity(final DataEntity entity, final View view) {

	}

	public void onRemoved(final View view) {

	}

	public void clearEntity(final DataEntity entity, final View view) {

	}

	public void setEnabledState(final boolean state) {

	}

	/**
	 * Returns the VALUE tag cast to String, which is null when the tag was never set; a null view
	 * gives an empty string.
	 */
	public String getValue(final View view) {
		return view == null ? "" : (String) view.getTag(R.string.VALUE);
	}

	/**
	 * Stores the VALUE tag under the KEY tag. If the view has focus, its key also goes under the
	 * single "focus" entry, so restoreState can give focus back. A null view saves nothing.
	 */
	public void saveState(final View view, final Bundle bundle) {

		if (view != null) {
			final String key = (String) view.getTag(R.string.KEY), value = (String) view.getTag(R.string.VALUE);
			bundle.putString(key, value);
			if (view.hasFocus()) {
				bundle.putString("focus", key);
			}
		}
	}

	public void onLinked(final View view, final TemplateControl source) {

	}

	public void applyValue(final View view, final String value) {

	}

	public boolean isReadOnly() {
		return false;
	}

	public void onDetach(final View view) {

	}

	public void restoreState(final View view, final Bundle bundle) {

		if (view != null) {
			final String key = (String) view.getTag(R.string.KEY), focus = bundle.getString("focus");
			// The value is applied through the subclass's setValue only when the bundle holds the
			// key; a missing entry keeps the view's current value.
			if (bundle.containsKey(key)) {
				final String value = bundle.getString(key);
				this.setValue(view, value);
			}
			// The null check keeps a view with no KEY tag from being compared with the saved focus
			// key.
			if ((key != null) && key.equals(focus)) {
				view.requestFocus();
			}
		}
	}

	/**
	 * restoreState relies on this method to push a saved string back into the view.
	 */
	public abstract void setValue(final View paramView, final String paramString);

	public abstract View createView(final Activity paramActivity, final ViewGroup paramViewGroup, final LayoutInflater paramLayoutInflater);

	public abstract void bindView(View paramView);

	/**
	 * Returns null for a null element or for a type with no matching branch, and type names must
	 * match exactly, case included. Only LOTTO passes the controlListener on; every other type is
	 * built from the element alone.
	 */
	public static TemplateControl create(final TemplateElement element, final ControlListener controlListener) {

		if (element != null) {

			final String type = element.getAttribute("type");
			TemplateControl templateControl = null;

			if (type.equals("ALPHA_NUMERIC_TEXTBOX")) {
				templateControl = AlphaNumericTextBoxControl.create(element);

			} else if (type.equals("NUMERIC_TEXTBOX")) {
				templateControl = NumericControl.create(element);

			} else if (type.equals("PASSWORD")) {
				templateControl = PasswordControl.create(element);

			} else if (type.equals("NUMERIC_PASSWORD")) {
				templateControl = PinControl.create(element);

			} else if (type.equals("AMOUNT_TEXTBOX")) {
				templateControl = AmountControl.create(element);

			} else if (type.equals("CHECKBOX")) {
				templateControl = CheckBoxControl.create(element);

			} else if (type.equals("HTML_CHECKBOX")) {
				templateControl = HtmlCheckboxControl.create(element);

			} else if (type.equals("SELECTION_REEL")) {
				templateControl = SelectionReelControl.create(element);

			} else if (type.equals("RADIO_GROUP")) {
				templateControl = RadioGroupControl.create(element);

			} else if (type.equals("LABEL")) {
				templateControl = LabelControl.create(element);

			} else if (type.equals("SELECT")) {
				templateControl = SelectControl.create(element);

			} else if (type.equals("DATE_PICKER")) {
				templateControl = DatePickerControl.create(element);

			} else if (type.equals("MAP")) {
				templateControl = MapWidget.create(element);

			} else if (type.equals("MAP_PICKER")) {
				templateControl = MapPickerControl.create(element);

			} else if (type.equals("MAP_DETAIL")) {
				templateControl = MapDetailWidget.create(element);

			} else if (type.equals("IMAGE")) {
				templateControl = ImageControl.create(element);

			} else if (type.equals("TEXT_AREA")) {
				templateControl = TextAreaControl.create(element);

			} else if (type.equals("DROP_DOWN")) {
				templateControl = DropDownControl.create(element);

			} else if (type.equals("PAIR_KEY")) {
				templateControl = PairKeyControl.create(element);

			} else if (type.equals("LOTTO")) {
				templateControl = LottoElementFactory.createFromTemplate(element, controlListener);

			} else if (type.equals("STATIC_LOTTO")) {
				templateControl = StaticLottoControl.create(element);

			} else if (type.equals("SMS_READER")) {
				templateControl = SmsOtpControl.create(element);

			} else if (type.equals("SOCIALSHARE")) {
				templateControl = SocialShareControl.create(element);

			} else if (type.equals("HTML_CAROUSEL")) {
				templateControl = HtmlCarouselControl.create(element);

			} else if (type.equals("BUTTON_CAROUSEL")) {
				templateControl = ButtonCarousel.create(element);

			} else if (type.equals("SUGGESTION_TEXTBOX")) {
				templateControl = SuggestionTextControl.create(element);

			} else if (type.equals("MULTI_SELECT_SUGGESTION_TEXTBOX")) {
				templateControl = MultiSuggestionControl.create(element);

			} else if (type.equals("TAG_LIST")) {
				templateControl = TagListControl.create(element);

			} else if (type.equals("SPACE")) {
				templateControl = SpacerControl.create(element);

			} else if (type.equals("SLIDER")) {
				templateControl = SliderControl.create(element);

			} else if (type.equals("LOGO")) {
				templateControl = LogoControl.create(element);

			} else if (type.equals("FINGERPRINT")) {
				templateControl = FingerprintControl.create(element);

			} else if (type.equals("FINGERPRINT_PAIR_KEY")) {
				templateControl = FingerprintPairKeyControl.create(element);

			} else if (type.equals("MM_BUTTON")) {
				templateControl = MmButtonControl.create(element);

			} else if (type.equals("TOGGLE")) {
				templateControl = ToggleControl.create(element);
			} else if (type.equals("HCE_PAY")) {
				templateControl = HcePayControl.create(element);
			}
			return templateControl;
		}

		return null;
	}

	/**
	 * Binds the view here only when the padding attribute is exactly "false"; any other value,
	 * empty included, leaves bindView uncalled by this method.
	 */
	public final void initView(final View view) {

		if (this.padding != null && "false".equals(this.padding)) {
			this.bindView(view);
		}
	}

	public void onOptionsChanged(final View view, final String[] displayValues, final String[] displayValues2) {

	}

	public void attachCallback(final Item item, final View view) {

	}

	/**
	 * True for a null element and for any type other than IMAGE; IMAGE elements leave the decision
	 * to ImageControl.canLoadImages.
	 */
	public static boolean isImageAllowed(final Context context, final TemplateElement element) {
		return element == null ? true : element.getAttribute("type").equals("IMAGE") ? ImageControl.canLoadImages(context, element) : true;
	}

	/**
	 * Preloads images only for IMAGE elements; null elements and other types are ignored.
	 */
	public static void loadImage(final Context context, final TemplateElement element) {
		if (element != null && element.getAttribute("type").equals("IMAGE")) {
			ImageControl.preloadImages(context, element);
		}
	}

}
