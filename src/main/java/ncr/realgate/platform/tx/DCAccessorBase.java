/*
 * Maps named targets onto parts of the raw string fields of a transaction object, and converts
 * them to and from typed values. An XML configuration fed through the SAX handler builds one
 * TargetInfo per target element, holding the LocationInfo entries of its nested location elements,
 * and stores it by name in the targets map. Parsing therefore has to finish before any get or set
 * call. The typed getters and setters all reduce to getValue and setValue by target name, which
 * pass through the target's map hooks, its ordered locations, each location's TypeBase, and the
 * decimal-point and padding rules. Static helpers at the end find, add and update items and fields
 * of a DCTransactionBase.
 */
package ncr.realgate.platform.tx;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Locale;

import ncr.realgate.platform.TxAccessorBase;
import ncr.realgate.platform.TxException;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Subclasses supply createLocationInfo, and with it the TypeBase that each location reads and
 * writes through. Every typed accessor method here is expressed in terms of getValue and setValue
 * by target name.
 */
public abstract class DCAccessorBase implements TxAccessorBase {

    /**
     * One configured target: an ordered list of locations, plus the length, padding, alignment and
     * decimal rules that getValue applies to the combined string and setValue applies before
     * writing.
     */
    protected class TargetInfo {
        String name;                        // ターゲット名
        String desc;                        // ターゲット説明
        /**
         * Order matters: getValue combines locations in list order, and setValue writes only to
         * the first location that accepts the value.
         */
        LinkedList locations;               // ロケーション情報
        /**
         * When both minLen and fixLen are set, editString uses only minLen. A null in either field
         * means that rule is off.
         */
        Integer minLen;                     // 最小桁数
        Integer fixLen;                     // 固定桁数
        String padding;                     // 文字詰めする文字
        String align;                       // 文字詰めする文字位置（left／right）
        /**
         * Count of implied decimal digits. On reads a point is inserted this many places from the
         * right; on writes missing decimals are appended as zeros.
         */
        int numOfDecs;                      // 小数点以下桁数
        /**
         * When true, getValue first asks getMapValue and stores its result through setMapValue,
         * and setValue writes only through setMapValue and skips the locations.
         */
        boolean mapSupported;               // Map値利用

