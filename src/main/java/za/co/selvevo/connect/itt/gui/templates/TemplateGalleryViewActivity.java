/*
 * Lets the user pick an image or video from local media, as allowed by the template's upload
 * mediatype, and uploads it. startPicker creates a temp file, stores it in outputFilePath and
 * outputUri and launches ACTION_PICK with request code 0. onActivityResult resolves the picked
 * item to a file path through the MediaStore DATA column. Images are then cropped or compressed
 * before uploadMedia, and other media are copied into the temp file with CopyPathToFileTask. Both
 * fields are saved across recreation, and cancellation, a failed lookup or denied storage
 * permission ends in submitCancel.
 */
package za.co.selvevo.connect.itt.gui.templates;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import za.co.selvevo.connect.session.FNBApp;
import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.gui.ZoneActivity;
import za.co.selvevo.connect.itt.gui.util.cropimage.CropImageActivity;
import za.co.selvevo.connect.itt.net.util.media.BitmapUtils;
import za.co.selvevo.connect.itt.net.util.media.MediaCache;
import za.co.selvevo.connect.itt.net.util.media.MediaManager;
import za.co.selvevo.connect.itt.net.util.media.MediaType;
import za.co.selvevo.connect.itt.util.ViewUtils;

public final class TemplateGalleryViewActivity extends ZoneActivity {

	private static final String TAG = TemplateGalleryViewActivity.class.getSimpleName();

	/**
	 * Temp file Uri set by startPicker and replaced by any Uri the picker returns; it is the Uri
	 * queried for the file path.
	 */
	private Uri outputUri;
	private String outputFilePath;

	@Override
	protected final int getLayoutResId() { return R.layout.zone_template_gallery_view; }

	@Override
	protected final boolean shouldKeepMenu() {
		return false;
	}

	@Override
	protected final ZoneActivity getBaseActivity() {
		return this;
	}

	@Override
	protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		File outputFile = new File(outputFilePath);
		// Image limits default to 1024x768 and compression ratio 0.5; non-numeric template values
		// throw NumberFormatException.
		int maxWidth = Integer.parseInt(template.getElementValue("upload", "maxwidth", "1024"));
		int maxHeight = Integer.parseInt(template.getElementValue("upload", "maxheight", "768"));
		double compressionRatio = Double.parseDouble(template.getElementValue("upload", "compressionratio", "0.5"));

		switch (requestCode) {
		case 0:
			if (resultCode == Activity.RESULT_OK) {

				// A Uri returned by the picker replaces outputUri. Without one, the temp file Uri
				// set in startPicker is queried instead.
				if (data != null) {
					Uri uri = data.getData();
					if (uri != null) {
						outputUri = uri;
					}
				}

				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				// The DATA column gives the item's file path; a null cursor cancels the flow.
				Cursor cursor = getContentResolver().query(outputUri, filePathColumn, null, null, null);

				if (cursor != null) {
					// Only the first row is read, and the cursor is closed before any further
					// work.
					cursor.moveToFirst();

					final int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					final String outputUriPath = cursor.getString(columnIndex);
					cursor.close();

					// The MIME type picks the branch: null falls back to checking the file for
					// content, a type containing "image" is an image, one containing "video" is
					// not, and any other type, such as "application/pdf", is treated as an image.
					String mimeType = BitmapUtils.getMimeType(this, outputUri);

					boolean isImage;
					if (mimeType == null) {
						isImage = BitmapUtils.hasContent(this, outputUriPath);
					} else if (mimeType.contains("image")) {
						isImage = true;
					} else if (mimeType.contains("video")) {
						isImage = false;
					} else {
						isImage = true;
					}

					if (isImage) {

						// Cropping runs only for the exact value "true"; blank aspect values
						// default to 1, giving a 1:1 crop when neither is set, and the crop result
						// returns with request code 1.
						if ("true".equals(template.getElementValue("upload", "crop", ""))) {
							Intent i = new Intent(this, CropImageActivity.class);
							i.putExtra("output", outputFile.getAbsolutePath());
							i.putExtra("image-path", outputUriPath);
							i.putExtra("scale", true);

							String aspectX = template.getElementValue("upload", "aspectx", "");
							String aspectY = template.getElementValue("upload", "aspecty", "");

							if (ViewUtils.isBlankOrNull(aspectX))
								aspectX = "1";

							if (ViewUtils.isBlankOrNull(aspectY))
								aspectY = "1";

							i.putExtra("aspectX", Integer.parseInt(aspectX));
							i.putExtra("aspectY", Integer.parseInt(aspectY));
							startActivityForResult(i, 1);
						} else {
							// Without cropping, the picked file is decoded, scaled and compressed
							// into the temp file and uploaded as .jpg; a null bitmap ends here
							// with neither upload nor cancel.
							final Bitmap bmp = BitmapUtils.decodeSampled(this, outputUriPath);
							if (bmp != null) {
								BitmapUtils.compressAndSave(bmp, outputFile, compressionRatio, maxWidth, maxHeight);
								uploadMedia(outputFile, "image", ".jpg");
							}
						}
					} else {
						// Non-image media is handed to CopyPathToFileTask with its source path and
						// the temp file.
						CopyPathToFileTask task = new CopyPathToFileTask(this, outputUriPath, outputFile);
						task.execute();
					}
				} else {
					submitCancel();
				}

			} else if (resultCode == Activity.RESULT_CANCELED) {
				// Result codes other than OK and CANCELED are ignored.
				submitCancel();
			}
			break;
		case 1:
			if (resultCode == Activity.RESULT_OK) {
				// The crop result carries the image Uri as the Intent's action string; it is
				// loaded, recompressed into outputFile and uploaded, and a read failure cancels.
				Uri uri = Uri.parse(data.getAction());
				try {
					Bitmap bmp = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
					if (bmp != null) {
						BitmapUtils.compressAndSave(bmp, outputFile, compressionRatio, maxWidth, maxHeight);
						uploadMedia(outputFile, "image", ".jpg");
					}
				}
				catch (FileNotFoundException e) {
					submitCancel();

				} catch (IOException e) {
					submitCancel();

				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
				submitCancel();
			}
			break;
		}
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		((FNBApp)getApplication()).mediaUploader.scanMediaNow();

		// Runs on every onCreate, including after recreation; with storage permission granted the
		// picker opens at once, otherwise it opens from onPermissionsResult.
		if (ContextCompat.checkSelfPermission (this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(3, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE });
		} else {
			startPicker();
		}

		showProgress();
	}

