/*
 * Boots the web app from src/main/webapp in Jetty, once per JVM, and lets tests send HTTP requests
 * to it. The first call to start builds and starts the server and keeps its base URL in a static
 * field; later calls return that URL. Each call goes through start, so whichever test runs first
 * does the boot.
 */
package ncr.realgate.servlet;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.eclipse.jetty.plus.webapp.EnvConfiguration;
import org.eclipse.jetty.plus.webapp.PlusConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.JettyWebXmlConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.webapp.WebInfConfiguration;
import org.eclipse.jetty.webapp.WebXmlConfiguration;

/**
 * The web app as src/main/webapp joins it, in an in-process Jetty on a free port of 127.0.0.1,
 * on an in-memory database made from the shipped SQL. Started once for all tests.
 */
public class WebApp {
    /**
     * Null until the server has started, and never reset, so the server is started at most once.
     */
    private static String base;

    public static synchronized String start() throws Exception {
        if (base == null) {
            // In H2, DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its last
            // connection closes, and INIT runs the schema script and then the data script. The
            // escaped semicolon separates the two scripts inside the URL.
            System.setProperty("realgate.jdbc", "jdbc:orah2:mem:webapp;MODE=Oracle;DB_CLOSE_DELAY=-1;"
                + "INIT=RUNSCRIPT FROM 'src/main/conf/db/schema.sql'\\;RUNSCRIPT FROM 'src/main/conf/db/data.sql'");
            Server server = new Server(new java.net.InetSocketAddress("127.0.0.1", 0));
            WebAppContext wac = new WebAppContext("src/main/webapp", "/realgate");
            // Classes are taken from the test class path ahead of the web app's own.
            wac.setParentLoaderPriority(true);
            wac.setConfigurations(new Configuration[] {new WebInfConfiguration(), new WebXmlConfiguration(),
                new EnvConfiguration(), new PlusConfiguration(),
                new org.eclipse.jetty.annotations.AnnotationConfiguration(), new JettyWebXmlConfiguration()});
            // A web app that fails to start makes server.start throw, so the tests stop there
            // instead of getting error answers later.
            wac.setThrowUnavailableOnStartupException(true);
            server.setHandler(wac);
            server.start();
            base = "http://127.0.0.1:" + server.getURI().getPort() + "/realgate/";
        }
        return base;
    }

    /**
     * @return the HTTP status and the body of the answer, as "status body"
     */
    public static String call(String method, String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection)new URL(start() + path).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            OutputStream o = c.getOutputStream();
            o.write(body.getBytes("Windows-31J"));
            o.close();
        }
        // For status 400 and above the body comes from the error stream, which can be null; the
        // loop then reads nothing.
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int n; in != null && (n = in.read()) >= 0;)
            b.write(n);
        // For example, a TOD answer comes back as "200 <?xml ...".
        return c.getResponseCode() + " " + b.toString("Windows-31J");
    }
}
