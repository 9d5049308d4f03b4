/*
 * Renders a form described by the current template as rows in a table, keeps those rows in step
 * with "formcontrol" records held in the application's data store, and builds the values the form
 * submits. onCreate calls setUpForm when a template is present. setUpForm builds the FormLayout,
 * locks rotation to the current orientation when an image control has several images, and then
 * bindControls hooks every control back to this activity and sets the SMS and fingerprint flags
 * that decide which permissions onCreate requests. onPermissionResult merges store records into
 * the layout's widgets, elements, entries and table, which are kept in parallel, and rebuilds the
 * table when an order changes. getForms puts signed values ahead of the layout's own values.
 */
package za.co.selvevo.connect.itt.gui.templates;

import android.Manifest;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.TableLayout;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import fnb.adapter.FieldComparator;
import fnb.cache.ContactCache;
import fnb.cache.ContactGroup;
import fnb.cache.SecureStore;
import fnb.model.Item;
import fnb.model.ItemListener;
import za.co.selvevo.connect.session.FNBApp;
import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.entity.DataEntity;
import za.co.selvevo.connect.itt.entity.Form;
import za.co.selvevo.connect.itt.entity.Template;
import za.co.selvevo.connect.itt.gui.ZoneActivity;
import za.co.selvevo.connect.itt.gui.layout.FormEntry;
import za.co.selvevo.connect.itt.gui.layout.FormLayout;
import za.co.selvevo.connect.itt.gui.util.ListState;
import za.co.selvevo.connect.itt.gui.widget.ServicesScrollView;
import za.co.selvevo.connect.itt.gui.widget.TemplateControl;
import za.co.selvevo.connect.itt.gui.widget.controls.FingerprintControl;
import za.co.selvevo.connect.itt.gui.widget.controls.ImageControl;
import za.co.selvevo.connect.itt.gui.widget.controls.SmsOtpControl;
import za.co.selvevo.connect.itt.gui.widget.controls.TextInputControl;
import za.co.selvevo.connect.itt.util.ViewUtils;
import za.co.selvevo.connect.itt.util.WebViewLoader;

public class TemplateServicesViewActivity extends ZoneActivity implements ItemListener {

	private static final String TAG = TemplateServicesViewActivity.class
			.getSimpleName();

	/**
	 * Stays null when the activity has no template, which is why the lifecycle and callback
	 * methods check it before use.
	 */
	private FormLayout formLayout;
	// Keep track of scroll position
	private ListState scrollState = new ListState();
	/**
	 * WebView that shows the template's "instruction" text; onResume loads it, or hides the header
	 * when the text is blank.
	 */
	private WebView instructionView;

	/**
	 * Set by bindControls when any SmsOtpControl is bound and never reset; onCreate reads it to
	 * decide whether to ask for READ_SMS.
	 */
	private boolean hasSmsControl = false;

	/**
	 * Parses the PKCS#8 bytes as an RSA private key, signs the data with SHA1withRSA and returns
	 * the signature as Base64. Any exception or error along the way is caught, so the result is
	 * null instead of a throw.
	 */
	private static String sign(String data, byte[] encodedKey) {
		String signature = null;

		try {
			// get an RSA private key
			PrivateKey privateKey = KeyFactory.getInstance("RSA")
					.generatePrivate(
							new PKCS8EncodedKeySpec(encodedKey));

			// compute signature
			Signature instance = Signature.getInstance("SHA1withRSA");
			instance.initSign(privateKey);
			// getBytes uses the platform default charset, so the signed bytes follow that charset.
			instance.update(data.getBytes());
			// NO_WRAP keeps the Base64 signature on a single line with no line breaks.
			signature = Base64.encodeToString(instance.sign(), Base64.NO_WRAP);
		} catch (Throwable th) {
		}

		return signature;
	}

	/**
	 * Set by bindControls when any FingerprintControl is bound; onCreate asks for the fingerprint
	 * permission only when this is true.
	 */
	private boolean hasFingerprintControl = false;

