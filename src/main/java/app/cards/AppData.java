/*
 * Static holder of app-wide data. init builds the achievement list, laneX gives the x of the hand
 * lanes, and the country and avatar tables map picker cells to image codes. getInstance returns
 * null until init has run, so init must come before any access to the achievements. The static
 * initializer fills the avatar tables when the class loads.
 */
package app.cards;

/**
 * App-wide data: the achievement list, the x of the three hand lanes, and the code tables of the
 * profile pickers (flags/<code>.png, avatars/<code>.png).
 */
public class AppData {
    /** x of the three hand lanes, left to right. */
    public static float[] laneX = {15.0f, 45.0f, 75.0f};

    /**
     * Null until init runs; calling init again replaces it with a freshly populated list.
     */
    public static EntityList instance = null;

    /**
     * Country codes of the four flag pages, 64 cells each (8 by 8), the last page 49.
     */
    public static final String[] countryCodesFirst = {
            "ad", "ae", "af", "ag", "ai", "al", "am", "ao", "ar", "as", "at", "au", "aw", "ax", "az", "ba",
            "bb", "bd", "be", "bf", "bg", "bh", "bi", "bj", "bl", "bm", "bn", "bo", "bq", "br", "bs", "bt",
            "bw", "by", "bz", "ca", "cc", "cd", "cf", "cg", "ch", "ci", "ck", "cl", "cm", "cn", "co", "cr",
            "cu", "cv", "cw", "cx", "cy", "cz", "de", "dj", "dk", "dm", "do", "dz", "ec", "ee", "eg", "eh"};

    /**
     * Cell n of the second flag page maps to index n here; the codes continue alphabetically from
     * the first page.
     */
    public static final String[] countryCodesSecond = {
            "er", "es", "et", "fi", "fj", "fk", "fm", "fo", "fr", "ga", "gb", "gd", "ge", "gf", "gg", "gh",
            "gi", "gl", "gm", "gn", "gp", "gq", "gr", "gt", "gu", "gw", "gy", "hk", "hn", "hr", "ht", "hu",
            "id", "ie", "il", "im", "in", "iq", "ir", "is", "it", "je", "jm", "jo", "jp", "ke", "kg", "kh",
            "ki", "km", "kn", "kp", "kr", "kw", "ky", "kz", "la", "lb", "lc", "li", "lk", "lr", "ls", "lt"};

    public static final String[] countryCodesThird = {
            "lu", "lv", "ly", "ma", "mc", "md", "me", "mf", "mg", "mh", "mk", "ml", "mm", "mn", "mo", "mp",
            "mq", "mr", "ms", "mt", "mu", "mv", "mw", "mx", "my", "mz", "na", "nc", "ne", "nf", "ng", "ni",
            "nl", "no", "np", "nr", "nu", "nz", "om", "pa", "pe", "pf", "pg", "ph", "pk", "pl", "pm", "pn",
            "pr", "ps", "pt", "pw", "py", "qa", "re", "ro", "rs", "ru", "rw", "sa", "sb", "sc", "sd", "se"};

    /**
     * The last page has only 49 codes, so indexing cells 49 to 63 of that page throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final String[] countryCodesFourth = {
            "sg", "sh", "si", "sk", "sl", "sm", "sn", "so", "sr", "ss", "st", "sv", "sx", "sy", "sz", "tc",
            "td", "tg", "th", "tj", "tk", "tl", "tm", "tn", "to", "tr", "tt", "tv", "tw", "tz", "ua", "ug",
            "us", "uy", "uz", "va", "vc", "ve", "vg", "vi", "vn", "vu", "wf", "ws", "ye", "yt", "za", "zm",
            "zw"};

    /**
     * Avatar codes of the two groups ("mal" and "fem"), 31 each; the number follows the prefix.
     */
    public static final String[] avatarCodesFirst = new String[31];
    /**
     * Both tables are filled by the static block below, which runs when the class loads, before
     * any access to them.
     */
    public static final String[] avatarCodesSecond = new String[31];

    static {
        // Example: i 0 gives mal1 and fem1, and i 30 gives mal31 and fem31; the numbers start at
        // 1, not 0.
        for (int i = 0; i < 31; i++) {
            avatarCodesFirst[i] = "mal" + (i + 1);
            avatarCodesSecond[i] = "fem" + (i + 1);
        }
    }

    /**
     * Creates the achievement list in its fixed order.
     */
    public static void init() {
        // populate fills the new list in place, adding the achievements in the fixed order that
        // callers rely on.
        instance = new EntityList();
        instance.populate();
    }

    public static EntityList getInstance() {
        return instance;
    }
}
