/*
 * Loads an image file scaled down by a whole-number sample factor, then re-encodes it as JPEG at
 * falling quality. The result is decoded again, so the returned bitmap carries that compression.
 */
package apps.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * 图片压缩: sampled down towards 480x800 (either orientation), then JPEG quality lowered until under 100KB.
 */
public class AppsImageCompressUtil {
	
	private static final float MAX_WIDTH = 480f;
	private static final float MAX_HEIGHT = 800f;
	private static final int MAX_KB = 100;

	/**
	 * Returns null when the file can not be decoded.
	 */
	public static Bitmap getimage(String srcPath) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// A bounds-only decode fills outWidth and outHeight without loading any pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, opts);
		int longSide = Math.max(opts.outWidth, opts.outHeight);
		int shortSide = Math.min(opts.outWidth, opts.outHeight);
		// E.g. 3000x4000: 4000/800 gives 5 and 3000/480 gives 6, so the sample size is 6.
		int sampleSize = Math.max((int) (longSide / MAX_HEIGHT), (int) (shortSide / MAX_WIDTH));
		opts.inJustDecodeBounds = false;
		// For images within 480x800 both ratios are 0, so the sample size is raised to 1.
		opts.inSampleSize = Math.max(sampleSize, 1);
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, opts);
		if (bitmap == null) {
			return null;
		}
		return compressImage(bitmap);
	}
	
	private static Bitmap compressImage(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100;
		image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// Quality steps 100, 90, …, 10, so there are at most nine re-encodes, and the loop stops
		// at 10 even if the data is still over the limit.
		while (baos.toByteArray().length / 1024 > MAX_KB && quality > 10) {
			baos.reset();
			quality -= 10;
			image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		Bitmap result = BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()), null, null);
		// If the JPEG bytes fail to decode, the sampled bitmap is returned without compression.
		return result != null ? result : image;
	}
}
