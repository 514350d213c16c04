package ncr.realgate.aiwj;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Map;

import javax.naming.Reference;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import ncr.realgate.platform.SystemInfo;
import ncr.realgate.platform.aiwlog.AiwLog;
import ncr.realgate.util.IoWriter;
import ncr.realgate.util.Snap;
import ncr.realgate.util.Snap.SnapInfo;
import ncr.realgate.util.Trace;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Prepare and execute using Base,Transaction,AppContext objects.
 */
public class AIWJ extends Thread
{
	//
	// Protected Constants Definitions
	//
	/**
	 * Return value of doPost() - rejected transaction request
	 */
	protected final static int REQUEST_REJECTED = 0;
	/**
	 * Return value of doPost() - succeeded transaction execution
	 */
	protected final static int REQUEST_SUCCEEDED = 1;
	/**
	 * Return value of doPost() - failed transaction execution
	 */
	protected final static int REQUEST_FAILED = -1;
	/**
	 * Default maximum message size
	 */
	protected final static int MAX_MESSAGE_SIZE = 16384;

	/**
	 * Filled by parseParam in parameter file order. execute() sends each message to the first
	 * entry whose ranges contain its transaction type.
	 */
	protected BaseParameter[] baseParam;

	protected IoWriter ioWriter = null;
	protected String iowPath  = null;
	protected Snap snap = null;
	protected String snapPath  = null;
	protected Trace trace = null;
	protected String tracePath  = null;
	protected String aiwno = null;
	protected String serverID = null;
	protected String nodeName = null;
	protected String skey = null;
	protected String mkey = null;
	protected String wkey = null;
	protected int debugLevel = 0;


	protected LibAiwJ libaiwj;
	/**
	 * Set only by getMulti(), from aiwj.multiThread.
	 */
	protected boolean multiThread = false;
    protected Trace.Printer tracePrinter = null;

	/**
	 * Subclasses override this. It labels every log line, is passed as arg[0] to InitApl and
	 * starts the snap file prefix.
	 */
	protected String getMyName()
	{
		return "AIWJ";
	}

	/**
 	 * Creates IoWriter and set it
	 *
	 * @param path Full file path name of IO work file
	 * @param svrid Server ID
	 */
	public void createIoWriter(CharSequence path, String svrid)
	{
		ioWriter = new IoWriter(path, svrid);
	}

	/**
	 * Returns existing IoWriter
	 *
	 * @returns IoWriter object(null if none exists)
	 */
	public IoWriter getIoWriter()
	{
		return ioWriter;
	}

	/**
	 * Creates Snap and set it
	 *
	 * @param path Path name of the snap directory (ex.C:/work)
	 * @param nm Prefix name of snap file (ex."SND-DAT")
	 */
	public void createSnap(CharSequence path, CharSequence nm)
	{
		snap = new Snap(path, nm);
	}

	/**
	 * Returns existing Snap
	 *
	 * @return Snap object(null if not exists)
	 */
	public Snap getSnap()
	{
		return snap;
	}

	/**
	 * Parses parameter XML file and set BaseParameter array
	 *
	 * @param filename Full file path name of the parameter file
	 */
	public void parseParam(String filename) throws Exception
	{
		try   {
			DocumentBuilderFactory fac = DocumentBuilderFactory.newDefaultInstance();
			// do not resolve external entities or DTDs
			fac.setFeature("http://xml.org/sax/features/external-general-entities", false);
			fac.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			fac.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder parser = fac.newDocumentBuilder();
			// Read from the file itself, so its encoding declaration holds and the file is closed.
			Document document = parser.parse(new File(filename));
			Element rootElement = document.getDocumentElement();

			tagAiwj(rootElement);

		}
		catch (Exception e)   {
			// The failure is logged with a snap and rethrown; readParam() turns it into false.
			ioWriter.write('#', getMyName(), "01","パラメータのパーシング処理で" + e.getClass().getName() + "が発生",
				new SnapInfo[] { getSnap().write("exception",e)});
			throw e;
		}
	}

	/**
	 * Parses Aiwj tag
	 *
	 * @param elem DOM Element object
	 */
	private void tagAiwj(Element elem) throws Exception
	{
		String tagname =  elem.getTagName();
		if( !tagname.equals("Aiwj") ) {
			ioWriter.write('#', getMyName(), "02","パラメータの開始要素が<Aiwj>タグではありません("+tagname+")" );
			throw new IllegalArgumentException("NOT <Aiwj> Tag");
		}
		LinkedList listBaseParam = new LinkedList();
		listBaseParam.clear();
		NodeList childElements = elem.getChildNodes();                                         

		for(int i=0; i< childElements.getLength(); i++)   {      
			Node node = childElements.item(i);
			switch(node.getNodeType())       {         
			case Node.ELEMENT_NODE:     
				String nodename = ((Element) node).getTagName();
				if( nodename.equals("Base") ){
					tagBase( (Element)node,listBaseParam );
				}
				break;                                                         
			}                                                                  
		}                                                                      

		// Array order is the document order of the Base elements, which sets dispatch priority in
		// execute(). Child elements other than Base are skipped silently.
		baseParam = (BaseParameter[])listBaseParam.toArray( new BaseParameter[0] );                                   
	}                                                                          

