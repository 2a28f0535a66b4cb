package com.cylerix.core.api.service;

import com.cylerix.core.api.core.api.entities.BaseData;
import com.cylerix.core.api.entities.CallNameEntites;
import com.cylerix.core.api.entities.CheckVersion;
import com.cylerix.core.api.entities.ConfigEntities;
import com.cylerix.core.api.entities.FeedBackOption;
import com.cylerix.core.api.entities.LoginEntities;
import com.cylerix.core.api.entities.MarkListEntities;
import com.cylerix.core.api.entities.MarkTypeListEntities;
import com.cylerix.core.api.entities.request.ClearRedDotRequest;
import com.cylerix.core.api.entities.request.PushUserRequest;
import com.google.gson.JsonObject;

import g.a.p;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;

/**
 * Every path starts with "/", so Retrofit resolves it against the host root and drops any path
 * segment in the base URL.
 */
public interface ApiDataService {

	@POST("/sys/checkVersion")
	p<BaseData<CheckVersion>> checkVersion(@HeaderMap Map<String, String> baseData, @Body Map<String, Object> guestLoginMap);

	@POST("/enter/init")
	p<BaseData<ConfigEntities>> loadConfig(@HeaderMap Map<String, String> baseData, @Body Map<String, Object> map);

	@GET("/tokens/check")
	p<BaseData<LoginEntities>> checkToken(@HeaderMap Map<String, String> baseData);

	@POST("/users/guest_login")
	p<BaseData<LoginEntities>> guestLogin(@HeaderMap Map<String, String> baseData, @Body Map<String, Object> guestLoginMap);

	@POST("/users/third_tokens")
	p<BaseData<LoginEntities>> thirdLogin(@HeaderMap Map<String, String> baseData, @Body Map<String, Object> loginMap);

	@POST("/users/recovery_email_data")
	p<BaseData<LoginEntities>> emailRecoveryAccount(@HeaderMap Map<String, String> baseData, @Body Map<String, Object> map);

	/**
	 * Like logout, this takes no body; the account is identified by the headers alone.
	 */
	@POST("/users/guest_clear_data")
	p<BaseData<JsonObject>> guestClearAccount(@HeaderMap Map<String, String> baseData);

	@POST("/users/clear_data")
	p<BaseData<JsonObject>> cancellationAccount(@HeaderMap Map<String, String> baseData, @Body Map<String, Object> map);

	@POST("/users/logout")
	p<BaseData<JsonObject>> logout(@HeaderMap Map<String, String> baseData);

	@POST("/users/send_email_code")
	p<BaseData<JsonObject>> sendEmailCode(@HeaderMap Map<String, String> baseData, @Body Map<String, Object> map);

	@POST("/users/check_email_code")
	p<BaseData<JsonObject>> checkEmailCode(@HeaderMap Map<String, String> baseData, @Body Map<String, Object> map);

	/**
	 * The typed request body gets its JSON keys from that class's serialized field names, not from
	 * map keys.
	 */
	@POST("/push/push_user")
	p<BaseData<JsonObject>> pushUser(@HeaderMap Map<String, String> baseData, @Body PushUserRequest request);

	@POST("/users/reset_password")
	p<BaseData<JsonObject>> resetPassword(@HeaderMap Map<String, String> baseData, @Body Map<String, Object> map);

	@POST("/users/email_register")
	p<BaseData<LoginEntities>> emailRegister(@HeaderMap Map<String, String> baseData, @Body Map<String, Object> map);

	@POST("/users/email_login")
	p<BaseData<LoginEntities>> emailLogin(@HeaderMap Map<String, String> baseData, @Body Map<String, Object> map);

	@POST("/users/check_password")
	p<BaseData<JsonObject>> emailVerifi(@HeaderMap Map<String, String> baseData, @Body Map<String, Object> map);

	@POST("/users/change_password")
	p<BaseData<JsonObject>> updatePassword(@HeaderMap Map<String, String> baseData, @Body Map<String, Object> map);

	@POST("/users/validate_email")
	p<BaseData<JsonObject>> validateEmail(@HeaderMap Map<String, String> baseData, @Body Map<String, Object> map);

	@POST("/users/update_email")
	p<BaseData<JsonObject>> updateEmail(@HeaderMap Map<String, String> baseData, @Body Map<String, Object> map);

	@POST("/users/update_nick_name")
	p<BaseData<JsonObject>> updateNickname(@HeaderMap Map<String, String> baseData, @Body Map<String, Object> map);

	@POST("/users/update_head_url")
	p<BaseData<JsonObject>> updateHeadUrl(@HeaderMap Map<String, String> baseData, @Body Map<String, Object> map);

	@Multipart
	@POST("/file/logUpload")
	p<BaseData<JsonObject>> logUpload(@PartMap Map<String, RequestBody> map, @Part MultipartBody.Part formData);

	@POST("/user/fcmToken")
	p<BaseData<JsonObject>> pushToken(@HeaderMap Map<String, String> baseData, @Body Map<String, Object> map);

	/**
	 * Endpoints typed JsonObject leave the payload unparsed, and callers read fields by key.
	 */
	@POST("/app/submit")
	p<BaseData<JsonObject>> feedbackSubmit(@HeaderMap Map<String, String> baseData, @Body Map<String, Object> map);

	/**
	 * The data field is a JSON array here, not an object.
	 */
	@POST("/app/option")
	p<BaseData<List<FeedBackOption>>> getFeedbackOption(@HeaderMap Map<String, String> baseData, @Body Map<String, Object> map);

	/**
	 * Like pushUser, the body is a typed object instead of a map.
	 */
	@POST("/push/clear_red_dot")
	p<BaseData<JsonObject>> clearRedDot(@HeaderMap Map<String, String> baseData, @Body ClearRedDotRequest clearRedDotRequest);

	@POST("/tag/taglist")
	p<BaseData<MarkTypeListEntities>> getMarkTypeList(@HeaderMap Map<String, String> baseData, @Body Map<String, Object> map);

	@POST("/phone/queryCname")
	p<BaseData<CallNameEntites>> queryCallName(@HeaderMap Map<String, String> baseData, @Body Map<String, Object> map);

	@POST("/tag/syncSignPhone")
	p<BaseData<MarkListEntities>> syncMarkList(@HeaderMap Map<String, String> baseData, @Body Map<String, Object> map);

	@POST("/tag/signPhone")
	p<BaseData<JsonObject>> markNumber(@HeaderMap Map<String, String> baseData, @Body Map<String, Object> map);
	@POST("/tag/blackPhone")
	p<BaseData<JsonObject>> tagBlackNumber(@HeaderMap Map<String, String> baseData, @Body Map<String, Object> map);

	@POST("/phone/reportCall")
	p<BaseData<JsonObject>> reportHarsssNumber(@HeaderMap Map<String, String> baseData, @Body Map<String, Object> map);

	/**
	 * The body is a map, so its keys must match the server's field names exactly.
	 */
	@POST("/tag/suspectedPhone")
	p<BaseData<JsonObject>> tagSuspectedPhone(@HeaderMap Map<String, String> baseData, @Body Map<String, Object> map);
}
