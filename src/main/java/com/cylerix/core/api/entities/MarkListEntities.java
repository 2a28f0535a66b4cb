/*
 * Gson model for a list of mark records. Each record holds total and user counts, a phone prefix,
 * a number string from phone_encry and a sequence.
 */
package com.cylerix.core.api.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MarkListEntities {
    @SerializedName("list")
    public List<MarkEntities> list;

    public class MarkEntities {
        @SerializedName("total_count")
        public int count;
        @SerializedName("phone_prefix")
        public int dialCode;
        @SerializedName("total_user_count")
        public int allUserCount;
        /**
         * sign_item_count is bound as a String, so its contents are not parsed into
         * MarkItemEntities by this model.
         */
        @SerializedName("sign_item_count")
        public String markItems;
        @SerializedName("phone_encry")
        public String number;
        @SerializedName("sequence")
        public long sequence;
    }

    /**
     * Per-type count entry with type, total and user counts; no field of MarkListEntities is of
     * this type.
     */
    public class MarkItemEntities {
        @SerializedName("total_count")
        public int count;
        @SerializedName("type")
        public int type;
        @SerializedName("user_count")
        public int userCount;
    }
}
