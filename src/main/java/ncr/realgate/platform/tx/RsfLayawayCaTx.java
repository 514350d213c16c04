/*
 * Parses a layaway request, whose root element must be Layaway, into a list of items that each
 * hold coded fields. For each element, the parser asks the LayawayTxConf given through
 * setLayawayTxConf whether the element name is a recognized data element. If it is, the parser
 * collects the element's text and, at the end tag, files it as a field with code fc under the item
 * with code ic, creating that item on first use. Elements the configuration does not recognize go
 * to the inherited BaseParser. The parser's initNew clears the item list, so items from an earlier
 * parse do not carry over.
 */
package ncr.realgate.platform.tx;

import java.util.ArrayList;
import java.util.LinkedList;

import ncr.realgate.util.ConvBCD;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 取置要求(RSF)<br>
 */
public class RsfLayawayCaTx extends TransactionBaseImpl {

    /**
     * Created or cleared by initItems, which the parser's initNew calls; it is null before that.
     */
    private LinkedList items;

    private LayawayTxConf conf = null;

    /**
     * One item identified by its code, with fields kept in insertion order. Several fields may
     * share a code, and findField returns the first of them.
     */
    public class ItemData {
        private int code;
        private int attr;
        private ArrayList fields;

        public ItemData(int code, int attr) {
            this.code = code;
            this.attr = attr;
            this.fields = new ArrayList();
        }
        /**
         * getCode
         *
         * @return int
         */
        public int getCode()
        {
            return this.code;
        }

        /**
         * Null fields are skipped without error.
         */
        public void addField(FieldData fld) {
            try {
                if(fld != null) {
                    fields.add(fld);
                }
            } catch(Exception e) {
                throw new IllegalArgumentException("Illegal Field: " + fld.getCode());
            }
        }
        public int getFieldCount() {
            return fields.size();
        }
        /**
         * Returns null rather than throwing for an out-of-range index; getItem works the same way.
         */
        public FieldData getField(int index) {
            if (index < getFieldCount() && 0 <= index) {
                return (FieldData)fields.get(index);
            }
            return null;
        }
        public FieldData findField(int code) {
            for(int i = 0, cnt = fields.size();i < cnt;i++) {
                FieldData fd = (FieldData)fields.get(i);
                if(fd.getCode()==code) {
                    return fd;
                }
            }
            return null;
        }
        public FieldData[] getAllFields() {
            FieldData[] flds = new FieldData[fields.size()];
            return (FieldData[])fields.toArray(flds);
        }
        public int getModifier() { return attr; }

        public String toString() {
            StringBuffer sb = new StringBuffer(1000);
            sb.append("<Item code=").append(code).append(" attr=").append(attr).append(">");
            for(int i=0;i<fields.size();i++) {
                sb.append("\n    ").append(fields.get(i).toString());
            }
            sb.append("\n</Item>");
            return sb.toString();
        }
    }
    public class FieldData {
        private int code;
        private String data;

        /**
         * Keeps a String copy of the text, so later changes to a passed StringBuffer do not affect
         * the field.
         */
        public FieldData(int code, CharSequence data) {
            this.code = code;
            this.data = data.toString();
        }

        /**
         * getData
         *
         * @return String
         */
        public String getData()
        {
            return this.data;
        }
        /**
         * getCode
         *
         * @return int
         */
        public int getCode()
        {
            return this.code;
        }
        public String toString() {
            StringBuffer sb = new StringBuffer(200);
            sb.append("<Field code=").append(code).append(">");
            sb.append(data).append("</Field>");
            return sb.toString();
        }
    }
    public RsfLayawayCaTx() {

    }

    /* (非 Javadoc)
     * @see ncr.realgate.platform.tx.TransactionBaseImpl#getInstance()
     */
    protected TransactionBaseImpl.BaseParser getInstance() {
        return new RsfLayawayCaParser();
    }

    public void addItem(ItemData item) {
        items.add(item);
    }