        /**
         * Defaults: no length rules, mapSupported true, and align null, which isAlignRight treats
         * as right alignment.
         */
        protected TargetInfo() {
            name = null;
            desc = null;
            minLen = null;
            fixLen = null;
            padding = null;
            align = null;
            locations = new LinkedList();
            numOfDecs = 0;
            mapSupported = true;
        }
        /**
         * The length arguments are decimal strings parsed by Integer.valueOf, so a non-numeric
         * string throws NumberFormatException, while null leaves the rule off.
         */
        protected TargetInfo(
                String name,
                String desc,
                String minLen,
                String fixLen,
                String padding,
                String align,
                int numOfDecs,
                boolean mapping
        ) {
            setName(name);
            setDescription(desc);
            setMinLength(minLen);
            setFixLength(fixLen);
            setPaddingChar(padding);
            setAlign(align);
            setNumberOfDecimals(numOfDecs);
            setMapSupported(mapping);

            locations = new LinkedList();
        }
        public String getName() {
            return name;
        }
        public void setName(String name) {
            this.name = name;
        }
        public String getDescription() {
            return desc;
        }
        public void setDescription(String desc) {
            this.desc = desc;
        }
        public Integer getMinLength() {
            return minLen;
        }
        /**
         * Null keeps whatever value the field already had, rather than clearing it.
         */
        public void setMinLength(String minLen) {
            if (minLen != null) {
                this.minLen = Integer.valueOf(minLen);
            }
        }
        public Integer getFixLength() {
            return fixLen;
        }
        public void setFixLength(String fixLen) {
            if (fixLen != null) {
                this.fixLen = Integer.valueOf(fixLen);
            }
        }
        public String getPaddingChar() {
            return padding;
        }
        public void setPaddingChar(String padding) {
            this.padding = padding;
        }
        public String getAlign() {
            return align;
        }
        public void setAlign(String align) {
            this.align = align;
        }
        /**
         * Only null or the exact, case-sensitive "right" count as right alignment; any other
         * string, such as "Right", means left.
         */
        public boolean isAlignRight() {
            return (align == null || align.equals("right"))? true: false;
        }
        public int getNumberOfDecimals() {
            return numOfDecs;
        }
        public void setNumberOfDecimals(int numOfDecs) {
            this.numOfDecs = numOfDecs;
        }
        public void addLocationInfo(LocationInfo location) {
            locations.add(location);
        }
        /**
         * Builds the value from the locations: null results are skipped, and the first non-null
         * result becomes the value. Each later result is merged into it by that later location's
         * convValue. The loop stops after the first non-null location whose next flag is false.
         * Example: A (next) yields "0F", then B (ope "or", no next) yields "30"; 0x0F|0x30 gives
         * "3F", and with fixLen 4, right alignment and the default padding this becomes "003F".
         */
        public String getValue(Object obj) {
            String current;
            String value = null;

            boolean mapSupported = isMapSupported();
            if ( mapSupported ) {                       // Map値利用
                value = getMapValue(obj);
                if ( value != null ) {
                    return value;
                }
            }

            for (Iterator it = locations.iterator(); it.hasNext(); ) {
                LocationInfo location = (LocationInfo)it.next();
                current = location.getValue(obj);
                if (current == null) {
                    continue;
                }
                // The merge rule comes from the location now being read, not from the earlier one
                // that produced value.
                if ( value != null ) {
                    value = location.convValue(value, current);
                } else {
                    value = current;
                }
                if ( ! location.isNext() ) {
                    break;
                }
            }
            // If no location produced anything, value is still null here. insertDecimalPoint then
            // turns it into "" or a zero such as "0.00", so the result is never null.
            value = editString(insertDecimalPoint(value));
            
            if ( mapSupported ) {
                setMapValue(obj, value);
            }
            
            return value;
        }
        /**
         * Example: with numOfDecs 2 and fixLen 6 right-aligned, "12" becomes "12.00" and then
         * "012.00" before it is written.
         */
        public void setValue(Object obj, String value) {
            String setValue = editString(addDecimalPoint(value));
            
            if ( isMapSupported() ) {                             // Map値利用
                setMapValue(obj, setValue);
                return;
            }
            // A location that throws TxException is passed over, and the next one is tried. If
            // every location fails, nothing is written and no error is raised.
            for (Iterator it = locations.iterator(); it.hasNext(); ) {
                LocationInfo location = (LocationInfo)it.next();
                try {
                    location.setValue(obj, setValue);
                    break;
                } catch (TxException ex) {
                }
            }
        }
        /**
         * Null becomes "". A value already longer than minLen is kept whole; only fixLen
         * truncates.
         */
        protected String editString(String value) {
            String ret = (value != null) ? value : "";

            if (minLen != null) {
                ret = getMinLengthString(ret);
            } else if (fixLen != null) {
                ret = getFixLengthString(ret);
            }
            return ret;
        }
        /**
         * Right alignment puts the padding in front, so with minLen 5, "42" becomes "00042"; left
         * alignment gives "42000".
         */
        protected String getMinLengthString(String value) {
            int len = value.length();
            int min = minLen.intValue();
            if (len < min) {
                if (isAlignRight()) {
                    value = getPaddingString(min - len) + value;                   // 後方文字詰めの場合
                } else {                                                           // 前方文字詰めの場合
                    value = value + getPaddingString(min - len);
                }
            }
            return value;
        }
        /**
         * Truncation keeps the side named by the alignment. With fix 3, "12345" becomes "345" when
         * right-aligned and "123" when left-aligned; shorter values are padded as in
         * getMinLengthString.
         */
        protected String getFixLengthString(String value) {
            int len = value.length();
            int fix = fixLen.intValue();
            if (len != fix) {
                if (len > fix) {
                    if (isAlignRight()) {
                        value = value.substring(len - fix);
                    } else {
                        value = value.substring(0, fix);
                    }
                } else {
                    if (isAlignRight()) {
                        value = getPaddingString(fix - len) + value;               // 後方文字詰めの場合
                    } else {                                                       // 前方文字詰めの場合
                        value = value + getPaddingString(fix - len);
                    }
                }
            }
            return value;
        }
        /**
         * A null or empty padding is replaced by "0" and stored back into the field. The padding
         * string is appended whole until the buffer reaches at least len characters.
         */
        protected String getPaddingString(int len) {
            if (padding == null || padding.length() == 0) {
                padding = "0";
            }
            StringBuffer value = new StringBuffer(len);
            while (value.length() < len) {
                value.append(padding);
            }
            return value.toString();
        }
        /**
         * Read-side conversion of an implied-decimal string. Values with a point, or a numOfDecs
         * of 0, pass through unchanged. Example with numOfDecs 2: "12345" becomes "123.45".
         */
        protected String insertDecimalPoint(String value) {
            if (value == null || value.length() == 0) {
                return addDecimalPoint(value);
            }
            if (numOfDecs == 0 || value.indexOf('.') >= 0) {
                return value;
            }

            StringBuffer ret = new StringBuffer(value);
            int len = value.length();
            // Values no longer than the decimal part are zero-filled to numOfDecs+1 characters so
            // that one integer digit remains. With numOfDecs 2: "5" becomes "005", then "0.05";
            // "12" becomes "012", then "0.12".
            if (len <= numOfDecs) {
                for (int i = len; i <= numOfDecs; i++) {
                    ret.insert(0, '0');
                }
                len = numOfDecs + 1;
            }
            ret.insert(len - numOfDecs, '.');
            return ret.toString();
        }
        /**
         * Write-side conversion that appends a point and numOfDecs zeros when the value has no
         * point, so with numOfDecs 2, "12" becomes "12.00". A value that already has a point, such
         * as "1.5", is left as it is.
         */
        protected String addDecimalPoint(String value) {
            if (value == null || value.length() == 0) {
                // Empty input yields the zero form for the decimal count. Counts other than 0, 2
                // and 3 fall through with "0", so numOfDecs 1 gives "0.0".
                switch (numOfDecs) {
                case 0:
                    return "";
                case 2:
                    return "0.00";
                case 3:
                    return "0.000";
                default:
                    value = "0";
                    break;
                };
            } else {
                if (numOfDecs == 0) {
                    return value;
                }
            }
            if (value.indexOf('.') >= 0) {
                return value;
            }

            StringBuffer ret = new StringBuffer(value);
            ret.append('.');
            for (int i = 0; i < numOfDecs; i++) {
                ret.append('0');
            }
            return ret.toString();
        }
        public boolean isMapSupported() {
            return mapSupported;
        }
        public void setMapSupported(boolean mapSupported) {
            this.mapSupported = mapSupported;
        }
        /**
         * In this class it returns null, so getValue always continues to the locations.
         */
        public String getMapValue(Object obj) {
            return null;        // Map値なし
        }
        /**
         * In this class it stores nothing.
         */
        public void setMapValue(Object obj, String value) {
            return;             // Map値なし
        }
    }

