/*
 * Checks Files.copy and Files.move on real files under target/FilesTest, with a patterned payload
 * compared byte for byte. A directory as destination keeps the source name, move replaces an
 * existing larger target, and missing sources or folders raise FileNotFoundException.
 */
package ncr.realgate.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import junit.framework.TestCase;

public class FilesTest extends TestCase {
    /**
     * Created by mkdirs in the test before write() uses it.
     */
    File dir = new File("target/FilesTest");

    private File write(String name, byte[] b) throws IOException {
        File f = new File(dir, name);
        FileOutputStream o = new FileOutputStream(f);
        o.write(b);
        o.close();
        return f;
    }

    private byte[] read(File f) throws IOException {
        byte[] b = new byte[(int) f.length()];
        FileInputStream in = new FileInputStream(f);
        in.read(b);
        in.close();
        return b;
    }

    // A directory as destination keeps the file name; move removes the source.
    public void testCopyAndMove() throws IOException {
        File sub = new File(dir, "sub");
        sub.mkdirs();
        // 150 KiB of the repeating pattern i * 7, so any dropped or shifted byte shows in the
        // comparison.
        byte[] data = new byte[150 * 1024];
        for (int i = 0; i < data.length; i++)
            data[i] = (byte) (i * 7);
        File src = write("src.bin", data);
        Files.copy(src.getPath(), sub.getPath());
        assertTrue(java.util.Arrays.equals(data, read(new File(sub, "src.bin"))));
        // The target is 300 KiB, twice the source, so the exact match afterwards shows it was
        // replaced and not partly overwritten.
        File old = write("old.bin", new byte[300 * 1024]);
        Files.move(src, old);
        assertFalse(src.exists());
        assertTrue(java.util.Arrays.equals(data, read(old)));
        try {
            // The source is gone after the move, so copying it fails.
            Files.copy(src, sub);
            fail("missing source");
        } catch (FileNotFoundException expected) {
        }
        try {
            Files.move(old, new File(dir, "none/x.bin"));
            fail("missing folder");
        } catch (FileNotFoundException expected) {
        }
        // A failed move leaves the source in place.
        assertTrue(old.exists());
    }
}
