/*
 * Collects the app version, device build details, the Android ID, a "token" from AppsDeviceUtil,
 * the current member id and the stored location into a string map, and posts it to "Api/version"
 * through one shared AppsHttpRequest. getInstance must run before either sender, because it stores
 * the context and builds that request object. checkVersion turns the JSON reply into an
 * AppsArticle on a worker thread via AppsSynCallback and gives the caller a map of version fields,
 * or null when the request fails. sendActiveAction posts the same kind of report and ignores the
 * reply.
 */
package apps.utility;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import apps.common.AppsSessionCenter;
import apps.vo.AppsArticle;

import com.qualador.shell.qualador.R;

import java.util.HashMap;
import java.util.Map;

public class AppsPushBand {

	static private AppsPushBand instance = null;
	static private Context applicationContext = null;
	static private AppsHttpRequest httpRequest = null;
	
	private AppsPushBand(){};

	/**
	 * The context is overwritten on every call, before the lock, so later reads use the newest
	 * context. The AppsHttpRequest, though, is built only once, from the context passed on the
	 * first call. Locking on a string literal means every caller shares one interned lock object.
	 */
	public static AppsPushBand getInstance(Context context) {
		AppsPushBand.applicationContext = context;
		synchronized("AppsPushBand") {
			if(AppsPushBand.instance == null) {
				AppsPushBand.instance = new AppsPushBand();
				AppsPushBand.httpRequest = new AppsHttpRequest(AppsPushBand.applicationContext);
			}
			return AppsPushBand.instance;
		}
	}
	static private boolean submitSuccess = false;
	
	
	public void checkVersion(final AppsSynCallback.ForegroundCallback checkCallback) {
		String longitude = "";
		String latitude = "";
		String sImei = "";
		String model = "";
		String release = "";
		String version = "";
		
		// A missing key yields "0.0", which the location check below treats as unknown.
		latitude = (String) AppsLocalConfig.readConfig(applicationContext,"UserLocationLatitude", "0.0", AppsLocalConfig.TYPE_STRING);
		longitude = (String) AppsLocalConfig.readConfig( applicationContext, "UserLocationLongitude", "0.0", AppsLocalConfig.TYPE_STRING);
		
        try {
            // A failure here leaves the empty-string defaults in place, so the request is still
            // sent with blank device fields.
            sImei = Settings.Secure.getString(applicationContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            
            model = Build.MODEL;   
            release = Build.VERSION.RELEASE;
            version = Build.VERSION.SDK;
        } catch (Exception e) {
            e.printStackTrace();
        }
        
		Map<String,String> params = new HashMap<String,String>();			
		// "serialNumber" carries the Android ID, "system" the SDK level string and "systemName"
		// the release name.
		params.put("version", AppsCommonUtil.getString(applicationContext, R.string.app_version));
		params.put("token", AppsDeviceUtil.getInstance().getIMEI(applicationContext));
		params.put("platform", AppsDeviceUtil.getInstance().getPlatform());
		params.put("system", version);
		params.put("systemName", release);
		params.put("model", model);
		params.put("serialNumber", sImei);
		params.put("memberId", AppsSessionCenter.getCurrentMemberId(applicationContext));		
		
		// Only send the location when both coordinates are known
		if((AppsCommonUtil.objToDouble(latitude, 0.0) == 0.0) || (AppsCommonUtil.objToDouble(longitude, 0.0) == 0.0)) {
		} else {
			// Both keys are added only when each coordinate parses to non-zero; for example,
			// latitude "31.2" with longitude "0.0" sends neither.
			params.put("latitude", latitude);
			params.put("longitude", longitude);
		}
		
		String area = "";
		area = (String) AppsLocalConfig.readConfig(applicationContext,"UserLocationCity", "", AppsLocalConfig.TYPE_STRING);	
		// The city defaults to an empty string, and "area" is sent even then.
		params.put("area",area);
		AppsLog.e("-----", params+" -----");
		httpRequest.post(new AppsHttpRequest.AppsHttpRequestListener() {
			
			@Override
			public void httpRequestDidFinish(AppsHttpRequest httpRequest, String requestUrl, final String json,
					String requestId) {
				// Parsing runs on a new thread, and the foreground part then runs on the thread
				// that received the HTTP callback, through the Handler that AppsSynCallback.call
				// creates there.
				AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
					@Override
					public Object callback() {
						return AppsArticle.toArticle(json);
					}
				}, new AppsSynCallback.ForegroundCallback() {
					@Override
					public void callback(Object result) {
						
						// On success the caller always gets a map. It stays empty when parsing
						// gave null, when the cast or the nested lookup threw, or when the error
						// field was not "0".
						Map<String, Object> resultMap = new HashMap<String, Object>();	
						if(result != null) {
							try {								
								AppsArticle article = (AppsArticle)result;
								AppsArticle versionInfo = article.getData();									
								String status = article.getError();									
								
								// Only status "0" fills version, download, forced and fVersion,
								// and all four come from the nested data article rather than the
								// top-level one.
								if("0".equals(status))
								{									
									resultMap.put("version", versionInfo.getVersion());
									resultMap.put("download", versionInfo.getDownload());
									resultMap.put("forced", versionInfo.getForced());
									resultMap.put("fVersion", versionInfo.getfVersion());
								}								
								} catch(Exception e) {
								e.printStackTrace();
							}
						}									
							if(checkCallback != null) {
								checkCallback.callback(resultMap);
								}										
							}					
					});
				}
			
				@Override
				public void httpRequestDidFail(AppsHttpRequest httpRequest, String requestUrl, String requestId) {
					// A failed request yields null instead of an empty map, so callers can tell a
					// transport failure from an unusable reply.
					if(checkCallback != null) {
						checkCallback.callback(null);
					}
				}
			}, "Api/version", params, "activeAction");
		}
	
		/**
		 * Sends the same report as checkVersion, to the same endpoint with the same request id,
		 * but takes no caller callback.
		 */
		public void sendActiveAction() 
		{
			String longitude = "";
			String latitude = "";
			String sImei = "";
			String model = "";
			String release = "";
			String version = "";
			
			latitude = (String) AppsLocalConfig.readConfig(applicationContext,"UserLocationLatitude", "0.0", AppsLocalConfig.TYPE_STRING);
			longitude = (String) AppsLocalConfig.readConfig( applicationContext, "UserLocationLongitude", "0.0", AppsLocalConfig.TYPE_STRING);
			
	        try {
	            sImei = Settings.Secure.getString(applicationContext.getContentResolver(), Settings.Secure.ANDROID_ID);
	            
	            model = Build.MODEL;   
	            release = Build.VERSION.RELEASE;  
	            version = Build.VERSION.SDK;
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	      		        
	      		
	      		Map<String,String> params = new HashMap<String,String>();
	      		
	      		params.put("version", AppsCommonUtil.getString(applicationContext, R.string.app_version));
	      		params.put("token", AppsDeviceUtil.getInstance().getIMEI(applicationContext));
	      		params.put("platform", AppsDeviceUtil.getInstance().getPlatform());
	      		params.put("system", version);
	      		params.put("systemName", release);
	      		params.put("model", model);
	      		
	      		// The "0.0" placeholders keep both keys present; the check below overwrites them
	      		// only when both stored coordinates parse to non-zero.
	      		params.put("latitude", "0.0");
	      		params.put("longitude", "0.0");
	      		params.put("serialNumber", sImei);
	      		params.put("memberId", AppsSessionCenter.getCurrentMemberId(applicationContext));		
	      				      		
	      		// Only send the location when both coordinates are known
	      		if((AppsCommonUtil.objToDouble(latitude, 0.0) == 0.0) || (AppsCommonUtil.objToDouble(longitude, 0.0) == 0.0)) {
	      			
	      		} else {
	      			params.put("latitude", latitude);
	      			params.put("longitude", longitude);
	      		}
				
	    		
	    		String area = "";
	    		
	    		area = (String) AppsLocalConfig.readConfig(applicationContext,"UserLocationCity", "", AppsLocalConfig.TYPE_STRING);
	    		
	    		params.put("area",area);
	    		AppsLog.e("-- Send Active Action ---", params+" -----");
	    		httpRequest.post(new AppsHttpRequest.AppsHttpRequestListener() {										
				// Both listener methods are empty, so neither the reply nor a failure reaches
				// anyone.
				@Override
				public void httpRequestDidFinish(AppsHttpRequest httpRequest, String requestUrl, final String json,
						String requestId) {
				}
				
					@Override
					public void httpRequestDidFail(AppsHttpRequest httpRequest, String requestUrl, String requestId) {
					}
				}, "Api/version", params, "activeAction");
			}
	}
