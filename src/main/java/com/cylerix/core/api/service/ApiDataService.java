/*
 * Declares the server endpoints as Retrofit methods. Each returns an RxJava Observable of the
 * server's BaseData wrapper, typed by the payload that call expects. Nothing is sent until the
 * Observable is subscribed, so the caller chooses threads, retries and error handling. Most calls
 * take a caller-built header map and a JSON body taken from a Map or from a request object,
 * serialized by whatever Retrofit converter is in use. Every path starts with a slash, so Retrofit
 * resolves it against the host root of the base URL and drops any path segment the base URL has.
 */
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

import io.reactivex.Observable;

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

public interface ApiDataService {

	@POST("/sys/checkVersion")
	Observable<BaseData<CheckVersion>> checkVersion(@HeaderMap Map<String, String> baseData, @Body Map<String, Object> guestLoginMap);

	@POST("/enter/init")
	Observable<BaseData<ConfigEntities>> loadConfig(@HeaderMap Map<String, String> baseData, @Body Map<String, Object> map);

	/**
	 * The only GET, and it sends no body, so the caller's header map is all the server receives
	 * for this check.
	 */
	@GET("/tokens/check")
	Observable<BaseData<LoginEntities>> checkToken(@HeaderMap Map<String, String> baseData);

	@POST("/users/guest_login")
	Observable<BaseData<LoginEntities>> guestLogin(@HeaderMap Map<String, String> baseData, @Body Map<String, Object> guestLoginMap);

	@POST("/users/third_tokens")
	Observable<BaseData<LoginEntities>> thirdLogin(@HeaderMap Map<String, String> baseData, @Body Map<String, Object> loginMap);

	@POST("/users/recovery_email_data")
	Observable<BaseData<LoginEntities>> emailRecoveryAccount(@HeaderMap Map<String, String> baseData, @Body Map<String, Object> map);

	/**
	 * Takes headers only, unlike cancellationAccount below, which also sends a Map body.
	 */
	@POST("/users/guest_clear_data")
	Observable<BaseData<JsonObject>> guestClearAccount(@HeaderMap Map<String, String> baseData);

	/**
	 * Same BaseData of JsonObject result as the other account calls, so callers read any payload
	 * fields by name rather than through a typed entity.
	 */
	@POST("/users/clear_data")
	Observable<BaseData<JsonObject>> cancellationAccount(@HeaderMap Map<String, String> baseData, @Body Map<String, Object> map);

	@POST("/users/logout")
	Observable<BaseData<JsonObject>> logout(@HeaderMap Map<String, String> baseData);

	@POST("/users/send_email_code")
	Observable<BaseData<JsonObject>> sendEmailCode(@HeaderMap Map<String, String> baseData, @Body Map<String, Object> map);

	@POST("/users/check_email_code")
	Observable<BaseData<JsonObject>> checkEmailCode(@HeaderMap Map<String, String> baseData, @Body Map<String, Object> map);

	/**
	 * The body is a typed request object rather than a Map, so its JSON keys come from how that
	 * class serializes, not from caller-chosen map keys.
	 */
	@POST("/push/push_user")
	Observable<BaseData<JsonObject>> pushUser(@HeaderMap Map<String, String> baseData, @Body PushUserRequest request);

	@POST("/users/reset_password")
	Observable<BaseData<JsonObject>> resetPassword(@HeaderMap Map<String, String> baseData, @Body Map<String, Object> map);

	@POST("/users/email_register")
	Observable<BaseData<LoginEntities>> emailRegister(@HeaderMap Map<String, String> baseData, @Body Map<String, Object> map);

	@POST("/users/email_login")
	Observable<BaseData<LoginEntities>> emailLogin(@HeaderMap Map<String, String> baseData, @Body Map<String, Object> map);

	@POST("/users/check_password")
	Observable<BaseData<JsonObject>> emailVerifi(@HeaderMap Map<String, String> baseData, @Body Map<String, Object> map);

	@POST("/users/change_password")
	Observable<BaseData<JsonObject>> updatePassword(@HeaderMap Map<String, String> baseData, @Body Map<String, Object> map);

	@POST("/users/validate_email")
	Observable<BaseData<JsonObject>> validateEmail(@HeaderMap Map<String, String> baseData, @Body Map<String, Object> map);

	@POST("/users/update_email")
	Observable<BaseData<JsonObject>> updateEmail(@HeaderMap Map<String, String> baseData, @Body Map<String, Object> map);

	@POST("/users/update_nick_name")
	Observable<BaseData<JsonObject>> updateNickname(@HeaderMap Map<String, String> baseData, @Body Map<String, Object> map);

	@POST("/users/update_head_url")
	Observable<BaseData<JsonObject>> updateHeadUrl(@HeaderMap Map<String, String> baseData, @Body Map<String, Object> map);

	/**
	 * Multipart upload with no header map, so none of the per-call headers the other methods take
	 * are added here. Each map entry becomes its own form part named by its key, and the file
	 * travels as the separate formData part, which already carries its own name and filename.
	 */
	@Multipart
	@POST("/file/logUpload")
	Observable<BaseData<JsonObject>> logUpload(@PartMap Map<String, RequestBody> map, @Part MultipartBody.Part formData);

	@POST("/user/fcmToken")
	Observable<BaseData<JsonObject>> pushToken(@HeaderMap Map<String, String> baseData, @Body Map<String, Object> map);

	@POST("/app/submit")
	Observable<BaseData<JsonObject>> feedbackSubmit(@HeaderMap Map<String, String> baseData, @Body Map<String, Object> map);

	/**
	 * The payload is a JSON array, so BaseData wraps a List here instead of a single entity.
	 */
	@POST("/app/option")
	Observable<BaseData<List<FeedBackOption>>> getFeedbackOption(@HeaderMap Map<String, String> baseData, @Body Map<String, Object> map);

	/**
	 * Like pushUser, the body is a typed request object instead of a Map.
	 */
	@POST("/push/clear_red_dot")
	Observable<BaseData<JsonObject>> clearRedDot(@HeaderMap Map<String, String> baseData, @Body ClearRedDotRequest clearRedDotRequest);

	@POST("/tag/taglist")
	Observable<BaseData<MarkTypeListEntities>> getMarkTypeList(@HeaderMap Map<String, String> baseData, @Body Map<String, Object> map);

	@POST("/phone/queryCname")
	Observable<BaseData<CallNameEntites>> queryCallName(@HeaderMap Map<String, String> baseData, @Body Map<String, Object> map);

	@POST("/tag/syncSignPhone")
	Observable<BaseData<MarkListEntities>> syncMarkList(@HeaderMap Map<String, String> baseData, @Body Map<String, Object> map);

	@POST("/tag/signPhone")
	Observable<BaseData<JsonObject>> markNumber(@HeaderMap Map<String, String> baseData, @Body Map<String, Object> map);
	@POST("/tag/blackPhone")
	Observable<BaseData<JsonObject>> tagBlackNumber(@HeaderMap Map<String, String> baseData, @Body Map<String, Object> map);

	@POST("/phone/reportCall")
	Observable<BaseData<JsonObject>> reportHarsssNumber(@HeaderMap Map<String, String> baseData, @Body Map<String, Object> map);

	/**
	 * The body is a plain Map, so the keys sent are whatever the caller puts in it.
	 */
	@POST("/tag/suspectedPhone")
	Observable<BaseData<JsonObject>> tagSuspectedPhone(@HeaderMap Map<String, String> baseData, @Body Map<String, Object> map);
}
