/*
 * Shows a welcome instruction page and a single more-info icon carrying a navigate action.
 * onCreate renders the instruction, tags the icon with the action's uiid, parent and icon id, and
 * shows the loaded bitmap or a bundled fallback. refreshIcons swaps in the real bitmap when that
 * icon id is reported later.
 */
package za.co.selvevo.connect.itt.gui.templates;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ImageView;

import za.co.selvevo.connect.session.FNBApp;
import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.gui.ZoneActivity;
import za.co.selvevo.connect.itt.util.ViewUtils;
import za.co.selvevo.connect.itt.util.WebViewLoader;
import fnb.cache.ImageLoader;

public class TemplateLinkingWelcomeViewActivity extends ZoneActivity {
	private static final String TAG = TemplateLinkingWelcomeViewActivity.class
			.getSimpleName();
	private ImageView moreIcon;

	@Override
	protected final void onPermissionsResult(int requestCode, String[] names,
			int[] values) {
	}

	/**
	 * Acts only when the reported id equals the icon id stored in moreIcon's ICON tag, so
	 * unrelated icon arrivals leave it alone. If the bitmap is still missing, the current image is
	 * kept.
	 */
	@Override
	protected final void refreshIcons(String iconId) {
		super.refreshIcons(iconId);
		final FNBApp app = (FNBApp) this.getApplicationContext();
		final ImageLoader loader = app.serviceManager;
		if (moreIcon != null) {
			String tag = (String) moreIcon.getTag(R.string.ICON);
			if (tag != null && tag.equals(iconId)) {
				Bitmap bitmap = loader.loadBitmap(tag, this);
				if (bitmap != null) {
					moreIcon.setImageBitmap(bitmap);
				}
			}
		}
	}

	@Override
	protected final int getLayoutResId() {
		return R.layout.zone_template_linking_welcome_view;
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
		if (template != null) {
			WebView instructionView = (WebView) this
					.findViewById(R.id.instruction);
			// Missing moreinfoaction attributes become empty strings, and a missing image element
			// uses the icon id "link_gfx".
			final String moreInfoActionUiid = template.getElementValue(
					"moreinfoaction", "uiid", "");
			final String moreInfoParent = template.getElementValue(
					"moreinfoaction", "parent", "");
			String instruction = template.getElementValue("instruction",
					"text", "");
			final FNBApp app = (FNBApp) this.getApplicationContext();
			final ImageLoader loader = app.serviceManager;
			String moreInfoActionIcon = template.getElementValue("image", "id",
					"link_gfx");
			Bitmap bitmap = loader.loadBitmap(moreInfoActionIcon, this);

			moreIcon = (ImageView) this.findViewById(R.id.more);
			ViewUtils.applySoftwareLayer(instructionView);
			WebViewLoader.loadTemplate(instructionView, instruction);
			// The tags keep the action type, target uiid, parent and icon id on the view;
			// refreshIcons later reads the ICON tag to match arrivals.
			moreIcon.setTag(R.string.TYPE, "NAVIGATE");
			moreIcon.setTag(R.string.UIID, moreInfoActionUiid);
			moreIcon.setTag(R.string.PARENT, moreInfoParent);
			moreIcon.setTag(R.string.ICON, moreInfoActionIcon);
			// Until the loader has the bitmap, the bundled link graphic is shown.
			if (bitmap == null) {
				moreIcon.setImageResource(R.drawable.link_gfx);
			} else {
				moreIcon.setImageBitmap(bitmap);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
