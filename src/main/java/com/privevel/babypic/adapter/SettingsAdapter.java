/*
 * Binds SettingItem rows into two layouts. getItemViewType sorts each row with isHeader,
 * onCreateViewHolder inflates the matching holder, and onBindViewHolder fills it by holder class;
 * getAction lets a click handler learn which setting a row stands for.
 */
package com.privevel.babypic.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.privevel.babypic.R;
import com.privevel.babypic.activities.SettingActivity;
import com.privevel.babypic.model.SettingItem;

import java.util.ArrayList;

/**
 * Adapter for the settings list: header rows (icon -1) show only their title, item rows show
 * their icon and title.
 */
public class SettingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes passed from getItemViewType to onCreateViewHolder; any two distinct values
     * would do.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private ArrayList<SettingItem> items;

    public SettingsAdapter(ArrayList<SettingItem> items) {
        super();
        this.items = items;
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list, as getAction and the bind
     * do.
     */
    public boolean isHeader(int position) {
        return items.get(position).getIcon() == -1;
    }

    /**
     * Header rows return a type as well; isHeader is what tells them apart.
     */
    public SettingActivity.SettingItemType getAction(int position) {
        return items.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return isHeader(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        if (viewType == TYPE_HEADER) {
            return new HeaderViewHolder(inflater.inflate(R.layout.child_setting_header, viewGroup, false));
        }
        // Every row whose icon is not -1 gets the item layout, whatever its icon value.
        return new SettingViewHolder(inflater.inflate(R.layout.child_setting_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder x, int i) {
        SettingItem item = items.get(i);
        // The holder class follows from getItemViewType, so a header row always arrives here as a
        // HeaderViewHolder.
        if (x instanceof HeaderViewHolder) {
            ((HeaderViewHolder) x).titleView.setText(item.getTitle());
        } else {
            SettingViewHolder viewHolder = (SettingViewHolder) x;
            // The icon must be a drawable resource id; -1 is kept for headers.
            viewHolder.iconView.setImageResource(item.getIcon());
            viewHolder.titleView.setText(item.getTitle());
        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        HeaderViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.txt_header);
        }
    }

    class SettingViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView titleView;

        SettingViewHolder(View view) {
            super(view);
            iconView = view.findViewById(R.id.img_icon);
            titleView = view.findViewById(R.id.txt_title);
        }
    }
}
