/*
 * Sends form, multipart or XML POST requests on background threads and hands each reply to a
 * listener on the thread that built the object. Every request method records the delegate, action,
 * key and a millisecond timestamp in shared fields, then starts a thread that posts to serverHost
 * plus "/" plus the action and reads the whole body into one string. Before posting back, the
 * thread drops its reply if a newer request or cancelRequest has changed the timestamp or key, so
 * only the latest request reaches the listener. The handler then calls httpRequestDidFinish or
 * httpRequestDidFail and clears isLoading.
 */
package apps.utility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import apps.constants.AppsConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

@SuppressLint("HandlerLeak")
public class AppsHttpRequest {
	/**
	 * Holds the timeouts, 15 seconds or the constructor's: every request below builds its own
	 * client with this client's params.
	 */
	private DefaultHttpClient httpClient = createClient();
	private Context applicationContext;
	/**
	 * Set by toUrl for every request method except postXmlRequest, as a GET-style form of the
	 * request; the request itself sends the map in the body, not this string.
	 */
	public String absoluteUrl = "";

	/**
	 * Both callbacks run on the handler's thread; key is the key passed with the request, while
	 * action is read from the shared field of the latest request.
	 */
	public interface AppsHttpRequestListener {
		abstract void httpRequestDidFinish(AppsHttpRequest httpRequest,
				String action, String response, String key);

		abstract void httpRequestDidFail(AppsHttpRequest httpRequest,
				String action, String key);
	}

	/**
	 * Replaced by each new request and read by the handler when a reply arrives, so a reply goes
	 * to the listener of the most recent request.
	 */
	private AppsHttpRequestListener delegate;

	public String action;
	public String key;
	/**
	 * Millisecond start time of the latest request, also bumped by cancelRequest; each worker
	 * thread compares its captured copy against it, and its int cast tags success messages.
	 */
	public long requestTimeStamp;

	private String serverHost = "";
	/**
	 * True from the start of a request until the handler handles a message for this object.
	 */
	private boolean isLoading = false;

	/**
	 * Without a host argument, requests go to the fixed api.php address, so each path becomes
	 * api.php/<action> unless filterHost reroutes it.
	 */
	public AppsHttpRequest(Context context) {
		this.serverHost = filterHost(context, "https://www.shop.example/api.php");
		this.applicationContext = context;
	}
	
	/**
	 * timeout is in milliseconds and replaces the default 15000 for both connecting and reading.
	 */
	public AppsHttpRequest(Context context, int timeout) {
		this.httpClient = createClientWithTimeout(timeout);
		this.serverHost = filterHost(context, "https://www.shop.example/api.php");
		this.applicationContext = context;
	}

	public AppsHttpRequest(String host, Context context) {
		this.serverHost = filterHost(context, host);
		this.applicationContext = context;
		AppsLog.e("============", "|"+serverHost);
	}

	/**
	 * With the local config's AppsConfig.TEST_IP_KEY set (host:port), every server address points
	 * at that host instead of the one given.
	 */
	public static String filterHost(Context context, String url) {
		String ip = (String) AppsLocalConfig.readConfig(context, AppsConfig.FILE_NAME, AppsConfig.TEST_IP_KEY, "", AppsLocalConfig.TYPE_STRING);
		return AppsCommonUtil.stringIsEmpty(ip) ? url : url.replaceFirst("^https?://[^/]+", "http://" + ip);
	}

	/**
	 * 设置服务器基本地址
	 * 
	 * @param host
	 */
	public void setServerHost(String host) {
		this.serverHost = host;
	}

	/**
	 * 返回是否正在请求数据类型，如果为YES，则表示请求没有完成
	 * 
	 * @return
	 */
	public boolean isLoading() {
		return isLoading;
	}

