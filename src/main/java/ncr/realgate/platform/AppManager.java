/*
 * Loads an XML schedule file that maps transaction types and GQ codes to a chain of retail
 * application classes, then runs those classes against each transaction in a context. initialize()
 * resolves the file path, and parseAndPrint() walks the DOM through the tag* methods. Those
 * methods fill scratch lists and finally the scheduleTable array, instantiating and initializing
 * each named class once through the shared classTable cache. execute() then picks the first
 * matching SchedTable per transaction, runs its optional Reformat class and each application gated
 * by its validation tree (evaluated by executeValidApp). Registered ExecuteListeners are notified
 * around every initialize, execute and validator call.
 */
package ncr.realgate.platform;

import java.io.File;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import ncr.realgate.util.LoaderUtil;
import ncr.realgate.util.Snap;
import ncr.realgate.util.Trace;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Acts both as a RetailApplication (initialize/execute driven by the platform) and as an
 * ApplicationManager exposing the schedule file, application names and listener registration;
 * initialize() must run before execute(), getApplicationNames() or printScheduleParam(), since
 * those read scheduleTable.
 */
public class AppManager implements RetailApplication, ApplicationManager {
	
	/**
	 * Node kinds of a validation tree: VAL_OR and VAL_AND combine children, VAL_TRUE and VAL_FALSE
	 * are leaf lines expecting the validator to return true or false, and VAL_NONE marks a node
	 * built from a single leaf, or no validation at all.
	 */
	static final int VAL_NONE	= 0;	// ユーザ:定義なし
	static final int VAL_OR		= 1;	// ユーザ:validation-or
	static final int VAL_AND	= 2;	// ユーザ:validation-and
	static final int VAL_TRUE	= 3;	// ユーザ:validation-true
	static final int VAL_FALSE	= 4;	// ユーザ:validation-false

    /**
     * Result of the last parse, one entry per <TxType> in document order; execute() scans it front
     * to back and uses the first match, so order in the file decides priority.
     */
    SchedTable[] scheduleTable;

    /**
     * Scratch lists filled while walking the DOM; listGq and listSchedApp are cleared at each
     * <TxType> and copied into arrays of the last SchedTable when that element ends.
     */
    LinkedList listSchedTable = new LinkedList();
    LinkedList listGq = new LinkedList();
    LinkedList listSchedApp = new LinkedList();

    /**
     * Synchronized because listeners may be added or removed from other threads while callbacks
     * run.
     */
    Set listeners = Collections.synchronizedSet(new HashSet());

    /**
     * Cache of instances keyed by trimmed class name, shared by Reformat, application and
     * validator classes; a cached object is cast to whichever interface the current tag needs, so
     * one class named in two roles must implement both.
     */
    HashMap classTable = new HashMap();
    String scheduleFile = null;
    /**
     * Set by the first initialize() or by setScheduleParam(); once true, initialize() no longer
     * looks up "ScheduleParam" and reuses scheduleFile.
     */
    boolean bInitialized = false;
    /**
     * Current nesting depth for printVal(); each level adds two spaces through indent().
     */
    private int indent;
    /**
     * Context of the latest initialize(), handed to every class initialized during parsing and
     * used for error logging.
     */
    private AppContext initEnv = null;

    private String getMyName() { return "AppManager"; }
    /**
     * Resolves the schedule file (from the "ScheduleParam" lookup unless already set), then
     * reparses it; a missing parameter is logged and raised as a DbException, and any parse or
     * class-loading failure is raised the same way by parseAndPrint().
     */
    public void initialize(AppContext env) throws DbException {
    	initEnv = env;
		Trace.Printer tp = env.createPrinter(this.getClass());
		tp.methodEnter("initialize");
		tp.println("bInitialized",bInitialized);
    	// Clearing the cache on every call means a repeated initialize() loads and initializes
    	// every class again instead of reusing old instances.
    	this.classTable.clear();
    	if (!this.bInitialized) {
    		this.scheduleFile = (String)env.lookup("ScheduleParam");
			if (this.scheduleFile == null) {
            	try{
            		throw new NullPointerException("ScheduleParam not define");
            	}
				catch(Exception ex){
	                env.writeIoW(' ',getMyName(),"01",ex.toString());
					tp.println("lookup(ScheduleParam)","ScheduleParam not defined");
            	    throw new DbException("ScheduleParamエラー",ex);
				}
        	}
			this.bInitialized = true;
    	}
		tp.println("scheduleFile",this.scheduleFile);
    	// Runs after bInitialized is set, so a parse failure leaves the path remembered and a
    	// later initialize() retries the same file without a new lookup.
    	this.parseAndPrint(this.scheduleFile);
		tp.methodExit();
        // Only above debug level 3 is the parsed table dumped to standard output.
        if (env.getDebugLevel() > 3) {
			/* ParameterFile の内容をprintする */
            this.printScheduleParam(new java.io.PrintWriter(System.out, true));
        }
    }


    /**
     * Parses the file with external general and parameter entities disabled and hands the root to
     * tagSchedule(); every exception, including NumberFormatException from a bad code attribute or
     * SAXException from the tag handlers, is logged with a snapshot and rethrown as DbException.
     */
    private void parseAndPrint(String filename) throws DbException{
    	try{
    		DocumentBuilderFactory fac = DocumentBuilderFactory.newDefaultInstance();
    		// 外部エンティティは読み込まない
    		fac.setFeature("http://xml.org/sax/features/external-general-entities", false);
    		fac.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        	DocumentBuilder parser = fac.newDocumentBuilder();
        	org.w3c.dom.Document document = parser.parse(new File(filename));
			
			Element rootElement = document.getDocumentElement();
			this.tagSchedule(rootElement); // <Schedule>
    	}
		catch(Exception e){
			// The message records only the exception class name; the exception itself goes into
			// the snapshot and the DbException cause.
			String msg = new StringBuffer()
				.append("スケジュールパラメータのパーシング処理で")
				.append(e.getClass().getName()).append("が発生")
				.toString();
			if (this.initEnv != null) {
				this.initEnv.writeIoW(' ', this.getMyName(),"02",msg,new Snap.SnapInfo[]{
						this.initEnv.writeSnap("exception",e)});
			}
			throw new DbException(msg,e);
		}
    }

