/*
 * Builds and persists a table of named values from which Java source is generated. Callers obtain
 * values through the get methods, which create a value on first request and cache it in vals under
 * a key equal to its toString(), so repeated requests return the same object. output() walks that
 * table to emit a Cache class holding a field for each value that has a declaration, plus a setup
 * method that assigns accessors, then targets, header values and store info, then the rest. save()
 * writes the table as XML. restore() reads it back through a chain of SAX handlers that swap
 * themselves on the shared XMLReader as entries open and close.
 */
package ncr.realgate.tools.generator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ncr.realgate.tools.DCObject;
import ncr.realgate.tools.SInfoUtil;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

public class Model {
        /**
         * Insertion-ordered map from key string to Value. Its order decides the order of
         * declarations and assignments in output() and of entries in save(). Each put in the get
         * methods uses the value's toString() as key, which the asserts after each put check.
         */
        Map vals = new LinkedHashMap();
        /**
         * Fully qualified SAX reader class handed to XMLReaderFactory in restore(); if it cannot
         * be created, restore() fails with a SAXException.
         */
        static final String PARSER = "org.apache.crimson.parser.XMLReaderImpl";
        List DCList;
        /**
         * Stores the given list reference as DCList; a null argument only trips the assertion when
         * assertions are enabled.
         */
        public void setDC(List dc) {
                assert dc != null;
                DCList = dc;
        }
        /**
         * Lower-cases only the first character, e.g. "ItemCode" becomes "itemCode"; this is how
         * names become generated field names. An empty string trips the assertion or, with
         * assertions off, throws from charAt(0).
         */
        static String lcc(String s) {
                assert s != null && s.length() > 0;
                return "" + Character.toLowerCase(s.charAt(0)) + 
                        s.substring(1);
        }
        /**
         * Upper-cases only the first character, e.g. "count" becomes "Count".
         */
        static String ucc(String s) {
                assert s != null && s.length() > 0;
                return "" + Character.toUpperCase(s.charAt(0)) + 
                        s.substring(1);
        }
        /**
         * Suffix for generated get and set calls on a data accessor: "java.util.Calendar" maps to
         * "Calendar", and any other type is capitalised, so "int" gives getInt and setInt.
         */
        static String getAccessor(String type) {
                if (type.equals("java.util.Calendar"))
                        return "Calendar";
                return ucc(type);
        }
        /**
         * Java type used in generated declarations. A type starting with "hex" drops that prefix
         * and lower-cases the next character, so "hexInt" becomes "int". "DateTime" is declared as
         * long, and anything else passes through. A "hex" type needs at least four characters or
         * charAt(3) throws.
         */
        static String getDeclaredType(String type) {
                if (type.indexOf("hex") == 0)
                        return Character.toLowerCase(type.charAt(3)) + 
                                type.substring(4);
                if (type.equals("DateTime"))
                        return "long";
                return type;
        }
        /**
         * Writes every value as an entry element whose type attribute is its Class.toString(),
         * which createValue() later parses back. SInfoProperty values are skipped here because
         * SInfo.save() writes them inside its own props element, and restoring that element
         * registers them again.
         */
        public void save(PrintWriter writer) throws IOException {
                writer.println("<Model>");
                Iterator i = vals.entrySet().iterator();
                while (i.hasNext()) {
                        Map.Entry ent = (Map.Entry)i.next();
                        Value v = (Value)ent.getValue();
                        if (v instanceof SInfoProperty)
                                continue;
                        writer.print("<entry type=\"");
                        writer.print(ent.getValue().getClass().toString());
                        writer.println("\">");
                        v.save(writer);
                        writer.println("</entry>");
                }
                writer.println("</Model>");
        }
        /**
         * Reads a file written by save() and merges its entries into vals. Entries with new keys
         * are added, entries with existing keys are replaced, and other existing entries stay.
         */
        public void restore(File file) throws IOException, SAXException {
                XMLReader reader = null;
                try {
                        reader = XMLReaderFactory.createXMLReader(PARSER);
                        // The root handler overrides endElement with an empty body, so it stays
                        // the active handler for the whole document and its null parent is never
                        // reinstalled. Each entry start swaps in the value's own handler, which
                        // hands control back here at the entry end.
                        reader.setContentHandler(new EntryHandler(reader, null) 
                        {
                            public void endElement(String uri, String localName, 
                                String name) 
                            {
                            }
                        });
                } catch (Exception e) {
                        // Any failure creating or configuring the reader, including a parser class
                        // that cannot be loaded, surfaces as this SAXException.
                        throw new SAXException("no crimson", e);
                }
                Reader r = null;
                try {
                        r = new BufferedReader(new FileReader(file));
                        reader.parse(new InputSource(r));
                } finally {
                        // Closing runs even when parsing throws. A failure to close only trips the
                        // assertion and is otherwise ignored, so a parse exception still
                        // propagates.
                        if (r != null) {
                                try {
                                        r.close();
                                } catch (Exception e) {
                                        assert false : "can't close Reader";
                                }
                        }
                }
        }
        /**
         * Emits a private Cache class. It holds one line per value whose getDeclaration() is
         * non-null; Literal, SInfoProperty and DCItemTarget give none. A setup(env, dc) method
         * follows, holding initial assignments and rules. The emitted "Cache cache = this;" lets
         * the cache-prefixed expressions returned by getValue() compile inside setup.
         */
        public void output(PrintWriter p) throws IOException {
                p.println("private class Cache {");
                for (Iterator i = vals.entrySet().iterator(); i.hasNext(); ) {
                        Map.Entry ent = (Map.Entry)i.next();
                        Value v = (Value)ent.getValue();
                        String s = v.getDeclaration();
                        if (s != null)
                                p.println(s);
                }
                p.println();
                p.println("private boolean setup(AppContext env, ncr.realgate.platform.tx.DCTransaction dc) throws TxException {");
                p.println("Cache cache = this;");
                // accessors first, then targets, header values and store info
                printAssign(DCAccessor.class, p);
                printAssign(DCTarget.class, p);
                printAssign(TxValue.class, p);
                printAssign(SInfo.class, p);
                // Values in the four groups above are skipped so none is emitted twice; variables,
                // literals and store-info properties follow in map order.
                for (Iterator i = vals.entrySet().iterator(); i.hasNext(); ) {
                        Map.Entry ent = (Map.Entry)i.next();
                        Value v = (Value)ent.getValue();
                        if (v instanceof DCTarget)
                                continue;
                        if (v instanceof DCAccessor)
                                continue;
                        if (v instanceof TxValue)
                                continue;
                        if (v instanceof SInfo)
                                continue;
                        printAssign(v, p);
                }
                // The generated setup always returns true; the two closing braces end setup and
                // then the Cache class.
                p.println("return true;");
                p.println("}");
                p.println("}");
                p.println();
        }
        /**
         * Prints, in map order, every value that is an instance of klass, subclasses included.
         */
        private void printAssign(Class klass, PrintWriter p) throws IOException {
                for (Iterator i = vals.entrySet().iterator(); i.hasNext(); ) {
                        Map.Entry ent = (Map.Entry)i.next();
                        Value v = (Value)ent.getValue();
                        if (klass.isInstance(v))
                                printAssign(v, p);
                }
        }
        /**
         * Each value contributes its initial assignment followed by its rule text; values with an
         * empty printInitialAssign contribute only the rule.
         */
        private void printAssign(Value v, PrintWriter p) {
                v.printInitialAssign(p);
                v.printRule(p);
        }