	/**
	 * Runs from onCreate and again when request code 7 returns. Each run replaces formLayout and
	 * instructionView and reloads scrollState from the cache by template id.
	 */
	private void setUpForm() {
		// restore the scroll state kept for this form
		scrollState = ((FNBApp) getApplication()).cache.getViewState(template.id);

		// render instruction
		instructionView = (WebView) findViewById(R.id.instruction);

		// render form
		formLayout = new FormLayout(
				(TableLayout) findViewById(R.id.form),
				template.elementsOfType("formcontrol"));
		ViewUtils.configureWebView(instructionView);
		
		ViewUtils.applySoftwareLayer(findViewById(R.id.parent));
		// buildForm fills formLayout.widgets, which the image check and bindControls below both
		// walk.
		formLayout.buildForm(this);

		// if has image control make it rotable
		boolean rotable = false;
		// Only ImageControls are tested. The first one with more than one image ends the loop, so
		// for [one image, three images] the flag is false after the first and true after the
		// second.
		for (TemplateControl tc : formLayout.widgets)
			if (tc instanceof ImageControl) {
				ImageControl ic = (ImageControl) tc;
				rotable = (ic.images != null) && (ic.images.length > 1);
				if (rotable)
					break;
			}

		// Locks to the sensor variant of the current orientation. A portrait screen can then turn
		// upside down but cannot switch to landscape.
		if (rotable) {
			int orientation = getResources().getConfiguration().orientation;

			switch (orientation) {
			case Configuration.ORIENTATION_PORTRAIT:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
				break;
			case Configuration.ORIENTATION_LANDSCAPE:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				break;
			// An undefined orientation leaves the requested orientation as it was.
			default:
				break;
			}
		}
		// Must follow buildForm so that every control exists before it gets its callback and sets
		// the SMS and fingerprint flags.
		bindControls();

	}

	/**
	 * Points each control's callback at this activity. The two flags can only go from false to
	 * true, so a control removed later still counts. onPermissionResult calls this again so that
	 * newly added controls are bound as well.
	 */
	private void bindControls() {

		for (TemplateControl tc : formLayout.widgets) {
			tc.callback = this;
			if (tc instanceof SmsOtpControl) {
				this.hasSmsControl = true;
			} else if (tc instanceof FingerprintControl) {
				this.hasFingerprintControl = true;
			}
		}

	}

	@Override
	protected final void onPermissionsResult(int requestCode, String[] grants,
			int[] results) {
		// 7 is the code onCreate uses for the fingerprint request. Code 2, used for READ_SMS, does
		// not rebuild the form.
		if (requestCode == 7) {
			setUpForm();
		}
	}

	/**
	 * Finds the entry whose KEY tag equals item.first and the dependent whose KEY tag equals
	 * item.third. The control's callback is attached only when both are found. When several
	 * entries match, the last one wins.
	 */
	@Override
	public final void onItemSelected(Item item) {
		if (formLayout != null) {
			// find map key and value to set
			String mapkey = null;
			String mapval = null;
			FormEntry entry = null;
			FormEntry dependent = null;

			for (FormEntry item2 : this.formLayout.entries) {
				String key = (String) item2.view.getTag(R.string.KEY);
				// Blank keys never match item.first, but a non-null blank key can still match
				// item.third.
				if (ViewUtils.isNotBlank(key)) {
					if (key.equals(item.first)) {
						entry = item2;
						// continue keeps an entry that matched item.first from also being taken as
						// the dependent.
						continue;
					}
				}
				if (key != null && key.equals(item.third)) {
					dependent = item2;
				}
			}
			if (dependent != null && entry != null) {
				mapkey = (String) dependent.view.getTag(R.string.VALUE);
				mapval = (String) entry.view.getTag(R.string.VALUE);
				// The control is disabled while the callback is attached and always ends up
				// enabled, whatever its earlier state.
				entry.control.enabled = false;
				if (ViewUtils.isNotBlank(mapkey)
						&& ViewUtils.isNotBlank(mapval)) {
				}
				entry.control.attachCallback(item, entry.view);
				entry.control.enabled = true;
			}
		}

	}

