/*
 * Runs a template-driven SMS compose screen: each recipient is a bubble view in contactList tagged
 * with a label and number, and the message text sits in messageEdit. In onCreate the template
 * supplies the three action ids, the starting message, the starting recipients and which field
 * gets focus. The send, add-with-empty-text and media paths each rebuild the shared forms list
 * from the current bubbles plus a "message" entry and then call submit; getForms hands that list
 * out as an array. The send button is enabled only when there is message text and at least one
 * recipient. Recipients and text survive activity recreation through the saved-state bundle, with
 * each recipient stored as one joined string.
 */
package za.co.selvevo.connect.itt.gui.templates;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.entity.Form;
import za.co.selvevo.connect.itt.entity.Template;
import za.co.selvevo.connect.itt.gui.ZoneActivity;
import za.co.selvevo.connect.itt.gui.layout.SMSEditPanelLayout;
import za.co.selvevo.connect.itt.gui.widget.DataReference;
import za.co.selvevo.connect.itt.gui.widget.ItemSelectionListener;
import za.co.selvevo.connect.itt.gui.widget.MeasureSoftInputRelativeLayout;
import za.co.selvevo.connect.itt.gui.widget.Rotate3DAnimation;
import za.co.selvevo.connect.itt.gui.widget.SoftInputListener;
import za.co.selvevo.connect.itt.gui.widget.TextDrawable;
import za.co.selvevo.connect.itt.gui.widget.WrappingLayout;
import za.co.selvevo.connect.itt.gui.widget.controls.ErrorDialog;

public class TemplateSMSComposeActivity extends ZoneActivity implements ItemSelectionListener {

	@SuppressWarnings("unused")
	private static final String TAG = TemplateSMSComposeActivity.class.getSimpleName();


	EditText messageEdit;
	ImageButton sendButton;
	ImageView mediaButton;

	DataReference dataReference;

	WrappingLayout contactList;
	AutoCompleteTextView contactAddField;

	TextView toggleView;
	/**
	 * Rebuilt from scratch before each submit and shared with getForms, so getForms returns
	 * whatever the last submit path filled in.
	 */
	private List<Form> forms = new ArrayList<Form>();

	/**
	 * Action ids read from the template in onCreate; they stay null when there is no template.
	 */
	private String addAction;
	private String sendAction;
	private String mediaAction;

	/**
	 * Holds the template's focus hint; only "MESSAGE" and "CONTACTS" change which field has focus.
	 */
	private String focusControl;

	// Animates the toggle around its centre; the toggle action runs when the animation ends
	private void flipToggle() {
		// The pivot is the view's centre, so it turns in place, and fill-after keeps the final
		// rotated frame visible once the animation stops.
		float centerX = toggleView.getWidth() / 2.0f;
		float centerY = toggleView.getHeight() / 2.0f;
		Rotate3DAnimation animation = new Rotate3DAnimation(centerX, centerY);
		animation.setDuration(300L);
		animation.setFillAfter(true);
		animation.setInterpolator(new AccelerateInterpolator());
		animation.setAnimationListener(new ToggleAnimationListener());
		toggleView.startAnimation(animation);
	}

	/**
	 * Walks the bubbles in display order and returns {label, number} pairs, skipping any bubble
	 * whose NUMBER tag is null or empty. A fresh list is built on every call, so callers may
	 * iterate it while bubbles change.
	 */
	final ArrayList<String[]> getRecipients() {
		ArrayList<String[]> recipientList = new ArrayList<String[]>();

		for (int i = 0, l = contactList.getChildCount(); i < l; i++) {
			View v = contactList.getChildAt(i);
			if (v.getTag(R.string.NUMBER) != null && !TextUtils.isEmpty((String) v.getTag(R.string.NUMBER)))
				recipientList.add(new String[] { (String) v.getTag(R.string.LABEL), (String) v.getTag(R.string.NUMBER) });
		}
		
		return recipientList;
	}