        /**
         * Removes by toString(), which equals the key under which the get methods stored the
         * value.
         */
        public void removeValue(Value v) {
                vals.remove(v.toString());
        }
        /**
         * Returns the Variable for this type and name, creating it with initAssign on first
         * request. Later calls with the same type and name return the cached one and ignore their
         * initAssign. Example: type "int" and name "count" give the key "var:int:count".
         */
        public Value getDefaultVariable(
                String type, String name, String initAssign) 
        {
                String key = "var:" + type + ":" +name;
                Value v = (Value)vals.get(key);
                if (v == null) {
                        v = new Variable(type, name, initAssign);
                        vals.put(key, v);
                        assert key.equals(v.toString());
                }
                return v;
        }
        /**
         * Same key scheme as getDefaultVariable, so a default and a user variable with the same
         * type and name share one entry.
         */
        public Value getUserVariable(
                String type, String name, String initAssign) 
        {
                String key = "var:" + type + ":" +name;
                Value v = (Value)vals.get(key);
                if (v == null) {
                        v = new Variable(type, name, initAssign);
                        vals.put(key, v);
                        assert key.equals(v.toString());
                }
                return v;
        }
        /**
         * Transaction header value keyed "tx:type:name", e.g. "tx:String:StoreId".
         */
        public Value getHeaderValue(String type, String name) {
                String key = "tx:" + type + ":" + name;
                Value v = (Value)vals.get(key);
                if (v == null) {
                        v = new TxValue(type, name);
                        vals.put(key, v);
                        assert key.equals(v.toString());
                }
                return v;
        }

        /**
         * Resolves a data-collection target to a cached value. Calendar and DateTime reads get a
         * name suffix, so a field "Sale" read as java.util.Calendar becomes "SaleCal" and read as
         * DateTime becomes "SaleTime", keeping the keys and cache fields apart. Header accessors
         * lead to DCTarget, item accessors to DCItemTarget.
         */
        public Value getDCValue(String type, DCObject.Target t) {
                String name = t.getName();
                if (type.equals("java.util.Calendar"))
                        name = name + "Cal";
                else if (type.equals("DateTime"))
                        name = name + "Time";
                DCObject.Accessor accss = t.getAccessor();
                if (accss instanceof DCObject.HeaderInfo)
                        return getHeaderValue(type, accss.getName(), name);
                else if (accss instanceof DCObject.ItemInfo) 
                        return getItemValue(type, accss.getName(), name);
                else {
                        // Any other accessor kind trips the assertion or, with assertions off,
                        // yields null.
                        assert false;
                        return null;
                }
        }
        /**
         * Creates a header target keyed "dc:type:accessor.name". The first time an accessor name
         * is seen, it also creates that name's DCHeaderAccessor, keyed "dcheader:accessor".
         * Example: ("int", "Hdr", "Amount") adds "dc:int:Hdr.Amount" and, if absent,
         * "dcheader:Hdr".
         */
        public Value getHeaderValue(
                String type, String accss, String name) 
        {
                String key = "dc:" + type + ":" + accss + "." + name;
                Value v = (Value)vals.get(key);
                if (v == null) {
                        v = new DCTarget(type, accss, name);
                        vals.put(key, v);
                        assert key.equals(v.toString());
                        String akey = "dcheader:" + accss;
                        Value acc = (Value)vals.get(akey);
                        if (acc == null) {
                                acc = new DCHeaderAccessor(accss);
                                vals.put(akey, acc);
                                assert akey.equals(acc.toString());
                        }
                }
                return v;
        }
        /**
         * Looks up an accessor registered by the three-argument getHeaderValue; a missing one
         * trips the assertion or returns null.
         */
        Value getHeaderAccessor(String id) {
                Value v = (Value)vals.get("dcheader:" + id);
                assert v != null;
                return v;
        }
        /**
         * Item counterpart of the three-argument getHeaderValue: it uses the same "dc:" key shape
         * but creates a DCItemTarget and registers a DCItemAccessor under "dcitem:accessor". Both
         * target kinds share the "dc:" prefix, so a header and an item target with the same type,
         * accessor and name map to one key, and whichever was created first is returned.
         */
        public Value getItemValue(
                String type, String accss, String name) 
        {
                String key = "dc:" + type + ":" + accss + "." + name;
                Value v = (Value)vals.get(key);
                if (v == null) {
                        v = new DCItemTarget(type, accss, name);
                        vals.put(key, v);
                        assert key.equals(v.toString());
                        String akey = "dcitem:" + accss;
                        Value acc = (Value)vals.get(akey);
                        if (acc == null) {
                                acc = new DCItemAccessor(accss);
                                vals.put(akey, acc);
                                assert akey.equals(acc.toString());
                        }
                }
                return v;
        }
        Value getItemAccessor(String id) {
                Value v = (Value)vals.get("dcitem:" + id);
                assert v != null;
                return v;
        }

