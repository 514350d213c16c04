/*
 * Wrappers over the native library `PqGetbackJ`, loaded at class initialization, with the same
 * pattern as `LibAiwJ`. Each method clears `errno` and forwards to its native function.
 * `J_StartGB` and `J_EndGB` fill in the length arguments from the arrays themselves.
 */
package ncr.realgate.aiwj;

public class LibPqGetback {
    static {
        System.loadLibrary("PqGetbackJ");
    }

    private int     errno;

    public int getErrno() {
        return errno;
    }
    public void setErrno(int err) {
        errno = err;
    }

    public native int  J_JNI_InitGB(int aiw, short aiwNo, int[] state);
    public native int  J_JNI_StartGB(byte[] message, int message_len,long lastTime,
            long aplTime, long dummyTime, int[] state);
    public native int  J_JNI_EndGB(byte[] message, int message_len,
    		byte[] report, int reportLen, int[] state);
    public int J_InitGB(int svrId, short aiw, int[] stat) {
        setErrno(0);
        return J_JNI_InitGB(svrId, aiw, stat);
    }
    public int J_StartGB(byte[] message,long lastTime, long aplTime, long dummyTime,
                      int[] statuses) 
    {
        setErrno(0);
        // The whole array length is passed, so `message` must be sized exactly to the message, not
        // a larger buffer.
        return J_JNI_StartGB(message, message.length,lastTime, aplTime, dummyTime,statuses);
    }
    public int J_EndGB(byte[] message,byte[] report, int[] stat)
    {
        setErrno(0);
        // The native call receives the full capacity of `report` as its length.
        return J_JNI_EndGB(message, message.length,report,report.length,stat);
    }
} // END OF 'LibPqGetback' CLASS