	/**
	 * 架设置该属性不为Nil，当请求完成时调用代理方法
	 * 
	 * @param delegate
	 */
	public void post(final AppsHttpRequestListener delegate,
			final String urlAddress, final Map<String, String> map,
			String key) {
		this.isLoading = true;
		this.delegate = delegate;
		this.action = urlAddress;
		this.key = key;
		// A new timestamp and key here make any still-running earlier request discard its reply at
		// the check after its post.
		requestTimeStamp = new Date().getTime();
		final long timestamp = requestTimeStamp;
		AppsLog.e("params: ", urlAddress + " = " + map + " |");
		this.absoluteUrl = this.toUrl(urlAddress, map);

		final String key2 = key;
		new Thread() {
			public void run() {
				long result = -1;
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("key", key2);
				message.setData(bundle);
				try {
					// The action is joined after a slash, so host "h" and action "a" give "h/a"; a
					// host ending in "/" would give a double slash.
					HttpPost post = new HttpPost(serverHost + "/"
							+ urlAddress);

					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					for (Map.Entry<String, String> entry : map.entrySet()) {
						params.add(new BasicNameValuePair(entry.getKey(), entry
								.getValue()));
					}
					// Map entries become a UTF-8 url-encoded form body, built separately from the
					// toUrl string above.
					UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
							params, "UTF-8");
					post.setEntity(entity);
					// A fresh client per request, sharing only the timeout params of httpClient.
					HttpResponse response = new DefaultHttpClient(httpClient.getParams()).execute(post);
					StringBuffer sb = new StringBuffer();

					InputStream is = response.getEntity().getContent();
					BufferedReader br = new BufferedReader(
							new InputStreamReader(is));

					String s = "";
					// readLine drops line breaks, so a multi-line reply arrives joined into one
					// line.
					while ((s = br.readLine()) != null) {
						sb.append(s);
					}
					message.obj = sb.toString();
					// Reached only when the full body was read; any exception leaves result at -1,
					// which the handler treats as failure.
					result = requestTimeStamp;
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Drop the reply silently if a later request or cancelRequest changed the
				// timestamp, or a later request used another key; no listener method is then
				// called for this request.
				if (timestamp != requestTimeStamp
						|| !AppsHttpRequest.this.key.equals(key2))
					return;

				// Only the low 32 bits of the timestamp fit in what; the handler casts
				// requestTimeStamp the same way so the two can match.
				message.what = (int) result;
				handler.sendMessage(message);
			}
		}.start();
	}

	/**
	 * 架设置该属性不为Nil，当请求完成时调用代理方法
	 * 
	 * @param delegate
	 */
	public void post(final AppsHttpRequestListener delegate,
			final String urlAddress, final Map<String, String> map,
			String key, final boolean showLog) {
		// Same flow as the four-argument post; showLog only decides whether the params and built
		// URL are logged.
		this.isLoading = true;
		this.delegate = delegate;
		this.action = urlAddress;
		this.key = key;
		requestTimeStamp = new Date().getTime();
		final long timestamp = requestTimeStamp;
		if (showLog)
			AppsLog.e("params", urlAddress + " = " + map + " |");
		this.absoluteUrl = toUrl(urlAddress, map, showLog);

		final String key2 = key;
		new Thread() {
			public void run() {
				long result = -1;
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("key", key2);
				message.setData(bundle);
				try {
					HttpPost post = new HttpPost(serverHost + "/" + urlAddress);

					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					for (Map.Entry<String, String> entry : map.entrySet()) {
						params.add(new BasicNameValuePair(entry.getKey(), entry
								.getValue()));
					}

					UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
							params, "UTF-8");
					post.setEntity(entity);
					HttpResponse response = new DefaultHttpClient(httpClient.getParams()).execute(post);
					StringBuffer sb = new StringBuffer();

					InputStream is = response.getEntity().getContent();
					BufferedReader br = new BufferedReader(
							new InputStreamReader(is));

					String s = "";
					while ((s = br.readLine()) != null) {
						sb.append(s);
					}
					message.obj = sb.toString();
					result = requestTimeStamp;
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (timestamp != requestTimeStamp
						|| !AppsHttpRequest.this.key.equals(key2))
					return;

				message.what = (int) result;
				handler.sendMessage(message);
			}
		}.start();
	}

