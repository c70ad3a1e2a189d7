/*
 * Replaces four static ETC1 methods with Java that reads the 16-byte .pkm header, so the texture
 * loading code under test sees real sizes. word reads one big-endian 16-bit field, and the other
 * methods pick fields at fixed offsets.
 */
package app.render;

import android.opengl.ETC1;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * ETC1's .pkm header calls, which Robolectric runs as native no-ops (isValid false, sizes 0), so
 * that ETC1Util.createTexture reads a .pkm file: "PKM 10", format 0 (RGB), then the padded and the
 * real width and height, big-endian. Registered for every test in robolectric.properties.
 */
@Implements(ETC1.class)
public class Etc1Shadow {

    static int word(Buffer header, int offset) {
        ByteBuffer b = (ByteBuffer) header;
        // Each byte is masked with 0xff so values above 127 are not sign-extended before they are
        // combined.
        return (b.get(offset) & 0xff) << 8 | (b.get(offset + 1) & 0xff);
    }

    @Implementation
    protected static boolean isValid(Buffer header) {
        for (int i = 0; i < 6; i++)
            if (((ByteBuffer) header).get(i) != "PKM 10".charAt(i)) return false;
        return word(header, 6) == 0 && word(header, 8) >= word(header, 12) && word(header, 10) >= word(header, 14);
    }

    @Implementation protected static int getWidth(Buffer header) { return word(header, 12); }
    @Implementation protected static int getHeight(Buffer header) { return word(header, 14); }
    /**
     * Rounds each side up to whole 4x4 blocks of 8 bytes; a 5 by 5 image gives 2 * 2 * 8 = 32.
     */
    @Implementation protected static int getEncodedDataSize(int width, int height) { return (width + 3) / 4 * ((height + 3) / 4) * 8; }
}
