/*
 * Schedule condition that returns the transaction's own rerun flag and ignores the context and
 * parameters. The non-null assert only runs when assertions are enabled.
 */
package ncr.realgate.platform.schedule;

import ncr.realgate.platform.AppContext;
import ncr.realgate.platform.DbException;
import ncr.realgate.platform.TransactionBase;
import ncr.realgate.platform.TxException;
import ncr.realgate.platform.ValidApplication;

/** 
 * <p>Checks whether the transaction is a rerun.</p>
 * 
 */
public class RerunCheck implements ValidApplication {
    public RerunCheck() {
    }

    public boolean execute(AppContext env, TransactionBase tx, String[] param)
            throws TxException, DbException {
        assert tx != null;
        return tx.isRerun();
    }
}
