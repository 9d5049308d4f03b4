/*
 * Captures a photo or video with the device camera, as chosen by the template's upload mediatype,
 * and uploads it. startCapture creates a temp file from MediaCache, records it in outputFilePath
 * and outputUri, and launches the capture Intent with request code 0. onActivityResult then reads
 * the same two fields. It copies non-image media from the returned Uri, sends images through
 * CropImageActivity with request code 1, or compresses them and calls uploadMedia. Both fields and
 * the template are saved and restored across recreation, and a cancel, failed copy or denied
 * storage permission ends in submitCancel.
 */
package za.co.selvevo.connect.itt.gui.templates;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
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

public final class TemplateCameraViewActivity extends ZoneActivity {

	private static final String TAG = TemplateCameraViewActivity.class.getSimpleName();
	/**
	 * Uri of the temp file given to the camera; its path is read in onActivityResult to find the
	 * captured image.
	 */
	private Uri outputUri;
	private String outputFilePath;

	@Override
	protected final int getLayoutResId() { return R.layout.zone_template_camera_view; }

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
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// outputFilePath is set by startCapture before the camera opens, and is restored
		// from saved state if the process was recreated. It points at the same temp file as
		// outputUri.
		File outputFile = new File(outputFilePath);
		// Limits are re-read on each result: by default images fit within 1024x768 and are
		// compressed with ratio 0.5, and a non-numeric template value throws NumberFormatException
		// here.
		int maxWidth = Integer.parseInt(template.getElementValue("upload", "maxwidth", "1024"));
		int maxHeight = Integer.parseInt(template.getElementValue("upload", "maxheight", "768"));
		double compressionRatio = Double.parseDouble(template.getElementValue("upload", "compressionratio", "0.5"));

		switch (requestCode) {
		case 0:
			if (resultCode == Activity.RESULT_OK) {
				// When the temp file has no content and the template does not ask for images only,
				// the result is treated as non-image media whose Uri comes back in data; the video
				// capture Intent, for example, carries no EXTRA_OUTPUT.
				if (!BitmapUtils.hasContent(this, outputUri.getPath()) && MediaType.typeOf(template.getElementValue("upload", "mediatype", "")) != MediaType.TYPE_IMAGE) {
					
					Uri uri = null;
					
					if (data != null && data.getData() != null) {
						uri = data.getData();
						
						// The copy into outputFile is handed to CopyUriToFileTask; when data holds
						// no Uri, nothing further happens on this path.
						CopyUriToFileTask task = new CopyUriToFileTask(this, uri, outputFile);
						task.execute();
					}
					
				} else {
					
					// startCapture leaves out EXTRA_OUTPUT for this device, so the photo
					// arrives only as a Uri. Copying it into outputFile fills outputUri's path
					// before that path is read below.
					if (isBuggySamsungDevice() && data != null && data.getData() != null) {
						// A failed copy cancels the flow and skips both cropping and upload.
						if (!copyUriToFile(outputFile, data.getData())) {
							submitCancel();
							break;
						}
					}
					
					// Cropping runs only for the exact value "true"; the crop screen reads from
					// outputUri's path and writes to outputFile, which startCapture made the same
					// temp file.
					if ("true".equals(template.getElementValue("upload", "crop", ""))) {
						Intent i = new Intent(this, CropImageActivity.class);
						i.putExtra("output", outputFile.getAbsolutePath());
						i.putExtra("image-path", outputUri.getPath());
						i.putExtra("scale", true);
						
						String aspectX = template.getElementValue("upload", "aspectx", "");
						String aspectY = template.getElementValue("upload", "aspecty", "");
						
						// Blank aspect values default to 1, so aspectx "4" with no aspecty gives a
						// 4:1 crop; a non-numeric value throws when parsed below.
						if (ViewUtils.isBlankOrNull(aspectX)) {
							aspectX = "1";
						}
						
						if (ViewUtils.isBlankOrNull(aspectY)) {
							aspectY = "1";
						}
						
						i.putExtra("aspectX", Integer.parseInt(aspectX));
						i.putExtra("aspectY", Integer.parseInt(aspectY));
						startActivityForResult(i, 1);
					} else {
						// Without cropping, the image is decoded from the temp path, scaled and
						// compressed back into outputFile, then uploaded as .jpg; a null bitmap
						// ends here with neither upload nor cancel.
						Bitmap bmp = BitmapUtils.decodeSampled(this, outputUri.getPath());
						if (bmp != null) {
							BitmapUtils.compressAndSave(bmp, outputFile, compressionRatio, maxWidth, maxHeight);
							uploadMedia(outputFile, "image", ".jpg");
						}
					}
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
				submitCancel();
			}
			break;
		case 1:
			if (resultCode == Activity.RESULT_OK) {
				// The crop result carries the saved image's Uri as the Intent's action string; it
				// is loaded through MediaStore, recompressed into outputFile and uploaded, and a
				// read failure cancels.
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
		
		// Capture starts only on a fresh launch, directly or after permission is granted in
		// onPermissionsResult, so recreation does not open the camera a second time.
		if (savedInstanceState != null) {
			// The capture or permission prompt was already started before recreation.
		} else if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(3, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE });
		} else {
			startCapture();
		}
		
		showProgress();
	}
	
