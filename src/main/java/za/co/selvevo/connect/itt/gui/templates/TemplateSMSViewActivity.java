/*
 * Template list activity built with the SMS view layout and an SMS adapter factory.
 */
package za.co.selvevo.connect.itt.gui.templates;

import unnamed.SmsAdapterFactory;

import za.co.selvevo.connect.itt.R;

/**
 * Implements the generic Template activity.
 */
public class TemplateSMSViewActivity extends TemplateListViewActivity {
	public TemplateSMSViewActivity() {
		super(R.layout.zone_template_sms_view, new SmsAdapterFactory());
	}
}
