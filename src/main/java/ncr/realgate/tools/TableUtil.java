/*
 * Static helpers that turn database column metadata into pieces of Java source. They convert
 * upper-case column names to camel-case identifiers and map JDBC type codes to Java type names.
 * They also build accessor names and boxing expressions for those types, and rename identifiers
 * that clash with Java reserved words. The keyword array is sorted once at class load, before any
 * conversion runs; apart from that the class keeps no state.
 */
package ncr.realgate.tools;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

public class TableUtil {
    private TableUtil() { }

    /**
     * Lower-case words whose first letter convert capitalizes wherever they occur in a column
     * name.
     */
    private static final String[] keywords = {
        "amount", "accum", "accrual", "address" , "area", "bank", "begin", "biz", "bonus"
      , "budget", "button", "card", "cash", "check", "code", "company", "count", "ctl", "cust"
      , "date", "day", "delivery", "deposit", "digit", "discount", "down", "end", "ex", "flag", "floor", "food"
      , "function", "gift", "group", "info", "item", "issue", "kind", "limit"
      , "lost", "mark", "name", "num", "of", "period", "point", "price", "profit", "proper", "qty"
      , "rank", "rate", "sales", "service", "skip", "slip", "special", "store", "sub", "system"
      , "tax", "tender", "term", "time", "total", "trans", "tx", "type", "unit", "update", "user"
      , "valid", "value", "void", "wait", "year", "ym"
    };

    static {
        // Sorts the words by length, shortest first; Arrays.sort on objects is stable, so words of
        // equal length keep their listed order. A letter capitalized by a shorter word no longer
        // matches the lower-case text of any later word.
        Arrays.sort(keywords, new Comparator() {
            public int compare(Object o1, Object o2) {
                return o1.toString().length() - o2.toString().length();
            }

            public boolean equals(Object o) {
                return o == this;
            }
        });
    }

    /**
     * Maps each Java reserved word to the identifier used in its place; it is package-private, so
     * other classes in this package can read it or change it.
     */
    static final HashMap reserved = new HashMap();
    static {
        reserved.put("abstract",    "abst");
        reserved.put("default",     "deflt");
        reserved.put("if",          "iv");
        reserved.put("private",     "priv");
        reserved.put("this",        "ths");
        reserved.put("boolean",     "bool");
        reserved.put("do",          "doo");
        reserved.put("implements",  "implmnts");
        reserved.put("protected",   "protectd");
        reserved.put("throw",       "thrw");
        reserved.put("break",       "brk");
        reserved.put("double",      "dbl");
        reserved.put("import",      "imprt");
        reserved.put("public",      "pub");
        reserved.put("throws",      "thrws");
        reserved.put("byte",        "byt");
        reserved.put("else",        "els");
        reserved.put("instanceof",  "instance");
        reserved.put("return",      "rtn");
        reserved.put("transient",   "trnsit");
        reserved.put("case",        "kase");
        reserved.put("extends",     "extnd");
        reserved.put("int",         "intg");
        reserved.put("short",       "shrt");
        reserved.put("try",         "nice");
        reserved.put("catch",       "ctch");
        reserved.put("final",       "finl");
        reserved.put("interface",   "intf");
        reserved.put("static",      "statc");
        reserved.put("void",        "voids");
        reserved.put("char",        "chars");
        reserved.put("finally",     "finl");
        reserved.put("long",        "lng");
        reserved.put("strictfp",    "unluck");
        reserved.put("volatile",    "volt");
        reserved.put("class",       "klass");
        reserved.put("float",       "flt");
        reserved.put("native",      "ntv");
        reserved.put("super",       "spr");
        reserved.put("while",       "whl");
        reserved.put("const",       "cst");
        reserved.put("for",         "fr");
        reserved.put("new",         "nw");
        reserved.put("switch",      "swtch");
        reserved.put("continue",    "cntnue");
        reserved.put("goto",        "gt");
        reserved.put("package",     "pkg");
        reserved.put("synchronized","sync");
    }

