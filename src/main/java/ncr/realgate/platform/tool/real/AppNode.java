/*
 * Declares hooks for nodes that need work when the application starts and exits, plus an
 * object-deletion scope. ExecuteHelper calls forStart, forExit and deleteObject on every AppNode
 * found in a node list.
 */
package ncr.realgate.platform.tool.real;

import java.util.Map;

/**
* ノード実装はこのインターフェースを起動することによって、
* アプリ起動時・終了時に独自の処理を指定することができる。
*/
public interface AppNode extends Node {
    /**
     * Scope codes returned by getScope and passed as kind to deleteObject; the global scope sits
     * apart at 10.
     */
    public static final int SCOPE_OBJECT = 0;
    public static final int SCOPE_PROCEDURE = 1;
    public static final int SCOPE_APP = 2;
    public static final int SCOPE_GLOBAL = 10;

    /**
    * アプリ起動時に呼ばれる。
    */
    public Object forStart(Map environment) throws Exception;

    /**
    * アプリ終了時に呼ばれる。
    */
    public Object forExit(Map environment) throws Exception;

    /**
     * オブジェクト削除が何の範囲で行われるかを規定する
     */
    public int getScope();

    /**
     * オブジェクト格納範囲とフェーズを受け取り適切な時期なら削除する
     *
     */
    public void deleteObject (int kind, Map environment);
}
