/*
 * Writes a text, a binary and an exception record to one snap file, closes it, then reads each
 * back through SnapView at the offset its write returned and checks comment, text and timestamp.
 */
package ncr.realgate.util;

import java.io.File;
import java.util.Calendar;

import junit.framework.TestCase;

public class SnapTest extends TestCase {

    public void testRecordsReadBackAtTheirOffsets() throws Exception {
        File f = new File("target/SnapTest.snp");
        // Removing any earlier file lets the first record be expected at offset 0.
        f.delete();
        Snap snap = new Snap("target", "SnapTest.snp");
        Snap.SnapInfo text = snap.write("text record", "hello\tsnap");
        // Only bytes 1 to 3 of the array are written, so the record reads back as the hex
        // "010203", without the 9 and the 4.
        Snap.SnapInfo bin = snap.write("binary", new byte[] {9, 1, 2, 3, 4}, 1, 3);
        Snap.SnapInfo ex = snap.write("exception", new IllegalStateException("boom"));
        snap.close();
        assertEquals(f.getPath(), text.getPathName());
        assertEquals(0, text.getOffset());
        // The second record follows the first: 32 plus the 10 characters of "hello\tsnap".
        assertEquals(32 + 10, bin.getOffset());
        SnapView sv = new SnapView(f);
        SnapView.Record r = sv.getRecord(text.getOffset());
        assertEquals("text record", r.getComment());
        assertEquals("hello\tsnap", r.getText());
        long age = System.currentTimeMillis() - r.getCalendar().getTimeInMillis();
        assertTrue("age " + age, age >= 0 && age < 60000);
        r = sv.getRecord(bin.getOffset());
        assertEquals("binary", r.getComment());
        assertEquals("010203", r.getText());
        r = sv.getRecord(ex.getOffset());
        assertTrue(r.getText().startsWith("java.lang.IllegalStateException: boom"));
        assertFalse(sv.getRecord(ex.getOffset()).getCalendar().before(sv.getRecord(0).getCalendar()));
    }
}
