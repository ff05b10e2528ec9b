/*
 * A dialog whose confirm button dismisses it and finishes every activity registered with
 * MyApplication, and whose cancel button only dismisses it.
 */
package com.telderia.tank;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.wqhy.hjfc.yj.R;

/**
 * 退出确认框：确定退出游戏，取消则继续。The layout is set by the caller before show().
 */
public class ConfirmDialog extends Dialog {

	public ConfirmDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onCreate runs on the first show(), so the caller's layout must already contain the
		// confirm and cancel ids.
		findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				MyApplication.getInstance().AppExit();
			}
		});
		findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
