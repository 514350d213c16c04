package ncr.realgate.platform.message;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import ncr.realgate.platform.aiwlog.AiwLog;

/**
 * This is a HTTP client only.
 * <p>Constructs PostLog and send text to the server
 * specifiled by URL.
 * A request header of POST command contains elements,
 * <ul>
 *     <li>Cache-Control: no-cache</li>
 *     <li>Content-Encoding: gzip</li>
 *     <li>Content-Language: ja</li>
 *     <li>Content-Type: text/xml; Windows-31J</li>
 *     <li>Accept: *&#47;*</li>
 *     <li>Accept-Encoding: gzip</li>
 * </ul>
 */
public class PostLog {

    /**
     * A interface of itarator to get/pop log items from out side.
     */
    public static interface Log {
        public void put(OutputStream os) throws IOException;
    }

    private class LogReader implements Log {
        private Reader xml;

        private void setReader(Reader reader) {
            this.xml = reader;
        }
        private char[] cbuff = new char[LEN_CHARBUFF];

        public void put(OutputStream os) throws java.io.IOException {
            assert xml != null;
            Writer wtr = new OutputStreamWriter(os, DEF_CHARENC);
            int len;
            while ((len = xml.read(cbuff)) >= 0) {
                wtr.write(cbuff, 0, len);
            }
            wtr.flush();
            xml = null;
        }
    }
    private class LogStream implements Log {
        private java.io.InputStream xml;

        private void setStream(InputStream stream) {
            this.xml = stream;
        }
        private byte[] buff = new byte[LEN_BYTEBUFF];

        public void put(OutputStream os) throws java.io.IOException {
            assert xml != null;
            int len;
            while ((len = xml.read(buff)) >= 0) {
                os.write(buff, 0, len);
            }
            os.flush();
            xml = null;
        }
    }
    private class LogAiw implements Log {
        private AiwLog.AiwStat aiwStat;

        private void setAiw(AiwLog.AiwStat aiw) {
            this.aiwStat = aiw;
        }

        public void put(OutputStream os) throws java.io.IOException {
            assert aiwStat != null;
            Writer wtr = new OutputStreamWriter(os, DEF_CHARENC);
            wtr.write("<?xml version=\"1.0\" encoding=\"shift_jis\"?>\n");
            aiwStat.getData().toXml(wtr);
            wtr.flush();
            aiwStat = null;
        }
    }

    // first two bytes of the gzip magic number
    static final int GZIP_LOW = 0x001f;
    static final int GZIP_HIGH = 0x008b;
    public static final String DEF_CHARENC = "Windows-31J";

    private static final int LEN_BYTEBUFF = 4000;
    private static final int LEN_CHARBUFF = LEN_BYTEBUFF / 2;

    private PostLog.LogReader logReader = null;
    private PostLog.LogStream logStream = null;
    private PostLog.LogAiw logAiw = null;

    private URL url;
    private String urlString;
    private int timeoutValue;
    private volatile Thread currentConnection;
    private Thread monitor;
    private volatile boolean monitorIsRequired;

    public PostLog() {
    }

    /*
     * Post log to url string via internet.
     * @param initUrl url of destination.
     */
    public PostLog(String initUrl) throws MalformedURLException {
        this.urlString = initUrl;

        this.url = new URL(initUrl);
    }

    /**
     * Destroy deamon thread with timeout monituring.
     */
    public void destroy() {
        if (monitor != null) {
            monitorIsRequired = false; // off signal
            monitor.interrupt();
            monitor = null;
        }
    }

    /**
     * Destroy deamon thread with timeout monituring.
     */
    protected void finalize() {
        destroy();
    }
    /**
     * Set timeout value of post indicated in millisecond.
     *
     * @param newValue timeout value in millisecond
     */
    public void setTimeout(int newValue) {
        this.timeoutValue = newValue;
        if (newValue <= 0) {
            destroy();
        }
        else if(monitor == null) {
            this.monitorIsRequired = true;
            monitor = new Thread(new Monitor(), "PostMonitor");
            monitor.setDaemon(true);
            monitor.start();
        }
    }

    /**
     * Get timeout value of post indicated in millisecond.
     * @return timeout value in millisecond
     */
    public int getTimeout() {
        return this.timeoutValue;
    }

    /**
     * Get url string used for address to post.
     * Underlying url is converted to the url string.
     *
     * @return url string of post destination.
     */
    public String getUrlString() {
        assert urlString != null : "url string";
        return urlString;
    }

    /**
     * Set to url string for address of post destination.
     *
     * @param newUrl new URL string
     */
    public void setUrlString(String newUrl) {
        assert newUrl != null;
        this.urlString = newUrl;
        try {
            url = new URL(newUrl);
        } catch (MalformedURLException e) {
            IllegalArgumentException ia =
                new IllegalArgumentException("'" + newUrl + "' is bad url");
            ia.initCause(e);
            throw ia;
        }
    }

    /**
     * Post text itarated by reader to url.
     *
     * @param xml reader of text to post (data.)
     * @return recieved response
     */
    public String send(Reader xml) throws IOException {
        if(logReader == null)
            logReader = new LogReader();
        logReader.setReader(xml);
        return send(logReader);
    }

    /**
     * Post bytes read from the stream to url.
     *
     * @param xml stream of text to post (data.)
     * @return recieved response
     */
    public String send(InputStream xml) throws IOException {
        if(logStream == null)
            logStream = new LogStream();
        logStream.setStream(xml);
        return send(logStream);
    }

