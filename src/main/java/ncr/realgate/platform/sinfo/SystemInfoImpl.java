/*
 * Serializable holder for a server ID and node name, exposed through SystemInfo.
 */
package ncr.realgate.platform.sinfo;

import java.io.Serializable;

import ncr.realgate.platform.SystemInfo;

public class SystemInfoImpl implements SystemInfo, Serializable {

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String newID) {
        serverID = newID;
    }

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String newName) {
        nodeName = newName;
    }

    public String toString() {
        // Starts from Object.toString, so the result reads like ClassName@hash[serverID,
        // nodeName]; unset fields print as null.
        StringBuffer sb = new StringBuffer(super.toString());
        sb.append('[');
        sb.append(serverID).append(", ");
        sb.append(nodeName);
        sb.append(']');
        return sb.toString();
    }

    private String serverID;
    private String nodeName;
}
