/*
 * Parses text into org.json arrays and objects and matches array entries either by one string key
 * or by the whole object's compact JSON text, trimmed. indexOfValue is the shared matcher:
 * hasMatchingEntry uses it to test overlap between two arrays, and mergeInto uses it with the
 * sender key to append new entries or replace matching ones. Entries that are not objects, or lack
 * the key, are skipped silently rather than failing the whole call.
 */
package bluetooth;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static JSON array/object helpers.
 */
public class JsonUtils {

    /**
     * Checks whether any entry of {@code otherJson} matches an entry of {@code json} using {@code keyName}
     * (or compact JSON when {@code keyName == null}).
     */
    @Deprecated
    public static boolean hasMatchingEntry(String json, String otherJson, String keyName) {
        // Stays false when either input is null or fails to parse; entries of otherJson that are
        // not objects are skipped.
        boolean found = false;
        if (json != null && otherJson != null) {
            try {
                JSONArray array = new JSONArray(json);
                JSONArray otherArray = new JSONArray(otherJson);
                for (int i = 0; i < otherArray.length(); i++) {
                    try {
                        JSONObject current = otherArray.getJSONObject(i);
                        if (indexOfValue(array, current, keyName) >= 0) {
                            found = true;
                            break;
                        }
                    }
                    catch (JSONException ignored) {
                    }
                }
            }
            catch (JSONException ignored) {
            }
        }
        return found;
    }

    /**
     * Returns null both for null input and for text that is not a valid array, so callers cannot
     * tell the two apart.
     */
    public static JSONArray parseJsonArray(String text) {
        if (text == null) return null;
        try {
            return new JSONArray(text);
        }
        catch (JSONException e) {
            return null;
        }
    }

    public static JSONObject parseJsonObject(String text) {
        JSONObject result = null;
        if (text == null) return null;
        try {
            result = new JSONObject(text);
        }
        catch (JSONException ignored) {
        }
        return result;
    }

    public static Set<String> collectValues(JSONArray array, String key) {
        Set<String> values = new HashSet<>();
        if (array == null) return values;
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject obj = array.getJSONObject(i);
                // getString throws when the key is missing, which skips that entry; the set
                // collapses duplicate values.
                values.add(key == null ? obj.toString() : obj.getString(key));
            }
            catch (JSONException ignored) {
            }
        }
        return values;
    }

    public static int indexOfValue(JSONArray array, JSONObject value, String key) {
        int index = -1;
        // With a null key the whole object's text is compared, so two objects match only when
        // their toString output is identical.
        String entry = key == null ? value.toString() : null;
        if (key != null) {
            try {
                entry = value.getString(key);
            }
            catch (JSONException ignored) {
            }
        }
        // A missing or blank value returns -1 without scanning. For example, {"sender":" a "}
        // trims to "a" and matches an element whose sender is "a".
        if (entry != null && (entry = entry.trim()).length() != 0) {
            int len = array.length();
            for (int i = 0; i < len; i++) {
                try {
                    JSONObject current = array.getJSONObject(i);
                    String currentEntry = key == null ? current.toString() : current.getString(key);
                    if (currentEntry != null) currentEntry = currentEntry.trim();
                    if (entry.equals(currentEntry)) {
                        index = i;
                        break;
                    }
                }
                catch (JSONException ignored) {
                }
            }
        }
        return index;
    }

    /**
     * Counts how many blacklist entries occur as substring (optionally surrounded by delimiters) in the message.
     */
    public static int countMatches(Set<? extends String> blackList, String delimiter, String message) {
        int count = 0;
        if (message != null && message.length() > 0) {
            for (String match : blackList) {
                // Each entry is wrapped, e.g. "," + "x" + "," gives ",x,", so only delimited
                // occurrences count; each set entry adds at most one however often it appears.
                if (delimiter != null) match = delimiter + match + delimiter;
                if (message.indexOf(match) >= 0) count++;
            }
        }
        return count;
    }

    public static String mergeJsonArrays(String local, String incoming) {
        String merged = local;
        // A null local yields incoming as is, even if null; a parse failure leaves local
        // unchanged.
        if (local == null) merged = incoming;
        else if (incoming != null) {
            try {
                JSONArray mine = new JSONArray(local);
                JSONArray theirs = new JSONArray(incoming);
                // Passing true makes incoming entries overwrite local ones that share a sender.
                mergeInto(mine, theirs, true);
                merged = mine.toString();
            }
            catch (JSONException ignored) {
            }
        }
        return merged;
    }

    public static JSONArray mergeInto(JSONArray target, JSONArray source, boolean overrideUpdate) {
        if (target == null) return source;
        if (source == null) return target;
        for (int i = 0; i < source.length(); i++) {
            try {
                JSONObject entry = source.getJSONObject(i);
                // getString throws when "sender" is absent, so such entries are skipped; target is
                // mutated in place.
                if (entry.getString("sender") != null) {
                    int existing = indexOfValue(target, entry, PushController.SENDER_KEY);
                    if (existing < 0) target.put(entry);
                    else if (overrideUpdate && entry.has("sender")) {
                        // Replaces at the same index, so the order of target is kept.
                        target.put(existing, entry);
                    }
                }
            }
            catch (JSONException ignored) {
            }
        }
        return target;
    }

    public static JSONArray sliceFrom(JSONArray array, int start) {
        int len = array.length();
        // Arrays of 50 or fewer are returned unchanged whatever start is; with 60 entries and
        // start 10 the result holds the last 50.
        if (len <= PushController.MAX_LIST_SIZE) return array;
        JSONArray values = new JSONArray();
        for (int i = start; i < len; i++) {
            try {
                values.put(array.getJSONObject(i));
            }
            catch (JSONException ignored) {
                // Stops at the first non-object element, dropping everything after it.
                break;
            }
        }
        return values;
    }

}