    /**
     * Requires the root to be <Schedule>, otherwise logs and throws IllegalArgumentException; each
     * child element goes to tagTxType(), and only then is scheduleTable replaced, so a failure
     * part way keeps the previous table.
     */
    private void tagSchedule(Element elem) throws Exception{
		NodeList childElements;
		Node node;

		String tagname = elem.getTagName();
		if (!tagname.equals("Schedule")){
			if (this.initEnv != null) {
				this.initEnv.writeIoW(' ', this.getMyName(),"03",new StringBuffer()
						.append("スケジュールパラメータの開始要素が<Schedule>タグではありません(").append(tagname).append(")")
						.toString());
			}
			throw new IllegalArgumentException("NOT <Schedule> Tag");
		}
    		
       	// Cleared so a reparse does not append to entries from an earlier initialize().
       	this.listSchedTable.clear();

		// 子ノードを処理
		childElements = elem.getChildNodes();
		for (int i=0; i < childElements.getLength(); i++){
			node = (Node) childElements.item(i);
			switch(node.getNodeType()) {
			case Node.ELEMENT_NODE:
				this.tagTxType((Element) node);
				break;
			}
		}
			
		// Array order equals <TxType> order in the file, which execute() relies on for first-match
		// priority.
		this.scheduleTable = (SchedTable[])this.listSchedTable.toArray(new SchedTable[0]);
    }    
	
    /**
     * Handles one <TxType>: adds a new SchedTable keyed by its code attribute, fills GQ codes,
     * Reformat class and applications from the children, then requires that an <Applications>
     * child was seen.
     */
    private void tagTxType(Element elem) throws SAXException{
		// Without a code attribute the type stays 0, which execute() treats as matching every
		// transaction regardless of GQ.
		Integer iTxType=new Integer(0);
		NamedNodeMap attrmap;
		Attr attr;
		NodeList childElements;
		Node node;

		String tagname = elem.getTagName();
		if (!tagname.equals("TxType")) {
			return;
		}

        // Reset here because these lists collect children of only the current <TxType>.
        this.listGq.clear();
        this.listSchedApp.clear();

		// ATTRIBUTE解析
		attrmap = elem.getAttributes();
		for (int i=0; i<attrmap.getLength(); i++){
			attr = (Attr) attrmap.item(i);
			if (attr.getName().trim().equals("code")){
				// A non-numeric code throws NumberFormatException, which aborts the whole parse.
				iTxType = new Integer((String) attr.getValue().trim());
			}
		}

		/* 新しい交易タイプのリセット処理 { */
	    this.listSchedTable.add(new SchedTable(iTxType));
	    /* 新しい交易タイプのリセット処理 } */

		// 子ノードを処理
		childElements = elem.getChildNodes();
		for (int i=0; i < childElements.getLength(); i++){
			node = (Node) childElements.item(i);
			switch(node.getNodeType()) {
            case Node.ELEMENT_NODE:
                this.tagLevel2((Element) node);
                break;
			}
		}

		/* each TxType Registration { */
		Object obj = this.listSchedTable.getLast();
		((SchedTable) obj).gq = (Integer[])this.listGq.toArray(new Integer[0]);
		// sa is assigned only by tagApplications(), so null means no <Applications> child; an
		// empty <Applications> instead gives a zero-length array and just a warning.
		if (((SchedTable) obj).sa == null) {
			this.initEnv.writeIoW(' ', this.getMyName(),"07",
					new StringBuffer().append("<Applications>要素がありません(TxType:")
					.append(((SchedTable) obj).txType).append(")")
					.toString());
			throw new SAXException("no <Applications> tag");
		}
		/* each TxType Registration } */
    }
    
    /**
     * Appends each code attribute of a <GQ> element to the current type's GQ list; 0 acts as a
     * wildcard in execute(), and a type with no <GQ> matches nothing unless its own code is 0.
     */
    private void tagGQ(Element elem){
		Attr attr;
				
		NamedNodeMap attrmap = elem.getAttributes();
		for (int i=0; i<attrmap.getLength(); i++){
			attr = (Attr) attrmap.item(i);
			if (attr.getName().trim().equals("code")){
				this.listGq.add(new Integer((String) attr.getValue().trim()));
			}
		}
    }

	/**
	 * <Reformat class="..." /> 要素を処理する
	 */
    private void tagReformat(Element elem) throws SAXException{
    	// Sets the current SchedTable's Reformat class; if several <Reformat> elements appear, the
    	// last one wins, and each is loaded and initialized only the first time its class name is
    	// seen.
    	Object obj;
    	String name;
		RetailApplication ra;
		
        NamedNodeMap attrmap = elem.getAttributes();
        for (int i=0; i<attrmap.getLength(); i++){
			Attr attr = (Attr) attrmap.item(i);
			if (!attr.getName().trim().equals("class")) {
				continue;
			}
			
			/* ClassTable処理 { */
			name = attr.getValue().trim();
			// A hit in the cache skips instantiation and also the initialize() call below, since
			// obj stays non-null.
			obj = this.classTable.get(name);
			if (obj == null) {
				try {
					ra = (RetailApplication)LoaderUtil.loadClass(name).newInstance();
					this.classTable.put(name,ra);
				}
				catch (Exception e) {
					String msg = new StringBuffer()
						.append(name).append("のインスタンス化に失敗しました(")
						.append(e.getClass().getName()).append(")")
						.toString();
					if (this.initEnv != null) {
						this.initEnv.writeIoW(' ', this.getMyName(),"04",msg,new Snap.SnapInfo[]{
								this.initEnv.writeSnap("exception",e)});
					}
					throw new SAXException(msg,e);
				}
			}
			else {
				ra = (RetailApplication) obj;
			}
			((SchedTable) this.listSchedTable.getLast()).rc = new ReformClass(name,(RetailApplication)ra);
			/* ClassTable処理 } */

			if (obj == null) { // 初回のみ initialize() 実行 {
				try {
					this.callInitializeApplication(name,this.initEnv);
					ra.initialize(this.initEnv);
					this.callApplicationInitialized(name,this.initEnv,null);
				}
				catch (Exception e) {
					this.callApplicationInitialized(name,this.initEnv,e);
					String msg = new StringBuffer()
						.append(name)
						.append(".initialize()実行時に ")
						.append(e.getClass().getName())
						.append(" 発生")
						.toString();
					if (this.initEnv != null) {
						this.initEnv.writeIoW(' ', this.getMyName(),"05",msg,new Snap.SnapInfo[]{
								this.initEnv.writeSnap("exception",e)});
					}
					throw new SAXException(msg,e);
				}
			} /* 初回のみ initialize() 実行 } */
        }
    }

