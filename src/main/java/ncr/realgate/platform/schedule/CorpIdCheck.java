/*
 * Schedule condition that is true when any parameter, parsed as a long, equals
 * tx.getCorporateID(). An empty parameter array yields false, and a non-numeric entry reached
 * before a match throws NumberFormatException.
 */
package ncr.realgate.platform.schedule;

import ncr.realgate.platform.AppContext;
import ncr.realgate.platform.DbException;
import ncr.realgate.platform.TransactionBase;
import ncr.realgate.platform.TxException;
import ncr.realgate.platform.ValidApplication;

/**
 * Checks whether the transaction's corporate ID is one of the parameters.
 */
public class CorpIdCheck implements ValidApplication {
	public boolean execute(AppContext env, TransactionBase tx, String[] param) throws TxException, DbException {
		for (int i = 0; i < param.length; i++) {
			if (Long.parseLong(param[i]) == tx.getCorporateID())
				return true;
		}
		return false;
	}
}