	@Override
	protected final void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		if (savedInstanceState.containsKey("outputUri"))
			outputUri = Uri.parse(savedInstanceState.getString("outputUri"));

		if (savedInstanceState.containsKey("outputFilePath")) {
			outputFilePath = savedInstanceState.getString("outputFilePath");
		}

	}

	@Override
	protected final void onResume() {
		super.onResume();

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
	protected final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (outputUri != null)
			outState.putString("outputUri", outputUri.toString());

		if (outputFilePath != null) {
			outState.putString("outputFilePath", outputFilePath);
		}

	}

	void uploadMedia(File outputFile, String mediaType, String fileExtension) {

		// An unset maxsize means Long.MAX_VALUE, so nothing is rejected; an oversized file is
		// reported only when maxsizeuiid is set, and a missing port becomes -1.
		final long maxSize = Long.parseLong(template.getElementValue("upload", "maxsize", String.valueOf(Long.MAX_VALUE)));
		final String maxSizeUiid = template.getElementValue("upload", "maxsizeuiid", "");

		if (outputFile.length() > maxSize) {
			if (!ViewUtils.isBlankOrNull(maxSizeUiid)) {
				submit(maxSizeUiid, template.getElementValue("upload", "parent", ""));
			}
		} else {
			final MediaManager mediaManager = ((FNBApp)getApplication()).mediaUploader;

			final String key = template.getElementValue("upload", "key", "");
			final String acceptUiid = template.getElementValue("accept", "uiid", "");
			final String acceptParent = template.getElementValue("accept", "parent", "");
			final String ip = template.getElementValue("upload", "ip", "");
			final int port = Integer.parseInt(template.getElementValue("upload", "port", "-1"));
			final String parent = template.getElementValue("upload", "parent", "");
			final String completedUiid = template.getElementValue("upload", "completeduiid", "");
			final String completedRequest = template.getElementValue("upload", "completedrequest", "");
			final String errorUiid = template.getElementValue("upload", "erroruiid", "");
			final String errorRequest = template.getElementValue("upload", "errorrequest", "");

			// The extension completes the key, so "photo" with ".jpg" becomes "photo.jpg", the
			// name of both the cache entry and the upload.
			final String fullKey = key + fileExtension;

			// The file is copied into the media cache and thumbnailed there, and the stream task
			// uploads the cached copy.
			MediaCache cache = mediaManager.getCache(this);
			cache.copyIntoCache(outputFile, fullKey);
			File cacheFile = cache.getCacheFile(fullKey);

			if ("image".equals(mediaType)) {
				cache.cacheImageThumbnail(this, cacheFile, fullKey);
			} else if ("video".equals(mediaType)) {
				cache.cacheVideoThumbnail(this, cacheFile, fullKey);
			}

			mediaManager.startStreamTask( this, cacheFile, acceptUiid, fullKey, ip, port, parent, acceptParent, completedUiid, completedRequest, errorUiid, errorRequest, mediaType, null);
		}
	}

	private void startPicker() {

		int mediaType = MediaType.typeOf(template.getElementValue("upload", "mediatype", ""));

		Intent intent = new Intent(Intent.ACTION_PICK);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
		}

		switch(mediaType) {
		case MediaType.TYPE_IMAGE:
			intent.setType("image/*");
			break;
		case MediaType.TYPE_VIDEO:
			intent.setType("video/*");
			break;
		default:
			intent.setType("image/* video/*");
			break;
		}

		((FNBApp)getApplication()).mediaUploader.getCache(this);
		// The temp file is both the EXTRA_OUTPUT target and the destination for processed media in
		// onActivityResult.
		File outputFile = MediaCache.tempFile(); // Temporary output file
		outputFilePath = outputFile.getAbsolutePath();
		outputUri = Uri.fromFile(outputFile);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);

		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, 0);
	}

	void submitCancel() {
		// Missing cancel attributes become empty strings passed to submit.
		String parentUiid = template.getElementValue("cancel", "parent", "");
		String uiid = template.getElementValue("cancel", "uiid", "");

		submit(uiid, parentUiid);
	}

	@Override
	protected final void onPermissionsResult(int permissionRequestCode,
											 String[] permissions, int[] grantResults) {
		// Code 3 matches the request in onCreate; an empty grantResults counts as a denial, which
		// shows a toast before cancelling.
		switch (permissionRequestCode) {
			case 3: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					startPicker();
				} else {
					Toast.makeText(this, "You will not be able to pick media without storage permissions", Toast.LENGTH_LONG).show();
					submitCancel();
				}
				break;
			}
		}
	}
}
