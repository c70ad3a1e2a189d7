/*
 * Builds an app entry from one JSON object and loads icon drawables either from the app's assets
 * or from its private files directory.
 */
package app.update;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.IOException;

import org.json.JSONObject;

public class AppItem {
    public int id;
    public int appListId;
    public String icon;
    public String link;
    public int itemVersion;
    public String name;
    public String nameIt;
    public boolean newRelease;
    public boolean updRelease;
    public Drawable drawable = null;

    /**
     * Keys are read in order with getInt/getString, and a missing or mistyped key throws into the
     * empty catch. Every field after the failing key then keeps its default (0, null or false).
     * For example, a missing "appicon" leaves icon, link, name and nameIt null and both release
     * flags false.
     */
    public static AppItem fromJson(JSONObject json) {
        AppItem item = new AppItem();
        try {
            item.id          = json.getInt("id");
            item.appListId   = json.getInt("applistid");
            item.itemVersion = json.getInt("itemversion");
            item.icon        = json.getString("appicon");
            item.link        = json.getString("applink");
            item.name        = json.getString("appname");
            item.nameIt      = json.getString("appname_it");

            item.newRelease = false;
            // The flag becomes true only when the key exists and holds 1, so a value such as 2
            // leaves it false.
            if (json.has("new_release") && json.getInt("new_release") == 1) {
                item.newRelease = true;
            }

            item.updRelease = false;
            if (json.has("upd_release") && json.getInt("upd_release") == 1) {
                item.updRelease = true;
            }
        } catch (Exception exc) { }

        return item;
    }

    public static Drawable loadAssetDrawable(Context c, String filename) {
        try {
            // Returns null when the asset cannot be opened.
            return Drawable.createFromStream(c.getAssets().open(filename), null);
        } catch (IOException ex) { }

        return null;
    }

    public static Drawable loadFileDrawable(Context c, String filename) {
        try {
            String[] s = filename.split("/");
            // Only the last path segment is used, so "icons/app.png" opens "app.png" from the
            // private files directory; any exception gives null.
            return Drawable.createFromStream(c.openFileInput(s[s.length-1]), null);
        } catch (Exception ex) { }

        return null;
    }
}
