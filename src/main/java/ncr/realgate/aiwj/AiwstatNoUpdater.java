/*
 * Subclass of AiwstatUpdater whose execute replaces the parent's with an empty body, so it does no
 * validation, logging or database update.
 */
package ncr.realgate.aiwj;

import ncr.realgate.platform.AppContext;
import ncr.realgate.platform.DbException;
import ncr.realgate.platform.TxException;

public class AiwstatNoUpdater extends AiwstatUpdater{
	// リクエスト処理結果
	protected static final int REQUEST_REJECTED = 0;
	protected static final int REQUEST_SUCCEEDED = 1;
	protected static final int REQUEST_FAILED = -1;

	public void execute( 
			AppContext env,
			int logStatus,
			int aiwno,
			int logseq ) throws DbException,TxException{}
}
