package apps.base.third.photoalbum;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.util.ArrayList;

/**
 * 相册
 * Opens the system album; a picked photo comes back with RESULT_OK, its Uri as the data and its
 * file path in the "select_result" list (the key the image selector results use in
 * AppsRootActivity). Nothing picked answers RESULT_CANCELED.
 */
public class PhotoAlbumActivity extends Activity {

	private static final int REQUEST_ALBUM = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			try {
				startActivityForResult(intent, REQUEST_ALBUM);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
				setResult(RESULT_CANCELED);
				finish();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_ALBUM) {
			if (resultCode == RESULT_OK && data != null && data.getData() != null) {
				Uri uri = data.getData();
				ArrayList<String> selectResult = new ArrayList<String>();
				String path = getPath(uri);
				if (path != null) {
					selectResult.add(path);
				}
				Intent result = new Intent();
				result.setData(uri);
				result.putStringArrayListExtra("select_result", selectResult);
				setResult(RESULT_OK, result);
			} else {
				setResult(RESULT_CANCELED);
			}
			finish();
		}
	}

	/**
	 * A file Uri is its own path; a content Uri is looked up in the media store.
	 */
	private String getPath(Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return path;
	}
}
