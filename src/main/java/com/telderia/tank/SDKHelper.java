/*
 * Forms a static bridge between the Lua game and the SFOnline SDK. initSDK runs from Main.onCreate
 * after setContext and registers two listeners. The init listener records success or failure in
 * isInitSuc and isInitFaild, which login reads. The login listener builds SID and hands it to the
 * Lua global doSdkLoginCallback, and on logout it calls returnLogin. SDK calls are posted to the
 * UI thread and Lua calls to the GL thread. pay, setUserInfo, userLevelUp and creatRole parse JSON
 * strings from Lua, and some channels, picked by CHANNEL_ID, receive extra setData events.
 */
package com.telderia.tank;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.snowfish.cn.ganga.base.IUtils;
import com.snowfish.cn.ganga.helper.SFOnlineHelper;
import com.snowfish.cn.ganga.helper.SFOnlineInitListener;
import com.snowfish.cn.ganga.helper.SFOnlineLoginListener;
import com.snowfish.cn.ganga.helper.SFOnlinePayResultListener;
import com.snowfish.cn.ganga.helper.SFOnlineUser;

import java.util.Date;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class SDKHelper {
	
	/**
	 * Constant string handed back to Lua by getType.
	 */
	static final String type = "chhjfc_yijie2_client";
	/**
	 * Set in initSDK. pay, setUserInfo and torialcompletes compare it against fixed channel ids,
	 * so they must run after initSDK.
	 */
	static String CHANNEL_ID;
	static Cocos2dxActivity context;
	/**
	 * Built as productCode__channelId__channelUserId__token from the last successful login.
	 */
	static String SID;
	static String orderId = null;
	static JSONObject payObj;
	/**
	 * Holds the last role JSON parsed by setUserInfo, userLevelUp or creatRole. torialcompletes
	 * reads it, so before any of those runs it is null and the tutorial event is lost inside the
	 * catch.
	 */
	private static JSONObject userObj;//玩家信息Object
	public static Integer luaFunctionId_login; //登录lua函数
	public static Integer luaFunctionId_pay; //支付lua函数
	/**
	 * Starts true, is cleared by Main.onDestroy and is set again at the end of initSDK;
	 * Main.onCreate checks it after initSDK.
	 */
	public static boolean isSDKInited = true;
	private static boolean isFirst = true;
	private static Handler loginhandler;
	/**
	 * Both flags are written only by init listeners. While neither is set, init is still pending
	 * and login does nothing.
	 */
	static boolean isInitFaild = false;
	static boolean isInitSuc = false;

	/** 从cocos2dx游戏的根activity的onCreate中调用，把当前的activity传进来 */
	public static void setContext(Cocos2dxActivity ctx_activity) {
		context = ctx_activity;	
	}
	
	/** 初始化SDK，以后SDK所有的调用都需要在SDK初始化后进行 */ 
	public static void initSDK() {
		SFOnlineHelper.onCreate(context, new SFOnlineInitListener() {
			@Override
			public void onResponse(String code, String msg) {
				// The code is matched case-insensitively. "success" sets the success flag and
				// clears the failure flag, "fail" only sets the failure flag, and any other code
				// changes neither.
				if(code.equalsIgnoreCase("success"))
				{
					isInitSuc = true;
					isInitFaild = false;
				}
				else if(code.equalsIgnoreCase("fail"))
				{
					isInitFaild = true;
				}
			}
		});
		System.out.println(" initSDK 初始化   SFOnlineHelper.onCreate  ==================");
		CHANNEL_ID = IUtils.getChannelId(context);
		SFOnlineHelper.setLoginListener(context, new SFOnlineLoginListener() {
			@Override
			public void onLoginSuccess(SFOnlineUser sfOnlineUser,Object customParams) {
				
				String productCode = sfOnlineUser.getProductCode();
				String channelId = sfOnlineUser.getChannelId();
				String channelUserId = sfOnlineUser.getChannelUserId();
				String accessToken = sfOnlineUser.getToken();
				
				// A missing user id or token becomes "0" so SID always has four fields; for
				// example, product "P", channel "C", no user id and token "T" give "P__C__0__T".
				if(channelUserId == null){
					channelUserId = "0";
				}
				
				if(accessToken == null){
					accessToken = "0";
				}
				
				SID = productCode + "__" + channelId + "__" + channelUserId + "__" + accessToken;
				Log.e("Yijie", "登录透传参数:" + productCode + "__" + channelId + "__" + channelUserId);
				// The Lua call is posted to the GL thread where the Lua state runs.
				context.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("doSdkLoginCallback", SID);
					}
				});
			}

			@Override
			public void onLoginFailed(String reason,Object customParams) {
				// A failed login calls login again, which shows the SDK login once more if init
				// has succeeded.
				login(0);
			}
			
			@Override
			public void onLogout(Object customParams) {
				context.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("returnLogin", "");
					}
				});
			}
		});
		loginhandler = new Handler();
		isSDKInited = true;
	}
	
	/** 执行游戏归SH属的你们的sdk登录操作，如果游戏内已有你们原本的登录按钮，还要检查实现*/
	public static void login(int luaFunctionId) {
		// There are three cases. After a successful init, login is posted to the UI thread. After
		// a failed init, init is retried and login follows on success. While init is pending,
		// nothing happens and the request is not queued.
		if(isInitSuc)
		{
				context.runOnUiThread(new Runnable() {				
					@Override
					public void run() {	
						SFOnlineHelper.login(context, "Login");
						System.out.println(" 登录  SFOnlineHelper.login  ==================");
					}
				});
		}
		else if(isInitFaild)
		{
			SFOnlineHelper.onCreate(context, new SFOnlineInitListener() {
				@Override
				public void onResponse(String code, String msg) {
					if(code.equalsIgnoreCase("success"))
					{
						context.runOnUiThread(new Runnable() {				
							@Override
							public void run() {	
								SFOnlineHelper.login(context, "Login");
								System.out.println(" 登录  SFOnlineHelper.login  ==================");
							}
						});
						// The flags are set after login is posted, and the login itself runs later
						// on the UI thread.
						isInitSuc = true;
						isInitFaild = false;
					}
					else if(code.equalsIgnoreCase("fail"))
					{
						isInitFaild = true;
					}
				}
			});
		}
	}
	
	/** 执行游戏归SH属的你们的sdk登出操作，如果游戏内已有你们原本的登出按钮，则还要检查实现 */ 
	public static void switchAccount() {
		context.runOnUiThread(new Runnable() {				
			@Override
			public void run() {	
				// 调用SDK的登出接口
				SFOnlineHelper.logout(context, "LoginOut");
			}
		});
	}
	
	/** 执行游戏归SH属的你们的sdk支付操作，带UI的支付接口 */
	public static void pay(final String payInfo, int luaFunctionId) {
		context.runOnUiThread(new Runnable() {				
			public void run() {
				try {					
					// Every key read below must be present, or a JSONException reaches the outer
					// catch and no payment starts. payObj is static and replaced by each call,
					// while order keeps this call's object for its success listener.
					final JSONObject order = payObj = new JSONObject(payInfo);
					String uid = payObj.getString("uid");//用户id
					String serverid =payObj.getString("serverid");//区服编号 
					String rechargeId=payObj.getString("rechargeId");//充值类型id
					String notifyUrl = payObj.getString("notifyUrl");//支付回调地址
					String amount =payObj.getString("amount");//充值价格（单位元）
					String coin = payObj.getString("coin");//充值数量（钻石数量）
					String iapId = payObj.getString("iapId");//计费点
					String currencyType = payObj.getString("currencyType");//货币类型, CNY, USD
					String paymentType = payObj.getString("paymentType");//支付类型
					String productName = payObj.getString("productName");//商品名称
					String goodsCount =payObj.getString("goodsCount");//购买数量
					String productId = payObj.getString("productId");//商品编号
					String timestamp = Long.toString(new Date().getTime());	//时间戳
					String channelId = IUtils.getChannelId(context);	          
					// For example, server "3", user "1001", a millisecond timestamp of 123456 and
					// channel "C" give "3_1001_123456_C"; the timestamp keeps repeated buys by one
					// user apart.
					orderId = serverid+"_"+uid+"_"+timestamp+"_"+channelId;
					// 调用SDK的充值接口
					SFOnlineHelper.pay(context, (int) Math.round(Double.parseDouble(amount) *100),
							coin + productName, 1, orderId, notifyUrl,
							new SFOnlinePayResultListener() {	
								@Override
								public void onOderNo(String orderNo) {
									Log.e("Yijie", "订单号:" + orderNo);
								}
								
								@Override
								public void onFailed(String msg) {
									
								}
								
								@Override
								public void onSuccess(String msg) {
									// This reads this call's own order, not a later one. This channel
									// also needs the nickName, ulevel, serverName and vip keys; if
									// one is missing, setData is skipped.
									try{
										if(CHANNEL_ID.equals("059306802E28F21C"))
										{
											JSONObject userObj = new JSONObject();
											userObj.put("roleId",order.getString("uid"));
											userObj.put("roleName",order.getString("nickName"));
											userObj.put("roleLevel",order.getString("ulevel"));
											userObj.put("zoneId",order.getString("serverid"));	
											userObj.put("zoneName",order.getString("serverName"));
											userObj.put("balance",order.getString("coin"));
											userObj.put("vip",order.getString("vip"));
											userObj.put("partyName","无帮派");
											SFOnlineHelper.setData(context, "postPostPayData",userObj.toString());
										}
									}catch(JSONException e)
									{
										e.printStackTrace();
									}
								}
							});
					//普通支付流程
					try {
						JSONObject orderObj = new JSONObject();
						orderObj.put("orderId", orderId);
						orderObj.put("iapId", iapId); // iapId
						orderObj.put("currencyAmount", amount);    // 法币支出                             
						orderObj.put("currencyType", currencyType);   // 法币类型, CNY, USD
						orderObj.put("virtualCurrencyAmount", coin);       
						// 虚拟币数量
						orderObj.put("paymentType", paymentType); //支付类型
						TKGame.onChargeRequest(orderObj.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
	}	
	
	/** 结束游戏后，重启游戏的接口 */ 
	public static void restartGame(Activity ac) {
		// The launcher intent is started before the process is killed, so the app comes back in a
		// fresh process once AppExit and terminateProcess finish the current one.
		Intent i = ac.getBaseContext().getPackageManager()
				.getLaunchIntentForPackage(
						ac.getBaseContext().getPackageName());
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		ac.startActivity(i);
		MyApplication.getInstance().AppExit();
		Cocos2dxHelper.terminateProcess();
	}
	
	/** 用户进区服，设置用户信息的数据采集接口 */
	public static void setUserInfo(String roleInfo) {
		context.runOnUiThread(new Runnable() {				
			@Override
			public void run() {
				try {
					// roleInfo must hold int fields roleId, roleLevel, zoneId, vip, coin and
					// roleCTime plus string fields roleName and zoneName. If any is missing or not
					// numeric, the catch ends the call before setRoleData, so nothing is reported.
					userObj =  new JSONObject(roleInfo);
					int roleId =userObj.getInt("roleId");			                                
					String roleName =userObj.getString("roleName");  			                                                   
					int roleLevel =userObj.getInt("roleLevel");		                                
					int zoneId =userObj.getInt("zoneId");		                                
					String zoneName =userObj.getString("zoneName");				                                
					int vip =userObj.getInt("vip");		                                
					int coin =userObj.getInt("coin");		                                
					int roleCTime =userObj.getInt("roleCTime");
					// 调用SDK的采集接口设置角色信息
					SFOnlineHelper.setRoleData(context, String.valueOf(roleId), roleName, String.valueOf(roleLevel), String.valueOf(zoneId), zoneName);
					// Milliseconds divided by 1000 give seconds since the epoch.
					long timestamp = new Date().getTime() / 1000;
					JSONObject roleObj = new JSONObject();
					roleObj.put("roleId",String.valueOf(roleId));
					roleObj.put("roleName",roleName);
					roleObj.put("roleLevel",String.valueOf(roleLevel));
					roleObj.put("zoneId",String.valueOf(zoneId));		                           
					roleObj.put("zoneName",zoneName);
					roleObj.put("balance",String.valueOf(coin));
					roleObj.put("vip",String.valueOf(vip));
					roleObj.put("partyName","无帮派");
					roleObj.put("roleCTime",String.valueOf(roleCTime));
					roleObj.put("roleLevelMTime",String.valueOf(timestamp));
					// enterServer is sent for every channel. The checks below add events for
					// particular channel ids, and createrole goes to all channels whenever the
					// level is 1.
					SFOnlineHelper.setData(context, "enterServer", roleObj.toString());
					
					if(CHANNEL_ID.equals("02458D65120AA96F"))
					{
						SFOnlineHelper.setData(context, "gamestart", roleObj.toString());
					}
					if(CHANNEL_ID.equals("059306802E28F21C"))
					{
						//每次登录调用
						SFOnlineHelper.setData(context, "postActivitionData", roleObj.toString());
						//游戏角色登录成功后调用
						SFOnlineHelper.setData(context, "postRoleLoginData", roleObj.toString());
						// For this channel, a level-1 role also gets the newcomer event on top of
						// the general createrole event below.
						if(roleLevel == 1)
						{
							SFOnlineHelper.setData(context, "postNewcomerData", roleObj.toString());
						}
					}
					if(CHANNEL_ID.equals("164B940D82A0EC42"))
					{
						SFOnlineHelper.setData(context, "realnamereg", roleObj.toString());
					}
					if(CHANNEL_ID.equals("D61E8AC0DA70BD83"))
					{
						if(roleLevel == 1)
						{
							SFOnlineHelper.setData(context, "tutorialstarts", roleObj.toString());
						}
					}
					// roleLevel为1表示新建的角色
					if(roleLevel == 1)
					{
						SFOnlineHelper.setData(context, "createrole", roleObj.toString());
					}
				} catch (JSONException e) {
					
				} catch(Exception e)
				{
					
				}
			}
		});	
	}
	
	/** 设置角色信息：角色信息发生改变时需要调用（sdk所需信息一般都和访问游戏服务器时凭据一类的信息的相关或者一致），比如用户等级提升 */ 
	public static void userLevelUp(String roleInfo) {
		context.runOnUiThread(new Runnable() {				
			@Override
			public void run() {
				try {
					userObj =  new JSONObject(roleInfo);
					int roleId =userObj.getInt("roleId");			                                
					String roleName =userObj.getString("roleName");  			                                                   
					int roleLevel =userObj.getInt("roleLevel");		                                
					int zoneId =userObj.getInt("zoneId");		                                
					String zoneName =userObj.getString("zoneName");				                                
					int vip =userObj.getInt("vip");		                                
					int coin =userObj.getInt("coin");		                                
					int roleCTime =userObj.getInt("roleCTime");
					// Seconds since the epoch, sent as the time of this level change.
					long levelMTime = new Date().getTime() / 1000;
					
					JSONObject roleObj = new JSONObject();
					roleObj.put("roleId",String.valueOf(roleId));
					roleObj.put("roleName",roleName);
					roleObj.put("roleLevel",String.valueOf(roleLevel));
					roleObj.put("zoneId",String.valueOf(zoneId));		                           
					roleObj.put("zoneName",zoneName);
					roleObj.put("balance",String.valueOf(coin));
					roleObj.put("vip",String.valueOf(vip));
					roleObj.put("partyName","无帮派");
					roleObj.put("roleCTime",String.valueOf(roleCTime));
					roleObj.put("roleLevelMTime",String.valueOf(levelMTime));
					
					SFOnlineHelper.setData(context, "levelup", roleObj.toString());
				} catch (JSONException e) {
					
				} catch(Exception e)
				{
					
				}
			}
		});		
	}
	
	public static void torialcompletes()
	{
		context.runOnUiThread(new Runnable() {				
			@Override
			public void run() {
				try {
					// Only one channel takes this event. getString in Android's org.json turns the
					// stored numeric fields into strings; if userObj is still null, the catch ends
					// the call silently.
					if(CHANNEL_ID.equals("D61E8AC0DA70BD83"))
					{
						JSONObject userObj = new JSONObject();
						userObj.put("roleId",SDKHelper.userObj.getString("roleId"));
						userObj.put("roleName",SDKHelper.userObj.getString("roleName"));
						userObj.put("roleLevel",SDKHelper.userObj.getString("roleLevel"));
						userObj.put("zoneId",SDKHelper.userObj.getString("zoneId"));	
						userObj.put("zoneName",SDKHelper.userObj.getString("zoneName"));
						userObj.put("balance",SDKHelper.userObj.getString("coin"));
						userObj.put("vip",SDKHelper.userObj.getString("vip"));
						userObj.put("partyName","无帮派");
						SFOnlineHelper.setData(context, "tutorialcompletes",userObj.toString());
					}
				}catch(final Exception e){}
			}
		});
	}
	
	public static void creatRole(String roleInfo)
	{
		context.runOnUiThread(new Runnable() {				
			@Override
			public void run() {
				try {
					// The parsed input is stored in the static userObj for later use by
					// torialcompletes. The local object declared below shadows that field, so the
					// field keeps the parsed input rather than the rebuilt copy.
					userObj =  new JSONObject(roleInfo);
					int roleId =userObj.getInt("roleId");			                                
					String roleName =userObj.getString("roleName");  			                                                   
					int roleLevel =userObj.getInt("roleLevel");		                                
					int zoneId =userObj.getInt("zoneId");		                                
					String zoneName =userObj.getString("zoneName");				                                
					int vip =userObj.getInt("vip");		                                
					int coin =userObj.getInt("coin");		                                
					int roleCTime =userObj.getInt("roleCTime");
					long levelMTime = new Date().getTime() / 1000;
					
					JSONObject userObj = new JSONObject();
					userObj.put("roleId",String.valueOf(roleId));
					userObj.put("roleName",roleName);
					userObj.put("roleLevel",String.valueOf(roleLevel));
					userObj.put("zoneId",String.valueOf(zoneId));		                           
					userObj.put("zoneName",zoneName);
					userObj.put("balance",String.valueOf(coin));
					userObj.put("vip",String.valueOf(vip));
					userObj.put("partyName","无帮派");
					userObj.put("roleCTime",String.valueOf(roleCTime));
					userObj.put("roleLevelMTime",String.valueOf(levelMTime));
				}catch(Exception e)
				{
					
				}
			}
		});
	}
	
	
	/**
	 * Runs the Lua callback once on the GL thread and then releases its id.
	 */
	public static void callbackOnGL(final int toLua,final String data)
	{
		 context.runOnGLThread(new Runnable() {

				@Override
				public void run() {
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(toLua, data);	
					Cocos2dxLuaJavaBridge.releaseLuaFunction(toLua);
				}
			});
	}
	
	/**
	 * Retaining and then releasing leaves the reference count unchanged, so the Lua function stays
	 * callable for later login results.
	 */
	public static void callbackOnGL_login(final int toLua,final String data)
	{
		 context.runOnGLThread(new Runnable() {

				@Override
				public void run() {
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(toLua, data);	
					Cocos2dxLuaJavaBridge.retainLuaFunction(toLua);
					Cocos2dxLuaJavaBridge.releaseLuaFunction(toLua);
				}
			});
	}
	
	/**
	 * Answers on the calling thread rather than posting to the GL thread, then releases the
	 * one-time callback.
	 */
	public static void getType(final int toLua) {
		Cocos2dxLuaJavaBridge.callLuaFunctionWithString(toLua, type);	
		Cocos2dxLuaJavaBridge.releaseLuaFunction(toLua);
	}
	
}
