/*
 * Base for converting an AIW log record into two forms. The first is an RSF binary response: a
 * 224-byte header copied from the record, then a data body, with the header's offset and length
 * fields patched. The second is an XML document: a `Transaction` element built from header fields,
 * followed by a data element. Subclasses must name the top element and may override the header,
 * data, time and attribute hooks.
 */
package ncr.realgate.aiwj;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Writer;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Date;

import ncr.realgate.platform.aiwlog.AiwLog;
import ncr.realgate.platform.context.ApplicationContextImpl;
import ncr.realgate.platform.context.CaAppContextImpl;
import ncr.realgate.util.Guid;
import ncr.realgate.util.Nibble;

public abstract class RsfReformat {
    /**
     * Element name for the default XML data part; `setTagName` ignores null and empty names, so it
     * is never empty.
     */
    private String tagName = new String("Data");

    protected abstract String getTopElementName();

    public void setTagName(String name) {
        if (name != null && name.length() != 0) {
            tagName = name;
        }
    }
    public String getTagName() {
        return tagName;
    }
    public void toRsf(ByteArrayOutputStream resp,byte[] aiw, ApplicationContextImpl ctx) throws IOException {
        // The header is captured first, then `out` is reset and reused for the body; the body size
        // is known only afterwards, so offset and length are patched last. Example: a 100-byte
        // body gives offset 224 and length 100, and `resp` receives 324 bytes. If `rsfHeader`
        // writes fewer than 224 bytes, the write to `resp` throws `IndexOutOfBoundsException`.
        ByteArrayOutputStream out = new ByteArrayOutputStream(224);
        rsfHeader(out,aiw, ctx);
        byte[] header = out.toByteArray(); out.reset();
        rsfData(out,aiw, ctx);
        RsfReformatHelper.setSvr_offset(header,224);
        RsfReformatHelper.setSvr_length(header,out.size());
        resp.write(header,0,224);
        out.writeTo(resp);
    }
    protected void rsfHeader(ByteArrayOutputStream resp,byte[] aiw, ApplicationContextImpl ctx) throws IOException {
        byte[] header = new byte[224];
        // `aiw` must hold at least 224 bytes, otherwise `arraycopy` throws.
        System.arraycopy(aiw,0,header,0,header.length);
        RsfReformatHelper.setDst_svr_id(header,Nibble.toIntFromLS(aiw,52));
        header[54] = 1;
        resp.write(header,0,224);
    }
    protected void rsfData(ByteArrayOutputStream resp, byte[] aiw, ApplicationContextImpl ctx) throws IOException {
        // `ctx` must be a `CaAppContextImpl`; the response data is converted to bytes with
        // `Nibble.toBytes`.
        byte[] data = Nibble.toBytes(((CaAppContextImpl)ctx).getResponse().getData());
        resp.write(data,0,data.length);
    }
    public void toXml(Writer wtr, byte[] aiw) throws IOException {
        if (wtr == null) {
            throw new NullPointerException();
        }

        // The declaration does not set the `Writer`'s encoding; the caller must supply a Shift_JIS
        // writer for it to be accurate.
        wtr.write("<?xml version=\"1.0\" encoding=\"shift_jis\"?>\n");
        wtr.write("<" + getTopElementName() + ">");
        xmlHeader(wtr,aiw);
        xmlData(wtr,aiw);
        wtr.write("</" + getTopElementName() + ">");
    }
    protected void xmlData(Writer wtr,byte[] data) throws IOException {
        wtr.write(" <" + getTagName() + ">");
        wtr.write(Nibble.toString(data, AiwLog.PlatformHeader.getOffset(data), AiwLog.PlatformHeader.getLength(data)));
        wtr.write("</" + getTagName() + ">");
    }
    protected void xmlHeader(Writer wtr, byte[] data) throws IOException {
        // Argument 11 is used twice, so Time and BusinessDate come from the same `Date`. A missing
        // `aiwj.serverID` property prints as "null". The tag is left open for `addAttribute`.
        wtr.write(MessageFormat.format(
            " <Transaction GUID=\"{0}\" CorpID=\"{1}\" StoreID=\"{2,number,0}\" TermID=\"{3,number,0}\" TxID=\"{4,number,0}\" TermType=\"{5}\" TQ=\"{6,number,0}\" MType=\"{7,number,0}\" Status=\"{8}\" GQ=\"{9,number,0}\" TxType=\"{10,number,0}\" Time=\"{11,time,HHmmss}\" BusinessDate=\"{11,date,yyyyMMdd}\" CCID=\"{12}\"  EntID=\"{13}\" ",
            new Object[] {
                getGuidFromAiw(data),
                getCorporationID(data),
                new Integer(AiwLog.StoreHeader.getStoreID(data)),
                new Integer(AiwLog.StoreHeader.getTerminalID(data)),
                new Integer(AiwLog.StoreHeader.getTransactionID(data)),
                new Integer(Nibble.toInt(data,148)),
                new Integer(Nibble.toInt(data,156)),
                new Integer(getMessageType(data)),
                new Integer(getTerminalStatus(data)),
                new Integer(AiwLog.StoreHeader.getQCode(data)),
                new Integer(AiwLog.StoreHeader.getTransactionType(data)),
                getDateTime(data),
                AiwLog.StoreHeader.getCcpID(data),
                System.getProperty("aiwj.serverID")
            })
        );
        addAttribute(wtr, data);
        wtr.write(" </Transaction>\n");
    }
    protected String getGuidFromAiw(byte[] data) {
        // With an NSP header, the GUID is read at its offset + 10. Otherwise it is derived from
        // the four characters at index 32.
        if (AiwLog.StoreHeader.hasNspHeader(data)) {
            int nspOffset = AiwLog.StoreHeader.getNspHeaderOffset(data);
            return Guid.toString(data,nspOffset+10);
        }
        String aiwID = new String(data,32,4);
        return Guid.toString(Guid.create(aiwID));
    }
    protected String getCorporationID(byte[] data) {
        return new String("0");
    }
    protected int getMessageType(byte[] data) {
        // Masking yields 0..255, whereas `getTerminalStatus` returns the signed byte.
        return (int)(data[AiwLog.PlatformHeader.getOffset(data)+2] & 0xff);
    }
    protected int getTerminalStatus(byte[] data) {
        return data[AiwLog.PlatformHeader.getOffset(data)+15];
    }
    protected Date getDateTime(byte[] data) {
        int offset = AiwLog.PlatformHeader.getOffset(data);
        Calendar cal = Calendar.getInstance();
        cal.clear();
        // Year is 2000 plus the value, and the month is decremented because `Calendar` months
        // start at 0. Example: 23, 4, 15, 9, 30, 0 gives 2023-04-15 09:30:00. The earlier
        // `clear()` keeps milliseconds at zero.
        cal.set(
            2000+Nibble.toInt(data,offset+4,1),
            Nibble.toInt(data,offset+5,1)-1,
            Nibble.toInt(data,offset+6,1),
            Nibble.toInt(data,offset+12,1),
            Nibble.toInt(data,offset+13,1),
            Nibble.toInt(data,offset+14,1)
        );
        return cal.getTime();
    }
    protected void addAttribute(Writer wtr, byte[] data) throws IOException {
        // Closes the `Transaction` start tag; an override can write extra attributes but must
        // still end with ">".
        wtr.write(">");
    }
}
