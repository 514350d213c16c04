package ncr.realgate.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * IOW log: file IOWLOG in its folder. A record is one line of time, server ID, severity, module
 * and code followed by the text, then a line for each further text line and each snap record it
 * refers to.
 */
public class IoWriter {
    public static final String FILE_NAME = "IOWLOG";

    private String pathName;
    private String serverID = "";
    private FileChannel channel;

    /**
     * @param file false makes a writer that opens no file; its subclass decides where records go
     */
    protected IoWriter(boolean file) {
    }

    public IoWriter(CharSequence path) {
        this(path, "");
    }

    public IoWriter(CharSequence path, CharSequence svrid) {
        this(path, svrid, FILE_NAME);
    }

    protected IoWriter(CharSequence path, CharSequence svrid, String fileName) {
        pathName = path + File.separator + fileName;
        serverID = svrid.toString();
    }

    public String getPathName() {
        return pathName;
    }

    public void write(char severity, String module, String code, CharSequence msg) {
        write(severity, module, code, new String[] {msg.toString()}, null);
    }

    public void write(char severity, String module, String code, CharSequence msg, Snap.SnapInfo[] snaps) {
        write(severity, module, code, new String[] {msg.toString()}, snaps);
    }

    public void write(char severity, String module, String code, String[] msg) {
        write(severity, module, code, msg, null);
    }

    public void write(char severity, String module, String code, String[] msg, Snap.SnapInfo[] snaps) {
        write(severity, serverID, new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()),
            module, code, msg, snaps);
    }

    /**
     * Writes a record that another server logged at the given time.
     */
    public void write(char severity, String svrid, String time, String module, String code, CharSequence msg) {
        write(severity, svrid, time, module, code, new String[] {msg.toString()}, null);
    }

    private void write(char severity, String svrid, String time, String module, String code, String[] msg,
                       Snap.SnapInfo[] snaps) {
        StringBuffer sb = new StringBuffer();
        sb.append(time).append(' ').append(svrid).append(' ').append(severity).append(' ')
          .append(module).append(' ').append(code);
        for (int i = 0; i < msg.length; i++)
            sb.append(i == 0 ? " " : "\n    ").append(msg[i]);
        for (int i = 0; snaps != null && i < snaps.length; i++) {
            if (snaps[i] != null)
                sb.append("\n    SNAP=").append(snaps[i]);
        }
        sb.append('\n');
        writeBuffers(new ByteBuffer[] {ByteBuffer.wrap(sb.toString().getBytes())});
    }

    /**
     * Appends the buffers as one record.
     */
    protected synchronized void writeBuffers(ByteBuffer[] buffs) {
        try {
            if (channel == null)
                channel = new FileOutputStream(pathName, true).getChannel();
            channel.write(buffs);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public synchronized void close() {
        if (channel != null) {
            try {
                channel.close();
            } catch (IOException e) {
            }
            channel = null;
        }
    }
}
