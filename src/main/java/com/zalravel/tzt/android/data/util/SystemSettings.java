/*
 * Holds the settings ini's sections as text and reads single keys from two of them through
 * AppConfig.findConfigValue.
 */
package com.zalravel.tzt.android.data.util;

import com.zalravel.tzt.android.config.AppConfig;

/** The sections of the settings ini, each as "key=value\r\n" text. */
public class SystemSettings {
	public String systemSetting = "";
	public String gridOrList = "";
	public String fundTradeMenu = "";
	public String otherMenu = "";
	public String moreMenu = "";
	public String rzrqTradeMenu = "";
	public String stockTradeMenu = "";
	public String trendOrTech = "";
	public String hrefUrl = "";
	public String futuresMenu = "";

	/** A key of [systemsetting] (section 0) or [sys_hrefurl] (1); "" when it is missing. */
	public String getValue(String key, int section) {
		// Any section number other than 1 reads systemSetting, and the key is lowercased first.
		String value = AppConfig.findConfigValue(section == 1 ? hrefUrl : systemSetting,
				key.toLowerCase(), true);
		// A value of "-1" from the lookup is returned as "".
		return "-1".equals(value) ? "" : value;
	}
}
