package apps.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片与存储路径. Paths are built under the app's own files folders, so no storage permission
 * is needed.
 */
public class AppsImageFactory {
	
	private static AppsImageFactory instance = null;
	
	private AppsImageFactory() {}
	
	public static synchronized AppsImageFactory getInstance() {
		if (instance == null) {
			instance = new AppsImageFactory();
		}
		return instance;
	}
	
	public Bitmap getBitmap(Context context, int resId) {
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}
	
	@SuppressWarnings("deprecation")
	public Drawable getDrawable(Context context, int resId) {
		return context.getResources().getDrawable(resId);
	}
	
	/**
	 * The path of subPath inside the app's internal files folder. Nothing is created, since
	 * callers pass folders as well as file paths.
	 */
	public String getStoragePath(Context context, String subPath) {
		return context.getFilesDir().getAbsolutePath() + "/" + subPath;
	}
	
	/**
	 * The folder subPath inside the app's external files folder (the internal one when there is
	 * no external storage), created if missing.
	 */
	public String getSDCardStoragePath(Context context, String subPath) {
		File root = context.getExternalFilesDir(null);
		if (root == null) {
			root = context.getFilesDir();
		}
		File folder = new File(root, subPath);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		return folder.getAbsolutePath();
	}
	
	/**
	 * Reads the copy of imageURL that AppsImageLoader keeps in folderName, or null when there is
	 * none.
	 */
	public Bitmap getImageFromLocal(Context context, String imageURL, String folderName) {
		if (AppsCommonUtil.stringIsEmpty(imageURL)) {
			return null;
		}
		String path = getStoragePath(context, context.getPackageName() + "/" + folderName);
		File file = new File(path + "/" + AppsImageLoader.getImageURLName(imageURL));
		if (!file.exists()) {
			return null;
		}
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}
	
	/**
	 * Saves the bitmap as a JPEG named fileName in the image cache folder and returns its path,
	 * or null when it could not be written.
	 */
	public String saveBitmap(Context context, Bitmap bitmap, String fileName) {
		if (bitmap == null) {
			return null;
		}
		File folder = new File(getStoragePath(context, context.getPackageName() + "/cachedImages"));
		if (!folder.exists()) {
			folder.mkdirs();
		}
		File file = new File(folder, fileName);
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return file.getAbsolutePath();
	}
}
