package custom.services;

/**
 * Converts command values, written as ints from 0 to 255, to bytes.
 */
public class ByteConverter {
    public static byte toByte(int value) {
        return (byte) (value & 0xFF);
    }
}
