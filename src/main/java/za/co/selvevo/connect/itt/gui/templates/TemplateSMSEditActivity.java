package za.co.selvevo.connect.itt.gui.templates;

import android.os.Bundle;
import android.view.View;

import unnamed.AdapterFactory;
import unnamed.Logger;
import unnamed.SmsAdapterFactory;

import za.co.selvevo.connect.itt.R;

/**
 * SMS template screen built on the list view template with SMS-specific rows.
 */
public class TemplateSMSEditActivity extends TemplateListViewActivity {
	private static final String logTag = TemplateSMSEditActivity.class.getSimpleName();
	
	public TemplateSMSEditActivity() {
		this(R.layout.zone_template_sms_view);
	}
	
	public TemplateSMSEditActivity(int resourceId) {
		this(resourceId, new SmsAdapterFactory());
	}
	
	/**
	 * These superclass fields are assigned after super(resourceId), so they replace whatever that
	 * constructor set. Search is off, and rows use the SMS adapter factory.
	 */
	private TemplateSMSEditActivity(int resourceId, AdapterFactory adapterFactory) {
		super(resourceId);
		this.adapterFactory = adapterFactory;
		searchEnabled = false;
		adapterKey = "rowmodelmap";
	}

	@Override
	public void onClick(View view) {
		Logger.log(logTag, "onClick [" + view.getId() + "]");
		super.onClick(view); // ----- This call actually uses the super call to move up the hierarchy calling "onClick()" for all the layers/classes.
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.log(logTag, "onCreate");
		super.onCreate(savedInstanceState); // ----- This call actually uses the super calls to move up the hierarchy calling "onCreate()" for all the layers/classes.
	}
}
