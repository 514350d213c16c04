/*
 * `RsfReformat` for POS inquiry records. The XML data part reads a startup item (operator field
 * code and operator code) and then an inquiry item (report code and 'F'-separated arguments) at
 * fixed offsets after the platform data offset. The XML timestamp is the current time rather than
 * a time stored in the message. The RSF body is the text collected in the context's PQ output
 * stream, with CR+LF turned into LF.
 */
package ncr.realgate.aiwj;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Writer;
import java.util.Calendar;
import java.util.Date;

import ncr.realgate.platform.aiwlog.AiwLog;
import ncr.realgate.platform.context.ApplicationContextImpl;
import ncr.realgate.platform.context.PqAppContextImpl;
import ncr.realgate.util.Nibble;

public class RsfPqReformat extends RsfReformat {
    protected String getTopElementName() {
        return new String("POSINQ");
    }
    /**
     * Offsets inside the POS inquiry header; the startup item begins at `POSINQH_LEN` (22) past
     * the platform data offset.
     */
    public class PosinqHeader {
        public static final int VLI       = 0;
        public static final int MSG_TYPE  = 2;
        public static final int MLC_TYPE  = 5;
        public static final int STORE_NO  = 8;
        public static final int TERM_NO   = 10;
        public static final int TERM_TYPE = 14;
        public static final int STATUS    = 15;
        public static final int TR_NO     = 18;
        public static final int Q_CODE    = 20;
        public static final int POSINQH_LEN = 22;
    }
    /**
     * Offsets inside the startup item, which directly follows the POS inquiry header.
     */
    public class StartupItem {
        public static final int ITEM_VLI  = 0;
        public static final int ITEM_CODE = 2;
        public static final int ITEM_MODIFY = 3;
        public static final int FIELD_VLI = 4;
        public static final int FIELD_CODE= 5;
        public static final int OPERATOR_CODE = 6;
    }
    /**
     * Offsets inside the inquiry item, which is located by adding the startup item's own length to
     * the end of the header.
     */
    public class InquiryItem {
        public static final int ITEM_VLI  = 0;
        public static final int ITEM_CODE = 2;
        public static final int ITEM_MODIFY = 3;
        public static final int FIELD_VLI1= 4;
        public static final int FIELD_CODE1= 5;
        public static final int INQUIRY_TYPE=6;
        public static final int FIELD_VLI2= 8;
        public static final int FIELD_CODE2= 9;
        public static final int INQUIRY_CODE = 10;
        public static final int INQUIRY_LEN = 20;
    }
    public class MemCode {
        public static final int AIW_NO 		= 0;
        public static final int HOST_ID       = 1;
        public static final int STORE_NO      = 4;
        public static final int TERM_NO		= 6;
        public static final int MEMCODE_LEN	= 8;
}
    public class DataHeader {
        public static final int VLI     = 0;
        public static final int CC      = 2;
        public static final int PC      = 3;
        public static final int DATAHEADER_LEN = 4;
    }
   protected void xmlData(Writer wtr, byte[] data) throws IOException {
        wtr.write(" <Operator FC=\"");
        String fc = Integer.toString(Nibble.toInt(data,AiwLog.PlatformHeader.getOffset(data)+PosinqHeader.POSINQH_LEN + StartupItem.FIELD_CODE,1));
        wtr.write(fc);
        wtr.write("\">");
        // The startup item's length positions the inquiry item. Example: with platform offset B
        // and a length of 8, the inquiry type is read at B+22+8+6.
        int StartUpItemLen = Nibble.toIntFromBS(data,AiwLog.PlatformHeader.getOffset(data)+PosinqHeader.POSINQH_LEN + StartupItem.ITEM_VLI);
        int opeCodeLen = Nibble.toInt(data,AiwLog.PlatformHeader.getOffset(data)+PosinqHeader.POSINQH_LEN + StartupItem.FIELD_VLI,1);
        // Operator code length is the field VLI minus 2; a VLI of 6 reads 4 units.
        wtr.write(Integer.toString(Nibble.toInt(data,AiwLog.PlatformHeader.getOffset(data)+PosinqHeader.POSINQH_LEN + StartupItem.OPERATOR_CODE,opeCodeLen - 2)));
        wtr.write("</Operator>");
        wtr.write("<Report>");
        wtr.write("<code>");
        wtr.write(Integer.toString(Nibble.toInt(data,AiwLog.PlatformHeader.getOffset(data)+PosinqHeader.POSINQH_LEN + StartUpItemLen + InquiryItem.INQUIRY_TYPE,2)));
        wtr.write("</code>");
        // The argument length is the raw byte minus 2, so a VLI of 2 yields an empty argument
        // string and no `<arg>` elements.
        int arglen = data[AiwLog.PlatformHeader.getOffset(data)+PosinqHeader.POSINQH_LEN+StartUpItemLen+InquiryItem.FIELD_VLI2] - 2;
        int offset = AiwLog.PlatformHeader.getOffset(data)+PosinqHeader.POSINQH_LEN +StartUpItemLen +  InquiryItem.INQUIRY_CODE;
		String arg = null;
		String sr;
		if(arglen == 0){
			arg = new String("");
		}else{
			arg = Nibble.toString(data,offset,arglen);
		}
		// 'F'区切りの引数を1つずつ<arg>要素として出力する
		int startPoint = 0;
		int endPoint = 0;
		while (startPoint < arg.length()){
			wtr.write("<arg>");
			endPoint = arg.indexOf('F',startPoint);
			if (startPoint < endPoint){
				// Parsing then re-printing drops leading zeros, so "007" is written as 7.
				sr = Integer.toString(Integer.parseInt(arg.substring(startPoint,endPoint)));
			}else if (startPoint == endPoint){
				sr = new String("");
			}else{
				endPoint = arg.length();
				sr = Integer.toString(Integer.parseInt(arg.substring(startPoint,endPoint)));
			}
			wtr.write(sr);
			wtr.write("</arg>");
			startPoint = endPoint+1;
		}
		wtr.write("</Report>");
    }
    protected Date getDateTime(byte[] data) {
    	// Overrides the base, so Time and BusinessDate reflect when the XML was built.
    	Calendar cal = Calendar.getInstance();
    	return cal.getTime();
    }

