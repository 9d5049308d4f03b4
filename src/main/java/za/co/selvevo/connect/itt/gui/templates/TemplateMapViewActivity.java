/*
 * Shows a template's map form. onCreate builds a view for the first MAP formcontrol element and
 * records it in controls, keyed by that view. getForms, onClick and the save and restore hooks all
 * walk that same map. onResume loads the template's instruction text into the web view after the
 * base class has opened the template. Clicking a toggle clears every other toggle's value tag,
 * marks the clicked one "true" and submits the template's selectsubmit uiid and parent.
 */
package za.co.selvevo.connect.itt.gui.templates;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import za.co.selvevo.connect.itt.R;
import za.co.selvevo.connect.itt.entity.Form;
import za.co.selvevo.connect.itt.entity.Template;
import za.co.selvevo.connect.itt.gui.ZoneMapActivity;
import za.co.selvevo.connect.itt.gui.widget.FormControl;
import za.co.selvevo.connect.itt.gui.widget.controls.ToggleControl;
import za.co.selvevo.connect.itt.util.WebViewLoader;

/**
 * Shows the map form of the template.
 * 
 */
public class TemplateMapViewActivity extends ZoneMapActivity {

	private static final String TAG = TemplateMapViewActivity.class.getSimpleName();

	private WebView instructionView;
	/**
	 * Maps each created view to its FormControl. Since it is a HashMap, the order of the forms
	 * built in getForms is unspecified.
	 */
	protected Map controls = new HashMap();

	public TemplateMapViewActivity() {
		super(R.layout.zone_template_services_mapview);
	}

	@Override
	protected Form[] getForms() {
		// Builds one Form per control from the view's key tag and the control's current value;
		// with no controls, an empty array is returned.
		List form = new ArrayList();
		for (Iterator c = controls.entrySet().iterator(); c.hasNext();) {
			Map.Entry entry = (Map.Entry) c.next();
			View view = (View) entry.getKey();
			FormControl control = (FormControl) entry.getValue();
			String key = (String) view.getTag(R.string.KEY);
			String value = control.getValue(view);
			// Toggles always submit "true" or "false".
			if (control instanceof ToggleControl) {
				// Anything other than exactly "true", such as null or "TRUE", is sent as "false".
				value = "true".equals(value) ? "true" : "false";
			}
			form.add(new Form(key, value));
		}
		return (Form[]) form.toArray(new Form[0]);
	}

	/**
	 * Click handler - a toggle control is selected alone and submitted.
	 * 
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.control:
			// Only views registered in controls are handled; a click on any other view with this
			// id does nothing.
			FormControl formControl = (FormControl) controls.get(view);
			if (formControl != null) {
				if (formControl instanceof ToggleControl) {
					for (Iterator c = controls.entrySet().iterator(); c
							.hasNext();) {
						Map.Entry entry = (Map.Entry) c.next();
						View other = (View) entry.getKey();
						FormControl otherControl = (FormControl) entry
								.getValue();
						if (otherControl instanceof ToggleControl) {
							// Acts as a radio group: with toggles A and B, clicking B sets A to
							// "false" and B to "true" before submit gathers the values through
							// getForms.
							other.setTag(R.string.VALUE, "false");
						}
					}
					view.setTag(R.string.VALUE, "true");

					// Both lookups default to an empty string, and submit does nothing when the
					// uiid is empty.
					submit(template.getElementValue("selectsubmit", "uiid", ""), template.getElementValue(
							"selectsubmit", "parent", ""));
				}
			}
			break;
		default:
			super.onClick(view);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		instructionView = (WebView) findViewById(R.id.instruction);
		instructionView.setBackgroundColor(0);
		instructionView.getSettings().setSupportZoom(false);

		FrameLayout frameLayout = (FrameLayout) findViewById(R.id.mapform);
		LayoutInflater layoutInflater = getLayoutInflater();
		controls.clear();
		if (template != null) {
			Template.TemplateElement[] controlElements = template
					.elementsOfType("formcontrol").toArray(new Template.TemplateElement[0]);
			if (controlElements != null) {
				// Non-MAP elements and controls whose view cannot be created are skipped, and the
				// loop stops at the first added map view, so controls holds at most one entry.
				for (int i = 0, size = controlElements.length; i < size; ++i) {
					Template.TemplateElement controlElement = controlElements[i];
					FormControl formControl = FormControl.create(controlElement,
							null);
					if (formControl != null) {
						String type = controlElement.getAttribute("type");
						if ("MAP".equals(type)) {
							// Only the first map control is added.
							View view = formControl.createView(this, frameLayout,
									layoutInflater);
							if (view != null) {
								frameLayout.addView(view);
								controls.put(view, formControl);
								break;
							}
						}
					}
				}
			}
		}

		// Keep the keyboard hidden.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	protected void onPause() {
		super.onPause();
	}

	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		for (Iterator c = controls.entrySet().iterator(); c.hasNext();) {
			Map.Entry entry = (Map.Entry) c.next();
			View view = (View) entry.getKey();
			FormControl control = (FormControl) entry.getValue();
			String key = (String) view.getTag(R.string.KEY);
			// Only keys present in the bundle are restored; other controls keep the value they
			// were created with.
			if (savedInstanceState.containsKey((String) key)) {
				String value = savedInstanceState.getString((String) key);
				control.setValue(view, value);
			}
		}
	}

	protected void onResume() {
		super.onResume();
		if (template != null) {
			String instruction = template.getElementValue("instruction", "text", "");
			// Runs on every resume, so the instruction reloads after returning from another
			// activity; a missing element loads an empty string.
			WebViewLoader.loadTemplate(instructionView, instruction);
		}
	}

	protected void onSaveInstanceState(Bundle outState) {
		for (Iterator c = controls.entrySet().iterator(); c.hasNext();) {
			Map.Entry entry = (Map.Entry) c.next();
			View view = (View) entry.getKey();
			String key = (String) view.getTag(R.string.KEY);
			// Saves the value tag rather than control.getValue, so a toggle keeps what onClick
			// set.
			String value = (String) view.getTag(R.string.VALUE);
			outState.putString((String) key, value);
		}
		super.onSaveInstanceState(outState);
	}
}
