/*
 * Static helpers that load, crop, scale and save bitmaps. decodeSampled reads an image twice: once
 * for its bounds, then again with a power-of-two sample size. hasContent uses it to test whether a
 * file decodes. centerCropScale feeds saveRoundedThumbnail, which writes a rounded-corner PNG,
 * while compressAndSave fits a bitmap within bounds and writes a JPEG. I/O failures are swallowed,
 * leaving a null result or no file.
 */
package za.co.selvevo.connect.itt.net.util.media;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Class containing static helper methods for bitmap operations.
 */
public final class BitmapUtils {

	private static final String TAG = BitmapUtils.class.getSimpleName();

	/**
	 * Returns null when the file cannot be opened or read. The stream is opened twice because the
	 * bounds-only pass consumes it and only fills outWidth and outHeight.
	 */
	public static Bitmap decodeSampled(final Context context, final String fileUrl) {
		Bitmap b = null;
		InputStream in = null;
		final Uri imageUri = Uri.fromFile(new File(fileUrl));

		try {
			int IMAGE_MAX_SIZE = 1024;

			final ContentResolver resolver = context.getContentResolver();
			in = resolver.openInputStream(imageUri);

			// Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(in, null, o);
			in.close();

			int scale = 1;
			// The sample size is 2 raised to round(log2(longest side / 1024)). For example, 3000
			// px gives about 1.55, which rounds to 2, so the scale is 4 and the result is about
			// 750 px. At 1400 px the log rounds to 0, so the result can exceed 1024.
			if (o.outHeight > IMAGE_MAX_SIZE || o.outWidth > IMAGE_MAX_SIZE) {
				scale = (int) Math.pow(
						2,
						(int) Math.round(Math.log(IMAGE_MAX_SIZE / (double) Math.max(o.outHeight, o.outWidth))
								/ Math.log(0.5)));
			}

			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			in = resolver.openInputStream(imageUri);
			b = BitmapFactory.decodeStream(in, null, o2);
			in.close();
		} catch (FileNotFoundException e) {

		} catch (IOException e) {

		}

		return b;
	}