	/**
	 * Parses Base tag
	 *
	 * @param elem DOM Element object
	 * @param listbase List of BaseParameter
	 */
	private void tagBase(Element elem, LinkedList listbase) throws SAXException
	{
		boolean bSysInfo    = false;
		boolean bAppManager = false;
		boolean bTxType     = false;
		boolean bContext    = false;
		boolean bTransaction= false;
		boolean bReformat   = false;

		BaseParameter bp = new BaseParameter();
		bp.setBaseClass( elem.getAttribute(new String("classname")) );                         

		if( bp.getBaseClass().length()==0 ) {
			String msg = "Baseクラス名が未定義です";
			ioWriter.write('#',getMyName(), "03", msg);
			throw new SAXException(msg);
		}

		NodeList childElements = elem.getChildNodes();                                         

		for(int i=0; i< childElements.getLength(); i++)   {      
			Node node = childElements.item(i);
			switch(node.getNodeType())       {                     
			case Node.ELEMENT_NODE:     
				String nodename = ((Element) node).getTagName();
				if( nodename.equals("Reformat") ){
					bp.setReformatClass( ((Element) node).getAttribute(new String("classname")) );
					if( bp.getReformatClass().length()==0 ) {
						String msg = "Reformatクラス名が未定義です";
						ioWriter.write('#',getMyName(), "04", msg);
						throw new SAXException(msg);
					}
					bReformat = true;
				}
				else if( nodename.equals("Transaction") ){
					bp.setTransactionClass( ((Element) node).getAttribute(new String("classname")) );
					if( bp.getTransactionClass().length()==0 ) {
						String msg = "Transactionクラス名が未定義です";
						ioWriter.write('#',getMyName(), "05", msg);
						throw new SAXException(msg);
					}
					bTransaction = true;
				}
				else if( nodename.equals("Context") ){
					bp.setContextClass( ((Element) node).getAttribute(new String("classname")) );
					if( bp.getContextClass().length()==0 ) {
						String msg = "Contextクラス名が未定義です";
						ioWriter.write('#',getMyName(), "06", msg);
						throw new SAXException(msg);
					}
					bContext = true;
				}
				else if( nodename.equals("Converter") ){
					bp.setConverterClass( ((Element) node).getAttribute(new String("classname")) );
				}
				else if( nodename.equals("AppManager") ){
					bp.setAppManagerClass( ((Element) node).getAttribute(new String("classname")) );
					if( bp.getAppManagerClass().length()==0 ) {
						String msg = "AppManagerクラス名が未定義です";
						ioWriter.write('#',getMyName(), "07", msg);
						throw new SAXException(msg);
					}
					bAppManager = true;
				}
				else if( nodename.equals("SysInfo") ){
					bp.setSysInfoClass( ((Element) node).getAttribute(new String("classname")) );
					if( bp.getSysInfoClass().length()==0 ) {
						String msg = "SysInfoクラス名が未定義です";
						ioWriter.write('#',getMyName(), "08", msg);
						throw new SAXException(msg);
					}
					bSysInfo = true;
				}
				else if( nodename.equals("TxType") ){
					BaseParameter.TxTypeRange ttr = bp.createTxTypeRange();
					String lv = ((Element) node).getAttribute(new String("lowValue"));
					if( lv.length()==0 ) {
						String msg = "TxTypeのlowValueが未定義です";
						ioWriter.write('#',getMyName(), "09", msg);
						throw new SAXException(msg);
					}
					// A non-numeric value throws NumberFormatException, which is not a
					// SAXException. It leaves parseParam and is logged there under 01.
					ttr.setLowvalue( Integer.parseInt(lv) );
					String hv = ((Element) node).getAttribute(new String("highValue"));
					if( hv.length()==0 ) {
						String msg = "TxTypeのhighValueが未定義です";
						ioWriter.write('#',getMyName(), "10", msg);
						throw new SAXException(msg);
					}
					ttr.setHighvalue( Integer.parseInt(hv) );
					bp.addRange(ttr);
					bTxType = true;
				}
				else if( nodename.equals("env-entry") ){
					tagEnv( (Element)node, bp );
				}
				break;                                                         
			}                                                                  
		}                                                                      
		// Only Reformat, Transaction and Context are checked as required; AppManager, SysInfo and
		// TxType are only recorded in flags. A repeated tag replaces the earlier class name,
		// except TxType, where each one adds another range.
		if( ! bReformat    ) { 
			String msg = new String("<Reformat>タグがありません("+bp.getBaseClass()+")");
			ioWriter.write('#',getMyName(), "11", msg);
			throw new SAXException(msg);
		}
		if( ! bTransaction ) { 
			String msg = new String("<Transaction>タグがありません("+bp.getBaseClass()+")");
			ioWriter.write('#',getMyName(), "12", msg);
			throw new SAXException(msg);
		}
		if( ! bContext     ) { 
			String msg = new String("<Context>タグがありません("+bp.getBaseClass()+")");
			ioWriter.write('#',getMyName(), "13", msg);
			throw new SAXException(msg);
		}

		// Fixes the collected ranges into the array that isRange reads, before the Base can be
		// used for dispatch.
		bp.toArrayRange();
		// set the context instances
		try {
			// Classes are instantiated at parse time, so a bad class name makes readParam() fail
			// rather than prepareObjects().
			bp.setContext();
		}
		catch(Exception e) {
			String msg = new String("クラスのインスタンス化に失敗しました("
				+bp.getBaseClass()+"内定義)");
			ioWriter.write('#',getMyName(), "14", msg,
				new SnapInfo[] { getSnap().write("exception",e)});
			throw new SAXException(msg);
		}

		// Only a fully checked Base is added; any error above aborts the whole parse.
		listbase.add( bp );
	}                                                                          

