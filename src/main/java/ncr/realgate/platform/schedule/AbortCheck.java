/*
 * Schedule condition that is true when the transaction reports itself aborted. The transaction
 * must be a DCTransaction or the cast throws ClassCastException, and the parameters are ignored.
 */
package ncr.realgate.platform.schedule;

import ncr.realgate.platform.AppContext;
import ncr.realgate.platform.DbException;
import ncr.realgate.platform.TransactionBase;
import ncr.realgate.platform.TxException;
import ncr.realgate.platform.ValidApplication;
import ncr.realgate.platform.tx.DCTransaction;

/** <p>To check the transaction is a abort or not.</p>
 *
 */
public class AbortCheck implements ValidApplication {
	public boolean execute(AppContext env, TransactionBase tx, String[] param) throws TxException, DbException {
		return ((DCTransaction)tx).isAbort();
	}
}
