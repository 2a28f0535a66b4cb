/*
 * Gson model for a version check reply. It holds an update int and a nested info object with the
 * release's contents, creation time, URL, version id and number, type and forced-update flag.
 */
package com.cylerix.core.api.entities;

import com.google.gson.annotations.SerializedName;

public class CheckVersion {

    public class Info {

        @SerializedName("contents")
        public String contents;

        @SerializedName("create_time")
        public long createTime;

        /**
         * An int rather than a boolean, so the JSON must carry a number here.
         */
        @SerializedName("force_update")
        public int forceUpdate;

        @SerializedName("type")
        public int type;

        @SerializedName("url")
        public String url;

        @SerializedName("version_id")
        public String versionId;

        @SerializedName("version_number")
        public String versionNumber;
    }

    @SerializedName("info")
    public Info info;

    @SerializedName("update")
    public int update;
}
