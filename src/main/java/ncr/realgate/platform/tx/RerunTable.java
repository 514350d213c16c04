/*
 * Loads an XML table that names WSAL IDs and transaction-type/GQ ranges selected for rerun or for
 * recovery, and answers membership queries against it. The private constructor runs a
 * namespace-aware SAX parse whose anonymous handler looks only at include and exclude sections of
 * the chosen mode. Inside a section, wsal text is added to or removed from wsalIDs, and txgq
 * attributes are put into or removed from txgqs, keyed by transaction type. Sections apply in
 * document order, so an exclude after an include removes what it names. The two isIncluded methods
 * then read those collections.
 */
package ncr.realgate.platform.tx;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RerunTable {
    
    /**
     * Elements and attributes outside this namespace are ignored by the handler.
     */
    static final String NAMESPACE_URI = "http://www.ncr.com/realgate/rerunTable";
    
    /**
     * Trimmed wsal IDs currently included.
     */
    private Set wsalIDs = new HashSet();
    /**
     * Maps transaction type to a long packing the GQ range: start in the low 32 bits, end in the
     * high 32 bits.
     */
    private Map txgqs = new HashMap();
    
    private RerunTable(File file,boolean rerun) throws SAXException,IOException {
        SAXParser sax = null;
        // Namespace support must be on for the handler's uri and local-name checks and the
        // namespace-qualified attribute lookups to work.
        SAXParserFactory fac = SAXParserFactory.newDefaultInstance();
        try {
            fac.setFeature("http://xml.org/sax/features/namespaces",true);
            // 外部エンティティは読み込まない
            fac.setFeature("http://xml.org/sax/features/external-general-entities",false);
            fac.setFeature("http://xml.org/sax/features/external-parameter-entities",false);
        }
        catch (ParserConfigurationException e) {
            SAXException s=new SAXException("can't set namespace");
            s.initCause(e);
            throw s;
        }
   
        try {
            sax = fac.newSAXParser();
        }
        catch (ParserConfigurationException e) {
            SAXException se =  new SAXException("bad configuration for sax");
            se.initCause(e);
            throw se;
        }
        
        
        sax.parse(file,new DefaultHandler() {
            
            // True while inside a section of the selected mode; wsal and txgq elements outside
            // such a section are ignored.
            boolean start = false;
            // Chooses whether the current section removes entries instead of adding them.
            boolean exclud;
            // Non-null only while a wsal element inside a section is open, which is what makes
            // characters collect text.
            StringBuffer wsalid;
            
            
            public void startElement(String uri,String lname,String qName,Attributes atts) throws SAXException {
                if (!uri.equals(NAMESPACE_URI)){
                    return;
                }
                
                if (start){
                    if (lname.equals("wsal")){
                        wsalid = new StringBuffer();
                        return;
                    }
                    else if (lname.equals("txgq")){
                        String type = atts.getValue(NAMESPACE_URI,"txtype");
                        if (type==null){
                            throw new SAXException("txgq attribute not found");
                        }
                        else {
                            int txtype = -1;
                            try {
                                // The type is read as hexadecimal, so txtype "1A" becomes 26.
                                txtype = Integer.parseInt(type,16);
                            }
                            catch (NumberFormatException e) {
                                throw new SAXException("malformed txgq value:" + type);
                            }
                            
                            // An exclude drops the whole type whatever its range attributes say.
                            if (exclud){
                                txgqs.remove(new Integer(txtype));
                            }
                            else {
                                String start = atts.getValue(NAMESPACE_URI,"start");
                                // Missing bounds default to the range 0 to 9999.
                                if (start == null) start = "0";
                                String end = atts.getValue(NAMESPACE_URI,"end");
                                if (end == null) end = "9999";
                                
                                long l = 0;
                                
                                try {
                                    // Start "10" and end "20" give 10 + (20 << 32); the start goes
                                    // through Integer.parseInt, so it must fit in an int.
                                    l = Integer.parseInt(start);
                                    l += Long.parseLong(end) << 32;
                                }
                                catch (NumberFormatException e) {
                                    throw new SAXException("malformed gq value:" + start + "-" + end);
                                }
                                
                                // A later include for the same type replaces the earlier range.
                                txgqs.put(new Integer(txtype),new Long(l));
                            }
                            return;
                        }
                    }
                }
                
                
                // The rerun flag chooses which pair of section names opens a section.
                if (rerun) {
                    if (lname.equals("rerunInclude")){
                        start = true;
                        exclud = false;
                    }
                    else if (lname.equals("rerunExclude")){
                        start = true;
                        exclud = true;
                    }
                }
                else {
                    if (lname.equals("recoveryInclude")){
                        start = true;
                        exclud = false;
                    }
                    else if (lname.equals("recoveryExclude")){
                        start = true;
                        exclud = true;
                    }
                }
            }
            
            
            public void characters(char[] ch,int start,int length) throws SAXException {
                // Only text inside an open wsal element is collected.
                if (wsalid!=null) wsalid.append(ch,start,length);
            }
            
            public void endElement(String uri,String lname,String qName) throws SAXException {
                if (start && lname.equals("wsal")){
                    assert wsalid != null;
                    // Surrounding whitespace is trimmed, so the lookup must use the bare ID.
                    String id = wsalid.toString().trim();
                    if (exclud) {
                        wsalIDs.remove(id);
                    }
                    else {
                        wsalIDs.add(id);
                    }
                    // Clearing the buffer stops text between elements from being collected.
                    wsalid = null;
                    return;
                }
                
                if (rerun) {
                    if (lname.equals("rerunInclude") || lname.equals("rerunExclude")){
                        start = false;
                    }
                }
                else {
                    if (lname.equals("recoveryInclude") || lname.equals("recoveryExclude")){
                        start = false;
                    }
                }
            }
        });
    } // end of constructor
    
    
    
    /**
     * 与えられたＸＭＬファイルを読み、生成したインスタンスを返します。
     */
    public static RerunTable newInstance(File file) throws SAXException,IOException {
        // Defaults to the rerun sections; use the two-argument form with false to read the
        // recovery sections.
        RerunTable rt = new RerunTable(file,true);
        return rt;
    }
    
    
    public static RerunTable newInstance(File file,boolean rerun) throws SAXException,IOException {
        RerunTable rt = new RerunTable(file,rerun);
        return rt;
    }
    
    
    /** 与えられたＷＳＡＬ番号がリランテーブルに記述されていればtrue */
    public boolean isIncluded(String wsalID) {
        assert wsalIDs != null;
        return wsalIDs.contains(wsalID);
    }
    
    
    /** 与えられたＴＸ種別、ＧＱが登録されていればtrue */
    public boolean isIncluded(int txtype,int gq) {
        assert txgqs != null;
        // The packed value is split back apart: for 10 + (20 << 32), (int)l is 10 and (int)(l >>
        // 32) is 20, so GQ 10 through 20 inclusive match.
        Long lng = (Long)txgqs.get(new Integer(txtype));
        if (lng != null){
            long l = lng.longValue();
            if (gq >= (int)l && gq <= (int)(l>>32)){
                return true;
            }
        }
        
        return false;
    }
    
    
}
