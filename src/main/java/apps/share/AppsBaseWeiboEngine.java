/*
 * Base type for the login and share engines. It holds the engine type code plus the open ID and
 * access token strings, gives no-op defaults for login, exit and user-info calls, and loads a
 * cached image file from app storage as a bitmap.
 */
package apps.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import apps.utility.AppsImageFactory;

import java.io.File;
import java.io.FileInputStream;

public class AppsBaseWeiboEngine {

	public static final int WECHAT_TYPE = 1;
	public static final int TENCENT_TYPE = 2;
	public static final int SINA_TYPE = 3;
	public static final int QQ_TYPE = 4;
	
	/**
	 * Stays -1 until a subclass sets one of the type codes above.
	 */
	private int engineType = -1;
	public String openID = "";
	public String accessToken = "";
	
	public AppsBaseWeiboEngine() {
	}

	public int getEngineType() {
		return engineType;
	}

	public void setEngineType(int type) {
		engineType = type;
	}

	public void doLogin() {
	}
	
	public void exit() {
	}

	public Bitmap getImageFromLocal(Context context, String imageURL, String folderName) {
		Bitmap bitmap = null;
		if (imageURL == null)
			return null;

		String filePath = AppsImageFactory.getInstance().getStoragePath(context, context.getPackageName() + "/" + folderName);
		// The file name is the text after the last '/' of imageURL, so 'a/b/c.png' gives 'c.png'.
		// A URL with no '/' uses the whole string, because lastIndexOf returns -1.
		File file = new File(filePath + "/" + imageURL.substring(imageURL.lastIndexOf("/") + 1));
		if (!file.exists()) {
			return bitmap;
		}

		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		// Any read or decode exception is printed and null is returned.
		try {
			FileInputStream fis = new FileInputStream(file);
			bitmap = BitmapFactory.decodeStream(fis, null, opt);
			fis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	public void getUserInfo(AppsWeiboEngine.AppsLoginEngineListener listener) {
	}
	
	public String getOpenID(AppsWeiboEngine.AppsLoginEngineListener listener, Context context) {
		return openID;
	}
}
