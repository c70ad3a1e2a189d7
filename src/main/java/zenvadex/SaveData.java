package zenvadex;

import app.cards.EntityList;
import app.cards.PlayerStats;

import app.achievements.AchievementBase;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Two maps from key to int value. Merging keeps the higher value per key, so values never decrease
 * when sets are combined.
 */
public class SaveData {

    /**
     * parseJson rejects any version string that is not exactly equal to this one.
     */
    public static final String FORMAT_VERSION = "1.1";
    public Map<String, Integer> stats = new HashMap<String, Integer>();
    public Map<String, Integer> achievements = new HashMap<String, Integer>();

    /**
     * Clone this SaveData.
     * @return The cloned SaveData.
     */
    @Override
    public SaveData clone() {
        // New maps are built, so changing the clone's maps leaves this object alone; the Integer
        // values are immutable.
        SaveData clone = new SaveData();

        // stats
        for (String key : stats.keySet()) {
            clone.stats.put(key, stats.get(key));
        }

        // achis
        for (String key : achievements.keySet()) {
            clone.achievements.put(key, achievements.get(key));
        }

        // return the copy
        return clone;
    }

    /**
     * @return A {@link Map} of all stored achievements.
     */
    public Map<String, Integer> getAchievements() {
        // Returns the live map; changes made through it change this object.
        return achievements;
    }

    /**
     * @return A {@link Map} of all stored stats.
     */
    public Map<String, Integer> getStats() {
        return stats;
    }

    /**
     * @return Will be true if no save data is present.
     */
    public boolean isEmpty() {
        return stats.keySet().size() == 0 && achievements.keySet().size() == 0;
    }

    /**
     * Resets the save state and parses the provided string data.
     * @param input The String data to be parsed.
     */
    public void parseJson(String input) {
        // Cleared first, so null or blank input leaves the object empty. A failure partway through
        // leaves the keys read so far in place, and the exception message carries the whole input.
        clearAll();
        if (input != null && !input.trim().equals("")) {
            try {
                JSONObject reader = new JSONObject(input);

                // verify validity loading of the data

                String version = reader.getString("version");
                if (!version.equals(FORMAT_VERSION)) {
                    throw new RuntimeException("Unexpected loot format " + version);
                }

                // read stats
                JSONObject statSection = reader.getJSONObject("stats");
                Iterator<String> keys = statSection.keys();
                while (keys.hasNext()) {
                    String k = keys.next();
                    int v = statSection.getInt(k);
                    stats.put(k, v);
                }
                // read achis
                JSONObject achisSection = reader.getJSONObject("achis");
                keys = achisSection.keys();
                while (keys.hasNext()) {
                    String k = keys.next();
                    int v = achisSection.getInt(k);
                    achievements.put(k, v);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                throw new RuntimeException("Save data has a syntax error: " + input, e);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                throw new RuntimeException("Save data has an invalid number in it: " + input, e);
            }
        }
    }

    /**
     * Merges this {@link SaveData} state with the parameter {@link SaveData} state to
     * achieve the highest available scores and return the result.
     *
     * This {@link SaveData} state is not modified.
     * @param other The other SaveData to combine with.
     * @return The combined result.
     */
    public SaveData merge(SaveData other) {
        // Example: this {a=5, b=2} merged with other {a=3, c=7} gives {a=5, b=2, c=7}. On a tie
        // the other's value is taken, which is equal anyway.
        SaveData merged = new SaveData();

        // union keys
        // max common keys
        // add unique keys
        // stats
        for (String key : stats.keySet()) {

            if (other.stats.containsKey(key)) {
                int mine = stats.get(key);
                // am I higher?
                if (mine > other.stats.get(key)) {
                    merged.stats.put(key, stats.get(key));
                } else {
                    merged.stats.put(key, other.stats.get(key));
                }
            } else {
                merged.stats.put(key, stats.get(key));
            }
        }

        // Keys found only in other are copied as they are.
        for (String key : other.stats.keySet()) {
            if (!stats.containsKey(key)) {
                merged.stats.put(key, other.stats.get(key));
            }
        }

        // achievements
        for (String key : achievements.keySet()) {

            if (other.achievements.containsKey(key)) {
                int mine = achievements.get(key);
                // am I higher?
                if (mine > other.achievements.get(key)) {
                    merged.achievements.put(key, achievements.get(key));
                } else {
                    merged.achievements.put(key, other.achievements.get(key));
                }
            } else {
                merged.achievements.put(key, achievements.get(key));
            }
        }

        for (String key : other.achievements.keySet()) {
            if (!achievements.containsKey(key)) {
                merged.achievements.put(key, other.achievements.get(key));
            }
        }

        return merged;
    }

    /**
     * Loads the achievement data from a {@link EntityList}.
     * @param achis The achievements to load.
     */
    public void loadFromEntities(EntityList achis) {
        // Cleared first, so keys no longer present in the list disappear; a key repeated across
        // entities keeps the last value read.
        achievements.clear();
        for (int x = 0; x < achis.count(); x++) {
            AchievementBase ach = achis.getItem(x);
            for (int y = 0; y < ach.count(); y++) {
                String key = ach.keyAt(y);
                int value = ach.valueAt(y);
                achievements.put(key, value);
            }
        }
    }

    /**
     * Initializes the SaveData from the provided JSON if it isn't null.
     * @param sdata The JSON to be parsed.
     */
    public void parseJsonIfNotNull(String sdata) {
        if (sdata == null) {
            return;
        }
        parseJson(sdata);
    }

    /**
     * Initializes this SaveData object with the bytes passed.
     * @param bs Contains the SaveData bytes.
     */
    public void parseBytes(byte[] bs) {
        if (bs == null) {
            return;
        }
        // Both new String here and getBytes in toBytes use the platform default charset, so bytes
        // round-trip only between platforms with the same default.
        parseJson(new String(bs));
    }

    /**
     * Loads the stats from the provided PlayerStats object.
     * @param stor The stats to load.
     */
    public void loadFromStats(PlayerStats stor) {
        // Same rule as loadFromEntities: cleared first, and a repeated key keeps the last slot's
        // value.
        stats.clear();
        for (int x = 0; x < stor.slotCount(); x++) {
            stats.put(stor.keyForSlot(x), stor.valueForSlot(x));
        }
    }

    /**
     * @return An array of byte representing this SaveData.
     */
    public byte[] toBytes() {
        return this.toString().getBytes();
    }

    /**
     * Clears all SaveData.
     */
    public void clearAll() {
        stats.clear();
        achievements.clear();
    }

    @Override
    public String toString() {
        try {

            // stats
            JSONObject statsSection = new JSONObject();
            // HashMap order is unspecified, so the key order in the JSON, and thus the bytes, can
            // differ for equal data.
            for (String key : stats.keySet()) {
                statsSection.put(key, stats.get(key));
            }

            // achis
            JSONObject achisSection = new JSONObject();
            for (String key : achievements.keySet()) {
                achisSection.put(key, achievements.get(key));
            }

            // put everything together
            JSONObject sdata = new JSONObject();
            sdata.put("version", FORMAT_VERSION);
            sdata.put("stats", statsSection);
            sdata.put("achis", achisSection);

            return sdata.toString();

        } catch (JSONException e) {

            e.printStackTrace();
            throw new RuntimeException("Error converting save data to JSON.", e);

        }

    }

}