    /**
     * One place inside a raw string field, reached through typeBase. Left takes the leading
     * characters, right takes the trailing ones, and mid ("start,length", start counted from 1)
     * takes a slice. Reads test left, then right, and use mid only when both are null; writes test
     * left, then right, then mid.
     */
    protected class LocationInfo {
        String type;
        Integer left;
        Integer right;
        String  middle;
        Integer midStart;
        Integer midLen;
        /**
         * Number of characters skipped on reads before the left or right window is counted: from
         * the front for left, from the end for right. Writes ignore it.
         */
        int invalid;
        boolean next;
        String  ope;
        /**
         * Must be set through setTypeBase before getValue or setValue, both of which assert it is
         * non-null.
         */
        TypeBase typeBase = null;

        protected LocationInfo() {
            type = null;
            left = null;
            right = null;
            middle = null;
            midStart = null;
            midLen = null;
            invalid = 0;
            next = false;
            ope = null;
            typeBase = null;
        }
        protected LocationInfo(
                String type,
                String left,
                String right,
                String middle,
                int invalid,
                String next,
                String ope
        ) {
            setType(type);
            setLeft(left);
            setRight(right);
            setMiddle(middle);
            setInvalid(invalid);
            setNext(next);
            setOperation(ope);
        }
        /**
         * The invalid attribute goes through Integer.parseInt, so a missing or non-numeric value
         * throws NumberFormatException. The other attributes may be absent and leave their rule
         * off.
         */
        public LocationInfo(Attributes attributes) {
            this(
                    attributes.getValue("type"),
                    attributes.getValue("left"),
                    attributes.getValue("right"),
                    attributes.getValue("mid"),
                    Integer.parseInt(attributes.getValue("invalid")),
                    attributes.getValue("next"),
                    attributes.getValue("ope")
            );
        }
        protected TypeBase getTypeBase() {
            return typeBase;
        }
        protected void setTypeBase(TypeBase typeBase ) {
            this.typeBase = typeBase;
        }
        public String getType() {
            return type;
        }
        public void setType(String type) {
            this.type = type;
        }
        public Integer getLeft() {
            return left;
        }
        public void setLeft(String left) {
            if (left != null) {
                this.left = Integer.valueOf(left);
            }
        }
        public Integer getRight() {
            return right;
        }
        public void setRight(String right) {
            if (right != null) {
                this.right = Integer.valueOf(right);
            }
        }
        public String getMiddle() {
            return middle;
        }
        /**
         * Splits the "start,length" form on the comma and parses both parts into midStart and
         * midLen.
         */
        public void setMiddle(String middle) {
            this.middle = middle;
            if ( middle == null ) return;
            String[] mid = middle.split(",");
            if ( mid.length != 2 ) {
            }
            setMidStart(mid[0]);
            setMidLength(mid[1]);
        }
        public Integer getMidStart() {
            return midStart;
        }
        public void setMidStart(String midStart) {
            if (midStart != null) {
                this.midStart = Integer.valueOf(midStart);
            }
        }
        public Integer getMidLength() {
            return midLen;
        }
        public void setMidLength(String midLen) {
            if (midLen != null) {
                this.midLen = Integer.valueOf(midLen);
            }
        }
        public void setInvalid(int invalid) {
            this.invalid = invalid;
        }
        public int getInvalid() {
            return invalid;
        }
        public boolean isNext() {
            return next;
        }
        /**
         * Uses isTrueValue, so "true" or a non-zero number turns next on, and null, "", "false" or
         * all zeros turn it off.
         */
        public void setNext(String next) {
            this.next = isTrueValue(next);
        }
        public void setNext(boolean next) {
            this.next = next;
        }
        public String getOperation() {
            return ope;
        }
        public void setOperation(String ope) {
            this.ope = ope;
        }
        /**
         * Cuts out the window of this location; a value shorter than the window comes back whole.
         * Mid "3,2" on "ABCDEFG" gives "CD". Left 6 with invalid 2 on "ABCDEFGH" reads as
         * "CDEFGH", then "CDEF". Right 4 with invalid 1 on "ABCDEFG" reads as "ABCDEF", then
         * "DEF".
         */
        protected String substring(String value, boolean isSet) {
            String ret = value;
            if (value != null) {
                int len = value.length();
                int invalid = this.invalid;
                if ( left == null && right == null ) {
                    if ( midStart != null && midLen != null ) {
                        int s = midStart.intValue();
                        int l = midLen.intValue();
                        // The whole slice fits. Otherwise, a value longer than the slice length
                        // yields everything from the start position to the end.
                        if ( len >= s+l-1 ) {
                            ret = value.substring(s-1, s+l-1);
                        } else if ( len > l ) {
                            ret = value.substring(Math.min(s-1, len));
                        }
                    }
                } else if (left != null) {
                    // isSet drops the skip, so a write keeps the first left characters of the new
                    // value.
                    if (isSet || invalid <= 0) {
                        invalid = 0;
                    } else {
                        // Skipping at least as many characters as the value holds leaves nothing
                        // to read, so the result is "" rather than an exception.
                        if (invalid >= len) {
                            return ("");
                        }
                        ret = value.substring(invalid);
                        value = ret;
                        len = ret.length();
                    }
                    if (len > (left.intValue() - invalid)) {
                        ret = value.substring(0, left.intValue() - invalid);
                    }
                } else if (right != null) {
                    if (isSet || invalid <= 0) {
                        invalid = 0;
                    } else {
                        if (invalid >= len) {
                            return ("");
                        }
                        ret = value.substring(0, len - invalid);
                        value = ret;
                        len = ret.length();
                    }
                    if (len > (right.intValue() - invalid)) {
                        ret = value.substring(len - (right.intValue() - invalid));
                    }
                }
            }
            return ret;
        }
        /**
         * Splices value into source at this location and keeps the rest of source. Left 3 with
         * source "ABCDEF" and value "xyz" gives "xyzDEF"; right 2 with value "zz" gives "ABCDzz".
         * When source is no longer than the window, value replaces it entirely, and a null source
         * or value returns value.
         */
        protected String replaceString(String source, String value) {
            String ret = value;

            if (source != null && value != null) {
                int len = source.length();
                if (left != null) {
                    if (len > left.intValue()) {
                        ret = value + source.substring(left.intValue());// left設定値以降は元文字列をコピー
                    }
                } else if (right != null) {
                    if (len > right.intValue()) {
                        ret = source.substring(0, len - right.intValue()) + value;
                    }
                } else if ( midStart != null && midLen != null ) {
                    int s = midStart.intValue();
                    int l = midLen.intValue();
                    // The full mid slice exists: it is replaced in place. A shorter source keeps
                    // its first start-1 characters, or has value appended when it is no longer
                    // than the slice length.
                    if ( len >= s+l-1 ) {
                        ret = source.substring(0, s-1)+value+source.substring(s+l-1);
                    } else if ( len > l ) {
                        ret = source.substring(0, s-1)+value;
                    } else {
                        ret = source + value;
                    }
                }
            }
            return ret;
        }
        /**
         * Reads apply the invalid skip, because isSet is false.
         */
        public String getValue(Object obj) {
            assert typeBase != null;
            return substring(typeBase.getValue(obj), false);
        }
        /**
         * Read-modify-write: the current raw string is fetched, the new value is cut to the window
         * without the skip, and the spliced result is written back. A TxException from typeBase
         * reaches TargetInfo.setValue, which then tries the next location.
         */
        public void setValue(Object obj, String value) throws TxException {
            assert (typeBase != null && value != null);
            typeBase.setValue(obj, replaceString(typeBase.getValue(obj), substring(value, true)));
        }
        /**
         * Merges a newly read piece into the value gathered so far. Both are parsed as
         * hexadecimal, and an unparsable string counts as 0. "or" gives the bitwise OR in
         * upper-case hex, so "0C" and "03" give "F". "on" keeps only current, rewritten as hex, so
         * "0a" becomes "A". Any other ope concatenates the two strings. Hex results lose leading
         * zeros until editString pads them.
         */
        public String convValue(String pre, String current) {
            if ( pre == null ) {
                return current;
            }
            String value = null;
            int preValue = 0;
            int curValue = 0;

            try {
                preValue = Integer.valueOf(pre, 16).intValue();
            } catch (NumberFormatException ex){
                preValue = 0;
            }
            
            try {
                curValue = Integer.valueOf(current, 16).intValue();
            } catch (NumberFormatException ex){
                curValue = 0;
            }
            
            if ("or".equals(ope)) {
                value = Integer.toString(preValue | curValue, 16).toUpperCase();
            } else if ("on".equals(ope)) {
                value = Integer.toString(curValue,  16).toUpperCase();
            } else {
                value = pre + current;
            }
            return value;
        }
    }

