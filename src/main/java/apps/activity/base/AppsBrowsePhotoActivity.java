/*
 * Shows a swipeable full-screen gallery of the image URLs passed in the "urls" extra, opening at
 * the "currentImageUrl" extra when one matches. As the user swipes, the adapter's page-change
 * callback keeps currentSelectedImageUrl pointing at the visible image. The "more" button uses
 * that URL to read the image from the local "cachedImages" cache and save it to the album, after a
 * confirmation dialog. Tapping an image or the back area closes the activity. onDestroy releases
 * the pager adapter.
 */
package apps.activity.base;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import apps.utility.AppsCommonUtil;
import apps.utility.AppsImageFactory;
import apps.views.AppsToast;
import apps.views.CustomDialog;

import com.qualador.shell.qualador.R;

import java.util.ArrayList;
import java.util.List;

import ru.truba.touchgallery.GalleryWidget.BasePagerAdapter;
import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;
import ru.truba.touchgallery.GalleryWidget.UrlPagerAdapter;

public class AppsBrowsePhotoActivity extends AppsRootActivity {

	private LinearLayout backLayout;
	private GalleryViewPager mViewPager;
	private UrlPagerAdapter pagerAdapter;

	/**
	 * URL requested by the caller; used only once, to choose the first page.
	 */
	private String currentImageUrl = "";
	/**
	 * URL of the page on screen; starts equal to currentImageUrl and is replaced on every page
	 * change, so the save action always targets the visible image.
	 */
	private String currentSelectedImageUrl = "";
	private LinearLayout moreLayout;

	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.base_browse_photo);

		backLayout = findViewById(R.id.backLayout);
		moreLayout = findViewById(R.id.moreLayout);
		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppsBrowsePhotoActivity.this.finish();
			}
		});
		
		moreLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CustomDialog.Builder builder = new CustomDialog.Builder(AppsBrowsePhotoActivity.this);
				
				builder.setTitle(R.string.prompt);
				builder.setMessage("是否保存图片到相册?");
				
				builder.setPositiveButton("确定",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								dialog.dismiss();
								// The bitmap is read from the local image cache, not downloaded,
								// so a page still loading yields null and takes the failure
								// branch.
								Bitmap bitmap = AppsImageFactory.getInstance().getImageFromLocal(
												AppsBrowsePhotoActivity.this.getApplicationContext(), 
												currentSelectedImageUrl, "cachedImages");
								
								if(bitmap != null) {
									boolean result = AppsCommonUtil.saveBitmapToAlbum(getApplicationContext(), bitmap);
									// The bitmap is used only for this save, so it is recycled
									// right away to free its pixel memory.
									if (!bitmap.isRecycled()) {
										bitmap.recycle();
										System.gc();
									}
									AppsToast.toast(AppsBrowsePhotoActivity.this, Toast.LENGTH_SHORT, (result ? "保存成功" : "保存失败"));
									
								} else {
									AppsToast.toast(AppsBrowsePhotoActivity.this, Toast.LENGTH_SHORT, "保存失败，图片尚未加载");
								}
							}
						});

				builder.setNegativeButton("取消",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});

				builder.create().show();
				
			}
		});

		// The "urls" extra is one comma-separated string, and getExtras() must be non-null here;
		// for example "a,,b" splits into "a", "" and "b", and the empty entry is dropped below.
		String[] temps = getIntent().getExtras().getString("urls")
				.split("[,]");
		
		final List<String> items = new ArrayList<String>();
		for (int i = 0; i < temps.length; i++) {
			String temp = temps[i];
			if (AppsCommonUtil.stringIsEmpty(temp) == false) {
				items.add(temp);
			}
		}

		pagerAdapter = new UrlPagerAdapter(this, items);
		pagerAdapter.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener() {
			
			@Override
			public void onItemChange(int currentPosition) {
				// Positions match the filtered items list, because the same list was given to the
				// adapter.
				currentSelectedImageUrl = items.get(currentPosition);
			}
		});
		pagerAdapter.setOnItemTapListener(new BasePagerAdapter.OnItemTapListener() {

			@Override
			public void onItemTap(View view) {
				AppsBrowsePhotoActivity.this.finish();
			}
		});

		// The starting URL is optional; without it currentImageUrl keeps its empty initial value.
		if (this.getIntent().getExtras() != null
				&& this.getIntent().getExtras().get("currentImageUrl") != null) {
			this.currentImageUrl = (String) this.getIntent().getExtras()
					.get("currentImageUrl");
			this.currentSelectedImageUrl = currentImageUrl;
		}

		mViewPager = findViewById(R.id.viewer);
		// Keeps up to three pages on each side of the current one alive, so nearby images need not
		// reload when swiping.
		mViewPager.setOffscreenPageLimit(3);
		mViewPager.setAdapter(pagerAdapter);

		// open the gallery at the image that was passed in
		for (int i = 0; i < items.size(); i++) {
			String temp = items.get(i);
			if (AppsCommonUtil.isEqual(temp, currentImageUrl)) {
				// The first matching URL wins; if none matches, the pager stays on page 0.
				mViewPager.setCurrentItem(i);
				break;
			}
		}
	}

	@Override
	public void onDestroy() {
		pagerAdapter.destroy();
		super.onDestroy();
	}
}