    /**
     * Post the data of the AiwStat formatted as XML.
     *
     * @param aiwStat statistics to post
     * @return recieved response
     */
    public String send(AiwLog.AiwStat aiwStat) throws IOException {
        if(logAiw == null)
            logAiw = new LogAiw();
        logAiw.setAiw(aiwStat);
        return send(logAiw);
    }
    /**
     * Post text komposite with Log interface to url.
     *
     * @param log log to post
     * @return recieved response
     */
    protected String send(Log log) throws IOException {
        assert url != null : "URL is not defined";
        HttpURLConnection conn = (HttpURLConnection)url.openConnection();
        if (this.timeoutValue > 0) {
            synchronized (this) {
                currentConnection = Thread.currentThread();
                notify();
            }
        }
        try {
            conn.setRequestMethod("POST");
            setupRequestProperties(conn);
            conn.setDoOutput(true);
            HttpURLConnection.setFollowRedirects(true);
            OutputStream out = conn.getOutputStream();
            GZIPOutputStream zo = new GZIPOutputStream(out);
            try {
                log.put(zo);
            } finally {
                zo.close();
            }
            if(conn.getResponseCode() != 200)
                return resultFromErrorCode(conn.getResponseCode());
            return recvResponse(conn);
        }
        catch(IOException e) {
            try {
                conn.disconnect();
            }
            catch(Exception ex) {
            }
            throw e;
        }
        finally {
            if (this.timeoutValue > 0) { // clear current connection if exists
                synchronized (this) {
                    currentConnection = null;
                }
                Thread m = monitor;
                if (m != null)
                    m.interrupt(); // wakeup from monitor, continue to wait
            }
        }
    }

    /**
     * Result returned when the server answered with a status other than 200.
     */
    protected String resultFromErrorCode(int code) {
        return "";
    }

    /**
     * This sets up HttpConnection before getting Writer to post strings.
     */
    protected void setupRequestProperties(HttpURLConnection conn) {
        conn.setRequestProperty("Cache-Control", "no-cache");
        conn.setRequestProperty("Content-Encoding", "gzip");
        conn.setRequestProperty("Content-Language", "ja");
        conn.setRequestProperty("Content-Type", "text/xml; " + DEF_CHARENC);
        conn.setRequestProperty("Accept", "*/*");
        conn.setRequestProperty("Accept-Encoding", "gzip");
    }
    /**
     * This method is invoke after poster has completed its response.
     */
    private String recvResponse(HttpURLConnection conn) throws java.io.IOException {
        InputStream in = conn.getInputStream();
        try {
        int firstByte;
        int secondByte;
        firstByte = in.read();
        if(firstByte < 0) return(""); // accept this as an valid response with nothing
        secondByte = in.read();
        if(secondByte < 0) {
            StringBuffer sb = new StringBuffer().append((char)firstByte);
            return sb.toString();
        }

        ByteArrayOutputStream abo = new ByteArrayOutputStream(LEN_BYTEBUFF);
        if(firstByte != GZIP_LOW || secondByte != GZIP_HIGH) {
            abo.write(firstByte);
            abo.write(secondByte);
        } else {
            in = new GZIPInputStream(
            new FilterInputStream(in) { // replays the two header bytes already read
                int curr = 0;
                public int read() throws IOException {
                    if(curr == 0) {
                        ++curr;
                        return(PostLog.GZIP_LOW);
                    }
                    if(curr == 1) {
                        ++curr;
                        return(PostLog.GZIP_HIGH);
                    }
                    return super.read();
                }
                public int read(byte[] b) throws IOException {
                    return read(b,0,b.length);
                }
                public int read(byte[] b, int off, int len) throws IOException {
                    if(len <= 0) return(0);
                    if(curr == 0) {
                        ++curr; b[0] = (byte)PostLog.GZIP_LOW;
                        if(len < 2) return(1); ++curr; b[1] = (byte)PostLog.GZIP_HIGH;
                        return(2);
                    }
                    if(curr == 1) {
                        ++curr; b[0] = (byte)PostLog.GZIP_HIGH;
                        return(1);
                    }
                    return(super.read(b,off,len));
                }
            }
            );
        }
        int len;
        while ((len = in.read(resultBuff)) >= 0) {
            abo.write(resultBuff, 0, len);
        }
        return resultBytesToString(conn, abo);
        } finally {
            in.close();
        }
    }
    private byte[] resultBuff = new byte[LEN_BYTEBUFF];

    /**
     * After final end of response has come, this method is invoke
     * to return actual returning object.
     * This default impleemetation will return a string, use toString()
     * and decode with the platform default charset.
     *
     * @return result after final end of response was recieved.
     */
    protected String resultBytesToString(HttpURLConnection conn, ByteArrayOutputStream abo) throws IOException {
        return abo.toString();
    }

    private class Monitor implements Runnable {
        public void run() {
            for ( ; ; ) {
                // wait for not null;
                synchronized (PostLog.this) {
                    while (currentConnection == null){
                        try {
                            PostLog.this.wait();
                        } catch (InterruptedException e) {
                             if (monitorIsRequired)
                                 continue;
                             else
                                 return; // force termination
                        }
                    }
                }
// check before sleep
                if(! monitorIsRequired)
                    return;
// sleep for timeout specified
                try {
                    Thread.sleep(timeoutValue);
                    synchronized (PostLog.this) {
                        if (currentConnection != null)
                            currentConnection.interrupt();
                    }
                }
                catch(InterruptedException e) {
// wakeup by signal
                    if(monitorIsRequired)
                        continue;
                    else
                        return;
                }
// wakeup by postlog, goto begining of loop
            }
        }
    }
}
