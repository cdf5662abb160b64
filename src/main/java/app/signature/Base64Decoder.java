/*
 * Decodes standard Base64 text to bytes; malformed input makes the decoder throw.
 */
package app.signature;

import java.util.Base64;

public abstract class Base64Decoder {
    public static byte[] decode2(String encoded) {
        return Base64.getDecoder().decode(encoded);
    }
}