    /**
     * Dispatches the children of <TxType>; unknown tags are ignored silently.
     */
    private void tagLevel2(Element elem) throws SAXException{
		String tagname = elem.getTagName();
		if (tagname.equals("GQ")) {
			this.tagGQ(elem);
			return;
		}
		if (tagname.equals("Reformat")) {
			this.tagReformat(elem);
			return;
		}
		if (!tagname.equals("Applications")) {
			return;
		}
		this.tagApplications(elem);
	}

    /**
     * Builds the current type's application list from its <class> children and stores it in sa;
     * listSchedApp is cleared only per <TxType>, so a second <Applications> in the same type
     * yields the earlier entries plus the new ones.
     */
    private void tagApplications(Element elem) throws SAXException{
		NodeList childElements;
		Node node;

		// 子ノードを処理
		childElements = elem.getChildNodes();
		for (int i=0; i < childElements.getLength(); i++){
			node = (Node)childElements.item(i);
			switch(node.getNodeType()){
            case Node.ELEMENT_NODE:
                this.tagClass((Element) node);
                break;
			}
		}
		
		/* each TxType Registration { */
		Object obj = this.listSchedTable.getLast();
		((SchedTable) obj).sa = (SchedApp[])this.listSchedApp.toArray(new SchedApp[0]);
		// Zero registered applications is logged as a warning but still accepted; execute() then
		// only runs the Reformat class for that type.
		if (((SchedTable) obj).sa.length == 0) {
			this.initEnv.writeIoW('W', this.getMyName(),"06",
					new StringBuffer().append("アプリケーション登録数０(TxType:")
					.append(((SchedTable) obj).txType).append(")")
					.toString());
		}
    	/* each TxType Registration } */
	}

    /**
     * Registers one <class name="" classname="" reformat=""> entry: loads or reuses the instance,
     * wraps it with its name and reformat flag in a SchedApp, and parses its validation tree.
     */
    private void tagClass(Element elem) throws SAXException{

		boolean isRfmt = false;
		String name;
		String classname;
		String rfmt;
		Object obj;
		RetailApplication ra = null;
		
		String tagname = elem.getTagName();
		if (!tagname.equals("class")){
			return;
		}
		
		name = elem.getAttribute("name");
		classname = elem.getAttribute("classname");
		rfmt = elem.getAttribute("reformat");
		
		// For example <class classname="a.B"/> gets name "a.B"; listeners are always notified with
		// this name, not the class name.
		if (name == null || name.length() == 0) { // name 属性がない場合は classname を使う
			name = classname;
		}
		if (classname == null) {
			if (this.initEnv != null) {
				this.initEnv.writeIoW(' ', this.getMyName(),"08","異常なclass要素");
			}
		}
		else {
			classname = classname.trim();
			/* ClassTable処理(classname で) { */
			obj = this.classTable.get(classname);
			if (obj == null) {
				try {
					ra = (RetailApplication)LoaderUtil.loadClass(classname).newInstance();
					this.classTable.put(classname,ra);
				}
				catch (Exception e) {
					if (this.initEnv != null) {
						String msg = new StringBuffer()
							.append(classname).append("のインスタンス化に失敗しました(")
							.append(e.getClass().getName()).append(")")
							.toString();
						this.initEnv.writeIoW(' ', this.getMyName(),"09",msg,new Snap.SnapInfo[]{
								this.initEnv.writeSnap("exception",e)});
					}
					throw new SAXException("class要素エラー",e);
				}
				// Reached only for a newly created instance; a cached one was already initialized
				// by whichever tag loaded it first.
				try {
					this.callInitializeApplication(name,this.initEnv);
					ra.initialize(this.initEnv);
					this.callApplicationInitialized(name,this.initEnv,null);
				}
				catch (Exception e) {
					this.callApplicationInitialized(name,this.initEnv,e);
					String msg = new StringBuffer()
						.append(classname)
						.append(".initialize()実行時に ")
						.append(e.getClass().getName())
						.append(" 発生")
						.toString();
					if (this.initEnv != null) {
						this.initEnv.writeIoW(' ', this.getMyName(),"10",msg,new Snap.SnapInfo[]{
								this.initEnv.writeSnap("exception",e)});
					}
					throw new SAXException(msg,e);
				}
			}
			else {
				ra = (RetailApplication)obj;
			}
			/* ClassTable処理(classname で) } */
		}
		// Boolean.valueOf is true only for "true" ignoring case; a missing or other value means
		// the class may not replace the transaction.
		isRfmt = Boolean.valueOf(rfmt).booleanValue();
		this.listSchedApp.add(new SchedApp(new AppClassDef(
				name,classname,isRfmt,ra)));
		
		/* validation 処理 { */
		obj = this.listSchedApp.getLast();
		
		((SchedApp)obj).vc = new ValidComplex();
		// The fresh ValidComplex from the SchedApp constructor is replaced so the tree is built
		// into a known object.
		this.tagValidCheck(elem,((SchedApp)obj).vc);
		
		/* validation 処理 } */
		
	}
	
