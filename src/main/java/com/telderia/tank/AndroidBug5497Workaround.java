/*
 * Called once after the activity's content is set, assistActivity hooks a global-layout listener
 * on the content's first child. On each layout where the visible height has changed, it sets the
 * child's height. It uses the visible frame when that frame is more than a quarter shorter than
 * the root view, and the root height otherwise.
 */
package com.telderia.tank;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * In a full-screen activity the window does not resize for the soft keyboard, so the content's
 * first child is fitted to the visible frame by hand while the keyboard shows.
 */
public class AndroidBug5497Workaround {
	private final View mChildOfContent;
	/**
	 * Starts at 0, so the first layout pass always resizes.
	 */
	private int usableHeightPrevious;

	public static void assistActivity(Activity activity) {
		new AndroidBug5497Workaround(activity);
	}

	private AndroidBug5497Workaround(Activity activity) {
		FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
		mChildOfContent = content.getChildAt(0);
		mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				possiblyResizeChildOfContent();
			}
		});
	}

	private void possiblyResizeChildOfContent() {
		Rect r = new Rect();
		mChildOfContent.getWindowVisibleDisplayFrame(r);
		int usableHeightNow = r.bottom - r.top;
		if (usableHeightNow != usableHeightPrevious) {
			int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
			ViewGroup.LayoutParams params = mChildOfContent.getLayoutParams();
			// 键盘占屏幕四分之一以上时视为弹出
			if (usableHeightSansKeyboard - usableHeightNow > usableHeightSansKeyboard / 4) {
				// Example: with root 1920 and visible 1000, the gap is 920, which is over 480, so
				// the child gets 1000; with visible 1800 the gap is 120 and it gets 1920.
				params.height = usableHeightNow;
			} else {
				params.height = usableHeightSansKeyboard;
			}
			mChildOfContent.requestLayout();
			usableHeightPrevious = usableHeightNow;
		}
	}
}
