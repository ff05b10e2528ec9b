// Stand-in for the channel SDK's utilities: the channel id comes from the manifest's meta-data.
package com.snowfish.cn.ganga.base;

import android.content.Context;
import android.content.pm.PackageManager;

public class IUtils {
	public static String getChannelId(Context context) {
		return metaData(context, "channel_id");
	}

	public static String metaData(Context context, String name) {
		try {
			return context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString(name);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
