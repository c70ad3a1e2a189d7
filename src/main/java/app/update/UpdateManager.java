package app.update;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the bundled, stored and fetched item lists, tracks icons still to download, and keeps the
 * list version in the "updater" preferences.
 */
public class UpdateManager {
    public static final int BATCH_SIZE = 4;

    // Default list version when none is stored
    public static final int DEFAULT_LIST_VERSION = 10;

    public Context context;
    /**
     * Cursor into missingIcons used by nextMissingIcon and hasNextIcon.
     */
    public int nextIndex;
    /**
     * Stays -1 until checkVersion records a newer remote version; saveUpdate persists whatever it
     * holds.
     */
    public int pendingVersion = -1;

    public ArrayList<AppItem> visibleItems = null;  // items currently shown
    public ArrayList<AppItem> allItems     = null;  // items parsed from the fetched list
    public ArrayList<AppItem> cachedItems  = null;  // items loaded from the stored update.json
    public ArrayList<AppItem> bundledItems  = null;  // items loaded from the bundled update.json
    public ArrayList<String> missingIcons  = null;  // icon paths not yet downloaded

    public UpdateManager(Context context) {
        this.context = context;
        this.visibleItems = new ArrayList<AppItem>();
        this.allItems = new ArrayList<AppItem>();
        this.cachedItems = new ArrayList<AppItem>();
        this.bundledItems = new ArrayList<AppItem>();
        this.missingIcons = new ArrayList<String>();

        // Either load leaves its list empty when the file is absent, unparsable or not an OK
        // response.
        loadBundledUpdate();
        loadCachedUpdate();
    }

    // Shows the stored items once a newer list version has been saved, otherwise the bundled items
    public void refreshVisible() {
        if (isUpdateAvailable()) {
            showCached();
        } else {
            showBundled();
        }
    }

    // Show the items of the bundled list
    public void showBundled() {
        // Copies references into visibleItems, so a later clear of bundledItems does not empty what
        // is shown.
        visibleItems.clear();
        for (int i = 0; i < bundledItems.size(); i++) {
            visibleItems.add(bundledItems.get(i));
        }
    }

    // Show the items of the stored list
    public void showCached() {
        visibleItems.clear();
        for (int i = 0; i < cachedItems.size(); i++) {
            visibleItems.add(cachedItems.get(i));
        }
    }

    /**
     * Shows the items from the last successful parseAllItems.
     */
    public void showAll() {
        visibleItems.clear();
        for (int i = 0; i < allItems.size(); i++) {
            visibleItems.add(allItems.get(i));
        }
    }

    public void reset() {
    }

    /**
     * Checks app-private file storage only, not assets.
     */
    public final boolean fileExists(String filename) {
        return context.getFileStreamPath(filename).exists();
    }

    public void loadIcons() {
        // A downloaded file takes precedence over a bundled asset. Items without an icon keep
        // their current drawable.
        for (int i = 0; i < allItems.size(); i++) {
            AppItem item = allItems.get(i);
            if (item.icon != null && !item.icon.isEmpty()) {
                // try file path first (for downloaded icons)
                item.drawable = AppItem.loadFileDrawable(context, item.icon);
                // fall back to asset path (for bundled icons)
                if (item.drawable == null) {
                    item.drawable = AppItem.loadAssetDrawable(context, item.icon);
                }
            }
        }
    }

    /**
     * Same preference file and key as UpdatePrefs.getListVersion; both fall back to 10 when
     * nothing is stored.
     */
    public final int getStoredVersion() {
        SharedPreferences prefs = context.getSharedPreferences("updater", Context.MODE_PRIVATE);
        return prefs.getInt("listversion", DEFAULT_LIST_VERSION);
    }

    /**
     * Call only after hasNextIcon returns true; past the end, get throws
     * IndexOutOfBoundsException.
     */
    public String nextMissingIcon() {
        String path = missingIcons.get(nextIndex);
        nextIndex++;
        return path;
    }

    public boolean hasNextIcon() {
        return nextIndex < missingIcons.size();
    }

    public boolean hasMissingIcons() {
        return missingIcons.size() > 0;
    }

    // returns true when a list version above the default has been stored
    public final boolean isUpdateAvailable() {
        // The default itself counts as no update: stored 10 gives false, stored 11 gives true.
        return DEFAULT_LIST_VERSION < getStoredVersion();
    }

    public void reload() {
    }

