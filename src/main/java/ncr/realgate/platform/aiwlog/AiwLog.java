/*
 * Loads status rows from the two-digit numbered ET_AIWSTAT table over JDBC and, on demand, the
 * matching raw message bytes from ET_AIWDATA, then renders a message as XML. getAiwLog keeps every
 * status row in an array ordered by DB_SEQ_NUM so that findBy can binary-search it, while
 * enumerate streams rows to a listener and reuses one AiwStat for all of them. Each AiwStat uses
 * the connection and data-table name of its enclosing AiwLog to fetch its AiwData lazily. AiwData
 * reads fixed-offset headers through PlatformHeader, MsgHeader and StoreHeader, and its converters
 * walk the item area, taking field types from the static icfc map that initialize fills.
 */
package ncr.realgate.platform.aiwlog;

import java.io.IOException;
import java.io.Writer;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import ncr.realgate.util.Guid;
import ncr.realgate.util.Nibble;

public class AiwLog {
    /**
     * Field types stored in icfc by initialize and switched on in Converter.field; a field whose
     * code was never registered gets 0, so it is written as FLD_CODE, and FLD_ENCRYPTED falls to
     * the branch that throws IllegalArgumentException.
     */
    public static final int FLD_CODE = 0;
    public static final int FLD_NUMERIC = 1;
    public static final int FLD_STRING = 2;
    public static final int FLD_ENCRYPTED = 3;

    public static final int AIWH_LEN = 224;
    public static final int LANH_LEN = 48;
    public static final int DISTH_LEN = 16;
    public static final int ROUTEH_LEN = 16;
    public static final int PLATH_LEN = 64;
    public static final int STOREH_LEN = 48;
    public static final int TERMH_LEN = 32;
    public static final int NSPH_LEN = 26;

    /**
     * Message types read from the byte at platform offset + 2; the switches in AiwData use the
     * literals 198, 199 and 204 for the same values.
     */
    public static final int MTYPE_DC = 204;
    public static final int MTYPE_SUMMARY = 198;
    public static final int MTYPE_9005 = 197;
    public static final int MTYPE_OD_PRICEALT = 199;
    
    /**
     * Shared by every AiwStat; the pattern holds only a time of day, so getTime() on a parsed
     * value gives milliseconds from the epoch day.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("HHmmss.SSS");
    /**
     * Maps itemCode * 100 + fieldCode to a field type, both as Integer; static, so one
     * registration serves every log and converter.
     */
    private static HashMap icfc = new HashMap();

    /**
     * Kept in ascending seqNum order by the ORDER BY in the query, which findBy's binary search
     * depends on.
     */
    private AiwStat[] aiws;
    private Connection conn;
    private String aiwno; 
    private String dataName;
    private AiwLog(){
    }
    /**
     * AiwStat is an inner class, so it must be created through an AiwLog instance whose conn and
     * dataName getData uses later.
     */
    AiwStat newAiwStat(ResultSet rs)throws SQLException{
        return new AiwStat(rs);
    }
    public long getSize(){
        return aiws.length;
    }
    public Iterator getAiws(){
        return Arrays.asList(aiws).iterator();
    }
    /**
     * The key is a Long; Arrays.binarySearch calls the elements' compareTo, which AiwStat accepts
     * for a Long, and a negative index (no match) becomes null.
     */
    public AiwStat findBy(long seqNum){
        int idx = Arrays.binarySearch(aiws, new Long(seqNum));
        if( idx < 0 ) return null;
        return aiws[idx];
    }
    public static interface ReadListener extends EventListener{
    	public void read(AiwStat stat);
    }
    /**
     * The queue number is padded to two digits, so 3 reads ET_AIWSTAT03 and data from
     * ET_AIWDATA03. Rows reach the listener in DB_SEQ_NUM order as one recycled AiwStat, so a
     * listener must copy any values it wants to keep. Returns the number of rows read; an
     * SQLException is printed and rethrown.
     */
    public static int enumerate(Connection con, int aiwno, ReadListener listener)throws SQLException{
        DecimalFormat dec = new DecimalFormat("00");
        String aiw = dec.format(aiwno);
        AiwLog log = new AiwLog();
        log.conn = con;
        log.dataName= "ET_AIWDATA"+aiw;
        int result  = 0;
        StringBuffer sb = new StringBuffer("select * from ET_AIWSTAT").append(aiw);
        sb.append(" order by db_seq_num");
        Statement stmt = null;
        try{
            stmt = con.createStatement(ResultSet.TYPE_FORWARD_ONLY,
            		ResultSet.CONCUR_READ_ONLY);  
	        ResultSet rs = stmt.executeQuery(sb.toString());
	        AiwStat stat = null;
	        while( rs.next() ){
	        	// Only the first row allocates a stat; later rows overwrite it through recycle,
	        	// which also drops the cached data and transaction number.
	        	if( stat == null) {
	        		stat = log.newAiwStat(rs);
	        	}else{
	        		stat.recycle(rs);
	        	}
	        	listener.read( stat);
	        	++result;
	        }
            rs.close();
            stmt.close();
        }catch(SQLException e){
        	e.printStackTrace();
        	throw e;
        }finally{
        	// Runs on every path so the statement, and with it the result set, is closed even when
        	// the query fails; closing an already closed JDBC Statement has no effect.
        	closeQuietly(stmt);
        }
        return result;
    }
    
