/*
 * Loads each event's log time into a Calendar. It then asserts that the event's first GUID byte
 * equals a counter shared with the caller and advances that counter.
 */
import java.util.Calendar;

import junit.framework.Assert;

import ncr.realgate.platform.TxReader;

class LogTimeCheckListener implements TxReader.ReadListener {
    private final byte[] expected;
	LogTimeCheckListener(byte[] expected) {
        this.expected = expected;
    }
    
    public void read(TxReader.TxLogEvent log) {
             Calendar c = Calendar.getInstance();
             c.setTimeInMillis(log.getLogTime());
             Assert.assertEquals(expected[0], log.getGuid()[0]);
             ++expected[0];
     }
}
