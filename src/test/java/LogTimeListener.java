/*
 * For every event, puts the log time into a Calendar, checks the first GUID byte against the
 * shared counter, and increments the counter for the next event.
 */
import java.util.Calendar;

import junit.framework.Assert;

import ncr.realgate.platform.TxReader;

class LogTimeListener implements TxReader.ReadListener {
    private final byte[] expected;
	LogTimeListener(byte[] expected) {
        this.expected = expected;
    }
    
    public void read(TxReader.TxLogEvent log) {
               Calendar c = Calendar.getInstance();
             c.setTimeInMillis(log.getLogTime());
             Assert.assertEquals(expected[0], log.getGuid()[0]);
             ++expected[0];
     }
}