        /**
         * Literal keyed "type:value" with no prefix, e.g. "String:abc"; the same pair always
         * returns the same Literal.
         */
        public Value getValue(String type, String value) {
                String key = type + ":" + value;
                Value v = (Value)vals.get(key);
                if (v == null) {
                        v = new Literal(type, value);
                        vals.put(key, v);
                        assert key.equals(v.toString());
                }
                return v;
        }
        /**
         * Plain lookup by an already built key; returns null when absent.
         */
        public Value getValue(String key) {
                Value v = (Value)vals.get(key);
                return v;
        }
        /**
         * Store-info lookup keyed "sinfo:table.item". The keys argument is used only when the
         * entry is first created. The SInfo constructor also registers one SInfoProperty per
         * property. pair.getProperties() runs inside the try, so a ClassNotFoundException trips
         * the assertion or, with assertions off, caches nothing and returns null.
         */
        public Value getSInfo(SInfoUtil.InfoPair pair, Value[] keys) {
                String table = pair.getTableName();
                String item = pair.getItemName();
                String key = "sinfo:" + table + "." + item;
                Value v = (Value)vals.get(key);
                if (v == null) {
                        try {
                                v = new SInfo(table, item, keys, pair.getProperties());
                                vals.put(key, v);
                                assert key.equals(v.toString());
                        } catch (ClassNotFoundException e) {
                                assert false;
                        }
                }
                return v;
        }
        /**
         * Finds a property registered by the SInfo constructor, where item is the item name as
         * given to getSInfo, e.g. "sinfo:Store.Name". An absent key trips the assertion or returns
         * null.
         */
        public Value getSInfoValue(String item, String prop) {
                String key = "sinfo:" + item + "." + prop;
                Value v = (Value)vals.get(key);
                assert v != null;
                return v;
        }

        /**
         * Escapes & first so the entities added by the later replacements are not escaped again;
         * e.g. a<b&"c" becomes a&lt;b&amp;&quot;c&quot;. The XML parser decodes these on restore.
         */
        private static String htmlEncode(String s) {
                return s.replaceAll("&", "&amp;").replaceAll("\"", "&quot;").replaceAll(">", "&gt;").replaceAll("<", "&lt;");
        }

        // className is the Class.toString() written by save()
        Value createValue(String className) {
                // Class.toString() of a member class reads like "class
                // ncr.realgate.tools.generator.Model$Literal", so the text after '$' is "Literal".
                // Each match builds an empty instance whose fields the matching handler fills. An
                // unknown name trips the assertion or returns null, which EntryHandler turns into
                // a SAXException.
                String simpleName = 
                        className.substring(className.indexOf('$') + 1);
                if (simpleName.equals("Value"))
                        return new Value();
                else if (simpleName.equals("Literal"))
                        return new Literal();
                else if (simpleName.equals("Variable"))
                        return new Variable();
                else if (simpleName.equals("SInfo"))
                        return new SInfo();
                else if (simpleName.equals("SInfoProperty"))
                        return new SInfoProperty();
                else if (simpleName.equals("DCHeaderAccessor"))
                        return new DCHeaderAccessor();
                else if (simpleName.equals("DCItemAccessor"))
                        return new DCItemAccessor();
                else if (simpleName.equals("DCTarget"))
                        return new DCTarget();
                else if (simpleName.equals("DCItemTarget"))
                        return new DCItemTarget();
                else if (simpleName.equals("TxValue"))
                        return new TxValue();
                else {
                        assert false : "unknown class " + className;
                        return null;
                }
        }
        /**
         * Base value: a type and a name, with optional rule text printed after the initial
         * assignment in setup. By default it declares and assigns nothing, its expression is its
         * name, and it is not assignable.
         */
        public class Value {
                String type;
                public Value() {
                }
                /**
                 * Interns type and name; values set later through setters or the restore handlers
                 * are not interned. equals compares with equals(), so interning does not change
                 * equality.
                 */
                public Value(String initType, String initName) {
                        type = initType.intern();
                        name = initName.intern();
                }
                public String getType() {
                        return type;
                }
                public void setType(String newType) {
                        type = newType;
                }
                public String getName() {
                        return name;
                }
                public void setName(String newName) {
                        name = newName;
                }

