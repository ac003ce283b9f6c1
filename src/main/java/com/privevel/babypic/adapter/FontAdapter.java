/*
 * Lists fonts from an ArrayList of FontItem in a RecyclerView, each row showing the font's file
 * name and a preview set in that font. bindFontItem colors both views from selectedIndex and loads
 * the typeface on a background task. A tap goes through onFontClicked, which moves the selection
 * with setSelectedIndex and then passes the file name and position to the OnFontSelectedListener.
 */
package com.privevel.babypic.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.privevel.babypic.R;
import com.privevel.babypic.utils.TypefaceCache;
import com.privevel.babypic.sticker.text.FontItem;
import com.privevel.babypic.views.AutoResizeTextView;

import java.util.ArrayList;

public class FontAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * -1 means no font is selected, so every row uses colorAccentLight.
     */
    private int selectedIndex = -1;
    private ArrayList<FontItem> fonts;
    private OnFontSelectedListener listener;

    public FontAdapter(Context context, ArrayList<FontItem> fonts, OnFontSelectedListener listener) {
        this.context = context;
        this.fonts = fonts;
        inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    @SuppressLint("StaticFieldLeak")
    public void bindFontItem(FontViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        try {

            holder.nameView.setText(fonts.get(position).getFileName());
            // The name and preview share one rule: colorPrimary for the selected position,
            // colorAccentLight otherwise.
            holder.nameView.setTextColor(ContextCompat.getColor(context,
                    selectedIndex != -1 && selectedIndex == position ? R.color.colorPrimary : R.color.colorAccentLight));
            holder.previewView.setTextColor(ContextCompat.getColor(context,
                    selectedIndex != -1 && selectedIndex == position ? R.color.colorPrimary : R.color.colorAccentLight));

            // Load the preview typeface off the main thread
            new AsyncTask<Void, Typeface, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    // The typeface is read by file name from the fonts folder in assets through
                    // TypefaceCache. It is then published so onProgressUpdate applies it on the
                    // main thread.
                    publishProgress(TypefaceCache.getTypeface(context, "fonts/" + fonts.get(position).getFileName()));
                    return null;
                }

                @Override
                protected void onProgressUpdate(Typeface... typefaces) {
                    super.onProgressUpdate(typefaces);
                    holder.previewView.setTypeface(typefaces[0]);
                }
            }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            holder.itemView.setOnClickListener(v -> onFontClicked(holder, v));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onFontClicked(FontViewHolder holder, View view) {
        // The current adapter position is used, so the font reported matches the row as it now
        // stands. A row being removed gives NO_POSITION and the tap is ignored, as it is when no
        // listener is set.
        int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION || listener == null) {
            return;
        }
        setSelectedIndex(position);
        listener.onFontSelected(fonts.get(position).getFileName(), position);
    }

    /**
     * Rebinds the previous and the new row, so the old highlight clears and the new one shows.
     */
    public void setSelectedIndex(int index) {
        int prevIndex = selectedIndex;
        selectedIndex = -1;
        notifyItemChanged(prevIndex);
        selectedIndex = index;
        notifyItemChanged(selectedIndex);
    }

    public FontItem getFont(int i) {
        return fonts.get(i);
    }

    @Override
    public int getItemCount() {
        // fonts must not be null.
        return fonts.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return inflateViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, @SuppressLint("RecyclerView") int position) {
        bindFontItem((FontViewHolder) viewHolder, position);
    }

    public FontViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses child_font_lower_26, whatever the view type.
        View view = inflater.inflate(R.layout.child_font_lower_26,
                parent, false);
        return new FontViewHolder(view);
    }

    public interface OnFontSelectedListener {
         void onFontSelected(String name, int position);
    }

    class FontViewHolder extends RecyclerView.ViewHolder {

        AppCompatTextView nameView;
        AutoResizeTextView previewView;

        FontViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.text_view_font_name);
            previewView = itemView.findViewById(R.id.text_view_preview);
        }
    }
}
