/*
 * Parses a delimited string into a multimap from segment paths to markers. parseSegment reads a
 * name up to one of & ? ! : , and pushes it, reversed, onto a chain deque. For ! ? : or , it joins
 * the whole chain into a key and adds the marker made from that character. Except after ? and ,,
 * it then parses child segments recursively until the input ends or a ? or , closes the level.
 */
package app.text;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Queues;

import app.util.Utility;

import java.util.Deque;

/**
 * Utility that parses a delimited string into a multimap of segment paths and their
 * markers.
 */
@Utility
public final class MessageParser
{
    //-----------------------------------------------------------------------------------
    // Constants.
    //-----------------------------------------------------------------------------------
    public static final Joiner EMPTY = Joiner.on( "" );

    //-----------------------------------------------------------------------------------
    // reverse().
    //-----------------------------------------------------------------------------------
    public static CharSequence reverse( CharSequence a )
    {
        // Returns a new StringBuilder holding the characters in reverse order.
        return new StringBuilder(a).reverse();
    }

    //-----------------------------------------------------------------------------------
    // parseSegment().
    //-----------------------------------------------------------------------------------
    public static int parseSegment( Deque<CharSequence> chain, CharSequence input,
                                    int begin, ImmutableMultimap.Builder<String, Marker> m )
    {
        // Find index just past the segment name string.
        int len = input.length();
        int i = begin;
        // c keeps the last character read; when the input ends without a delimiter, it is the last
        // name character and matches no delimiter below.
        char c = 0;

        while (i < len)
        {
            c = input.charAt( i );

            if (c == '&' || c == '?' || c == '!' || c == ':' || c == ',')
            {
                break;
            }

            ++i;
        }

        chain.push( reverse( input.subSequence( begin, i ) ) );

        // Record matching-delimiter-class segment, if applicable.
        if (c == '!' || c == '?' || c == ':' || c == ',')
        {
            // The chain iterates from its newest entry, so the key is the reversed path. For
            // "ab:cd!" this records "ba" with ':' and "dcba" with '!'.
            String name = EMPTY.join( chain );

            if (name.length() > 0)
            {
                m.put( name, Marker.fromChar( c ) );
            }
        }

        // Skip past the delimiter.
        ++i;

        // Parse children.
        if (c != '?' && c != ',')
        {
            while (i < len)
            {
                i += parseSegment( chain, input, i, m );

                // A ? or , right after a child also closes this level, and it is consumed here.
                if (i < len && (input.charAt( i ) == '?' || input.charAt( i ) == ','))
                {
                    ++i;
                    break;
                }
            }
        }

        // Return this level.
        chain.pop();

        // The count includes the skipped delimiter, so it reaches one past the end when the input
        // ends without a delimiter.
        return i - begin;
    }

    //-----------------------------------------------------------------------------------
    // parse().
    //-----------------------------------------------------------------------------------
    public static ImmutableMultimap<String, Marker> parse( CharSequence input )
    {
        ImmutableMultimap.Builder<String, Marker> m = ImmutableMultimap.builder();

        int len = input.length();
        int o = 0;

        while (o < len)
        {
            // Each top-level segment starts with a fresh, empty chain.
            o += parseSegment( Queues.<CharSequence>newArrayDeque(), input, o, m );
        }

        return m.build();
    }
}
