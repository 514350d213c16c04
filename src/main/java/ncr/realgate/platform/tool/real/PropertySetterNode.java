package ncr.realgate.platform.tool.real;

import java.util.Map;

/**
 * A node that sets a bean property of an object (property element of using, factory and object).
 */
public interface PropertySetterNode extends Node {
    void apply(Object target, Map map) throws Exception;
}
