/*
 * Cuts fixed regions out of a byte array, using offsets measured from its end. When sliceTail gets
 * the same headerSize, the slices tile the array. For length 30 and headerSize 8: firstByte is
 * index 0, sliceBody is 1 to 13, sliceChecksum is 14 to 17, sliceTail is 18 to 25, and
 * lastFourBytes is 26 to 29.
 */
package app.signature;

public abstract class PayloadSlicer {
    public static byte[] sliceBody(byte[] payload, int headerSize) {
        int len = payload.length;
        // A payload shorter than headerSize + 9 gives a negative length, and the allocation below
        // throws NegativeArraySizeException.
        int bodyLen = len - headerSize - 9;
        byte[] body = new byte[bodyLen];
        ByteUtils.copyBytes(payload, 1, body, 0, (len - headerSize - 9));
        return body;
    }

    public static byte[] sliceChecksum(byte[] payload, int headerSize) {
        byte[] out = new byte[4];
        int len = payload.length;
        int index = len - headerSize - 8;
        ByteUtils.copyBytes(payload, index, out, 0, 4);
        return out;
    }

    public static byte[] sliceTail(byte[] payload, int tailLen) {
        int len = payload.length;
        int startIndex = len - tailLen - 4;
        byte[] out = new byte[tailLen];
        ByteUtils.copyBytes(payload, startIndex, out, 0, tailLen);
        return out;
    }

    public static byte[] lastFourBytes(byte[] payload) {
        int len = payload.length;
        int startIndex = len - 4;
        byte[] out = new byte[4];
        ByteUtils.copyBytes(payload, startIndex, out, 0, 4);
        return out;
    }

    public static byte[] firstByte(byte[] payload) {
        byte first = payload[0];
        return new byte[]{first};
    }
}
