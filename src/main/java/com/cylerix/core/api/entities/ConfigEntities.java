/*
 * Gson model of a configuration reply. It holds domain, website, privacy and terms strings, a
 * token, count thresholds, a heartbeat value, a map of module switches and a nested User record.
 */
package com.cylerix.core.api.entities;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class ConfigEntities {
    @SerializedName("domain")
    public String domain;
    /**
     * module_json must be a JSON object whose values are numbers to fit this String-to-Integer
     * map.
     */
    @SerializedName("module_json")
    public HashMap<String, Integer> functionSwitch;
    /**
     * Several fields here differ in name from their JSON keys; renaming a field is harmless, but
     * changing an annotation string breaks parsing.
     */
    @SerializedName("intercept_count")
    public int interceptMarkCount;
    @SerializedName("official_website")
    public String officialWebsite;
    @SerializedName("privacy_policy")
    public String privacyPolicy;
    @SerializedName("showtag_min_count")
    public int showMarkMinCount;
    @SerializedName("show_suspecttag_min_count")
    public int showSuspectTagMinCount;
    @SerializedName("syncsignphone_heartbeat")
    public int syncsignphoneHeartbeat;
    @SerializedName("terms_service")
    public String termsService;
    @SerializedName("token")
    public String token;
    @SerializedName("user")
    public User user;

    /**
     * Gson model of the user block inside the configuration: account type, id, new-user flag and
     * join and sync times as longs.
     */
    public class User {
        @SerializedName("account_type")
        public int accountType;
        @SerializedName("id")
        public long id;
        @SerializedName("is_new_user")
        public int isNewUser;
        @SerializedName("join_time")
        public long joinTime;
        @SerializedName("sync_time")
        public long syncTime;
    }
}
