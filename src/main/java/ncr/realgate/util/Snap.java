/*
 * Appends records to a snap file and returns a SnapInfo telling where each one went. Every public
 * write builds its header in the private write, which passes it to the protected write to be
 * appended in one gathering write. The file opens lazily through getOut and stays open until close
 * or setPathName. Nothing here is synchronized; MultiSnap adds the locking for sharing between
 * threads.
 */
package ncr.realgate.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.Calendar;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Snap file: records of a 32-byte header (little-endian length of header and data, BCD date and
 * time, type byte, 16-byte comment) followed by the data, as SnapView reads them.
 */
public class Snap {
    public static final int HEADER_SIZE = 32;
    public static final int TYPE_TEXT = 0;
    public static final int TYPE_BINARY = 1;

    private String pathName;
    private OutputStream out;

    /**
     * Where a record was written: the snap file, the record's comment and its offset in the file.
     */
    public static class SnapInfo {
        private final String pathName;
        private final String comment;
        private final long offset;

        public SnapInfo(String path, String cmt, long ofs) {
            pathName = path;
            comment = cmt;
            offset = ofs;
        }

        public String getPathName() {
            return pathName;
        }

        public String getComment() {
            return comment;
        }

        public long getOffset() {
            return offset;
        }

        public String toString() {
            return pathName + "," + comment + ",offset=" + offset;
        }
    }

    /**
     * One shared instance; offset -1 means that no position is known.
     */
    private static final SnapInfo EMPTY = new SnapInfo("", "", -1);

    /**
     * @return SnapInfo of a record that was not written
     */
    public static SnapInfo getEmptyInfo() {
        return EMPTY;
    }

    public Snap() {
    }

    public Snap(CharSequence newPathName) {
        setPathName(newPathName);
    }

    public Snap(CharSequence path, CharSequence name) {
        this(path + File.separator + name);
    }

    public void setPathName(CharSequence newPathName) {
        // Closing first makes the next write open the new path instead of continuing the old file.
        close();
        pathName = newPathName.toString();
    }

    public String getPathName() {
        return pathName;
    }

    public void close() {
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
            }
            out = null;
        }
    }

    /**
     * The file is opened for appending at the first write.
     */
    protected OutputStream getOut() {
        if (out == null && pathName != null) {
            try {
                setOut(new FileOutputStream(pathName, true), pathName);
            } catch (IOException e) {
                // An open failure is printed, not thrown, and every later write tries to open the
                // file again.
                e.printStackTrace();
            }
        }
        return out;
    }

    protected void setOut(OutputStream o, CharSequence s) {
        out = o;
        pathName = s.toString();
    }

    public SnapInfo write(String comment, CharSequence text) {
        // A length of -1 makes the private write take all the bytes. The text is encoded in the
        // platform default charset.
        return write(comment, TYPE_TEXT, text.toString().getBytes(), 0, -1);
    }

    public SnapInfo write(String comment, byte[] data, int offset) {
        return write(comment, data, offset, data.length - offset);
    }

    public SnapInfo write(String comment, byte[] data, int offset, int length) {
        return write(comment, TYPE_BINARY, data, offset, length);
    }

    public SnapInfo write(String comment, Throwable t) {
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        return write(comment, sw.getBuffer());
    }

    /**
     * Dumps the fields of an object, and of the objects it holds, one per line. A class that
     * implements toString() is written by it; an object met again is named, not dumped again.
     */
    public SnapInfo writeObject(String comment, Object o) {
        StringBuffer sb = new StringBuffer();
        dump(sb, "", o, new IdentityHashMap());
        return write(comment, sb);
    }

    private static void dump(StringBuffer sb, String indent, Object o, Map seen) {
        if (o == null || o instanceof CharSequence || o instanceof Number || o instanceof Boolean
            || o instanceof Character) {
            sb.append(o).append('\n');
            return;
        }
        Class c = o.getClass();
        if (o instanceof byte[]) {
            sb.append(Nibble.toString((byte[])o)).append('\n');
            return;
        }
        // seen compares by identity, so only a revisit of the same instance prints (loop); equal
        // but distinct objects are each dumped.
        if (seen.containsKey(o)) {
            sb.append("(loop) ").append(c.getName()).append('\n');
            return;
        }
        try {
            // A public toString declared anywhere below Object is used in place of the fields.
            // Such objects are never added to seen.
            if (c.getMethod("toString").getDeclaringClass() != Object.class) {
                sb.append(o).append('\n');
                return;
            }
        } catch (NoSuchMethodException e) {
        }
        // Marking before descending makes a cycle back to this object stop at the (loop) line
        // instead of recursing forever.
        seen.put(o, o);
        sb.append(c.getName()).append('\n');
        indent += "  ";
        if (c.isArray()) {
            for (int i = 0; i < Array.getLength(o); i++) {
                sb.append(indent).append('[').append(i).append("]=");
                dump(sb, indent, Array.get(o, i), seen);
            }
            return;
        }
        // Walks from the object's class up to Object, so the subclass's fields come first and
        // fields hidden by the same name appear once per class.
        for (; c != null; c = c.getSuperclass()) {
            Field[] fs = c.getDeclaredFields();
            for (int i = 0; i < fs.length; i++) {
                if (Modifier.isStatic(fs[i].getModifiers()) || fs[i].isSynthetic())
                    continue;
                sb.append(indent).append(fs[i].getName()).append('=');
                try {
                    fs[i].setAccessible(true);
                    dump(sb, indent, fs[i].get(o), seen);
                } catch (Exception e) {
                    sb.append(e).append('\n');
                }
            }
        }
    }

    private SnapInfo write(String comment, int type, byte[] data, int offset, int length) {
        if (length < 0)
            length = data.length - offset;
        ByteBuffer header = ByteBuffer.allocate(HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        // The length includes the header; for example, 100 data bytes give 132.
        header.putInt(HEADER_SIZE + length);
        Calendar c = Calendar.getInstance();
        // Year since 2000, month, day, hour, minute, second and hundredths make 14 digits, which
        // pack into 7 BCD bytes at offsets 4 to 10, so the type byte lands at 11.
        header.put(Nibble.toBytes(String.format("%02d%02d%02d%02d%02d%02d%02d",
            c.get(Calendar.YEAR) - 2000, c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
            c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND),
            c.get(Calendar.MILLISECOND) / 10)));
        header.put((byte)type);
        header.position(16);
        // The 16 padding spaces guarantee enough bytes to copy. A longer comment is cut after its
        // first 16 encoded bytes, which can split a multibyte character.
        byte[] cmt = (comment + "                ").getBytes();
        header.put(cmt, 0, 16);
        header.flip();
        return write(header, ByteBuffer.wrap(data, offset, length), new SnapInfo(getPathName(), comment, -1));
    }

    /**
     * Appends one record and tells where it begins.
     */
    protected SnapInfo write(ByteBuffer header, ByteBuffer data, SnapInfo info) {
        OutputStream o = getOut();
        // A null stream, or one set through setOut that is not a FileOutputStream, gets nothing
        // written, and the caller gets the offset -1 info back.
        if (!(o instanceof FileOutputStream))
            return info;
        try {
            FileChannel fc = ((FileOutputStream)o).getChannel();
            // The position before the write is where this record starts.
            long pos = fc.position();
            fc.write(new ByteBuffer[] {header, data});
            return new SnapInfo(getPathName(), info.getComment(), pos);
        } catch (IOException e) {
            e.printStackTrace();
            return info;
        }
    }
}
