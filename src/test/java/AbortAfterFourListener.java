/*
 * Asserts that each event's first GUID byte equals a running counter shared with the caller, then
 * asks the reader to abort on the fourth event.
 */
import junit.framework.Assert;

import ncr.realgate.platform.TxReader;

class AbortAfterFourListener implements TxReader.ReadListener {
	int count;
	private final byte[] expected;

	AbortAfterFourListener(byte[] expected) {
		this.expected = expected;
		count = 0;
	}
	public void read(TxReader.TxLogEvent log) {
		Assert.assertEquals(expected[0], log.getGuid()[0]);
		++expected[0];
		if (++count == 4)
			log.setAbortRequired(true);
	}
}
