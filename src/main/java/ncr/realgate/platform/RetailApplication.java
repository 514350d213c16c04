package ncr.realgate.platform;

/**
 * To make user applications.
 */

public interface RetailApplication{

	/**
	* Initialize processed.
	* @param env Application context.
	* @see AppContext
	*/
	public void initialize(AppContext env) throws DbException;
	/**
	* The execute method.
	* @param env The application context.
	* @param tx The transaction base.
	* @return commit,if true.
	*/
	public boolean execute(AppContext env,TransactionBase tx) throws DbException,TxException;
}
