/*
 * Lets the user crop an image given by file path in the intent extras. onCreate decodes a
 * downsampled bitmap, shows it in CropImageView and starts a LoadingTask with a progress display.
 * Pressing save runs onSaveClicked, which cuts out the highlighted rectangle, optionally clears
 * pixels outside a circle, and fits the result to outputX by outputY. It then either returns the
 * bitmap inline as "data" or passes it to SaveImageTask, which reaches saveOutput to write it to
 * outputUri. Rotate, discard and save buttons each get their own listener.
 */
package za.co.selvevo.connect.itt.gui.util.cropimage;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import za.co.selvevo.connect.session.R;

public class CropImageActivity extends MonitoredActivity {

	/**
	 * saving guards against a second save while one is already in progress.
	 */
	boolean circleCropped, saving;
	CropModel cropHighlight;
	int aspectX, aspectY, outputX, outputY;
	boolean scale;
	CropImageView cropImageView;
	ContentResolver resolver;
	Bitmap sourceBitmap;
	private String imagePath;
	Bitmap.CompressFormat outputFormat = Bitmap.CompressFormat.JPEG;
	Uri outputUri = null;
	boolean circleCrop = false;
	/**
	 * Created on the thread that builds the activity and passed to runWithProgress.
	 */
	final Handler handler = new Handler();
	boolean scaleUpIfNeeded = true;
	boolean scaleUp = true;
	private final CropResultListener resultListener = new CropResultListener();

	private static int getFreeStorageMb() {
		int mb = -2;
		try {
			String sdcard = Environment.getExternalStorageDirectory().toString();
			StatFs sdCardStats = new StatFs(sdcard);
			// Returns -2 only when the storage query throws. Otherwise it is the available bytes
			// divided by 400000 and truncated, so 4,000,000 bytes gives 10.
			mb = (int) ((float) sdCardStats.getAvailableBlocks() * sdCardStats.getBlockSize() / (400 * 1000f));
		} catch (Exception e) {
		}
		return mb;
	}

	Runnable loadRunnable = new DefaultCropTask(this);

	private static Uri pathToUri(final String path) {
		return Uri.fromFile(new File(path));
	}

