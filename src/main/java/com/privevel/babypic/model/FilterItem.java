package com.privevel.babypic.model;

import com.privevel.babypic.utils.FilterUtils;

/**
 * Model class for a row of the filter list: its filter type and its thumbnail file name under
 * assets/filter_thumb. The flag and the two numbers its callers pass are not read anywhere.
 */
public class FilterItem {

    private FilterUtils.FilterType type;
    private String thumbnail;

    public FilterItem(FilterUtils.FilterType type, boolean enabled, int start, int end, String thumbnailName) {
        this.type = type;
        this.thumbnail = thumbnailName;
    }

    public FilterUtils.FilterType getType() { return type; }

    public String getThumbnail() { return thumbnail; }
}
