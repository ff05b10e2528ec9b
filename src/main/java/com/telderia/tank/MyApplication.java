/*
 * Holds the single application object in a static field, plus a list of activities that AppExit
 * finishes together; activities join the list only through addActivity.
 */
package com.telderia.tank;

import android.app.Activity;
import android.app.Application;

import java.util.LinkedList;
import java.util.List;

/**
 * The game's application: keeps its activities so that they can all be finished at once.
 */
public class MyApplication extends Application {
	/**
	 * Null until onCreate runs.
	 */
	private static MyApplication instance;
	private final List<Activity> activityList = new LinkedList<Activity>();

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/** 关闭所有activity，退出游戏 */
	public void AppExit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		// Cleared so that a second AppExit does not finish the same activities again.
		activityList.clear();
	}
}
