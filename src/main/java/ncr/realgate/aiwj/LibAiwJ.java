/*
 * Java wrappers over native functions in the library `AiwJ`, which is loaded when the class is
 * initialized. Each public `J_` method resets `errno` to 0 and then forwards to its native
 * counterpart, returning that result unchanged. Java arrays are passed by reference, so the native
 * side can write results back into the `int[]` and `byte[]` arguments.
 */
package ncr.realgate.aiwj;

public class LibAiwJ {
    static {
        // If the library cannot be found, class initialization fails with `UnsatisfiedLinkError`.
        System.loadLibrary("AiwJ");
    }

    /**
     * Per-instance status. The wrappers clear it before each native call, so a value read
     * afterwards was set no earlier than the latest call.
     */
    private int     errno;

    public int getErrno() {
        return errno;
    }
    public void setErrno(int err) {
        errno = err;
    }

    public native int  J_JNI_InitApl(int count, String[] arg, int[] stat);

    public native int  J_JNI_StartApl(int[] stat);
    
    public native int  J_JNI_GetMessageApl(int[] wait, byte[] msg,
        int[] length, int[] stat);
    public native int  J_JNI_EndMessageApl(int logstatus, int[] stat);
    public native int  J_JNI_EndMessageAplJ(int logstatus, int[] stat, byte[] message, int message_len);

    public native int  J_JNI_SendMessageApl(int wait, byte[] msg, int[] length,
        int[] stat);

    public native int  J_JNI_GetWorkMsgKeyApl ();

    public int J_InitApl(String[] arg, int[] stat) {
        setErrno(0);
        // The count comes from `arg.length`, so it always matches the array; a null `arg` throws
        // before the native call.
        return J_JNI_InitApl(arg.length, arg, stat);
    }
    
    public int J_StartApl(int[] stat) {
        setErrno(0);
        return J_JNI_StartApl(stat);
    }
    
    public int J_GetMessageApl(int[] wait, byte[] msg, int[] length, int[] stat) {
        setErrno(0);
        return J_JNI_GetMessageApl(wait, msg, length, stat);
    }
    
    public int J_EndMessageApl(int logstatus, int[] stat) {
        setErrno(0);
        return J_JNI_EndMessageApl(logstatus, stat);
    }

    public int J_EndMessageAplJ(int logstatus, int[] stat, byte[] message, int message_len) {
        setErrno(0);
        return J_JNI_EndMessageAplJ(logstatus, stat, message, message_len);
    }

    public int J_SendMessageApl(int wait, byte[] msg, int[] length,
        int[] stat) {
        setErrno(0);
        return J_JNI_SendMessageApl(wait, msg, length, stat);
    }

    public int J_GetWorkMsgKeyApl() {
        setErrno(0);
        return J_JNI_GetWorkMsgKeyApl();
    }

} // END OF 'LibAiwJ' CLASS
