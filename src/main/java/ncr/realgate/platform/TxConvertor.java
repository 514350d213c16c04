/*
 * Contract for turning a TransactionBase into any result object; implementations may throw.
 */
package ncr.realgate.platform;

public interface TxConvertor {
	public Object convert(TransactionBase tx) throws Exception;
}