	/**
	 * Parses env tag
	 *
	 * @param elem DOM Element object
	 * @param bp BaseParameter to store the env entry
	 */
	private void tagEnv(Element elem, BaseParameter bp) throws SAXException
	{
		HashMap env = bp.getEnvMap();
		String envKey   = "";
		String envValue = "";
		String envType  = "";
		NodeList cn = elem.getChildNodes();
		for (int j=0; j<cn.getLength(); j++) {
			Node childNode = cn.item(j);
			if (childNode.getNodeType()==Node.ELEMENT_NODE) {
				if (((Element)childNode).getTagName().equals("env-entry-name")) {
					NodeList envcn = ((Element)childNode).getChildNodes();
					for (int k=0; k<envcn.getLength(); k++) {
						Node envNode = envcn.item(k);
						if (envNode.getNodeType()==Node.TEXT_NODE) {
							// Takes the first non-blank text child, with surrounding whitespace
							// trimmed.
							envKey = envNode.getNodeValue().trim();
							if (envKey.length()!=0)
								break;
						}
					}
				}
				else if (((Element)childNode).getTagName().equals("env-entry-value")) {
					NodeList envcn = ((Element)childNode).getChildNodes();
					for (int k=0; k<envcn.getLength(); k++) {
						Node envNode = envcn.item(k);
						if (envNode.getNodeType()==Node.TEXT_NODE) {
							envValue = envNode.getNodeValue().trim();
							if (envValue.length()!=0)
								break;
						}
					}
				}
				else if (((Element)childNode).getTagName().equals("env-entry-type")) {
					NodeList envcn = ((Element)childNode).getChildNodes();
					for (int k=0; k<envcn.getLength(); k++) {
						Node envNode = envcn.item(k);
						if (envNode.getNodeType()==Node.TEXT_NODE) {
							envType = envNode.getNodeValue().trim();
							if (envType.length()!=0)
								break;
						}
					}
				}
			}
		}
		// A missing or blank name or value rejects the whole parameter file.
		if (envKey.length()==0) {
			String msg = "<env-entry-name>の値がありません";
			ioWriter.write('#',getMyName(), "15", msg);
			throw new SAXException(msg);
		}
		if (envValue.length()==0) {
			String msg = "<env-entry-value>の値がありません";
			ioWriter.write('#',getMyName(), "16", msg);
			throw new SAXException(msg);
		}
		// The type must match exactly. Any other type, including none at all, builds the value
		// through AiwjObjectFactory.
		if (envType.equals("java.lang.Integer")) {
			try {
				// Parsed as a decimal after trimming, so "42" gives 42, while "4.2" fails and is
				// logged as 17.
				env.put(envKey,new Integer(envValue));
			} catch (NumberFormatException e) {
				String msg = new String("タイプ("+envType+")と値("+envValue+")が適切ではありません");
				ioWriter.write('#',getMyName(), "17", msg);
				throw new SAXException(msg);
			}
		} else if (envType.equals("java.lang.String")) {
			env.put(envKey,envValue);
		} else {
			try {
				// The reference class name is the part of the key after its first '/', so
				// "jdbc/Pool" gives "Pool". A key with no '/' is used whole, since indexOf returns
				// -1.
				Reference ref = new Reference(envKey.substring(envKey.indexOf('/')+1),null,envValue);
				AiwjObjectFactory aof = new AiwjObjectFactory();
				// The factory gets a copy of the entries defined so far for this Base, so an entry
				// can only see earlier ones. A repeated key replaces the earlier value.
				env.put(envKey,aof.getObjectInstance(ref,null,null,new Hashtable(env)));
			} catch (Exception e) {
				String msg = new String(envValue+"のオブジェクト作成時に"+e.getClass().getName()+"発生(name:"+envKey+",value:"+envValue+",type:"+envType+")");
				ioWriter.write('#',getMyName(), "77", msg);
				throw new SAXException(msg, e);
			}
		}
	}

	/**
	 * Prepares AiwJ classes
	 *
	 */
	public boolean prepareObjects()
	{
		// LibAiwJのインスタンス化
		if( ! createLibAiwJ() )
			return false;

		// BaseParameter で指定されたクラスのインスタンス化
		if( ! createBases() )
			return false;
		return true;
	}
	/**
	 * create libAiwJ instance,and initialize,start
	 *
	 * @return create result (true: success ,false: failure)
	 */
	protected boolean createLibAiwJ()
	{
		// InitApl and StartApl
		String[] arg = new String[4];
		arg[0] = getMyName();
		// Keys come from getKeyNumber(), so that step must run first; skey "12" gives "+SKEY12".
		arg[1] = new String("+SKEY"+skey );
		arg[2] = new String("+MKEY"+mkey );
		arg[3] = new String("+WKEY"+wkey );                                                 
		int[] stat = new int[1];
		stat[0] = 0;

		try {
			// Catches Throwable, so errors as well as exceptions from the constructor are logged
			// as 18 and reported as false.
			libaiwj = new LibAiwJ();
		} catch (Throwable t) {
			ioWriter.write('#',getMyName(),"18",
				"LibAiwJ()のインスタンス化に失敗("+ t.getClass().getName()+"発生)",
				new SnapInfo[] { getSnap().write("exception",t)});
			return false;
		}

		try {
			int status = libaiwj.J_InitApl(arg,stat);
			if( status != 0 ) { 
				ioWriter.write('#', getMyName(), "21",
					"InitApl()失敗(arg["+arg[0]+","+arg[1]+","+arg[2]+","+arg[3]+"], status["+status+"], stat["+stat[0]+"], errno["+libaiwj.getErrno()+"])" );
				return false;
			}
		} catch (Exception e) {
			ioWriter.write('#',getMyName(), "22",
				"InitApl()実行中にException("+e.getClass().getName()+")発生",
				new SnapInfo[]{ getSnap().write("exception",e)});
			return false;
		}

		// StartApl
		int status = libaiwj.J_StartApl(stat);
		if(status != 0 )	{
			ioWriter.write('#', getMyName(), "23",
				"StartApl()失敗(status[" +status+"], stat["+stat[0]+"], errno["+libaiwj.getErrno()+"])");
			return false;
		}
		return true;
	}
	/**
	 * Creates Base instances
	 *
	 * @return true if no error
	 */
	protected boolean createBases() 
	{
		for(int i=0;i< baseParam.length;i++) {
			// 各クラスのインスタンス化
			try     {
				// Stops at the first Base that fails. Bases already initialised stay initialised,
				// and prepareObjects() returns false.
				baseParam[i].aiwjBaseObject = (AiwjBase)Class.forName(baseParam[i].baseClass).newInstance();
			}
			catch(Exception e) { 
				ioWriter.write('#',getMyName(), "19",
					baseParam[i].baseClass+"のインスタンス化に失敗("+e.getClass().getName()+"発生)",
					new SnapInfo[] { getSnap().write("exception",e)}); 
				return false;
			}
			// インニシャライズの実行
			try	{
				// putMap is a hook for subclasses and adds nothing here. The library entry is put
				// after it, so a subclass cannot replace "AIWJ/libAiwJ". A subclass that creates no
				// library (TxRerun, BatchAiwJ) leaves it out: the map is copied into a Hashtable.
				putMap(baseParam[i].envMap);
				if( libaiwj != null )
					baseParam[i].envMap.put("AIWJ/libAiwJ",libaiwj);
				baseParam[i].aiwjBaseObject.init(baseParam[i].envMap);
			}
			catch (Exception e)	{            
				ioWriter.write('#',getMyName(), "20",
					baseParam[i].baseClass+"のイニシャライズに失敗("+e.getClass().getName()+"発生)",
					new SnapInfo[] { getSnap().write("exception",e)}); 
				return false;
			}
		}
		return true;
	}