    /**
     * Resets vc to "no validation" and then parses only the first validation-or/and/true/false
     * child; later validation siblings are ignored.
     */
    private void tagValidCheck(Element elem, ValidComplex vc) throws SAXException{
		
		Node node;
		NodeList childElements;

		// vc初期処理
		vc.type = VAL_NONE;
		vc.vl = new ValidLine[0];
		vc.vc = new ValidComplex[0];

		// 子ノードを順次処理する
		childElements = elem.getChildNodes();
		for (int i=0; i < childElements.getLength(); i++){
			node = (Node) childElements.item(i);
			switch (node.getNodeType()){
			case Node.ELEMENT_NODE:

				// The non-short-circuit | evaluates all four comparisons but yields the same
				// result as ||.
				if ((node.getNodeName().equals("validation-or"))|
						(node.getNodeName().equals("validation-and"))|
						(node.getNodeName().equals("validation-true"))|
						(node.getNodeName().equals("validation-false"))) {
					this.tagValid((Element)node,vc);
					return ;
				}
			} // end switch
		} // end for
	}

    /**
     * Fills vc from one validation element: a true/false leaf becomes a VAL_NONE node with exactly
     * one line, while or/and collect leaf children into vl and nested or/and children into vc by
     * recursion; returns false only for an unrecognized tag.
     */
    private boolean tagValid(Element elem, ValidComplex vc) throws SAXException{
		
		Node node;
		NodeList childElements;
		String tagname = elem.getTagName();
		
		
		vc.type = VAL_NONE;	// vc初期処理
		
		if (tagname.equals("validation-or")){
			vc.type = VAL_OR;
		}
		else if (tagname.equals("validation-and")){
			vc.type = VAL_AND;
		}
		else if ((tagname.equals("validation-true"))|
				  (tagname.equals("validation-false"))){
			// A bare leaf stays type VAL_NONE, which executeValidApp() evaluates as that single
			// line's outcome.
			vc.vl = new ValidLine[1];
			vc.vl[0] = new ValidLine();
			this.setValidLine(elem, vc.vl[0]);
			vc.vc = new ValidComplex[0];
			return true;
		}
		else {
			return false;
		}
		
		// Children of other names, such as <param> directly under an or/and, are skipped.
		LinkedList listValidLine = new LinkedList();
		LinkedList listValidComplex = new LinkedList();
		
		Object obj;
		
		// 子ノードを順次処理する
		childElements = elem.getChildNodes();
		for (int i=0; i < childElements.getLength(); i++){
			node = (Node) childElements.item(i);
			switch (node.getNodeType()){
			case Node.ELEMENT_NODE:
				if (node.getNodeName().equals("validation-or")) {
					listValidComplex.add(new ValidComplex());
					obj = listValidComplex.getLast();
					this.tagValid((Element) node,(ValidComplex)obj);
				}
				else if (node.getNodeName().equals("validation-and")) {
					listValidComplex.add(new ValidComplex());
					obj = listValidComplex.getLast();
					this.tagValid((Element)node,(ValidComplex)obj);
				}
				else if ((node.getNodeName().equals("validation-true"))|
						(node.getNodeName().equals("validation-false"))){
					listValidLine.add(new ValidLine());
					obj = listValidLine.getLast();
					this.setValidLine((Element)node,(ValidLine)obj);
				}
			} // end switch
		} // end for

		vc.vl = (ValidLine[])listValidLine.toArray(new ValidLine[0]);
		vc.vc = (ValidComplex[])listValidComplex.toArray(new ValidComplex[0]);
		
		return true;
	}


    /**
     * Builds one leaf: its expected outcome from the tag name, its validator from the classname
     * attribute, and its parameters from <param> children in document order.
     */
    private void setValidLine(Element elem, ValidLine vl) throws SAXException{
		LinkedList listParam = new LinkedList();
		
		String tagname = elem.getTagName();
		if (tagname.equals("validation-true")) {
			vl.type = VAL_TRUE;
		}
		else {
			vl.type = VAL_FALSE;
		}
		
		String classname = "";
		Object obj = null;
		ValidApplication va=null;
		// Attribute 処理 
		NamedNodeMap attrmap = elem.getAttributes();
		
		for (int i=0; i<attrmap.getLength(); i++){
			Attr attr = (Attr) attrmap.item(i);
			if (attr.getName().trim().equals("classname")){
				classname = attr.getValue().trim();
				/* ClassTable処理 { */
				obj = this.classTable.get(classname);
				if (obj == null) {
					try {
						// Without a classname attribute this is never reached, so the line keeps
						// classname "" and a null validator.
						va = (ValidApplication)LoaderUtil.loadClass(classname).newInstance();
						this.classTable.put(classname,va);
					}
					catch(Exception e) {
						String msg = new StringBuffer()
							.append(classname).append("のインスタンス化に失敗しました(")
							.append(e.getClass().getName()).append(")")
							.toString();
						if (this.initEnv != null) {
							this.initEnv.writeIoW(' ', this.getMyName(),"11",msg,new Snap.SnapInfo[]{
									this.initEnv.writeSnap("exception",e)});
						}
						throw new SAXException(msg,e);
					}
				}
				else {
					va = (ValidApplication)obj;
				}
				/* ClassTable処理 } */
				break;
			}
		}
		// The first classname attribute found ends the attribute scan through the break above.
		vl.valClass = new ValidClassDef(classname,va);

		// 子ノードを順次処理する
		NodeList childElements = elem.getChildNodes();
		for (int i=0; i < childElements.getLength(); i++){
			Node node = (Node) childElements.item(i);
			switch (node.getNodeType()){
            case Node.ELEMENT_NODE:
                // For example <param> 10 </param><param>x</param> gives param {"10","x"}.
                if (node.getNodeName().equals("param")) {
					listParam.add(this.getValParam((Element)node));
                }
				break;
			}
		}
        vl.param = (String[])listParam.toArray(new String[0]);
	}
    /**
     * Returns the first text child trimmed, or "" when the element has no text child; text after
     * an inner element or comment is not collected.
     */
    private String getValParam (Element elem) {
		String param = "";
		Node node;
		NodeList childElements;

		// 子ノードを順次処理する
		childElements = elem.getChildNodes();
		for (int i=0; i < childElements.getLength(); i++){
			node = (Node) childElements.item(i);
			if (node.getNodeType() == Node.TEXT_NODE ) {
				param = node.getNodeValue().trim();
				break;
			}
		}
		return param;
	}
	
