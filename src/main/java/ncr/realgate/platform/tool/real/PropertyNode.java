package ncr.realgate.platform.tool.real;

import java.lang.reflect.Method;
import java.util.Map;

import ncr.realgate.util.TypeConverter;

/**
 * A property element: a name and a value, which is either a literal string or an expression
 * (#{...}) resolved against the map. apply calls the object's one-argument setter of that name,
 * e.g. name "corpID" calls setCorpID.
 */
public class PropertyNode implements PropertySetterNode {
    String name;
    String setter;
    ObjectExpression object;
    String value;
    String description;

    PropertyNode(String initName, String initValue) {
        name = initName;
        setter = "set" + Character.toUpperCase(initName.charAt(0)) + initName.substring(1);
        // Same rule as Argument: a value that is not an expression is kept as a literal. A missing
        // value stays null.
        if (initValue != null) {
            object = ObjectExpression.newInstance(initValue);
            if (object == null) value = initValue;
        }
        description = "property:" + initName;
    }

    /**
     * The name is required; the value may be absent, which sets null.
     */
    public static PropertyNode newInstance(String name, String value) {
        if (name == null || name.length() == 0)
            throw new IllegalArgumentException("no name for property, value=" + value);
        return new PropertyNode(name, value);
    }

    public String getName() {
        return name;
    }

    public Object getValue(Map map) {
        return (object == null) ? value : object.get(map.get(object.getRoot()));
    }

    public Object execute(Map map) throws Exception {
        return getValue(map);
    }

    /**
     * A string goes through the TypeConverter of the setter's parameter type, any other value
     * reaches a String or CharSequence setter through toString and is otherwise passed as it is.
     * Among overloaded setters the first one that takes the value is used.
     */
    public void apply(Object target, Map map) throws Exception {
        Object val = getValue(map);
        Method[] ms = target.getClass().getMethods();
        for (int i = 0; i < ms.length; i++) {
            Class[] ps = ms[i].getParameterTypes();
            if (!setter.equals(ms[i].getName()) || ps.length != 1) continue;
            Object v = val;
            if (v instanceof String) {
                TypeConverter cvt;
                try {
                    cvt = TypeConverter.getConverter(ps[0].getName());
                } catch (IllegalArgumentException e) {
                    continue; // no conversion to this parameter type
                }
                v = cvt.convert((String) v);
            } else if (v != null && (ps[0] == String.class || ps[0] == CharSequence.class)) {
                v = v.toString();
            } else if (v != null && !ps[0].isPrimitive() && !ps[0].isInstance(v)) {
                continue;
            }
            ms[i].invoke(target, new Object[] {v});
            return;
        }
        throw new IllegalArgumentException(target.getClass().getName() + "#" + setter
                + " not found for " + val);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String desc) {
        if (desc != null) description = desc;
    }
}
