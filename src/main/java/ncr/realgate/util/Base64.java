/*
 * Encoding uses the basic encoder, so the output has no line breaks; decoding uses the MIME
 * decoder, which skips characters outside the alphabet instead of rejecting them.
 */
package ncr.realgate.util;

/**
 * <p>Base64の符号化・復号を行います(改行なし)。復号では改行などの空白を無視します。</p>
 */
public class Base64 {
    private Base64() {
    }

    public static String encode(byte[] b) {
        return java.util.Base64.getEncoder().encodeToString(b);
    }

    public static byte[] encodeToBytes(byte[] b) {
        return java.util.Base64.getEncoder().encode(b);
    }

    public static byte[] decodeToBytes(CharSequence s) {
        return java.util.Base64.getMimeDecoder().decode(s.toString());
    }
}