    void initItems() {
        if(items == null) {
            items = new LinkedList();
        } else {
            items.clear();
        }
    }
    public int getItemCount() {
        return items.size();
    }
    /**
     * Linear search by item code that returns the first match or null. The parser relies on it to
     * merge fields with the same ic into one item.
     */
    public ItemData findItem(int code) {
        ItemData it = null;
        for(int i = 0,cnt = items.size();i<cnt;i++) {
            it = (ItemData)items.get(i);
            if(it.getCode()==code) return it;
        }
        return null;
    }
    public ItemData getItem(int index) {
        if (index < getItemCount() && 0 <= index) {
            return (ItemData)items.get(index);
        }
        return null;
    }
    public ItemData[] getAllItems() {
        ItemData[] itms = new ItemData[items.size()];
        return (ItemData[])items.toArray(itms);
    }
    /**
     * Must be called before parsing, because the parser's initNew asserts that a configuration is
     * present and startElement looks up every element name in it.
     */
    public void setLayawayTxConf(LayawayTxConf newconf) {
        assert(newconf != null);
        this.conf = newconf;
    }

    protected class RsfLayawayCaParser extends BaseParser {
        /**
         * True until the first element is seen, so the root check runs once per parse.
         */
        boolean startTx;
        int itemCount;
        int ic, fc;
        ItemData currentItem;
        StringBuffer currentData;
        /**
         * Non-null only between the start and end tags of a recognized element; characters and
         * endElement test it to know whether they are inside one.
         */
        LayawayTxConf.LayawayTxInfo info;

        protected RsfLayawayCaParser() {
            super();
        }

        protected void initNew() {
            assert(conf != null);
            super.initNew();

            startTx = true;
            fc = ic = 0;
            itemCount = 0;
            currentItem = null;
            info = null;

            initItems();
        }

        public void startElement(String uri,
                                 String localName,
                                 String qName,
                                 Attributes attributes) throws SAXException {

            if (startTx) {
                if (!qName.equals("Layaway")) {
                    throw new SAXException("開始要素がLayawayではない");
                }
                startTx = false;
            }

            // The codes come from the configuration when it defines them, and otherwise from the
            // element's ic and fc attributes. For example, <X ic="10" fc="2"> with no configured
            // codes gives ic 10 and fc 2. A missing or non-numeric attribute makes parseInt fail,
            // and that is reported as a SAXException.
            if((info = conf.getAuthInfo(qName)) != null) {
                if(info.getCodeInfo() != null) {
                    ic = info.getCodeInfo().getIC();
                    fc = info.getCodeInfo().getFC();
                } else {
                    try {
                        ic = Integer.parseInt(attributes.getValue("ic"));
                        fc = Integer.parseInt(attributes.getValue("fc"));
                    } catch (Exception ex) {
                        throw new SAXException("IC/FC定義が異常");
                    }
                }
                currentData = new StringBuffer();
            } else {
                super.startElement(uri, localName, qName, attributes);
            }
        }

        public void characters(char[] ch,
                               int start,
                               int length) throws SAXException {
            if(info != null) {
                // Each text chunk is trimmed before it is appended, so whitespace around the
                // chunks is dropped.
                currentData.append((new String(ch, start, length)).trim());
            }
        }
        public void endElement(String uri,
                               String localName,
                               String qName) throws SAXException {
            boolean isadd = false;
            if(info != null) {
              // Fields with the same ic join one existing item, and a new item is added to the
              // list only after its first field is attached. Continuing the example, a later
              // element with ic 10 and fc 3 adds field 3 to item 10.
              currentItem = findItem(ic);
              if(currentItem == null) {
                  currentItem = new ItemData(ic, 0);
                  itemCount++;
                  isadd = true;
              }
              String data;
              // When encode info is configured, the collected text is converted with ConvBCD.toBCD
              // before it is stored.
              if(info.getEncodeInfo() != null) {
                  data = ConvBCD.toBCD(currentData.toString());
              } else {
                  data = currentData.toString();
              }
              FieldData fd = new FieldData(fc, data);
              currentItem.addField(fd);

              if(isadd) addItem(currentItem);
              // Clearing info ends the capture, so text outside recognized elements is ignored.
              fc = 0; ic = 0;
              currentItem = null;
              info = null;
            } else {
                super.endElement(uri, localName, qName);
            }
        }
    }
}
