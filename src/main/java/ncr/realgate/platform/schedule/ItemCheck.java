/*
 * Schedule condition that passes each parameter, parsed as an int, to the DCTransaction's
 * getItems. It returns true as soon as one call returns a non-empty array, and false for an empty
 * parameter array.
 */
package ncr.realgate.platform.schedule;

import ncr.realgate.platform.AppContext;
import ncr.realgate.platform.DbException;
import ncr.realgate.platform.TransactionBase;
import ncr.realgate.platform.TxException;
import ncr.realgate.platform.ValidApplication;
import ncr.realgate.platform.tx.DCTransaction;
import ncr.realgate.platform.tx.DCTransactionBase;

/**
 * Checks whether the transaction holds items of any of the parameter types.
 */
public class ItemCheck implements ValidApplication {
	public boolean execute(AppContext env, TransactionBase tx, String[] param) throws TxException, DbException {
		for (int i = 0; i < param.length; i++) {
			DCTransactionBase.ItemData[] ids = ((DCTransaction) tx).getItems(Integer.parseInt(param[i]));
			if (ids.length > 0) {
				return true;
			}
		}
		return false;
	}
}
