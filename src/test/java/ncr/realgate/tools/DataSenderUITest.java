/*
 * Drives DataSenderUI's request code without a window. Private fields that the window would
 * normally build are set by reflection, and urlRequest is called directly. Most requests go to a
 * local HttpServer that records each request in received and answers with gzip-compressed UTF-8
 * text: a fixed word and the size of the request body. One test instead points the UI at the web
 * app from WebApp to post compressed TOD requests. Another saves the settings with a very long
 * request.
 */
package ncr.realgate.tools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.zip.GZIPOutputStream;

import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import junit.framework.TestCase;
import ncr.realgate.servlet.WebApp;
import ncr.realgate.util.Nibble;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Drives the request of DataSenderUI without its window: the fields that the window holds are set
 * in code. Compressed posts go to the web app; the rest to a local peer that answers gzip-encoded
 * text.
 */
public class DataSenderUITest extends TestCase {
    /**
     * The UI object is created without being shown; setUp fills the text fields it reads.
     */
    DataSenderUI ui = new DataSenderUI();
    HttpServer server;
    /**
     * Holds "method uri content-type hex-body" of the last request the peer got, or null if none
     * arrived since send cleared it.
     */
    String received;

    protected void setUp() throws Exception {
        // Port 0 gives a free port; setUp then puts that port in prt_txt.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                String ct = ex.getRequestHeaders().getFirst("Content-Type");
                InputStream in = ex.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                for (int b; (b = in.read()) >= 0;)
                    body.write(b);
                received = ex.getRequestMethod() + " " + ex.getRequestURI() + " " + ct + " "
                    + Nibble.toString(body.toByteArray());
                ByteArrayOutputStream gz = new ByteArrayOutputStream();
                GZIPOutputStream o = new GZIPOutputStream(gz);
                // The body size lets the tests check how many bytes were sent; for example, "0A1"
                // packed to bytes 0A 10 gives 2.
                o.write(("\u53d7\u4ed8 " + body.size()).getBytes("UTF-8"));
                o.close();
                ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
                ex.getResponseHeaders().set("Content-Encoding", "gzip");
                // The declared length is that of the compressed bytes, which are exactly what is
                // written next.
                ex.sendResponseHeaders(200, gz.size());
                ex.getResponseBody().write(gz.toByteArray());
                ex.close();
            }
        });
        server.start();
        set("adr_txt", new JTextField("127.0.0.1"));
        set("prt_txt", new JTextField(String.valueOf(server.getAddress().getPort())));
        set("apl_txt", new JTextField("realgate/tx/DataCapture"));
        set("req_txt", new JTextArea());
        set("rsp_txt", new JTextArea());
        set("cst_txt", new JTextField());
        set("enc_txt", new JTextField());
        set("tim_txt", new JTextField());
    }

    protected void tearDown() {
        server.stop(0);
    }

    /**
     * Works only on fields declared in DataSenderUI itself, by name; a misspelt name throws
     * NoSuchFieldException.
     */
    private void set(String name, Object value) throws Exception {
        Field f = DataSenderUI.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(ui, value);
    }

    private JTextComponent field(String name) throws Exception {
        Field f = DataSenderUI.class.getDeclaredField(name);
        f.setAccessible(true);
        return (JTextComponent) f.get(ui);
    }

    private String text(String name) throws Exception {
        return field(name).getText();
    }

    /**
     * Sets the three choices and the request text, clears received, and returns what the UI shows
     * as the answer. A request that never reaches the peer therefore leaves received null.
     */
    private String send(String method, String zip, String exchange, String request) throws Exception {
        set("reqType", method);
        set("zipType", zip);
        set("chgType", exchange);
        field("req_txt").setText(request);
        received = null;
        ui.urlRequest();
        return text("rsp_txt");
    }

    // The web app as web.xml joins it inflates the compressed TOD ahead of the servlet.
    public void testPostCompressedToWebApp() throws Exception {
        set("prt_txt", new JTextField(String.valueOf(new URL(WebApp.start()).getPort())));
        set("apl_txt", new JTextField("realgate/TODServlet"));
        // Fixes the business date, so both answers below carry 2026/12/01.
        WebApp.call("GET", "init/initialize?today=20261201", null);
        String tod = "<?xml version=\"1.0\" encoding=\"Shift_JIS\"?>\n<TOD><Transaction GUID=\"5330303100000193B4E1C2A000000002\""
            + " CorpID=\"1\" StoreID=\"102\" CCID=\"D102\" EntID=\"S001\"/><Request/></TOD>";
        String s = send("POST", "gzip", "none", tod);
        assertTrue(s, s.contains("<Date>2026/12/01</Date>"));
        // tim_txt shows the elapsed time, ending in "ms".
        assertTrue(text("tim_txt").endsWith("ms"));
        // A deflate-compressed post must be accepted as well as a gzip one.
        s = send("POST", "deflate", "none", tod);
        assertTrue(s, s.contains("<Date>2026/12/01</Date>"));
    }

    // GET sends the text as the query. Packed POST sends the hex digits as bytes (an odd count
    // gets a 0), and shows the answer as hex (pack2) or as a hex dump (pack3).
    public void testGetAndPackedRequests() throws Exception {
        // The GET has an empty body, so the peer answers with a size of 0.
        assertEquals("\u53d7\u4ed8 0", send("GET", "gzip", "none", "store=101&term=3"));
        // The text becomes the query string, with no content type and an empty body.
        assertEquals("GET /realgate/tx/DataCapture?store=101&term=3 null ", received);
        // Whitespace is dropped, and the odd digit count "0A1" is padded to "0A10": 2 bytes, so
        // the answer ends in 2. With pack2 that answer is shown as hex.
        String answer = send("POST", "none", "pack2", " 0A1\n");
        assertEquals("POST /realgate/tx/DataCapture application/x-armis-xml 0A10", received);
        assertEquals(Nibble.toString("\u53d7\u4ed8 2".getBytes("UTF-8")), answer);
        assertEquals("unpack", text("cst_txt"));
        answer = send("POST", "none", "pack3", "414243");
        assertEquals("POST /realgate/tx/DataCapture application/x-armis-xml 414243", received);
        assertTrue(answer, answer.startsWith("\u53d7\u4fe1DATA"));
        // These are the UTF-8 bytes of the answer word, a space and "3", the size of the 3 bytes
        // 41 42 43.
        assertTrue(answer, answer.indexOf("E5 8F 97 E4 BB 98 20 33") > 0);
        assertEquals("hex dump", text("cst_txt"));
    }

    // Closing the window saves the settings; a request too long for a preference value is left out.
    public void testSettingsSavedWithALongRequest() throws Exception {
        set("reqType", "POST");
        set("zipType", "gzip");
        set("chgType", "none");
        // The request is padded to 9000 characters, more than the 8192 that
        // java.util.prefs.Preferences allows for one value. Saving must not fail, and the other
        // settings must still be stored.
        field("req_txt").setText(String.format("%9000s", "<DC/>"));
        ui.saveSetting();
        assertEquals("gzip", ui.getPreferences().get("encoding", null));
    }

    public void testMissingAddressAndRefusedConnection() throws Exception {
        set("adr_txt", new JTextField(""));
        // With an empty address no request is made, and the answer text reports the URL instead.
        assertEquals("maybe illegal URL is set.", send("POST", "gzip", "none", "<DC/>"));
        assertNull(received);
        // Opens and closes a socket to obtain a port that is most likely closed, so the connection
        // is refused.
        ServerSocket s = new ServerSocket(0);
        int closed = s.getLocalPort();
        s.close();
        set("adr_txt", new JTextField("127.0.0.1"));
        set("prt_txt", new JTextField(String.valueOf(closed)));
        assertTrue(send("GET", "none", "none", "").startsWith("java.net.ConnectException"));
    }
}
