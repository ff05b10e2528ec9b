/*
 * Robolectric tests of SDKHelper's static calls. Each test creates Main so the SDK is set up,
 * calls SDKHelper, and runs queued main-looper tasks where a result is posted. It then compares
 * the SFOnlineHelper, analytics and Lua log lines, and CHANNEL_ID selects the channel-specific
 * events.
 */
package com.telderia.tank;

import static com.telderia.tank.MainTest.log;
import static com.telderia.tank.MainTest.lua;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import com.snowfish.cn.ganga.helper.SFOnlineHelper;
import com.tendcloud.tenddata.TDGAVirtualCurrency;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SDKHelperTest {
	/**
	 * Keys are unquoted and strings single-quoted, which the org.json parser accepts.
	 */
	static final String ROLE = "{roleId:1001,roleName:'tank',roleLevel:1,zoneId:3,zoneName:'s3',vip:2,coin:60,roleCTime:1700000000}";
	static final String PAY = "{uid:1001,serverid:3,rechargeId:2,notifyUrl:'http://pay.example/notify',amount:'6',coin:60,"
			+ "iapId:'iap6',currencyType:'CNY',paymentType:'alipay',productName:'钻石',goodsCount:1,productId:'p6',"
			+ "nickName:'tank',ulevel:9,serverName:'s3',vip:2}";
	/**
	 * The role as SDKHelper sends it, with every value a string; it stops before the closing brace
	 * so tests can append the rest.
	 */
	static final String STORED_ROLE = "{\"roleId\":\"1001\",\"roleName\":\"tank\",\"roleLevel\":\"1\",\"zoneId\":\"3\","
			+ "\"zoneName\":\"s3\",\"balance\":\"60\",\"vip\":\"2\",\"partyName\":\"无帮派\"";

	@Before
	public void start() {
		Robolectric.buildActivity(Main.class).setup();
		ShadowLog.clear();
	}

	static void idle() {
		// Runs what runOnGLThread posted, since that thread is the main looper here.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The events that one setUserInfo sends on a channel. */
	static String events(String channel, String role) {
		ShadowLog.clear();
		SDKHelper.CHANNEL_ID = channel;
		SDKHelper.setUserInfo(role);
		// Reduces each setData line to its key and drops setRoleData lines; for example, "setData
		// enterServer {...}" becomes "enterServer".
		return log(SFOnlineHelper.TAG).replaceAll("setData (\\w+) .*", "$1").replaceAll("setRoleData .*\n", "");
	}

	@Test
	public void loginHandsLuaTheSid() {
		Settings.Secure.putString(SDKHelper.context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
		SDKHelper.login(1);
		idle();
		// The sid joins the product code, channel id, ANDROID_ID and a 36-character token with
		// double underscores.
		assertTrue(lua().matches("global doSdkLoginCallback P0TANK0000000001__A1B2C3D4E5F60718__a1b2__[0-9a-f-]{36}\n"));

		ShadowLog.clear();
		Settings.Secure.putString(SDKHelper.context.getContentResolver(), Settings.Secure.ANDROID_ID, null);
		SDKHelper.login(1);
		idle();
		// A null ANDROID_ID appears as 0 in the sid.
		assertTrue(lua().contains("__A1B2C3D4E5F60718__0__"));

		// no init answer yet: nothing happens
		ShadowLog.clear();
		SDKHelper.isInitSuc = false;
		SDKHelper.login(1);
		idle();
		// Neither init flag is set, so login neither calls the SDK nor calls Lua.
		assertEquals("", log(SFOnlineHelper.TAG) + lua());

		// a failed init is retried before the login
		SDKHelper.isInitFaild = true;
		SDKHelper.login(1);
		idle();
		// The second onCreate line shows the re-init; ANDROID_ID is still null from the step
		// above.
		assertEquals("onCreate\nlogin null\n", log(SFOnlineHelper.TAG));
		assertTrue(lua().startsWith("global doSdkLoginCallback "));
		assertTrue(SDKHelper.isInitSuc && !SDKHelper.isInitFaild);
	}

	@Test
	public void switchAccountReturnsToLogin() {
		SDKHelper.switchAccount();
		idle();
		assertEquals("logout\n", log(SFOnlineHelper.TAG));
		// Logout reaches SDKHelper's listener, which calls the global returnLogin with an empty
		// string.
		assertEquals("global returnLogin \n", lua());
	}

	@Test
	public void payStartsChargeWithTheOrder() {
		SDKHelper.pay(PAY, 2);
		Matcher m = Pattern.compile("pay 600 60钻石 1 (3_1001_\\d+_A1B2C3D4E5F60718) http://pay.example/notify\n")
				.matcher(log(SFOnlineHelper.TAG));
		assertTrue(m.matches());
		// Amount '6' becomes unit price 600, and the item name is the coin count plus the product
		// name. The callback info serverid_uid_number_channel is also the order id the analytics
		// call receives; billing answers unpaid, so no pay data follows.
		assertEquals("onChargeRequest " + m.group(1) + " iap6 6.0 CNY 60.0 alipay\n", log(TDGAVirtualCurrency.TAG));

		SDKHelper.CHANNEL_ID = "059306802E28F21C";
		// paid is static, so the finally block restores it for later tests.
		SFOnlineHelper.setPaid(true);
		try {
			SDKHelper.pay(PAY, 2);
		} finally {
			SFOnlineHelper.setPaid(false);
		}
		// Once paid on this channel, the pay role is sent with roleLevel taken from ulevel and
		// balance taken from coin.
		assertTrue(log(SFOnlineHelper.TAG).endsWith("setData postPostPayData {\"roleId\":\"1001\",\"roleName\":\"tank\","
				+ "\"roleLevel\":\"9\",\"zoneId\":\"3\",\"zoneName\":\"s3\",\"balance\":\"60\",\"vip\":\"2\",\"partyName\":\"无帮派\"}\n"));

		// a price with cents
		ShadowLog.clear();
		SDKHelper.pay(PAY.replace("'6'", "'6.5'"), 2);
		assertTrue(log(SFOnlineHelper.TAG).startsWith("pay 650 60钻石 1 "));

		// a missing key starts no pay
		ShadowLog.clear();
		SDKHelper.pay(PAY.replace("notifyUrl", "url"), 2);
		// Without notifyUrl the order is dropped before either SDK is called.
		assertEquals("", log(SFOnlineHelper.TAG) + log(TDGAVirtualCurrency.TAG));
	}

	@Test
	public void enterServerSendsRoleAndChannelEvents() {
		long now = System.currentTimeMillis() / 1000;
		SDKHelper.setUserInfo(ROLE);
		String sent = log(SFOnlineHelper.TAG);
		assertTrue(sent.startsWith("setRoleData 1001 tank 1 3 s3\nsetData enterServer " + STORED_ROLE + ",\"roleCTime\":\"1700000000\",\"roleLevelMTime\":\""));
		long mtime = Long.parseLong(sent.replaceAll("(?s).*roleLevelMTime\":\"(\\d+).*", "$1"));
		// roleLevelMTime is the current time in seconds, so it falls within five seconds of now.
		assertTrue(mtime >= now && mtime <= now + 5);

		// Level 1 adds createrole last; the lines in between are what each channel adds.
		assertEquals("enterServer\ncreaterole\n", events("A1B2C3D4E5F60718", ROLE));
		assertEquals("enterServer\ngamestart\ncreaterole\n", events("02458D65120AA96F", ROLE));
		assertEquals("enterServer\npostActivitionData\npostRoleLoginData\npostNewcomerData\ncreaterole\n", events("059306802E28F21C", ROLE));
		assertEquals("enterServer\nrealnamereg\ncreaterole\n", events("164B940D82A0EC42", ROLE));
		assertEquals("enterServer\ntutorialstarts\ncreaterole\n", events("D61E8AC0DA70BD83", ROLE));
		String level2 = ROLE.replace("roleLevel:1", "roleLevel:2");
		// At level 2, createrole and postNewcomerData are not sent.
		assertEquals("enterServer\npostActivitionData\npostRoleLoginData\n", events("059306802E28F21C", level2));
		assertEquals("enterServer\n", events("D61E8AC0DA70BD83", level2));
		// A non-numeric roleId sends no setData event at all.
		assertEquals("", events("A1B2C3D4E5F60718", ROLE.replace("1001", "'x1'")));
	}

	@Test
	public void levelUpSendsNewLevel() {
		SDKHelper.userLevelUp(ROLE.replace("roleLevel:1", "roleLevel:5"));
		assertTrue(log(SFOnlineHelper.TAG).startsWith("setData levelup " + STORED_ROLE.replace("\"1\"", "\"5\"")));
	}

	@Test
	public void tutorialCompletesWithStoredRole() {
		SDKHelper.creatRole(ROLE);
		SDKHelper.torialcompletes();
		// The default channel sends nothing for tutorialcompletes.
		assertEquals("", log(SFOnlineHelper.TAG));
		SDKHelper.CHANNEL_ID = "D61E8AC0DA70BD83";
		SDKHelper.torialcompletes();
		// Sends the role stored by creatRole, without roleCTime or roleLevelMTime.
		assertEquals("setData tutorialcompletes " + STORED_ROLE + "}\n", log(SFOnlineHelper.TAG));
	}

	@Test
	public void luaCallbacks() {
		SDKHelper.callbackOnGL(3, "ok");
		SDKHelper.callbackOnGL_login(4, "in");
		// Both callbacks are posted, so nothing reaches Lua before idle().
		assertEquals("", lua());
		idle();
		// The login variant also retains its handle before the release.
		assertEquals("call 3 ok\nrelease 3\ncall 4 in\nretain 4\nrelease 4\n", lua());
		ShadowLog.clear();
		SDKHelper.getType(5);
		assertEquals("call 5 chhjfc_yijie2_client\nrelease 5\n", lua());
	}
}
