/*
 * Holds app-wide data in one shared instance. It keeps base lists, about, agreement and share
 * content loaded from "Api/defaultData", per-user profiles loaded from "Cuicui/myCuicui", and
 * province and city lists read from the bundled city.json asset. Each remote load may first parse
 * JSON cached under the request URL and then posts the request. Parsing happens in
 * AppsSynCallback's background callback and the results are applied in its foreground callback.
 * Fresh responses are written back to AppsCacheManager. The static context is replaced on every
 * getInstance call, so all later loads, cache access and broadcasts use the context set last.
 */
package apps.common;

import android.content.Context;
import android.content.Intent;

import apps.utility.AppsCommonUtil;
import apps.utility.AppsDeviceUtil;
import apps.utility.AppsHttpRequest;
import apps.utility.AppsSynCallback;
import apps.views.AppsCacheImageView;
import apps.vo.AppsArticle;

import com.qualador.shell.qualador.activity.im.hyphenate.DemoHelper;
import com.qualador.shell.qualador.activity.im.hyphenate.db.DemoDBManager;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsApplication {
	private static AppsApplication instance;
	/**
	 * Static and reassigned by both getInstance and setContext; every request, cache access and
	 * broadcast uses whatever context was stored last.
	 */
	private static Context applicationContext;


	/**
	 * Both requests are created lazily and reused, so their isLoading check keeps a second load
	 * from starting while one is still running.
	 */
	private AppsHttpRequest userInfoHttpRequest = null;
	private AppsHttpRequest baseInfoHttpRequest = null;
	private AppsArticle share;

	private AppsApplication() {
	}

	public AppsArticle getShare() {
		return share;
	}

	public String getAbout() {
		return about;
	}

	public String getXieyi() {
		return xieyi;
	}

	private AppsCacheImageView photoImageView;
	private String about;
	private String xieyi;//协议

	// 个人资料
	private Map<String, AppsArticle> userInfoMap = new HashMap<String, AppsArticle>();


	// 按省份分组的城市
	private Map<String, List<AppsArticle>> cityMap = new HashMap<String, List<AppsArticle>>();
	/**
	 * Filled only by initCity, which appends and never clears; initBaseData also reads this list's
	 * emptiness to decide whether to parse cached base data.
	 */
	private List<AppsArticle> provinceList = new ArrayList<AppsArticle>();
	/**
	 * These base lists are cleared only when a network response is parsed (isDataNew), while a
	 * cached parse appends to whatever is already present.
	 */
	private List<AppsArticle> fileList = new ArrayList<AppsArticle>();
	private List<AppsArticle> reasonList = new ArrayList<AppsArticle>();

	public List<AppsArticle> getZqTypeList() {
		return zqTypeList;
	}

	private List<AppsArticle> zqTypeList = new ArrayList<AppsArticle>();

	public List<AppsArticle> getCkTypeList() {
		return ckTypeList;
	}

	private List<AppsArticle> ckTypeList = new ArrayList<AppsArticle>();

	public List<AppsArticle> getReportTypeList() {
		return reportTypeList;
	}

	private List<AppsArticle> reportTypeList = new ArrayList<AppsArticle>();

	private AppsArticle detailArticle = null;

	public List<AppsArticle> getFileList() {
		return fileList;
	}

	public List<AppsArticle> getReasonList() {
		return reasonList;
	}

	public Map<String, List<AppsArticle>> getCityMap() {
		return cityMap;
	}

	public List<AppsArticle> getProvinceList() {
		return provinceList;
	}

	/**
	 * Stores the given context even when the instance already exists, so it replaces the context
	 * passed by earlier callers.
	 */
	public static AppsApplication getInstance(Context context) {
		applicationContext = context;
		if (instance == null) {
			instance = new AppsApplication();
		}
		return instance;
	}

	public void setContext(Context context) {
		applicationContext = context;
	}

	public void setPhotoImageView(AppsCacheImageView view) {
		this.photoImageView = view;
	}
	


	/**
	 * Keyed by the article's user id, so a later profile with the same id overwrites the earlier
	 * one.
	 */
	public void setUserInfoArticle(AppsArticle article) {
		userInfoMap.put(article.getUserId(), article);
	}

	/**
	 * Returns an empty string, not null, when no profile is stored for the id.
	 */
	public String getMemberName(String memberId) {
		String name = "";

		AppsArticle article = userInfoMap.get(memberId);
		if (article != null) {
			name = article.getUserName();
		}

		return name;
	}

	public AppsArticle getUserInfo(String memberId) {
		return userInfoMap.get(memberId);
	}

	/**
	 * Loads base data in two steps: a background read of the cached JSON for the request URL, then
	 * in the foreground a parse of that JSON if it is non-empty, followed by the network post.
	 * Nothing starts while a previous base request is still loading.
	 */
	public void initBaseData() {
		if (baseInfoHttpRequest == null) {
			baseInfoHttpRequest = new AppsHttpRequest(applicationContext);
		}
		if (!baseInfoHttpRequest.isLoading()) {
			final Map<String, String> params = new HashMap<String, String>();

			params.put("app", AppsDeviceUtil.getInstance().getPlatform());
			// The URL built from the same params serves as the cache lookup key for this request.
			final String url = baseInfoHttpRequest.toUrl("Api/defaultData",
					params);
			AppsSynCallback.call(
					new AppsSynCallback.BackgroundCallback() {

						@Override
						public Object callback() {
							Object resultJson = "";
							// The cache is read only while provinceList is empty; otherwise the
							// empty string stays the result and no cached parse happens.
							if (provinceList.size() == 0) {
								resultJson = AppsCacheManager.defaultManager()
										.getJsonFromCache(applicationContext,
												url, "");
							}
							return resultJson;
						}
					}, new AppsSynCallback.ForegroundCallback() {

						@Override
						public void callback(Object result) {
							if (result != null) {
								String json = (String) result;
								if (!AppsCommonUtil.stringIsEmpty(json)) {
									// false, false: keeps the current lists and skips writing back
									// data that was just read from the cache.
									parseListJson(false,url, json, 1,false);
								}
							}

							baseInfoHttpRequest.post(
									new AppsHttpRequest.AppsHttpRequestListener() {

										@Override
										public void httpRequestDidFinish(
												AppsHttpRequest request,
												String action,
												String responseData,
												String key) {
											// true, true: clears the lists before refilling them
											// and saves the response as page 1, which deletes the
											// earlier cache rows for that URL first.
											parseListJson(true,request.absoluteUrl, responseData, 1,true);
										}

										@Override
										public void httpRequestDidFail(
												AppsHttpRequest request,
												String action,
												String key) {

										}

									}, "Api/defaultData",
									params, "Api/defaultData" );

						}
					});

		}
	}

	/**
	 * Parses json in the background, then copies about, agreement text, share and the five lists
	 * from the response's data object. When isDataNew is set, the lists are cleared first so the
	 * network copy replaces a cached copy instead of being added to it.
	 */
	public void parseListJson(final boolean isDataNew, final String url, final String json,
			final int pageNum,final boolean saveToCache) {
		AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {

			@Override
			public Object callback() {
				return AppsArticle.toArticle(json);
			}
		}, new AppsSynCallback.ForegroundCallback() {

			@Override
			public void callback(Object result) {
				if (result != null) {
					try {
						AppsArticle article2 = (AppsArticle) result;
						if (saveToCache) {
							// The cache write runs in its own background callback with no
							// foreground step, so the list update below does not wait for it.
							AppsSynCallback.call(
									new AppsSynCallback.BackgroundCallback() {

										@Override
										public Object callback() {
											AppsCacheManager.defaultManager().save(
													applicationContext,
													url, "", json,
													pageNum);
											return null;
										}
									},
									null);
						}

						if (isDataNew) {
							fileList.clear();
							reasonList.clear();
							zqTypeList.clear();
							ckTypeList.clear();
							reportTypeList.clear();

						}

						AppsArticle article = article2.getData();

						about = article.getAbout();
						xieyi = article.getXieyi();
						share = article.getShare();
						fileList.addAll(article.getFileList());
						reasonList.addAll(article.getReasonList());
						zqTypeList.addAll(article.getZqTypeList());
						ckTypeList.addAll(article.getCkTypeList());
						reportTypeList.addAll(article.getReportList());
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

			}
		});
	}

	/**
	 * Does nothing unless a session is logged in. A stored profile for memberId is reused unless
	 * isForceToRefresh is set. Otherwise the cached profile is parsed first, only when
	 * detailArticle is still null and the load is not forced, and then the request is posted. The
	 * request always uses the session's own id and token, not memberId.
	 */
	public void initUserData(final String memberId, final boolean isForceToRefresh,
							 final AppsSenderQueueCallback callback) {
		if (AppsSessionCenter.isLogin(applicationContext)) {


			AppsArticle userInfo = userInfoMap.get(memberId);
			if(userInfo!=null && isForceToRefresh==false){
				// Once detailArticle is set, later unforced loads that do reach the network skip
				// the cached parse below.
				detailArticle = userInfo;
			}else{
				if (userInfoHttpRequest == null) {
					userInfoHttpRequest = new AppsHttpRequest(applicationContext);
				}
				if (!userInfoHttpRequest.isLoading()) {
					final String userId = AppsSessionCenter
							.getCurrentMemberId(applicationContext);
					final String memberKey = AppsSessionCenter
							.getCurrentMemberIdKey(applicationContext);

					final Map<String, String> params = new HashMap<String, String>();

					params.put("userId", userId);
					params.put("token", memberKey);

					// Unlike initBaseData, this cache lookup and read run on the calling thread
					// before the post.
					if (detailArticle == null && !isForceToRefresh) {
						String url = userInfoHttpRequest.toUrl("Cuicui/myCuicui", params);
						String resultJson = AppsCacheManager.defaultManager()
								.getJsonFromCache(applicationContext,
										url, "");
						if (!AppsCommonUtil.stringIsEmpty(resultJson)) {
							parseJson(url,resultJson, false, callback);
						}
					}

					userInfoHttpRequest.post(new AppsHttpRequest.AppsHttpRequestListener() {

						@Override
						public void httpRequestDidFinish(
								AppsHttpRequest request,
								String action,
								String responseData,
								String key) {
							// true marks the response as new, so parseJson saves it and the
							// callback receives fromCache false.
							parseJson(request.absoluteUrl, responseData, true, callback);
						}

						@Override
						public void httpRequestDidFail(
								AppsHttpRequest request,
								String action,
								String key) {

						}
					}, "Cuicui/myCuicui",
							params, "Cuicui/myCuicui");

				}
			}
		}

	}


	/**
	 * Parses json in the background. In the foreground, a new response is saved as page 1 under
	 * url. A non-null data object is then stored as the profile, and its name and head image are
	 * copied into the session. A RECEIVE_REFRESH_USER_INFO_NOTIFICATION broadcast is sent, and
	 * callback gets the profile with fromCache equal to !isDataNew. Cached parses therefore also
	 * update the session and broadcast.
	 */
	public void parseJson(final String url, final String json, final boolean isDataNew, final AppsSenderQueueCallback callback) {
		AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {

			@Override
			public Object callback() {
				return AppsArticle.toArticle(json);
			}
		}, new AppsSynCallback.ForegroundCallback() {

			@Override
			public void callback(Object result) {
				if (result != null) {
					try {
						AppsArticle article2 = (AppsArticle) result;

						AppsArticle article = article2.getData();
						if (isDataNew) {
							AppsCacheManager.defaultManager().save(
									applicationContext,
									url, "", json,
									1);
						}

						if (article != null) {
							// Going through getInstance re-stores applicationContext; the returned
							// object is this same instance.
							AppsApplication
									.getInstance(applicationContext)
									.setUserInfoArticle(article);

							AppsSessionCenter
									.setCurrentUsername(
											applicationContext,
											article.getUserName());

							AppsSessionCenter
									.setCurrentHeadUrl(applicationContext,article.getHxUserImg());


							Intent intent = new Intent();
							intent.setAction("RECEIVE_REFRESH_USER_INFO_NOTIFICATION");
							applicationContext.sendBroadcast(intent);

							if (callback != null) {
								callback.callback(article,!isDataNew);
							}
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

			}
		});
	}

	/**
	 * Closes the local chat database and sets the user name before login so the helper works
	 * against the new user. On success the nick name comes from the session username. The helper's
	 * current user name is then switched to the session member id before the profile fetch and
	 * unread notification.
	 */
	public void hxLogin(String currentUsername, String password) {
		// 关闭数据库
		DemoDBManager.getInstance().closeDB();
		// reset current user name before login
		DemoHelper.getInstance().setCurrentUserName(currentUsername);



		EMClient.getInstance().login(currentUsername, password,
				new EMCallBack() {

					@Override
					public void onSuccess() {
						// success
						EMClient.getInstance().updateCurrentUserNick(
								AppsSessionCenter
										.getCurrentUsername(applicationContext));

						// update current user's display name
						DemoHelper.getInstance()
								.getUserProfileManager()
								.updateCurrentUserNickName(
										AppsSessionCenter
												.getCurrentUsername(applicationContext));
						// get user's info
						DemoHelper.getInstance().setCurrentUserName(
								AppsSessionCenter
										.getCurrentMemberId(applicationContext));
						DemoHelper.getInstance().getUserProfileManager()
								.asyncGetCurrentUserInfo();
						DemoHelper.getInstance().notifyUnreadMsg(applicationContext);

					}

					@Override
					public void onProgress(int progress, String status) {

					}

					@Override
					public void onError(final int code, final String message) {

					}
				});
	}

	/**
	 * Groups each city under its getPid() value, creating the list the first time a pid appears,
	 * so cities keep file order within a province. Example: cities with pids A, B, A give A to
	 * [first, third] and B to [second]. Existing entries are not cleared first.
	 */
	public void initCity() {

		String mJson = initJsonData();
		AppsArticle article = AppsArticle.toArticle(mJson);
		if (article != null) {
			if (article.getProvinceList() != null) {
				provinceList.addAll(article.getProvinceList());
			}

			if (article.getCityList() != null) {
				List<AppsArticle> citys = article.getCityList();
				for (AppsArticle city : citys) {
					List<AppsArticle> list = cityMap.get(city.getPid());
					if (list == null) {
						list = new ArrayList<AppsArticle>();
						list.add(city);
						cityMap.put(city.getPid(), list);
					} else {
						list.add(city);
					}
				}
			}
		}

	}

	/**
	 * Reads the whole city.json asset in 1024-byte chunks and decodes it as UTF-8. On IOException
	 * the result stays the empty string, because mJson is assigned only after the loop completes.
	 */
	private String initJsonData() {

		String mJson = "";
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			InputStream is = applicationContext.getAssets().open("city.json");
			int len;
			byte[] buf = new byte[1024];
			while ((len = is.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			is.close();
			mJson = bos.toString("utf-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mJson;
	}
	/**
	 * fromCache is true when the profile came from the cache and false when it came from the
	 * network.
	 */
	public interface  AppsSenderQueueCallback{
		void callback(AppsArticle userInfoResult, boolean fromCache);
	}
}
