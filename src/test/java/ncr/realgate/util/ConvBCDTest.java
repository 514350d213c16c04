/*
 * Checks ConvBCD: toBCD pads the decimal text to its width and writes negatives as ten's
 * complement, and parseLong reverses this for every sample value, including negatives.
 */
package ncr.realgate.util;

import junit.framework.TestCase;

public class ConvBCDTest extends TestCase {

    // Width is the next multiple of 4 above the text length; negatives are ten's complement,
    // filled with 9.
    public void testToBCDAndBack() {
        assertEquals("0123", ConvBCD.toBCD(123));
        assertEquals("00001234", ConvBCD.toBCD("1234"));
        assertEquals("000012345678", ConvBCD.toBCD(12345678L));
        assertEquals("9995", ConvBCD.toBCD(-5));
        // "-123" has four characters, so the width is 8, and 100000000 - 123 = 99999877.
        assertEquals("99999877", ConvBCD.toBCD(-123));
        assertNull(ConvBCD.toBCD(null));
        long[] values = {0, 9, 123, -5, -100, -123, 99999999L, -1234567890L};
        for (int i = 0; i < values.length; i++)
            assertEquals(values[i], ConvBCD.parseLong(ConvBCD.toBCD(values[i])));
        // Null gives 0 instead of an exception, just as toBCD(null) gives null.
        assertEquals(0, ConvBCD.parseLong(null));
        try {
            // Nineteen digits are rejected with IllegalArgumentException.
            ConvBCD.parseLong("1234567890123456789");
            fail("19 digits");
        } catch (IllegalArgumentException expected) {
        }
    }
}
