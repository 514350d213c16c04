/*
 * Contract for executable nodes: run against a shared map, with an editable description.
 */
package ncr.realgate.platform.tool.real;

import java.util.Map;

public  interface Node {
	public Object execute(Map map) throws Exception;

	public String getDescription();

	public void setDescription(String desc);
}
