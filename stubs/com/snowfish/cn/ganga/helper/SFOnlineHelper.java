// Stand-in for the channel's sign-in and billing SDK. Init always succeeds; login signs this
// device in as a guest; billing answers unpaid unless a test's own call set it paid; there
// is no exit UI; role data, events and lifecycle calls are written to the log.
package com.snowfish.cn.ganga.helper;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.snowfish.cn.ganga.base.IUtils;

import java.util.UUID;

public class SFOnlineHelper {
	public static final String TAG = "SFOnlineHelper";
	private static SFOnlineLoginListener loginListener;
	private static boolean paid = false;

	/** Billing answers paid from now on; for tests only. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public static void onCreate(Activity activity, SFOnlineInitListener listener) {
		Log.i(TAG, "onCreate");
		listener.onResponse("success", "");
	}

	public static void setLoginListener(Activity activity, SFOnlineLoginListener listener) {
		loginListener = listener;
	}

	public static void login(Activity activity, Object customParams) {
		String userId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		Log.i(TAG, "login " + userId);
		loginListener.onLoginSuccess(new SFOnlineUser(IUtils.metaData(activity, "product_code"),
				IUtils.getChannelId(activity), userId, UUID.randomUUID().toString()), customParams);
	}

	public static void logout(Activity activity, Object customParams) {
		Log.i(TAG, "logout");
		loginListener.onLogout(customParams);
	}

	public static void pay(Context context, int unitPrice, String itemName, int count,
			String callBackInfo, String callBackUrl, SFOnlinePayResultListener listener) {
		Log.i(TAG, "pay " + unitPrice + " " + itemName + " " + count + " " + callBackInfo + " " + callBackUrl);
		if (!paid) {
			listener.onFailed("unpaid");
			return;
		}
		listener.onOderNo(UUID.randomUUID().toString());
		listener.onSuccess("paid");
	}

	public static void setRoleData(Context context, String roleId, String roleName, String roleLevel,
			String zoneId, String zoneName) {
		Log.i(TAG, "setRoleData " + roleId + " " + roleName + " " + roleLevel + " " + zoneId + " " + zoneName);
	}

	public static void setData(Context context, String key, String value) {
		Log.i(TAG, "setData " + key + " " + value);
	}

	public static void exit(Activity activity, SFOnlineExitListener listener) {
		listener.onNoExiterProvide();
	}

	public static void onRestart(Activity activity) {
		Log.i(TAG, "onRestart");
	}

	public static void onResume(Activity activity) {
		Log.i(TAG, "onResume");
	}

	public static void onPause(Activity activity) {
		Log.i(TAG, "onPause");
	}

	public static void onStop(Activity activity) {
		Log.i(TAG, "onStop");
	}

	public static void onDestroy(Activity activity) {
		Log.i(TAG, "onDestroy");
	}
}
