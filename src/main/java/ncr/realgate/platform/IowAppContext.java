package ncr.realgate.platform;

public interface IowAppContext extends AppContext{    
	
	/**
	* IoW message format
	*
	* <pre>
	* @param severity
	* 
	* @param serverID
	* 
	* @param time
	* 
	* @param name
	* 
	* @param storeID
	* 
	* @param message The contents of the message
	* </pre>
	*/
	public void writeIoW(char severity,String serverID,String time,String name,String storeID,CharSequence message);
	/**
	 * Takes the same arguments as writeIoW but is aimed at the user log.
	 */
	public void writeUserLog(char severity,String serverID,String time,String name,String storeID,CharSequence message);

}