    /**
     * TypeBase variant that carries a check bit and whether its error type is the exact string
     * "AError". The subclass provides the actual read and write.
     */
    protected abstract class ErrorInfoType implements TypeBase {
        int bit;
        boolean aError;

        protected ErrorInfoType() {
            aError = true;
            bit = 0;
        }
        protected ErrorInfoType(String errorType, int bit) {
            setErrorType(errorType);
            setCheckBit(bit);
        }
        public int getCheckBit() {
            return bit;
        }
        public void setCheckBit(int bit) {
            this.bit = bit;
        }
        public boolean isAErrorType() {
            return aError;
        }
        public void setErrorType(String errorType) {
            aError = errorType.equals("AError");
        }
    }

    /**
     * Raw string access to one field of the transaction object; LocationInfo windows and splices
     * on top of it.
     */
    protected interface TypeBase {
        String getValue(Object obj);
        void   setValue(Object obj, String value) throws TxException;
    }

    /**
     * Builds targets from XML. A target element opens a TargetInfo; each location element inside
     * it is attached when the location closes, and the target is stored when it closes. A target
     * nested in another target, or a location nested in a location, throws SAXException at its
     * start, and elements with other names are ignored.
     */
    protected class DCAccessorConfHandler extends DefaultHandler {
        protected TargetInfo   curTarget = null;
        protected LocationInfo curLocation = null;

