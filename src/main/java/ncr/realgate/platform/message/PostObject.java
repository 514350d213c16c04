package ncr.realgate.platform.message;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;

public class PostObject extends PostLog {
    Object recved;

    public PostObject() {}

    public static PostObject newInstance(String host, int port, String file) {
        String url = "http://" + host + ":" + port + file;
        try {
            return new PostObject(url);
        } catch (MalformedURLException e) {
            IllegalArgumentException ia = new IllegalArgumentException("bad destination: host=" + host + ", port=" + port + ", path=" + file);
            ia.initCause(e);
            throw ia;
        }
    }
    private PostObject(String initUrl) throws MalformedURLException {
        super(initUrl);
    }
    /**
     * This sets up HttpConnection before getting Writer to post strings.
     */
    protected void setupRequestProperties(HttpURLConnection conn) {
        conn.setRequestProperty("Cache-Control", "no-cache");
        conn.setRequestProperty("Content-Encoding", "gzip");
        conn.setRequestProperty("Content-Type", "x-application/x-java");
        conn.setRequestProperty("Accept", "*/*");
        conn.setRequestProperty("Accept-Encoding", "gzip");
    }
    public Object post(final Object obj) throws java.io.IOException {
        if(!(obj instanceof Serializable))
            throw new IllegalArgumentException(obj + " is not Serializable");
        recved = null;
        send(
new Log() {
    public void put(OutputStream os) throws java.io.IOException {
        ObjectOutputStream oos = new ObjectOutputStream(os);
        oos.writeObject(obj);
        oos.close();
    }
}
        );
return recved;
    }

    /**
     * After final end of response has come, this method stores
     * the received object: a deserialized object of the JDK's or the project's classes for a
     * content type of x-application/x-java, otherwise the response as a string.
     *
     * @return always null, the result is kept in recved.
     */
    protected String resultBytesToString(HttpURLConnection conn, ByteArrayOutputStream abo) throws IOException {
        if (!"x-application/x-java".equals(conn.getContentType())) {
            recved = super.resultBytesToString(conn, abo);
        } else {
            ObjectInputStream oin = null;
            try {
                oin = new ObjectInputStream(new ByteArrayInputStream(abo.toByteArray()));
                // Only the JDK's own classes and the project's are made from the response.
                oin.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.**;ncr.realgate.**;!*"));
                try {
                    recved = oin.readObject();
                } catch (ClassNotFoundException e) {
                    IOException x = new java.io.IOException("unknown recved object");
                    x.initCause(e);
                    throw x;
                }
            }
            finally {
                if (oin != null)
                    try {
                        oin.close();
                    } catch (IOException e) {}
            }
        }
        return null;
    }
}
