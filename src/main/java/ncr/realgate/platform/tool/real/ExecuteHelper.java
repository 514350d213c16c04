/*
 * Static helpers that run a node list the way a process would. forStart and forExit call each
 * AppNode's hooks, and doCondition decides whether to run. doProc executes the nodes in order and
 * stops at the first ExitNode that yields TRUE. deleteObjects passes a scope to each AppNode.
 */
package ncr.realgate.platform.tool.real;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
* 現状、Processからの実行を単純化するためのクラス。
* デバッグのテストを容易にするためにあえて分離。一種の疑似Process。
*/
public class ExecuteHelper {

    public static class ExecuteException extends Exception {
        Node node;
        public ExecuteException(Node n, Exception e) {
            // The node's description becomes the message, so a failure names the node; a CallNode,
            // for example, reports name#method.
            super(n.getDescription(), e);
            node = n;
        }
        public Node getNode() {
            return node;
        }
    }

    private ExecuteHelper(){}

    /**
    * 全てのAppNodeに対して、forStartをする。
    * そのためにProcessNodeを構成するリストを。
    */
    static Object forStart(List procs, Map map) throws Exception {
        if (procs != null) {
            for (Iterator i = procs.iterator(); i.hasNext();) {
                Node n = (Node) i.next();
                if (n instanceof AppNode) ((AppNode)n).forStart(map);
            }
        }
        return null;
    }

    /**
    * 全てのAppNodeに対して、forExitをする。
    * そのためにProcessNodeを構成するリストを。
    */
    static Object forExit(List procs, Map map) throws Exception {
        if (procs != null) {
            for (Iterator i = procs.iterator(); i.hasNext();) {
                Node n = (Node) i.next();
                if (n instanceof AppNode) ((AppNode)n).forExit(map);
            }
        }
        return null;
    }

    /**
    * コンディションに対して実行をする。
    * @return 処理続行可能なら、trueを返す。条件を満たさなければ、falseを返す。
    */
    static boolean doCondition(Node condition, Map map) throws Exception {
        if (condition != null) {
            Object o = condition.execute(map);
            // Null or FALSE stop processing; any other result, including a non-Boolean, counts as
            // passing.
            if (o == null || Boolean.FALSE.equals(o)) return false;
        }
        return true;
    }

    /**
    * 処理を実行する。ExitNodeの結果がtrueの場合はfalseを返し、
    * 以降の処理を行なわない。
    */
    static boolean doProc(List procs, Map map) throws Exception {
        if (procs != null) {
            for (Iterator i = procs.iterator(); i.hasNext();) {
                Node n = (Node) i.next();
                if (n instanceof ExitNode) {
                    Object c = n.execute(map);
                    // Only a result equal to Boolean.TRUE stops the list. Null or FALSE lets later
                    // nodes run, and exceptions from an ExitNode are not wrapped.
                    if (c != null && c.equals(Boolean.TRUE)) return false;
                } else
                    try {
                        n.execute(map);
                    }catch(Exception e) {
                        // An exception that is already an ExecuteException is rethrown as is, so
                        // the node it names is the one that first failed.
                        if (!(e instanceof ExecuteException))  throw new ExecuteException(n,e);
                        else throw e;
                    }
            }
        }
        return true;
    }

    static void deleteObjects(int scope, List procs,Map env ){
        // Unlike the other helpers, this one does not check for a null list, so procs must not be
        // null.
        for (Iterator i = procs.iterator(); i.hasNext();) {
            Node n = (Node) i.next();
            if (n instanceof AppNode) ((AppNode)n).deleteObject(scope,env);
        }
        return;
    }
}