    public static AiwLog getAiwLog(Connection conn, int aiwno) throws SQLException{
        return getAiwLog(conn, aiwno, null);
    }
    /**
     * The condition is appended verbatim after WHERE, so aiwno 12 with "STATUS = 1" runs "select *
     * from ET_AIWSTAT12 where STATUS = 1 ORDER by DB_SEQ_NUM"; a null condition reads every row.
     */
    public static AiwLog getAiwLog(Connection conn, int aiwno, CharSequence condition) throws SQLException{
        AiwLog result  = null;
        DecimalFormat dec = new DecimalFormat("00");
        String aiw = dec.format(aiwno);
        PreparedStatement stmt = null;
        try{
            stmt = conn.prepareStatement("select * from ET_AIWSTAT"+aiw+(condition == null ? "" : " where "+condition.toString())+" ORDER by DB_SEQ_NUM");
            ResultSet rs = stmt.executeQuery();
            result = setupAiwLog(rs);
            // Set after the rows are loaded; the stats only need them later, when getData runs.
            result.conn = conn;
            result.dataName = "ET_AIWDATA"+aiw;
            stmt.close();
        }catch(SQLException e){
        	e.printStackTrace();
        	throw e;
        }finally{
        	closeQuietly(stmt);
        }
        return result;
    }
    /**
     * A failure while closing is printed, not thrown, so it cannot replace an exception already
     * leaving the caller's try block.
     */
    private static void closeQuietly(Statement stmt){
        if(stmt == null) return;
        try{
            stmt.close();
        }catch(SQLException e){
            e.printStackTrace();
        }
    }
    /**
     * Reads every remaining row of the result set into a new log, keeping the query's row order in
     * the array.
     */
    private static AiwLog setupAiwLog(ResultSet rs) throws SQLException{
        AiwLog log = new AiwLog();
        LinkedList list = new LinkedList();
        while(rs.next()){
            list.add(log.newAiwStat(rs));
        }
        AiwStat[] aiws = new AiwStat[list.size()];
        log.aiws = (AiwStat[])list.toArray(aiws);
        return log;
    }
    
