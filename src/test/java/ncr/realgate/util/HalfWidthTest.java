package ncr.realgate.util;

import java.util.Arrays;

import junit.framework.TestCase;

public class HalfWidthTest extends TestCase {

    public void testGetWidth() {
        // ASCII and half-width katakana count 1, full-width characters 2
        assertEquals(3, HalfWidth.getWidth("a1 "));
        assertEquals(2, HalfWidth.getWidth("\uff71\uff9e"));
        assertEquals(5, HalfWidth.getWidth("\u3042\uff21x"));
    }

    public void testSplit() {
        // a full-width character is not cut; a newline ends a piece
        String[] ss = HalfWidth.split(new StringBuffer("ab\u3042\u3044cd\nef"), 5);
        assertEquals(Arrays.asList(new String[] { "ab\u3042", "\u3044cd", "ef" }), Arrays.asList(ss));
        assertEquals(0, HalfWidth.split(new StringBuffer(), 5).length);
    }
}
