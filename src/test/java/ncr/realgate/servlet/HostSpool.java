package ncr.realgate.servlet;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import ncr.realgate.util.Nibble;

/**
 * The spool folder of the host link stand-in (stubs/native), where a test places the host's
 * answer for a request ("store-term-tx.ans") and reads what was sent ("store-term-tx.req").
 * Also starts the business day of the web app.
 */
public class HostSpool {
    static final File DIR = new File(System.getProperty("hstmsg.spool", "target/hostspool"));

    /** Starts the business day, removes what an earlier run left for the names, places the answers. */
    public static void prepare(String[] names, String[] answers) throws Exception {
        WebApp.call("GET", "init/initialize?today=" + new SimpleDateFormat("yyyyMMdd").format(new Date()), null);
        DIR.mkdirs();
        for (int i = 0; i < names.length; i++) {
            new File(DIR, names[i] + ".ans").delete();
            new File(DIR, names[i] + ".req").delete();
            if (answers[i] != null) {
                FileOutputStream o = new FileOutputStream(new File(DIR, names[i] + ".ans"));
                o.write(Nibble.toBytes(answers[i]));
                o.close();
            }
        }
    }

    /** @return what was sent to the host for the name, in hex */
    public static String request(String name) throws Exception {
        return Nibble.toString(Files.readAllBytes(new File(DIR, name + ".req").toPath()));
    }
}