                /**
                 * Java expression that other generated code uses to read this value; in the base
                 * class it is the name itself.
                 */
                public String getValue() {
                        return name;
                }
                public void setValue(String newValue) {
                        name = newValue;
                }
                String rule;
                public String getRule() {
                        return rule;
                }
                /**
                 * Splits the rule on newlines and prints each piece on its own line; a null or
                 * empty rule prints nothing.
                 */
                public void printRule(PrintWriter p) {
                        if (rule != null && rule.length() > 0) {
                                String[] ss = rule.split("\n");
                                for (int i = 0; i < ss.length; i++)
                                        p.println(ss[i]);
                        }
                }
                public void setRule(String newRule) {
                        rule = newRule;
                }
                public boolean isLVal() {
                        return false;
                }
                String name;

                /**
                 * Base key form "type:name", used unchanged by Literal. Subclasses add a prefix so
                 * different kinds with the same type and name get distinct keys.
                 */
                public String toString() {
                        return type + ":" + name;
                }
                /**
                 * Uses name and type, matching equals; both must be non-null, so an instance from
                 * the no-argument constructor that has not been filled throws here.
                 */
                public int hashCode() {
                        return name.hashCode() ^ type.hashCode();
                }
                /**
                 * Requires the exact same runtime class, so a DCTarget never equals a DCItemTarget
                 * even when their fields match.
                 */
                public boolean equals(Object o) {
                        if (o == null || o.getClass() != getClass())
                                return false;
                        Value v = (Value)o;
                        return name.equals(v.name) && type.equals(v.type);
                }
                public String getDeclaration() {
                        return null;
                }
                public String getInitialAssign() {
                        return null;
                }
                public void printInitialAssign(PrintWriter p) {
                }
                /**
                 * A non-assignable target turns an assignment into a generated throw of
                 * IllegalAccessException. Example: Literal "int:5" assigned from "var:int:x"
                 * yields a throw with the message "int:5 by var:int:x".
                 */
                public String getAssign(Value v) {
                        return "throw new IllegalAccessException(\"" +
                                toString() + " by " + v.toString() + "\");";
                }
                public String getAssign(String s) {
                        return "throw new IllegalAccessException(\"" +
                                toString() + " by " + s + "\");";
                }
                /**
                 * Writes type, name and, when non-empty, rule, each on its own line. Name and rule
                 * go through htmlEncode while type is written as is. Subclasses append their own
                 * elements after these.
                 */
                public void save(PrintWriter writer) throws IOException {
                        writer.print("<type>");
                        writer.print(type);
                        writer.println("</type>");
                        writer.print("<name>");
                        writer.print(htmlEncode(name));
                        writer.println("</name>");
                        if (rule != null && rule.length() > 0) {
                                writer.print("<rule>");
                                writer.print(htmlEncode(rule));
                                writer.println("</rule>");
                        }
                }
                /**
                 * Subclasses that save extra elements return a handler that reads them; this base
                 * handler reads only type, name and rule.
                 */
                ContentHandler getContentHandler(XMLReader reader, 
                        ContentHandler h) 
                {
                        return new ValueHandler(reader, h, this);
                }
        }
        public class Literal extends Value {
                public Literal() {
                }
                public Literal(String type, String name) {
                        super(type, name);
                }
                /**
                 * Only type exactly "String" is quoted: Literal("String", "abc") yields "abc" in
                 * double quotes, while Literal("int", "5") yields 5. The name is inserted without
                 * escaping.
                 */
                public String getValue() {
                        if (type.equals("String"))
                                return "\"" + name + "\"";
                        else
                                return name;
                }
        }

        /**
         * A field of the generated Cache, initialised in setup by "name = initialAssign;".
         * Example: type "hexInt", name "count" and initial "0" give the declaration "int count;"
         * and the assignment "count = 0;".
         */
        public class Variable extends Value {
                Variable() {
                }
                public Variable(String type, String name, String initial) {
                        super(type, name);
                        initialAssign = initial;
                }
                
                public String getDeclaration() {
                        return getDeclaredType(type) + " " + name + ";";
                }
                public String getInitialAssign() {
                        return name + " = " + initialAssign + ";";
                }
                public void printInitialAssign(PrintWriter p) {
                        p.print(name);
                        p.print(" = ");
                        p.print(initialAssign);
                        p.println(";");
                }
                public String toString() {
                        return "var:"  + super.toString();
                }
                /**
                 * Adds initialAssign to the base comparison; the base check has already confirmed
                 * that o has the same class before the cast.
                 */
                public boolean equals(Object o) {
                        if (super.equals(o)) {
                                return initialAssign.equals(
                                        ((Variable)o).initialAssign);
                        }
                        return false;
                }
                String initialAssign;

                /**
                 * Appends the escaped initial assignment, which VariableHandler reads back.
                 */
                public void save(PrintWriter writer) throws IOException {
                        super.save(writer);
                        writer.print("<assign>");
                        writer.print(htmlEncode(initialAssign));
                        writer.println("</assign>");
                }
                ContentHandler getContentHandler(XMLReader reader, 
                        ContentHandler h) 
                {
                        return new VariableHandler(reader, h, this);
                }
        }

        /**
         * Base of the restore handlers, which share one XMLReader. On an entry start it builds the
         * value named by the type attribute and installs that value's handler, with itself as
         * parent. On an entry end it reinstalls its own parent. myValue holds the value most
         * recently created or being filled.
         */
        class EntryHandler extends DefaultHandler {
                public void startElement(String uri, String localName, 
                        String name, Attributes attrs) throws SAXException 
                {
                        if (localName.equals("entry")) {
                                String s = attrs.getValue("type");
                                try {
                                        myValue = createValue(s);
                                        reader.setContentHandler(
                                                myValue.getContentHandler(
                                                reader, this));
                                } catch (Exception e) {
                                        throw new SAXException(s + 
                                                " can't instantiate", e);
                                }
                        }
                }
                public void endElement(String uri, String localName, 
                    String name) 
                {
                        if (localName.equals("entry")) {
                                reader.setContentHandler(parent);
                        }
                }
                XMLReader reader;
                ContentHandler parent;
                Value myValue;

