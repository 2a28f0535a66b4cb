package com.cylerix.core.api.entities;

import com.google.gson.annotations.SerializedName;

/**
 * The result of a login or registration: the user id, the user's profile and whether the account
 * was just created.
 */
public class LoginEntities {
    @SerializedName("user_id")
    public long userId;
    @SerializedName("user_info")
    public UserInfoEntities userInfo;
    @SerializedName("is_new_regist")
    public boolean isNewRegist;
}
