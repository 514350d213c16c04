package ncr.realgate.tools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * An HTTP peer on 127.0.0.1 in the place of the servlets that the programs post to. It keeps the
 * path and body of every POST (gzip undone, Windows-31J) and answers as the servlets do,
 * &lt;status&gt;0&lt;/status&gt;, or &lt;status&gt;1&lt;/status&gt; to a body that holds "BAD".
 */
public class HttpPeer implements HttpHandler {
    public final List posts = Collections.synchronizedList(new ArrayList());
    final HttpServer server;

    public HttpPeer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void handle(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        if ("gzip".equals(ex.getRequestHeaders().getFirst("Content-Encoding")))
            in = new GZIPInputStream(in);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int n; (n = in.read()) >= 0;)
            b.write(n);
        String body = b.toString("Windows-31J");
        posts.add(ex.getRequestURI().getPath() + " " + body);
        byte[] answer = ("<?xml version=\"1.0\" encoding=\"shift_JIS\"?>\r\n<DC><status>"
            + (body.indexOf("BAD") >= 0 ? 1 : 0) + "</status></DC>\r\n").getBytes("Windows-31J");
        ex.sendResponseHeaders(200, answer.length);
        ex.getResponseBody().write(answer);
        ex.close();
    }

    /** Waits up to 10 s until n posts have come. */
    public boolean await(int n) throws InterruptedException {
        for (int i = 0; i < 100 && posts.size() < n; i++)
            Thread.sleep(100);
        return posts.size() >= n;
    }

    /**
     * Writes a ServerTable whose enterprise server 127.0.0.1 has one Tomcat entry for each name,
     * all on this peer, with the path realgate/DataCapture.
     */
    public File writeServerTable(File file, String[] names) throws IOException {
        StringBuffer sb = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<ServerTable xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
            + " xsi:noNamespaceSchemaLocation=\"" + new File("src/main/conf/ServerTable.xsd").getAbsolutePath() + "\">\n"
            + "  <Enterprize name=\"node1\" serverid=\"S001\" ip=\"127.0.0.1\">\n");
        for (int i = 0; i < names.length; i++)
            sb.append("    <Tomcat name=\"" + names[i] + "\" port=\"" + getPort() + "\" dir=\"realgate/DataCapture\"/>\n");
        sb.append("  </Enterprize>\n</ServerTable>\n");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(sb.toString().getBytes("UTF-8"));
        out.close();
        return file;
    }

    public void stop() {
        server.stop(0);
    }
}
