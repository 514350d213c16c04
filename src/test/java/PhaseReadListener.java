/*
 * Keeps the transaction bytes of the first record read and asserts that the second record's
 * transaction bytes differ from them.
 */
import java.util.Arrays;

import junit.framework.Assert;

import ncr.realgate.platform.aiwlog.AiwLog;

class PhaseReadListener implements AiwLog.ReadListener {
    int phase;
    byte data[];

    PhaseReadListener() {
        phase = 0;
    }

	public void read(AiwLog.AiwStat log) {
        // phase counts the records seen and stops at 2, so any later record is ignored.
        if (phase == 0) {
            data = log.getData().getTransaction();
            ++phase;
        }
        else if (phase == 1) {
            byte b[] = log.getData().getTransaction();
            Assert.assertFalse(Arrays.equals(data, b));
            ++phase;
        }
    }
}
