/*
 * Runs a loop node over a collection named by an expression, binding each element in turn under a
 * variable name in the shared map. execute turns the value into a Collection: it takes a
 * Collection as it is, wraps an object array, boxes a primitive array through the ConvArray table,
 * and drains an Iterator into a list. ExecuteHelper then brackets the loop with forStart and
 * forExit, and a per-element condition decides whether the procedures run.
 */
package ncr.realgate.platform.tool.real;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ForEachNode implements Node {
    String name;
    ObjectExpression object;
    String value;
    SortByNode sort;
    Node condition;
    List procs;

    /**
     * The default description reads like the loop header, for example "item in order.lines".
     */
    ForEachNode(String initName, String initValue, SortByNode initSort,
		Node initCondition, List initProcs) {
	description = initName + " in " + initValue;
	name = initName;
	object = ObjectExpression.newInstance(initValue);
	if (object == null)
	    throw new IllegalArgumentException("bad expression for value:" + initValue);
	sort = initSort;
	// The sort node is given the loop variable and the source expression up front, so that it can
	// evaluate them later on its own.
	if (sort != null) sort.setup(name, object);
	condition = initCondition;
	procs = new ArrayList(initProcs);
    }

    public Object execute(Map map) throws Exception {
	// The map entry named by the expression's root is fetched first, and the rest of the
	// expression is applied to it.
	Object root = object.get(map.get(object.getRoot()));
	// A null source skips the whole loop, so neither forStart nor forExit is called.
	if (root == null) return null;

	Collection c = null;
	if (root instanceof Collection) {
	    c = (Collection)root;
	} else if (root.getClass().isArray()) {
	    String tp = root.getClass().getName();
	    // The second character of an array class name is its element code: "[I" gives 'I' for
	    // int[], "[Ljava.lang.String;" gives 'L', and a nested array gives '['.
	    if (tp.charAt(1) != 'L' && tp.charAt(1) != '[') {
		c = convList (root, tp.charAt(1));
	    } else {
		// This branch covers both object arrays and arrays of arrays, since an int[][] is also an
		// Object[].
		c = Arrays.asList((Object[])root);
	    }
	} else if (root instanceof Iterator) {
	    // The iterator is used up here, so the same Iterator object cannot be walked a second
	    // time.
	    c = new ArrayList();
	    for (Iterator i = (Iterator)root; i.hasNext(); ) {
		c.add(i.next());
	    }
	} else {
	    throw new IllegalArgumentException(root.getClass() + ": bad object for " + object.getExpression() + " : " + root);
	}
	// When a sort node is present, its result replaces the collection built above.
	if (sort != null) c = (Collection)sort.execute(map);
	ExecuteHelper.forStart(procs, map);
	for (Iterator i = c.iterator(); i.hasNext();) {
	    // The current element overwrites any existing map entry with the loop variable's name.
	    map.put(name, i.next());
	    if (ExecuteHelper.doCondition(condition, map)) {
		// A false return from doProc stops the loop early, but forExit still runs.
		if (!ExecuteHelper.doProc(procs, map)) break;
	    }
	}
	ExecuteHelper.forExit(procs, map);
	return null;
    }

    /**
     * Boxes the elements of one primitive array type; key is the JVM element code that the array's
     * class name carries.
     */
    abstract static class ConvArray {
	final char key;
	ConvArray(char c) {
	    key = c;
	}
	List convert(Object o) {
	    ArrayList l = new ArrayList();
	    convert(o, l);
	    return l;
	}
	abstract void convert(Object o, ArrayList l);
    }

    /**
     * The table has one entry for each of the eight primitive element codes.
     */
    static final ConvArray[] acvt =
    {
	new ConvArray ('Z') {
		void convert(Object o, ArrayList l) {
		    boolean[] b = (boolean[])o;
		    for (int i = 0; i < b.length; i++) l.add(b[i] ? Boolean.TRUE : Boolean.FALSE);
		}
	    },
	new ConvArray ('B') {
		void convert(Object o, ArrayList l) {
		    byte[] b = (byte[])o;
		    for (int i = 0; i < b.length; i++) l.add(new Byte(b[i]));
		}
	    },
	new ConvArray ('C') {
		void convert(Object o, ArrayList l) {
		    char[] c = (char[])o;
		    for (int i = 0; i < c.length; i++) l.add(new Character(c[i]));
		}
	    },
	new ConvArray ('D') {
		void convert(Object o, ArrayList l){
		    double[] d = (double[])o;
		    for (int i = 0; i < d.length; i++) l.add(new Double(d[i]));
		}
	    },
	new ConvArray ('F') {
		void convert(Object o, ArrayList l){
		    float[] f = (float[])o;
		    for (int i = 0; i < f.length; i++) l.add(new Float(f[i]));
		}
	    },
	new ConvArray ('I') {
		void convert(Object o, ArrayList l){
		    int[] c = (int[])o;
		    for (int i = 0; i < c.length; i++) l.add(new Integer(c[i]));
		}
	    },
	new ConvArray ('J') {
		void convert(Object o, ArrayList l){
		    long[] j = (long[])o;
		    for (int i = 0; i < j.length; i++) l.add(new Long(j[i]));
		}
	    },
	new ConvArray ('S') {
		void convert(Object o, ArrayList l){
		    short[] s = (short[])o;
		    for (int i = 0; i < s.length; i++) l.add(new Short(s[i]));
		}
	    }
    };

    /**
     * Finds the converter by a linear scan on the element code; a code with no converter throws
     * IllegalArgumentException.
     */
    List convList (Object o, char tp) {
	for (int i = 0; i < acvt.length; i++) {
	    if (tp == acvt[i].key) {
		return acvt[i].convert(o);
	    }
	}
	throw new IllegalArgumentException (tp + " is not valid type");
    }

    String description;

    public static ForEachNode newInstance(String name, String value,
					   Node sort, Node condition, Node proc) {
	// Only null or a SortByNode is accepted as the sort node.
	if (sort != null && !(sort instanceof SortByNode))
	    throw new IllegalArgumentException("bad sort parameter:" + sort);
	ArrayList list = new ArrayList();
	list.add(proc);
	return new ForEachNode (name, value, (SortByNode) sort, condition, list);
    }

    public static ForEachNode newInstance(String name, String value,
					   Node sort, Node condition, List procs) {
	if (sort != null && !(sort instanceof SortByNode))
	    throw new IllegalArgumentException("bad sort parameter:" + sort);
	return new ForEachNode (name, value, (SortByNode) sort, condition, procs);
    }

    public void setDescription(String desc) {
	// A null description is ignored, so the "name in value" default is kept.
	if (desc != null) this.description = desc;
    }

    public String getDescription() {
	return description;
    }
}
