/*
 * Callback interface for the application lifecycle: initialization and its outcome, then each
 * transaction's start, end or abend, and a validator's start, end or abend, each reported with the
 * server ID.
 */
package ncr.realgate.platform;

import java.util.EventListener;

public interface ExecuteListener extends EventListener{

	public void initializeApplication(String serverId,AppContext env);

	public void applicationInitialized(String serverId,AppContext env,Throwable e);

	public void startApplication(String serverId,AppContext env,TransactionBase tx);

	public void endApplication(String serverId,AppContext env,TransactionBase tx,boolean willCommit);
	
	public void abendApplication(String serverId,AppContext env,TransactionBase atx,Throwable e);

	public void startValidator(String serverId,AppContext env,TransactionBase atx,String[] args);

	/**
	 * Unlike startValidator, the end and abend callbacks receive only the server ID, with no
	 * context, transaction or arguments.
	 */
	public void endValidator(String serverId,boolean isOK);

	public void abendValidator(String serverId,Throwable e);

}