	/**
	 * Takes the KEY and VALUE tags of each widget's view, in widget order, so that forms[i]
	 * belongs to widgets.get(i). The store then registers that snapshot under the chosen parent
	 * key, parent value and value.
	 */
	@Override
	public final void onItemChosen(String parentKey, String parentValue,
			String value) {
		FNBApp app = ((FNBApp) getApplication());
		ContactCache store = app.dataStore;
		// build forms
		Form[] forms = new Form[this.formLayout.widgets.size()];
		for (int index = 0; index < this.formLayout.widgets.size(); index++) {
			TemplateControl tc = this.formLayout.widgets.get(index);
			View view = this.formLayout.findView(tc);
			String formKey = (String) view.getTag(R.string.KEY);
			String formVal = (String) view.getTag(R.string.VALUE);
			forms[index] = new Form(formKey, formVal);
		}
		// submit chosen form
		store.registerParentWithForms(parentKey, parentValue, value,
				forms);

	}

	/**
	 * Merges records from the store's "formcontrol" group that carry this template's realUiId. An
	 * unknown key that is visible gets a new row. An existing key marked invisible is removed. Any
	 * other existing key is updated in place, and the table is rebuilt once at the end if an order
	 * changed. Every entry then receives the permission results through onOptionsChanged.
	 */
	@Override
	protected final void onPermissionResult(String[] grants, String[] results) {
		super.onPermissionResult(grants, results);
		// update control
		FNBApp app = ((FNBApp) getApplication());
		ContactCache cache = app.dataStore;
		// abort if no data
		ContactGroup state = cache
				.getGroup("formcontrol");
		// With no group or an empty group, nothing is merged, but the loop at the end still passes
		// the results to every control.
		if (state != null) {
			List<DataEntity> list = state.getAll();
			if (list.size() > 0) {
				String realUiid = template.realUiId;
				for (DataEntity entity : list) {
					// ensure same parent as this activity
					String uiid = entity
							.getField("realuiid");
					if (ViewUtils.isNotBlank(uiid) && uiid.equals(realUiid)
							&& "formcontrol".equals(entity.type)) {
						String key = entity.getField("key");
						// Only the exact string "false" hides a control. A missing field or
						// "FALSE" leaves it visible.
						boolean visible = !("false".equals(entity.getField("visible")));

						boolean keyNotInLayout = true;
						// Checks the layout's element list, not its views, to decide whether the
						// key is new.
						for (Template.TemplateElement widget : this.formLayout.elements) {
							if (widget.getAttribute("key").equals(key)) {
								keyNotInLayout = false;
								break;
							}
						}
						// A new key that is not visible is neither added nor removed; the continue
						// below still skips the branches for existing keys.
						if (keyNotInLayout) {// just for new controls
							if (visible) {
								FormLayout l = formLayout;
								LayoutInflater inflater = LayoutInflater
										.from(this);

								Template.TemplateElement element = ViewUtils.createTemplateElement(entity);
								TemplateControl control = TemplateControl.create(
										element, l.listener);

								// The control is marked not ready before its view is created.
								control.ready = false;
								View new_view = l
										.createView(element, control, this,
												inflater);

								// Appends to widgets, elements and entries together, so the three
								// lists stay the same length and in the same order.
								l.widgets.add(control);
								l.elements.add(element);
								l.entries.add(new FormEntry(
										new_view, control));

								// The widest label is recomputed after the addition, and the table
								// tag is updated only when the width is positive.
								int labelWidth = l.maxLabelWidth(this);
								if (labelWidth > 0)
									l.table.setTag(R.string.LABEL_WIDTH,
											Integer.valueOf(labelWidth));
								
								// insert the new row before the first row with a higher order
								String neworder = element
										.getAttribute("order");
								// Example: a new order of "15" with rows tagged "10", "20", "30"
								// is inserted at index 1, ahead of "20". Rows whose order tag is
								// not an integer are skipped, and when no row has a higher order
								// the new row is appended.
								boolean added = false;
								int childCount = l.table.getChildCount();
								for (int i = 0; i < childCount; i++) {
									Object otag = l.table.getChildAt(i).getTag(
											R.string.ORDER);

									String oldorder = (String) otag;
									if (ViewUtils.isInteger(neworder) && ViewUtils.isInteger(oldorder)) {
										if (Integer.parseInt(neworder) < Integer.parseInt(oldorder)) {
											l.table.addView(new_view, i);
											added = true;
											break;
										}
									}
								}
								if (!added) {
									l.table.addView(new_view, childCount);
								}
							}
							// Skips the removal and update branches, which only apply to keys
							// already in the layout.
							continue;
						}

						// Removes the first element, entry and widget that match the key, then
						// every table row whose KEY tag equals it.
						if (!visible) {// delete if exists
							FormLayout l = formLayout;

							Iterator<Template.TemplateElement> itr = l.elements
									.iterator();
							while (itr.hasNext()) {
								Template.TemplateElement element = itr.next();
								if (ViewUtils.isNotBlank(element.getAttribute("key"))
										&& element.getAttribute("key").equals(key)) {
									itr.remove();
									break;
								}
							}
							Iterator<FormEntry> etr = l.entries.iterator();
							while (etr.hasNext()) {
								FormEntry entry = etr.next();
								if (ViewUtils.isNotBlank(entry.control.key)
										&& entry.control.key.equals(key)) {
									etr.remove();
									break;
								}
							}

							Iterator<TemplateControl> wtr = l.widgets.iterator();
							while (wtr.hasNext()) {
								TemplateControl control = wtr.next();
								if (ViewUtils.isNotBlank(control.key)
										&& control.key.equals(key)) {
									wtr.remove();
									break;
								}
							}

							int childCount = l.table.getChildCount();
							for (int i = 0; i < childCount; i++) {

								View view = l.table.getChildAt(i);
								if (view != null) {
									String viewKey = (String) view.getTag(R.string.KEY);
									if (ViewUtils.isNotBlank(key)
											&& key.equals(viewKey)) {
										l.table.removeViewAt(i);
									}
								}
							}
						} else {
							// The key exists and the record is visible. Each matching entry is
							// shown, cleared against the record, and has its element replaced with
							// one built from the record.
							FormLayout l = formLayout;
							for (FormEntry entry : l.entries) {
								if (key.equals(entry.view.getTag(R.string.KEY))) {
									// Orders are compared as strings, so "5" against "05" still
									// marks the layout as pending a rebuild.
									if (!entry.control.order.equals(entity.getField("order")))
										l.pending = true;
									if (visible)
										entry.view.setVisibility(View.VISIBLE);
									else
										entry.view.setVisibility(View.GONE);
									entry.control.clearEntity(entity, entry.view);

									Template.TemplateElement element = ViewUtils.createTemplateElement(entity);
									Iterator<Template.TemplateElement> itr = l.elements
											.iterator();
									while (itr.hasNext()) {
										String ukey = itr.next().getAttribute("key");
										String ukey2 = element.getAttribute("key");
										
										if (ViewUtils.isNotBlank(ukey) && ViewUtils.isNotBlank(ukey2) && ukey.equals(ukey2)) {
											itr.remove();
											break;
										}
									}
									// The replacement element is appended to the end of the list;
									// its proper place is restored only by the sort when pending
									// is set.
									l.elements.add(element);
								}
							}
						}
					}
				}
				// Rebinding gives newly created controls their callback and lets them set the SMS
				// and fingerprint flags.
				bindControls();

				FormLayout l = formLayout;
				// The rebuild sorts elements by "order" and recreates a control and view for each
				// one. An element whose control or view comes back null stays in elements but gets
				// no widget, entry or row.
				if (l.pending) {

					// sort controls if order changed
					Collections.sort(l.elements, new FieldComparator(
							"order"));
					LayoutInflater inflater = getLayoutInflater();
					l.clear();

					int labelWidth = l.maxLabelWidth(this);
					if (labelWidth > 0)
						l.table.setTag(R.string.LABEL_WIDTH,
								Integer.valueOf(labelWidth));
					for (Template.TemplateElement element : l.elements) {
						TemplateControl control = TemplateControl.create(element, l.listener);
						if (control != null) {
							View view = l.createView(
									element, control, this, inflater);
							if (view != null) {
								l.widgets.add(control);
								l.entries.add(new FormEntry(
										view, control));
								l.table.addView(view);
							}
						}
					}
					// Cleared so that a later merge rebuilds only if it sees a new order change.
					l.pending = false;
				}
			}
		}
		// fit data to control if existing
		for (FormEntry entry : formLayout.entries) {
			View view = entry.view;
			entry.control.onOptionsChanged(view, grants, results);
		}
	}

