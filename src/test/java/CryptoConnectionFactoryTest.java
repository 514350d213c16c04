/*
 * Tests sockets from CryptoConnectionFactory against a plain loopback server socket that plays the
 * host. Each test connects a factory socket, writes through it, and then inspects what arrived on
 * the host side. The first two hand the checking to the ConnectionAcceptor fixture. The third
 * decodes the key string, the IV and the length-prefixed frame itself with AES/CBC, and answers in
 * encrypted form.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import junit.framework.TestCase;
import ncr.realgate.util.CryptoConnectionFactory;

public class CryptoConnectionFactoryTest extends TestCase {
    ServerSocket ssock;
    boolean debug;

    protected void setUp() throws Exception {
        // Port 0 picks a free port; with backlog 1 on loopback only, the client's connection waits
        // in the queue until a test accepts it.
        ssock = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
    }

    protected void tearDown() throws Exception {
        ssock.close();
    }

    private Socket connect() throws Exception {
        // The three numbers end up in the key string; the socket is created unconnected and
        // connected here with a five-second timeout.
        Socket s = CryptoConnectionFactory.newSocket(12, 3, 45);
        s.connect(ssock.getLocalSocketAddress(), 5000);
        return s;
    }

    // key string (16) + IV (16) + one frame: 4-byte length and one AES block for a short message
    public void testKeyIvAndOneFrameAreSent() throws Exception {
        Socket s = connect();
        OutputStream os = s.getOutputStream();
        os.write("hello".getBytes());
        os.flush();
        // The connection is closed before the host accepts; the acceptor still reads the bytes
        // queued on it.
        s.close();
        new ConnectionAcceptor(this).proc();
    }

    // The input stream may be taken before anything is written; the frame is still encrypted.
    public void testInputStreamTakenFirstAndOutputClosed() throws Exception {
        Socket s = connect();
        s.getInputStream();
        OutputStream os = s.getOutputStream();
        os.write("hello".getBytes());
        os.close();
        new ConnectionAcceptor(this).proc();
    }

    // The host derives the key from the key string, decrypts the frame and answers with the same
    // key and IV; the client reads the answer in plain text.
    public void testHostDecryptsAndAnswers() throws Exception {
        Socket s = connect();
        OutputStream os = s.getOutputStream();
        os.write("0012 003 0045 AUTH".getBytes("US-ASCII"));
        os.flush();

        Socket host = ssock.accept();
        DataInputStream in = new DataInputStream(host.getInputStream());
        byte[] ukey = new byte[16];
        byte[] iv = new byte[16];
        in.readFully(ukey);
        in.readFully(iv);
        // A fixed prefix, then the three numbers given in connect, each padded to four digits.
        assertEquals("NCR:001200030045", new String(ukey, "US-ASCII"));
        byte[] len = new byte[4];
        in.readFully(len);
        // The length is little-endian, low byte first; the two top bytes must be zero, so a frame
        // stays under 65536 bytes.
        byte[] data = new byte[(len[0] & 0xff) | (len[1] & 0xff) << 8];
        assertEquals(0, len[2] | len[3]);
        in.readFully(data);

        byte[] k = new byte[16];
        // Each key-string byte is XORed with a mask falling by 0x10: 0xf0 for byte 0, 0xe0 for
        // byte 1, down to 0x00 for byte 15.
        for (int i = 0, x = 0xf0; i < 16; i++, x -= 0x10)
            k[i] = (byte) (ukey[i] ^ x);
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(k);
        // The first 16 of the 20 SHA-1 bytes make an AES-128 key.
        SecretKeySpec key = new SecretKeySpec(digest, 0, 16, "AES");
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
        assertEquals("0012 003 0045 AUTH", new String(c.doFinal(data), "US-ASCII"));

        c.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
        // The answer is raw ciphertext with no length prefix, so the client stream must decrypt it
        // with the same key and IV.
        host.getOutputStream().write(c.doFinal("OK 0045".getBytes("US-ASCII")));
        host.close();
        InputStream is = s.getInputStream();
        byte[] answer = new byte[64];
        int n = 0;
        // Reads until end of stream, which the host's close brings about.
        for (int r; (r = is.read(answer, n, answer.length - n)) > 0;)
            n += r;
        assertEquals("OK 0045", new String(answer, 0, n, "US-ASCII"));
        s.close();
    }
}
