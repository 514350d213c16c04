/*
 * Checks CheckDigitValue.generate and isValid. Both take the digits, the position of the check
 * digit, weights (as a string or an int array), a modulus, a skip rule, and a flag choosing
 * whether products are added whole or by their digit sum. Worked numbers follow each case; bad
 * digits, bad positions and unknown skip rules are errors.
 */
package ncr.realgate.util;

import junit.framework.TestCase;

public class CheckDigitValueTest extends TestCase {

    // JAN-13: weights 1 and 3, modulus 10, products added as they are
    public void testModulus10() {
        // 4+27+0+3+2+9+4+15+6+21+8+27 = 126, 126 mod 10 = 6, and 10 - 6 = 4.
        assertEquals('4', CheckDigitValue.generate("490123456789", 12, "131313131313", 10,
            CheckDigitValue.SKIP_0_OK, true));
        assertTrue(CheckDigitValue.isValid("4901234567894", 12, "131313131313", 10,
            CheckDigitValue.SKIP_0_OK, true));
        assertFalse(CheckDigitValue.isValid("4901234567895", 12, "131313131313", 10,
            CheckDigitValue.SKIP_0_OK, true));
        // Luhn: two-digit products count by their digit sum
        assertEquals('3', CheckDigitValue.generate("7992739871", 10, new int[] {1, 2, 1, 2, 1, 2, 1, 2, 1, 2},
            10, CheckDigitValue.SKIP_0_OK, false));
        // validation reads the digit at its position and recomputes it from the others
        assertTrue(CheckDigitValue.isValid("79927398713", 10, "1212121212", 10,
            CheckDigitValue.SKIP_0_OK, false));
    }

    // Modulus 11: remainder 1 cannot be a digit and gives the null character
    public void testModulus11AndErrors() {
        // 7+12+15+16+15+14 = 79, 79 mod 11 = 2, and 11 - 2 = 9.
        assertEquals('9', CheckDigitValue.generate("123457", 6, "765432", 11, CheckDigitValue.SKIP_11_ERR, true));
        // The products sum to 77, which leaves remainder 0 and gives '0'.
        assertEquals('0', CheckDigitValue.generate("123456", 6, "765432", 11, CheckDigitValue.SKIP_11_ERR, true));
        // 8 × 7 = 56, and 56 mod 11 = 1, so 11 - 1 = 10 has two digits; SKIP_11_ERR and
        // SKIP_2DGT_ERR give 0, while SKIP_11_OK gives '0'.
        assertEquals(0, CheckDigitValue.generate("800000", 6, "765432", 11, CheckDigitValue.SKIP_11_ERR, true));
        assertEquals('0', CheckDigitValue.generate("800000", 6, "765432", 11, CheckDigitValue.SKIP_11_OK, true));
        assertEquals(0, CheckDigitValue.generate("800000", 6, "765432", 11, CheckDigitValue.SKIP_2DGT_ERR, true));
        try {
            CheckDigitValue.generate("12A4", 4, "1111", 10, CheckDigitValue.SKIP_0_OK, true);
            fail("letter");
        } catch (IllegalArgumentException expected) {
        }
        try {
            // Position 4 is past the last index of a four-character string.
            CheckDigitValue.isValid("1234", 4, "1111", 10, CheckDigitValue.SKIP_0_OK, true);
            fail("position past the end");
        } catch (IndexOutOfBoundsException expected) {
        }
        try {
            // 6 is not one of the skip rule constants.
            CheckDigitValue.generate("1234", 4, "1111", 10, 6, true);
            fail("skip rule");
        } catch (IllegalArgumentException expected) {
        }
    }
}