                EntryHandler(
                        XMLReader initReader, ContentHandler initParent) 
                {
                        reader = initReader;
                        parent = initParent;
                }
        }

        /**
         * Collects the text of type, name and rule into sbuff, starting a new buffer at each of
         * these elements. Any other closing element is taken as the end of the entry: the value is
         * registered under its toString() and control returns to the parent.
         */
        class ValueHandler extends EntryHandler {
                StringBuffer sbuff;
                ValueHandler(
                        XMLReader initReader, ContentHandler initParent, 
                        Value v) 
                {
                        super(initReader, initParent);
                        myValue = v;
                }
                public void startElement(String uri, String localName, 
                        String name, Attributes attrs) 
                {
                        if (localName.equals("type") || 
                            localName.equals("name") ||
                            localName.equals("rule"))
                            sbuff = new StringBuffer();
                }
                /**
                 * Text before the first field element is dropped. Text between elements is
                 * appended to the last buffer, which does not matter because each field element
                 * starts a new one.
                 */
                public void characters(char[] ch, int start, int length) {
                        if (sbuff == null)
                                return;
                        sbuff.append(ch, start, length);
                }
                public void endElement(String uri, String localName, 
                    String name) 
                {
                        if (localName.equals("type"))
                                myValue.type = sbuff.toString();
                        else if (localName.equals("name"))
                                myValue.name = sbuff.toString();
                        else if (localName.equals("rule"))
                                myValue.rule = sbuff.toString();
                        else {
                                // The key is computed only now, after all fields are read, because
                                // toString() depends on them.
                                vals.put(myValue.toString(), myValue);
                                super.endElement(uri, localName, name);
                        }
                }
        }

        /**
         * Handles the assign element and stores its text as the Variable's initial assignment;
         * other elements go to ValueHandler.
         */
        class VariableHandler extends ValueHandler {
                VariableHandler(
                        XMLReader reader, ContentHandler parent, Value v) 
                {
                        super(reader, parent, v);
                }
                public void startElement(String uri, String localName, 
                        String name, Attributes attrs) 
                {
                        if (localName.equals("assign"))
                            sbuff = new StringBuffer();
                        else
                            super.startElement(uri, localName, name, attrs);
                }
                public void endElement(String uri, String localName, 
                    String name) 
                {
                        if (localName.equals("assign"))
                                ((Variable)myValue).initialAssign = sbuff.toString();
                        else
                                super.endElement(uri, localName, name);
                }
        }

        /**
         * Transaction header value cached under the lower-cased id. Example: type "String" and id
         * "StoreId" give the declaration "String storeId;", the initial assignment "storeId =
         * dc.getStoreId();" and the expression "cache.storeId". An assignment from x emits
         * "dc.setStoreId(x);", which writes to the transaction, not the cache field.
         */
        public class TxValue extends Value {
                TxValue() {
                }
                public TxValue(String type, String id) {
                        super(type, id);
                }

                public String getValue() {
                        return "cache." + lcc(name);
                }
                public String toString() {
                        return "tx:" + type + ":" + name;
                }
                public String getDeclaration() {
                        return type + " " + lcc(name) + ";";
                }
                public String getInitialAssign() {
                        return lcc(name) + " = " + "dc.get" + name + "();";
                }
                public void printInitialAssign(PrintWriter p) {
                        p.print(lcc(name));
                        p.print(" = dc.get");
                        p.print(name);
                        p.println("();");
                }
                public boolean isLVal() {
                        return true;
                }
                public String getAssign(Value v) {
                        return "dc.set" + name + "(" + v.getValue() + ");";
                }
                public String getAssign(String s) {
                        return "dc.set" + name + "(" + s + ");";
                }
        }

        /**
         * Common base of header and item accessors, so output() can select both with one class
         * test.
         */
        public class DCAccessor extends Value {
                DCAccessor() {
                }
                DCAccessor(String type, String name) {
                        super(type, name);
                }
        }

