/*
 * Static conversions between bytes and numbers or hex text. No method checks offsets or lengths,
 * so reading past the array throws ArrayIndexOutOfBoundsException.
 */
package ncr.realgate.util;

/**
 * <p>バイト列のニブル(4ビット)単位の変換を行います。</p>
 * <ul>
 * <li>toInt/toLong: パック10進(BCD)。1バイトに2桁、上位ニブルが先。</li>
 * <li>toHex/toIntFromBS/setIntToBS: 2バイト、ビッグエンディアンの2進数。</li>
 * <li>toIntFromLS/setIntToLS: 2バイト、toIntFromL/setIntToL: 4バイト、リトルエンディアンの2進数。</li>
 * <li>toString/toBytes: 1バイトを2桁の16進文字(大文字)で表した文字列。</li>
 * </ul>
 */
public class Nibble {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private Nibble() {
    }

    /**
     * 2バイト(4桁)のBCDを数値にします。
     */
    public static int toInt(byte[] b, int offset) {
        return toInt(b, offset, 2);
    }

    /**
     * lengthバイト(length*2桁)のBCDを数値にします。
     */
    public static int toInt(byte[] b, int offset, int length) {
        // Five or more bytes give ten or more digits, which can exceed the int range and are then
        // truncated by the cast.
        return (int) toLong(b, offset, length);
    }

    public static long toLong(byte[] b, int offset, int length) {
        long val = 0;
        for (int i = offset; i < offset + length; i++) {
            // Each nibble is taken as one decimal digit without checking that it is 0 to 9; for
            // example, bytes 0x12 0x34 give 1234.
            val = val * 10 + ((b[i] >> 4) & 0x0f);
            val = val * 10 + (b[i] & 0x0f);
        }
        return val;
    }

    /**
     * 2バイトを16進数(ビッグエンディアン)として読みます。
     */
    public static int toHex(byte[] b, int offset) {
        return toIntFromBS(b, offset);
    }

    public static int toIntFromBS(byte[] b, int offset) {
        // The 0xff masks stop sign extension, so bytes 0x12 0xFF give 0x12FF rather than a
        // negative value.
        return ((b[offset] & 0xff) << 8) | (b[offset + 1] & 0xff);
    }

    public static int toIntFromLS(byte[] b, int offset) {
        return (b[offset] & 0xff) | ((b[offset + 1] & 0xff) << 8);
    }

    public static int toIntFromL(byte[] b, int offset) {
        // The result is negative when the last byte has its high bit set.
        return (b[offset] & 0xff) | ((b[offset + 1] & 0xff) << 8)
            | ((b[offset + 2] & 0xff) << 16) | ((b[offset + 3] & 0xff) << 24);
    }

    public static void setIntToBS(int value, byte[] b, int offset) {
        // Only the low 16 bits are stored; for example, 0x12345 is stored as 0x23 0x45.
        b[offset] = (byte) (value >> 8);
        b[offset + 1] = (byte) value;
    }

    public static void setIntToLS(int value, byte[] b, int offset) {
        b[offset] = (byte) value;
        b[offset + 1] = (byte) (value >> 8);
    }

    public static void setIntToL(int value, byte[] b, int offset) {
        for (int i = 0; i < 4; i++) {
            b[offset + i] = (byte) (value >> (8 * i));
        }
    }

    public static String toString(byte[] b) {
        return toString(b, 0, b.length);
    }

    public static String toString(byte[] b, int offset, int length) {
        StringBuffer sb = new StringBuffer(length * 2);
        for (int i = offset; i < offset + length; i++) {
            sb.append(HEX[(b[i] >> 4) & 0x0f]).append(HEX[b[i] & 0x0f]);
        }
        return sb.toString();
    }

    /**
     * 16進文字列(大文字・小文字)をバイト列にします。奇数桁の場合は先頭に'0'を補います。
     */
    public static byte[] toBytes(CharSequence s) {
        int odd = s.length() % 2;
        // The length rounds up, and the odd shift puts the first digit in the low nibble of byte
        // 0; for example, "ABC" gives 0x0A 0xBC.
        byte[] b = new byte[(s.length() + 1) / 2];
        for (int i = 0; i < s.length(); i++) {
            int pos = i + odd;
            b[pos / 2] |= (byte) (Character.digit(s.charAt(i), 16) << ((pos % 2 == 0) ? 4 : 0));
        }
        return b;
    }
}
