/*
 * Checks Nibble, which reads packed decimal bytes as int or long, writes and reads integers in the
 * byte orders shown, and converts between bytes and hex text.
 */
package ncr.realgate.util;

import junit.framework.TestCase;

public class NibbleTest extends TestCase {

    public void testPackedDecimal() {
        byte[] b = { 0x12, 0x34, 0x56, 0x78, (byte) 0x99, 0x01, 0x23 };
        // Two bytes read by default: 0x12 0x34 give 1234.
        assertEquals(1234, Nibble.toInt(b, 0));
        assertEquals(56, Nibble.toInt(b, 2, 1));
        // Three bytes from offset 2, 56 78 99, give 567899.
        assertEquals(567899, Nibble.toInt(b, 2, 3));
        // Six bytes from offset 1 give twelve digits, which needs a long.
        assertEquals(345678990123L, Nibble.toLong(b, 1, 6));
    }

    public void testByteOrders() {
        byte[] b = new byte[8];
        Nibble.setIntToBS(0x1234, b, 0);
        Nibble.setIntToLS(0x1234, b, 2);
        // The expected string shows the layouts: 0x1234 as 12 34 and as 34 12, and 0x12345678 as
        // 78 56 34 12.
        Nibble.setIntToL(0x12345678, b, 4);
        assertEquals("1234341278563412", Nibble.toString(b));
        assertEquals(0x1234, Nibble.toIntFromBS(b, 0));
        assertEquals(0x1234, Nibble.toHex(b, 0));
        assertEquals(0x1234, Nibble.toIntFromLS(b, 2));
        assertEquals(0x12345678, Nibble.toIntFromL(b, 4));
        // lengths are unsigned
        Nibble.setIntToBS(0xff80, b, 0);
        // 0xff80 reads back as 65408, not as a negative number.
        assertEquals(0xff80, Nibble.toIntFromBS(b, 0));
    }

    public void testHexText() {
        // Hex digits in either case are accepted, two to a byte.
        byte[] b = Nibble.toBytes("00ab12F3");
        assertEquals(4, b.length);
        assertEquals((byte) 0xab, b[1]);
        // From offset 1, two bytes are printed in upper case.
        assertEquals("AB12", Nibble.toString(b, 1, 2));
        // odd length gets a leading zero: "6" is the byte 0x06
        assertEquals("06", Nibble.toString(Nibble.toBytes("6")));
        assertEquals("0123", Nibble.toString(Nibble.toBytes(new StringBuffer("123"))));
    }
}
