/*
 * Unchecked exception for class instantiation failures, holding a message and an optional cause.
 */
package ncr.realgate.platform.tool;

/**
 * クラスインスタンス化例外
 */
public class InstantiateException extends RuntimeException {
    public InstantiateException(String msg, Throwable org) {
        super(msg, org);
    }

    public InstantiateException(String msg) {
        super(msg);
    }
}
