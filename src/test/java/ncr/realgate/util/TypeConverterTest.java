/*
 * Checks that the converter TypeConverter.getConverter returns for a type name turns strings into
 * values of that type, and that bad input or an unknown type name gives IllegalArgumentException.
 */
package ncr.realgate.util;

import java.util.Calendar;
import java.util.GregorianCalendar;

import junit.framework.TestCase;

public class TypeConverterTest extends TestCase {

    private Object conv(String type, String s) {
        return TypeConverter.getConverter(type).convert(s);
    }

    public void testNumbersAndFlags() {
        // Integers take hex with 0x and octal with a leading zero: 0x1F is 31 and 010 is 8.
        assertEquals(new Integer(31), conv("int", "0x1F"));
        assertEquals(new Integer(8), conv("java.lang.Integer", "010"));
        assertEquals(new Long(-5), conv("long", "-5"));
        assertEquals(new Byte((byte) -128), conv("byte", "-128"));
        assertEquals(new Double(1000), conv("double", "1e3"));
        // Any non-zero number is true and so is "TRUE", while "0" and a word such as "yes" are
        // false.
        assertEquals(Boolean.TRUE, conv("boolean", "42"));
        assertEquals(Boolean.TRUE, conv("java.lang.Boolean", "TRUE"));
        assertEquals(Boolean.FALSE, conv("boolean", "0"));
        assertEquals(Boolean.FALSE, conv("boolean", "yes"));
        assertEquals(new Character('x'), conv("char", "x"));
        assertEquals("abc", conv("java.lang.String", "abc"));
        assertNull(conv("void", "anything"));
        // Each pair fails for its own reason: 128 is past the byte range, 12a is not a number,
        // 1e39 is beyond the float range, xy has two characters, and the empty string has no
        // digits.
        String[][] bad = {{"byte", "128"}, {"int", "12a"}, {"float", "1e39"}, {"char", "xy"}, {"short", ""}};
        for (int i = 0; i < bad.length; i++) {
            try {
                conv(bad[i][0], bad[i][1]);
                fail(bad[i][0] + " " + bad[i][1]);
            } catch (IllegalArgumentException expected) {
            }
        }
        try {
            // An unknown type name is rejected by getConverter itself, before any conversion.
            TypeConverter.getConverter("java.math.BigDecimal");
            fail("unknown type");
        } catch (IllegalArgumentException expected) {
        }
    }

    // yyyymmdd, local midnight
    public void testDates() {
        Calendar c = (Calendar) conv("java.util.Calendar", "20261217");
        assertEquals(new GregorianCalendar(2026, Calendar.DECEMBER, 17), c);
        // The Date is the same instant as the Calendar.
        assertEquals(c.getTimeInMillis(), ((java.util.Date) conv("java.util.Date", "20261217")).getTime());
        java.sql.Date d = (java.sql.Date) conv("java.sql.Date", "20270101");
        assertEquals("2027-01-01", d.toString());
        try {
            conv("java.util.Calendar", "2026121");
            fail("7 digits");
        } catch (IllegalArgumentException expected) {
        }
        try {
            conv("java.util.Calendar", "2026AB17");
            fail("letters");
        } catch (IllegalArgumentException expected) {
        }
    }
}
