/*
 * Holds app-wide settings built from the tzt_SystermSetting_kh.ini file and saved preferences,
 * shared through one lazily created instance. setContext must be called before the first
 * getInstance. The constructor reads the ini file, builds the jh or jy connection depending on
 * tztNeedJunHeng, loads the saved launch count and parses the view flow ids. Connections are
 * created on first use and cached. release drops them, stops the local HTTP server and clears the
 * instance, so the next getInstance starts over.
 */
package com.zalravel.tzt.android.config;

import TztNetWork.Connection;
import TztNetWork.Packet;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.zalravel.tzt.android.data.DataStore;
import com.zalravel.tzt.android.data.LocalFile;
import com.zalravel.tzt.android.data.util.IniParser;
import com.zalravel.tzt.android.data.util.ResUtils;
import com.zalravel.tzt.android.data.util.SystemSettings;
import com.zalravel.tzt.android.widget.server.HttpListener;
import com.zalravel.tzt.android.widget.server.HttpServer;

import java.io.IOException;
import java.util.Vector;

public class AppConfig {
	public static boolean debugEnabled = false;

	private static AppConfig instance;
	private static Context context;
	private static HttpServer httpServer = null;

	protected static int MODE_NONE = 0;
	protected static int MODE_ONE = 1;
	protected static int MODE_TWO = 2;
	protected static int MODE_THREE = 3;
	protected static int MODE_INVALID = -1;

	public static String jhHostOverride = null;
	public static String jyHostOverride = null;

	private Connection jhConnection;
	private Connection jyConnection;

	public static boolean packageWithProguard;
	public int viewFlowIds[];
	SystemSettings sysSettings = null;
	static String keyMaxCount = "";
	static String keyJunHeng = "";
	static String keyUpVersion = "";
	public static String defaultHost = "";

	public int maxCount;
	public boolean junHengEnabled; // 是否开启军衡
	public boolean killProcessDisabled; // 是否不能强制关闭程序
	public String upVersion = "";
	public static DataStore dataStore;

	public static int bufferSize = 1024;
	public static int maxRetry = 100;

	private HttpListener httpListener = new AppHttpListener(this);

	// 查找以 "key=" 开头的行并返回其值，未找到时返回 "-1"
	public static String findConfigValue(String src, String keySrc,
			boolean bSkip2) {
		int npos = -1, npos2 = -1;
		boolean found = false;
		String strProg = "-1";
		if (src == null)
			return strProg;
		// The search runs on a lowercased copy, so only a lowercase keySrc can match, but the
		// value is cut from src and keeps its case.
		String strSrc = src.toLowerCase();
		int val = 0;
		npos = strSrc.indexOf(keySrc, val);
		while ((val + keySrc.length()) < strSrc.length()) {
			npos = strSrc.indexOf(keySrc, val);
			if (npos < 0)
				break;
			val = npos + keySrc.length();
			// A match counts only at the very start or right after "\r\n", and only when "="
			// follows. So a key that merely ends another, like count inside maxcount, is skipped.
			if (npos == 0) {
				if (strSrc.substring(npos + keySrc.length(),
						npos + keySrc.length() + 1).equals("=")) {
					found = true;
					break;
				}
			} else if (npos >= 2) {
				if (strSrc.substring(npos - 2, npos).equals("\r\n")
						&& strSrc.substring(npos + keySrc.length(),
								npos + keySrc.length() + 1).equals("=")) {
					found = true;
					break;
				}
			}

			continue;
		}
		if (!found || npos < 0)
			return strProg;
		else {
			// The value runs to the next "\r\n" or to the end of the text. E.g.
			// "a=1\r\nmaxcount=5\r\n" with key "maxcount" matches at 5 and returns "5", cut from
			// 14 to 15.
			npos2 = strSrc.indexOf("\r\n", npos);
			if (npos2 < 0) {
				npos2 = strSrc.length();
			}
			if (npos2 > 0) {
				try {
					strProg = src.substring(
							npos + keySrc.length() + 1,
							npos2);
				} catch (Exception e) {
				}
			} else
				return "-1";
			return strProg;
		}
	}

