package com.privevel.babypic.model;

import com.privevel.babypic.activities.SettingActivity;

/**
 * Model class for a row of the settings list. An icon of -1 marks a header row.
 */
public class SettingItem {

    private int icon;
    private String title;
    private SettingActivity.SettingItemType type;

    public SettingItem(int icon, String title, SettingActivity.SettingItemType type) {
        this.icon = icon;
        this.title = title;
        this.type = type;
    }

    public int getIcon() { return icon; }

    public String getTitle() { return title; }

    public SettingActivity.SettingItemType getType() { return type; }
}