	@Override
	protected final void refreshIcons(String resultCode) {
		super.refreshIcons(resultCode);
		// Without a template the form is never built, so there is nothing to refresh.
		if (formLayout != null) {
			for (FormEntry entry : formLayout.entries) {
				View view = entry.view;
				// Every control gets the same result code through setValue.
				entry.control.setValue(view, resultCode);
			}
		}

	}

	@Override
	protected final int getLayoutResId() {
		return R.layout.zone_template_services_view;
	}

	@Override
	protected final boolean shouldKeepMenu() {
		return false;
	}

	@Override
	protected final ZoneActivity getBaseActivity() {
		return this;
	}

	/**
	 * For each "signinginput" element, signs its value with the key loaded from the SecureStore
	 * and adds a Form of key and signature. The signature can be null when signing fails. Signed
	 * forms come first, followed by the layout's forms. Example: two signing inputs and three
	 * fields give five forms, with the signed ones at indices 0 and 1.
	 */
	@Override
	protected final Form[] getForms() {
		List<Form> form_list;
		if (this.template != null) {
			form_list = new ArrayList<Form>();
			for (Template.TemplateElement item : this.template.elementsOfType("signinginput")) {
				String itemKey = item.getAttribute("key");
				String itemVal = item.getAttribute("value");
				// The store and key are loaded again for each signing element.
				SecureStore s = SecureStore.fromPreferences(this);
				byte[] encodedKey = s.loadKey(this);
				String signature = sign(itemVal, encodedKey);
				form_list.add(new Form(itemKey, signature));
			}
		} else {
			form_list = new ArrayList<Form>();
		}

		// signed inputs come first, followed by the form values
		Form[] forms;
		if (form_list.size() > 0) {
			Form[] layoutForms = this.formLayout.getForms();
			for (Form form : layoutForms)
				form_list.add(form);
			forms = form_list.toArray(new Form[0]);
		} else {
			forms = this.formLayout.getForms();
		}

		return forms;

	}

