/*
 * Builds the common HTTP request headers for core-service modules: a JSON description of the
 * device and app, a random nonce, a millisecond timestamp, an uppercase MD5 signature over these
 * plus the app key, and optionally the session token. Any exception while building makes
 * getRequestHead return null instead of a map, so callers must handle that.
 */
package com.cylerix.core.module.base;

import android.os.Build;
import android.text.TextUtils;

import com.cylerix.core.api.ServiceAddress;
import com.cylerix.core.dao.model.AccountInfo;
import com.cylerix.core.listener.BussJNIListener;
import com.cylerix.core.module.CoreService;
import com.cylerix.core.utils.LanguageUtil;
import com.google.gson.JsonObject;

import com.cylerix.core.utils.AppInfo;
import com.cylerix.core.utils.DeviceIdUtil;
import com.cylerix.core.utils.Logger;
import com.cylerix.core.utils.MD5Utils;

import common.base.data.remote.helper.ChannelInfo;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

public class CoreServiceModule<T extends BussJNIListener> extends BaseBuss<T, CoreService> {

	public RequestBody convertToRequestBody(String param) {
		// The body is always labelled text/plain, whatever format the string holds.
		return RequestBody.create(MediaType.parse("text/plain"), param);
	}

	public Map<String, String> getRequestHead() {
		return getRequestHead(true);
	}

	public Map<String, String> getRequestHead(boolean hasToken) {
		try {
			// LinkedHashMap keeps the headers in insertion order: base, nonce, timestamp, sign,
			// then token.
			Map<String, String> heads = new LinkedHashMap<>();
			String base = getBaseData();
			// A fresh 10-character nonce and the current time make each signature differ from call
			// to call.
			String nonce = ChannelInfo.randomString(10);
			long timestamp = System.currentTimeMillis();
			heads.put("base", base);
			heads.put("nonce", nonce);
			heads.put("timestamp", String.valueOf(timestamp));
			StringBuffer signBuilder = new StringBuffer();
			// The sign input is fixed as "base=...&nonce=...&timestamp=...&key=...". Changing the
			// field order, names or separators changes every signature. The key only goes into the
			// signature and is never sent as a header.
			signBuilder
					.append("base=")
					.append(base)
					.append("&nonce=")
					.append(nonce)
					.append("&timestamp=")
					.append(timestamp)
					.append("&key=")
					.append(ServiceAddress.getAppKey());

			heads.put("sign",MD5Utils.md5(signBuilder.toString()).toUpperCase());//sign是base、nonce、timestamp和key的签名
			AccountInfo accountInfo = CoreService.getInstance().getAccountModule().getAccountInfo();
			// The token is added only when it is requested, an account exists and its session key
			// is non-empty. Otherwise the headers go out without it.
			if (accountInfo != null && hasToken && !TextUtils.isEmpty(accountInfo.getAccountHelpInfo().getSessionKey())) {
				heads.put("token", accountInfo.getAccountHelpInfo().getSessionKey());
			}
			return heads;
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e("UseCaseRepository", "getRequestHead  Exception e = " + e.getMessage());
		}
		return null;
	}
	/**
	 * Serialises device and app fields to a compact JSON string. The caller sends this same string
	 * in the base header and also signs it, so both must use the identical text.
	 */
	private String getBaseData() {

		JsonObject baseJson = new JsonObject();
		String deviceId = null;
		try {
			// A failed lookup is only printed, and device_id is then added with a null value.
			deviceId = DeviceIdUtil.getDeviceId(getAppContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
		baseJson.addProperty("device_id", deviceId); //设备id
		baseJson.addProperty("os", "1");  //操作系统类型，1为android

		baseJson.addProperty("device_model", Build.MODEL); //设备型号
		baseJson.addProperty("app_lang", LanguageUtil.getSavedLanguage());   //app语言
		baseJson.addProperty("sys_lang",LanguageUtil.getLanguageCode()); //操作系统语言
		baseJson.addProperty("version_name", AppInfo.getVersionName(getAppContext()));  //应用版本名称
		baseJson.addProperty("app_version", AppInfo.getVersionCode(getAppContext()));  //应用版本code
		baseJson.addProperty("sys_version", Build.VERSION.RELEASE);  //操作系统版本
		// The channel field is always sent as an empty string.
		baseJson.addProperty("channel", "");  //渠道
		baseJson.addProperty("time_zone", TimeZone.getDefault().getID());  //时区
		baseJson.addProperty("network_type",
				DeviceIdUtil.getNetworkType(getAppContext())); //网络类型


		return baseJson.toString();


	}

	@Override
	public CoreService getService() {
		return super.getService();
	}
}
