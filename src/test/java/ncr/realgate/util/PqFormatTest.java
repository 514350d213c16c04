/*
 * Checks PqFormat: comma grouping, right and left alignment, zero fill, and rounding. Alignment is
 * counted in half-width columns, and a number too wide for its field gives blanks of that width.
 */
package ncr.realgate.util;

import junit.framework.TestCase;

public class PqFormatTest extends TestCase {

    public void testComma() {
        assertEquals("999", PqFormat.addComma(999));
        assertEquals("1,234,567", PqFormat.addComma(1234567));
        assertEquals("-1,234", PqFormat.addComma(-1234));
        assertEquals("-1,234,567,890,123", PqFormat.addComma(-1234567890123L));
        // Eight columns: five for "1,234" and three blanks in front.
        assertEquals("   1,234", PqFormat.addComma(1234, 8));
        // too wide for the field: blanks, not a cut number
        assertEquals("        ", PqFormat.addComma(1234567, 8));
        assertEquals("  12,345", PqFormat.addComma(12345L, 8));
    }

    // Fields are counted in half-width columns: a full-width character takes two.
    public void testAlignAndFill() {
        assertEquals("   42", PqFormat.rightAlign(42, 5));
        // Five digits do not fit three columns, so three blanks come back.
        assertEquals("   ", PqFormat.rightAlign(12345, 3));
        assertEquals("-42  ", PqFormat.leftAlign(-42, 5));
        assertEquals("  ab", PqFormat.rightAlign("ab", 4));
        // The two full-width characters take four columns, so two blanks fill to six.
        assertEquals("  \u6771\u4eac", PqFormat.rightAlign("\u6771\u4eac", 6));
        assertEquals("\u6771\u4eac  ", PqFormat.leftAlign("\u6771\u4eac", 6));
        assertEquals("    ", PqFormat.leftAlign("abcde", 4));
        assertEquals("00042", PqFormat.fillZero(42, 5));
        // fillZero never cuts, so a number wider than the field is kept whole.
        assertEquals("12345", PqFormat.fillZero(12345, 3));
        assertEquals("007", PqFormat.fillZero("7", 3));
    }

    // Halves round away from zero; a zero number is never divided.
    public void testRound() {
        // 25/10 = 2.5 rounds up to 3, 24/10 = 2.4 down to 2, and -25/10 to -3.
        assertEquals(3, PqFormat.round(25L, 10L));
        assertEquals(2, PqFormat.round(24L, 10L));
        assertEquals(-3, PqFormat.round(-25L, 10L));
        assertEquals(0, PqFormat.round(0L, 0L));
        assertEquals(3, PqFormat.round(25.0, 10L));
        // 10/3 = 3.333… kept to two decimals gives 3.33.
        assertEquals(3.33, PqFormat.round(10.0, 3, 2), 0.0);
        // 123456.7/100 = 1234.567, which rounds to 1234.57.
        assertEquals(1234.57, PqFormat.round(123456.7, 100, 2), 0.0);
        // A zero divisor gives 0.0 instead of an infinite result.
        assertEquals(0.0, PqFormat.round(5.0, 0, 2), 0.0);
    }

    // Halves of fractional numbers round up too.
    public void testRoundHalfOfFraction() {
        // 2.5/1 rounds to 3 as a long, and to 3.0 with no decimals.
        assertEquals(3, PqFormat.round(2.5, 1L));
        assertEquals(3.0, PqFormat.round(2.5, 1, 0), 0.0);
    }
}
