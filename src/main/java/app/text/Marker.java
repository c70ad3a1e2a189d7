/*
 * Maps each delimiter character to one of two markers. fromChar scans the constants in declaration
 * order and returns the first whose inner or leaf code equals the character, so '?' gives
 * EXCLAMATION and ',' gives COLON.
 */
package app.text;

/**
 * Kind of a segment that MessageParser records, named by the delimiters that end it: '!' or '?'
 * for one, ':' or ',' for the other.
 */
public enum Marker {
    EXCLAMATION('!', '?'),
    COLON(':', ',');

    public final char innerCode;
    public final char leafCode;

    Marker(char innerCode, char leafCode) {
        this.innerCode = innerCode;
        this.leafCode = leafCode;
    }

    public static Marker fromChar(char c) {
        for (Marker marker : values()) {
            if (marker.innerCode == c || marker.leafCode == c) {
                return marker;
            }
        }
        // Any other character, a space included, is rejected with an exception rather than a null.
        throw new IllegalArgumentException("No marker for delimiter " + c);
    }
}