    /**
     * Reads the whole asset as UTF-8 text, with the buffer sized by available(); returns null when
     * the asset is missing or unreadable.
     */
    public String readBundledUpdate() {
        try {
            InputStream is = context.getAssets().open("update.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            return new String(buffer, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null both when nothing was stored and on read failure, so callers cannot tell the
     * two apart.
     */
    public String readCachedUpdate() {
        if (!fileExists("update.json")) return null;
        try {
            FileInputStream stream = context.openFileInput("update.json");
            int size = stream.available();
            byte[] buffer = new byte[size];
            stream.read(buffer);
            stream.close();
            return new String(buffer, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    // loads the update list bundled in the assets and parses it into bundledItems
    public void loadBundledUpdate() {
        String json = readBundledUpdate();
        if (json == null) return;
        try {
            // Malformed JSON is ignored and bundledItems keeps its previous contents.
            parseBundledList(new JSONObject(json));
        } catch (Exception exc) { }
    }

    // loads the stored update list and parses it into cachedItems
    public void loadCachedUpdate() {
        String json = readCachedUpdate();
        if (json == null) return;
        try {
            parseCachedList(new JSONObject(json));
        } catch (Exception exc) { }
    }

    // parses a list response into bundledItems, with icons from the assets
    public void parseBundledList(JSONObject json) {
        try {
            // A response without result OK returns before the clear, leaving bundledItems
            // untouched.
            if (!json.has("result") || !json.getString("result").equalsIgnoreCase("OK")) return;
            bundledItems.clear();
            // A JSONException partway through the array keeps the items added so far.
            JSONArray items = json.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                JSONObject jo = items.getJSONObject(i);
                AppItem item = AppItem.fromJson(jo);
                if (item.icon != null && !item.icon.isEmpty()) {
                    // Icons for the bundled list come from assets only.
                    item.drawable = AppItem.loadAssetDrawable(context, item.icon);
                }
                bundledItems.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // parses a list response and loads into cachedItems
    public void parseCachedList(JSONObject json) {
        try {
            if (!json.has("result") || !json.getString("result").equalsIgnoreCase("OK")) return;
            cachedItems.clear();
            JSONArray items = json.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                JSONObject jo = items.getJSONObject(i);
                AppItem item = AppItem.fromJson(jo);
                if (item.icon != null && !item.icon.isEmpty()) {
                    // The stored list prefers downloaded icons and falls back to assets.
                    item.drawable = AppItem.loadFileDrawable(context, item.icon);
                    if (item.drawable == null) {
                        item.drawable = AppItem.loadAssetDrawable(context, item.icon);
                    }
                }
                cachedItems.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // parses allItems, tracks missingIcons, and returns true if the response was OK
    public boolean parseAllItems(JSONObject json) {
        try {
            // Returns false without touching allItems or missingIcons when result is not OK.
            if (!json.has("result") || !json.getString("result").equalsIgnoreCase("OK")) return false;
            allItems.clear();
            missingIcons.clear();

            JSONArray items = json.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                JSONObject jo = items.getJSONObject(i);
                AppItem item = AppItem.fromJson(jo);
                if (item.icon != null && !item.icon.isEmpty()) {
                    // Assets are tried before files here, the reverse of loadIcons. An icon found
                    // in neither place is queued for download.
                    item.drawable = AppItem.loadAssetDrawable(context, item.icon);
                    if (item.drawable == null) {
                        item.drawable = AppItem.loadFileDrawable(context, item.icon);
                    }
                    if (item.drawable == null) {
                        // An icon path shared by several items is queued once per item.
                        missingIcons.add(item.icon);
                    }
                }
                allItems.add(item);
            }

            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    // remembers the remote version when it is newer than the stored version
    public boolean checkVersion(JSONObject json) {
        try {
            if (json.has("result") && json.getString("result").equalsIgnoreCase("OK")) {
                // The version arrives as a string and is parsed, e.g. "12" against a stored 10
                // sets pendingVersion to 12.
                int remoteVersion = Integer.valueOf(json.getString("version"));
                int storedVersion = getStoredVersion();
                // An equal or older version returns false and leaves pendingVersion unchanged.
                if (remoteVersion > storedVersion) {
                    this.pendingVersion = remoteVersion;
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean saveUpdate(JSONObject json) {
        // The version is saved only after the file write succeeds, so a failed write never
        // advances the stored version.
        if (!writeUpdateFile(json.toString())) return false;
        saveVersion(pendingVersion);
        return true;
    }

    public final boolean writeUpdateFile(String json) {
        try {
            // MODE_PRIVATE overwrites any previous update.json.
            OutputStreamWriter osw = new OutputStreamWriter(context.openFileOutput("update.json", Context.MODE_PRIVATE));
            osw.write(json);
            osw.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public final void saveVersion(int version) {
        SharedPreferences prefs = context.getSharedPreferences("updater", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("listversion", version);
        // commit() writes synchronously before returning.
        editor.commit();
    }
}