	/**
	 * The right icon button goes straight to the base class. Other clicks are resolved to a
	 * control row, acting on the clicked view or on its direct parent. A row click submits
	 * single-choice controls, focuses text inputs and records the scroll position. Any other click
	 * clears that position and goes to the base class.
	 */
	@Override
	public void onClick(View view) {
		boolean single = false;

		final int id = view.getId();
		if (id == R.id.righticonbutton) {
			super.onClick(view);
		} else {

			View target = view;
			// Checks only one level up, so a click on a direct child of a control row counts as a
			// click on the row.
			if (id != R.id.control) {
				ViewParent parent = view.getParent();
				if (parent != null && parent instanceof View) {
					target = (View) parent;
				}
			}
			if (target.getId() == R.id.control) {

				// are we single choice?
				TemplateControl control = formLayout.findWidget(target);
				if (control != null) {
					single = control.optionTwo;

					// For a single-choice control, all checkboxes are reset, this row's VALUE is
					// set to "true", and the form is submitted at once. The submit target comes
					// from the "selectsubmit" element's uiid and parent, which default to "" when
					// absent.
					if (single) {
						formLayout.resetCheckboxes();
						target.setTag(R.string.VALUE, "true");
						String submit = template.getElementValue("selectsubmit", "uiid", "");
						String submit2 = template.getElementValue("selectsubmit", "parent", "");
						submit(submit, submit2);
					}

					// Moves focus to the row's inner field and asks for the soft keyboard. The
					// input manager can be null, in which case only the focus changes.
					if (control instanceof TextInputControl) {
						FormLayout formLayout = this.formLayout;
						InputMethodManager imm = (InputMethodManager) this
								.getSystemService(Context.INPUT_METHOD_SERVICE);

						View view2 = formLayout.findView(control);
						if (view2 != null) {
							View field = view2.findViewById(R.id.field);
							if (field != null) {
								field.requestFocus();
								if (imm != null) {
									imm.showSoftInput(field, 0);
								}
							}
						}

					}
					
				}

				ServicesScrollView scrollView = ((ServicesScrollView) findViewById(R.id.scroll));
				if (scrollView != null) {
					int scrollY = scrollView.getScrollY();
					// Stores the scroll Y with a selection of -1. onResume later restores that
					// offset through setInitialScroll.
					scrollState.setSelection(-1, scrollY);
				}

			} else {
				// Clears the saved scroll position before the base class handles the click.
				scrollState.clear();
				super.onClick(view);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a template nothing is built and formLayout stays null.
		if (template != null) {
			setUpForm();
			if (hasSmsControl) {
				// grant is true when READ_SMS has not yet been granted. The request uses code 2.
				boolean grant = (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED);

				if (grant)
					requestPermissions(2, new String[] { Manifest.permission.READ_SMS, });
			}
			// The fingerprint permission is requested only on API 23 or later and only when it is
			// missing. Its code 7 makes onPermissionsResult run setUpForm again.
			if (hasFingerprintControl && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
					&& ContextCompat.checkSelfPermission(this,
							"android.permission.USE_FINGERPRINT") != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(7,
						new String[] { "android.permission.USE_FINGERPRINT" });
			}

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ContactCache store = ((FNBApp) getApplication())
				.dataStore;
		try {
			// unregister controls
			if (formLayout != null) {
				// Detaches every control, then drops the whole "formcontrol" group from the store.
				// Any throwable in this block is caught and ignored.
				for (FormEntry entry : this.formLayout.entries) {
					entry.control.onDetach(entry.view);
				}
				store.groups.remove("formcontrol");
			}
		} catch (Throwable th) {
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestoreInstanceState(Bundle bundle) {
		super.onRestoreInstanceState(bundle);
		// Android calls this after onCreate, so when a template exists the form is already built
		// and can take back its saved state.
		if (formLayout != null) {
			formLayout.restoreState(bundle);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		ServicesScrollView root = (ServicesScrollView) findViewById(R.id.scroll);
		String instruction = null;
		// bgColour goes through Color.parseColor, which accepts forms such as "#RRGGBB" or
		// "#AARRGGBB" and throws on a string it cannot read. The same colour is then applied to
		// four containers.
		if (this.template != null) {
			instruction = this.template.getElementValue("instruction", "text", "");
			String bgColor = this.template.bgColour;
			if (ViewUtils.isNotBlank(bgColor)) {
				int bgColorInt = Color.parseColor(bgColor);
				root.setBackgroundColor(bgColorInt);
				findViewById(R.id.serviceContainer).setBackgroundColor(bgColorInt);
				findViewById(R.id.form_container).setBackgroundColor(bgColorInt);
				findViewById(R.id.parent).setBackgroundColor(bgColorInt);
			}

			// A blank or missing instruction hides the header and zeroes all four margins of the
			// scroll view. Otherwise the text is loaded into the WebView.
			if (ViewUtils.isBlankOrNull(instruction)) {
				View header = findViewById(R.id.header);
				if (header != null) {
					header.setVisibility(View.GONE);
					/*
					 * set root top margin to 0
					 */
					ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) root
							.getLayoutParams();
					layoutParams.setMargins(0, 0, 0, 0);
					root.setLayoutParams(layoutParams);
				}
			} else {
				WebViewLoader.loadTemplate(instructionView, instruction);
			}
		}

		if (formLayout != null) {
			// Calls onRemoved on every control each time the activity resumes.
			for (FormEntry entry : this.formLayout.entries) {
				View view = entry.view;
				entry.control.onRemoved(view);
			}
		}
		// Restores the vertical offset that onClick saved in scrollState.
		int offset = this.scrollState.getOffset();
		if (root != null) {
			root.setInitialScroll(offset);
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (formLayout != null) {
			// The layout's state is written before the base class saves its own.
			formLayout.saveState(outState);
		}
		super.onSaveInstanceState(outState);
	}
}