        /**
         * For name "Hdr": field "ncr.realgate.platform.DataAccessor hdr;", set by hdr =
         * dc.getHeaderAccessor("Hdr"), and keyed "dcheader:Hdr". The no-argument constructor
         * leaves type null until restore fills it from the saved type element.
         */
        public class DCHeaderAccessor extends DCAccessor {
                DCHeaderAccessor() {
                }
                DCHeaderAccessor(String name) {
                        super("ncr.realgate.platform.DataAccessor", name);
                }
                public String getValue() {
                        return "cache." + lcc(name);
                }
                public String getDeclaration() {
                        return ("ncr.realgate.platform.DataAccessor " +
                                lcc(name) + ";");
                }
                public String getInitialAssign() {
                        return lcc(name) + " = dc.getHeaderAccessor(" +
                                "\"" + name + "\");";
                }
                public void printInitialAssign(PrintWriter p) {
                        p.print(lcc(name));
                        p.print(" = dc.getHeaderAccessor(\"");
                        p.print(name);
                        p.println("\");");
                }
                public String toString() {
                        return "dcheader:" + name;
                }
                /**
                 * Equality by name only; unlike the base class, type is not compared.
                 */
                public boolean equals(Object o) {
                        if (o instanceof DCHeaderAccessor)
                                return name.equals(
                                        ((DCHeaderAccessor)o).name);
                        else
                                return false;
                }
        }
        /**
         * Array of accessors, one per item, in a field named after the lower-cased name plus "s".
         * Example: "Line" gives "lines", and getValue("i") gives "cache.lines[i]".
         */
        public class DCItemAccessor extends DCAccessor {
                DCItemAccessor() {
                }
                DCItemAccessor(String name) {
                        super("ncr.realgate.platform.DataAccessor[]", name);
                }
                public String getValue() {
                        return "cache." + lcc(name) + "s";
                }
		public String getValue(String index) {
			return "cache." + lcc(name) + "s[" + index + "]";
		}
                public String getDeclaration() {
                        return ("ncr.realgate.platform.DataAccessor[] " + 
                                lcc(name) + "s;");
                }
                /**
                 * The emitted block is wrapped in braces so its local items array is scoped to it,
                 * letting several item accessors initialise in one setup method without a name
                 * clash. Example: name "Line" emits items = dc.getItems("Line"), then sizes lines
                 * to items.length and fills it from items[i].getAccessor().
                 */
                public String getInitialAssign() {
                        String ary = lcc(name) + "s";
                        StringBuffer sb = new StringBuffer();
                        sb.append("{\n");
                    sb.append(
                        "ncr.realgate.platform.tx.DCTransactionBase.ItemData[] items = " +
                        "dc.getItems(\"");
                        sb.append(name).append("\");\n");
                        sb.append(ary).append(" = new ncr.realgate.platform.DataAccessor[items.length];\n");
                        sb.append("for (int i = 0; i < items.length; i++) {\n");
                        sb.append(ary).append("[i] = items[i].getAccessor();\n");
                        sb.append("}\n");
                        sb.append("}");
                        return sb.toString();
                }
                /**
                 * Prints the same statements that getInitialAssign() builds, line by line.
                 */
                public void printInitialAssign(PrintWriter p) {
                        String ary = lcc(name) + "s";
                        p.println("{");
                    p.print("ncr.realgate.platform.tx.DCTransactionBase.ItemData[] items = " +
                        "dc.getItems(\"");
                        p.print(name);
                        p.println("\");");
                        p.print(ary);
                        p.println(
                        " = new ncr.realgate.platform.DataAccessor[items.length];");
                        p.println("for (int i = 0; i < items.length; i++) {");
                        p.print(ary);
                        p.println("[i] = items[i].getAccessor();");
                        p.println("}");
                        p.println("}");
                }
                public String toString() {
                        return "dcitem:" + name;
                }
                public boolean equals(Object o) {
                        if (o instanceof DCItemAccessor)
                                return name.equals(
                                        ((DCItemAccessor)o).name);
                        else
                                return false;
                }
        }
        /**
         * Field read from a header accessor and cached. Example: type "int", accessor "Hdr" and
         * name "Amount" give the declaration "int amount;", the initial assignment amount =
         * hdr.getInt("Amount") and the expression "cache.amount". Assignments go through the
         * accessor, e.g. cache.hdr.setInt("Amount", 5), not through the cached field.
         */
        public class DCTarget extends Value {
                DCTarget() {
                }
                DCTarget(String type, String initAccessor, String id) {
                        super(type, id);
                        accessor = initAccessor;
                }

                public String getValue() {
                        return "cache." + lcc(name);
                }
                String accessor;
                public String toString() {
                        return "dc:" + type + ":" + accessor + "." + name;
                }
                /**
                 * Adds the accessor name to the base comparison, so key and equality both include
                 * it.
                 */
                public boolean equals(Object o) {
                        if (super.equals(o)) {
                                return accessor.equals(
                                        ((DCTarget)o).accessor);
                        }
                        return false;
                }
                public String getDeclaration() {
                        return (getDeclaredType(type) + " " + lcc(name) + 
                                ";");
                }
                public String getInitialAssign() {
                        return (lcc(name) + " = " + 
                             lcc(accessor) + ".get" + getAccessor(type) +
                             "(\"" + name + "\");");
                }
                public void printInitialAssign(PrintWriter p) {
                        p.print(lcc(name));
                        p.print(" = ");
                        p.print(lcc(accessor));
                        p.print(".get");
                        p.print(getAccessor(type));
                        p.print("(\"");
                        p.print(name);
                        p.println("\");");
                }
                public boolean isLVal() {
                        return true;
                }
                public String getAssign(Value v) {
                        return "cache." + lcc(accessor) + ".set" + getAccessor(type) +
                                "(\"" + name + "\", " +
                                v.getValue() + ");";
                }
                public String getAssign(String s) {
                        return "cache." + lcc(accessor) + ".set" + getAccessor(type) +
                                "(\"" + name + "\", " + s + ");";
                }
                /**
                 * Appends the accessor name, written without escaping, for DCTargetHandler.
                 */
                public void save(PrintWriter writer) throws IOException {
                        super.save(writer);
                        writer.print("<accessor>");
                        writer.print(accessor);
                        writer.println("</accessor>");
                }
                ContentHandler getContentHandler(XMLReader reader, 
                        ContentHandler h)
                {
                        return new DCTargetHandler(reader, h, this);
                }
        }

        /**
         * Handles the accessor element; DCItemTarget also gets this handler, because it inherits
         * getContentHandler from DCTarget.
         */
        class DCTargetHandler extends ValueHandler {
                DCTargetHandler(
                        XMLReader reader, ContentHandler parent, Value v) 
                {
                        super(reader, parent, v);
                }
                public void startElement(String uri, String localName, 
                        String name, Attributes attrs) 
                {
                        if (localName.equals("accessor"))
                                sbuff = new StringBuffer();
                        else
                            super.startElement(uri, localName, name, attrs);
                }
                public void endElement(String uri, String localName, 
                    String name) 
                {
                        if (localName.equals("accessor"))
                                ((DCTarget)myValue).accessor = sbuff.toString();
                        else
                                super.endElement(uri, localName, name);
                }
        }