	/**
	 * Gets a message
	 *
	 * @param buffer Byte array to receive the message
	 * @param length Length of buffer(bytes)
	 * @return AIW status
	 */
	public int getMessage(byte[] buffer, int[] length) throws Exception
	{
		int[] sec = new int[1];
		int[] stat= new int[1];
		int recvstat=0;
		while( true ) {
			sec[0] = 0;
			stat[0] = 0;
			int status =  libaiwj.J_GetMessageApl( sec,buffer,length,stat );
			if( status == 0 ) {
				// On success the stat value is returned; execute() treats anything but 0 as the
				// end of input.
				recvstat = stat[0]; 
				break;
			} 
			else {
				// these statuses are retried
				switch( stat[0] ) {
				case -3:
				case -5:
				case -6:
					continue;
				default:
					ioWriter.write('#',getMyName(), "24",
						"GetMessageApl()失敗(stat["+stat[0]+"], errno["+libaiwj.getErrno()+"])");
					recvstat = stat[0];
					return recvstat;
				}
			}
		}
		return recvstat;
	}

	public void endMessageFilter(int result,byte[] buffer) {
		// Exceptions are logged with a snap of the message and swallowed, so one failed end never
		// stops execute() or a worker.
		try {
			if(endMessage(result,buffer) != 0)
				return;
		} catch(Exception e) {
			ioWriter.write('#',getMyName(),"29",
					"メッセージ終了処理中にException("+e.getClass().getName()+")発生",
					new SnapInfo[]{ 
						getSnap().write("exception",e),
						getSnap().write("AIW transaction ",buffer,0,buffer.length) });
		}
	}

	/**
	 * Ends a message
	 *
	 * @param result Status of message process
	 * @param buffer Byte array of the message
	 * @return AIW status
	 */
	public int endMessage(int result, byte[] buffer) throws Exception
	{
		int[] stat = new int[1];
		int logstatus = ((result == REQUEST_SUCCEEDED) ?
						0: // SUCCESS
						1); // FAILURE
		stat[0] = 0;
		// The reply stat is returned whether or not the call succeeds; a failure is only logged in
		// addition.
		int status =  libaiwj.J_EndMessageAplJ( logstatus,stat,buffer,buffer.length );
		if( status != 0 ) {
			ioWriter.write('#',getMyName(), "60",
				"EndMessageApl()失敗(stat["+stat[0]+"], errno["+libaiwj.getErrno()+"])" );
			return stat[0]; // reply status
		}
		return stat[0]; // reply status
	}
	/**
	 * Gets Transaction Type from byte array
	 *
	 * @param buffer Byte array of transaction request
	 * @return Transaction Type
	 */
	protected int getTxType(byte[] buffer)
	{
		return AiwLog.StoreHeader.getTransactionType(buffer);
	}
	/**
	 * 構築したMapにオブジェクトを格納する
	 */
	protected void putMap(Map map)  throws Exception
	{
	}
	/**
	 * Gets maximam message size
	 *
	 * @return maximam message size
	 */
	protected int getMaxMessageSize()
	{
		// Sizes the single receive buffer in execute(). Subclasses may override it.
		return MAX_MESSAGE_SIZE;
	}
	/**
	 * Executes the main loop
	 * start and end Message runtime
	 * start work theread
	 */
	public void execute()
	{
		int bufflen = getMaxMessageSize();
		byte[] recvBuffer = new byte[bufflen];
		byte[] buffer;
		int[] length = new int[1];
		int txtype;

		while( true ) {
			// The call gets the buffer size in length[0], and the copy below uses the value held
			// afterwards as the message length. Resetting it each pass keeps a short message from
			// limiting the next read.
			length[0] = bufflen;	// Read buffer length
			try {
				// Get message from LibAiwJ
				if( getMessage( recvBuffer,length ) != 0 ) {
					// Any nonzero status ends the loop, and with it the process (main exits with
					// 102).
					break;
				}
			} catch(Exception e) {
				ioWriter.write('#', getMyName(),"25",
					"メッセージ受信処理中にException("+e.getClass().getName()+")発生",
					new SnapInfo[]{getSnap().write("exception",e)});
				break;
			}
			// Each worker gets its own copy sized to the received length, because the next receive
			// reuses recvBuffer while workers may still be running.
			buffer = new byte[length[0]];
			System.arraycopy( recvBuffer,0,buffer,0,length[0] );
			txtype = getTxType(buffer);
			int i;
			// Picks the first Base, in parameter file order, whose ranges contain txtype.
			// Overlapping ranges therefore go to the earlier Base.
			for( i=0;i<baseParam.length && ! baseParam[i].isRange(txtype);i++ );

			// When no Base claims this type, the message is logged as a warning and ended with -1,
			// the same value as REQUEST_FAILED.
			if( i == baseParam.length ) {
				ioWriter.write('W', getMyName(), "27",
					"メッセージ処理クラス定義無し(txtype="+txtype+")" ,
					new SnapInfo[]{ getSnap().write("AIW transaction ",buffer,0,length[0]) });
				endMessageFilter(-1,buffer);
				continue;
			}
			tracePrinter.write( new StringBuffer().append( "txtype:" )
													.append(txtype)
													.append(" -> ")
													.append( baseParam[i].aiwjBaseObject.getClass().getName() )
													.toString() );
			tracePrinter.println();

			ThreadParameter tp=new ThreadParameter( baseParam[i].aiwjBaseObject,buffer );
			// Each worker is a new Thread wrapping this same object, so run() below executes on
			// it. The worker finds its message in threadTable under the thread's name.
			Thread th = new Thread( this );
			// コントローラクラスの処理を新規スレッドで実行する
			try {
				// The entry must be stored before start(), because run() looks it up as soon as it
				// learns its name. If storing fails, the message is ended as failed and the thread
				// is never started.
				threadTable.put( th.getName(),tp );
				tracePrinter.write( new StringBuffer().append("put Parameter:")
								.append(th.getName())
								.append(" size:")
								.append(threadTable.size())
								.toString());
				tracePrinter.println();
				tracePrinter.flush();
			}catch(Exception e) {
				ioWriter.write('#',getMyName(),"89",
							"スレッド情報テーブルへの登録時にException("+e.getClass().getName()+")発生",
							new SnapInfo[] { getSnap().write("exception",e),
											getSnap().write("AIW transaction ",buffer,0,buffer.length)});
				endMessageFilter(-1,buffer);
				continue;
			}
			th.start();
			// Passes the thread name to run() through the one-slot Synchronizer. run() blocks in
			// get() until this put, and the next put blocks until this name has been taken.
			syncObject.put( th.getName() );
			// In single-thread mode the loop waits for the worker to finish before receiving the
			// next message; in multi-thread mode workers overlap.
			if( !multiThread) {
				tracePrinter.println("next join",th.getName());
				tracePrinter.flush();
				try {
					th.join();
				} catch(InterruptedException e) {}
				tracePrinter.println("join done",th.getName());
				tracePrinter.flush();
			}
		}
	}
	//////////
	// スレッド一時情報を格納するクラス
	//////////
	private class ThreadParameter
	{
		// 実行クラス
		AiwjBase executeObject = null;
		// 処理依頼メッセージ
		byte[] data    = null;
		// スレッドの処理開始時間
		Date startTime = null;
		// スレッドの処理監視チェック時間
		Date checkedTime= null;