	public void post(final AppsHttpRequestListener delegate,
			final String urlAddress, final Map<String, String> map,
			final String dataKey, final String filePath, String key) {
		this.isLoading = true;
		this.delegate = delegate;
		this.action = urlAddress;
		this.key = key;
		requestTimeStamp = new Date().getTime();
		final long timestamp = requestTimeStamp;
		this.absoluteUrl = toUrl(urlAddress, map);

		final String key2 = key;
		new Thread() {
			public void run() {
				long result = -1;
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("key", key2);
				message.setData(bundle);

				AppsLog.e("=====================", "|" + serverHost);
				try {
					HttpPost post = new HttpPost(serverHost + "/"
							+ urlAddress);

					// The file at filePath goes under dataKey labelled image/jpg whatever its real
					// type, then each map entry follows as a UTF-8 text part.
					MultipartEntity entity = new MultipartEntity();

					File file = new File(filePath);
					ContentBody body = new FileBody(file, "image/jpg");

					entity.addPart(dataKey, body);
					for (Map.Entry<String, String> entry : map.entrySet()) {
						entity.addPart(entry.getKey(), new StringBody(entry
								.getValue(), Charset.forName("UTF-8")));
					}

					post.setEntity(entity);
					AppsLog.e("entity", entity + " | " + filePath);
					HttpResponse response = new DefaultHttpClient(httpClient.getParams()).execute(post);

					StringBuffer sb = new StringBuffer();
					InputStream is = response.getEntity().getContent();
					BufferedReader br = new BufferedReader(
							new InputStreamReader(is));
					String s = "";

					while ((s = br.readLine()) != null) {
						sb.append(s);
					}

					message.obj = sb.toString();
					result = requestTimeStamp;
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (timestamp != requestTimeStamp
						|| !AppsHttpRequest.this.key.equals(key2))
					return;

				message.what = (int) result;
				handler.sendMessage(message);
			}
		}.start();
	}

	/**
	 * Same flow as the four-argument post, without logging the params.
	 */
	public void request(final AppsHttpRequestListener delegate,
			final String urlAddress, final Map<String, String> map,
			String key) {
		this.isLoading = true;
		this.delegate = delegate;
		this.action = urlAddress;
		this.key = key;
		requestTimeStamp = new Date().getTime();
		final long timestamp = requestTimeStamp;
		this.absoluteUrl = toUrl(urlAddress, map);

		final String key2 = key;
		new Thread() {
			public void run() {
				long result = -1;
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("key", key2);
				message.setData(bundle);
				try {
					HttpPost post = new HttpPost(serverHost + "/"
							+ urlAddress);

					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					for (Map.Entry<String, String> entry : map.entrySet()) {
						params.add(new BasicNameValuePair(entry.getKey(), entry
								.getValue()));
					}
					UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
							params, "UTF-8");
					post.setEntity(entity);
					HttpResponse response = new DefaultHttpClient(httpClient.getParams()).execute(post);
					StringBuffer sb = new StringBuffer();

					InputStream is = response.getEntity().getContent();
					BufferedReader br = new BufferedReader(
							new InputStreamReader(is));

					String s = "";
					while ((s = br.readLine()) != null) {
						sb.append(s);
					}
					message.obj = sb.toString();
					result = requestTimeStamp;
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (timestamp != requestTimeStamp
						|| !AppsHttpRequest.this.key.equals(key2))
					return;

				message.what = (int) result;
				handler.sendMessage(message);
			}
		}.start();
	}

	/**
	 * Sends xmlText as a raw UTF-8 body with a SOAP content type; absoluteUrl is left as the
	 * previous request set it.
	 */
	public void postXmlRequest(final AppsHttpRequestListener delegate,
			final String urlAddress, final String xmlText, String key) {
		this.isLoading = true;
		this.requestTimeStamp = new Date().getTime();
		this.action = urlAddress;
		this.key = key;
		this.delegate = delegate;
		final long timestamp = this.requestTimeStamp;
		final String key2 = key;
		new Thread() {
			public void run() {
				long result = -1;
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("key", key2);
				message.setData(bundle);
				try {
					HttpPost post = new HttpPost(serverHost + "/"
							+ urlAddress);
					StringEntity se = new StringEntity(xmlText, "UTF-8");
					post.setHeader("Content-Type",
							"application/soap+xml;charset=UTF-8");
					post.setEntity(se);
					HttpResponse response = new DefaultHttpClient(httpClient.getParams()).execute(post);
					StringBuffer sb = new StringBuffer();
					HttpEntity httpEntity = response.getEntity();
					InputStream is = httpEntity.getContent();
					BufferedReader br = new BufferedReader(
							new InputStreamReader(is));

					String s = "";
					while ((s = br.readLine()) != null) {
						sb.append(s);
					}
					message.obj = sb.toString();
					result = requestTimeStamp;
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (timestamp != requestTimeStamp
						|| !AppsHttpRequest.this.key.equals(key2))
					return;

				message.what = (int) result;
				handler.sendMessage(message);
			}
		}.start();
	}

	/**
	 * 停止请求
	 */
	public void cancelRequest() {
		// An in-flight thread then sees a changed timestamp and drops its reply, so neither
		// listener method is called; the HTTP call itself still runs to its end, and isLoading is
		// not reset here.
		this.requestTimeStamp = new Date().getTime();
	}

	/**
	 * Values are not URL-encoded and a trailing "&" stays: action "x" with {a=1} gives serverHost
	 * + "/x?a=1&", and an empty map gives serverHost + "/x?"; parameter order follows the map's
	 * iteration.
	 */
	public String toUrl(String action, Map<String, String> map) {
		String urlAddress = this.serverHost + "/" + action;
		String p = "";
		for (String key : map.keySet()) {
			String value = map.get(key);
			p += key + "=" + value + "&";
		}
		urlAddress += "?" + p;
		AppsLog.e("urlAddress: ", "" + urlAddress);
		return urlAddress;
	}

	/**
	 * Same string as the two-argument toUrl; showLog only controls the log line.
	 */
	public String toUrl(String action, Map<String, String> map,
			boolean showLog) {
		String urlAddress = this.serverHost + "/" + action;
		String p = "";
		for (String key : map.keySet()) {
			String value = map.get(key);
			p += key + "=" + value + "&";
		}
		urlAddress += "?" + p;
		if (showLog)
			AppsLog.e("urlAddress", "" + urlAddress);
		return urlAddress;
	}

	/**
	 * 15000 ms applies to both the connection and the socket read timeout.
	 */
	public static DefaultHttpClient createClient() {
		int timeout = 15000;
		HttpParams httpParameters = new BasicHttpParams();
		// 设置连接超时和 Socket 超时
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeout);
		HttpConnectionParams.setSoTimeout(httpParameters, timeout);
		return new DefaultHttpClient(httpParameters);
	}
	
	public static DefaultHttpClient createClientWithTimeout(int timeout) {
		HttpParams httpParameters = new BasicHttpParams();
		// 设置连接超时和 Socket 超时
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeout);
		HttpConnectionParams.setSoTimeout(httpParameters, timeout);
		return new DefaultHttpClient(httpParameters);
	}

	/**
	 * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
	 * constructs this object, and the listener callbacks run there.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String responseData = msg.obj == null ? "" : msg.obj.toString();
			String key = msg.getData().getString("key");
			AppsLog.json("responseData", responseData);
			// A match means the message came from the current request, while -1 means its thread
			// failed; a message tagged with an older request's timestamp matches neither and only
			// clears isLoading.
			if (msg.what == (int) requestTimeStamp) {
				if (delegate != null)
					delegate.httpRequestDidFinish(AppsHttpRequest.this,
							action, responseData, key);
			} else if (msg.what == -1) {
				if (delegate != null)
					delegate.httpRequestDidFail(AppsHttpRequest.this, action,
							key);
			}
			// Cleared whether or not a listener method was called.
			isLoading = false;
		}
	};

}