	/**
	 * Splits on findkey and keeps empty pieces between separators, e.g. "1||2" gives {"1","","2"}.
	 * The piece after the last separator is added only when it is non-empty and has no "\r" or
	 * "\n", so "1|2|" gives {"1","2"}.
	 */
	public static String[] splitString(String src, char findkey) {
		Vector<String> VectorTemp = new Vector<String>();
		String strSrc = src;
		String strTemp = "";
		int npos = 0;
		npos = strSrc.indexOf(findkey, 0);
		while (npos >= 0) {
			strTemp = strSrc.substring(0, npos);
			VectorTemp.addElement(strTemp);
			strSrc = strSrc.substring(npos + 1, strSrc.length());
			npos = strSrc.indexOf(findkey, 0);
		}
		String ret = strSrc;
		if (ret.length() > 0) {
			if ((ret.indexOf("\r") < 0) && (ret.indexOf("\n") < 0))
				VectorTemp.addElement(ret.substring(0, ret.length()));
		}
		String[] strArray = new String[VectorTemp.size()];
		VectorTemp.copyInto(strArray);
		return strArray;
	}

	private Connection getConnection(int nType) {
		return jyConnection;
	}

	public static AppConfig getInstance() {
		if (instance == null)
			instance = new AppConfig();
		return instance;
	}

	/**
	 * A missing key leaves defaultv, because findConfigValue reports it as "-1"; a stored value of
	 * exactly -1 also comes back as defaultv.
	 */
	public int getIntValue(String src, String key, int defaultv) {
		int returnV = defaultv;
		String result = findConfigValue(src, key, true);
		try {
			if (!result.equals("-1"))
				returnV = ResUtils.toInt(result);
		} catch (Exception e) {

		}
		return returnV;
	}

	public String getSysSetting(String key, int section) {

		return sysSettings.getValue(key, section);
	}

	public void setJyAddress(String address) {
		getJyConnection().setAddress(address);
	}