	/**
	 * Gathers each application name from all schedule entries into a new set, so a name used under
	 * several types appears once.
	 */
	public Set getApplicationNames() {
		java.util.HashSet set = new java.util.HashSet();
		for (int i=0; i < this.scheduleTable.length; i++) {
			for (int j=0; j < this.scheduleTable[i].sa.length; j++) {
				set.add(this.scheduleTable[i].sa[j].ac.name);
			}
		}
		return set;
	}

    /**
     * Dumps the parsed schedule, each application's validation tree and the cached class names to
     * out; scheduleTable must already be built.
     */
    public void printScheduleParam(PrintWriter out) {
        out.println("*ParameterFile is "+this.scheduleFile);
        out.println("SchedTable: "+this.scheduleTable.length);
        for (int i=0; i<this.scheduleTable.length; i++) {
            out.println("txType: " + this.scheduleTable[i].txType);
            out.println("gq(count: "+ this.scheduleTable[i].gq.length+")");
            for (int j=0; j<this.scheduleTable[i].gq.length; j++) {
    			out.println("  gq: " + this.scheduleTable[i].gq[j]);
    		}
			out.println("  Reformat: " + this.scheduleTable[i].rc.rfmtName);
			out.println("  Applications(count: " + this.scheduleTable[i].sa.length+")");
			for (int j=0; j<this.scheduleTable[i].sa.length; j++) {
				out.println("    Application["+ j + "].name: " + this.scheduleTable[i].sa[j].ac.name);
				out.println("               ["+ j + "].classname: " + this.scheduleTable[i].sa[j].ac.classname);
				out.println("               ["+ j + "].rfmtType: " + (this.scheduleTable[i].sa[j].ac.rfmtType ? "true" : "false"));
				/* Applications validation Check処理 */
				this.indent = 2 ;
				this.printVal(this.scheduleTable[i].sa[j].vc,out);
			}
			out.println("");
		}
		
		out.println("- classTable - ");
		java.util.Iterator it = this.classTable.entrySet().iterator();
		while(it.hasNext()) {
			java.util.Map.Entry e = (java.util.Map.Entry) it.next();
			out.println("className["+(String)e.getKey()+"]");
		}
	}

	/**
	 * Maps a VAL_* value to its constant name for printing, with "NOT DEFINE" for any other
	 * number.
	 */
	private String getValStr(int type) {
		String valStr;
		switch(type){
			case VAL_NONE:
				valStr = "VAL_NONE";
				break;
			case VAL_OR:
				valStr = "VAL_OR";
				break;
			case VAL_AND:
				valStr = "VAL_AND";
				break;
			case VAL_TRUE:
				valStr = "VAL_TRUE";
				break;
			case VAL_FALSE:
				valStr = "VAL_FALSE";
				break;
			default:
				valStr = "NOT DEFINE";
				break;
		}
		return valStr;
	}
	
	/**
	 * Prints one node, its leaf lines with parameters, then recurses into child nodes one level
	 * deeper; the increment and decrement around the loop keep the indent balanced for the caller.
	 */
	private void printVal(ValidComplex vc,PrintWriter out) {
		out.println(this.indent() + this.getValStr(vc.type));
		
		out.println(indent() + "  ValidLine length:" +vc.vl.length);
		for (int i=0; i<vc.vl.length; i++) {
			out.println(indent() + "  " + this.getValStr(vc.vl[i].type)+"  "+vc.vl[i].valClass.classname);
			out.println(indent() + "    param length:" +vc.vl[i].param.length);
			for(int j=0; j<vc.vl[i].param.length; j++) {
				out.println(indent() + "    param:" + vc.vl[i].param[j]);
			}
		}
		out.println(indent() + "  ValidComplex length:" +vc.vc.length);
		this.indent++;
		for (int i=0; i<vc.vc.length; i++) {
			this.printVal(vc.vc[i],out);
		}
		this.indent--;
	}

	/**
	 * Two spaces per level: with indent 3 the prefix is six spaces.
	 */
	private String indent() {
		String s="";
		for (int i=0; i<this.indent; i++) {
			s = s+"  ";
		}
		return s;
	}

	/**
	 * Prints a SAX parse error with its line and column to standard output between separator
	 * lines.
	 */
	private void printSAXParseException(SAXParseException e) {
		System.out.println("==============================");
		System.out.println("" + e);
		System.out.println("==============================");
		System.out.println("At line " + e.getLineNumber() + ", Column " + e
						.getColumnNumber() + ".");
		System.out.println("" + e.getMessage());
		System.out.println("==============================");
	}