        public void startElement(String uri, String localName, 
                String qName, Attributes attributes) throws SAXException {
            if (localName.equals("target")) {                   // target要素
                if (curTarget != null) {
                    throw new SAXException("target \u30b7\u30fc\u30b1\u30f3\u30b9\u30a8\u30e9\u30fc");
                }
                try {
                    // createTargetInfo reads numOfDecs with Integer.parseInt, so a missing
                    // attribute raises NumberFormatException. That exception is not a SAXException
                    // and propagates unchanged.
                    curTarget = createTargetInfo(attributes);
                    if (curTarget == null) {
                        throw new SAXException("TargetInfo \u4f5c\u6210\u30a8\u30e9\u30fc(null)");
                    }
                } catch (SAXException ex) {
                    throw ex;
                }
            } else if (localName.equals("location")) {          // location要素
                if (curLocation != null) {
                    throw new SAXException("location \u30b7\u30fc\u30b1\u30f3\u30b9\u30a8\u30e9\u30fc");
                }
                try {
                    curLocation = createLocationInfo(attributes);
                    if (curLocation == null) {
                        throw new SAXException("LocationInfo \u4f5c\u6210\u30a8\u30e9\u30fc(null)");
                    }
                } catch (SAXException ex) {
                    throw ex;
                }
            }
        }

        /**
         * A location has to close inside an open target, otherwise its end tag throws. A later
         * target with the same name replaces the earlier entry and keeps the earlier position in
         * the map.
         */
        public void endElement(String uri, String localName, String qName) throws SAXException {
            if (localName.equals("target")) {                   // target要素
                if (curTarget == null) {
                    throw new SAXException("target \u7d42\u4e86\u30b7\u30fc\u30b1\u30f3\u30b9\u30a8\u30e9\u30fc");
                }
                addTargetInfo(curTarget);
                curTarget = null;
            } else if (localName.equals("location")) {          // location要素
                if (curLocation == null || curTarget == null) {
                    throw new SAXException("location \u7d42\u4e86\u30b7\u30fc\u30b1\u30f3\u30b9\u30a8\u30e9\u30fc");
                }
                curTarget.addLocationInfo(curLocation);
                curLocation = null;
            }
        }
        /**
         * Turns recoverable parse errors into a thrown SAXException carrying the position, for
         * example "[error 12:5] message", so parsing stops at the first one.
         */
        public void error(SAXParseException ex) throws SAXException {
            StringBuffer sb = new StringBuffer("[error ");
            sb.append(Integer.toString(ex.getLineNumber()));
            sb.append(":");
            sb.append(Integer.toString(ex.getColumnNumber()));
            sb.append("] ");
            sb.append(ex.getMessage());
            throw new SAXException(sb.toString());
        }
    };

    /**
     * Target name to TargetInfo in configuration order; it is filled only through addTargetInfo.
     */
    LinkedHashMap targets = new LinkedHashMap();
    /**
     * A single instance serves as both ContentHandler and ErrorHandler, and it keeps the open
     * target and location between callbacks. One configuration is therefore parsed at a time.
     */
    DCAccessorConfHandler handler = new DCAccessorConfHandler();
    /**
     * Appears in error messages to identify this accessor; it starts empty until setID is called.
     */
    String myID = "";

    protected DCAccessorBase() {
    }
    /**
     * The value is read after decimal and padding edits and then judged by isTrueValue.
     */
    public boolean getBoolean(Object obj, String name) {
        assert name != null;

        return isTrueValue(getValue(obj, name));
    }
    /**
     * First tries the Japanese long date format. If that parse fails, the same target is read
     * again through getCalendar, which accepts yyyyMMdd or yyMMdd; a TxException there leaves
     * null. An empty value also yields null.
     */
    public Date getDate(Object obj, String name) {
        assert name != null;
        
        Date date = null;
        String value = getValue(obj, name);

        if (value != null && value.length() > 0) {
            DateFormat df = DateFormat.getDateInstance(DateFormat.LONG, Locale.JAPAN);
            try {
                date = df.parse(value);
            } catch (ParseException ex) {
                date = null;
                try {
                    Calendar c = getCalendar(obj, name);
                    date = new Date(c.getTimeInMillis());
                } catch (TxException ex2) {
                }
            }
        }
        return date;
    }
    /**
     * TargetInfo.getValue turns a missing value into "", which returns null here. Any other length
     * than 8 or 6 throws TxException.
     */
    public Calendar getCalendar(Object obj, String name) throws TxException {
        assert name != null;

        Calendar cal = null;
        String value = getValue(obj, name);
        int len = value.length();

        if (value != null && len > 0) {
            if ( len != 8 && len != 6 ) {
                throw new TxException(
                        "\u30a2\u30af\u30bb\u30b5 : " + myID + 
                        ", \u30bf\u30fc\u30b2\u30c3\u30c8 : " + name + 
                        " \u304b\u3089\u53d6\u5f97\u3057\u305f\u5024(" + value + ")\u3092Calendar\u306b\u5909\u63db\u3067\u304d\u307e\u305b\u3093\u3002"
                );
            }
            
            cal = convCalendar(value, len, name);
        }
        return cal;
    }
    