	/**
	 * Values go to the private config.cfg preferences, the same store getPreference reads, and
	 * commit writes them synchronously.
	 */
	public void saveConfig(String name, String value) {
		SharedPreferences preferences = context
				.getSharedPreferences("config.cfg", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(name, value);
		editor.commit();
	}

	public AppConfig() {
		loadSystemSettings(context);
		// A tztNeedJunHeng value above 0 turns on the jh connection, which is then built instead
		// of the jy one.
		junHengEnabled = ResUtils.toInt(sysSettings.getValue("tztNeedJunHeng", 0)) > 0;
		upVersion = sysSettings.getValue("tztUpVersion", 0);
		if (junHengEnabled)
			getJhConnection();
		else
			getJyConnection();
		loadMaxCount(context);
		dataStore = new DataStore(context);
		parseViewFlowIds();
		killProcessDisabled = "1".equals(getSysSetting("tztNokillProcess", 0));
		Log.e("record", "bKillProcess=" + killProcessDisabled);

		// 能否加载该类名来判断是否经过混淆打包
		try {
			// newInstance never returns null, so packageWithProguard becomes true only when the
			// named class cannot be loaded or instantiated.
			Class<?> proguardTestCls = Class
					.forName("com.zalravel.tzt.android.widget.a.a");
			Object obj = proguardTestCls.newInstance();
			if (obj == null)
				packageWithProguard = true;
			else
				packageWithProguard = false;
		} catch (Exception e) {
			packageWithProguard = true;
		}

		Packet.setProguardMode(packageWithProguard);
		Log.e("record", "m_bPackageWithProguard=" + packageWithProguard);
	}

	
	public String getPreference(String name) {
		SharedPreferences preferences = context
				.getSharedPreferences("config.cfg", Context.MODE_PRIVATE);
		return preferences.getString(name, "");
	}

	/**
	 * Returns false only when the file yields no bytes; an exception while parsing is caught and
	 * still returns true. An existing sysSettings object is reused and its fields are overwritten.
	 */
	public boolean loadSystemSettings(Context context) {
		try {
			byte[] data = ResUtils
					.readBytes(context, "tzt_SystermSetting_kh.ini");
			if (data == null || data.length <= 0)
				return false;
			IniParser iParser = new IniParser(data, 0, data.length, "GBK");
			if (sysSettings == null)
				sysSettings = new SystemSettings();
			sysSettings.systemSetting = iParser.getValue("systemsetting");
			sysSettings.gridOrList = iParser.getValue("sys_gridorlist");
			sysSettings.fundTradeMenu = iParser
					.getValue("sys_toolbar_menu_fundtrade");
			sysSettings.otherMenu = iParser.getValue("sys_toolbar_menu_other");
			sysSettings.moreMenu = iParser.getValue("sys_toolbar_menu_more");
			sysSettings.rzrqTradeMenu = iParser
					.getValue("sys_toolbar_menu_rzrqtrade");
			sysSettings.stockTradeMenu = iParser
					.getValue("sys_toolbar_menu_stocktrade");
			sysSettings.trendOrTech = iParser.getValue("sys_trendortech");
			sysSettings.hrefUrl = iParser.getValue("sys_hrefurl");
			sysSettings.futuresMenu = iParser
					.getValue("sys_toolbar_menu_futures");
		} catch (Exception e) {
		}
		return true;
	}

	public Connection buildJyConnection() {
		String preference = getPreference("tztJyHost");
		// A saved tztJyHost preference overrides the ini host; the port always comes from the ini.
		String useHost = (preference == null || preference.length() <= 0 ? sysSettings.getValue("tztJyHost", 0)
				: preference);
		return new Connection(context, useHost, ResUtils.toInt(sysSettings
				.getValue("tztJyPort", 0)), 0);
	}

	/**
	 * Reads back the "maxcount=N\r\n" text that saveMaxCount writes. A file without that key sets
	 * maxCount to -1, and any exception leaves maxCount unchanged.
	 */
	public void loadMaxCount(Context context) {
		try {
			LocalFile lf = new LocalFile(context, 8, false);
			byte[] bytes = lf.read();
			lf.close();
			if (bytes != null && bytes.length > 0) {
				String textContent = new String(bytes);
				if (textContent != null && !textContent.equals("")) {
					maxCount = getIntValue(textContent, "maxcount", -1);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Built on first call and kept until release clears it.
	 */
	public Connection getJyConnection() {
		if (jyConnection == null)
			jyConnection = buildJyConnection();
		return jyConnection;
	}

	public Connection getJhConnection() {
		if (jhConnection == null)
			jhConnection = buildJhConnection();
		return jhConnection;
	}

	/**
	 * Needs jhConnection to be set; clearing it makes the next getJhConnection build a fresh one
	 * with the current host preference.
	 */
	public void releaseJhConnection() {
		jhConnection.release(context);
		jhConnection = null;
	}

	public void initHttpServer() {
		Log.i("Ajax", "onInitHttpServer");
		try {
			// Any failure is printed and swallowed, and httpServer keeps whatever was assigned
			// before the failing step.
			httpServer = new HttpServer(context, null, packageWithProguard);
			httpServer.init();
			httpServer.setListener(httpListener);
			httpServer.start();
		} catch (Exception excp) {
			System.out.println(Log.getStackTraceString(excp));
		}
	}

	public HttpServer getHttpServer() {
		return httpServer;
	}
	/**
	 * Works like buildJyConnection, but with the tztJHHost preference and the tztJHHost and
	 * tztJHPort ini keys.
	 */
	public Connection buildJhConnection() {
		String preference = getPreference("tztJHHost");
		String useHost = (preference == null || preference.length() <= 0 ? sysSettings.getValue("tztJHHost", 0)
				: preference);
		return new Connection(context, useHost,
				ResUtils.toInt(sysSettings.getValue("tztJHPort", 0)), 0);
	}

	public static void setContext(Context context) {
		AppConfig.context = context;
	}


	public SystemSettings getSysSettings() {
		return sysSettings;
	}

	public void saveMaxCount() {
		LocalFile lf = null;
		try {
			lf = new LocalFile(context, 8, true);
		} catch (Exception e) {
		}
		try {
			String textContent = "";
			// Only the maxcount line is written, in the key=value\r\n form that findConfigValue
			// expects.
			textContent += "maxcount=" + maxCount + "\r\n";
			lf.write(textContent.getBytes());
			lf.close();
		} catch (Exception e) {
			Log.e("error", Log.getStackTraceString(e));
		}

	}

	public void parseViewFlowIds() {
		try
		{
			// tztViewFlowKey is split on '|' into ints, e.g. "3|4|5" gives {3,4,5}. An empty list,
			// or any non-numeric piece, leaves a one-element array holding 0.
			String[] flowIds = splitString(getSysSetting("tztViewFlowKey",0),'|');
			if(flowIds!=null&&flowIds.length>0){
				viewFlowIds = new int[flowIds.length];
				for(int i=0;i<flowIds.length;i++){
					viewFlowIds[i] = Integer.parseInt(flowIds[i]);
				}
			}
			else
				viewFlowIds = new int[1];
		}
		catch (NumberFormatException e)
		{
			viewFlowIds = new int[1];
		}
	}

	/** Lets go of what the settings hold: both connections and the local web server. */
	public void release() {
		if (jhConnection != null)
			releaseJhConnection();
		if (jyConnection != null)
			jyConnection.release(context);
		jyConnection = null;
		try {
			if (httpServer != null)
				httpServer.stop();
		} catch (IOException e) {
		}
		httpServer = null;
		// Clearing instance makes the next getInstance build a fresh AppConfig from the ini file.
		instance = null;
	}
}
