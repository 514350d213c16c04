/*
 * Makes and converts 16-byte IDs. The string form comes from Nibble, so toBytes reverses what
 * toString gives.
 */
package ncr.realgate.util;

/**
 * <p>取引の一意なID(16バイト)を作ります。</p>
 * バイト0-3はサーバーID(4文字)、4-11は作成時刻(ミリ秒、ビッグエンディアン)、
 * 12-15はプロセス内の通番です。文字列形式は32桁の16進(大文字)です。
 */
public class Guid {
    private static final int LENGTH = 16;
    private static int sequence;

    private Guid() {
    }

    public static byte[] create(String serverID) {
        byte[] b = new byte[LENGTH];
        // serverID needs at least four characters, and only the low byte of each character is
        // kept.
        for (int i = 0; i < 4; i++) {
            b[i] = (byte) serverID.charAt(i);
        }
        long time = System.currentTimeMillis();
        int seq;
        // Incremented under the class lock so concurrent callers get different numbers. The
        // counter wraps around when the int overflows.
        synchronized (Guid.class) {
            seq = ++sequence;
        }
        for (int i = 0; i < 8; i++) {
            b[11 - i] = (byte) (time >> (8 * i));
        }
        for (int i = 0; i < 4; i++) {
            b[15 - i] = (byte) (seq >> (8 * i));
        }
        return b;
    }

    public static String toString(byte[] guid) {
        return Nibble.toString(guid);
    }

    /**
     * offsetから16バイトのIDを文字列にします。
     */
    public static String toString(byte[] b, int offset) {
        return Nibble.toString(b, offset, LENGTH);
    }

    public static byte[] toBytes(String s) {
        return Nibble.toBytes(s);
    }
}
