package ncr.realgate.util;

/**
 * User log: the records of the IOW log written into a file of its own name in the same folder.
 */
public class UserLog extends IoWriter {

    public UserLog(CharSequence path, CharSequence svrid, String fileName) {
        super(path, svrid, fileName);
    }
}