		/**
		 * Constructor
		 *
		 */
		ThreadParameter(AiwjBase obj,byte[] buf )
		{
			executeObject = obj;
			data = buf;
			// Both times start at the same instant; update() moves only checkedTime.
			startTime = checkedTime = Calendar.getInstance().getTime();
		}

		/**
		 * to update checkedTime
		 *
		 */
		void update()
		{
			checkedTime = Calendar.getInstance().getTime();
		}
	}
	//////////
	//
	// コントローラクラスを実行するスレッドメイン
	//
	//////////
	public void run()
	{
		// Stays REQUEST_FAILED when doPost throws, so the message is still ended.
		int result = REQUEST_FAILED;
		ThreadParameter tp=null;
		// The name comes from the handoff in execute(), not from the thread itself; each get()
		// here pairs with one put() there.
		String myName = syncObject.get();

		tracePrinter.write( new StringBuffer().append("run:Name:")
								.append(myName)
								.toString());
		tracePrinter.println();
		tracePrinter.flush();

		tp= (ThreadParameter)threadTable.get( myName );
		// Without its entry, the message is not ended and nothing is removed from the table.
		if( tp==null) {
			ioWriter.write('#',getMyName(),"90",
							"スレッド("+myName+")でのトランザクション情報取得ができません");
							return;
		}
		try {
			// コントローラクラスのdoPost()メソッドの実行
			result = tp.executeObject.doPost( tp.data );
		}
		catch(Exception e) { 
			ioWriter.write('#', getMyName(), "26",
				tp.executeObject.getClass().getName()+"の処理実行時に"+e.getClass().getName()+"発生",
				new SnapInfo[] { getSnap().write("exception",e) });
		}
		endMessageFilter(result,tp.data);
		// Removed only after the message is ended, so the table holds one entry per message still
		// in progress.
		threadTable.remove(myName);
	}
	//////////
	// スレッドスタート用パラメータテーブル
	//////////
	Hashtable threadTable;
	//////////
	// スレッドスタート待合用
	//////////
	public class Synchronizer {
		/**
		 * A one-slot handoff between execute() and run(): available is true while a name waits to
		 * be taken. Interrupts are ignored and the wait condition is checked again.
		 */
		private String name;
		private boolean available = false;

		public synchronized String get() {
			while (available == false) {
			try {
				wait();
			} catch (InterruptedException e) {
			}
			}
			available = false;
			// Wakes a put() waiting for the slot to empty.
			notifyAll();
			return name;
		}

		public synchronized void put(String value) {
			while (available == true) {
			try {
				wait();
			} catch (InterruptedException e) { }
			}
			name = value;
			available = true;
			// Wakes a get() waiting for a name.
			notifyAll();
		}
	}
	Synchronizer syncObject;

	/**
	 * Class to store Base parameter
	 */
	public class BaseParameter
	{
		// Base class name
		String baseClass;
		// Instance of the aiwj.base
		protected AiwjBase aiwjBaseObject;
		// Reformat class name
		String reformatClass;
		// Transaction class name
		String transactionClass;
		// Context class name
		String contextClass;
		// Application manager class name
		String appManagerClass;
		// System information class name
		String sysInfoClass;
		// Converter class name
		String converterClass;

