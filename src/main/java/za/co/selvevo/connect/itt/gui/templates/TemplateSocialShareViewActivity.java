/*
 * Opens the system share chooser with a plain-text subject and message taken from the template's
 * "socialshare" element, then finishes. It has no drawer, and the whole flow runs in onResume,
 * only when a template is present.
 */
package za.co.selvevo.connect.itt.gui.templates;

import android.content.Intent;
import android.os.Bundle;

import za.co.selvevo.connect.itt.gui.ZoneActivity;
import za.co.selvevo.connect.itt.util.ViewUtils;

public class TemplateSocialShareViewActivity extends ZoneActivity {

	private static final String TAG = TemplateSocialShareViewActivity.class
			.getSimpleName();

	@Override
	protected final void onPermissionsResult(int requestCode, String[] grants,
			int[] results) {
	}

	@Override
	protected final int getLayoutResId() {
		return -1;
	}

	@Override
	protected final boolean shouldShowDrawer() {
		return false;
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (this.template != null) {
			String subject = this.template.getElementValue("socialshare", "subject", "");
			String message = this.template.getElementValue("socialshare", "message", "");

			Intent intent = new Intent(Intent.ACTION_SEND);
			// A blank or missing subject or message is left out of the intent entirely instead of
			// being sent empty.
			if (!ViewUtils.isBlankOrNull(subject))
				intent.putExtra(Intent.EXTRA_SUBJECT, subject);
			if (!ViewUtils.isBlankOrNull(message))
				intent.putExtra(Intent.EXTRA_TEXT, message);
			intent.setType("text/plain");

			// start chooser widget
			this.startActivity(Intent.createChooser(intent, null));

			// finish closes this activity right after the chooser starts; the chooser runs as its
			// own activity.
			finish();
		}
	}
}
