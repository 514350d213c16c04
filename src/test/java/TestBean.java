/*
 * Minimal retail application: initialize does nothing, and execute accepts every transaction by
 * returning true without ever throwing either declared exception.
 */
import ncr.realgate.platform.AppContext;
import ncr.realgate.platform.DbException;
import ncr.realgate.platform.RetailApplication;
import ncr.realgate.platform.TransactionBase;
import ncr.realgate.platform.TxException;

public class TestBean implements RetailApplication {
    public void initialize(AppContext env)
        throws DbException {
    }
    public boolean execute(AppContext env, TransactionBase tx)
        throws TxException, DbException {
        return true;
    }
}
