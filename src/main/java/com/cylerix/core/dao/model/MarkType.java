/*
 * Describes a kind of tag: its key, display name, icon and level. MarkInfo treats level 3
 * specially when it picks a label. getLevel returns 0 for a null level, so that comparison never
 * unboxes null, while getType returns the key as stored.
 */
package com.cylerix.core.dao.model;

/**
 * 标记类型.
 */
public class MarkType {

    public Long type;

    public String name;
    
    public String icon;
    
    public Integer level;

    public MarkType(Long type) {
        this.type = type;
    }

    public MarkType(Long type, String name, String icon, Integer level) {
        this.type = type;
        this.name = name;
        this.icon = icon;
        this.level = level;
    }

    public MarkType() {
    }

    public Long getType() {
        return type;
    }

    public void setType(Long type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public Integer getLevel() {
        return level == null ? 0 : level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public boolean isSelect;

}
