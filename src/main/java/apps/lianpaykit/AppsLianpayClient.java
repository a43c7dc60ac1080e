package apps.lianpaykit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.yintong.secure.SecurePayService;

import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * 连连支付: hands an order to the pay SDK and tells the listener, on the main thread, whether it
 * was paid.
 */
public class AppsLianpayClient {

	public interface AppsLianpayClientListener {
		/** result: the SDK's whole answer, to be confirmed with the server. */
		public void lianpayClientDidPaySuccess(AppsLianpayClient client, String result);

		/** result: the SDK's message. */
		public void lianpayClientDidPayFail(AppsLianpayClient client, String result);
	}

	private static final int PAY_RESULT = 1;

	private static AppsLianpayClient client;

	private AppsLianpayClientListener listener;

	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			String result = (String) msg.obj;
			String status = "";
			String message = "支付失败";
			try {
				JSONObject json = new JSONObject(result);
				status = json.optString("status");
				message = json.optString("msg", message);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (listener == null) {
				return;
			}
			if (SecurePayService.STATUS_PAID.equals(status)) {
				listener.lianpayClientDidPaySuccess(AppsLianpayClient.this, result);
			} else {
				listener.lianpayClientDidPayFail(AppsLianpayClient.this, message);
			}
		}
	};

	private AppsLianpayClient() {
	}

	public static AppsLianpayClient defaultClient(Context context) {
		if (client == null) {
			client = new AppsLianpayClient();
		}
		return client;
	}

	/**
	 * One listener at a time: the last screen to set it gets the next answer.
	 */
	public void setLianpayClientListener(AppsLianpayClientListener listener) {
		this.listener = listener;
	}

	/**
	 * orderInfo's md5Key signs the order and is not sent: sign is the MD5 of the other non-empty
	 * fields as key=value joined by '&' in key order, followed by "&key=" and md5Key.
	 */
	public void payOrder(Map<String, String> orderInfo) {
		TreeMap<String, String> order = new TreeMap<String, String>(orderInfo);
		String md5Key = order.remove("md5Key");
		StringBuilder content = new StringBuilder();
		for (Map.Entry<String, String> entry : order.entrySet()) {
			if (entry.getValue() != null && entry.getValue().length() > 0) {
				content.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
			}
		}
		content.append("key=").append(md5Key);
		order.put("sign", md5(content.toString()));
		SecurePayService.pay(new JSONObject(order).toString(), handler, PAY_RESULT);
	}

	private static String md5(String value) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
