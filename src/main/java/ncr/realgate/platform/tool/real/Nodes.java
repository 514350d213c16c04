/*
 * Static classifiers over untyped node objects. One narrows to ResourceNode and yields null for
 * anything else. The others sort nodes into variable kinds or application kinds by their concrete
 * class.
 */
package ncr.realgate.platform.tool.real;

public abstract class Nodes {

    public static ResourceNode resourceNode(Object n) {
        if (n instanceof ResourceNode) {
            return (ResourceNode) n;
        }
        return null;
    }
    
    public static boolean isVariable(Object n) {
        return n instanceof UsingNode
            || n instanceof StoreNode;
    }
    
    public static boolean isApplication(Object n) {
        return n instanceof ProcedureNode
            || n instanceof ObjectNode
            || n instanceof CallNode;
    }
}