    /**
     * Returns the replacement for a reserved word and any other name unchanged, e.g. "class" gives
     * "klass" and "count" gives "count".
     */
    public static String variable(String varName) {
        String s = (String)reserved.get(varName);
        return ((s == null) ? varName : s);
    }

    public static String convert(String colName) {
        // These three exact upper-case names skip the keyword scan; any other spelling goes
        // through the general path.
        if(colName.equals("CORPID")) {
            return "corporateID";
        } else if(colName.equals("STOREID")) {
            return "storeID";
        } else if(colName.equals("TERMID")) {
            return "terminalID";
        }

        StringBuffer sb = new StringBuffer(colName.toLowerCase());

        for(int i = 0; i < keywords.length; i ++) {
            int n = -1;

            // Each pass capitalizes the first remaining lower-case occurrence, which then stops
            // matching, so the loop ends once every occurrence is capitalized.
            do {
                n = sb.toString().indexOf(keywords[i]);

                if(n >= 0) {
                    sb.setCharAt(n, Character.toUpperCase(sb.charAt(n)));
                }
            } while(n >= 0);
        }

        // Example: "TOTAL_PRICE" becomes "total_price", then "Total_Price" after the length-5
        // words, and this step gives "total_Price"; underscores are kept. An empty name throws
        // StringIndexOutOfBoundsException here.
        sb.setCharAt(0, Character.toLowerCase(sb.charAt(0)));

        return sb.toString();
    }

    /**
     * The codes are java.sql.Types values, with 16 being BOOLEAN; any code not listed falls back
     * to String.
     */
    public static String convert(short type, int length) {
        switch(type) {
        case 1:             // CHAR
        case 12:            // VARCHAR
            return "String";

        case -6:            // TINYINT
        case 3:             // DECIMAL
        case 2:             // NUMERIC
        case 4:             // INTEGER
            // Integer-like columns wider than 8 become long, e.g. NUMERIC with length 10 gives
            // "long" and length 8 gives "int".
            if(length > 8) {
                return "long";
            } else {
                return "int";
            }

        case 6:             // FLOAT
        case 8:             // DOUBLE
            return "double";

        case 91:            // DATE
        case 92:            // TIME
        // DATE, TIME and TIMESTAMP all map to java.sql.Date.
        case 93:            // TIMESTAMP
            return "java.sql.Date";

        case 16:
            return "boolean";

        default:
            return "String";
        }
    }

    /**
     * Strips any package prefix and adds "get" to the capitalized simple name, e.g.
     * "java.sql.Date" gives "getDate" and "int" gives "getInt".
     */
    public static String getSetter(String type) {
        int n = type.lastIndexOf('.');

        if(n >= 0) {
            return "get" + capitalize(type.substring(n + 1));
        } else {
            return "get" + capitalize(type);
        }
    }

    /**
     * Wraps a primitive value in its boxed form, e.g. ("int", "x") gives "new Integer(x)".
     * Qualified names, String and any other type return valName unchanged.
     */
    public static String toClass(String type, String valName) {
        StringBuffer sb = new StringBuffer();
        int n = type.lastIndexOf('.');

        if(n < 0) {
            if(type.equals("int")) {
                sb.append("new Integer(").append(valName).append(")");
            } else if(type.equals("long")) {
                sb.append("new Long(").append(valName).append(")");
            } else if(type.equals("double")) {
                sb.append("new Double(").append(valName).append(")");
            } else if(type.equals("boolean")) {
                sb.append("Boolean.valueOf(").append(valName).append(")");
            }
        }

        if(sb.length() > 0) {
            return sb.toString();
        }

        return valName;
    }

    /**
     * Upper-cases only the first character; an empty sequence throws
     * StringIndexOutOfBoundsException.
     */
    public static String capitalize(CharSequence s) {
        StringBuffer sb = new StringBuffer(s.toString());
        sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
        return sb.toString();
    }
}