        /**
         * Not cached: it has no declaration or initial assignment, and every read or write goes to
         * the item accessor array at index item, e.g. cache.lines[item].getInt("Qty"). The
         * generated expression needs a variable named item in scope where it is placed.
         */
        public class DCItemTarget extends DCTarget {
                DCItemTarget() {
                }
                DCItemTarget(String type, String initAccessor, String id) {
                        super(type, initAccessor, id);
                }
                public String getValue() {
                        return "cache." + lcc(accessor) + "s[item].get" + 
                                getAccessor(type) + 
                                "(\"" + name + "\")";
                }
                public String getDeclaration() {
                        return null;
                }
                public String getInitialAssign() {
                        return null;
                }
                public void printInitialAssign(PrintWriter p) {
                }
                public boolean isLVal() {
                        return true;
                }
                public String getAssign(Value v) {
                        return "cache." + lcc(accessor) + "s[item].set" + getAccessor(type) +
                                "(\"" + name + "\", " +
                                v.getValue() + ");";
                }
                public String getAssign(String s) {
                        return "cache." + lcc(accessor) + "s[item].set" + getAccessor(type) +
                                "(\"" + name + "\", " + s + ");";
                }
        }

        /**
         * Property of a store-info object, read through its getter each time. Example: item
         * "Store" and property "Name" give the expression "cache.store.getName()" and the key
         * "sinfo:Store.Name". It declares nothing and is not assignable.
         */
        public class SInfoProperty extends Value {
                String item;
                SInfoProperty() {
                }
                SInfoProperty(String type, String prop, String itemName) {
                        super(type, prop);
                        item = itemName;
                }
                public String getValue() {
                        return "cache." + lcc(item) + ".get" + 
                                name + "()";
                }

                public String toString() {
                        return "sinfo:" + item + "." + name;
                }
                public boolean equals(Object o) {
                        if (super.equals(o)) {
                                return item.equals(((SInfoProperty)o).item);
                        }
                        return false;
                }
                /**
                 * Appends the item name for SInfoPropertyHandler; Model.save() reaches this only
                 * through SInfo.save(), inside props.
                 */
                public void save(PrintWriter writer) throws IOException {
                        super.save(writer);
                        writer.print("<item>");
                        writer.print(item);
                        writer.println("</item>");
                }
                ContentHandler getContentHandler(XMLReader reader, 
                        ContentHandler h) 
                {
                        return new SInfoPropertyHandler(reader, h, this);
                }
        }

        class SInfoPropertyHandler extends ValueHandler {
                SInfoPropertyHandler(
                        XMLReader reader, ContentHandler parent, Value v) 
                {
                        super(reader, parent, v);
                }
                public void startElement(String uri, String localName, 
                        String name, Attributes attrs) 
                {
                        if (localName.equals("item"))
                                sbuff = new StringBuffer();
                        else
                                super.startElement(uri, localName, name, attrs);
                }
                public void endElement(String uri, String localName, 
                    String name) 
                {
                        if (localName.equals("item"))
                                ((SInfoProperty)myValue).item = sbuff.toString();
                        else
                                super.endElement(uri, localName, name);
                }
        }

        /**
         * Store-info record fetched once in setup from a table class and held in Cache. Its type
         * is the item name and its name is that name lower-cased: item "Store" gives type "Store",
         * name "store", declaration "Store store;" and expression "cache.store".
         */
        public class SInfo extends Value {
                String tableName;
                ArrayList props;
                Value[] keys;
                SInfo() {
                }
                /**
                 * Registers each property directly in the enclosing Model's vals under
                 * "sinfo:item.prop", with item in its original case. It also keeps the properties
                 * in props so save() can write them.
                 */
                SInfo(String table, String citem, Value[] initKeys, 
                    SInfoUtil.PropertyInfo[] initProps) 
                {
                        super(citem, lcc(citem));
                        String item = lcc(citem);
                        tableName = table;
                        keys = initKeys;
                        props = new ArrayList();
                        for (int i = 0; i < initProps.length; i++) {
                                Value v = new SInfoProperty(
                                        initProps[i].getType(), 
                                        initProps[i].getName(), citem);
                                props.add(v);
                                String key = "sinfo:" + citem + "." + 
                                        initProps[i].getName();
                                vals.put(key, v);
                                assert key.equals(v.toString());
                        }
                }
                public String getValue() {
                        return "cache." + name;
                }