		/**
		 * Class for TxType range(lowvalue ~ highvalue)
		 */
		public class TxTypeRange
		{
			// Low value of Transaction type
			private int lowvalue;
			// High value of Transaction type
			private int highvalue;
			/**
			 * Set lowvalue of the range
			 * @param lv lowvalue of the range
			 */
			public void setLowvalue(int lv) { lowvalue = lv; }
			/**
			 * Get lowvalue of the range
			 * @return lowvalue of the range
			 */
			public int getLowvalue() { return lowvalue; }
			/**
			 * Set highvalue of the range
			 * @param hv highvalue of the range
			 */
			public void setHighvalue(int hv) { highvalue = hv; }
			/**
			 * Get highvalue of the range
			 * @return highvalue of the range
			 */
			public int getHighvalue() { return highvalue; }
		}
		// List of TxTypeRange
		private LinkedList listRange = new LinkedList();
		// TxTypeRange array
		TxTypeRange[] range = new TxTypeRange[0];

		//
		// tags for env-entry
		//
		HashMap envMap = new HashMap();

		/**
		 * Constructor
		 */
		public BaseParameter() {
		}
		/**
		 * Set SysInfo Class Name
		 *
		 * @param am SysInfo Class Name
		 */
		public void setSysInfoClass(String am) { sysInfoClass = am; }
		/**
		 * Get SysInfo Class Name
		 *
		 * @return SysInfo Class Name
		 */
		public String getSysInfoClass() { return sysInfoClass; }
		/**
		 * Set AppManager Class Name
		 *
		 * @param am AppManager Class Name
		 */
		public void setAppManagerClass(String am) { appManagerClass = am; }
		/**
		 * Get AppManager Class Name
		 *
		 * @return AppManager Class Name
		 */
		public String getAppManagerClass() { return appManagerClass; }
		/**
		 * Set Base Class Name
		 *
		 * @param bc Base Class Name
		 */
		public void setBaseClass(String bc) { baseClass = bc; }
		/**
		 * Get Base Class Name
		 *
		 * @return Base Class Name
		 */
		public String getBaseClass() { return baseClass; }
		/**
		 * Set Reformat Class Name
		 *
		 * @param rc Reformat Class Name
		 */
		public void setReformatClass(String rc) { reformatClass = rc; }
		/**
		 * Get Reformat Class Name
		 *
		 * @return Reformat Class Name
		 */
		public String getReformatClass() { return reformatClass; }
		/**
		 * Set Transaction Class Name
		 *
		 * @param tc Transaction Class Name
		 */
		public void setTransactionClass(String tc) { transactionClass = tc; }
		/**
		 * Get Transaction Class Name
		 *
		 * @return Transaction Class Name
		 */
		public String getTransactionClass() { return transactionClass; }
		/**
		 * Set Context Class Name
		 *
		 * @param cc Context Class Name
		 */
		public void setContextClass(String cc) { contextClass = cc; }
		/**
		 * Get Context Class Name
		 *
		 * @return Context Class Name
		 */
		public String getContextClass() { return contextClass; }
		/**
 		 * Set Converter Class Name
		 *
		 * @param cc Converter Class Name
		 */
		public void setConverterClass(String cc) { converterClass = cc; }
		/**
		 * Get Converter Class Name
		 *
		 * @return Converter Class Name
		 */
		public String getConverterClass() { return converterClass; }
		/**
		 * Set TxTypeRange array
		 *
		 * @param rn TxTypeRange array
		 */
		public void setRange(TxTypeRange[] rn) { range = rn; }
		/**
		 * Get TxTypeRange array
		 *
		 * @return TxTypeRange array
		 */
		public TxTypeRange[] getRange() { return range; }
		/**
		 * Get env-entry part of Map
		 *
		 * return env-entry part of Map
		 */
		public HashMap getEnvMap() { return envMap; }
		/**
		 * Creates new TxTypeRange object
		 *
		 * @return TxTypeRange object
		 */
		public TxTypeRange createTxTypeRange() {
			TxTypeRange obj = new TxTypeRange();
			return obj;
		}
		/**
		 * Adds TxTypeRange
		 *
		 * @param ttr TxTypeRange to add
		 */
		private void addRange(TxTypeRange ttr) {
			listRange.add(ttr);
		}
		/**
		 * Creates TxTypeRange array
		 */
		private void toArrayRange() {
			// Must run after the last addRange. isRange reads only this array, so ranges added
			// later are ignored until this runs again.
			range = (TxTypeRange[])listRange.toArray(new TxTypeRange[0]);
		}
		/**
		 * Determines if the transaction type is in the range
		 *
		 * @param txtype Transaction type
		 * @return true if the transaction type is in the range
		 */
		public boolean isRange(int txtype)
		{
			// Both bounds are inclusive: with lowValue 100 and highValue 199, 100 and 199 match
			// and 200 does not. A Base with no TxType, or with low above high, never matches.
			for(int i=0; i<range.length; i++) {
				if( range[i].lowvalue <= txtype && txtype <= range[i].highvalue )
					return true;
			}
			return false;
		}
		/** 
		 * set the instances for Context
		 */
		protected void setContext() throws Exception
		{
			try {
				// The key prefix is the simple name of the Base class, so "a.b.FooBase" gives
				// "FooBase/Transaction". A name without a dot is used whole.
				String myName = baseClass.substring(baseClass.lastIndexOf('.')+1);
				// Runs after all env-entry elements of this Base, so these keys replace any
				// env-entry with the same name.
				envMap.put(myName+"/Transaction",Class.forName(transactionClass).newInstance());
				envMap.put(myName+"/AppContext" ,Class.forName(contextClass).newInstance());
				envMap.put(myName+"/ApplicationManager" ,Class.forName(appManagerClass).newInstance());
				envMap.put(myName+"/RsfReformat" ,Class.forName(reformatClass).newInstance());
				// request message の文字コード変換用クラスの作成
				if (converterClass != null) {
					envMap.put(myName+"/requestConverter",Class.forName(converterClass).newInstance());
				}
				// システム情報インスタンスの作成
				Reference ref = new Reference("SystemInfo", null, sysInfoClass);
				Hashtable ht = new Hashtable();
				// Reads the outer nodeName and serverID, so initialize() must set them before the
				// parameter file is parsed.
				ht.put("SystemInfo/nodeName", nodeName);
				ht.put("SystemInfo/serverID", serverID);
				AiwjObjectFactory aof = new AiwjObjectFactory();
				envMap.put(myName+"/SystemInfo" ,(SystemInfo)aof.getObjectInstance(ref, null, null, ht));
			} catch(Exception e) {
				throw e;
			}
			// gateway localパラメータを設定
			envMap.put("snapPath", snapPath);
			envMap.put("iowPath" , iowPath);
			envMap.put("tracePath" , tracePath);
		}
	}

