/*
 * Shows a full-screen landscape pager of images whose URLs come from data-store entities matching
 * the template's image source. onCreate reads the source and close-button attributes, registers
 * the source with the data store and installs the pager adapter. onPermissionResult later gathers
 * matching URLs into imageUrls and copies them into the adapter. refreshIcons redraws the close
 * icon or the pages when an awaited image arrives. Closing the gallery or pressing back submits
 * the template's cancel action.
 */
package za.co.selvevo.connect.itt.gui.templates;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import za.co.selvevo.connect.session.FNBApp;
import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.entity.DataEntity;
import za.co.selvevo.connect.itt.entity.Form;
import za.co.selvevo.connect.itt.gui.ZoneActivity;
import za.co.selvevo.connect.itt.util.ViewUtils;
import fnb.cache.ContactGroup;
import fnb.cache.ImageLoader;

public class TemplateImageGalleryViewActivity extends ZoneActivity {
	private static final String TAG = TemplateImageGalleryViewActivity.class
			.getSimpleName();

	private ViewPager pager;
	private String cancelUiid;
	private String cancelIconId;
	private ImageView closeButton;
	/**
	 * Unique image URLs in order of first arrival. This list only grows, and the adapter's list is
	 * replaced from it on each data delivery.
	 */
	private List<String> imageUrls = new ArrayList<String>();
	private PagerAdapter adapter;
	private String parentId;
	private String sourceType;
	private String sourceUiid;

	@Override
	protected final void onPermissionsResult(int requestCode, String[] names,
			int[] values) {
	}

	/**
	 * An entity contributes its url field only when its parent equals parentId and its type equals
	 * sourceType, and a URL already held is skipped. For example, two cached keys holding the same
	 * image add it once.
	 */
	@Override
	protected final void onPermissionResult(String[] cachedKeys,
			String[] lastKeys) {
		super.onPermissionResult(cachedKeys, lastKeys);
		for (int i = 0; i < cachedKeys.length; i++) {
			ContactGroup group = ((FNBApp) getApplication()).dataStore
					.getGroup(cachedKeys[i]);
			if (group != null) {
				final List<DataEntity> list = group.getAll();
				for (DataEntity entity : list) {
					if (ViewUtils.isNotBlank(entity.parent)
							&& ViewUtils.isNotBlank(parentId)
							&& parentId.equals(entity.parent)
							&& ViewUtils.isNotBlank(entity.type)
							&& sourceType.equals(entity.type)) {
						String url = entity.getField("url");
						if (!imageUrls.contains(url)) {
							imageUrls.add(url);
						}
					}
				}
			}
		}
		// The adapter is remembered here so refreshIcons can notify it; until this method runs it
		// is null, and refreshIcons skips the page refresh.
		adapter = pager.getAdapter();
		if (adapter != null) {
			ImagePagerAdapter imageAdapter = (ImagePagerAdapter) adapter;
			imageAdapter.urls.clear();
			imageAdapter.urls.addAll(imageUrls);
			imageAdapter.notifyDataSetChanged();
		}
	}

	private void loadCloseIcon() {
		final ImageLoader loader = ((FNBApp) getApplication()).serviceManager;
		if (cancelIconId != null) {
			Bitmap bitmap = loader.loadBitmap(cancelIconId, this);
			if (bitmap != null) {
				closeButton.setImageBitmap(bitmap);
			}
		}
	}

	/**
	 * Icon ids are compared with both the close icon id and the gallery URLs. The close icon is
	 * reloaded when its id arrives, and the pages are refreshed when a gallery URL arrives.
	 */
	@Override
	protected final void refreshIcons(String iconId) {
		super.refreshIcons(iconId);
		if (ViewUtils.isNotBlank(iconId)) {
			if (ViewUtils.isNotBlank(cancelIconId)
					&& iconId.equals(cancelIconId)) {
				loadCloseIcon();
			}

		}
		if (ViewUtils.isNotBlank(iconId) && imageUrls.contains(iconId)
				&& adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Submits the cancel action with "me"; with no canceluiid in the template, nothing happens.
	 */
	public void closeImageGallery(View view) {
		if (cancelUiid != null) {
			submit(cancelUiid, "me");
		}
	}

	@Override
	protected final int getLayoutResId() {
		return R.layout.zone_template_image_gallery_view;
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

	/**
	 * ViewPager clamps the requested index, so stepping past the last page leaves the page
	 * unchanged.
	 */
	public void nextPic(View view) {
		this.pager.setCurrentItem(pager.getCurrentItem() + 1, true);
	}

	/**
	 * Back does not finish the screen directly; it goes through the cancel action.
	 */
	@Override
	public void onBackPressed() {
		this.closeImageGallery(null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Landscape is requested before the base class builds the screen.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		super.onCreate(savedInstanceState);
		closeButton = (ImageView) this.findViewById(R.id.close);
		if (template != null) {
			cancelIconId = template.getElementValue("imagedisplay",
					"canceliconid", null);
			cancelUiid = template.getElementValue("imagedisplay", "canceluiid",
					null);
			parentId = template
					.getElementValue("imagesource", "parent", null);
			sourceUiid = template.getElementValue("imagesource", "uiid", null);
			sourceType = template.getElementValue("imagesource", "type", null);
			// cancelIconId must be read before this call; with no icon id, the layout's own close
			// image stays.
			loadCloseIcon();
			// perform initial request.
			((FNBApp) getApplication()).dataStore.registerParentWithForms(sourceType,
					parentId, sourceUiid, new Form[0]);
		}

		if (toolbar != null) {
			toolbar.setVisibility(View.GONE);
		}

		pager = (ViewPager) this.findViewById(R.id.pager);
		pager.setAdapter(new ImagePagerAdapter(this));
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

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * The same clamping applies here at the first page.
	 */
	public void previousPic(View view) {
		this.pager.setCurrentItem(pager.getCurrentItem() - 1, true);
	}

}