                /**
                 * Key "sinfo:table.item", matching getSInfo; it uses type, which holds the item
                 * name as passed in.
                 */
                public String toString() {
                        return "sinfo:" + tableName + "." + type;
                }
                /**
                 * Beyond type and name, compares only the table name and the counts of keys and
                 * properties, not their contents.
                 */
                public boolean equals(Object o) {
                        if (super.equals(o)) {
                                SInfo si = ((SInfo)o);
                                return ((keys.length == si.keys.length) &&
                                        (tableName.equals(si.tableName))) &&
                                (props.size() == si.props.size());
                        }
                        return false;
                }
                public String getDeclaration() {
                        return (ucc(name) + " " + name + ";");
                }
                /**
                 * Example: name "store", tableName "StoreTable" and keys yielding "cache.storeId"
                 * and "5" emit store =
                 * StoreTable.getInstance(env.getStoreInfo()).getStore(cache.storeId, 5). The
                 * getter name is tableName up to "Table", so tableName must contain "Table" or
                 * substring throws. Keys are comma-separated, and with no keys the call is
                 * getStore().
                 */
                public String getInitialAssign() {
                        StringBuffer sb = new StringBuffer();
                        sb.append(name).append(" = ").append(tableName);
                        sb.append(".getInstance(env.getStoreInfo()).get");
                        String mname = tableName.substring(0, tableName.indexOf("Table"));
                        sb.append(mname).append("(");
                        for (int i = 0; i < keys.length; i++) {
                                sb.append(keys[i].getValue());
                                if (i < keys.length - 1)
                                        sb.append(", ");
                        }
                        sb.append(");");
                        return sb.toString();
                }
                /**
                 * Prints the same statement that getInitialAssign() builds.
                 */
                public void printInitialAssign(PrintWriter p) {
                        p.print(name);
                        p.print(" = ");
                        p.print(tableName);
                        p.print(".getInstance(env.getStoreInfo()).get");
                        String mname = tableName.substring(0, tableName.indexOf("Table"));
                        p.print(mname);
                        p.print('(');
                        for (int i = 0; i < keys.length; i++) {
                                p.print(keys[i].getValue());
                                if (i < keys.length - 1)
                                        p.print(", ");
                        }
                        p.println(");");
                }

                /**
                 * After the base fields and the table, writes keys and properties as nested entry
                 * elements in the layout Model.save() uses, so the same handlers can read them
                 * back.
                 */
                public void save(PrintWriter writer) throws IOException {
                        super.save(writer);
                        writer.print("<table>");
                        writer.print(tableName);
                        writer.println("</table>");
                        writer.println("<key>");
                        for (int i = 0; i < keys.length; i++) {
                                writer.print("<entry type=\"");
                                writer.print(keys[i].getClass().toString());
                                writer.println("\">");
                                keys[i].save(writer);
                                writer.println("</entry>");
                        }
                        writer.println("</key>");
                        writer.println("<props>");
                        for (Iterator i = props.iterator(); i.hasNext(); ) {
                                Value v = (Value)i.next();
                                writer.print("<entry type=\"");
                                writer.print(v.getClass().toString());
                                writer.println("\">");
                                v.save(writer);
                                writer.println("</entry>");
                        }
                        writer.println("</props>");
                }
                ContentHandler getContentHandler(XMLReader reader, 
                        ContentHandler h) 
                {
                        return new SInfoHandler(reader, h, this);
                }
        }

        /**
         * Reads table itself and hands the key and props sections to dedicated handlers, which
         * reinstall this handler at their closing tag. Other elements go to ValueHandler, so the
         * entry end registers the SInfo.
         */
        class SInfoHandler extends ValueHandler {
                EntryHandler currentHandler;
                SInfoHandler(
                        XMLReader reader, ContentHandler parent, Value v) 
                {
                        super(reader, parent, v);
                }
                public void startElement(String uri, String localName, 
                        String name, Attributes attrs) 
                {
                        if (localName.equals("table"))
                                sbuff = new StringBuffer();
                        else if (localName.equals("key")) {
                                currentHandler = new KeyEntryHandler(
                                        reader, this);
                                reader.setContentHandler(currentHandler);
                        } else if (localName.equals("props")) {
                                currentHandler = new PropsEntryHandler(
                                        reader, this);
                                reader.setContentHandler(currentHandler);
                        } else
                                super.startElement(uri, localName, name, attrs);
                }
                public void endElement(String uri, String localName, 
                    String name) 
                {
                        if (localName.equals("table")) {
                                ((SInfo)myValue).tableName = sbuff.toString();
                        } else {
                            super.endElement(uri, localName, name);
                        }
                }
        }

        /**
         * The inherited startElement builds each key entry and installs that key's own handler,
         * which registers the key in vals and returns here at the entry end. At the key end, the
         * collected values, in document order, become the SInfo's keys array and control returns
         * to SInfoHandler.
         */
        class KeyEntryHandler extends EntryHandler {
                ArrayList array = new ArrayList();
                KeyEntryHandler(
                        XMLReader initReader, ContentHandler initParent) 
                {
                        super(initReader, initParent);
                }
                public void startElement(String uri, String localName, 
                        String name, Attributes attrs)
                        throws SAXException
                {
                        super.startElement(uri, localName, name, attrs);
                        if (localName.equals("entry")) {
                                // super.startElement has just set myValue for this entry, so it is
                                // the key being read.
                                array.add(myValue);
                        }
                }
                public void endElement(String uri, String localName, 
                        String name)
                {
                        if (localName.equals("key")) {
                                SInfoHandler h = (SInfoHandler)parent;
                                SInfo sv = ((SInfo)h.myValue);
                                sv.keys = (Value[])array.toArray(
                                        new Value[array.size()]);
                                reader.setContentHandler(h);
                        }
                }
        }

        /**
         * Same pattern for properties: each restored SInfoProperty is registered in vals by its
         * own handler and collected here, and at the props end the list replaces the SInfo's
         * props.
         */
        class PropsEntryHandler extends EntryHandler {
                ArrayList array = new ArrayList();
                PropsEntryHandler(
                        XMLReader initReader, ContentHandler initParent) 
                {
                        super(initReader, initParent);
                }
                public void startElement(String uri, String localName, 
                        String name, Attributes attrs)
                        throws SAXException
                {
                        super.startElement(uri, localName, name, attrs);
                        if (localName.equals("entry")) {
                                array.add(myValue);
                        }
                }
                public void endElement(String uri, String localName, 
                        String name)
                {
                        if (localName.equals("props")) {
                                ((SInfo)((SInfoHandler)parent).myValue).props = array;
                                reader.setContentHandler(parent);
                        }
                }
        }
}