	// Crops the selected area, scales it to the requested output size and returns or saves it
	static void onSaveClicked(final CropImageActivity activity) {
		Matrix matrix = null;
		// Does nothing if a save is already running or no highlight exists yet.
		if (!activity.saving && activity.cropHighlight != null) {
			activity.saving = true;

			Rect cropRect = activity.cropHighlight.getCropRect();
			int width = cropRect.width();
			int height = cropRect.height();

			// Circle crops need ARGB_8888 so that the cleared corners can be transparent, while
			// RGB_565 has no alpha.
			Bitmap croppedImage = Bitmap.createBitmap(width, height,
					activity.circleCrop ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(croppedImage);
			Rect dstRect = new Rect(0, 0, width, height);
			canvas.drawBitmap(activity.sourceBitmap, cropRect, dstRect, null);

			if (activity.circleCrop) {
				// Clear everything outside the circle
				Canvas circleCanvas = new Canvas(croppedImage);
				Path path = new Path();
				path.addCircle(width / 2.0F, height / 2.0F, width / 2.0F, Path.Direction.CW);
				// DIFFERENCE clipping limits the CLEAR fill to the area outside the circle, whose
				// diameter is the crop width.
				circleCanvas.clipPath(path, Region.Op.DIFFERENCE);
				circleCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
			}

			// Resizing only happens when both output dimensions are non-zero, and the extras
			// default them to 0.
			if (activity.outputX != 0 && activity.outputY != 0) {
				if (activity.scale) {
					Matrix scaler = new Matrix();
					int targetWidth = activity.outputX;
					int targetHeight = activity.outputY;
					boolean scaleUpIfNeeded = activity.scaleUpIfNeeded;
					int deltaX = croppedImage.getWidth() - targetWidth;
					int deltaY = croppedImage.getHeight() - targetHeight;
					Bitmap scaled;
					// If scaling up is disabled and the crop is smaller on either axis, it is
					// centred on a target-sized canvas without enlarging it.
					if (!scaleUpIfNeeded && (deltaX < 0 || deltaY < 0)) {
						// Center the smaller image on the target without scaling it up
						scaled = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
						Canvas scaledCanvas = new Canvas(scaled);
						int deltaXHalf = Math.max(0, deltaX / 2);
						int deltaYHalf = Math.max(0, deltaY / 2);
						Rect src = new Rect(deltaXHalf, deltaYHalf, Math.min(targetWidth, croppedImage.getWidth()) + deltaXHalf,
								Math.min(targetHeight, croppedImage.getHeight()) + deltaYHalf);
						int dstX = (targetWidth - src.width()) / 2;
						int dstY = (targetHeight - src.height()) / 2;
						scaledCanvas.drawBitmap(croppedImage, src, new Rect(dstX, dstY, targetWidth - dstX, targetHeight - dstY), null);
					} else {
						float bitmapWidth = croppedImage.getWidth();
						float bitmapHeight = croppedImage.getHeight();
						// Scales so that the shorter relative side matches the target and then
						// trims the overflow evenly. For example, an 800x400 crop with a 200x200
						// target has ratio 2 > 1, so factor = 0.5 gives 400x200, cropX = 200, and
						// the bitmap is cut from x = 100.
						if (bitmapWidth / bitmapHeight > (float) targetWidth / targetHeight) {
							float factor = targetHeight / bitmapHeight;
							// Factors from 0.9 to 1.0 inclusive skip rescaling, and the trim below
							// handles the small excess.
							if (factor < 0.9F || factor > 1.0F) {
								scaler.setScale(factor, factor);
								matrix = scaler;
							}
						} else {
							float factor = targetWidth / bitmapWidth;
							if (factor < 0.9F || factor > 1.0F) {
								scaler.setScale(factor, factor);
								matrix = scaler;
							}
						}
						Bitmap source;
						if (matrix != null) {
							source = Bitmap.createBitmap(croppedImage, 0, 0, croppedImage.getWidth(), croppedImage.getHeight(), matrix,
									true);
						} else {
							source = croppedImage;
						}
						int cropX = Math.max(0, source.getWidth() - targetWidth);
						int cropY = Math.max(0, source.getHeight() - targetHeight);
						scaled = Bitmap.createBitmap(source, cropX / 2, cropY / 2, targetWidth, targetHeight);
						// Intermediate bitmaps are recycled as soon as they are replaced, to free
						// memory early.
						if (source != croppedImage) {
							source.recycle();
						}
					}
					if (croppedImage != scaled) {
						croppedImage.recycle();
					}
					croppedImage = scaled;
				} else {
					// Without scaling, the centre of the source region is copied at 1:1. For
					// example, a 300-wide crop into a 200-wide output gives dx = 50, so the source
					// is inset by 50 on each side. A negative dx insets the destination instead.
					Bitmap resized = Bitmap.createBitmap(activity.outputX, activity.outputY, Bitmap.Config.RGB_565);
					Canvas resizedCanvas = new Canvas(resized);
					Rect src = activity.cropHighlight.getCropRect();
					Rect dst = new Rect(0, 0, activity.outputX, activity.outputY);
					int dx = (src.width() - dst.width()) / 2;
					int dy = (src.height() - dst.height()) / 2;
					src.inset(Math.max(0, dx), Math.max(0, dy));
					dst.inset(Math.max(0, -dx), Math.max(0, -dy));
					resizedCanvas.drawBitmap(activity.sourceBitmap, src, dst, null);
					croppedImage.recycle();
					croppedImage = resized;
				}
			}

			final Bundle extras = activity.getIntent().getExtras();
			// Returns the bitmap in the result intent when the caller passed a "data" parcelable
			// or set "return-data". Otherwise the file is written on a background task.
			if (extras != null && (extras.getParcelable("data") != null || extras.getBoolean("return-data"))) {
				Bundle result = new Bundle();
				result.putParcelable("data", croppedImage);
				activity.setResult(RESULT_OK, new Intent().setAction("inline-data").putExtras(result));
				activity.finish();
			} else {
				CropUtils.runWithProgress(activity, "Saving image", new SaveImageTask(activity, croppedImage), activity.handler);
			}
		}
	}

	private Bitmap decodeSampledBitmap(final String imagePath) {

		final int maxSize = 1024;

		InputStream input = null;
		Uri uri = pathToUri(imagePath);
		try {
			input = resolver.openInputStream(uri);

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(input, null, options);
			input.close();

			int scale = 1;
			if (options.outHeight > maxSize || options.outWidth > maxSize) {
				// Picks a power-of-two sample size near log2(largest side / 1024). A 3000-pixel
				// side gives log2(2.93) ≈ 1.55, rounded to 2, so the sample size is 4 and the
				// decode is 750 pixels.
				scale = (int) Math.pow(
						2, 
						(int) Math.round(
								Math.log(maxSize / (double) Math.max(options.outHeight, options.outWidth))
								/ Math.log(0.5)));
			}

			BitmapFactory.Options optionsSampled = new BitmapFactory.Options();
			optionsSampled.inSampleSize = scale;
			// The stream is opened again because the bounds-only pass has already consumed it.
			input  = resolver.openInputStream(uri);
			Bitmap decodedBitmap = BitmapFactory.decodeStream(input, null, optionsSampled);
			input.close();

			return decodedBitmap;

		} catch (final FileNotFoundException e) {}
		catch (final IOException e) {}

		// Failing to open or read the file gives null, and onCreate then finishes the activity.
		return null;

	}

	// Writes the cropped image to the output uri and closes the activity
	static void saveOutput(final CropImageActivity activity, final Bitmap croppedImage) {
		if (activity.outputUri != null) {
			OutputStream outputStream = null;
			boolean saved = false;
			try {
				outputStream = activity.resolver.openOutputStream(activity.outputUri);
				if (outputStream != null) {
					// Quality is 75. RESULT_OK is set only when the write succeeds. With no
					// output uri, no result is set. The bitmap is always recycled.
					saved = croppedImage.compress(activity.outputFormat, 75, outputStream);
				}
			} catch (IOException e) {
			} finally {
				// The stream is closed whether or not compress succeeded.
				CropUtils.closeSilently(outputStream);
			}
			if (saved) {
				Bundle extras = new Bundle();
				// The result intent's action is the output uri as a string.
				activity.setResult(RESULT_OK, new Intent(activity.outputUri.toString()).putExtras(extras));
			}
		}
		croppedImage.recycle();
		activity.finish();
	}

	@Override
	public void onCreate(final Bundle icicle) {

		super.onCreate(icicle);

		resolver = getContentResolver();
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.cropimage);

		cropImageView = (CropImageView) findViewById(R.id.image);

		String storageState = null;
		int freeMemory = getFreeStorageMb();
		// -2 means the storage query failed, so the message reflects the external storage state. A
		// result of 0 or less means there is too little space.
		if (freeMemory == -2) {
			storageState = Environment.getExternalStorageState();
			if (Environment.MEDIA_CHECKING.equals(storageState)) {
				storageState = "Preparing card";
			} else {
				storageState = "No storage card";
			}
		} else if (freeMemory <= 0) {
			storageState = "Not enough space";
		}
		if (storageState != null) {
			Toast.makeText(this, storageState, Toast.LENGTH_SHORT).show();
		}

		final Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// A circle crop forces a 1:1 aspect ratio, although explicit aspectX or aspectY extras
			// below still override it.
			if (extras.getString("circleCrop") != null) {
				circleCrop = true;
				aspectX = 1;
				aspectY = 1;
			}

			// These are the file system pointers to the images we are given
			imagePath = extras.getString("image-path");
			// The output defaults to the input file's uri, so without an "output" extra the saved
			// crop replaces the source image.
			outputUri = pathToUri(imagePath);

			if (extras.getString("output") != null)
				outputUri = pathToUri(extras.getString("output"));

			// Bitmap reading depends on resolver
			sourceBitmap = decodeSampledBitmap(imagePath);

			aspectX = extras.getInt("aspectX", aspectX);
			aspectY = extras.getInt("aspectY", aspectY);
			outputX = extras.getInt("outputX");
			outputY = extras.getInt("outputY");
			scale = extras.getBoolean("scale", true);
			scaleUpIfNeeded = extras.getBoolean("scaleUpIfNeeded", true);
			String outputFormatString = extras.getString("outputFormat");
			if (outputFormatString != null) {
				// The format must match a Bitmap.CompressFormat constant name exactly, because
				// valueOf throws for any other string.
				outputFormat = Bitmap.CompressFormat.valueOf(outputFormatString);
			}
		}

		// This also covers missing extras, since sourceBitmap is then never decoded.
		if (sourceBitmap == null) {
			finish();
			return;
		}

		// Make UI fullscreen.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		findViewById(R.id.discard).setOnClickListener(new DiscardClickListener(this));
		findViewById(R.id.save).setOnClickListener(new SaveClickListener(this));
		findViewById(R.id.rotateLeft).setOnClickListener(new RotateLeftClickListener(this));
		findViewById(R.id.rotateRight).setOnClickListener(new RotateRightClickListener(this));

		// Loading is skipped if finish was requested earlier in this method.
		if (!isFinishing()) {
			cropImageView.setImageBitmapResetBase(sourceBitmap, true);
			CropUtils.runWithProgress(this, "Please wait\u2026", new LoadingTask(this), handler);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The bitmap may already have been recycled, so its state is checked first.
		if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
			sourceBitmap.recycle();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Each pause passes resultListener to the shared CropTaskManager's cancel.
		CropTaskManager.getInstance().cancel(resultListener);
	}
}
