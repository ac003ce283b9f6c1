/*
 * Feeds a list view with one row per FontItem, showing the font's display name set in its own
 * typeface and a 1-based index. getView reuses a recycled row through the FontItemHolder kept in
 * its tag and rebuilds the text on every call.
 */
package com.privevel.babypic.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.privevel.babypic.R;
import com.privevel.babypic.utils.TypefaceCache;
import com.privevel.babypic.sticker.text.FontItem;

import java.util.ArrayList;
import java.util.Locale;

public class FontListAdapter extends BaseAdapter {

    private ArrayList<FontItem> fonts;
    private Context context;

    public FontListAdapter(Context context, ArrayList<FontItem> fonts) {
        super();
        this.fonts = fonts;
        this.context = context;
    }

    @Override
    public int getCount() {
        return fonts.size();
    }

    @Override
    public Object getItem(int i) {
        return fonts.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an item's id changes when items before it are added
        // or removed.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        View rowView;
        FontItemHolder holder;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A fresh row is inflated and its views looked up once; a recycled row hands back its
        // holder from the tag.
        if (view == null) {

            holder = new FontItemHolder();
            rowView = inflater.inflate(R.layout.child_font, viewGroup, false);
            holder.nameView = rowView.findViewById(R.id.textView);
            holder.indexView = rowView.findViewById(R.id.textViewFontIndex);
            rowView.setTag(holder);
        } else {
            rowView = view;
            holder = (FontItemHolder) rowView.getTag();
        }
        try {
            holder.nameView.setTypeface(TypefaceCache.getTypeface(context, "fonts/" + fonts.get(position).getFileName()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Display name: file name without extension, separators turned into spaces
        String displayName = fonts.get(position).getFileName();
        // The file name must contain a dot, since lastIndexOf returns -1 otherwise and substring
        // then throws. Everything from the last dot on is dropped, so "Open_Sans-Bold.ttf" becomes
        // "Open_Sans-Bold" and, after the replacements, "Open Sans Bold".
        displayName = displayName.substring(0, displayName.lastIndexOf("."));
        displayName = displayName.replace("_", " ");
        displayName = displayName.replace("-", " ");
        // One pass collapses the double space that adjacent separators leave, so "Open_-Sans" goes
        // "Open -Sans", then "Open  Sans", then "Open Sans".
        displayName = displayName.replace("  ", " ");
        holder.nameView.setText(displayName);
        // Locale.ENGLISH keeps Western digits; position 0 shows "1".
        holder.indexView.setText(String.format(Locale.ENGLISH, "%d", position + 1));

        return rowView;
    }

    private class FontItemHolder {
        AppCompatTextView nameView;
        AppCompatTextView indexView;
    }
}