    /**
     * Example: a length-8 value starting "00" is reread as its last six characters. In
     * six-character form, years 70 to 99 map to 19xx and 00 to 69 map to 20xx, so "69" becomes
     * 2069 and "70" becomes 1970. A non-numeric part becomes TxException.
     */
    private Calendar convCalendar(String value, int len, String name) throws TxException {
        Calendar cal = null;
        
        try {
            if ( len == 8 ) {                                                  // yyyyMMdd形式
                if ( value.substring(0,2).equals("00") ) {                     // 00始まりの西暦?
                    cal = convCalendar(value.substring(2), 6, name);           // yyMMdd形式と見なす。
                } else {
                    cal = Calendar.getInstance();
                    // clear() zeroes the time fields, so the result is midnight in the default
                    // time zone rather than the current time of day. Calendar.getInstance is
                    // lenient, so a month of 13 rolls into the next year.
                    cal.clear();
                    cal.set( Integer.parseInt(value.substring(0, 4)),          // 伝文には1～12で来るので-1
                             Integer.parseInt(value.substring(4, 6)) - 1,
                             Integer.parseInt(value.substring(6)) 
                    );
                }
            } else if ( len == 6 ) {                                           // yyMMdd形式
                cal = Calendar.getInstance();
                cal.clear();
                String cc = (Integer.parseInt(value.substring(0, 2)) >= 70) ? "19" : "20";
                cal.set( Integer.parseInt( cc + value.substring(0, 2) ),       // 伝文には1～12で来るので-1
                         Integer.parseInt(value.substring(2, 4)) - 1,
                         Integer.parseInt(value.substring(4))
                );
            }
            return cal;
        } catch (NumberFormatException ex) {
            throw new TxException(
                    "\u30a2\u30af\u30bb\u30b5 : " + myID + 
                    ", \u30bf\u30fc\u30b2\u30c3\u30c8 : " + name + 
                    " \u304b\u3089\u53d6\u5f97\u3057\u305f\u5024(" + value + ")\u3092Calendar\u306b\u5909\u63db\u3067\u304d\u307e\u305b\u3093\u3002",
                    ex
            );
        }
    }

