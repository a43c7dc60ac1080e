/*
 * Lets the user write a report about the account named by the "ckUid" extra, attach up to three
 * images and send both to the "Cuicui/reportCk" action. A picked image goes through
 * showSingleImageSeleted, didSelectImage and uploadFile. Each successful upload appends its remote
 * URL to imageList, and refushImage redraws the three fixed image slots from that list. A
 * TextWatcher updates a word counter, trims input past the limit and toggles the submit button.
 * check rejects empty text; submit then posts the text, the comma-joined image URLs and the
 * session credentials, and on an error code of 0 finishes the screen with RESULT_OK.
 */
package com.qualador.shell.qualador.activity.report;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import apps.activity.base.AppsBrowsePhotoActivity;
import apps.activity.base.AppsRootActivity;
import apps.common.AppsSessionCenter;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsDeviceUtil;
import apps.utility.AppsHttpRequest;
import apps.utility.AppsSynCallback;
import apps.utility.AppsUIFactory;
import apps.views.AppsToast;
import apps.vo.AppsArticle;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.qualador.shell.qualador.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CCReportCKActivity extends AppsRootActivity{

	private EditText mReportEditView;
	private TextView mNumTextView;
	/**
	 * afterTextChanged counts words from this saved sequence to decide on trimming and on the
	 * submit button state.
	 */
	private CharSequence temp;// 监听前的文本
	private int selectionStart;
	private int selectionEnd;
	private RelativeLayout image1Layout;
	private RelativeLayout image2Layout;
	private RelativeLayout image3Layout;
	private RelativeLayout addLayout;
	private ImageView image1;
	private ImageView image2;
	private ImageView image3;
	private Button closeButton1;
	private Button closeButton2;
	private Button closeButton3;
	private Button addButton;
	private Button submitButton;
	/**
	 * Remote URLs of uploaded images, in order; entry i is drawn in slot i. The two lists below
	 * are filled in initView with exactly three entries each, which fixes the number of slots.
	 */
	private List<String> imageList = new ArrayList<String>();
	private List<ImageView> imageviewList = new ArrayList<ImageView>();
	private List<RelativeLayout> imageLayoutList = new ArrayList<RelativeLayout>();

	private String ckUid;

	/**
	 * A static final constant is set before any instance field, so reading it here works even
	 * though it is declared on the next line.
	 */
	private int maxLimitCount = TEXT_LIMIT_LENGTH;
	private static final int TEXT_LIMIT_LENGTH = 100;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_ck);
		setNavigationBarTitle("举报催客");
		if(getIntent().getExtras()!=null) {
			if (getIntent().getExtras().get("ckUid") != null) {
				ckUid = getIntent().getExtras().getString("ckUid");
			}
		}
		initBackListener(false);
		initView();
		initListener();
	}

	private void initView(){
		mReportEditView = AppsUIFactory.defaultFactory().findEditTextById(this,R.id.reportEditView);
		mNumTextView = AppsUIFactory.defaultFactory().findTextViewById(this,R.id.numTextView);

		image1Layout = AppsUIFactory.defaultFactory().findRelativeLayoutById(this,R.id.image1Layout);
		image2Layout = AppsUIFactory.defaultFactory().findRelativeLayoutById(this,R.id.image2Layout);
		image3Layout = AppsUIFactory.defaultFactory().findRelativeLayoutById(this,R.id.image3Layout);

		addLayout = AppsUIFactory.defaultFactory().findRelativeLayoutById(this,R.id.addLayout);

		image1 = AppsUIFactory.defaultFactory().findImageViewById(this,R.id.image1);
		image2 = AppsUIFactory.defaultFactory().findImageViewById(this,R.id.image2);
		image3 = AppsUIFactory.defaultFactory().findImageViewById(this,R.id.image3);
		closeButton1 = AppsUIFactory.defaultFactory().findButtonById(this,R.id.closeButton1);
		closeButton2 = AppsUIFactory.defaultFactory().findButtonById(this,R.id.closeButton2);
		closeButton3 = AppsUIFactory.defaultFactory().findButtonById(this,R.id.closeButton3);
		addButton = AppsUIFactory.defaultFactory().findButtonById(this,R.id.addButton);
		submitButton = AppsUIFactory.defaultFactory().findButtonById(this,R.id.submitButton);

		// The order of these adds maps slot 0, 1 and 2 to the first, second and third imageList
		// entries.
		imageviewList.add(image1);
		imageviewList.add(image2);
		imageviewList.add(image3);

		imageLayoutList.add(image1Layout);
		imageLayoutList.add(image2Layout);
		imageLayoutList.add(image3Layout);

	}

	private void initListener(){
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				switch (view.getId()) {
					case R.id.submitButton:
						check();
						break;
					case R.id.image1:
						Intent intent = new Intent(CCReportCKActivity.this, AppsBrowsePhotoActivity.class);
						intent.putExtra("urls", imageList.get(0));
						intent.putExtra("currentImageUrl", imageList.get(0));
						startActivity(intent);
						break;
					// remove shifts later entries down. For example, [a,b,c] becomes [b,c] after
					// closing slot 1, and refushImage then draws b in slot 1, c in slot 2 and
					// hides slot 3.
					case R.id.closeButton1:
						if(imageList.size() > 0) {
							imageList.remove(0);
							refushImage();
						}
						break;
					case R.id.image2:
						Intent intent2 = new Intent(CCReportCKActivity.this, AppsBrowsePhotoActivity.class);
						intent2.putExtra("urls", imageList.get(1));
						intent2.putExtra("currentImageUrl", imageList.get(1));
						startActivity(intent2);
						break;
					case R.id.closeButton2:
						if(imageList.size() > 1) {
							imageList.remove(1);
							refushImage();
						}
						break;
					case R.id.image3:
						Intent intent3 = new Intent(CCReportCKActivity.this, AppsBrowsePhotoActivity.class);
						intent3.putExtra("urls", imageList.get(2));
						intent3.putExtra("currentImageUrl", imageList.get(2));
						startActivity(intent3);
						break;
					case R.id.closeButton3:
						if(imageList.size() > 2) {
							imageList.remove(2);
							refushImage();
						}
						break;
					case R.id.addButton:
						// Opens the base-class picker; the chosen image comes back through
						// didSelectImage.
						showSingleImageSeleted(true, false, 320, 320);
						break;
				}
			}
		};
		image1.setOnClickListener(listener);
		image2.setOnClickListener(listener);
		image3.setOnClickListener(listener);

		closeButton1.setOnClickListener(listener);
		closeButton2.setOnClickListener(listener);
		closeButton3.setOnClickListener(listener);

		addButton.setOnClickListener(listener);
		submitButton.setOnClickListener(listener);

		mReportEditView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// Shows the count against the limit, for example "12/100".
				int wordCount = AppsCommonUtil.getWordCount(s.toString());
				mNumTextView.setText(wordCount+"/"+maxLimitCount);

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
				temp = s;

			}

			@Override
			public void afterTextChanged(Editable s) {
				selectionStart = mReportEditView.getSelectionStart();
				selectionEnd = mReportEditView.getSelectionEnd();
				int len = AppsCommonUtil.getWordCount(temp.toString());
				// Over the limit, the range from one character before the selection start to the
				// selection end is deleted, the text is set again and the cursor goes back to the
				// old start. For example, with the cursor at 57 and no selection, the character at
				// index 56 is removed.
				if (len > maxLimitCount) {
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionStart;
					mReportEditView.setText(s);
					mReportEditView.setSelection(tempSelection);
				}

				// The submit button is green and enabled when the count is above zero, and grey
				// and disabled otherwise.
				if(len >0) {
					submitButton.setClickable(true);
					submitButton.setEnabled(true);
					submitButton.setBackgroundResource(R.drawable.apps_base_touch_highlight_green_bg_selector);
				} else {
					submitButton.setClickable(false);
					submitButton.setEnabled(false);
					submitButton.setBackgroundResource(R.drawable.apps_base_touch_highlight_gray_bg_selector);
				}
			}

		});
	}

	@Override
	public void didSelectImage(Bitmap bitmap, String imagePath) {
		// Starts the upload; on success the base class calls uploadDidSuccess with the remote URL.
		uploadFile(imagePath, "0");
	}

	@Override
	public void uploadDidSuccess(String remoteUrl, String originPath) {

		// There is no size check here; once three images exist, refushImage hides the add control,
		// so no further pick can start.
		imageList.add(remoteUrl);
		refushImage();
	}

	public void refushImage(){

		// Walks the three slots. Slot i loads its URL through Glide with center crop and full disk
		// caching, and slots past the end of the list are hidden.
		for (int i = 0; i < imageviewList.size(); i++) {
			if(i < imageList.size()) {
				String url = imageList.get(i);
				Glide.with(this)
						.load(url)
						.diskCacheStrategy(DiskCacheStrategy.ALL)
						.centerCrop()
						.into(imageviewList.get(i));

				imageLayoutList.get(i).setVisibility(View.VISIBLE);
			} else {
				imageLayoutList.get(i).setVisibility(View.GONE);
			}

		}

		// The add control is hidden exactly when all three slots are filled.
		if (imageList.size() == 3) {
			addLayout.setVisibility(View.GONE);
		} else {
			addLayout.setVisibility(View.VISIBLE);
		}

	}

	//校验并提交举报内容
	private void check(){
		String content = mReportEditView.getText().toString().trim();
		// Because of the trim, text made only of whitespace is rejected here.
		if(TextUtils.isEmpty(content)){
			AppsToast.toast(this,"请输入投诉内容");
			return;
		}
		// The image URLs are joined with commas, for example "u1,u2".
		submit(content,AppsCommonUtil.ArrayToString(",",imageList.toArray()));
	}

	private void submit(String content, String imgStr) {
		// Ignores taps while a request is still in flight, so one report is not sent twice.
		if(!httpRequest.isLoading()) {
			showLoading2(this, "提交中...");

			Map<String, String> params = new HashMap<String, String>();
			params.put("userId", AppsSessionCenter.getCurrentMemberId(this));
			params.put("token",AppsSessionCenter.getCurrentMemberIdKey(this));
			params.put("app", AppsDeviceUtil.getInstance().getPlatform());
			params.put("ckUid", ckUid);
			params.put("content", content);
			params.put("imgStr", imgStr);

			httpRequest.post(new AppsHttpRequest.AppsHttpRequestListener() {
				@Override
				public void httpRequestDidFinish(AppsHttpRequest request, String action, final String responseData, String key) {
					// The response is parsed off the main thread, and the result is handled on the
					// foreground callback.
					AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
						@Override
						public Object callback() {
							return AppsArticle.toArticle(responseData);
						}
					}, new AppsSynCallback.ForegroundCallback() {
						@Override
						public void callback(Object result) {
							try {
								if (result != null){
									AppsArticle resultObj = (AppsArticle) result;
									int status = AppsCommonUtil.objToInt(resultObj.getError());
									// An error value of 0 means success. The server's message is
									// shown, and finishing is posted to a later turn of the
									// message loop, so stopLoading2 below runs first.
									if (status == 0) {
										Toast.makeText(CCReportCKActivity.this, resultObj.getMsg(), Toast.LENGTH_LONG).show();

										Handler handler = new Handler();
										Runnable runnable = new Runnable(){
											@Override
											public void run() {
												setResult(RESULT_OK, getIntent());
												finish();
											}
										};
										handler.post(runnable);
									} else {
										AppsToast.toast(CCReportCKActivity.this, Toast.LENGTH_SHORT, resultObj.getMsg());
									}
								}else{
									AppsToast.toast(CCReportCKActivity.this,Toast.LENGTH_SHORT,"提交失败");
								}

							} catch (Exception ex) {
								ex.printStackTrace();
							}
							// Runs after the try block on every outcome, including when an
							// exception was caught, so the loading dialog is always dismissed.
							stopLoading2();
						}
					});
				}

				@Override
				public void httpRequestDidFail(AppsHttpRequest request, String action, String key){
					// On a transport failure, the loading dialog is dismissed and the user is
					// asked to check the network.
					stopLoading2();
					AppsToast.toast(CCReportCKActivity.this,Toast.LENGTH_SHORT,"提交失败，请检查网络");
				}
			},"Cuicui/reportCk", params, "Cuicui/reportCk");
		}
	}

}
