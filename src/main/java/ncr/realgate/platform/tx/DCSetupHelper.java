/*
 * Contract for helpers initialized with an application context and then asked to set up a
 * transaction; either step may throw.
 */
package ncr.realgate.platform.tx;

import ncr.realgate.platform.AppContext;
import ncr.realgate.platform.DbException;
import ncr.realgate.platform.TransactionBase;
import ncr.realgate.platform.TxException;

public interface DCSetupHelper
{

	public void initialize(AppContext env)
		throws DbException, TxException;

    public void setup(AppContext env, TransactionBase tx)
		throws DbException, TxException;

}
