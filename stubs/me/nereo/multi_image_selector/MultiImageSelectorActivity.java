// Stand-in for the MultiImageSelector library's picker screen: lists the image files on the device
// and answers with the chosen paths under "select_result".
package me.nereo.multi_image_selector;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Shows the jpg/png files under the shared Pictures and DCIM folders and the app's own pictures
 * folder, newest first. In single mode a tap answers with that file; in multi mode taps tick up to
 * the maximum count and 完成 answers with the ticked files. 拍照 (when the camera is wanted) takes a
 * photo with the device's camera app and answers with it, saved as a file.
 */
public class MultiImageSelectorActivity extends Activity {

	public static final String EXTRA_SHOW_CAMERA = "show_camera";
	public static final String EXTRA_SELECT_COUNT = "max_select_count";
	public static final String EXTRA_SELECT_MODE = "select_count_mode";
	public static final String EXTRA_DEFAULT_SELECTED_LIST = "default_list";
	public static final String EXTRA_RESULT = "select_result";

	public static final int MODE_SINGLE = 0;
	public static final int MODE_MULTI = 1;

	private static final int REQUEST_CAMERA = 100;

	private final List<File> images = new ArrayList<File>();
	private ListView listView;
	private Button doneButton;
	private int maxCount;
	private int mode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		boolean showCamera = intent.getBooleanExtra(EXTRA_SHOW_CAMERA, true);
		maxCount = intent.getIntExtra(EXTRA_SELECT_COUNT, 9);
		mode = intent.getIntExtra(EXTRA_SELECT_MODE, MODE_MULTI);
		ArrayList<String> origin = intent.getStringArrayListExtra(EXTRA_DEFAULT_SELECTED_LIST);

		findImages();

		int padding = dp(8);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		LinearLayout bar = new LinearLayout(this);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.setPadding(padding, padding, padding, padding);
		TextView title = new TextView(this);
		title.setText("选择图片");
		title.setTextSize(18);
		title.setTextColor(Color.BLACK);
		bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		if (showCamera) {
			Button cameraButton = new Button(this);
			cameraButton.setText("拍照");
			cameraButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openCamera();
				}
			});
			bar.addView(cameraButton);
		}
		if (mode == MODE_MULTI) {
			doneButton = new Button(this);
			doneButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finishWith(checkedPaths());
				}
			});
			bar.addView(doneButton);
		}
		root.addView(bar);

		listView = new ListView(this);
		TextView emptyView = new TextView(this);
		emptyView.setText("没有找到图片");
		emptyView.setGravity(Gravity.CENTER);
		emptyView.setTextColor(Color.GRAY);
		root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		root.addView(emptyView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		listView.setEmptyView(emptyView);
		setContentView(root);

		int rowLayout = mode == MODE_MULTI ? android.R.layout.simple_list_item_multiple_choice
				: android.R.layout.simple_list_item_1;
		listView.setAdapter(new ArrayAdapter<File>(this, rowLayout, images) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView row = (TextView) super.getView(position, convertView, parent);
				File file = getItem(position);
				row.setText(file.getName());
				Bitmap thumbnail = decodeThumbnail(file.getPath(), dp(64));
				row.setCompoundDrawablesWithIntrinsicBounds(
						thumbnail != null ? new BitmapDrawable(getResources(), thumbnail) : null, null, null, null);
				row.setCompoundDrawablePadding(dp(8));
				return row;
			}
		});

		if (mode == MODE_MULTI) {
			listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			if (origin != null) {
				for (int i = 0; i < images.size(); i++) {
					if (origin.contains(images.get(i).getPath())) {
						listView.setItemChecked(i, true);
					}
				}
			}
			updateDoneButton();
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mode == MODE_SINGLE) {
					ArrayList<String> result = new ArrayList<String>();
					result.add(images.get(position).getPath());
					finishWith(result);
					return;
				}
				if (listView.isItemChecked(position) && listView.getCheckedItemCount() > maxCount) {
					listView.setItemChecked(position, false);
					Toast.makeText(MultiImageSelectorActivity.this, "最多只能选择" + maxCount + "张图片", Toast.LENGTH_SHORT).show();
				}
				updateDoneButton();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_CAMERA || resultCode != RESULT_OK || data == null || data.getExtras() == null) {
			return;
		}
		// This stub keeps only the small preview Bitmap that the camera app returns under "data"
		// when no output file is given, and saves it here as a JPEG. The library instead hands the
		// camera a file through MediaStore.EXTRA_OUTPUT and answers with that full-size photo.
		Object photo = data.getExtras().get("data");
		if (!(photo instanceof Bitmap)) {
			return;
		}
		String path = savePhoto((Bitmap) photo);
		if (path == null) {
			Toast.makeText(this, "照片保存失败", Toast.LENGTH_SHORT).show();
			return;
		}
		ArrayList<String> result = mode == MODE_MULTI ? checkedPaths() : new ArrayList<String>();
		result.add(path);
		finishWith(result);
	}

	private void openCamera() {
		try {
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "没有可用的相机", Toast.LENGTH_SHORT).show();
		}
	}

	private void finishWith(ArrayList<String> paths) {
		Intent data = new Intent();
		data.putStringArrayListExtra(EXTRA_RESULT, paths);
		setResult(RESULT_OK, data);
		finish();
	}

	private ArrayList<String> checkedPaths() {
		ArrayList<String> paths = new ArrayList<String>();
		SparseBooleanArray checked = listView.getCheckedItemPositions();
		for (int i = 0; i < images.size(); i++) {
			if (checked != null && checked.get(i)) {
				paths.add(images.get(i).getPath());
			}
		}
		return paths;
	}

	private void updateDoneButton() {
		doneButton.setText("完成(" + listView.getCheckedItemCount() + "/" + maxCount + ")");
	}

	/**
	 * Images come from walking at most three folder levels below three fixed folders in this stub,
	 * unlike the library, which queries the MediaStore image table and so finds images anywhere on
	 * shared storage.
	 */
	private void findImages() {
		List<File> folders = new ArrayList<File>();
		folders.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
		folders.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
		folders.add(getExternalFilesDir(Environment.DIRECTORY_PICTURES));
		for (File folder : folders) {
			collectImages(folder, 3);
		}
		Collections.sort(images, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.valueOf(b.lastModified()).compareTo(a.lastModified());
			}
		});
	}

	private void collectImages(File folder, int depth) {
		File[] files = folder != null ? folder.listFiles() : null;
		if (files == null) {
			return;
		}
		for (File file : files) {
			String name = file.getName().toLowerCase();
			if (name.startsWith(".")) {
				continue;
			}
			if (file.isDirectory()) {
				if (depth > 0) {
					collectImages(file, depth - 1);
				}
			} else if ((name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))
					&& !images.contains(file)) {
				images.add(file);
			}
		}
	}

	private String savePhoto(Bitmap photo) {
		File folder = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (folder == null) {
			folder = getFilesDir();
		}
		folder.mkdirs();
		File file = new File(folder, "IMG_" + System.currentTimeMillis() + ".jpg");
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
			return file.getPath();
		} catch (IOException e) {
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private static Bitmap decodeThumbnail(String path, int size) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		while (options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}
		int height = Math.max(1, size * bitmap.getHeight() / Math.max(1, bitmap.getWidth()));
		return Bitmap.createScaledBitmap(bitmap, size, height, true);
	}

	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density);
	}
}