    /**
     * For each transaction in env, runs the first schedule entry matching its type and GQ; any
     * class failure, a missing schedule or an illegal transaction replacement throws TxException,
     * otherwise the result is always true.
     */
    public boolean execute(AppContext env, TransactionBase tx)
    throws TxException, DbException
    {
		Trace.Printer tp=null;
		if (env.isDebugging()) {
			tp = env.createPrinter(this.getClass());
			tp.methodEnter("execute");
		}
        TransactionBase txBase=null;
    	int lenSa=0;			// SchedApplication の要素数

		/* 交易環境に登録されている交易ごとに処理を行う。 */
		for (int txCount=0; txCount < env.getTransactionCount(); txCount++){
			// txBase is the transaction at this index before any class runs; iTxType and iGq are
			// captured once and used for matching and the error message.
			txBase = env.getTransaction(txCount);
			int iTxType = txBase.getTxType();
			int iGq = txBase.getGQ();
			if (tp != null) {
				tp.println("txCount",txCount)
				.println("TxType",iTxType)
				.println("Gq",iGq);
			}

			// Stays true only if no entry reaches the execution part, in which case the
			// transaction is rejected after the scan.
			boolean noSchedule = true;
			/* スケジュールにある交易処理のみ実行する */
        	CheckSchedule:
        	for (int i=0; i < this.scheduleTable.length; i++){
          		// An entry with type 0 matches any transaction and skips the GQ check entirely;
          		// for others both type and GQ must match.
          		if (this.scheduleTable[i].txType.intValue() != 0) {
          			if (this.scheduleTable[i].txType.intValue() != iTxType) {
						if (tp != null) {
							tp.println("txType:"
									,"scheduleTable["+i+"].txType["
									+this.scheduleTable[i].txType+"] != iTxType["
									+iTxType+"]");
						}
          				continue;
					}
					if (tp != null) {
						tp.println("txType:","scheduleTable["+i+"].txType == iTxType["+iTxType+"]");
						tp.println("gq:","scheduleTable["+i+"].gq.length is ["
								+this.scheduleTable[i].gq.length+"]");
					}
             		boolean bGq = false;
             		/* スケジュールにあるGQはすべて処理対象とする */
               		for (int j=0; j < this.scheduleTable[i].gq.length; j++) {
                 		int gqVal = this.scheduleTable[i].gq[j].intValue();

                 		// Example: a transaction with type 5 and GQ 7 against an entry with type 5
                 		// and gq {3,0}: 3 fails, then 0 hits as a wildcard; an entry with gq {3}
                 		// alone is skipped.
                 		if (gqVal == 0 || gqVal == iGq) {	//ワイルドカード
							if (tp != null) {
								tp.println("gq:","scheduleTable["+i+"].gq["+j+"] is ["
										+this.scheduleTable[i].gq[j]+"] == "+iGq+" HIT");
							}
                        	bGq = true;
                        	break;
                 		} else {
							if (tp != null) {
								tp.println("gq:","scheduleTable["+i+"].gq["+j+"] is ["
										+this.scheduleTable[i].gq[j].intValue()+"] != "+iGq+" continue");
							}
                 			continue;
                 		}
               		} // END FOR gq
               		// No GQ hit, including an empty GQ list, moves on to the next entry rather
               		// than failing.
               		if (bGq == false) continue;
           		} // END IF txType
           		else {
					if (tp != null) {
						tp.println("scheduleTable["+i+"].TxType","0 HIT");
					}
				}

        		if (tp != null){
        			tp.println("INFO:","USE scheduleTable["+i+"].txType["+this.scheduleTable[i].txType+"]");
        		}
        		noSchedule = false;
        		
				/* 複数のReformatクラスが設定されている場合は考慮しない */
				if(this.scheduleTable[i].rc.rfmtName.length() > 0) {
					// Runs only when <Reformat> set a non-empty class name; the Reformat class
					// runs before any application and with no validation.
					try{
						if (tp != null) {
							tp.println("ReformatClass:",this.scheduleTable[i].rc.rfmtName+".execute() START");
						}
						this.callStartApplication(this.scheduleTable[i].rc.rfmtName,env,txBase);
						this.scheduleTable[i].rc.ra.execute(env,txBase);
						this.callEndApplication(this.scheduleTable[i].rc.rfmtName,env,txBase,true);
						if (tp != null) {
							tp.println("ReformatClass:",this.scheduleTable[i].rc.rfmtName+".execute() END");
						}
					}
					catch (Exception e) {
						this.callAbendApplication(this.scheduleTable[i].rc.rfmtName,env,txBase,e);
						String msg = new StringBuffer()
							.append(this.scheduleTable[i].rc.rfmtName)
							.append(".execute()実行時に ")
							.append(e.getClass().getName())
							.append(" 発生")
							.toString();
						env.writeIoW('#',this.getMyName(),"12",tx.createIoWMessage(msg), new Snap.SnapInfo[]{
								env.writeSnap("exception",e)} );
						throw new TxException(msg,e);
					}
				}
				
           		lenSa = this.scheduleTable[i].sa.length;
           		/* スケジュールに登録されているAppicationClassをすべて実行する */
           		for (int j=0; j < lenSa; j++) {
					// Re-read before each application because the Reformat class or an earlier
					// application may have replaced the transaction at this index.
					txBase = env.getTransaction(txCount);
           			// An application whose validation tree yields false is skipped, but the
           			// replacement check below still runs for it.
           			if (this.executeValidApp(this.scheduleTable[i].sa[j].vc,env,txBase)) { 
           				try{
							if (tp != null) {
								tp.println("Next ",this.scheduleTable[i].sa[j].ac.classname+".execute()");
							}
							this.callStartApplication(this.scheduleTable[i].sa[j].ac.name,env,txBase);
							boolean result = this.scheduleTable[i].sa[j].ac.ra.execute(env,txBase);
							this.callEndApplication(this.scheduleTable[i].sa[j].ac.name,env,txBase,result);
							// A false result stops the remaining applications for this transaction
							// only; the replacement check is skipped and the next transaction
							// still runs.
							if (!result) {
								if (tp != null) {
									tp.println("Done ",this.scheduleTable[i].sa[j].ac.classname+".execute() returned false");
								}
								break;
							}
							if (tp != null) {
								tp.println("Done ",this.scheduleTable[i].sa[j].ac.classname+".execute() returned true");
							}
						}
						catch (Exception e) {
							this.callAbendApplication(this.scheduleTable[i].sa[j].ac.name,env,txBase,e);
							String msg = new StringBuffer()
								.append(this.scheduleTable[i].sa[j].ac.classname)
								.append(".execute()実行時に ")
								.append(e.getClass().getName())
								.append(" 発生")
								.toString();
							env.writeIoW('#',this.getMyName(),"13",tx.createIoWMessage(msg), new Snap.SnapInfo[]{
									env.writeSnap("exception",e)} );
							throw new TxException(msg,e);
						}
								
					}
					/* 電文再作成(Reformat)可能なClassではトランザクション自体を置き換えることが可能 */
					/* もし置き換えられたときには、それ以降クラスを実行しない */
					if ((!this.scheduleTable[i].sa[j].ac.isReformatable())
							&&(!txBase.equals(env.getTransaction(txCount)))) {
						// Reached when the class in this slot is not marked reformat="true" yet
						// the transaction at this index no longer equals the one fetched before
						// it; equality is by equals(), not identity.
						env.writeIoW(' ', this.getMyName(),"14",tx.createIoWMessage(
								new StringBuffer().append("Reformat属性でない")
								.append(this.scheduleTable[i].sa[j].ac.classname)
								.append("によりトランザクションが置換されました")
								.toString()));
						throw new TxException("Tx replaced by not reformatable app");
					}
				}
 				// Only the first matching entry is used, even if later entries would also match.
 				break CheckSchedule;
        	} // END FOR
        	if (noSchedule) {
        		/* スケジュール登録無し */
				env.writeIoW(' ', this.getMyName(),"15",tx.createIoWMessage(
						new StringBuffer().append("スケジュール登録無し(TxIndex[").append(txCount).append("] TxType[")
						.append(iTxType).append("] Gq[").append(iGq).append("])").toString()));
				// A transaction with no matching entry aborts execute(), leaving later
				// transactions unprocessed.
				throw new TxException(new StringBuffer().append("no Scedule(TxIndex[").append(txCount).append("] TxType[")
						.append(iTxType).append("] Gq[").append(iGq).append("])").toString());
        	}
		} // END FOR TransactionCount

		if (tp != null) {
			tp.methodExit(true);
		}
        return true;
    }

