/*
 * Shows the colour entries as a row of swatches and reports taps to an OnColorSelectedListener.
 * onBindViewHolder paints each swatch from its entry and frames the row at selectedIndex. A tap
 * goes through onColorClicked, which for a preset moves the frame through setSelectedIndex before
 * telling the listener.
 */
package com.privevel.babypic.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.privevel.babypic.R;
import com.privevel.babypic.model.ColorEntry;

import java.util.ArrayList;

/**
 * Adapter for the sticker colour row. A preset colour is reported by its hex name, the custom
 * entry (custom 1) by its colour, so the listener can open the picker. A selectedIndex of -1
 * means no colour is highlighted.
 */
public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Only setSelectedIndex changes this, so a tap on the custom entry leaves the frame where it
     * was.
     */
    private int selectedIndex = -1;
    private ArrayList<ColorEntry> colors;
    private OnColorSelectedListener listener;

    public ColorAdapter(Context context, ArrayList<ColorEntry> colors, OnColorSelectedListener listener) {
        this.context = context;
        this.colors = colors;
        inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    /**
     * The previous row is redrawn unselected first.
     */
    public void setSelectedIndex(int index) {
        // Keeping the old index lets both rows rebind: going from 2 to 5 redraws row 2 without its
        // frame and row 5 with it, and the same index twice redraws that one row twice.
        int prevIndex = selectedIndex;
        selectedIndex = index;
        notifyItemChanged(prevIndex);
        notifyItemChanged(selectedIndex);
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ColorViewHolder(inflater.inflate(R.layout.child_color, parent, false));
    }

    @Override
    public void onBindViewHolder(ColorViewHolder holder, int position) {
        ColorEntry entry = colors.get(position);
        if (entry.getCustom() == 1) {
            holder.colorView.setBackgroundColor(Color.TRANSPARENT);
            holder.colorView.setImageResource(R.drawable.ic_color_custom);
        } else {
            // A recycled holder may still carry the custom icon, so it is cleared before the
            // swatch colour is painted; Color.parseColor throws on a name that is not a valid
            // colour string.
            holder.colorView.setImageDrawable(null);
            holder.colorView.setBackgroundColor(Color.parseColor(entry.getName()));
        }
        holder.itemView.setBackgroundColor(position == selectedIndex
                ? ContextCompat.getColor(context, R.color.colorPrimary) : Color.TRANSPARENT);
        holder.itemView.setOnClickListener(v -> onColorClicked(holder, v));
    }

    private void onColorClicked(ColorViewHolder holder, View view) {
        // The position is read at tap time rather than kept from the bind, since rows can shift
        // after binding; NO_POSITION means the holder no longer maps to a row.
        int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        ColorEntry entry = colors.get(position);
        if (entry.getCustom() == 1) {
            // The custom entry's name is parsed as well, so it too must hold a valid colour
            // string.
            listener.onColorSelected(position, Color.parseColor(entry.getName()));
        } else {
            setSelectedIndex(position);
            listener.onHexColorSelected(position, entry.getName());
        }
    }

    public interface OnColorSelectedListener {
        void onColorSelected(int position, int color);

        void onHexColorSelected(int position, String hex);
    }

    class ColorViewHolder extends RecyclerView.ViewHolder {

        AppCompatImageView colorView;

        ColorViewHolder(View itemView) {
            super(itemView);
            colorView = itemView.findViewById(R.id.color_view);
        }
    }
}
