/*
 * Holds integer kind codes for socket protocol messages as public constants; they are not declared
 * in numeric order, and each value equals its name's suffix.
 */
package app.socket;

/**
 * Message kind codes used by the socket protocol.
 */
public class Codes {

    public static final int KIND_50 = 50;

    public static final int KIND_1 = 1;

    public static final int KIND_9 = 9;

    public static final int KIND_10 = 10;

    public static final int KIND_15 = 15;

    public static final int KIND_11 = 11;

    public static final int KIND_20 = 20;

    public static final int KIND_12 = 12;

    public static final int KIND_13 = 13;

    public static final int KIND_14 = 14;
}