	/**
	 * Evaluates one validation node against tx: leaf lines first, then child nodes recursively,
	 * calling each validator through the listener hooks; a validator exception becomes a
	 * TxException.
	 */
	private boolean executeValidApp(ValidComplex vc,AppContext env,TransactionBase tx) 
			throws TxException
	{
		boolean checkBoolean;
		
		int lenVc = vc.vc.length;
		int lenVl = vc.vl.length;
		// A printer is created on every call, unlike execute(), which creates one only when
		// debugging.
		Trace.Printer tp = env.createPrinter(this.getClass());
		tp.methodEnter("executeValidApp");
		
		/* ValidationApplication Not Definition return true { */
		if (lenVc == 0 && lenVl == 0) {
			// A node with neither lines nor children, as built for a <class> with no validation
			// element, always allows the application.
			tp.println("executeValidApp:","no validation App-> return true;");
			return tp.methodExit(true);
		}
		
		/* VAL_(TRUE|FALSE) { */
		for (int i=0; i<lenVl; i++) {
			
			// A line passes when the validator's result equals this expected value: true for
			// validation-true, false for validation-false.
			if (vc.vl[i].type == VAL_TRUE) {
				checkBoolean = true;
			}
			else {
				checkBoolean = false;
			}
			
			boolean retBoolean;
			try {
				this.callStartValidator(vc.vl[i].valClass.classname,env,tx,vc.vl[i].param);
				retBoolean	= vc.vl[i].valClass.va.execute(env,tx,vc.vl[i].param);
				this.callEndValidator(vc.vl[i].valClass.classname,retBoolean);
			}
			catch (Exception e) {
				this.callAbendValidator(vc.vl[i].valClass.classname,e);
				String msg = new StringBuffer()
					.append(vc.vl[i].valClass.classname)
					.append(".execute()実行時に ")
					.append(e.getClass().getName())
					.append(" 発生")
					.toString();
				env.writeIoW('#',this.getMyName(),"16",msg, new Snap.SnapInfo[]{
						env.writeSnap("exception",e)} );
				throw new TxException(msg,e);
			}
			
			/* VAL_OR処理 */
			if (vc.type == VAL_OR) {
				if (retBoolean == checkBoolean) {
					return tp.methodExit(true);
				}
			}
			/* VAL_AND処理 */
			else if (vc.type == VAL_AND) {
				if (retBoolean != checkBoolean) {
					return tp.methodExit(false);
				}
			}
			/* VAL_NONE(１つのvalidationclass要素の評価) */
			else {
				// A VAL_NONE node holds exactly one line from tagValid(), so that line's pass or
				// fail is the answer.
				return tp.methodExit(retBoolean == checkBoolean);
			}
		} // END for loop
		/* VAL_(TRUE | FALSE) } */
	
		/* 下のループはvcがある場合のみ繰り返す(vcはvlとは同時に定義されないという前提で実装している) */
		lenVc = vc.vc.length;
		// Children are combined the same way as lines: OR returns on the first true child, AND on
		// the first false child.
		for (int i=0; i < lenVc; i++) {
			boolean retBoolean = this.executeValidApp(vc.vc[i],env,tx);
			/* VAL_OR処理 */
			if (vc.type == VAL_OR) {
				if (retBoolean) {
					return tp.methodExit(true);
				}
			}
			/* VAL_AND処理 */
			else if (vc.type == VAL_AND) {
				if (!retBoolean) {
					return tp.methodExit(false);
				}
			}
		}
		// With nothing decisive, AND means every line and child passed (true) and OR means none
		// did (false).
		return tp.methodExit(vc.type == VAL_AND);
	} // private boolean executeValidApp Method

	/**
	 * Must be called before the first initialize(); it marks the manager initialized so that
	 * initialize() uses this path instead of looking up "ScheduleParam", and a second call throws
	 * IllegalStateException.
	 */
	public void setScheduleParam(String scheduleParam) {
		if (this.bInitialized) {
			throw new java.lang.IllegalStateException("setScheduleParam() already called");
		}
		this.bInitialized = true;
		this.scheduleFile = scheduleParam;
	}
	
	public String getScheduleParam() {
		return this.scheduleFile;
	}

    /**
     * Null is rejected only when assertions are enabled.
     */
    public void addExecuteListener(ExecuteListener listener) {
        assert(listener != null) : "addExecuteListener";
        this.listeners.add(listener);
    }

    public void removeExecuteListener(ExecuteListener listener) {
        assert(listener != null) : "removeExecuteListener";
        this.listeners.remove(listener);
    }

    // ----- (callXXXXApplication) -----

