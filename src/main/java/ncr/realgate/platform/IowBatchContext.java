/*
 * Batch context that sends IoW messages and user log messages to their writers. When the inherited
 * ioWriter or userLog is null, it prints a one-line summary to standard output instead.
 */
package ncr.realgate.platform;

import ncr.realgate.util.UserLog;

/**
 * Context for batch processes.
 *
 */
public class IowBatchContext extends BatchContext implements IowAppContext{

	protected UserLog userLog ;
	public void writeIoW(char level,String serverID,String time,String name,String id,
		CharSequence message){
			if(this.ioWriter == null){
				// The fallback line leaves out the level character.
				System.out.println("writeIoW:" + serverID + "(" + time + ")" + name + ":" + id + ":" + message);
			}
			else{
				this.ioWriter.write(level,serverID,time,name,id,message);
			}
		}
	public void writeUserLog(char level,String serverID,String time,String name,String id,
		CharSequence message){
			if(this.userLog == null){
				System.out.println("writeUserLog:" + serverID + "(" + time + ")" + name + ":" + id + ":" + message);
			}
			else{
				this.userLog.write(level,serverID,time,name,id,message);
			}
		}
}
