/*
 * Builds names unique within the process from the thread ID, the current milliseconds and a
 * process-wide counter.
 */
package ncr.realgate.util;

/**
 * <p>スレッドごとのファイル名などに使う一意な名前を作ります。</p>
 */
public class UniqueName {
    private static int sequence;

    private UniqueName() {
    }

    /**
     * スレッドID、時刻(ミリ秒)、プロセス内の通番からなる名前を返します。
     */
    public static String newThreadName() {
        int seq;
        synchronized (UniqueName.class) {
            // Bumped under the class lock so two threads never share a number.
            seq = ++sequence;
        }
        return "T" + Thread.currentThread().getId() + "_" + System.currentTimeMillis() + "_" + seq;
    }
}
