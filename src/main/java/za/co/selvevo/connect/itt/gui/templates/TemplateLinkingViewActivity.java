/*
 * Collects a user id for linking and, when the template asks for it, the public key of a freshly
 * generated key pair. getForms returns the username form plus an optional key form. onCreate
 * labels the id field and keeps the soft keyboard open, and onResume renders the template's
 * instruction text.
 */
package za.co.selvevo.connect.itt.gui.templates;

import android.graphics.Color;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.entity.Form;
import za.co.selvevo.connect.itt.gui.ZoneActivity;
import za.co.selvevo.connect.itt.gui.ZoneEditorActionListener;
import za.co.selvevo.connect.itt.gui.widget.TextDrawable;
import za.co.selvevo.connect.itt.util.ViewUtils;
import za.co.selvevo.connect.itt.util.WebViewLoader;
import fnb.cache.SecureStore;

public final class TemplateLinkingViewActivity extends ZoneActivity {
	private static final String TAG = TemplateLinkingViewActivity.class
			.getSimpleName();
	private WebView instructionView;
	private TextView userIdField;

	@Override
	protected final void onPermissionsResult(int requestCode, String[] names,
			int[] values) {
	}

	@Override
	protected final int getLayoutResId() {
		return R.layout.zone_template_linking_view;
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
	 * A key is added only when the keypair element's generatekey attribute is exactly "true",
	 * which is also the default when the attribute is absent. Each call with that setting invokes
	 * generateAndStoreKeyPair again.
	 */
	@Override
	protected final Form[] getForms() {
		// prepare keys
		Form idField = new Form("username", userIdField.getText().toString());
		if (template != null
				&& "true".equals(template.getElementValue("keypair",
						"generatekey", "true"))) {
			String pubkey = SecureStore.fromPreferences(this).generateAndStoreKeyPair(
					this);
			return new Form[] { idField, new Form("key", pubkey) };
		} else {
			return new Form[] { idField };
		}
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instructionView = (WebView) this.findViewById(R.id.instruction);

		ViewUtils.applySoftwareLayer(instructionView);
		userIdField = (TextView) this.findViewById(R.id.userid);
		if (userIdField != null) {
			// The field's label is drawn as a teal text drawable at its left edge. Editor actions
			// go to a ZoneEditorActionListener bound to this screen.
			TextDrawable lefDrawable = new TextDrawable(this, this
					.getResources().getString(R.string.userid), this
					.getResources().getColor(R.color.teal));
			userIdField.setCompoundDrawablesWithIntrinsicBounds(lefDrawable,
					null, null, null);
			userIdField
					.setOnEditorActionListener(new ZoneEditorActionListener(this));
		}
		// Asks for the soft keyboard to be shown whenever this window takes focus.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	@Override
	protected final void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected final void onPause() {
		super.onPause();
	}

	@Override
	protected final void onResume() {
		super.onResume();
		// show instruction.
		if (template != null) {
			// The instruction HTML is reloaded on every resume over a transparent background with
			// zoom off; a missing element renders an empty page.
			String instruction = template
					.getElementValue("instruction", "text", "");
			instructionView.setBackgroundColor(Color.TRANSPARENT);
			instructionView.getSettings().setSupportZoom(false);
			WebViewLoader.loadTemplate(instructionView, instruction);
		}

	}

}