	/**
	 * Returns a bitmap of exactly targetWidth by targetHeight, or null for null or zero-sized
	 * input. Squares larger than the target on both sides, or narrower than targetWidth, are
	 * scaled directly. Every other shape is first cropped to its centred largest square, so a
	 * non-square target stretches that square.
	 */
	public static Bitmap centerCropScale(Bitmap bitmap, final int targetWidth, final int targetHeight) {
		if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
			bitmap = null;
		} else if (bitmap.getWidth() > targetWidth && bitmap.getHeight() > targetHeight
				&& bitmap.getWidth() == bitmap.getHeight()) {
			// bitmap is the same aspect ratio
			bitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, false);

		} else if (bitmap.getWidth() == bitmap.getHeight() && bitmap.getWidth() < targetWidth) {
			// already square, so just resize
			bitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, false);
		} else {
			int sourceWidth = bitmap.getWidth();
			int sourceHeight = bitmap.getHeight();

			int x = 0;
			int y = 0;
			int dimen;

			// crop to max square dimen
			if (sourceWidth > sourceHeight) {
				dimen = sourceHeight;
				// For example, 400x300 gives dimen 300 and x 50, trimming 50 px from each side.
				x = (sourceWidth - sourceHeight) / 2;
			} else if (sourceHeight > sourceWidth) {
				dimen = sourceWidth;
				y = (sourceHeight - sourceWidth) / 2;
			} else {
				// Reached by squares the earlier branches skip, such as one exactly targetWidth
				// wide. y stays 0, so the crop keeps the whole image.
				dimen = sourceWidth;
				y = (sourceHeight - sourceWidth) / 2;
			}

			bitmap = Bitmap.createBitmap(bitmap, x, y, dimen, dimen, null, false);
			bitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, false);
		}

		return bitmap;
	}

	public static String getMimeType(final Context context, final Uri uri) {
		final ContentResolver cR = context.getContentResolver();
		return cR.getType(uri);
	}

	/**
	 * Draws the cropped bitmap through a clamped shader as a rounded rectangle on a transparent
	 * ARGB_8888 canvas, leaving the corners transparent. It saves as PNG so that alpha survives.
	 */
	public static void saveRoundedThumbnail(final Context context, Bitmap srcBitmap, final File outputFile,
			final int targetWidth, final int targetHeight) {
		Bitmap dstBitmap = srcBitmap;

		// crop and scale for thumbnail
		dstBitmap = centerCropScale(dstBitmap, targetWidth, targetHeight);

		// relative to the width, it's aprox a 5% radius dimen
		final int radiusDP = targetWidth * 5 / 100;

		final Bitmap output = Bitmap.createBitmap(dstBitmap.getWidth(), dstBitmap.getHeight(), Bitmap.Config.ARGB_8888);

		final BitmapShader oShader = new BitmapShader(dstBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

		final RectF rectF = new RectF(0, 0, dstBitmap.getWidth(), dstBitmap.getHeight());

		final Canvas canvas = new Canvas(output);

		final Paint paint = new Paint();

		paint.setAntiAlias(true);
		paint.setShader(oShader);

		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wmgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		wmgr.getDefaultDisplay().getMetrics(metrics);

		// The radius is 5% of targetWidth in dp, converted to pixels by the display density. Width
		// 200 at density 2.0 gives 10 dp, or 20 px.
		int radius = (int) (radiusDP * metrics.density);

		canvas.drawRoundRect(rectF, radius, radius, paint);

		// now save the output to disk
		FileOutputStream fo = null;
		try {
			final ByteArrayOutputStream stream = new ByteArrayOutputStream();

			output.compress(Bitmap.CompressFormat.PNG, 100, stream);

			outputFile.createNewFile();

			fo = new FileOutputStream(outputFile);
			fo.write(stream.toByteArray());
			fo.close();
		} catch (final Exception e) {
		} finally {
			closeQuietly(fo);
		}
	}

	/**
	 * Bitmaps larger than the bounds are shrunk keeping their aspect ratio, and the rest are
	 * written unscaled. qualityPercentage is a fraction, so 0.85 becomes JPEG quality 85.
	 */
	public static void compressAndSave(Bitmap dstBitmap, final File outputFile, final double qualityPercentage,
			final int maxWidth, final int maxHeight) {
		// compress the bitmap if necessary
		if (dstBitmap == null || dstBitmap.getWidth() == 0 || dstBitmap.getHeight() == 0) {
			dstBitmap = null;
		} else if (dstBitmap.getHeight() > maxHeight || dstBitmap.getWidth() > maxWidth) {
			// == bitmap resize

			float scaleRatio = 1;
			if (dstBitmap.getWidth() > maxWidth && dstBitmap.getHeight() > maxHeight
					&& dstBitmap.getWidth() == dstBitmap.getHeight()) {
				// bitmap is the same aspect ratio
				dstBitmap = Bitmap.createScaledBitmap(dstBitmap, maxWidth, maxHeight, false);

			} else {

				int sourceWidth = dstBitmap.getWidth();
				int sourceHeight = dstBitmap.getHeight();

				// Taking the smaller ratio makes both sides fit: 2000x1000 into 800x800 gives
				// min(0.4, 0.8) = 0.4, producing 800x400.
				scaleRatio = Math.min((float) maxWidth / sourceWidth, (float) maxHeight / sourceHeight);

				final Matrix matrix = new Matrix();
				matrix.postScale(scaleRatio, scaleRatio);

				dstBitmap = Bitmap.createBitmap(dstBitmap, 0, 0, sourceWidth, sourceHeight, matrix, false);
			}
		}

		// now save the output to disk
		FileOutputStream fo = null;
		try {
			final ByteArrayOutputStream stream = new ByteArrayOutputStream();

			dstBitmap.compress(Bitmap.CompressFormat.JPEG, (int) (qualityPercentage * 100), stream);

			outputFile.createNewFile();

			fo = new FileOutputStream(outputFile);
			fo.write(stream.toByteArray());
			fo.close();
		} catch (final Exception e) {
		} finally {
			closeQuietly(fo);
		}
	}

	/**
	 * Copies in 1 KB chunks. If an I/O step fails after the destination stream opened, the partial
	 * destination file is deleted. Failures are not reported to the caller.
	 */
	public static void copyFile(final String inputPath, final File destFile) {

		int byteread = 0;

		InputStream inStream = null;
		FileOutputStream fs = null;
		try {
			inStream = new FileInputStream(inputPath); // read the original
														// file

			fs = new FileOutputStream(destFile);

			byte[] buffer = new byte[1024];

			while ((byteread = inStream.read(buffer)) > 0) {
				fs.write(buffer, 0, byteread);
			}

			inStream.close();

			fs.close();
		} catch (IOException e) {
			closeQuietly(fs);
			if (fs != null) {
				destFile.delete();
			}
		} finally {
			closeQuietly(inStream);
			closeQuietly(fs);
		}
	}

	/**
	 * Ignores null and IOException, so it can safely follow an explicit close.
	 */
	private static void closeQuietly(final Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * True when the file decodes to a bitmap, at the cost of a full sampled decode.
	 */
	public static boolean hasContent(final Context context, final String filePath) {
		final Bitmap b = decodeSampled(context, filePath);

		return b != null;
	}
}