    /**
     * Unlike getDate, an empty value is an error here: getCalendar returns null and this method
     * throws.
     */
    public long getDateTime(Object obj, String name) throws TxException {
        assert name != null;

        Calendar cal = getCalendar(obj, name);
        if (cal == null) {              // 日付として無効な値の場合はTxExceptionを投げる。
            throw new TxException(
                    "\u30a2\u30af\u30bb\u30b5 : " + myID + 
                    ", \u30bf\u30fc\u30b2\u30c3\u30c8 : " + name + 
                    " \u304b\u3089\u53d6\u5f97\u3057\u305f\u30c7\u30fc\u30bf\u306f\u65e5\u4ed8\u3068\u3057\u3066\u7121\u52b9\u306a\u5024\u3067\u3059\u3002"
            );
        }
        return cal.getTimeInMillis();
    }
    /**
     * An empty value gives 0 rather than an error.
     */
    public double getDouble(Object obj, String name) throws TxException {
        assert name != null;

        double d = 0;
        String value = getValue(obj, name);

        if (value != null && value.length() > 0) {
            try {
                d = Double.parseDouble(value);
            } catch (NumberFormatException ex) {
                throw new TxException(
                        "\u30a2\u30af\u30bb\u30b5 : " + myID + 
                        ", \u30bf\u30fc\u30b2\u30c3\u30c8 : " + name + 
                        " \u304b\u3089\u53d6\u5f97\u3057\u305f\u5024(" + value + ")\u3092double\u306b\u5909\u63db\u3067\u304d\u307e\u305b\u3093\u3002",
                        ex
                );
            }
        }
        return d;
    }
    public int getInt(Object obj, String name) throws TxException {
        return getInt(obj, name, 10);
    }
    public int getHexInt(Object obj, String name) throws TxException {
        return getInt(obj, name, 16);
    }
    /**
     * On a parse failure, a value with a point is read up to the point, so "12.50" gives 12 in
     * radix 10 and "FF.0" gives 255 in radix 16. The fraction is cut off, not rounded. If that
     * also fails, the TxException carries the first exception. An empty value gives 0.
     */
    public int getInt(Object obj, String name, int radix) throws TxException {
        assert name != null;

        int i = 0;
        String value = getValue(obj, name);

        if (value != null && value.length() > 0) {
            try {
                i = Integer.parseInt(value, radix);
            } catch (NumberFormatException ex) {
                int index = value.indexOf('.');
                if (index != -1) {
                    try {
                        i = Integer.parseInt(value.substring(0, index), radix);
                        return i;
                    } catch (NumberFormatException ex2) {
                    }
                }
                throw new TxException(
                        "\u30a2\u30af\u30bb\u30b5 : " + myID + 
                        ", \u30bf\u30fc\u30b2\u30c3\u30c8 : " + name + 
                        " \u304b\u3089\u53d6\u5f97\u3057\u305f\u5024/\u57fa\u6570(" + value + "/" + radix + ")\u3092int\u306b\u5909\u63db\u3067\u304d\u307e\u305b\u3093\u3002",
                        ex
                );
            }
        }
        return i;
    }
    public long getLong(Object obj, String name) throws TxException {
        return getLong(obj, name, 10);
    }
    public long getHexLong(Object obj, String name) throws TxException {
        return getLong(obj, name, 16);
    }
    /**
     * Same rules as getInt with a long range; "12.9" gives 12.
     */
    public long getLong(Object obj, String name, int radix) throws TxException {
        assert name != null;

        long l = 0;
        String value = getValue(obj, name);

        if (value != null && value.length() > 0) {
            try {
                l = Long.parseLong(value, radix);
            } catch (NumberFormatException ex) {
                int index = value.indexOf('.');
                if (index != -1) {
                    try {
                        l = Long.parseLong(value.substring(0, index), radix);
                        return l;
                    } catch (NumberFormatException ex2) {
                    }
                }
                throw new TxException(
                        "\u30a2\u30af\u30bb\u30b5 : " + myID + 
                        ", \u30bf\u30fc\u30b2\u30c3\u30c8 : " + name + 
                        " \u304b\u3089\u53d6\u5f97\u3057\u305f\u5024/\u57fa\u6570(" + value + "/" + radix + ")\u3092long\u306b\u5909\u63db\u3067\u304d\u307e\u305b\u3093\u3002",
                        ex
                );
            }
        }
        return l;
    }
    /**
     * A known target never yields null here: the empty case comes back as "" or a zero form such
     * as "0.00".
     */
    public String getString(Object obj, String name) {
        assert name != null;
        
        return getValue(obj, name);
    }
    /**
     * Stored as "1" or "0", and then subject to the target's decimal and padding rules like any
     * other value.
     */
    public void setBoolean(Object obj, String name, boolean value) {
        assert name != null;
        setValue(obj, name, (value)? "1": "0");
    }
    /**
     * Writes yyyyMMdd like setDateTime, a form that getDate reads back.
     */
    public void setDate(Object obj, String name, Date value) {
        assert (name != null && value != null);
        setDateTime(obj, name, value.getTime());
    }
    /**
     * Always writes year, month and day in the pattern yyyyMMdd, adding 1 because Calendar months
     * start at 0. The format pads each part to its width, so month 3 is written as "03".
     */
    public void setCalendar(Object obj, String name, Calendar value) {
        assert (name != null && value != null);
        
        DecimalFormat yyyy = new DecimalFormat("0000");
        DecimalFormat mm = new DecimalFormat("00");
        DecimalFormat dd = new DecimalFormat("00");
        
        setValue( obj,
                  name, 
                  yyyy.format(value.get(Calendar.YEAR)) 
                  + mm.format(value.get(Calendar.MONTH) + 1) 
                  + dd.format(value.get(Calendar.DATE))
        );
    }
    /**
     * The millisecond value is placed in a default-zone Calendar, and only its date part is
     * written.
     */
    public void setDateTime(Object obj, String name, long value) {
        assert name != null;
        
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(value);
        setCalendar(obj, name, cal);
    }
    /**
     * Double.toString always includes a point or an exponent, for example "1.5" or "1.0E7".
     * addDecimalPoint therefore leaves the text unchanged even when numOfDecs asks for more
     * decimals.
     */
    public void setDouble(Object obj, String name, double value) {
        assert name != null;
        
        setValue(obj, name, Double.toString(value));
    }
    public void setInt(Object obj, String name, int value) {
        setInt(obj, name, value, 10);
    }
    public void setHexInt(Object obj, String name, int value) {
        setInt(obj, name, value, 16);
    }
    /**
     * Digits are upper-cased so that hex matches the getters, for example 255 in radix 16 gives
     * "FF" and -255 gives "-FF".
     */
    public void setInt(Object obj, String name, int value, int radix) {
        assert name != null;

        setValue(obj, name, Integer.toString(value, radix).toUpperCase());
    }
    public void setLong(Object obj, String name, long value) {
        setLong(obj, name, value, 10);
    }
    public void setHexLong(Object obj, String name, long value) {
        setLong(obj, name, value, 16);
    }
    /**
     * Same as setInt with a long; Long.toString(value, radix) supplies the digits.
     */
    public void setLong(Object obj, String name, long value, int radix) {
        assert name != null;

        setValue(obj, name, Long.toString(value, radix).toUpperCase());
    }
    /**
     * The string passes through the same decimal and padding edits as the numeric setters.
     */
    public void setString(Object obj, String name, String value) {
        assert name != null && value != null;

        setValue(obj, name, value);
    }
    /**
     * Returns the same handler instance as getErrorHandler, so a parser given both uses one object
     * for content and errors.
     */
    public ContentHandler getContentHandler() {
        return handler;
    }
    public ErrorHandler getErrorHandler() {
        return handler;
    }
    public String getID() {
        return myID;
    }
    public void setID(String id) {
        assert id != null;

        myID = id;
    }
    protected TargetInfo getTargetInfo(String name) {
        assert name != null;
        
        return (TargetInfo)targets.get(name);
    }
    /**
     * Returns the live map itself, so changes made by a caller affect later lookups.
     */
    protected LinkedHashMap getAllTargetInfos() {
        return targets;
    }
    /**
     * An unknown name throws the unchecked IllegalArgumentException, so every typed getter can
     * throw it in addition to TxException.
     */
    protected String getValue(Object obj, String name) {
        assert name != null;

        TargetInfo target = getTargetInfo(name);
        if (target == null) {
            throw new IllegalArgumentException(
                    "AccessorConf(" + getID() + ")\u304b\u3089(" + name + ")\u3067\u5b9a\u7fa9\u3055\u308c\u305fTarget\u304c\u898b\u3064\u304b\u308a\u307e\u305b\u3093\u3002");
        }
        return target.getValue(obj);
    }
    /**
     * Fails in the same way as getValue for an unknown name; otherwise TargetInfo.setValue does
     * the formatting and the write.
     */
    protected void setValue(Object obj, String name, String value) {
        assert name != null && value != null;

        TargetInfo target = getTargetInfo(name);
        if (target == null) {
            throw new IllegalArgumentException(
                    "AccessorConf(" + getID() + ")\u304b\u3089(" + name + ")\u3067\u5b9a\u7fa9\u3055\u308c\u305fTarget\u304c\u898b\u3064\u304b\u308a\u307e\u305b\u3093\u3002");
        }
        target.setValue(obj, value);
    }
    /**
     * put replaces an entry with the same name, so the last definition of a name wins.
     */
    protected void addTargetInfo(TargetInfo targetInfo) {
        targets.put(targetInfo.getName(), targetInfo);
    }
    /**
     * mapping goes through Boolean.valueOf, so an absent attribute or anything other than "true"
     * in any case gives false. The no-argument TargetInfo constructor defaults to true instead.
     */
    protected TargetInfo createTargetInfo(Attributes attributes) {
        return new TargetInfo(
                attributes.getValue("name"),
                attributes.getValue("desc"),
                attributes.getValue("minLen"),
                attributes.getValue("fixLen"),
                attributes.getValue("padding"),
                attributes.getValue("align"),
                Integer.parseInt(attributes.getValue("numOfDecs")),
                Boolean.valueOf(attributes.getValue("mapping")).booleanValue()
        );
    }
    /**
     * LocationInfo.getValue and setValue assert a non-null typeBase, so the location returned here
     * needs one before any access.
     */
    protected abstract LocationInfo createLocationInfo(Attributes attributes);
    /**
     * In this class it returns null.
     */
    protected ErrorInfoType createErrorInfoType(Attributes attributes) {
        return null;
    }

