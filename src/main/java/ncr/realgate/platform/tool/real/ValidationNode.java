/*
 * Builds and runs boolean validation trees. newInstance picks a subclass by element name and gives
 * it either a target value or a list of child nodes. Each execute call counts a null result or
 * Boolean.FALSE as false and any other result as true, and returns only Boolean.TRUE or
 * Boolean.FALSE. True and false nodes test one child or the target, while the and/or nodes test
 * their children in list order and stop at the first result that decides the outcome.
 */
package ncr.realgate.platform.tool.real;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Node that executes its children and return true or false.
 */
public abstract class ValidationNode extends Condition {

    /**
     * Set children.
     */
    void setChildren(List newChildren) {
        // A null list becomes an empty list, so the and/or loops run with no children: and gives
        // TRUE and or gives FALSE.
        if (newChildren == null) {
            children = new ArrayList();
        }else {
            children = new ArrayList(newChildren.size());
            for (Iterator i = newChildren.iterator(); i.hasNext();) {
                Object n = i.next();
                // Every element is checked before execute runs, so the (Node) casts in the and/or
                // loops cannot fail on a list set here.
                if (!(n instanceof Node)) {
                    throw new IllegalArgumentException("bad Node: " + n);
                }
                children.add(n);
            }
        }
    }

    /**
     * Get ValidationNode instance.
     */
    public static ValidationNode newInstance(String name, String value) {
        // Without children, only true/false nodes with a non-null value work; and/or get an empty
        // list.
        return newInstance(name, value, null);
    }

    /**
     * Get ValidationNode instance.
     */
    public static ValidationNode newInstance(
        String name, String value, List children) {
        ValidationNode vn = null;
        if ("validation-true".equals(name)) {
            vn = new ValidationTrue();
            // A non-null value wins: the children are ignored, children stays null, and execute
            // reads the target instead.
            if (value == null) {
                vn.setChildren(children);
            }else {
                vn.setTarget(value);
            }
        }
        else if ("validation-false".equals(name)) {
            vn = new ValidationFalse();
            if (value == null) {
                vn.setChildren(children);
            }else {
                vn.setTarget(value);
            }
        }
        else if ("validation-and".equals(name)) {
            vn = new ValidationAnd();
            vn.setChildren(children);
        }
        else if ("validation-or".equals(name)) {
            vn = new ValidationOr();
            vn.setChildren(children);
        }
        else {
            throw new IllegalArgumentException(name + " is not valid Node name");
        }
        return vn;
    }

    /* ------------------------------------------------------------ */
    /**
     * Check node that enable children.
     */
    abstract static class ChildrenHolder extends ValidationNode {

        /**
         * Set target.
         * @exception IllegalArgumentException if target not supported.
         */
        void setTarget(String v) {
            // And/or nodes reject a value attribute if setTarget is called on them.
            throw new IllegalArgumentException("value attribute not supported");
        }
    }
    /* ------------------------------------------------------------ */
    /**
     * Execute.
     */
    static class ValidationTrue extends ValidationNode {

        /**
         * {@inheritDoc}
         * <p>
         * if children is null, retrieve target value and return value is true,
         * false else.
         * if children is not null, execute its only element and return value is true,
         * false else.
         */
        public Object execute(Map env) throws Exception {

            Object o = null;
            if (children != null) {
                // Reading index 0 is valid because the overriding setChildren accepts only a
                // one-element list.
                o = ((Node) children.get(0)).execute(env);
            }
            else {
                o = getTarget(env);
            }
            // Any other object counts as true, for example the string "false" or Boolean.TRUE.
            if (o == null || o.equals(Boolean.FALSE)) {
                return Boolean.FALSE;
            }else {
                return Boolean.TRUE;
            }
        }

        void setChildren(List newChildren) {
            // The true/false nodes must wrap exactly one child, so two children or none fail here.
            if (newChildren.size() != 1) {
                throw new IllegalArgumentException("nested elements must appear once");
            }
            // The caller's list is kept without a copy, unlike the base setChildren.
            children = newChildren;
        }
    }
    /* ------------------------------------------------------------ */
    /**
     * Execute.
     */
    static class ValidationFalse extends ValidationTrue {

        /**
         * {@inheritDoc}
         * <p>
         * returns reverse value of {@link ValidationTrue#execute(Map)}.
         * empty children is invalid !
         */
        public Object execute(Map env) throws Exception {

            // The parent returns only TRUE or FALSE, so a non-TRUE result means FALSE and the
            // result flips.
            return Boolean.TRUE.equals(super.execute(env)) ? Boolean.FALSE : Boolean.TRUE;
        }
    }
    /* ------------------------------------------------------------ */
    /**
     * Execute.
     */
    static class ValidationAnd extends ChildrenHolder {

        public Object execute(Map env) throws Exception {

            assert (children != null);
            for (Iterator i = children.iterator(); i.hasNext();) {
                Node n = (Node) i.next();
                Object o = n.execute(env);
                // The first false child ends the loop, so later children never run, for example
                // [TRUE, null, X] never runs X.
                if (o == null || o.equals(Boolean.FALSE)) {
                    return Boolean.FALSE;
                }
            }
            return Boolean.TRUE;
        }
    }
    /* ------------------------------------------------------------ */
    /**
     * Execute.
     */
    static class ValidationOr extends ChildrenHolder {

        public Object execute(Map env) throws Exception {
            assert (children != null);
            for (Iterator i = children.iterator(); i.hasNext();) {
                Node n = (Node) i.next();
                Object o = n.execute(env);
                // The first child whose result is neither null nor FALSE returns TRUE at once, so
                // later children are skipped.
                if (!(o == null || o.equals(Boolean.FALSE))) {
                    return Boolean.TRUE;
                }
            }
            return Boolean.FALSE;
        }
    }
    /* ------------------------------------------------------------ */
    /**
     * nested children list
     */
    List children;
}
