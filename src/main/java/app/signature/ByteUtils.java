/*
 * Byte helpers: a System.arraycopy wrapper, four-byte little-endian int encoding and decoding, and
 * string tokenizing.
 */
package app.signature;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public abstract class ByteUtils {
    static void copyBytes(Object array, int srcPos, Object dest, int destPos, int length) {
        System.arraycopy(array, srcPos, dest, destPos, length);
    }

    /**
     * Only bytes 0 to 3 are read; & 255 stops sign extension, so {0x01, 0x02, 0x00, 0x00} gives
     * 0x0201 = 513.
     */
    public static int readLittleEndianInt(byte[] bytes) {
        int b0 = (bytes[0] & 255) | ((bytes[1] & 255) << 8) | ((bytes[2] & 255) << 16);
        return (bytes[3] & 255) << 24 | b0;
    }

    /**
     * StringTokenizer treats runs of delimiters as one separator, so empty tokens never appear in
     * the list.
     */
    public static List splitTokens(String s, String delimiters) {
        List<String> tokens = new ArrayList<>();
        StringTokenizer st = new StringTokenizer(s, delimiters);
        while (st.hasMoreTokens()) {
            tokens.add(st.nextToken());
        }
        return tokens;
    }

    /**
     * Inverse of readLittleEndianInt: 513 gives {1, 2, 0, 0}, with the low byte first.
     */
    public static byte[] toLittleEndianBytes(int value) {
        byte[] bytes = new byte[4];
        byte b3 = (byte) ((value >> 24) & 255);
        bytes[3] = b3;
        byte b2 = (byte) ((value >> 16) & 255);
        bytes[2] = b2;
        byte b1 = (byte) ((value >> 8) & 255);
        bytes[1] = b1;
        byte b0 = (byte) (value & 255);
        bytes[0] = b0;
        return bytes;
    }
}
