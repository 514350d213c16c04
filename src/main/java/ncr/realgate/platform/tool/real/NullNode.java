/*
 * A shared do-nothing Node. newInstance returns the single static instance, execute returns null,
 * and setDescription is ignored.
 */
package ncr.realgate.platform.tool.real;

import java.util.Map;

public class NullNode implements Node {
	static NullNode node = new NullNode();

	public static NullNode newInstance() {
		return node;
	}

	public Object execute(Map map) {
		return null; // NOP
	}

    public String getDescription() {
        return "";
    }

    public void setDescription(String desc) {
    }
}