    /**
     * Scans the items with code ic in array order, and the first item that has data for field fc
     * supplies the result. Null means no item had the field.
     */
    protected static String getFieldData(DCTransactionBase dcTx, int ic, int fc) {
        DCTransactionBase.ItemData items[] = dcTx.getItems(ic);

        String value = null;
        for ( int i = 0; i < items.length; ++i ) {
            String data = items[i].findFieldData(fc);
            if (data != "") {                                    // データあり
                value = data;                                    // この値が有効
                break;
            }
        }
        return value;
    };

    protected static boolean isExistsField(DCTransactionBase dcTx, int ic, int fc) {
        return getFieldData(dcTx, ic, fc) != null;
    }

    protected static boolean isExistsItem( DCTransactionBase dcTx, int ic ){
        return dcTx.getItems(ic).length > 0;
    }

    /**
     * Updates the field in place when the item already has it; otherwise a new field is created
     * with the data and added to the item.
     */
    protected  static void setFieldData(
            DCTransactionBase.ItemData item,
            int fc,
            CharSequence data
    ) {
        // 伝票内にすでにフィールドがあれば，中の値を変更
        // 無ければ新規に追加
        DCTransactionBase.FieldData fld = item.findField(fc);
        if (fld == null) {
            fld = item.newField(fc, data.toString());
            item.addField(fld);
        } else {
            fld.setData(data.toString());
        }
    }

    /**
     * Picks the target item in order of preference: an item of code ic that already has field fc,
     * else the first item of code ic, else a newly created item. Existing items therefore never
     * receive a second copy of the field.
     */
    protected  void setFieldData(
            DCTransactionBase dcTx,
            int ic,
            int fc,
            CharSequence data
    ) {
        DCTransactionBase.ItemData[] items = dcTx.getItems(ic);
        DCTransactionBase.ItemData item = getItem(items, fc);

        if ( item != null ) {
            setFieldData( item, fc, data );
        } else if ( items.length > 0 ) {
            setFieldData( items[0], fc, data );
        } else {
            addNewItem( dcTx, ic, fc, data );
        }
    }

    /**
     * The new item holds only this one field and is added to the transaction, so later calls with
     * the same ic find it through getItem.
     */
    protected void addNewItem( DCTransactionBase dcTx, int ic, int fc, CharSequence data ) {
        // 指定された項目コードが存在しなかった場合，新規の項目を生成
        DCTransactionBase.ItemData newItem = dcTx.newItem(ic, 0); 
        DCTransactionBase.FieldData newField = DCTransactionBase.newField(fc, data);
        newItem.addField(newField);
        dcTx.addItem(newItem);
    }

    /**
     * Returns the first item that contains field fc; a null array or no match gives null.
     */
    protected static DCTransactionBase.ItemData getItem(
            DCTransactionBase.ItemData[] items,
            int fc
    ) {
        if (items == null) return null;
        for ( int i = 0; i < items.length; i++ ) {
            if (items[i].findField(fc) != null) {
                return items[i];                     // 指定項目の項目定義IDを持つ項目が見つかった
            }
        }
        return null;
    }
    /**
     * Null or "" is false. After trimming, "true" and "false" in any case decide directly.
     * Otherwise a string made only of zeros, such as "00", is false, and everything else, such as
     * "01" or "yes", is true.
     */
    protected static boolean isTrueValue(String value) {
        if (value != null && value.length() > 0) {
            String data = value.trim().toUpperCase();
            if(data.equals("TRUE")){
                return true;
            }
            if(data.equals("FALSE")){
                return false;
            }            
            if(value.matches("0+")){
                return false;
            }
            return true;
        }
        return false;
    }
}