	@Override
	public final void onItemSelected(int selectedCount, boolean anySelected) {
		// The toggle is shown only while some bubble is selected. Send here needs a selected count
		// above zero plus message text, while the text watcher checks the recipient count instead.
		if (anySelected)
			toggleView.setVisibility(View.VISIBLE);
		else
			toggleView.setVisibility(View.INVISIBLE);

		if (selectedCount > 0 && TextUtils.isEmpty((messageEdit.getText())) == false)
			sendButton.setEnabled(true);
		else
			sendButton.setEnabled(false);
	}

	@Override
	protected final void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}

	
	/**
	 * If display is non-empty, adds a bubble unless an identical {display, value} pair already
	 * exists. If display is empty, it instead fills forms with every recipient and the raw message
	 * and submits addAction. In both cases the media button then follows the recipient count.
	 */
	protected final void addRecipient(String header, String display, String value, boolean suppressSelection) {
		if (!TextUtils.isEmpty(display)) {// Prefer the first autocomplete suggestion over the typed text
			if (contactAddField != null && !suppressSelection) {
				// When the adapter has filtered suggestions, the first one replaces both display
				// and value and the typed text is cleared, so a partial name typed by the user
				// adds that suggestion's full name and number.
				if (contactAddField.getAdapter().getCount() > 0) {
					ContactItem item = (ContactItem) (contactAddField.getAdapter().getItem(0));
					contactAddField.setText("");
	
					display = item.name;
					value = item.number;
				}
			}

			String[] recv = new String[] { display, value };
			boolean alreadyAdded = false;

			Iterator<String[]> iterator = getRecipients().iterator();
			while (iterator.hasNext()) {
				// Duplicates must match both label and number, so the same number under a
				// different label is added again.
				if (Arrays.equals(iterator.next(), recv)) {
					alreadyAdded = true;
					break;
				}
			}
			
			if (!alreadyAdded) {
				TextView contactText = (TextView) View.inflate(this, R.layout.contact_bubble, null);

				contactText.setText(display);
				contactText.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT));
				// These tags are what getRecipients and onSaveInstanceState read back; header is
				// stored as ID and may be null.
				contactText.setTag(R.string.ID, header);
				contactText.setTag(R.string.LABEL, display);
				contactText.setTag(R.string.NUMBER, value);
				contactText.setTag(R.string.TYPE, "contact");

				contactList.addItem(contactText, true);
				contactList.invalidate();
			}
		} else {// Else submit the recipients and the message
			forms.clear();

			for (String[] s : getRecipients())
				forms.add(new Form(s[1], s[0]));

			// Here the message is sent without encoding, while the send and media paths URL-encode
			// it.
			forms.add(new Form("message", "" + messageEdit.getText()));
			submit(addAction, "me");
		}

		mediaButton.setEnabled(getRecipients().size() > 0);
	}

	@Override
	protected final int getLayoutResId() {
		return R.layout.zone_template_sms_compose;
	}

	@Override
	protected final boolean shouldKeepMenu() {
		return false;
	}

	@Override
	protected final ZoneActivity getBaseActivity() {
		return this;
	}

	@Override
	public final Form[] getForms() {
		return forms.toArray(new Form[forms.size()]);
	}

	/**
	 * Whitespace-only text counts as empty, so a message made only of spaces keeps send disabled.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public final void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
			if (!TextUtils.isEmpty(s.toString().trim()) && getRecipients().size() > 0)
				sendButton.setEnabled(true);
			else
				sendButton.setEnabled(false);
		}

		@Override
		public final void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {}

		@Override
		public final void afterTextChanged(final Editable s) {}
	};

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
			case R.id.send: {
				if (!TextUtils.isEmpty(messageEdit.getText())) {
					forms.clear();
					for (String[] s : getRecipients()) {
						// getRecipients always builds two-element arrays, so this guard only
						// matters for other input.
						if (s == null || s.length != 2)
							continue;

						forms.add(new Form(s[1], s[0]));
					}
					
					// Text still typed in the add field but never turned into a bubble is sent as
					// well, using the same string for both number and label.
					if (!TextUtils.isEmpty(contactAddField.getText())) {
						forms.add(new Form(contactAddField.getText().toString(), contactAddField.getText().toString()));
					}

					String message;
					try {
						// URL-encoding as UTF-8 turns spaces into '+' and escapes non-ASCII
						// characters, e.g. "hi there" becomes "hi+there"; the fallback sends the
						// raw text.
						message = URLEncoder.encode("" + messageEdit.getText(), "utf-8");
					} catch (UnsupportedEncodingException e) {
						message = "" + messageEdit.getText();
					}

					forms.add(new Form("message", "" + message));
					submit(sendAction, "me");
				}
				// Runs after submit and also when the message is empty, so the base class still
				// sees the click.
				super.onClick(v);
			}; break;
			case R.id.add: {
				// The typed text is used as both display and value; if it is empty, addRecipient
				// takes its submit branch instead of adding a bubble.
				addRecipient(null, contactAddField.getText().toString(), contactAddField.getText().toString(), false);
				contactAddField.setText("");
				mediaButton.setEnabled(getRecipients().size() > 0);
			}; break;
			case R.id.media: {
				forms.clear();
				
				for (String[] s : getRecipients()) {
					if (s == null || s.length != 2)
						continue;
					forms.add(new Form(s[1], s[0]));
				}
				
				if (!TextUtils.isEmpty(contactAddField.getText())) {
					forms.add(new Form(contactAddField.getText().toString(), contactAddField.getText().toString()));
				}
	
				String message;
				try {
					message = URLEncoder.encode("" + messageEdit.getText(), "utf-8");
				} catch (UnsupportedEncodingException e) {
					message = "" + messageEdit.getText();
				}

				forms.add(new Form("message", "" + message));
	
				// Unlike send, the second submit argument comes from the template's data/parent
				// value, defaulting to an empty string.
				submit(mediaAction, template.getElementValue("data", "parent", ""));
			}; break;
			default: super.onClick(v); break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		final SMSEditPanelLayout container = (SMSEditPanelLayout) findViewById(R.id.sms_container);

		contactAddField = (AutoCompleteTextView) findViewById(R.id.sms_contact_add);
		contactList = (WrappingLayout) findViewById(R.id.sms_contact_list);

		messageEdit = (EditText) findViewById(R.id.editText1);
		sendButton = (ImageButton) findViewById(R.id.send);
		mediaButton = (ImageView) findViewById(R.id.media);

		toggleView = (TextView) findViewById(R.id.toggle);

		messageEdit.addTextChangedListener(textWatcher);

		// addRecipient and the item-click listener cast this adapter's items to ContactItem.
		contactAddField.setAdapter(new SmsContactAdapter(this));
		contactAddField.requestFocusFromTouch();

		contactAddField.setCompoundDrawablesWithIntrinsicBounds(new TextDrawable(this, getResources().getString(R.string.label_to),getResources().getColor(R.color.text_color_gray)), null, null,null);

		// Starts disabled until the watcher or the selection callback sees both text and
		// recipients.
		sendButton.setEnabled(false);

		contactList.setOnBubbleListener(this);

		// Level 1 means the next flip selects every bubble; ToggleAnimationListener then sets
		// level 0, after which a flip removes all bubbles.
		toggleView.getBackground().setLevel(1);

		toggleView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				flipToggle();
			}
		});

		if (template != null) {
			dataReference = template.dataReference;

			mediaAction = template.getElementValue("mediaaction", "uiid", "");
			sendAction = template.getElementValue("sendaction", "uiid", "");
			addAction = template.getElementValue("addaction", "uiid", "");
			
			
			{
				// Template message text is URL-decoded, matching the encoding applied when
				// sending.
				messageEdit.setText(URLDecoder.decode(template.getElementValue("message", "text", "")));
				List<Template.TemplateElement> recipientList = template.elementsOfType("recipientlist");

				for (Template.TemplateElement tE : recipientList) {
					for (Template.TemplateElement child : tE.getChildren()) {
						// Each child becomes a bubble whose number is its id with every "nr."
						// removed, e.g. "nr.123" gives "123"; a null id gives an empty number,
						// which getRecipients then ignores.
						addRecipient(child.getAttribute("id"), child.getAttribute("display"),
								child.getAttribute("id") != null ? child.getAttribute("id").replace("nr.", "") : "",
								false);
						contactList.invalidate();
					}
				}
				
				// Needs at least one recipient with a number, as in addRecipient.
				mediaButton.setEnabled(getRecipients().size() > 0);
			}
		}

		// Media support in the panel is switched on only when the template named a media action.
		container.setMediaButtonEnabled(!TextUtils.isEmpty(mediaAction));

		contactAddField.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int index, long id) {
				ContactItem item = (ContactItem) parent.getItemAtPosition(index);
				// Passing true makes addRecipient use the chosen item as it is, instead of
				// replacing it with the adapter's first suggestion.
				addRecipient(null, item.name, item.number, true);
				contactAddField.setText("");
			}
		});

		final InputFilter doubleslashFilter = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				if (source == "\\" && dstart == 0)
					return source.toString().replaceAll("\\\\", "");
				// Remove all double /\
				String sourceStr = String.valueOf(source);
				// Drops each backslash that is directly followed by another, so three backslashes
				// in a row collapse to one.
				return sourceStr.replaceAll("\\\\(?=\\\\)", "");
			}
		};

		// setFilters replaces any filters the field already had.
		messageEdit.setFilters(new InputFilter[] { doubleslashFilter });

		((MeasureSoftInputRelativeLayout) findViewById(R.id.measure_soft_input_relative_layout))
				.setOnSoftInputListener(new SoftInputListener() {

					@Override
					public void onHidden() {
					}

					@Override
					public void onShown() {
					}
				});

		if (template != null) {
			focusControl = template.getElementValue("focus", "control", "");
			if (!TextUtils.isEmpty(focusControl)) {
				if (focusControl.equals("MESSAGE"))
					messageEdit.requestFocusFromTouch();
				else if (focusControl.equals("CONTACTS"))
					contactAddField.requestFocusFromTouch();
			}
		}

		if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
				!= PackageManager.PERMISSION_GRANTED) {
			// Asked only when the permission is not yet granted; this class's result handler is
			// empty, so the answer is not acted on here.
			requestPermissions(5, new String[] { Manifest.permission.READ_CONTACTS });
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Entries are label##XX##number; one that does not split into exactly two parts is
		// skipped, such as a label that contains the separator.
		String[] array = savedInstanceState.getStringArray("recipients");
		if (array != null && array.length > 0) {
			for (int i = 0; i < array.length; i++) {
				// Split into name & number
				String[] tmp = array[i].split("##XX##");
				if (tmp != null && tmp.length == 2)
					addRecipient(null, tmp[0], tmp[1], true);
			}
		}

		// Only non-empty text is restored, so an empty saved message leaves the text that onCreate
		// set from the template.
		if (!TextUtils.isEmpty(savedInstanceState.getString("sms"))) {
			messageEdit.setText(savedInstanceState.getString("sms"));
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		ArrayList<String[]> ret = getRecipients();
		String[] array = new String[ret.size()];
		int index = 0;
		for (String[] item : ret) {
			// This join must match the split in onRestoreInstanceState.
			array[index] = item[0] + "##XX##" + item[1];
			index++;
		}
		outState.putStringArray("recipients", array);
		outState.putString("sms", messageEdit.getText().toString());
	}

	@Override
	protected final void onDataReady() {
		// Every data-ready callback shows this error dialog with a fixed message.
		ErrorDialog errorDialog = new ErrorDialog(this, "System currently unavailable");

		errorDialog.show();
	}

	private class ToggleAnimationListener implements Animation.AnimationListener {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// At level 1 every bubble is selected and the level drops to 0; at level 0 all bubbles
			// are removed.
			switch (toggleView.getBackground().getLevel()) {
				case 1:
					contactList.selectAll();

					toggleView.getBackground().setLevel(0);
					break;
				case 0:
					contactList.removeAllItems();
					break;
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}
}
