/*
 * Contract for an application run with a context, a transaction and arguments.
 */
package ncr.realgate.platform;

/**
 * アプリケーションのインタフェースを定義します。
 */
public interface ValidApplication {

    public boolean execute(AppContext ctx, TransactionBase tr, String[] args) throws TxException, DbException;

}
