/*
 * Request body carrying a phone number and its country prefix, written by Gson under the
 * snake_case keys.
 */
package com.cylerix.core.api.entities.request;

import com.google.gson.annotations.SerializedName;

public class SuspectedPhoneRequest {
	/**
	 * 号码
	 */
	@SerializedName("phone_number")
	public String phoneNumber;

	/**
	 * 识别号码的国家代码
	 */
	@SerializedName("phone_prefix")
	public String phonePrefix;
}
