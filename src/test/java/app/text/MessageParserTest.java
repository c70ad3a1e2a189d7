/*
 * Parsing "a:b?" must yield "a" under Marker.COLON and the child's path "ba" under
 * Marker.EXCLAMATION, compared as a multimap.
 */
package app.text;

import static org.junit.Assert.assertEquals;

import com.google.common.collect.ImmutableMultimap;

import org.junit.Test;

/**
 * A segment whose child ends the input closes with it: both paths are recorded.
 */
public class MessageParserTest {

    @Test
    public void childEndingTheInputIsRecordedUnderItsParent() {
        assertEquals(ImmutableMultimap.of("a", Marker.COLON, "ba", Marker.EXCLAMATION), MessageParser.parse("a:b?"));
    }
}
