/*
 * Checked exception for transaction processing; the public constructors demand a message, with an
 * optional cause, while the private ones keep message-less forms out.
 */
package ncr.realgate.platform;

@SuppressWarnings("serial")
public class TxException extends Exception {
	public TxException(String msg) {
		super(msg);
	}

	public TxException(String msg, Exception ex) {
		super(msg, ex);
	}

	@SuppressWarnings("unused")
	private TxException() {
		super();
	}

	@SuppressWarnings("unused")
	private TxException(Exception ex) {
		super(ex);
	}
}
