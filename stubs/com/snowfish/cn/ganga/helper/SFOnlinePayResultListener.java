// Stand-in for the channel SDK's pay listener.
package com.snowfish.cn.ganga.helper;

public interface SFOnlinePayResultListener {
	void onOderNo(String orderNo);

	void onFailed(String msg);

	void onSuccess(String msg);
}
