/*
 * Asserts that each event's first GUID byte equals a running counter shared with the caller, then
 * asks the reader to abort on the fifth event.
 */
import junit.framework.Assert;

import ncr.realgate.platform.TxReader;

class AbortAfterFiveListener implements TxReader.ReadListener {
	int count;
	private final byte[] expected;

	AbortAfterFiveListener(byte[] expected) {
		this.expected = expected;
		count = 0;
	}
	public void read(TxReader.TxLogEvent log) {
		Assert.assertEquals(expected[0], log.getGuid()[0]);
		++expected[0];
		if (++count == 5)
			log.setAbortRequired(true);
	}
}
