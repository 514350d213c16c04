/*
 * Contract for inquiry report applications. initialize takes the context and may throw
 * DbException. paraCheck and execute each receive one RepData of the transaction. The helper
 * methods supply message buffers for no-result, parameter and business-date errors, and date
 * strings relative to the transaction.
 */
package ncr.realgate.platform;

public interface PosinqApplication{
	public void initialize(PqAppContext context) throws DbException;
	public String getMyName();
	public boolean paraCheck(PqAppContext context,PqTransactionBase tx,PqTransactionBase.RepData repData);
	public void createHeader();
	public boolean createReport(PqAppContext context);
	public StringBuffer getMsg(int group , int NO);
	public StringBuffer getNoResult();
	public StringBuffer getParamErr();
	public StringBuffer getBizDateErr();
	public String getDay();
	public String getTime();
	public String getToday(PqAppContext context,PqTransactionBase tx);
	public String getLastBizDate(PqAppContext context,PqTransactionBase tx);
	public String getThisMonth(PqAppContext context,PqTransactionBase tx);
	public String getLastMonth(PqAppContext context,PqTransactionBase tx);
	public boolean execute(PqAppContext context,PqTransactionBase tx,PqTransactionBase.RepData repData) throws DbException,TxException;
}
