/*
 * Asserts that each event's first GUID byte equals a counter shared with the caller, then advances
 * that counter for the next event.
 */
import junit.framework.Assert;

import ncr.realgate.platform.TxReader;

class GuidCountListener implements TxReader.ReadListener {
	private final byte[] expected;

	GuidCountListener(byte[] expected) {
		this.expected = expected;
	}
	public void read(TxReader.TxLogEvent log) {
		Assert.assertEquals(expected[0], log.getGuid()[0]);
		++expected[0];
	}
}
