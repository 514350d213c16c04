/*
 * Supplies the server ID and node name of the running system.
 */
package ncr.realgate.platform;

public interface SystemInfo{

	public String getServerID();
	public String getNodeName();

}
