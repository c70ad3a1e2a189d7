package util.bits;

import kotlin.internal.InlineOnly;

import kotlin.SinceKotlin;

/**
 * Set of operations on bits.
 */
public final class BitOps {

	/**
	 * Performs the {@code and} operation on two bytes.
	 * 
	 * @param op1
	 *            first
	 * @param op2
	 *            second
	 * 
	 * @return result of the {@code and} operation from {@code op1} and
	 *         {@code op2}
	 */
	@InlineOnly
	@SinceKotlin(version = "1.1")
	public static final byte andByte(byte op1, byte op2) {

		// Java widens both bytes to int before the operator, and the cast narrows back. The sign
		// bits survive: (byte) 0x80 & (byte) 0xFF gives -128.
		return (byte) (op1 & op2);
	}

	/**
	 * Performs the {@code and} operation on two shorts.
	 * 
	 * @param op1
	 *            first
	 * @param op2
	 *            second
	 * 
	 * @return result of the {@code and} operation from {@code op1} and
	 *         {@code op2}
	 */
	@InlineOnly
	@SinceKotlin(version = "1.1")
	public static final short andShort(short op1, short op2) {

		// The operands are widened to int as for bytes, and the cast keeps only the low 16 bits.
		return (short) (op1 & op2);
	}

	/**
	 * Performs the {@code not} operation on a byte.
	 * 
	 * @param op
	 *            first
	 * @return result of the {@code not} operation from {@code op}
	 */
	@InlineOnly
	@SinceKotlin(version = "1.1")
	public static final byte notByte(byte op) {

		// ~ on the widened int flips all 32 bits. The cast keeps the low eight, so 0x0F becomes
		// (byte) 0xF0, which is -16.
		return (byte) ~op;
	}

	/**
	 * Performs the {@code not} operation on a short.
	 * 
	 * @param op
	 *            first
	 * @return result of the {@code not} operation from {@code op}
	 */
	@InlineOnly
	@SinceKotlin(version = "1.1")
	public static final short notShort(short op) {

		// The cast keeps the low 16 bits, so ~(short) 0 gives -1 and ~(short) 0x7FFF gives -32768.
		return (short) ~op;
	}

	/**
	 * Performs the {@code or} operation on two bytes.
	 * 
	 * @param op1
	 *            first
	 * @param op2
	 *            second
	 * 
	 * @return result of the {@code or} operation from {@code op1} and
	 *         {@code op2}
	 */
	@InlineOnly
	@SinceKotlin(version = "1.1")
	public static final byte orByte(byte op1, byte op2) {

		return (byte) (op1 | op2);
	}

	/**
	 * Performs the {@code or} operation on two shorts.
	 * 
	 * @param op1
	 *            first
	 * @param op2
	 *            second
	 * 
	 * @return result of the {@code or} operation from {@code op1} and
	 *         {@code op2}
	 */
	@InlineOnly
	@SinceKotlin(version = "1.1")
	public static final short orShort(short op1, short op2) {

		return (short) (op1 | op2);
	}

	/**
	 * Performs the {@code xor} operation on two bytes.
	 * 
	 * @param op1
	 *            first
	 * @param op2
	 *            second
	 * 
	 * @return result of the {@code xor} operation from {@code op1} and
	 *         {@code op2}
	 */
	@InlineOnly
	@SinceKotlin(version = "1.1")
	public static final byte xorByte(byte op1, byte op2) {

		// Widening sign-extends both operands alike, so the high bits cancel and the cast loses
		// nothing: (byte) -1 ^ (byte) 1 gives -2.
		return (byte) (op1 ^ op2);
	}

	/**
	 * Performs the {@code xor} operation on two shorts.
	 * 
	 * @param op1
	 *            first
	 * @param op2
	 *            second
	 * 
	 * @return result of the {@code xor} operation from {@code op1} and
	 *         {@code op2}
	 */
	@InlineOnly
	@SinceKotlin(version = "1.1")
	public static final short xorShort(short op1, short op2) {

		return (short) (op1 ^ op2);
	}
}
