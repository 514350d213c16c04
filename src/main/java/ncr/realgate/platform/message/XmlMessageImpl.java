/*
 * Builds the XML document of a message and the stream it is sent from. The server ID's suffix
 * after the underscore picks a root element from a shared map; the constructor checks that suffix.
 * getRowDocument wraps the message data in an XML declaration, a Transaction element of header
 * fields and a closing tag, unless the data already begins with an XML declaration. getInputStream
 * and getRequestText rebuild that document on every call, and getInteraction configures the shared
 * WSAL interaction from static settings.
 */
package ncr.realgate.platform.message;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import ncr.realgate.util.Guid;

class XmlMessageImpl extends MessageImpl implements XmlMessage {

    /**
     * Maps a server ID suffix to the document's root element. It is synchronized because
     * XmlMessageUtil.registerWsal can add entries while messages are being built.
     */
    static final Map rootElements = Collections.synchronizedMap(new HashMap());
    static {
        rootElements.put("DC", "DC");
        rootElements.put("EJ", "EJ");
        rootElements.put("CA", "Authorization");
    }

    private String sysid;
    private Calendar cal;
    
    protected XmlMessageImpl(int initType, String initServerID) {
        super(initType, initServerID);

        // When the ID has no underscore, indexOf gives -1 and the whole ID is looked up. For
        // example, S1_CA gives CA and the root Authorization.
        int n = initServerID.indexOf('_');
        String root = (String)rootElements.get(initServerID.substring(n + 1));
        if (root == null)
            throw new IllegalArgumentException("Bad ServerID (" + initServerID + "), must one of DC, EJ, CA");
    }

    protected MessageSend.Interaction getInteraction() {
        InteractionWsalImpl inter = InteractionWsalImpl.getInstance();
        inter.setCharacterStreamUsable(isCharacterStreamUsable());
        if (getCharacterEncoding() != null)
            inter.setCharacterEncoding(getCharacterEncoding());
        return inter;
    }

    /**
     * Stores new SysID to be assin correct transaction.
     */
    public void setSysID(String id) {
        this.sysid = id;
    }

    /**
     * Get the current SysID.
     */
    public String getSysID() {
        return this.sysid;
    }

    /**
     * Set business date used as timestamp of the message.
     */
    public void setBusinessDate(Calendar bizDate) {
        this.cal = bizDate;
    }

    /**
     * Get business timestamp of the message as a date value.
     *
     * @return calendar indicating date built from a data value of timestamp.
     */
    public Calendar getBusinessDate() {
        return this.cal;
    }

    /**
     * Reads the whole document through getInputStream. An IOException only trips the assertion,
     * and the bytes are decoded with the platform default charset.
     */
    public String getRequestText() {
        ByteArrayOutputStream ba = new ByteArrayOutputStream();
        try {
            byte[] buff = new byte[4000];
            InputStream is = getInputStream();
            int len;
            while ((len = is.read(buff)) >= 0) {
                ba.write(buff, 0, len);
            }
            ba.flush();
            is.close();
            
        } catch (IOException e) {
            assert false;
        }
        return new String(ba.toByteArray());
    }

    /**
     * 
     * @return binary data as a row XML document.
     */
    public byte[] getRowDocument() throws java.io.IOException {
        byte[] b = getData();
        // Data already starting with <?xml is taken as a complete document and is returned
        // unchanged.
        if (b.length > 5 && b[0] == '<' && b[1] == '?' && b[2] == 'x' && b[3] == 'm' && b[4] == 'l')
            return b;
        else {
            ByteArrayOutputStream bo = new ByteArrayOutputStream(b.length + 500);
            PrintWriter p = new PrintWriter(bo);
            p.println("<?xml version=\"1.0\" encoding=\"shift_JIS\"?>");
            int n = this.serverID.indexOf('_');
            String rootElement = (String)rootElements.get(this.serverID.substring(n + 1));
            assert rootElement != null;
            p.print('<'); p.print(rootElement); p.println('>');
            p.print("<Transaction GUID=\""); p.print(Guid.toString(Guid.create(this.sysid)));
            p.print("\" CorpID=\""); p.print(getCorporateID());
            p.print("\" StoreID=\""); p.print(getStoreID());
            p.print("\" TermID=\""); p.print(getTerminalID());
            p.print("\" TxID=\""); p.print(getTransactionID());
            p.print("\" GQ=\""); p.print(getGQ());
            p.print("\" TQ=\""); p.print(getTQ());
            p.print("\" CCID=\""); p.print(getCcpID());
            p.print("\" TxType=\""); p.print(getTxType());
            Date dt = new Date();
            // Date and Time come from the current clock, and the +09:00 offset is fixed text.
            // BusinessDate comes from the calendar, which setBusinessDate must have set
            // beforehand.
            SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss+09:00");
            p.print("\" Date=\""); p.print(sd.format(dt));
            sd = new SimpleDateFormat("HHmmss");
            p.print("\" Time=\""); p.print(sd.format(dt));
            dt.setTime(this.cal.getTimeInMillis());
            sd = new SimpleDateFormat("yyyyMMdd");
            p.print("\" BusinessDate=\""); p.print(sd.format(dt));
            p.println("\"/>");

            // The writer is flushed first so the header bytes are in the buffer before the raw
            // data and the closing tag are written straight to it.
            p.flush();
            bo.write(b);
            bo.write('<'); bo.write('/'); bo.write(rootElement.getBytes()); bo.write('>');
            bo.flush();
            return bo.toByteArray();
        }
    }

    /**
     * Get InputStream for request of the message.
     *
     * @return stream of sending data.
     */
    public InputStream getInputStream() throws IOException {
        return (new ByteArrayInputStream(getRowDocument()));
    }

    /**
     * These static settings are shared by all instances and are read by getInteraction.
     */
    static boolean characterStreamUsable = false;
    public static void setCharacterStreamUsable(boolean newVal) {
        characterStreamUsable = newVal;
    }

    public boolean isCharacterStreamUsable() {
        return(characterStreamUsable);
    }

    static String encoding;
    public static void setCharacterEncoding(String newVal) {
        encoding = newVal;
    }

    public String getCharacterEncoding() {
        return(encoding);
    }
}