    /**
     * The parameter is a run of four-digit decimal codes, each itemCode * 100 + fieldCode;
     * "01020305" with fldType 1 maps keys 102 and 305 to FLD_NUMERIC. A length that is not a
     * multiple of four throws IllegalArgumentException, a non-digit group throws
     * NumberFormatException, and a later call overwrites keys already present.
     */
    public static void initialize(int fldType, CharSequence param){
       if(param == null) throw new NullPointerException("AiwLog.initialize");
       if(param.length()%4 != 0) throw new IllegalArgumentException("AiwLog.initialize :"+param);
       Integer type = new Integer(fldType);
       int n = param.length();
       for(int i = 0; i < n; i += 4){
           Integer key = Integer.valueOf(param.subSequence(i, i+4).toString(), 10);
           icfc.put(key, type);
       }
    }
    /**
     * Ordered only by seqNum, and comparable against a Long, an Integer or another AiwStat.
     */
    public class AiwStat implements java.lang.Comparable{
        private AiwData data;
	private long seqNum;
	private int status, trtype, gqcode, store, term, trnum;
	private long startTime, endTime;
        public long getSeqNum(){ 
            return seqNum; 
        }
        public int getStatus(){
            return status; 
        }
        public int getTrType(){
            return trtype; 
        }
        public int getGqCode(){
            return gqcode; 
        }
        public int getStoreID(){
            return store; 
        }
        public int getTerminalID(){
            return term; 
        }
        public int getTransactionID(){
            // trnum -1 means not yet known; the first call loads the data with a query and caches
            // the header's transaction number, but if no data row exists it stays -1 and each call
            // queries again.
            if(trnum < 0 && data == null) data = getData();
            if(trnum < 0 && data != null) trnum = data.getTransactionID();
            return trnum; 
        }
        public long getStartTime(){
            return startTime; 
        }
        private AiwStat(ResultSet rs)throws SQLException{
            recycle(rs);
        }
        /**
         * Columns are read by position: 1 sequence number, 2 status byte, 3 type and GQ code from
         * offsets 0 and 2, 4 store and terminal, 5 start time, 6 end time. A null end time copies
         * the start time. If parsing fails the error is printed and the failing time and any after
         * it stay 0 from the reset.
         */
        private void recycle(ResultSet rs)throws SQLException{
            // Cleared first so a recycled stat never keeps the previous row's message or
            // transaction number.
            data = null;
            trnum = -1;
            startTime = 0;
            endTime = 0;
            seqNum = rs.getLong(1);
            byte[] bytes = rs.getBytes(2);
            status = bytes[0];
            bytes = rs.getBytes(3);
            trtype = Nibble.toHex(bytes, 0);
            gqcode = Nibble.toHex(bytes, 2);
            bytes = rs.getBytes(4);
            store = Nibble.toInt(bytes, 0);
            term = Nibble.toInt(bytes, 2);
	    String s = rs.getString(5); // 開始時刻
	    try{
                Date parsed = sdf.parse(s);
                startTime = parsed.getTime();
		s = rs.getString(6); // 終了時刻
		if(s == null){
                    endTime = startTime;
		}
		else{
                    parsed = sdf.parse(s);
                    endTime = parsed.getTime();
		}
            }
            catch(ParseException e){	
            	e.printStackTrace();
            }
        }
        /**
         * Returns only the sign of the long difference instead of casting it to int, which could
         * flip the sign for large gaps; null or any other type throws ClassCastException.
         */
        public int compareTo(Object o){
        	long diff = 0;
            if(o == null) throw new ClassCastException("bad comparator");
            if(o instanceof Long){
                diff = this.seqNum - ((Long)o).longValue();
            }else if(o instanceof Integer){
                diff = this.seqNum - ((Integer)o).longValue();
            }else if(o instanceof AiwStat){
                diff = this.seqNum - ((AiwStat)o).seqNum;
            }else throw new ClassCastException("bad comparator");
            return diff < 0L ? -1 : (diff > 0L ? 1 : 0);
	}
        /**
         * The message is queried at most until one is found, then cached; with no matching row, or
         * after an SQLException that is printed and swallowed, null is returned and the next call
         * queries again.
         */
        public AiwData getData(){
            if(this.data != null){
                return this.data;
            }
            PreparedStatement stmt = null;
            try{
                stmt = conn.prepareStatement("select DB_DATA from "+dataName+" where DB_SEQ_NUM = ?");
                stmt.setLong(1, this.seqNum);
                ResultSet rs = stmt.executeQuery();
                if(rs.next()){
                    data = new AiwData(rs.getBytes(1));
                }
                stmt.close();
            }catch(SQLException e){
            	e.printStackTrace();
            }finally{
            	closeQuietly(stmt);
            }
            return data;
        }
    }
    public static class AiwData{
	private byte[] data;
	private int dataOffset, dataLength, nspOffset, nspLength;
        private int itemOffset, itemLength;
        MsgHeader mhdr;
        private String guid;
        private String aiwID;
        /**
         * The ID is four bytes from offset 32 decoded with the default charset. With an NSP
         * header, its offset comes from the store header, its length from its own first bytes, the
         * GUID from ten bytes in, and items start right after it. Without one, the GUID is derived
         * from the ID and items start 26 bytes into the data for type 198 and 22 bytes in
         * otherwise, other types also printing a message.
         */
        private AiwData(byte[] initData){
            data = initData;
            aiwID = new String(initData, 32,4);
            dataOffset = PlatformHeader.getOffset(data);
        	dataLength = PlatformHeader.getLength(data);
        	mhdr = new MsgHeader(data);

            if( StoreHeader.hasNspHeader(data) ) {
	            this.nspOffset = StoreHeader.getNspHeaderOffset(data);
	            this.nspLength = Nibble.toIntFromLS(data, nspOffset);
	            this.itemOffset = this.nspOffset + this.nspLength;
	            this.guid = Guid.toString(data, nspOffset+10);
        	}else{
	        	guid = Guid.toString(Guid.create(aiwID));
	        	switch( mhdr.getMsgType() ){
				case 198:	this.itemOffset = this.dataOffset+26;
							break;
				case 199:
				case 204:	this.itemOffset = this.dataOffset+22;
							break;
				default:	System.out.println("\u4e0d\u6b63\u306a\u30e1\u30c3\u30bb\u30fc\u30b8\u30bf\u30a4\u30d7 ["+mhdr.getMsgType()+"]");
							itemOffset = this.dataOffset+22;
							break;
	        	}
        	}
 			// Items run to the end of the data area; with dataOffset 224, dataLength 100 and type
 			// 204, itemOffset is 246 and itemLength 78.
 			this.itemLength = (this.dataLength+this.dataOffset-this.itemOffset);
        	}
        public int getTransactionID(){
        	return mhdr.getTransactionID();
        }
        public int getDataOffset(){
            return dataOffset;
        }
        public int getDataLength(){
            return dataLength;
        }
        /**
         * Returns the internal buffer itself, so writes to it change what this object reads.
         */
        public byte[] getTransaction(){
            return data;
        }
        /**
         * Picks a converter with the same type grouping as the constructor and calls start,
         * header, item and end in that order; an IOException is printed rather than thrown.
         */
        public void toXml(Writer wtr){
        	if( wtr  == null ) throw new NullPointerException();
        	Converter converter;
        	switch( mhdr.getMsgType() ){
				case 198:	converter = new SummaryConverter(wtr);
							break;
				case 199:
				case 204:	converter = new DCConverter(wtr);
							break;
				default:	System.out.println("\u4e0d\u6b63\u306a\u30e1\u30c3\u30bb\u30fc\u30b8\u30bf\u30a4\u30d7 ["+mhdr.getMsgType()+"]");
							converter = new DCConverter(wtr);
							break;
        	}
        	try{
	        	converter.start();
	        	converter.header();
	        	converter.item();
	        	converter.end();
	        }catch(IOException e){
	            e.printStackTrace();
	        }
	    }
	    /**
	     * Inner class of AiwData, reading its buffer, offsets, header and GUID directly; header
	     * writes the Transaction attributes and then calls transaction, which closes the start tag
	     * so subclasses can add attributes first.
	     */
	    abstract class Converter{
	    	Writer wtr;
	    	Converter(Writer initWtr){
	    		wtr = initWtr;
	    	}
	        abstract void start()throws IOException;
	        void header()throws IOException{
				// Time and BusinessDate both format argument 11, the header date; CorpID comes
				// from the CorpID system property, defaulting to "0".
				wtr.write(MessageFormat.format(" <Transaction GUID=\"{0}\" CorpID=\"{1}\" StoreID=\"{2,number,0}\" TermID=\"{3,number,0}\" TxID=\"{4,number,0}\" TermType=\"{5}\" TQ=\"{6,number,0}\" MType=\"{7,number,0}\" Status=\"{8}\" GQ=\"{9,number,0}\" TxType=\"{10,number,0}\" Time=\"{11,time,HHmmss}\" BusinessDate=\"{11,date,yyyyMMdd}\" CCID=\"{12}\" EntID=\"A000\" SysID=\"ENTSVR\" Date=\"2003-05-01T12:00:00.000\"",
				new Object[]{
					guid
					,java.lang.System.getProperty("CorpID", "0")
					,new Integer(mhdr.getStoreID())
					,new Integer(mhdr.getTerminalID())
					,new Integer(mhdr.getTransactionID())
					,new Integer(mhdr.getTerminalType())
					,new Integer(mhdr.getQCode())
					,new Integer(mhdr.getMsgType())
					,new Integer(mhdr.getStatus())
					,new Integer(StoreHeader.getQCode(data))
					,new Integer(StoreHeader.getTransactionType(data))
					,mhdr.getTime()
					,StoreHeader.getCcpID(data)
					}
				));
				transaction();
				wtr.write(" </Transaction>\n");
	        		
	        }
	        void item()throws IOException{
	        	// Each item has a length at i, its code at i + 2 and an attribute byte at i + 3,
	        	// followed by fields; the length counts these four header bytes, which is why
	        	// fields get itemLen - 4 and the loop advances by itemLen.
	        	for(int i=itemOffset, n=itemOffset+itemLength; i < n; ){
	        		int itemLen= Nibble.toIntFromBS(data, i);
	        		int itemCode = Nibble.toInt(data, i+2, 1); 
	    			wtr.write(" <Item code=\""+itemCode+"\" attr=\""+(data[i+3]&0xff)+"\">\n");
	            	this.field(itemCode, i+4, itemLen-4);
	    			wtr.write(" </Item>\n");
	    			i += itemLen;
	        		}
	        }
	        // Writes the fields of one item; the field type is looked up by item code * 100 + field code.
	        void field(int itemCode, int offset, int len) throws IOException{
	       		int fieldLen;
	       		int fieldCode;
	       		while(len > 0){
	       			// A field's first byte is its length including its two header bytes, unsigned
	       			// via & 0xff; the code follows, and the value spans fieldLen - 2 bytes from
	       			// offset + 2.
	       			fieldLen = data[offset]&0xff;
	       			fieldCode = Nibble.toInt(data, offset+1, 1);
	       			int type = 0;
	       			String text = null;
	       			String attr = null;
					Object mapped = icfc.get(new Integer(itemCode*100+fieldCode));
	       			if(	mapped instanceof Integer)  type = ((Integer)mapped).intValue();
	       			switch(type){
	       				case AiwLog.FLD_CODE:
		            		text = Nibble.toString(data, offset+2, fieldLen-2);
							attr = "";
	       					break;
	       				case AiwLog.FLD_NUMERIC:
		            		text = Nibble.toString(data, offset+2, fieldLen-2);
							attr = "val";
							// A leading 9 marks a negative value in ten's complement: for "9995",
							// n is 4, x becomes 10000, and 10000 - 9995 gives "-5". Leading zeros
							// are stripped instead, so "0042" becomes "42" and "0000" becomes "0".
							if(text.charAt(0) == '9'){
								long x = 10;
								int n = text.length();
								for(int i = 1; i < n; i++){
									x *= 10L;
									}
								text = String.valueOf(-(x - Long.parseLong(text, 10)));
							}
							else if(text.charAt(0) == '0'){
								text = text.replaceFirst("^0+", "");
								if(text.length() == 0) text = "0";
								}
	       					break;
	       				case AiwLog.FLD_STRING:
		            		// The bytes are decoded with the platform default charset and then
		            		// URL-encoded as Shift_JIS, which the enc="url" attribute marks.
		            		text = URLEncoder.encode(new String(data, offset+2, fieldLen-2), "shift_JIS");
							attr = "url";
	       					break;
	       				default:
	       					throw new IllegalArgumentException("not supported field");
	       			}
					if(attr != null){
					wtr.write("  <Field code=\""+fieldCode+"\" enc=\""+attr+"\">"+text+"</Field>\n");
					}	
					else{
					wtr.write("  <Field code=\""+fieldCode+"\">"+text+"</Field>\n");
					}
					len -= fieldLen;
					offset += fieldLen;
			}
		}
	        abstract void end()throws IOException;
	        void transaction()throws IOException{
	    		wtr.write(">");
	        }
	    }
	    class DCConverter extends Converter{
	    	DCConverter(Writer initWtr){
	    		super(initWtr);
	    	}
	        void start()throws IOException{
	        	wtr.write("<DC>\n");
	        }
	        void end()throws IOException{
	        	wtr.write("</DC>");
	        }
	    }
	    class SummaryConverter extends Converter{
	    	SummaryConverter(Writer initWtr){
	    		super(initWtr);
	    		}
	        void start()throws IOException{
	        	wtr.write("<SummaryDC>\n");
	        }
	        void end()throws IOException{
		    	wtr.write("</SummaryDC>");
	        }
	        /**
	         * Summary messages add the close count, sequence and serial from the message header
	         * before closing the start tag.
	         */
	        void transaction() throws IOException{
				wtr.write(MessageFormat.format(" Closed=\"{0,number,0}\" GrpSeq=\"{1,number,0}\" GrpSer=\"{2,number,0}\">"
					,new Object[] {
							new Integer(mhdr.getCloseCount())
							,new Integer(mhdr.getCloseSequence())
							,new Integer(mhdr.getCloseSerial())
						}));
	        }
	        /**
	         * The summary layout has no per-item framing here; the whole item area is written as
	         * one string.
	         */
	        void item()throws IOException{
	        	wtr.write(" <data>");
	        	wtr.write(Nibble.toString(data, itemOffset, itemLength));
	        	wtr.write(" </data>\n");;
	        }
	    }
	}
	public static class MsgHeader{
		private int msgType, storeID, termID, txID, termType, tq, status, closeCount, closeSequence, closeSerial;
		private Date date;
		/**
		 * All positions are relative to the platform offset. The close fields are read only for
		 * summary messages and stay 0 otherwise, and status is a signed byte, so values from 0x80
		 * up come out negative. The year is 2000 plus one byte and the month byte is reduced by
		 * one because Calendar months start at 0; clear() zeroes milliseconds and other fields so
		 * no part of the current time remains.
		 */
		public MsgHeader(byte[] data){
			int offset = PlatformHeader.getOffset(data);
			this.msgType = data[offset+2]&0xff;
            if(msgType == MTYPE_SUMMARY){
				this.closeCount = Nibble.toInt(data, offset + 22);
				this.closeSerial = Nibble.toInt(data, offset+24);
				this.closeSequence = Nibble.toInt(data, offset+16);    
	        }
			this.termType = Nibble.toInt(data, offset+7, 1);
			this.storeID = Nibble.toInt(data, offset+8);
			this.termID = Nibble.toInt(data, offset+10);
			this.status = data[offset+15];
			this.txID = Nibble.toInt(data, offset+18);
			this.tq = Nibble.toInt(data, offset+20);
        	Calendar cal = Calendar.getInstance();
        	cal.clear();
    	    cal.set(2000+Nibble.toInt(data, offset+4, 1), Nibble.toInt(data, offset+5, 1)-1, Nibble.toInt(data, offset+6, 1)
        		, Nibble.toInt(data, offset+12, 1), Nibble.toInt(data, offset+13, 1), Nibble.toInt(data, offset+14, 1) );
         	this.date = cal.getTime();
		}
        public int getCloseCount(){
            return this.closeCount;
        }
        public int getCloseSequence(){
            return this.closeSequence;
        }
        public int getCloseSerial(){
            return this.closeSerial;
        }
		public int getMsgType(){
		    return this.msgType;
		}
		public int getTerminalType(){
		    return this.termType;
		}
		public int getStatus(){
		    return this.status;
		}
		public Date getTime(){
		    return this.date;
		}
		public int getStoreID(){
		    return this.storeID;
		}
		public int getTerminalID(){
		    return this.termID;
		}
		public int getTransactionID(){
		    return this.txID;
		}
		public int getQCode(){
		    return this.tq;
		}
	}
    /**
     * The message's offset and length are stored at fixed positions 128 and 132 of the buffer; the
     * setters write the same positions the getters read.
     */
    public static class PlatformHeader{
        private PlatformHeader(){
        }
        public static int getOffset(byte[] data){
            return Nibble.toIntFromL(data, 128);
        }
        public static void setOffset(byte[] data, int value){
            Nibble.setIntToL(value, data, 128);
        }
        public static int getLength(byte[] data){
            return Nibble.toIntFromL(data, 132);
        }
        public static void setLength(byte[] data, int value){
            Nibble.setIntToL(value, data, 132);
        }
    }
    /**
     * Unlike MsgHeader, these positions are absolute in the buffer, not relative to the platform
     * offset; a nonzero byte at 175 marks an NSP header whose offset is stored at 176.
     */
    public static class StoreHeader{
        private StoreHeader(){
        }
        public static String getCcpID(byte[] data){
            return Nibble.toString(data, 146, 2);
        }
        public static int getQCode(byte[] data){
            return Nibble.toInt(data, 154);
        }
        public static int getTransactionType(byte[] data){
            return Nibble.toHex(data, 152);
        }
        public static int getStoreID(byte[] data){
            return Nibble.toInt(data, 164);
        }
        public static int getTerminalID(byte[] data){
            return Nibble.toInt(data, 166);
        }
        public static int getTransactionID(byte[] data){
            return Nibble.toInt(data, 170);
        }
        public static boolean fromWinServer(byte[] data){
            return data[174] != 0;
        }
        public static boolean hasNspHeader(byte[] data){
            return data[175] != 0;
        }
        public static int getNspHeaderOffset(byte[] data){
            return Nibble.toIntFromL(data, 176);
        }
    }
}
