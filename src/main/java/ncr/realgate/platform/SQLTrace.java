/*
 * Application that runs an alter session statement on the context's connection to set the session
 * trace level at each execute.
 */
package ncr.realgate.platform;

import java.sql.Statement;

public class SQLTrace implements RetailApplication{
	private int traceLevel=4;
	private final String setTrace ="alter session set events '10046 trace name context forever, level ";

	public void initialize(AppContext env){
		try{
			// Any failure, including a missing entry or a non-integer value, is swallowed and
			// leaves the default of 4.
			traceLevel = Integer.parseInt(env.lookup("SQLTrace/TraceLevel").toString());
		}
		catch(Exception e){}
	}

	public boolean execute(AppContext env,TransactionBase tx) throws DbException,TxException{
		Statement st = null;
		try{
			st = env.getConnection().createStatement();
			st.execute(setTrace+traceLevel + "'");
		}
		catch(Exception e){
			e.printStackTrace();
		}
		finally{
		// st stays null if getConnection or createStatement failed. The resulting exception is
		// ignored, and execute still returns true.
		try{st.close();}catch(Exception e){}
		}
		return true;		
	}
}
