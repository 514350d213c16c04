package ncr.realgate.platform.tool.real;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The sort-by element of a for-each: execute evaluates the for-each's value again and returns its
 * elements as a new list, sorted in ascending order by the arg keys (the first key first, nulls
 * before other values). Each key is evaluated with the element put under the loop's name, e.g.
 * &lt;arg value="#{item.price}"/&gt; in &lt;for-each name="item" ...&gt;.
 */
public class SortByNode implements Node {
    List keys;
    String name;
    ObjectExpression object;
    String description = "sort-by";

    SortByNode(List initKeys) {
        keys = new ArrayList(initKeys);
    }

    public static SortByNode newInstance(List keys) {
        return new SortByNode(keys);
    }

    /**
     * Called by ForEachNode with its loop name and value expression.
     */
    void setup(String loopName, ObjectExpression value) {
        name = loopName;
        object = value;
    }

    public Object execute(Map map) throws Exception {
        assert object != null;
        Object root = object.get(map.get(object.getRoot()));
        List elements = new ArrayList();
        if (root instanceof Collection) {
            elements.addAll((Collection) root);
        } else if (root instanceof Iterator) {
            for (Iterator i = (Iterator) root; i.hasNext();) elements.add(i.next());
        } else if (root != null && root.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(root); i++) elements.add(Array.get(root, i));
        } else {
            throw new IllegalArgumentException("bad object for " + object.getExpression() + " : " + root);
        }
        // each row: the element, then its keys
        List rows = new ArrayList();
        for (Iterator i = elements.iterator(); i.hasNext();) {
            Object[] row = new Object[keys.size() + 1];
            row[0] = i.next();
            map.put(name, row[0]);
            for (int k = 0; k < keys.size(); k++) row[k + 1] = ((Node) keys.get(k)).execute(map);
            rows.add(row);
        }
        Collections.sort(rows, new Comparator() {
            public int compare(Object o1, Object o2) {
                Object[] r1 = (Object[]) o1;
                Object[] r2 = (Object[]) o2;
                for (int k = 1; k < r1.length; k++) {
                    if (r1[k] == r2[k]) continue;
                    if (r1[k] == null) return -1;
                    if (r2[k] == null) return 1;
                    int c = ((Comparable) r1[k]).compareTo(r2[k]);
                    if (c != 0) return c;
                }
                return 0;
            }
        });
        List sorted = new ArrayList();
        for (Iterator i = rows.iterator(); i.hasNext();) sorted.add(((Object[]) i.next())[0]);
        return sorted;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String desc) {
        if (desc != null) description = desc;
    }
}
