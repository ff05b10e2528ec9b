/*
 * Passes a JSON charge order to the analytics SDK's onChargeRequest; a missing or mistyped key
 * prints the JSONException and sends nothing.
 */
package com.telderia.tank;

import com.tendcloud.tenddata.TDGAVirtualCurrency;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏统计：充值请求交给统计SDK
 */
public class TKGame {

	public static void onChargeRequest(String order) {
		try {
			JSONObject obj = new JSONObject(order);
			TDGAVirtualCurrency.onChargeRequest(obj.getString("orderId"), obj.getString("iapId"),
					obj.getDouble("currencyAmount"), obj.getString("currencyType"),
					obj.getDouble("virtualCurrencyAmount"), obj.getString("paymentType"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