    void callInitializeApplication(String name,AppContext env) {
        // The set is copied into a list before iterating, so a listener added or removed during a
        // callback does not disturb the loop; in each call* method an exception from one listener
        // is swallowed (failing only an enabled assertion) and the rest are still notified.
        if (this.listeners.size() == 0) {
            return;
        }
        java.util.Iterator i = new java.util.ArrayList(this.listeners).iterator();
        while (i.hasNext()) {
            try {
                ((ExecuteListener) i.next()).initializeApplication(
                        name,env);
            } catch (Exception e) {
                assert(false) : e;
            }
        }
    }

    void callApplicationInitialized(String name,AppContext env,
            Throwable excep) {
        if (this.listeners.size() == 0) {
            return;
        }
        java.util.Iterator i = new java.util.ArrayList(this.listeners).iterator();
        while (i.hasNext()) {
            try {
                ((ExecuteListener) i.next()).applicationInitialized(
                        name,env,excep);
            } catch (Exception e) {
                assert(false) : e;
            }
        }
    }

    void callStartApplication(String name,AppContext env,TransactionBase tx) {
        if (this.listeners.size() == 0) {
            return;
        }
        java.util.Iterator i = new java.util.ArrayList(this.listeners).iterator();
        while (i.hasNext()) {
            try {
                ((ExecuteListener) i.next()).startApplication(
                        name,env,tx);
            } catch (Exception e) {
                assert(false) : e;
            }
        }
    }

    void callEndApplication(String name,AppContext env,TransactionBase tx,
            boolean result) {
        if (this.listeners.size() == 0) {
            return;
        }
        java.util.Iterator i = new java.util.ArrayList(this.listeners).iterator();
        while (i.hasNext()) {
            try {
                ((ExecuteListener) i.next()).endApplication(
                        name,env,tx,result);
            } catch (Exception e) {
                assert(false) : e;
            }
        }
    }

    void callAbendApplication(String name,AppContext env,TransactionBase tx,
            Throwable excep) {
        if (this.listeners.size() == 0) {
            return;
        }
        java.util.Iterator i = new java.util.ArrayList(this.listeners).iterator();
        while (i.hasNext()) {
            try {
                ((ExecuteListener) i.next()).abendApplication(
                        name,env,tx,excep);
            } catch (Exception e) {
                assert(false) : e;
            }
        }
    }

    void callStartValidator(String name,AppContext env,TransactionBase tx,
            String[] params) {
        if (this.listeners.size() == 0) {
            return;
        }
        java.util.Iterator i = new java.util.ArrayList(this.listeners).iterator();
        while (i.hasNext()) {
            try {
                ((ExecuteListener) i.next()).startValidator(
                        name,env,tx,params);
            } catch (Exception e) {
                assert(false) : e;
            }
        }
    }

    void callEndValidator(String name,boolean result) {
        if (this.listeners.size() == 0) {
            return;
        }
        java.util.Iterator i = new java.util.ArrayList(this.listeners).iterator();
        while (i.hasNext()) {
            try {
                ((ExecuteListener) i.next()).endValidator(name,result);
            } catch (Exception e) {
                assert(false) : e;
            }
        }
    }

    void callAbendValidator(String name,Throwable excep) {
        if (this.listeners.size() == 0) {
            return;
        }
        java.util.Iterator i = new java.util.ArrayList(this.listeners).iterator();
        while (i.hasNext()) {
            try {
                ((ExecuteListener) i.next()).abendValidator(name,excep);
            } catch (Exception e) {
                assert(false) : e;
            }
        }
    }

    /**
     * One parsed <TxType>: its code, GQ codes, Reformat class and ordered applications.
     */
    class SchedTable {
    	Integer txType;
    	Integer[] gq;
		ReformClass rc;
    	SchedApp[] sa;

		public SchedTable(Integer txtype) {
			this.txType = txtype;
			// An empty Reformat name is what tells execute() to skip the Reformat step when no
			// <Reformat> element is present.
			this.rc = new ReformClass("",null);
		}
	}
	
	/**
	 * Name and instance of a Reformat class; ra is null exactly when rfmtName is "".
	 */
	class ReformClass {
		String rfmtName;
		RetailApplication ra;

		public ReformClass(String name,RetailApplication app) {
			this.rfmtName = name;
			this.ra = app;
		}
	}

	/**
	 * One scheduled application with the validation tree that gates it.
	 */
	class SchedApp {
		AppClassDef ac;
		ValidComplex vc;

		public SchedApp(AppClassDef acd) {
			this.ac = acd;
			this.vc = new ValidComplex();
		}
		public SchedApp(AppClassDef acd, ValidComplex vca) {
			this.ac = acd;
			this.vc = vca;
		}
	}

	/**
	 * Listener-facing name, class name, reformat flag and the shared instance from classTable.
	 */
	class AppClassDef {
		String name;
		String classname;
		boolean rfmtType;
		RetailApplication ra;

		public AppClassDef(String nm,String cls,boolean rfmt,RetailApplication app) {
			this.name	 = nm;
			this.classname = cls;
			this.rfmtType = rfmt;
			this.ra = app;
		}
		
		/**
		 * True means the application may replace the transaction in the context without execute()
		 * throwing.
		 */
		public boolean isReformatable() {
			return this.rfmtType;
		}
	}

	/**
	 * A validation node: type is VAL_NONE, VAL_OR or VAL_AND; vl holds leaf lines and vc nested
	 * nodes, and parsing always sets both arrays, possibly empty.
	 */
	class ValidComplex {
		int type;
		ValidLine[] vl;		/* validation-(true|false) */ 
		ValidComplex[] vc;
	}

	/**
	 * A leaf: type is VAL_TRUE or VAL_FALSE, the parameters passed to the validator, and the
	 * validator itself.
	 */
	class ValidLine {
		int type;			/* validation-(true|false) */
		String[] param;
		ValidClassDef valClass;
	}
	
	/**
	 * Validator class name and instance; both are "" and null when the leaf had no classname
	 * attribute.
	 */
	class ValidClassDef {
	 	String classname;
	 	ValidApplication va;
	 	
	 	public ValidClassDef(String cln,ValidApplication vap) {
	 		this.classname = cln;
	 		this.va = vap;
		}
	}
   
}
