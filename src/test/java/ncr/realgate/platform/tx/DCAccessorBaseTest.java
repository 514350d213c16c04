/*
 * Round-trips a date through DCAccessorBase: the anonymous subclass keeps each value as a string
 * in a map keyed by name and ignores the target object, so only setDate's conversion to text and
 * getDate's conversion back are tested.
 */
package ncr.realgate.platform.tx;

import java.util.Date;
import java.util.HashMap;

import junit.framework.TestCase;

import org.xml.sax.Attributes;

/**
 * A date that an application sets on a target reads back from it.
 */
public class DCAccessorBaseTest extends TestCase {
    public void testDateReadsBack() {
        DCAccessorBase a = new DCAccessorBase() {
            HashMap values = new HashMap();
            protected String getValue(Object obj, String name) { return (String) values.get(name); }
            protected void setValue(Object obj, String name, String value) { values.put(name, value); }
            protected LocationInfo createLocationInfo(Attributes attributes) { return null; }
        };
        Date d = java.sql.Date.valueOf("2026-12-18");
        a.setDate(null, "BizDate", d);
        assertEquals(d, a.getDate(null, "BizDate"));
    }
}
