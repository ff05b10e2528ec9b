/*
 * Robolectric tests of the game's Main activity. Each test builds and resumes a fresh Main, drives
 * it with keys, lifecycle calls and static entry points, and checks the log lines written by
 * SFOnlineHelper and the Lua bridge. They also check started intents and view sizes, and the
 * update test serves an apk from a local HTTP server.
 */
package com.telderia.tank;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.snowfish.cn.ganga.helper.SFOnlineHelper;
import com.wqhy.hjfc.yj.R;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Random;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
	ActivityController<Main> controller;
	Main main;

	@Before
	public void start() {
		// Reset so that startsGame proves creating Main sets the flag again.
		SDKHelper.isInitSuc = false;
		controller = Robolectric.buildActivity(Main.class).setup();
		main = controller.get();
	}

	/** What one stand-in wrote to the log, a line each. */
	static String log(String tag) {
		StringBuilder sb = new StringBuilder();
		// Each logged message becomes one line, so every expected string ends in a newline.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			sb.append(item.msg).append('\n');
		}
		return sb.toString();
	}

	static String lua() {
		return log(Cocos2dxLuaJavaBridge.TAG);
	}

	@Test
	public void startsGame() {
		int hidden = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE;
		// Masking with the three flags checks that each one is set, whatever other flags are
		// present.
		assertEquals(hidden, main.getWindow().getDecorView().getSystemUiVisibility() & hidden);
		assertNotEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		assertSame(main, Main.s_instance);
		assertTrue(SDKHelper.isInitSuc);
		// SFOnlineHelper has no onStart, so setup logs only these two calls.
		assertEquals("onCreate\nonResume\n", log(SFOnlineHelper.TAG));
	}

	@Test
	public void lifecycleReachesSdk() {
		controller.pause().stop().restart().resume().pause().stop().destroy();
		assertEquals("onCreate\nonResume\nonPause\nonStop\nonRestart\nonResume\nonPause\nonStop\nonDestroy\n",
				log(SFOnlineHelper.TAG));
		// Destroying Main clears the SDK's init flag.
		assertFalse(SDKHelper.isSDKInited);
	}

	@Test
	public void backKeyAsksBeforeQuitting() {
		// Back is consumed and opens a ConfirmDialog instead of finishing the activity.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ConfirmDialog && dialog.isShowing());
		// The dialog's content frame holds the exit layout, whose first child is the message text.
		ViewGroup layout = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(main.getString(R.string.exit_message), ((TextView) layout.getChildAt(0)).getText().toString());
		assertEquals(main.getString(R.string.exit_cancel), ((TextView) dialog.findViewById(R.id.cancel)).getText().toString());
		dialog.findViewById(R.id.cancel).performClick();
		assertFalse(dialog.isShowing());
		// Cancel only dismisses the dialog; the activity keeps running.
		assertFalse(main.isFinishing());

		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog = ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.exit_confirm), ((TextView) dialog.findViewById(R.id.confirm)).getText().toString());
		dialog.findViewById(R.id.confirm).performClick();
		// Confirm calls AppExit, so this holds only if Main was added to MyApplication's list.
		assertTrue(main.isFinishing());
	}

	@Test
	public void keyboardFitsContent() {
		View child = ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
		int fullHeight = child.getRootView().getHeight();
		// Robolectric's visible frame is the display: the keyboard takes its lower half
		shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(fullHeight / 2);
		// Fires the global-layout listeners, including the keyboard one, as a layout pass would.
		child.getViewTreeObserver().dispatchOnGlobalLayout();
		// A visible frame half the root height is more than a quarter short, so the child takes
		// that height.
		assertEquals(fullHeight / 2, child.getLayoutParams().height);
		shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(fullHeight);
		child.getViewTreeObserver().dispatchOnGlobalLayout();
		// Back at full height the gap is zero, so the child returns to the root height.
		assertEquals(fullHeight, child.getLayoutParams().height);
	}

	@Test
	public void restartRelaunchesGame() {
		SDKHelper.restartGame(main);
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(Main.class.getName(), i.getComponent().getClassName());
		// Restart relaunches Main with CLEAR_TOP and finishes the current instance.
		assertNotEquals(0, i.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		assertTrue(main.isFinishing());
	}

	@Test
	public void versionForHotUpdate() {
		Main.getPackageInfo(5);
		// The Lua handle that was passed in gets one string call and is then released.
		assertEquals("call 5 com.wqhy.hjfc.yj|1\nrelease 5\n", lua());
	}

	@Test
	public void gotoURLOpensPage() {
		Main.gotoURL("https://news.example/notice");
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse("https://news.example/notice"), intent.getData());
	}

	@Test
	public void uuidFromDeviceIds() {
		Settings.Secure.putString(main.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		TelephonyManager tm = (TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("866123045678901");
		shadowOf(tm).setSimSerialNumber("89860012345678901234");
		// The expected id repeats Main's recipe: the hash of ANDROID_ID is the high half. The
		// device id's hash is shifted up and ORed with the SIM serial's hash, which is
		// sign-extended from int first, so a negative hash fills the top 32 bits.
		Main.getUUID(8);
		assertEquals("call 8 " + new UUID("9774d56d682e549c".hashCode(),
				((long) "866123045678901".hashCode() << 32) | "89860012345678901234".hashCode()) + "\nrelease 8\n", lua());
	}

	@Test
	public void updateDownloadsAndInstalls() throws Exception {
		final byte[] apk = new byte[100000];
		// Seed 1 keeps the served bytes the same on every run.
		new Random(1).nextBytes(apk);
		// Port 0 lets the system pick a free loopback port.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			boolean found = exchange.getRequestURI().getPath().equals("/game.apk");
			exchange.sendResponseHeaders(found ? 200 : 404, found ? apk.length : -1);
			if (found) {
				exchange.getResponseBody().write(apk);
			}
			exchange.close();
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			Main.updateApk(base + "/missing.apk");
			// The 404 makes the download throw before any file is written or any install starts;
			// the sleep gives that thread time, and idle() runs anything it posted.
			Thread.sleep(1000);
			shadowOf(Looper.getMainLooper()).idle();
			assertNull(shadowOf(main.getApplication()).getNextStartedActivity());
			Main.getProgress(4);
			// Progress stays 0 after the failed download.
			assertEquals("call 4 0\nrelease 4\n", lua());

			Main.updateApk(base + "/game.apk");
			Intent install = null;
			// Polls up to 200 times at 50 ms each, ten seconds in all, running main-looper tasks
			// so that the posted install can start.
			for (int i = 0; i < 200 && install == null; i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
				install = shadowOf(main.getApplication()).getNextStartedActivity();
			}
			assertEquals("application/vnd.android.package-archive", install.getType());
			// The installed file holds exactly the bytes that were served.
			assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
			Main.getProgress(6);
			Main.getApkSize(6);
			// Uses endsWith because earlier calls in this test are in the same log; 100 is the
			// final percent and 100000 the Content-Length.
			assertTrue(lua().endsWith("call 6 100\nrelease 6\ncall 6 100000\nrelease 6\n"));
		} finally {
			server.stop(0);
		}
	}
}
