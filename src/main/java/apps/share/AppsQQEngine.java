/*
 * Implements login, user-info and sharing for QQ through the Tencent SDK as a process-wide
 * singleton. getInstance builds the SDK objects once but replaces the static context on every
 * call. That context is cast to Activity for login and share, so callers must pass the current
 * Activity. Each share runs its SDK request on a new thread, and each result listener posts a code
 * (1 success, -1 error, 2 cancel) to the handler field, which forwards it to the static
 * AppsWeiboEngineListener. Login and user-info results go straight to the listener passed in or
 * held statically.
 */
package apps.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import apps.share.qq.BaseUIListener;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsLog;

import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import org.json.JSONObject;

public class AppsQQEngine extends AppsBaseWeiboEngine implements AppsWeiboEngine {

	private QQShare mQQShare = null;
	private Tencent mTencent = null;
	/**
	 * Public and static; set in the constructor and read by the login, logout and user-info calls.
	 */
	public static QQAuth mQQAuth; // 授权类

	/**
	 * Overwritten by every getInstance call, so later logins and shares target the newest caller's
	 * context.
	 */
	private static Context applicationContext;
	private static AppsQQEngine instance;
	/**
	 * One listener for the whole process. getInstance with a listener, or setWeiboEngineListener,
	 * replaces it, and every null check below drops events while none is set.
	 */
	private static AppsWeiboEngineListener weiboEnginelistener;

	private AppsQQEngine(Context context) {
		setEngineType(QQ_TYPE);

		mQQAuth = QQAuth.createInstance("YOUR_QQ_APP_ID", context);
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
		mQQShare = new QQShare(context, mQQAuth.getQQToken());
	}
	
	public static AppsQQEngine getInstance(Context context) {
		// Locking on an interned string literal serialises creation across callers. In the
		// two-argument form the listener is stored outside the lock.
		synchronized("AppsQQEngine") {
			applicationContext = context;
			if (instance == null) {
				instance = new AppsQQEngine(context);
			}
		}
		return instance;
	}

	public static AppsQQEngine getInstance(Context context, AppsWeiboEngineListener listener) {
		synchronized("AppsQQEngine") {
			applicationContext = context;
			if (instance == null) {
				instance = new AppsQQEngine(context);
			}
		}
		
		weiboEnginelistener = listener;
		
		return instance;
	}

	public void setWeiboEngineListener(AppsWeiboEngineListener listener) {
		weiboEnginelistener = listener;
	}

	/**
	 * Permission list passed to mQQAuth.login in getOpenID.
	 */
	private static final String SCOPE = "get_user_info,get_simple_userinfo,get_user_profile,get_app_friends,"
			+ "upload_photo,add_share,add_topic,list_album,upload_pic,add_album,set_user_face,get_vip_info,"
			+ "get_vip_rich_info,get_intimate_friends_weibo,match_nick_tips_weibo";

	@Override
	public void authorize(String key, String secret, String callbackUrl) {
		// With a valid session no login happens: the listener gets oauthDidStillAuthorizeSuccess
		// and then uCanShareHere. Otherwise an OEM login starts, and its listener reports success
		// with the JSON response, or reports error or cancel.
		if (!mQQAuth.isSessionValid()) {

			IUiListener listener = new IUiListener() {
				@Override
				public void onComplete(Object response) {

					Log.d("mQQAuth", "登录成功");

					JSONObject values = (JSONObject) response;

					doComplete(values);
				}

				protected void doComplete(JSONObject values) {
					if (weiboEnginelistener != null) {
						weiboEnginelistener.oauthDidAuthorizeSuccess(values);
					}

					if (weiboEnginelistener != null) {
						weiboEnginelistener.uCanShareHere();
					}
				}

				@Override
				public void onError(UiError error) {
					Log.d("mQQAuth", "onError");

					if (weiboEnginelistener != null) {
						weiboEnginelistener.oauthDidAuthorizeError(new Object[] { "", "" });
					}
				}

				@Override
				public void onCancel() {
					Log.d("mQQAuth", "onCancel");

					if (weiboEnginelistener != null) {
						weiboEnginelistener.oauthDidAuthorizeCancel();
					}
				}
			};

			// The cast requires applicationContext to be an Activity, so the last getInstance call
			// must have passed one.
			mTencent.loginWithOEM((Activity) applicationContext, "all", listener, "10000144", "10000144", "xxxx");

		} else {
			if (weiboEnginelistener != null) {
				weiboEnginelistener.oauthDidStillAuthorizeSuccess();
			}

			if (weiboEnginelistener != null) {
				weiboEnginelistener.uCanShareHere();
			}
		}
	}