    protected void rsfHeader(ByteArrayOutputStream resp, byte[] aiw, ApplicationContextImpl ctx) throws IOException {
    	// Same as the base header, plus bits 0x20 and 0x40 are set in byte 152 before writing.
    	byte[] header = new byte[224];
    	System.arraycopy(aiw,0,header,0,header.length);
        RsfReformatHelper.setDst_svr_id(header,Nibble.toIntFromLS(aiw,52));
        header[152] |= 0x60;
        header[54] = 1;
        resp.write(header,0,224);
    }

    protected void rsfData(ByteArrayOutputStream resp, byte[] aiw, ApplicationContextImpl ctx) throws IOException {
    	ByteArrayOutputStream out;
    	// `ctx` must be a `PqAppContextImpl` whose PQ stream is a `ByteArrayOutputStream`;
    	// `toString` decodes it with the platform default charset.
    	StringBuffer report = new StringBuffer(((ByteArrayOutputStream)((PqAppContextImpl)ctx).getPqOutputStream()).toString());
    	if (ctx.getDebugLevel() > 2){
    		out = new ByteArrayOutputStream(400);
    		RsfReformatHelper.dumpByteArray(out,report.toString().getBytes(),0,400);
    	}
    	// CR+LFをLFに置き換える
    	String strNL = new String(new char[] {0x0d,0x0a});
    	String strUS = new String(new char[] {0x0a});
    	int ofs = 0;
    	// Each search resumes at the replaced position. Example: "a\r\nb" becomes "a\nb", then the
    	// next search returns -1 and the loop ends.
    	while (ofs < report.length()){
    		ofs = report.indexOf(strNL,ofs);
    		if (ofs < 0 || ofs >= report.length()-1) break;
    		report.replace(ofs,ofs+2,strUS);
    	}
    	// Encoded back with the platform default charset before being appended to the response.
    	byte[] byteReport = report.toString().getBytes();
    	if (ctx.getDebugLevel() > 2){
    		out = new ByteArrayOutputStream(400);
    		RsfReformatHelper.dumpByteArray(out,byteReport,0,byteReport.length);
    	}
        resp.write(byteReport,0,byteReport.length);
    }
}
