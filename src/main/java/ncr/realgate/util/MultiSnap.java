package ncr.realgate.util;

import java.nio.ByteBuffer;

/**
 * Snap shared by several threads: records are appended and the file closed one thread at a time.
 */
public class MultiSnap extends Snap {

    public MultiSnap(CharSequence newPathName) {
        super(newPathName);
    }

    public MultiSnap(CharSequence path, CharSequence name) {
        super(path, name);
    }

    public synchronized void close() {
        super.close();
    }

    protected synchronized SnapInfo write(ByteBuffer header, ByteBuffer data, SnapInfo info) {
        return super.write(header, data, info);
    }
}
