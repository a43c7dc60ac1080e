// Stand-in for the LianLian pay SDK: only what apps.lianpaykit.AppsLianpayClient calls.
package com.yintong.secure;

import android.os.Handler;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * There is no payment service behind this class and no payer: every order comes back unpaid.
 */
public class SecurePayService {

	public static final String STATUS_PAID = "PAID";
	public static final String STATUS_UNPAID = "UNPAID";

	/** Stays false on the host. A test may set it to have the payer complete each payment. */
	public static boolean payerCompletesPayment = false;

	/**
	 * Takes an order, a JSON object with at least orderNo and a positive orderPrice, and answers
	 * later through handler: a Message with the given what and, as obj, a JSON string with
	 * status (STATUS_PAID or STATUS_UNPAID), orderNo, orderPrice and msg.
	 */
	public static void pay(String order, final Handler handler, final int what) {
		JSONObject result = new JSONObject();
		try {
			String orderNo = "";
			String orderPrice = "";
			String msg;
			try {
				JSONObject json = new JSONObject(order);
				orderNo = json.optString("orderNo");
				orderPrice = json.optString("orderPrice");
			} catch (JSONException e) {
			}
			boolean paid = false;
			if (TextUtils.isEmpty(orderNo) || !isPositive(orderPrice)) {
				msg = "订单信息有误";
			} else if (!payerCompletesPayment) {
				msg = "支付未完成";
			} else {
				paid = true;
				msg = "支付成功";
			}
			result.put("status", paid ? STATUS_PAID : STATUS_UNPAID);
			result.put("orderNo", orderNo);
			result.put("orderPrice", orderPrice);
			result.put("msg", msg);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		handler.obtainMessage(what, result.toString()).sendToTarget();
	}

	private static boolean isPositive(String price) {
		try {
			return Double.parseDouble(price) > 0;
		} catch (Exception e) {
			return false;
		}
	}
}
