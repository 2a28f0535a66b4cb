/*
 * Gson model of a user profile with id, type, nickname, email, head image URL and creation time.
 */
package com.cylerix.core.api.entities;

import com.google.gson.annotations.SerializedName;

public class UserInfoEntities {
    @SerializedName("create_time")
    public long createTime;
    @SerializedName("email")
    public String email;
    /**
     * Validation state comes as an int, not a boolean, so the JSON must carry a number here.
     */
    @SerializedName("email_validate")
    public int emailValidate;
    @SerializedName("head_url")
    public String headUrl;
    @SerializedName("nick_name")
    public String nickName;
    @SerializedName("user_id")
    public long userId;
    @SerializedName("user_type")
    public int userType;
}
