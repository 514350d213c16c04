/*
 * Runs on its own thread. It accepts one connection on the test's server socket, reads the stream
 * until it ends, and asserts that exactly 52 bytes arrived in total. When the test's debug flag is
 * set, it prints each chunk size and each byte in hex. Any exception, including a failed
 * assertion, stops at run and goes no further.
 */
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

import junit.framework.Assert;

class ConnectionAcceptor implements Runnable {
    private final CryptoConnectionFactoryTest outer;

    ConnectionAcceptor(CryptoConnectionFactoryTest outer) throws IOException {
        this.outer = outer;
    }

    public void run() {
        try {
            proc();
        }
        catch (Exception e) {
            // errors in the acceptor thread are ignored
        }
    
    }
    void proc() throws Exception {
        Socket s = outer.ssock.accept();
        try {
        InputStream ins = s.getInputStream();
        byte[] buff = new byte[128];
        int len = 0;
        int read;
        // The loop ends when read returns -1 at end of stream; the buffer is not empty, so read
        // never returns 0 here.
        while ((read=ins.read(buff)) > 0){
            if (outer.debug) System.out.println("read:"+read);
            len += read;
            if (outer.debug) {
                for (int i=0; i<read; ++i) {
                    System.out.println(i+":"+Integer.toHexString(buff[i]));
                }
            }
        }
        if (outer.debug) System.out.println("ex read:"+read);
        if (outer.debug) System.out.flush();
        Assert.assertEquals(52, len);
        } finally {
            s.close();
        }
    }
}
