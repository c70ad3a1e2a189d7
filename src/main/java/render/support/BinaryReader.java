/*
 * Adds nothing to DataInputStream, whose readInt, readShort and readFloat read big-endian data.
 */
package render.support;

import java.io.DataInputStream;
import java.io.InputStream;

/**
 * Reads the scene's binary vertex and index buffers: ints, shorts and floats, big-endian.
 */
public class BinaryReader extends DataInputStream {
	public BinaryReader(InputStream in) {
		super(in);
	}
}