	/**
	 * Initializes Aiwj-instance
	 *
	 * @return TRUE if Initialization succeeded
	 */
	public boolean initialize()
	{
		threadTable = new Hashtable();
		syncObject = new Synchronizer();

		// Order matters: the server ID is needed to create the IoWriter, and aiwno names the trace
		// and snap files. Failures before makeIow() can only be reported on standard output.
		getDebugLevel();

		if( !getSvrID() )
			return false;

		if( !getNodeName() )	// Node Name
			return false;

		if( !makeIow() )	// iow
			return false;

		if( !getAiwNumber() )	// AiwNumber
			return false;

		if( !makeTrace() )	// trace
			return false;

		if( !makeSnap() )	// snap
			return false;

		if( !getKeyNumber() )	// Key Number
			return false;

		// Comes before readParam(), which logs the thread mode.
		if( !getMulti() )	// Single Thread OR Multi Thread
			return false;

		// Runs last because setContext copies serverID, nodeName and the three paths into each
		// Base.
		if( !readParam() )	// Parameter XML
			return false;

		return true;
	}

	public void setServerID(String sv) {
		serverID = sv;
	}

	private boolean getSvrID()
	{
		try{
			serverID = System.getProperty("aiwj.serverID");
		}catch(Exception e) {
			System.out.println("# " + getMyName() + " 29: aiwj.serverIDの値を取得する際にException"+e.getClass().getName()+"が発生" );
			e.printStackTrace();
			return false;
		}
		if( serverID == null) {
			System.out.println("# " + getMyName() + " 33: aiwj.serverIDの値が取得できませんでした");
			return false;
		}
		return true;
	}

	private boolean getMulti()
	{
		String multi;
		try{
			multi = System.getProperty("aiwj.multiThread");
		}catch(Exception e) {
			ioWriter.write('#', getMyName(), "62",
					"aiwj.multiThreadの値を取得する際にException"+e.getClass().getName()+"が発生",
					new SnapInfo[] { getSnap().write("exception",e)} );
			return false;
		}
		if( multi == null) {
			ioWriter.write('#', getMyName(), "33", "aiwj.multiThreadの値が取得できませんでした");
			return false;
		}
		// Only the exact string "true" enables multi-thread mode; any other value keeps one
		// message at a time.
		if(multi.equals("true"))
			multiThread = true;
		return true;
	}

	private void getDebugLevel()
	{
		String dbg;
		try{
			dbg = System.getProperty("aiwj.debug");
		}catch(Exception e) {
			return;
		}
		if( dbg == null) {
			return;
		}
		// A non-numeric aiwj.debug throws NumberFormatException out of initialize(); a missing one
		// keeps level 0.
		debugLevel = Integer.parseInt(dbg);
	}

	public void setNodeName(String nn) {
		nodeName = nn;
	}

	private boolean getNodeName()
	{
		try{
			nodeName = System.getProperty("aiwj.nodeName");
		} catch(Exception e) {
			System.out.println("# " + getMyName() + " 69: aiwj.nodeNameの値を取得する際にException"+e.getClass().getName()+"が発生" );
			e.printStackTrace();
			return false;
		}
		if( nodeName == null) {
			System.out.println("# " + getMyName() + " 63: aiwj.nodeNameの値が取得できませんでした" );
			return false;
		}
		return true;
	}

	private boolean makeTrace()
	{
		// プロパティからトレースファイル名を取得する
		try{
			tracePath = System.getProperty("aiwj.tracePath");
		} catch(Exception e) {
			ioWriter.write('#', getMyName(), "35",
					"aiwj.iowPathの値を取得する際にException"+e.getClass().getName()+"が発生",
					new SnapInfo[] { getSnap().write("exception",e)} );
			return false;
		}
		if( tracePath == null) {
			ioWriter.write('#', getMyName(), "36", "aiwj.tracePathの値が取得できませんでした" );
			return false;
		}
		// For example, tracePath "/w" and aiwno "3" give "/w/AIWJ-TRACE3".
		String traceFile = new String(tracePath + "/AIWJ-TRACE" + aiwno);
		trace = new Trace(traceFile);
		trace.initNew(traceFile,debugLevel);
        
		tracePrinter = trace.createPrinter( getClass() );
        tracePrinter.setDebugLevel(debugLevel);
		return true;
	}

	private boolean makeIow()
	{
		// プロパティからIOWファイル名を取得する
		try{
			iowPath = System.getProperty("aiwj.iowPath");
		}
		catch(Exception e)
		{
			System.out.println("# " + getMyName() + " 38: aiwj.iowPathの値を取得する際にException"+e.getClass().getName()+"が発生" );
			e.printStackTrace();
			return false;
		}
		if( iowPath == null) {
			System.out.println("# " + getMyName() + " 39: aiwj.iowPathの値が取得できませんでした" );
			return false;
		}
		// IOWオブジェクトの作成
		createIoWriter(iowPath,serverID);
		if( getIoWriter() == null ) {
			return false;
		}
		return true;
	}