	@Override
	public void share(String content) {
		// Text-only share: the same content fills title and summary, with req_type 1 and no target
		// URL or image.
		final Bundle params = new Bundle();
		params.putString("title", content); // 标题
		params.putString("summary", content); // 摘要
		params.putInt("req_type", 1);

		new Thread(new Runnable() {
			public void run() {
				// The request is issued off the calling thread, and results come back through
				// handler, so listener callbacks run on the handler's thread.
				mQQShare.shareToQQ((Activity) applicationContext, params, new IUiListener() {
					@Override
					public void onCancel() {
						Message m = new Message();
						m.what = 2;
						handler.sendMessage(m);
					}

					@Override
					public void onComplete(Object response) {
						Message m = new Message();
						m.what = 1;
						handler.sendMessage(m);
					}

					@Override
					public void onError(UiError error) {
						Message m = new Message();
						m.what = -1;
						handler.sendMessage(m);
					}
				});
			}
		}).start();
	}

	@Override
	public void share(String content, int type) {
	}

	/**
	 * Created without a Looper argument, so it binds to the Looper of the thread that constructs
	 * the engine. The first getInstance call must therefore come from a thread that has one, such
	 * as the main thread.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// 分享成功
				if (weiboEnginelistener != null) {
					weiboEnginelistener.uShareSuccess();
				}
			} else if (msg.what == -1) {
				// 分享失败
				if (weiboEnginelistener != null) {
					weiboEnginelistener.uShareFail();
				}
			} else if (msg.what == 2) {
				// 分享取消
				if (weiboEnginelistener != null) {
					// A cancelled share is reported through oauthDidAuthorizeCancel, the same
					// callback used for a cancelled login.
					weiboEnginelistener.oauthDidAuthorizeCancel();
				}
			}
		}
	};

	@Override
	public void share(String title, String text, String imageURL, String linkURL, int type) {

		// type selects the target: 1234 shares to Qzone and 4321 to a QQ friend. Any other value
		// does nothing, and no callback fires.
		if (type == 1234) {// 分享QQ空间
			final Bundle params = new Bundle();
			params.putString("title", title); // 标题

			params.putString("summary", text); // 摘要
			// An empty linkURL falls back to the fixed site address.
			params.putString("targetUrl", AppsCommonUtil.stringIsEmpty(linkURL) ? "http://www.app.example" : linkURL); // 内容地址
			if (!AppsCommonUtil.stringIsEmpty(imageURL)) {
				// Qzone takes a list of image URLs, so the single URL is wrapped here; the QQ
				// branch below passes it as a plain string instead.
				ArrayList<String> imageUrls = new ArrayList<String>();
				imageUrls.add(imageURL); // 图片地址
				params.putStringArrayList("imageUrl", imageUrls);
			}
			params.putInt("req_type", 1);

			new Thread(new Runnable() {
				public void run() {

					mTencent.shareToQzone((Activity) applicationContext, params, new IUiListener() {

						@Override
						public void onCancel() {
							AppsLog.e("onCancel", " | ");
							Message m = new Message();
							m.what = 2;
							handler.sendMessage(m);
						}

						@Override
						public void onComplete(Object response) {
							AppsLog.e("onComplete", response + " | ");
							Message m = new Message();
							m.what = 1;
							handler.sendMessage(m);
						}

						@Override
						public void onError(UiError error) {
							AppsLog.e("onError", error + " | " + error.errorMessage);
							Message m = new Message();
							m.what = -1;
							handler.sendMessage(m);
						}
					});

				}
			}).start();

		} else if (type == 4321) {// 分享QQ朋友
			final Bundle params = new Bundle();
			params.putString("title", title);
			params.putString("summary", text);
			params.putString("targetUrl", AppsCommonUtil.stringIsEmpty(linkURL) ? "http://www.app.example" : linkURL);
			if (!AppsCommonUtil.stringIsEmpty(imageURL)) {
				params.putString("imageUrl", imageURL);
			}
			params.putInt("req_type", 1);

			new Thread(new Runnable() {
				public void run() {
					mQQShare.shareToQQ((Activity) applicationContext, params, new IUiListener() {
						@Override
						public void onCancel() {
							Message m = new Message();
							m.what = 2;
							handler.sendMessage(m);
						}

						@Override
						public void onComplete(Object response) {
							Message m = new Message();
							m.what = 1;
							handler.sendMessage(m);
						}

						@Override
						public void onError(UiError error) {
							Message m = new Message();
							m.what = -1;
							handler.sendMessage(m);
						}
					});
				}
			}).start();
		}
	}

	public void share(final String text, final String imageURL, int type) {

		// Same flow as the five-argument share, but the title and target URL are fixed and only
		// the text and image vary.
		if (type == 1234) {// 分享QQ空间
			final Bundle params = new Bundle();
			params.putString("title", "创梦客"); // 标题

			params.putString("summary", text); // 摘要
			params.putString("targetUrl", "http://www.app.example"); // 内容地址

			if (!AppsCommonUtil.stringIsEmpty(imageURL)) {
				ArrayList<String> imageUrls = new ArrayList<String>();
				imageUrls.add(imageURL); // 图片地址
				params.putStringArrayList("imageUrl", imageUrls);
			}
			params.putInt("req_type", 1);

			new Thread(new Runnable() {
				public void run() {

					mTencent.shareToQzone((Activity) applicationContext, params, new IUiListener() {

						@Override
						public void onCancel() {
							AppsLog.e("onCancel", " | ");
							Message m = new Message();
							m.what = 2;
							handler.sendMessage(m);
						}

						@Override
						public void onComplete(Object response) {
							AppsLog.e("onComplete", response + " | ");
							Message m = new Message();
							m.what = 1;
							handler.sendMessage(m);
						}

						@Override
						public void onError(UiError error) {
							AppsLog.e("onError", error + " | " + error.errorMessage);
							Message m = new Message();
							m.what = -1;
							handler.sendMessage(m);
						}
					});

				}
			}).start();

		} else if (type == 4321) {// 分享QQ朋友
			final Bundle params = new Bundle();
			params.putString("title", "创梦客");
			params.putString("summary", text);
			params.putString("targetUrl", "http://www.app.example");
			if (!AppsCommonUtil.stringIsEmpty(imageURL)) {
				params.putString("imageUrl", imageURL);
			}
			params.putInt("req_type", 1);

			new Thread(new Runnable() {
				public void run() {
					mQQShare.shareToQQ((Activity) applicationContext, params, new IUiListener() {
						@Override
						public void onCancel() {
							Message m = new Message();
							m.what = 2;
							handler.sendMessage(m);
						}

						@Override
						public void onComplete(Object response) {
							Message m = new Message();
							m.what = 1;
							handler.sendMessage(m);
						}

						@Override
						public void onError(UiError error) {
							Message m = new Message();
							m.what = -1;
							handler.sendMessage(m);
						}
					});
				}
			}).start();
		}
	}

	public void share(String url, Bitmap bitmap) {
	}

	public void exit() {
		// Logs out the QQ session held by mQQAuth; the singleton and static listener stay as they
		// are.
		mQQAuth.logout(applicationContext);
	}

	@Override
	public void getUserInfo(final AppsAPIListener listener) {
		// Builds the request from the current QQ token. Only onComplete is overridden, so the raw
		// response is passed on and other outcomes are left to BaseUIListener.
		UserInfo mInfo = new UserInfo(applicationContext, mQQAuth.getQQToken());
		mInfo.getUserInfo(new BaseUIListener(applicationContext, "get_simple_userinfo") {
			public void onComplete(Object response) {
				if (listener != null) {
					listener.getUserInfo(response);
				}
			}
		});
	}

	@Override
	public void getUserInfo(final AppsLoginEngineListener listener) {

		UserInfo mUserInfo = new UserInfo(applicationContext, mQQAuth.getQQToken());

		mUserInfo.getUserInfo(new IUiListener() {

			@Override
			public void onCancel() {
				Log.e("AppsQQEngine onCancel", "onCancel");
				if (listener != null) {
					listener.didGetUserInfo(null);
				}
			}

			@Override
			public void onComplete(Object obj) {
				Log.e("AppsQQEngine onComplete", "onComplete" + obj);
				// The response text is parsed into AppsAuthResult. Cancel and error both report
				// null, so listeners must treat null as failure.
				AppsAuthResult result = AppsAuthResult.toResult(obj.toString());
				
				if (listener != null) {
					listener.didGetUserInfo(result);
				}
			}

			@Override
			public void onError(UiError error) {
				Log.e("AppsQQEngine onError", "onError" + error);
				if (listener != null) {
					listener.didGetUserInfo(null);
				}
			}
		});
	}
	
	@Override
	public void doLogin(){
	}

	@Override
	public String getOpenID(final AppsLoginEngineListener listener, Context context) {
		
		// Each call therefore starts a fresh login with SCOPE. The open ID arrives later through
		// didGetOpenID, and the method itself returns an empty string.
		mQQAuth.logout(context);
		mQQAuth.isSessionValid();
		// 始终重新登录获取 openID
		boolean isSessionValid = false;
		
		if (!isSessionValid) {
			IUiListener li = new IUiListener() {

				@Override
				public void onCancel() {
					Log.e("AppsQQEngine onCancel", "onCancel");
					if (listener != null) {
						listener.didGetOpenID("");
					}
				}

				@Override
				public void onComplete(Object obj) {
					Log.e("AppsQQEngine onComplete", "onComplete" + obj);

					// The open ID is read from the parsed login response; cancel and error pass an
					// empty string instead.
					AppsAuthResult result = AppsAuthResult.toResult(obj.toString());

					String openID = result.getOpenid();
					if (listener != null) {
						listener.didGetOpenID(openID);
					}
				}

				@Override
				public void onError(UiError error) {
					Log.e("AppsQQEngine onError", "onError" + error);
					if (listener != null) {
						listener.didGetOpenID("");
					}
				}
			};

			// Needs applicationContext to be an Activity, as with the other SDK calls.
			mQQAuth.login((Activity) applicationContext, SCOPE, li);
		}
		else {
			openID = mQQAuth.getQQToken().getOpenId();
			if (listener != null) {
				listener.didGetOpenID(openID);
			}
			return openID;
		}
		
		return "";
	}

}
