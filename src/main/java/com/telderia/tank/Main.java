/*
 * Serves as the root Cocos2d-x activity and as the Java side of calls made from Lua. onCreate
 * hides the system bars, registers with MyApplication and hands itself to SDKHelper before
 * starting the SDK. If SDKHelper.isSDKInited is false afterwards, the game restarts. Otherwise the
 * activity stores itself in s_instance, which every static bridge method dereferences, so those
 * calls need a completed onCreate. Methods taking a toLua id pass back one string and release the
 * id. The progress and size queries also need updateApk to have run first, and the lifecycle
 * callbacks forward to SFOnlineHelper.
 */
package com.telderia.tank;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.snowfish.cn.ganga.helper.SFOnlineExitListener;
import com.snowfish.cn.ganga.helper.SFOnlineHelper;
import com.wqhy.hjfc.yj.R;

import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class Main extends Cocos2dxActivity{
	/**
	 * Assigned only after the SDK check passes in onCreate, so it stays unset when the game
	 * restarts instead.
	 */
	public static Main s_instance;
	/**
	 * Created only by updateApk, and getProgress and getApkSize read it without a check, so Lua
	 * must start a download before asking for either value.
	 */
	private static UpdateManager updateManager;//升级程序
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		secondHide();
		MyApplication.getInstance().addActivity(this);
		SDKHelper.setContext(this);
		System.out.println("Tank onIsSDKInited===" + SDKHelper.isSDKInited);
		SDKHelper.initSDK();
		// restartGame launches a new task and terminates the process, so returning here skips the
		// setup below.
		if(!SDKHelper.isSDKInited)
		{
			SDKHelper.restartGame(this);
			return;
		}
		System.out.println("Tank onCreate");
		s_instance = this;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		AndroidBug5497Workaround.assistActivity(this);
	}
	
	protected void onDestroy() {
		super.onDestroy();
		// SDKHelper keeps its state in static fields that can outlive this activity, so the flag
		// is cleared when the activity goes away.
		SDKHelper.isSDKInited = false;
		System.out.println("Main onDestroy");	
		SFOnlineHelper.onDestroy(this);
	}
	
	/**
	 * 二次隐藏虚拟按钮
	 */
	public void secondHide()
	{
		try
		{
			int flag; 
			int curApiVersion = Build.VERSION.SDK_INT;
			// This work only for android 4.4+
			if(curApiVersion >= Build.VERSION_CODES.KITKAT){
				flag = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN 
							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE;
			}else
			{ 
				flag = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
			}
			
			// Any exception is swallowed, so a failure here leaves the bars visible but does not
			// stop onCreate.
			getWindow().getDecorView().setSystemUiVisibility(flag);   
		}catch(Exception e)
		{
			
		}
		 
	}
	
	static{
		// Runs once when the class loads, before any instance exists, so the native engine is
		// loaded before Cocos2dxActivity starts.
		System.loadLibrary("game");
	}

	// 热更获取版本号
	public static void getPackageInfo(final int toLua){
		String packageName = "";
		int versionCode = 0;
		try {
			versionCode = s_instance.getPackageManager().getPackageInfo( s_instance.getPackageName(), 0) .versionCode;
			packageName = s_instance.getPackageName();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// For example, package "a.b" at version 12 gives "a.b|12". If the lookup throws, the
		// package name is never read, so the result is "|0".
		String result = packageName + "|" + versionCode;
		Cocos2dxLuaJavaBridge.callLuaFunctionWithString(toLua, result);
		// Each callback id is used once and then released so Lua can free the function.
		Cocos2dxLuaJavaBridge.releaseLuaFunction(toLua);
	}
	
	// 获取进度调用
	public static void getProgress(final int toLua) { // 获取进度调用
		int progress = updateManager.getProgress();
		System.out.println("APK!!!getProgress:" + progress);
		Cocos2dxLuaJavaBridge.callLuaFunctionWithString(toLua, String.valueOf(progress));
		Cocos2dxLuaJavaBridge.releaseLuaFunction(toLua);	
	}	

	public static void getApkSize(final int toLua) {// 取得apk文件size
		Cocos2dxLuaJavaBridge.callLuaFunctionWithString(toLua, String.valueOf(updateManager.getApkSize()));
		Cocos2dxLuaJavaBridge.releaseLuaFunction(toLua);
	}
	
	public static void gotoURL(final String fullPath) {// 通过url打开网页
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(fullPath));
		s_instance.startActivity(intent);
	}

	public static void updateApk(final String url) {// 下载apk文件
		System.out.println("APK!!!CALL:" + url);
		updateManager = new UpdateManager(s_instance);
		updateManager.downloadApk(url);
	}

	/**
	 * 获取设备的唯一标识，deviceId
	 */
	public static void getUUID(final int toLua)
	{
		final TelephonyManager tm = (TelephonyManager) s_instance.getBaseContext().getSystemService(  
                Context.TELEPHONY_SERVICE);  
	  
	        final String tmDevice, tmSerial, androidId;  
	        tmDevice = "" + tm.getDeviceId();  
	        tmSerial = "" + tm.getSimSerialNumber();  
	        androidId = "" + Settings.Secure.getString(s_instance.getContentResolver(),  
	                Settings.Secure.ANDROID_ID);  
	  
	        // Concatenating with "" turns a null value into the text "null" rather than throwing.
	        // The high half is the ANDROID_ID hash. The low half puts the device id hash in the
	        // top 32 bits and the SIM serial hash, masked so its sign does not spread, in the
	        // bottom 32.
	        UUID deviceUuid = new UUID(androidId.hashCode(),  
	                ((long)tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));  
	        String deviceId = deviceUuid.toString();
			Cocos2dxLuaJavaBridge.callLuaFunctionWithString(toLua, deviceId);
			Cocos2dxLuaJavaBridge.releaseLuaFunction(toLua);	
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean bRet = true;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			System.out.println("Main on key down");
			// Exit is left to the SDK. If it allows exiting, the app is closed; if it offers no
			// exit screen of its own, the game shows its ConfirmDialog instead.
			SFOnlineHelper.exit(this, new SFOnlineExitListener() {
				@Override
				public void onSDKExit(boolean enable) {
					if (enable) {
						MyApplication.getInstance().AppExit();
					}
				}

				@Override
				public void onNoExiterProvide() {
					final Dialog dialog = new ConfirmDialog(
							Main.getContext(), R.style.ConfirmDialog);
					dialog.setContentView(R.layout.confirmdialog);
					dialog.show();
				}
			});
			// bRet stays true, so the back key is consumed here and never reaches the default
			// handling in super.
			break;

		default:
			bRet = super.onKeyDown(keyCode, event);
			break;
		}

		return bRet;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		System.out.println("Main onStart");
		
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		System.out.println("Main onRestart");
		SFOnlineHelper.onRestart(this);
	}

	/**
	 * 游戏即将运行或者被切回前台的时候有本接口来调用
	 */
	@Override
	public void onResume() {
		super.onResume();
		System.out.println("Main onResume");
		SFOnlineHelper.onResume(this);
	}

	/**
	 * 游戏被切到后台的时候有本接口来调用
	 */
	@Override
	public void onPause() {
		super.onPause();
		System.out.println("Main onPause");
		SFOnlineHelper.onPause(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		System.out.println("Main onStop");
		SFOnlineHelper.onStop(this);
	}
}
