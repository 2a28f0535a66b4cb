/*
 * Gson model of a tag list: each entry gives a type, a display name from tag_name, an icon string
 * and a level.
 */
package com.cylerix.core.api.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MarkTypeListEntities {
    public class MarkTypeEntities {
        @SerializedName("icon")
        public String icon;
        @SerializedName("level")
        public int level;
        @SerializedName("tag_name")
        public String name;
        @SerializedName("type")
        public int type;
    }

    /**
     * The JSON key is taglist, not list, so the annotation string must stay as it is.
     */
    @SerializedName("taglist")
    public List<MarkTypeEntities> list;
}