	@Override
	protected final void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Keys here must match those written in onSaveInstanceState, and each is restored only
		// when present.
		if (savedInstanceState.containsKey("template"))
			template = savedInstanceState.getParcelable("template");
		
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
		
		if (template != null)
			outState.putParcelable("template", template);
		
		if (outputUri != null)
			outState.putString("outputUri", outputUri.toString());
		
		if (outputFilePath != null) {
			outState.putString("outputFilePath", outputFilePath);
		}
		
	}
	
	void uploadMedia(File outputFile, String mediaType, String fileExtension) {
		
		// With no maxsize in the template the limit is Long.MAX_VALUE, so no file is rejected; an
		// oversized file is not uploaded and is reported only when maxsizeuiid is set.
		long maxSize = Long.parseLong(template.getElementValue("upload", "maxsize", String.valueOf(Long.MAX_VALUE)));
		String maxSizeUiid = template.getElementValue("upload", "maxsizeuiid", "");
	
		if (outputFile.length() > maxSize) {
			if (!ViewUtils.isBlankOrNull(maxSizeUiid)) {
				submit(maxSizeUiid, template.getElementValue("upload", "parent", ""));
			}
		} else {
			MediaManager mediaManager = ((FNBApp)getApplication()).mediaUploader;
			
			String key = template.getElementValue("upload", "key", "");
			String acceptUiid = template.getElementValue("accept", "uiid", "");
			String acceptParent = template.getElementValue("accept", "parent", "");
			String ip = template.getElementValue("upload", "ip", "");
			int port = Integer.parseInt(template.getElementValue("upload", "port", "-1"));
			String parent = template.getElementValue("upload", "parent", "");
			String completedUiid = template.getElementValue("upload", "completeduiid", "");
			String completedRequest = template.getElementValue("upload", "completedrequest", "");
			String errorUiid = template.getElementValue("upload", "erroruiid", "");
			String errorRequest = template.getElementValue("upload", "errorrequest", "");

			// The extension is appended to the template key, so key "doc" with ".jpg" becomes
			// "doc.jpg", used as both the cache entry name and the upload key; a missing port
			// above becomes -1.
			key += fileExtension;

			// The file is copied into the media cache and thumbnailed there before streaming, so
			// the upload reads the cached copy rather than the temp file.
			MediaCache cache = mediaManager.getCache(this);
			cache.copyIntoCache(outputFile, key);
			File cacheFile = cache.getCacheFile(key);

			if ("image".equals(mediaType)) {
				cache.cacheImageThumbnail(this, cacheFile, key);
			} else if ("video".equals(mediaType)) {
				cache.cacheVideoThumbnail(this, cacheFile, key);
			}
			
			mediaManager.startStreamTask(this, cacheFile, acceptUiid, key, ip, port, parent, acceptParent, completedUiid, completedRequest, errorUiid, errorRequest, mediaType, null);
		}
	}
	
	boolean copyUriToFile(File file, Uri uri) {
		// Copies the Uri's content in 1 KB chunks into file, overwriting it; returns true only
		// when the copy and both closes finish without IOException, and on failure closes whatever
		// was opened and returns false.
		boolean success = false;
		FileInputStream in = null;
		FileOutputStream out = null;
		try {
		    in = getContentResolver().openAssetFileDescriptor(uri, "r").createInputStream();
		    out = new FileOutputStream(file);
		    
		    // Transfer bytes from in to out
		    byte[] buf = new byte[1024];
		    int len;
		    while ((len = in.read(buf)) > 0) {
		        out.write(buf, 0, len);
		    }
		    in.close();
		    out.close();
		    success = true;
		    
		} catch (IOException e) {
			try { if (in != null) in.close(); } catch (IOException ignored) {}
			try { if (out != null) out.close(); } catch (IOException ignored) {}
			
		}
		
		return success;
	}
	
	private void startCapture() {
	
		try {
			// Image capture writes to the temp file through EXTRA_OUTPUT except on the device
			// matched by isBuggySamsungDevice; video capture gets no EXTRA_OUTPUT, so its Uri
			// arrives in data; any other type opens a chooser led by the image Intent with the
			// video Intent as an extra choice.
			int mediaType = MediaType.typeOf(template.getElementValue("upload", "mediatype", ""));
			
			switch(mediaType) {
			case MediaType.TYPE_IMAGE:
			{
				Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				((FNBApp)getApplication()).mediaUploader.getCache(this);
				// Each branch points outputFilePath and outputUri at the same new temp file before
				// launching, and onActivityResult relies on both.
				File outputFile = MediaCache.tempFile(); // Temporary output file
				outputFilePath = outputFile.getAbsolutePath();
				outputUri = Uri.fromFile(outputFile);
				if (!isBuggySamsungDevice()) {
					i.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
				}
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(i, 0);
			}
			break;
			case MediaType.TYPE_VIDEO:
			{
				Intent i = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
				((FNBApp)getApplication()).mediaUploader.getCache(this);
				File outputFile = MediaCache.tempFile(); // Temporary output file
				outputFilePath = outputFile.getAbsolutePath();
				outputUri = Uri.fromFile(outputFile);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(i, 0);
			}
			break;
			default:
			{
				((FNBApp)getApplication()).mediaUploader.getCache(this);
				File outputFile = MediaCache.tempFile(); // Temporary output file
				outputFilePath = outputFile.getAbsolutePath();
				outputUri = Uri.fromFile(outputFile);

				Intent captureImageIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				Intent captureVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);

				captureImageIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
				
				captureImageIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				captureVideoIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				Intent chooserIntent = Intent.createChooser(captureImageIntent, "Complete action using");
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { captureVideoIntent });
				chooserIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(chooserIntent, 0);
			}
			break;
			}

		} catch (Exception ex) {
			// Any exception while building or launching the Intent, such as no app handling it,
			// cancels.
			submitCancel();
			
		}
	}
	
	void submitCancel() {
		// Missing cancel attributes default to empty strings, which are passed to submit as they
		// are.
		String parentUiid = template.getElementValue("cancel", "parent", "");
		String uiid = template.getElementValue("cancel", "uiid", "");
		
		submit(uiid, parentUiid);
	}
	
	private static boolean isBuggySamsungDevice() {
		// Matches only when manufacturer, model and release string all equal these exact values.
		return (Build.MANUFACTURER.equals("samsung") && Build.MODEL.equals("GT-I8190") && Build.VERSION.RELEASE.equals("4.1.1"));
	}

	@Override
	protected final void onPermissionsResult(int permissionRequestCode,
			String[] permissions, int[] grantResults) {
		// Code 3 matches the request made in onCreate; an empty grantResults, as on an interrupted
		// request, counts as a denial.
		switch (permissionRequestCode) {
			case 3: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					startCapture();
				} else {
					submitCancel();
				}
				break;
			}
		}
	}
	
}
