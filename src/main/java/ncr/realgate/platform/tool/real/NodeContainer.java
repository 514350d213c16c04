/*
 * Exposes the two node lists a container holds: variables and applications.
 */
package ncr.realgate.platform.tool.real;

import java.util.List;

public interface NodeContainer {

	List variables();

	List applications();
}
