/*
 * Gson model binding the JSON keys name, op and phone_number to string fields.
 */
package com.cylerix.core.api.entities;

import com.google.gson.annotations.SerializedName;

public class CallNameEntites {

    @SerializedName("name")
    public String name;

    @SerializedName("op")
    public String op;

    @SerializedName("phone_number")
    public String phone_number;
}
