// Stand-in for the cocos2d-x engine's activity: no GL view or renderer here, only the
// content frame the engine would put it in, and a "GL thread" that is the main looper.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {
	private static Context sContext;
	private final Handler glHandler = new Handler(Looper.getMainLooper());

	public static Context getContext() {
		return sContext;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sContext = this;
		setContentView(new FrameLayout(this));
	}

	/** Runs the task after those posted before it, in order. */
	public void runOnGLThread(Runnable runnable) {
		// Uses the main looper, unlike cocos2d-x, which queues the task on the GL render thread.
		glHandler.post(runnable);
	}
}
