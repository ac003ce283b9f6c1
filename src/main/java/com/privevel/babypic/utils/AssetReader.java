/*
 * Loads text assets and turns them into lists of FontItem and ColorEntry objects. readAsset
 * returns a whole asset as a UTF-8 string, and loadFonts parses fonts.json from that string.
 * loadColors walks the string array of a ColorProvider that the constructor creates once. Failures
 * are printed and returned as null rather than thrown, so callers must check for null.
 */
package com.privevel.babypic.utils;

import android.content.Context;

import com.privevel.babypic.model.ColorEntry;
import com.privevel.babypic.sticker.text.FontItem;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssetReader {

    /**
     * Created once per reader; loadColors calls getColors() again on every loop pass and uses the
     * array it returns each time.
     */
    private ColorProvider provider;
    private Context context;

    public AssetReader(Context context) {
        this.context = context;
        provider  = new ColorProvider(context);
    }

    /**
     * Returns null when the asset cannot be opened or read.
     */
    public String readAsset(String fileName){
        String json = null;
        try {
            InputStream is = context.getAssets().open(fileName);
            // The buffer is sized from available() and filled by a single read call before
            // decoding as UTF-8.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return json;
    }

    public ArrayList<FontItem> loadFonts() {
        try {
            JSONObject fontsJsonObject = new JSONObject(readAsset("fonts.json"));
            // Expects a top-level object with a "fonts" array whose entries each have a string
            // "name".
            JSONArray fontArray = fontsJsonObject.getJSONArray("fonts");
            ArrayList<FontItem> list = new ArrayList<>();

            for (int i = 0; i < fontArray.length(); i++) {
                JSONObject jsonObject = fontArray.getJSONObject(i);
                String name = jsonObject.getString("name");
                // The loop index fills both the first and third argument, so the entry at position
                // 2 becomes FontItem(2, name, 2).
                FontItem item = new FontItem(i, name, i);
                list.add(item);
            }
            // An empty "fonts" array gives an empty list; null is returned only after a
            // JSONException.
            return list;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public ArrayList<ColorEntry> loadColors(){
        try {
            ArrayList<ColorEntry> list = new ArrayList<>();
            for (int i = 0; i < provider.getColors().length; i++) {
               String  name = provider.getColors()[i];
                // Each color string gets its array index as the first argument and a fixed 0 as
                // the third.
                ColorEntry item = new ColorEntry( i,name, 0);
                list.add(item);
            }
            return list;
        }catch (Exception e){
            e.printStackTrace();
        }


        return  null;
    }

}
