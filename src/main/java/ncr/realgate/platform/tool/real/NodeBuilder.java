/*
 * Reads an XML file with SAX and builds two lists of Node objects: top-level definitions (using,
 * factory, jndi, store) in variables, and procedures in applications. A single XMLReader is
 * shared, and each element handler installs itself as the reader's content handler when its
 * element opens and puts its parent back when the element ends. This turns the flat SAX event
 * stream into a stack of handlers. A finished handler hands its node to the parent through
 * ParentHandler.addProc, addVar or addCond, or through ValidationHandler.addChild, and the root
 * adds these to the lists. The reader field must be set before parsing starts, because every
 * handler switches through it. With the diag flag on, unknown elements and end tags that do not
 * match raise SAXException; with it off they are skipped.
 */
package ncr.realgate.platform.tool.real;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

public class NodeBuilder
        implements NodeContainer {
    /**
     * Local names of the elements and attributes in the schedule format; names are compared
     * case-sensitively with String.equals.
     */
    protected static final String SCHEDULE = "schedule";
    protected static final String APP = "applications";
    protected static final String PROC = "procedure";
    protected static final String USING = "using";
    protected static final String FACTORY = "factory";
    protected static final String JNDI = "jndi";
    protected static final String OBJECT = "object";
    protected static final String CALL = "call";
    protected static final String EXIT = "exit";
    protected static final String ARG = "arg";
    protected static final String STORE = "store";
    protected static final String FOR_EACH = "for-each";
    protected static final String SORT_BY = "sort-by";
    protected static final String PROPERTY = "property";
    protected static final String WHILE = "while";
    protected static final String DESCRIPTION = "description";
    protected static final String NAME = "name";
    protected static final String VALUE = "value";
    protected static final String PARAM = "param";
    protected static final String INTERFACE = "interface";
    protected static final String CLASS = "class";
    protected static final String SINGLETON = "singleton";
    protected static final String CLASSNAME = "classname";
    protected static final String METHODNAME = "methodname";
    protected static final String FOR_START = "for-start";
    protected static final String FOR_EXIT = "for-exit";
    protected static final String STATIC = "static";
    protected static final String SCOPE = "scope";
    protected static final String INITIALIZER = "initializer";
    protected static final String LOOKUP = "lookup";
    /**
     * Filled by RootHandler.addVar with the nodes of top-level using, factory, jndi and store
     * elements, in document order.
     */
    List variables = new ArrayList();
    /**
     * Filled by RootHandler.addProc with one ProcedureNode for each top-level applications
     * element.
     */
    List applications = new ArrayList();
    /**
     * Source of the random suffix in names generated for unnamed using or factory elements that
     * contain a call.
     */
    Random random = new Random();

    public NodeBuilder() {
    }

    /**
     * Parses file and replaces the contents of both lists; diag turns on strict checking of
     * element order. Parse and I/O errors propagate after the file is closed.
     */
    public void read(String file, boolean diag)
            throws SAXException, IOException {
        // The lists are cleared in place, not replaced, so list references returned earlier by
        // variables() or applications() also lose their old contents.
        this.variables.clear();
        this.applications.clear();
        Reader fr = null;
        try {
            fr = new BufferedReader(new FileReader(file));
            parse(fr, diag);
        } finally {
            // fr stays null if FileReader throws, so nothing needs closing in that case.
            if (fr != null)
                fr.close();
        }
    }

    /**
     * Creates a namespace-aware SAX reader, stores it in reader, installs the root handler and
     * parses rd to the end, filling the lists through the handler callbacks.
     */
    void parse(Reader rd, boolean diag)
            throws SAXException, IOException {
        XMLReader r = null;
        try {
            // Uses the reader named by the org.xml.sax.driver property or the platform default; if
            // that fails, it falls back to a named parser class, and a second failure propagates.
            r = XMLReaderFactory.createXMLReader();
        } catch (SAXException e) {
            r = XMLReaderFactory.createXMLReader("org.apache.crimson.parser.XMLReaderImpl");
        }
        if (r != null) {
            // Must come before parse: every handler swaps itself in and out through
            // NodeBuilder.this.reader during parsing.
            this.reader = r;
            // With namespaces on, SAX fills locName, which all handlers match on; with namespaces
            // off, the local name may be empty.
            r.setFeature("http://xml.org/sax/features/namespaces", true);
            try {
                // Best effort; if the parser rejects either feature, external entity handling is
                // left at the parser's default.
                r.setFeature("http://xml.org/sax/features/external-general-entities", false);
                r.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException e) {
                // the parser does not support disabling external entities
            }
            // Only the root handler is installed here; every other handler is installed by its
            // parent as its element opens.
            r.setContentHandler(createRootHandler(diag));

            InputSource s = new InputSource(rd);
            r.parse(s);
        }
    }

    /**
     * Hook for subclasses to supply another root handler; diag becomes the handler's validation
     * flag.
     */
    protected ContentHandler createRootHandler(boolean diag) {
        return new RootHandler(diag);
    }

    /**
     * True only for the four combinator names ValidationHandler accepts; anything else passed to
     * its constructor raises SAXException.
     */
    protected static boolean isValidationElement(String name) {
        return (name.equals("validation-true")) || (name.equals("validation-false")) || (name.equals("validation-and")) || (name.equals("validation-or"));
    }

    /**
     * Prefix test only: "validation-" is 11 characters, so "validation-or" and "validation-xyz"
     * match but "validation-" alone does not. Names that match here but fail isValidationElement
     * are rejected later, when the handler is constructed.
     */
    protected static boolean isValidationable(String name) {
        return (name.length() > 11) && (name.substring(0, 11).equals("validation-"));
    }

    /**
     * The six comparison names that ConditionHandler accepts.
     */
    protected static boolean isConditionElement(String name) {
        return (name.equals("condition-in")) || (name.equals("condition-gt")) || (name.equals("condition-gte")) || (name.equals("condition-lt")) || (name.equals("condition-lte")) || (name.equals("condition-eq"));
    }

    /**
     * Prefix test with the 10-character "condition-": "condition-eq" and "condition-zz" match, and
     * the bare prefix does not.
     */
    protected static boolean isConditionable(String name) {
        return (name.length() > 10) && (name.substring(0, 10).equals("condition-"));
    }

    /**
     * Returns the live list, not a copy; a later read clears it.
     */
    public List variables() {
        assert (this.variables != null);
        return this.variables;
    }

    public List applications() {
        assert (this.applications != null);
        return this.applications;
    }

    /**
     * The parser shared by all handlers; its current content handler is whichever handler owns the
     * innermost open element.
     */
    protected XMLReader reader;

    /**
     * Pairs a top-level element's local name with the handler that parses it.
     */
    static class ElementHandlerPair {
        final String name;
        final NodeBuilder.RootHandler.ChildHandler hand;

        ElementHandlerPair(String n, NodeBuilder.RootHandler.ChildHandler h) {
            this.name = n;
            this.hand = h;
        }
    }

    /**
     * Callback a child handler uses at its own end tag to hand a finished node to its parent:
     * addProc for executable steps, addVar for definitions, arguments, properties and stores,
     * addCond for a condition or validation. Implementers ignore the kinds they do not use.
     */
    public interface ParentHandler {
        void addProc(Node paramNode)
                throws SAXException;

        void addVar(Node paramNode)
                throws SAXException;

        void addCond(Node paramNode)
                throws SAXException;
    }

    /**
     * Handler for the document level; it dispatches the recognised top-level elements to child
     * handlers and collects their nodes into the builder's lists.
     */
    public class RootHandler extends DefaultHandler implements ParentHandler {
        /**
         * Strict mode: when true, unexpected elements and end tags that do not match throw
         * SAXException instead of being ignored.
         */
        boolean validation = false;
        NodeBuilder.ElementHandlerPair[] handlers;

        protected RootHandler(boolean initValidation) {
            this.validation = initValidation;
            // Handler instances are created once and reused for every occurrence of their element,
            // so each one's init must reset its state. "schedule" is recognised but has no
            // handler, so its children are still seen by this root handler.
            this.handlers = new NodeBuilder.ElementHandlerPair[]{new NodeBuilder.ElementHandlerPair("using", new NodeBuilder.RootHandler.UsingHandler()), new NodeBuilder.ElementHandlerPair("factory", new NodeBuilder.RootHandler.FactoryHandler()), new NodeBuilder.ElementHandlerPair("jndi", new NodeBuilder.RootHandler.JndiHandler()), new NodeBuilder.ElementHandlerPair("store", new NodeBuilder.RootHandler.StoreHandler()), new NodeBuilder.ElementHandlerPair("applications", new NodeBuilder.RootHandler.AppHandler()), new NodeBuilder.ElementHandlerPair("schedule", null)};
        }

        protected RootHandler() {
            this(false);
        }

        /**
         * Only elements that no child handler has taken reach here, so top-level elements are
         * matched by name at any nesting depth under recognised but handlerless elements.
         */
        public void startElement(String uri, String locName, String qName, Attributes atts)
                throws SAXException {
            for (int i = 0; i < this.handlers.length; ++i) {
                if (locName.equals(this.handlers[i].name)) {
                    if (this.handlers[i].hand != null) {
                        // init runs before the swap so the handler knows its parent and attributes
                        // before it receives any child events.
                        this.handlers[i].hand.init(atts, this);
                        NodeBuilder.this.reader.setContentHandler(this.handlers[i].hand);
                    }
                    // Returning also covers the null entry: "schedule" is accepted without
                    // changing the content handler.
                    return;
                }
            }
            // In lenient mode an unknown element is skipped, but its children are still offered to
            // this method.
            if (this.validation)
                throw new SAXException(locName + " in invalid sequence");
        }

        /**
         * Called by the top-level AppHandler; each call adds one procedure to the builder's
         * applications.
         */
        public void addProc(Node n) {
            NodeBuilder.this.applications.add(n);
        }

        /**
         * Called by the top-level using, factory, jndi and store handlers.
         */
        public void addVar(Node n) {
            NodeBuilder.this.variables.add(n);
        }

        /**
         * Conditions are not kept at document level.
         */
        public void addCond(Node n) {
        }

        /**
         * Base handler for any nested element: it keeps the description attribute and the parent
         * to restore. It also provides factories for the validation, condition and step handlers
         * that the subclasses share.
         */
        public class ChildHandler extends DefaultHandler {
            protected String description;
            protected ContentHandler parent;

            protected ChildHandler() {
            }

            /**
             * Subclasses call this from their own init; description is null when the attribute is
             * absent.
             */
            protected void init(Attributes atts, ContentHandler initParent)
                    throws SAXException {
                this.description = atts.getValue("description");
                this.parent = initParent;
            }

            /**
             * Restores the parent so the next sibling or the parent's end tag goes to it. With
             * validation off, any end tag reaching a handler is taken as the close of its own
             * element.
             */
            public void endElement(String uri, String locName, String qName)
                    throws SAXException {
                NodeBuilder.this.reader.setContentHandler(this.parent);
            }

            /**
             * The ValidationHandler constructor throws for names outside the four combinators, so
             * an unknown "validation-..." element fails here before any swap.
             */
            protected NodeBuilder.RootHandler.ValidationHandler newValidationHandler(String name, Attributes atts, NodeBuilder.RootHandler.ChildHandler parent)
                    throws SAXException {
                NodeBuilder.RootHandler.ValidationHandler v = NodeBuilder.RootHandler.this.new ValidationHandler(name);
                v.init(atts, parent);
                return v;
            }

            /**
             * The ConditionHandler constructor throws for names outside the six comparisons.
             */
            protected NodeBuilder.RootHandler.ConditionHandler newConditionHandler(String name, Attributes atts, NodeBuilder.RootHandler.ChildHandler parent)
                    throws SAXException {
                NodeBuilder.RootHandler.ConditionHandler v = NodeBuilder.RootHandler.this.new ConditionHandler(name);
                v.init(atts, parent);
                return v;
            }

            /**
             * Opens a handler for an executable step element and makes it current; returns false
             * for any other name so the caller can decide whether that is an error. A nested
             * "procedure" gets a fresh AppHandler, unlike the shared top-level one.
             */
            protected boolean newProcHandler(String locName, Attributes atts, NodeBuilder.RootHandler.ChildHandler parent) throws SAXException {
                NodeBuilder.RootHandler.ChildHandler h = null;
                if (locName.equals("object"))
                    h = NodeBuilder.RootHandler.this.new ObjHandler();
                else if (locName.equals("call"))
                    h = NodeBuilder.RootHandler.this.new CallHandler();
                else if (locName.equals("procedure"))
                    h = NodeBuilder.RootHandler.this.new AppHandler();
                else if (locName.equals("for-each"))
                    h = NodeBuilder.RootHandler.this.new ForEachHandler();
                else if (locName.equals("while"))
                    h = NodeBuilder.RootHandler.this.new WhileHandler();
                else if (locName.equals("exit"))
                    h = NodeBuilder.RootHandler.this.new ExitHandler();
                else if (locName.equals("store"))
                    h = NodeBuilder.RootHandler.this.new StoreHandler();
                else {
                    // No handler was created, so the current content handler is unchanged.
                    return false;
                }
                // The new handler's parent is the handler on which this method is invoked, and its
                // end tag will restore that handler.
                h.init(atts, this);
                NodeBuilder.this.reader.setContentHandler(h);
                return true;
            }
        }

        /**
         * Parses a property element with name and value attributes into a PropertyNode and passes
         * it to the parent's addVar.
         */
        class PropertyHandler extends NodeBuilder.RootHandler.ChildHandler {
            String name;
            String value;

            PropertyHandler() {
                super();
            }

            protected void init(Attributes atts, ContentHandler initParent)
                    throws SAXException {
                super.init(atts, initParent);
                this.name = atts.getValue("name");
                this.value = atts.getValue("value");
            }

            /**
             * A property has no handled children, so the next end tag is expected to be its own.
             */
            public void endElement(String uri, String locName, String qName)
                    throws SAXException {
                if ((NodeBuilder.RootHandler.this.validation) &&
                        (!locName.equals("property"))) {
                    throw new SAXException(locName + " in invalid sequence");
                }

                // The node is built only for a ParentHandler parent; for any other parent the
                // element is read and dropped.
                if ((this.parent instanceof NodeBuilder.ParentHandler)) {
                    PropertyNode pn = null;
                    try {
                        // Any failure in building the node, such as from missing attributes, is
                        // rethrown as a SAXException with the cause attached.
                        pn = PropertyNode.newInstance(this.name, this.value);
                    } catch (Exception e) {
                        throw new SAXException("bad attributes for property", e);
                    }

                    pn.setDescription(this.description);
                    ((NodeBuilder.ParentHandler) this.parent).addVar(pn);
                }

                super.endElement(uri, locName, qName);
            }
        }

        /**
         * Parses a using element into a node that names a class to instantiate, with optional
         * properties, constructor arguments and calls to make on the instance. FactoryHandler
         * reuses all of this and changes only the node type and the expected end tag.
         */
        class UsingHandler extends NodeBuilder.RootHandler.ChildHandler
                implements NodeBuilder.ParentHandler {
            String name;
            String itf;
            String klass;
            String initMethod;
            boolean singleton;
            /**
             * props, args and procs stay null until a matching child arrives, so the node factory
             * receives null, not an empty list, when there are none.
             */
            ArrayList props;
            ArrayList args;
            ArrayList procs;
            /**
             * Drawn anew for each element in init, so successive anonymous elements handled by the
             * shared instance get different suffixes.
             */
            int rnumber;

            UsingHandler() {
                super();
            }

            protected void init(Attributes atts, ContentHandler initParent)
                    throws SAXException {
                super.init(atts, initParent);
                // Drawn even for named elements, where it is never read.
                this.rnumber = NodeBuilder.this.random.nextInt();
                this.name = atts.getValue("name");
                this.itf = atts.getValue("interface");
                this.klass = atts.getValue("class");
                // The class attribute is required in every mode; the error is raised at the start
                // tag.
                if (this.klass == null) {
                    throw new SAXException("using:" + this.name + " has no class definition");
                }

                this.initMethod = atts.getValue("initializer");
                // Boolean.valueOf is true only for "true" in any letter case; a missing or other
                // value gives false.
                this.singleton = Boolean.valueOf(atts.getValue("singleton")).booleanValue();
                // Resets state left over from the previous element parsed by this shared instance.
                this.props = null;
                this.args = null;
                this.procs = null;
            }

            /**
             * Accepts property, arg and call children, each parsed by a new handler whose parent
             * is this one.
             */
            public void startElement(String uri, String locName, String qName, Attributes atts)
                    throws SAXException {
                if (locName.equals("property")) {
                    NodeBuilder.RootHandler.PropertyHandler ph = new NodeBuilder.RootHandler.PropertyHandler();
                    ph.init(atts, this);
                    NodeBuilder.this.reader.setContentHandler(ph);
                } else if (locName.equals("arg")) {
                    NodeBuilder.RootHandler.ArgHandler s = new NodeBuilder.RootHandler.ArgHandler();
                    s.init(atts, this);
                    NodeBuilder.this.reader.setContentHandler(s);
                } else if (locName.equals("call")) {
                    // an unnamed element gets a generated name so the call can refer to it
                    if (this.name == null) {
                        // The name is generated only once, at the first call, and the later calls
                        // reuse it. Example: class "a.b.C" with rnumber 42 gives "$a.b.C42", then
                        // "$a/b/C42"; a negative rnumber such as -7 gives "$a/b/C-7".
                        this.name = ("$" + this.klass + this.rnumber).replaceAll("\\.", "/");
                    }
                    NodeBuilder.RootHandler.CallHandler ch = new NodeBuilder.RootHandler.CallHandler();
                    // A call without its own name attribute is made to target this element: the
                    // wrapper answers a lookup of "name" with the using element's current name and
                    // passes every other lookup on.
                    if (atts.getValue("name") == null) {
                        atts = new AttributesFilter(atts) {
                            public String getValue(String attrName) {
                                if ("name".equals(attrName)) {
                                    return NodeBuilder.RootHandler.UsingHandler.this.name;
                                }
                                return super.getValue(attrName);
                            }
                        };
                    }
                    ch.init(atts, this);
                    NodeBuilder.this.reader.setContentHandler(ch);
                } else if (NodeBuilder.RootHandler.this.validation) {
                    throw new SAXException(locName + " in invalid sequence");
                }
            }

            /**
             * Builds the node and hands it to the parent with addVar; at top level that puts it in
             * the builder's variables.
             */
            public void endElement(String uri, String locName, String qName)
                    throws SAXException {
                // getElementName lets FactoryHandler reuse this check for "factory".
                if ((NodeBuilder.RootHandler.this.validation) &&
                        (!locName.equals(getElementName()))) {
                    throw new SAXException(locName + " in invalid sequence");
                }

                if ((this.parent instanceof NodeBuilder.ParentHandler)) {
                    // The singleton flag is passed in so subclasses can build their own node type
                    // from the same fields.
                    Node n = createNode(this.singleton);
                    n.setDescription(this.description);
                    ((NodeBuilder.ParentHandler) this.parent).addVar(n);
                }

                super.endElement(uri, locName, qName);
            }

            /**
             * Overridden by FactoryHandler to build a FactoryNode from the same fields.
             */
            Node createNode(boolean singleton) {
                return UsingNode.newInstance(this.name, this.itf, this.klass, this.props, singleton, this.initMethod, this.args, this.procs);
            }

            String getElementName() {
                return "using";
            }

            /**
             * Receives the nodes of call children; the list is created at the first one.
             */
            public void addProc(Node n) {
                if (this.procs == null) {
                    this.procs = new ArrayList();
                }

                this.procs.add(n);
            }

            /**
             * Sorts nodes by type: property setters go to props, Argument nodes go to args, and
             * any other node is dropped.
             */
            public void addVar(Node n) {
                if ((n instanceof PropertySetterNode)) {
                    if (this.props == null) {
                        this.props = new ArrayList();
                    }
                    this.props.add(n);
                } else if ((n instanceof Argument)) {
                    if (this.args == null) {
                        this.args = new ArrayList();
                    }
                    this.args.add(n);
                }
            }

            /**
             * Validation children are not dispatched here, so no condition ever arrives.
             */
            public void addCond(Node n) {
            }
        }

        /**
         * Same parsing and attributes as using; only the expected end tag and the node type
         * differ.
         */
        class FactoryHandler extends NodeBuilder.RootHandler.UsingHandler {
            FactoryHandler() {
                super();
            }

            String getElementName() {
                return "factory";
            }

            Node createNode(boolean singleton) {
                return FactoryNode.newInstance(this.name, this.itf, this.klass, this.props, singleton, this.initMethod, this.args, this.procs);
            }
        }

        /**
         * Parses a jndi element into a node that holds a name, an interface and a required lookup
         * string.
         */
        class JndiHandler extends NodeBuilder.RootHandler.ChildHandler {
            String name;
            String itf;
            String lookup;

            JndiHandler() {
                super();
            }

            protected void init(Attributes atts, ContentHandler initParent)
                    throws SAXException {
                super.init(atts, initParent);
                this.name = atts.getValue("name");
                this.itf = atts.getValue("interface");
                this.lookup = atts.getValue("lookup");
                // Checked at the start tag in every mode, so a jndi element without lookup stops
                // the parse.
                if (this.lookup == null) {
                    throw new SAXException("jndi:" + this.name + " has no lookup definition");
                }

            }

            /**
             * jndi has no handled children, so the node is built and passed to the parent's addVar
             * at the first end tag.
             */
            public void endElement(String uri, String locName, String qName)
                    throws SAXException {
                if ((NodeBuilder.RootHandler.this.validation) &&
                        (!locName.equals("jndi"))) {
                    throw new SAXException(locName + " in invalid sequence");
                }

                if ((this.parent instanceof NodeBuilder.ParentHandler)) {
                    Node n = createNode();
                    ((NodeBuilder.ParentHandler) this.parent).addVar(n);
                }

                super.endElement(uri, locName, qName);
            }

            Node createNode() {
                return JndiNode.newInstance(this.name, this.itf, this.lookup);
            }
        }

        /**
         * Parses a store element, which binds a name either to its value attribute or to the node
         * of a nested object or call element.
         */
        class StoreHandler extends NodeBuilder.RootHandler.ChildHandler
                implements NodeBuilder.ParentHandler {
            String name;
            String value;
            /**
             * Set by addProc from a nested object or call; when several are nested, the last one
             * wins.
             */
            Node objectNode;

            StoreHandler() {
                super();
            }

            protected void init(Attributes atts, ContentHandler initParent)
                    throws SAXException {
                super.init(atts, initParent);
                this.name = atts.getValue("name");
                this.value = atts.getValue("value");
                this.objectNode = null;
            }

            /**
             * Nested object and call handlers report back through addProc, because
             * CallHandler.registerNode calls addProc on a ParentHandler parent.
             */
            public void startElement(String uri, String locName, String qName, Attributes atts)
                    throws SAXException {
                if (locName.equals("object")) {
                    NodeBuilder.RootHandler.ObjHandler oh = new NodeBuilder.RootHandler.ObjHandler();
                    oh.init(atts, this);
                    NodeBuilder.this.reader.setContentHandler(oh);
                } else if (locName.equals("call")) {
                    NodeBuilder.RootHandler.CallHandler ch = new NodeBuilder.RootHandler.CallHandler();
                    ch.init(atts, this);
                    NodeBuilder.this.reader.setContentHandler(ch);
                } else if (NodeBuilder.RootHandler.this.validation) {
                    throw new SAXException(locName + " in invalid sequence");
                }
            }

            /**
             * The node goes to the parent's addVar: at top level into the builder's variables, and
             * inside a call it becomes that call's store.
             */
            public void endElement(String uri, String locName, String qName)
                    throws SAXException {
                if ((NodeBuilder.RootHandler.this.validation) &&
                        (!locName.equals("store"))) {
                    throw new SAXException(locName + " in invalid sequence");
                }

                // A missing name is an error in every mode, and it is checked before the parent
                // type.
                if (this.name == null) {
                    throw new SAXException("no name attribute for store element");
                }

                if ((this.parent instanceof NodeBuilder.ParentHandler)) {
                    Node n;
                    // A nested object or call, if present, takes the place of the value attribute;
                    // the value string is not passed on in that case.
                    if (this.objectNode == null)
                        n = StoreNode.newInstance(this.name, this.value);
                    else {
                        n = StoreNode.newInstance(this.name, this.objectNode, true);
                    }
                    n.setDescription(this.description);
                    ((NodeBuilder.ParentHandler) this.parent).addVar(n);
                }

                super.endElement(uri, locName, qName);
            }

            /**
             * Keeps only the last node reported by a nested object or call.
             */
            public void addProc(Node n) {
                this.objectNode = n;
            }

            public void addVar(Node n) {
            }

            public void addCond(Node n) {
            }
        }

        /**
         * Parses an arg element into an Argument node carrying its value attribute and reports it
         * through addVar.
         */
        class ArgHandler extends NodeBuilder.RootHandler.ChildHandler {
            String value;

            ArgHandler() {
                super();
            }

            protected void init(Attributes atts, ContentHandler initParent) throws SAXException {
                super.init(atts, initParent);
                this.value = atts.getValue("value");
                // The value is required in every mode and is checked at the start tag.
                if (this.value == null) {
                    throw new SAXException("element:arg without value:" + atts.toString());
                }
            }

            public void endElement(String uri, String locName, String qName) throws SAXException {
                if ((NodeBuilder.RootHandler.this.validation) &&
                        (!locName.equals("arg"))) {
                    throw new SAXException(locName + " in invalid sequence");
                }

                if ((this.parent instanceof NodeBuilder.ParentHandler)) {
                    Node n = Argument.newInstance(this.value);
                    n.setDescription(this.description);
                    ((NodeBuilder.ParentHandler) this.parent).addVar(n);
                }

                super.endElement(uri, locName, qName);
            }
        }

        /**
         * Parses one of the six condition-* comparison elements into a ConditionNode built from
         * its name, value and param.
         */
        class ConditionHandler extends NodeBuilder.RootHandler.ChildHandler {
            String name;
            String value;
            String param;

            ConditionHandler(String initName)
                    throws SAXException {
                super();
                // The element name is stored and passed on to the node, so the comparison kind
                // comes from the tag itself.
                if (!NodeBuilder.isConditionElement(initName)) {
                    throw new SAXException("bad validation element:" + initName);
                }

                this.name = initName;
            }

            protected void init(Attributes atts, ContentHandler initParent)
                    throws SAXException {
                super.init(atts, initParent);
                this.value = atts.getValue("value");
                this.param = atts.getValue("param");
            }

            public void endElement(String uri, String locName, String qName)
                    throws SAXException {
                if ((NodeBuilder.RootHandler.this.validation) &&
                        (!locName.equals(this.name))) {
                    throw new SAXException(locName + " in invalid sequence");
                }

                // Both attributes are required in every mode; the message shows which one is null.
                if ((this.param == null) || (this.value == null)) {
                    throw new SAXException("bad attribute for " + this.name + ", param=" + this.param +
                            ", value=" + this.value);
                }

                Node cond = ConditionNode.newInstance(this.name, this.value, this.param);

                // Inside a validation the condition becomes one of its operands; under a step
                // handler it becomes that handler's condition through addCond, and the last one
                // reported replaces any earlier one.
                if ((this.parent instanceof NodeBuilder.RootHandler.ValidationHandler))
                    ((NodeBuilder.RootHandler.ValidationHandler) this.parent).addChild(cond);
                else if ((this.parent instanceof NodeBuilder.ParentHandler)) {
                    ((NodeBuilder.ParentHandler) this.parent).addCond(cond);
                }

                super.endElement(uri, locName, qName);
            }
        }

        /**
         * Parses one of the four validation-* elements into a ValidationNode whose children are
         * nested conditions, validations, objects and calls, in document order. Validation nodes
         * can nest to any depth.
         */
        public class ValidationHandler extends NodeBuilder.RootHandler.ChildHandler {
            ChildHandler childHandler;
            String name;
            String value;
            /**
             * Created in the constructor, not in init; this works because every ValidationHandler
             * is created new for its element.
             */
            List condChildren;

            ValidationHandler(String initName)
                    throws SAXException {
                super();
                if (!NodeBuilder.isValidationElement(initName)) {
                    throw new SAXException("bad validation element:" + initName);
                }

                this.name = initName;
                this.condChildren = new ArrayList();
            }

            protected void init(Attributes atts, ContentHandler initParent)
                    throws SAXException {
                super.init(atts, initParent);
                this.childHandler = null;
                this.value = atts.getValue("value");
            }

            /**
             * Children with other names are skipped without error, even in strict mode.
             */
            public void startElement(String uri, String locName, String qName, Attributes atts)
                    throws SAXException {
                if (NodeBuilder.isConditionable(locName)) {
                    this.childHandler = newConditionHandler(locName, atts, this);
                    NodeBuilder.this.reader.setContentHandler(this.childHandler);
                } else if (NodeBuilder.isValidationable(locName)) {
                    this.childHandler = newValidationHandler(locName, atts, this);
                    NodeBuilder.this.reader.setContentHandler(this.childHandler);
                } else if (locName.equals("object")) {
                    NodeBuilder.RootHandler.ObjHandler o = new NodeBuilder.RootHandler.ObjHandler();
                    o.init(atts, this);
                    NodeBuilder.this.reader.setContentHandler(o);
                } else if (locName.equals("call")) {
                    NodeBuilder.RootHandler.CallHandler o = new NodeBuilder.RootHandler.CallHandler();
                    o.init(atts, this);
                    NodeBuilder.this.reader.setContentHandler(o);
                }
            }

            /**
             * A nested validation becomes an operand of the enclosing validation; the outermost
             * one reaches its step handler through addCond.
             */
            public void endElement(String uri, String locName, String qName)
                    throws SAXException {
                assert (this.parent != null);
                if ((NodeBuilder.RootHandler.this.validation) &&
                        (!locName.equals(this.name))) {
                    throw new SAXException(locName + " in invalid sequence");
                }

                // condChildren is passed as built, so an element with no operands gives an empty
                // list.
                Node cond = ValidationNode.newInstance(this.name, this.value, this.condChildren);
                if ((this.parent instanceof NodeBuilder.RootHandler.ValidationHandler))
                    ((NodeBuilder.RootHandler.ValidationHandler) this.parent).addChild(cond);
                else if ((this.parent instanceof NodeBuilder.ParentHandler)) {
                    ((NodeBuilder.ParentHandler) this.parent).addCond(cond);
                }

                super.endElement(uri, locName, qName);
            }

            void addChild(Node c) {
                this.condChildren.add(c);
            }
        }

        /**
         * Parses a call element into a CallNode holding the target name, the method name, its
         * arguments, an optional store for the result and an optional validation as its condition.
         * ObjHandler overrides checkElement and registerNode to build an ObjectNode from the same
         * collected state.
         */
        class CallHandler extends NodeBuilder.RootHandler.ChildHandler
                implements NodeBuilder.ParentHandler {
            String name;
            String mname;
            List args;
            List props;
            /**
             * Set by a nested store element through addVar; only the last one is kept.
             */
            Node store;
            /**
             * Set by a nested validation element through addCond; only the last one is kept.
             */
            Node cond;

            CallHandler() {
                super();
            }

            protected void init(Attributes atts, ContentHandler initParent)
                    throws SAXException {
                super.init(atts, initParent);
                this.name = atts.getValue("name");
                this.mname = atts.getValue("methodname");
                this.args = new ArrayList();
                this.props = new ArrayList();
            }

            /**
             * A validation child reports back through addCond, and property, arg and store
             * children report through addVar.
             */
            public void startElement(String uri, String locName, String qName, Attributes atts)
                    throws SAXException {
                if (NodeBuilder.isValidationable(locName)) {
                    ContentHandler c = newValidationHandler(locName, atts, this);
                    NodeBuilder.this.reader.setContentHandler(c);
                } else if (locName.equals("property")) {
                    NodeBuilder.RootHandler.PropertyHandler ph = new NodeBuilder.RootHandler.PropertyHandler();
                    ph.init(atts, this);
                    NodeBuilder.this.reader.setContentHandler(ph);
                } else if (locName.equals("arg")) {
                    NodeBuilder.RootHandler.ArgHandler s = new NodeBuilder.RootHandler.ArgHandler();
                    s.init(atts, this);
                    NodeBuilder.this.reader.setContentHandler(s);
                } else if (locName.equals("store")) {
                    NodeBuilder.RootHandler.StoreHandler s = new NodeBuilder.RootHandler.StoreHandler();
                    s.init(atts, this);
                    NodeBuilder.this.reader.setContentHandler(s);
                } else if (NodeBuilder.RootHandler.this.validation) {
                    throw new SAXException(locName + " in invalid sequence");
                }
            }

            /**
             * The end work is split into two steps so ObjHandler can change the expected tag name
             * and the node it builds.
             */
            public void endElement(String uri, String locName, String qName)
                    throws SAXException {
                checkElement(locName);
                registerNode();

                super.endElement(uri, locName, qName);
            }

            void checkElement(String locName) throws SAXException {
                if ((NodeBuilder.RootHandler.this.validation) &&
                        (!locName.equals("call")))
                    throw new SAXException(locName + " in invalid sequence");
            }

            /**
             * Inside a validation the call becomes one of its operands; otherwise it is a step and
             * goes to the parent's addProc.
             */
            void registerNode()
                    throws SAXException {
                Node n = CallNode.newInstance(this.name, this.mname, this.args, this.store, this.cond);
                n.setDescription(this.description);
                if ((this.parent instanceof NodeBuilder.RootHandler.ValidationHandler))
                    ((NodeBuilder.RootHandler.ValidationHandler) this.parent).addChild(n);
                else if ((this.parent instanceof NodeBuilder.ParentHandler))
                    ((NodeBuilder.ParentHandler) this.parent).addProc(n);
            }

            public void addProc(Node n) {
            }

            /**
             * Sorts by node type: StoreNode goes to store, property setters go to props, and
             * everything else, such as Argument nodes, goes to args.
             */
            public void addVar(Node n) {
                if ((n instanceof StoreNode))
                    this.store = n;
                else if ((n instanceof PropertySetterNode))
                    this.props.add(n);
                else
                    this.args.add(n);
            }

            public void addCond(Node n) {
                this.cond = n;
            }
        }

        /**
         * Parses an object element; it takes children like a call and adds class-name, for-start,
         * for-exit, static and scope attributes for building an ObjectNode.
         */
        class ObjHandler extends NodeBuilder.RootHandler.CallHandler {
            String kname;
            String forStart;
            String forExit;
            String staticMethod;
            /**
             * Scope id produced by ObjectNode.convertToScopeId from the scope attribute, which may
             * be null.
             */
            int scope;

            ObjHandler() {
                super();
            }

            protected void init(Attributes atts, ContentHandler initParent)
                    throws SAXException {
                super.init(atts, initParent);
                this.kname = atts.getValue("classname");
                this.forStart = atts.getValue("for-start");
                this.forExit = atts.getValue("for-exit");
                this.staticMethod = atts.getValue("static");
                this.scope = ObjectNode.convertToScopeId(atts.getValue("scope"));
                this.args = new ArrayList();
                this.props = new ArrayList();
            }

            void checkElement(String locName) throws SAXException {
                if ((NodeBuilder.RootHandler.this.validation) &&
                        (!locName.equals("object")))
                    throw new SAXException(locName + " in invalid sequence");
            }

            void registerNode()
                    throws SAXException {
                // The static flag is true only for "true" in any letter case; it is false when the
                // attribute is missing.
                Node n = ObjectNode.newInstance(this.name, this.kname, this.mname, this.forStart, this.forExit, this.props, this.args, this.store, this.cond, Boolean.valueOf(this.staticMethod).booleanValue(), this.scope);
                n.setDescription(this.description);
                if ((this.parent instanceof NodeBuilder.RootHandler.ValidationHandler))
                    ((NodeBuilder.RootHandler.ValidationHandler) this.parent).addChild(n);
                else if ((this.parent instanceof NodeBuilder.ParentHandler))
                    ((NodeBuilder.ParentHandler) this.parent).addProc(n);
            }
        }

        /**
         * Parses a for-each element into a ForEachNode with a name, a value, an optional sort-by,
         * an optional validation and the body steps in document order.
         */
        class ForEachHandler extends NodeBuilder.RootHandler.ChildHandler
                implements NodeBuilder.ParentHandler {
            String name;
            String value;
            Node sort;
            Node cond;
            List procs;

            ForEachHandler() {
                super();
            }

            protected void init(Attributes atts, ContentHandler initParent)
                    throws SAXException {
                this.name = atts.getValue("name");
                this.value = atts.getValue("value");
                this.cond = null;
                this.sort = null;
                this.procs = new ArrayList();

                super.init(atts, initParent);
            }

            /**
             * Validation and sort-by may each appear at most once; any other child must be a step
             * element.
             */
            public void startElement(String uri, String locName, String qName, Attributes atts)
                    throws SAXException {
                if (NodeBuilder.isValidationable(locName)) {
                    // cond is set only when the first validation ends, so a second one after it is
                    // rejected in every mode.
                    if (this.cond == null) {
                        NodeBuilder.RootHandler.ValidationHandler v = newValidationHandler(locName, atts, this);
                        NodeBuilder.this.reader.setContentHandler(v);
                    } else {
                        throw new SAXException(locName + " duplicate validation");
                    }
                } else if (locName.equals("sort-by")) {
                    // sort is set when the first sort-by ends, through addVar.
                    if (this.sort == null) {
                        NodeBuilder.RootHandler.SortHandler a = new NodeBuilder.RootHandler.SortHandler();
                        a.init(atts, this);
                        NodeBuilder.this.reader.setContentHandler(a);
                    } else {
                        throw new SAXException(locName + " duplicate sort");
                    }
                } else if (!newProcHandler(locName, atts, this)) {
                    if (NodeBuilder.RootHandler.this.validation)
                        throw new SAXException(locName + " in invalid sequence");
                }
            }

            public void endElement(String uri, String locName, String qName)
                    throws SAXException {
                if ((NodeBuilder.RootHandler.this.validation) &&
                        (!locName.equals("for-each")))
                    throw new SAXException(locName + " in invalid sequence");
                // The finished loop is a step, so it goes to the parent's addProc.
                if ((this.parent instanceof NodeBuilder.ParentHandler)) {
                    Node n = ForEachNode.newInstance(this.name, this.value, this.sort, this.cond, this.procs);
                    n.setDescription(this.description);
                    ((NodeBuilder.ParentHandler) this.parent).addProc(n);
                }

                super.endElement(uri, locName, qName);
            }

            public void addProc(Node n) {
                this.procs.add(n);
            }

            /**
             * A nested store element also reports through addVar; it is not a SortByNode, so it is
             * kept as a body step.
             */
            public void addVar(Node n) {
                if ((n instanceof SortByNode))
                    this.sort = n;
                else
                    this.procs.add(n);
            }

            public void addCond(Node n) {
                this.cond = n;
            }
        }

        /**
         * Collects the arg children of a sort-by into a SortByNode for the enclosing for-each.
         */
        class SortHandler extends NodeBuilder.RootHandler.ChildHandler
                implements NodeBuilder.ParentHandler {
            List args;

            SortHandler() {
                super();
            }

            protected void init(Attributes atts, ContentHandler initParent)
                    throws SAXException {
                super.init(atts, initParent);
                this.args = new ArrayList();
            }

            public void startElement(String uri, String locName, String qName, Attributes atts)
                    throws SAXException {
                if (locName.equals("arg")) {
                    NodeBuilder.RootHandler.ArgHandler s = new NodeBuilder.RootHandler.ArgHandler();
                    s.init(atts, this);
                    NodeBuilder.this.reader.setContentHandler(s);
                } else if (NodeBuilder.RootHandler.this.validation) {
                    throw new SAXException(locName + " in invalid sequence");
                }
            }

            public void endElement(String uri, String locName, String qName)
                    throws SAXException {
                if ((NodeBuilder.RootHandler.this.validation) &&
                        (!locName.equals("sort-by")))
                    throw new SAXException(locName + " in invalid sequence");
                // The node is passed on only when the parent is a for-each, where addVar stores it
                // as the sort.
                if ((this.parent instanceof NodeBuilder.RootHandler.ForEachHandler)) {
                    Node n = SortByNode.newInstance(this.args);
                    ((NodeBuilder.RootHandler.ForEachHandler) this.parent).addVar(n);
                }

                super.endElement(uri, locName, qName);
            }

            public void addProc(Node n) {
            }

            public void addVar(Node n) {
                this.args.add(n);
            }

            public void addCond(Node n) {
            }
        }

        /**
         * Parses a while element into a WhileNode with a name, an optional validation and the body
         * steps in document order.
         */
        class WhileHandler extends NodeBuilder.RootHandler.ChildHandler
                implements NodeBuilder.ParentHandler {
            String name;
            Node cond;
            List procs;

            WhileHandler() {
                super();
            }

            protected void init(Attributes atts, ContentHandler initParent)
                    throws SAXException {
                this.procs = new ArrayList();
                this.name = atts.getValue("name");
                super.init(atts, initParent);
            }

            public void startElement(String uri, String locName, String qName, Attributes atts) throws SAXException {
                // Unlike for-each, a repeated validation does not raise an error; each one
                // replaces cond.
                if (NodeBuilder.isValidationable(locName)) {
                    NodeBuilder.RootHandler.ValidationHandler v = newValidationHandler(locName, atts, this);
                    NodeBuilder.this.reader.setContentHandler(v);
                } else if (!newProcHandler(locName, atts, this)) {
                    if (NodeBuilder.RootHandler.this.validation)
                        throw new SAXException(locName + " in invalid sequence");
                }
            }

            public void endElement(String uri, String locName, String qName)
                    throws SAXException {
                if ((NodeBuilder.RootHandler.this.validation) &&
                        (!locName.equals("while")))
                    throw new SAXException(locName + " in invalid sequence");
                if ((this.parent instanceof NodeBuilder.ParentHandler)) {
                    Node n = WhileNode.newInstance(this.name, this.cond, this.procs);
                    n.setDescription(this.description);
                    ((NodeBuilder.ParentHandler) this.parent).addProc(n);
                }

                super.endElement(uri, locName, qName);
            }

            public void addProc(Node n) {
                this.procs.add(n);
            }

            /**
             * A nested store reports through addVar and is kept in order as a body step.
             */
            public void addVar(Node n) {
                this.procs.add(n);
            }

            public void addCond(Node n) {
                this.cond = n;
            }
        }

        /**
         * Parses an exit element into an ExitNode whose only content is an optional condition or
         * validation.
         */
        class ExitHandler extends NodeBuilder.RootHandler.ChildHandler
                implements NodeBuilder.ParentHandler {
            Node cond;

            ExitHandler() {
                super();
            }

            protected void init(Attributes atts, ContentHandler initParent)
                    throws SAXException {
                super.init(atts, initParent);
                // This handler is created new for each element, so resetting here only ensures
                // that an exit without a condition passes null.
                this.cond = null;
            }

            /**
             * Other children are skipped without error, even in strict mode.
             */
            public void startElement(String uri, String locName, String qName, Attributes atts)
                    throws SAXException {
                if (NodeBuilder.isConditionable(locName)) {
                    NodeBuilder.RootHandler.ConditionHandler c = newConditionHandler(locName, atts, this);
                    NodeBuilder.this.reader.setContentHandler(c);
                } else if (NodeBuilder.isValidationable(locName)) {
                    NodeBuilder.RootHandler.ValidationHandler v = newValidationHandler(locName, atts, this);
                    NodeBuilder.this.reader.setContentHandler(v);
                }
            }

            public void endElement(String uri, String locName, String qName)
                    throws SAXException {
                if ((NodeBuilder.RootHandler.this.validation) &&
                        (!locName.equals("exit")))
                    throw new SAXException(locName + " in invalid sequence");
                if ((this.parent instanceof NodeBuilder.ParentHandler)) {
                    // The node is a step and goes to the parent's addProc.
                    Node n = ExitNode.newInstance(this.cond);
                    n.setDescription(this.description);
                    ((NodeBuilder.ParentHandler) this.parent).addProc(n);
                }

                super.endElement(uri, locName, qName);
            }

            public void addProc(Node n) {
            }

            public void addVar(Node n) {
            }

            public void addCond(Node n) {
                this.cond = n;
            }
        }

        /**
         * Parses both the top-level applications element and nested procedure elements into a
         * ProcedureNode with a name, an optional validation and its steps in document order.
         */
        class AppHandler extends NodeBuilder.RootHandler.ChildHandler
                implements NodeBuilder.ParentHandler {
            /**
             * Initialised once per instance, not in init, because the top-level instance is shared
             * across elements; endElement empties it instead.
             */
            List procs = new ArrayList();
            Node cond;
            String name;

            AppHandler() {
                super();
            }

            /**
             * Used with the root as parent for applications, and created by newProcHandler for
             * each nested procedure.
             */
            protected void init(Attributes atts, ContentHandler initParent) throws SAXException {
                this.name = atts.getValue("name");
                super.init(atts, initParent);
                this.cond = null;
            }

            public void startElement(String uri, String locName, String qName, Attributes atts)
                    throws SAXException {
                if (NodeBuilder.isValidationable(locName)) {
                    NodeBuilder.RootHandler.ValidationHandler v = newValidationHandler(locName, atts, this);
                    NodeBuilder.this.reader.setContentHandler(v);
                } else if (!newProcHandler(locName, atts, this)) {
                    if (NodeBuilder.RootHandler.this.validation)
                        throw new SAXException(locName + " in invalid sequence");
                }
            }

            public void endElement(String uri, String locName, String qName)
                    throws SAXException {
                // One handler serves both element names, so either closing name is accepted.
                if ((NodeBuilder.RootHandler.this.validation) &&
                        (!locName.equals("applications")) && (!locName.equals("procedure"))) {
                    throw new SAXException(locName + " in invalid sequence");
                }

                if ((this.parent instanceof NodeBuilder.ParentHandler)) {
                    Node n = ProcedureNode.newInstance(this.name, this.cond, this.procs);
                    n.setDescription(this.description);
                    ((NodeBuilder.ParentHandler) this.parent).addProc(n);
                }

                // Empties the list for the next element that the shared top-level instance parses;
                // without this its steps would pile up across applications elements.
                this.procs.clear();

                super.endElement(uri, locName, qName);
            }

            public void addProc(Node n) {
                this.procs.add(n);
            }

            public void addVar(Node n) {
                this.procs.add(n);
            }

            public void addCond(Node n) {
                this.cond = n;
            }
        }

    }

}