	private boolean makeSnap()
	{
		// スナップファイル名を取得する
		try{
			snapPath = System.getProperty("aiwj.snapPath");
		}
		catch(Exception e)
		{
			ioWriter.write('#', getMyName(), "41",
					"aiwj.snapPathの値を取得する際にException"+e.getClass().getName()+"が発生" );
			e.printStackTrace();
			return false;
		}
		if( snapPath == null) {
			ioWriter.write('#', getMyName(), "42", "aiwj.snapPathの値が取得できませんでした" );
			return false;
		}
		// The snap prefix is the name plus aiwno, for example "AIWJ3".
		createSnap(snapPath,new StringBuffer().append(getMyName()).append(aiwno).toString());
		if( getSnap() == null )
			return false;
		return true;
	}

	/*
	  Gatewayの設定パラメータを取得する
	*/
	private boolean readParam()
	{
		String pname=null;
		// プロパティからパラメータ名を取得
		try{
			pname = System.getProperty("aiwj.paramName");
		} 
		catch(Exception e) {
			ioWriter.write('#', getMyName(), "44",
					"aiwj.paramNameの値を取得する際にException"+e.getClass().getName()+"が発生",
					new SnapInfo[] { getSnap().write("exception",e)} );
			return false;
		}
		if( pname == null)	 {
			ioWriter.write('#', getMyName(), "45", "aiwj.paramNameの値が取得できませんでした" );
			return false;
		}

		ioWriter.write('L', getMyName(), "00", 
		"情報:パラメータ=" + pname + " マルチスレッド=" + multiThread);

		// パラメータのパーシング処理
		try { 
			parseParam(pname);
		}
		catch(Exception e) { return false; }

		// パラメータの内容の表示
		if(debugLevel > 5) {
			// Printed only for debug levels above 5.
			printBaseParam();
		}
		return true;
	}

	private String index(int ind)
	{
		String in = "                                        ";
		// Two spaces per level; the 40-space string allows levels 0 to 20.
		return in.substring(0,ind*2);
	}

	private void printBaseParam()
	{
		int ind=0;
		System.out.println("-- BaseParam("+baseParam.length+") --");
		ind++;
		for(int i=0;i<baseParam.length; i++)
		{
			System.out.println(index(ind)+"baseParam[" + i + "]" );
			ind++;
			System.out.println(index(ind)+"baseClass:" + baseParam[i].baseClass);
			System.out.println(index(ind)+"transactionClass:" + baseParam[i].transactionClass);
			System.out.println(index(ind)+"contextClass:" + baseParam[i].contextClass);
			System.out.println(index(ind)+"cppManagerClass:" + baseParam[i].appManagerClass );
			System.out.println(index(ind)+"sysInfoClass:" + baseParam[i].sysInfoClass );
			System.out.println(index(ind)+"TxTypeRange("+baseParam[i].range.length+")" );
			ind++;
			for(int j=0;j<baseParam[i].range.length;j++)
			{
				System.out.println(index(ind)
					+"range[" + j + "] "
					+baseParam[i].range[j].lowvalue
					+"~"
					+baseParam[i].range[j].highvalue);
			}
			ind--;
			System.out.println();
			ind--;
		}
	}

	private boolean getAiwNumber()
	{
		try{
			aiwno = System.getProperty("aiwj.aiwNo");
		}
		catch(Exception e)
		{
			ioWriter.write('#', getMyName(), "47",
					"aiwj.aiwNoの値を取得する際にException"+e.getClass().getName()+"が発生" );
			e.printStackTrace();
			return false;
		}
		if( aiwno == null) {
			ioWriter.write('#', getMyName(), "48",
					"aiwj.aiwNoの値が取得できませんでした" );
			return false;
		}
		return true;
	}

	protected boolean getKeyNumber()
	{
		try{
			skey = System.getProperty("aiwj.skey");
		}
		catch(Exception e) {
			ioWriter.write('#', getMyName(), "50",
					"aiwj.skeyの値を取得する際にException"+e.getClass().getName()+"が発生",
					new SnapInfo[] { getSnap().write("exception",e)} );
			return false;
		}
		if( skey == null) {
			ioWriter.write('#', getMyName(), "51",
					"aiwj.skeyの値が取得できませんでした" );
			return false;
		}
		try{
			mkey = System.getProperty("aiwj.mkey");
		}
		catch(Exception e) {
			ioWriter.write('#', getMyName(), "53",
					"aiwj.mkeyの値を取得する際にException"+e.getClass().getName()+"が発生",
					new SnapInfo[] { getSnap().write("exception",e)} );
			return false;
		}
		if( mkey == null) {
			ioWriter.write('#', getMyName(), "54",
					"aiwj.mkeyの値が取得できませんでした" );
			return false;
		}
		try{
			wkey = System.getProperty("aiwj.wkey");
		}
		catch(Exception e) {
			ioWriter.write('#', getMyName(), "56",
					"aiwj.wkeyの値を取得する際にException"+e.getClass().getName()+"が発生",
					new SnapInfo[] { getSnap().write("exception",e)} );
			return false;
		}
		if( wkey == null) {
			ioWriter.write('#', getMyName(), "57",
					"aiwj.wkeyの値が取得できませんでした" );
			return false;
		}
		return true;
	}

	public BaseParameter[] getBaseParam()
	{
		return baseParam;
	}

	public static void main(String[] args)
	{
		AIWJ aiwj = new AIWJ();
		if( ! aiwj.initialize() ) {
			System.out.println("初期化失敗");
			// Exit codes: 100 when initialization fails, 101 when preparation fails, and 102 when
			// the message loop ends.
			System.exit(100);
		}

		if( ! aiwj.prepareObjects() ) {
			System.exit(101);
		}
		aiwj.execute();
		System.exit(102);
	}
}
