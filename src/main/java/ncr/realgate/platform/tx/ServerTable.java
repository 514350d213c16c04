/*
 * Loads a table of enterprise servers (each owning named Tomcats) and store servers (each owning
 * sessions) from an XML parameter file, and answers lookups and cross-references over them.
 * setParameterFile or setStream reads raw bytes, and setBytes runs a validating SAX reader whose
 * ServerTableHandler builds the info objects through the create* factories and registers them in
 * two insertion-ordered maps. A session's connection name is matched against Tomcat names to link
 * the two sides: store servers "under" an enterprise server and enterprise servers "over" a store
 * server. toString writes the table back out in the same element and attribute layout the parser
 * reads.
 */
package ncr.realgate.platform.tx;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import ncr.realgate.platform.AppContext;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/** Server table read from an XML parameter file: enterprise servers with their Tomcats,
  and store servers (WinServer) with their sessions.
*/
public class ServerTable {
	
/**
 * Chunk size for reading the parameter stream into memory, and the initial capacity of the buffer
 * toString builds the whole table in.
 */
static final int BUFF_SIZE =5000;

		/**
		 * Enterprise servers keyed by name, kept in the order they were first added; a later entry
		 * with the same name replaces the value but keeps the old position.
		 */
		private LinkedHashMap entSvrs;
		/**
		 * Store servers keyed by ccid, in first-insertion order like entSvrs.
		 */
		private LinkedHashMap storeSvrs;
		/**
		 * Bytes from the most recent setBytes call, held by reference rather than copied.
		 */
		private byte[] txData = null;
		private String strData = null;

		  /** SAX handler */
		ServerTableHandler handler = null;

		/**
		 * One reader is built in the constructor and reused by every setBytes call.
		 */
		XMLReader reader = null;

		/**
		 * Builds empty maps, obtains the handler through the overridable getInstance, and creates
		 * a Xerces SAX parser by class name, so Xerces must be on the classpath.
		 */
		public ServerTable() {
			entSvrs=new LinkedHashMap();
			storeSvrs=new LinkedHashMap();
			
			handler=getInstance();
			try {
				reader = XMLReaderFactory.createXMLReader("org.apache.xerces.parsers.SAXParser");
				
					// Namespace processing, DTD validation and XML Schema validation are switched
					// on; validation problems are reported to the handler's error method, which
					// turns them into a thrown SAXException.
					reader.setFeature("http://xml.org/sax/features/namespaces", true); 
					reader.setFeature("http://xml.org/sax/features/validation", true); 
					reader.setFeature("http://apache.org/xml/features/validation/schema", true); 
					// external general entities are not resolved
					reader.setFeature("http://xml.org/sax/features/external-general-entities", false); 
							} catch (SAXNotRecognizedException ex) {
								// Any failure here is only printed; the constructor still returns
								// normally with whatever features were set before the failure.
								System.out.println("ServerTable(SAXNotRecognizedException):"+ex.getMessage());
							} catch (SAXNotSupportedException ex) {
								System.out.println("ServerTable(SAXNotSupportedException):"+ex.getMessage());
							} catch (Exception ex) {
								System.out.println("ServerTable:"+ex.toString());
							}

		}
		
		/** Enterprise server with its Tomcats, keyed by Tomcat name.
		  */
		public class EnterprizeInfo	{
			private String name ;
			private String serverId;
			private String ipAddr;
			/**
			 * Tomcats keyed by Tomcat name; the same names appear as session connection names on
			 * the store side.
			 */
			private LinkedHashMap tomcats;

			protected EnterprizeInfo(){
				ipAddr=null;
				serverId=null;
				name=null;
				tomcats=new LinkedHashMap();
			}

			protected EnterprizeInfo(String name, String serverId, String ipAddr){
				this.name=name;
				this.serverId=serverId;
				this.ipAddr=ipAddr;
				tomcats=new LinkedHashMap();
			}
			public String getName(){
				return name;
			}
			public String getServerID(){
				return serverId;
			}
			public void setServerID(String serverId){
				this.serverId=serverId;
			}
			public String getIPAddress(){
				return ipAddr;
			}
			public void setIPAddress(String ipAddr){
				this.ipAddr=ipAddr;
			}

			/**
			 * A second Tomcat with the same name replaces the first.
			 */
			public void addTomcatInfo(TomcatInfo tomcat){
				tomcats.put(tomcat.getName(),tomcat);
			}
			public void removeTomcatInfo(String tomcatName){
				tomcats.remove(tomcatName);
			}
			public TomcatInfo getTomcatInfo(String tomcatName){
				return (TomcatInfo)tomcats.get(tomcatName);
			}
			public int getTomcatInfoCount(){
				return tomcats.size();
			}

			/**
			 * Passing a correctly sized array makes toArray fill and return that array, in
			 * insertion order.
			 */
			public TomcatInfo[] getAllTomcatInfos(){
				TomcatInfo[] toms=new TomcatInfo[getTomcatInfoCount()];
				return (TomcatInfo[])tomcats.values().toArray(toms);
			}
			public boolean isExistsTomcat(String tomcatName){
				return tomcats.get(tomcatName)!=null;
			}
			/**
			 * True as soon as any one of the names is present; an empty array gives false.
			 */
			public boolean isExistsTomcat(String[] tomcatNames){
				for(int i=0;i<tomcatNames.length;i++){
					if(isExistsTomcat(tomcatNames[i]))
						return true;
				}
				return false;
			}

			/** Store servers having a session connected to one of this server's Tomcats.
			 */
			public StoreServerInfo[] getUnderStoreServerInfos(){
				// Collects this server's Tomcat names, then keeps each store server having a
				// session whose connection name is one of them. Example: Tomcats t1 and t2, store
				// S1 with a session on t2 and S2 with one on t9 gives just S1.
				TomcatInfo[] toms=getAllTomcatInfos();
				String[] names=new String[toms.length];
				for(int i=0;i<toms.length;i++){
					names[i]=toms[i].getName();
				}

				// EnterprizeInfo is an inner (non-static) class, so this reads the enclosing
				// table's store servers; the result reflects the table as it is at call time.
				StoreServerInfo[] stores=getAllStoreServerInfos();
				LinkedList list=new LinkedList();
				int index=0;
				if(stores!=null){
					for(int i=0;i<stores.length;i++){
						if(stores[i].isExistsConnection(names))
							list.add(stores[i]);
					}
				}
				StoreServerInfo[] underStores=new StoreServerInfo[list.size()];
				return (StoreServerInfo[])list.toArray(underStores);

			}
			/**
			 * Compares ccids with equals, so the result changes as soon as sessions or store
			 * servers are added or removed.
			 */
			public boolean isExistsUnderStoreServer(String ccid){
				StoreServerInfo[] stores=getUnderStoreServerInfos();
				for(int i=0;i<stores.length;i++){
					if(stores[i].getCCID().equals(ccid))
						return true;
				}
				return false;
			}			

		/**
		 * Emits only the opening tag; ServerTable.toString appends the Tomcat lines and the
		 * closing tag.
		 */
		public String toString() {
		StringBuffer sb = new StringBuffer(100);
		Object[] args=new Object[3];
			args[0]=getName();
			args[1]=getServerID();
			args[2]=getIPAddress();
		sb.append(MessageFormat.format("  <Enterprize name=\"{0}\" serverid=\"{1}\" ip=\"{2}\">\n",args));
		return sb.toString();
		}
	}
	
		public EnterprizeInfo getEnterprizeInfo(String entsvrName){
			return (EnterprizeInfo)entSvrs.get(entsvrName);
		}		
		public int getEnterprizeInfoCount(){
			return entSvrs.size();
		}
		/**
		 * Result order is the order the enterprise servers were first added.
		 */
		public EnterprizeInfo[] getAllEnterprizeInfos(){
			EnterprizeInfo[] ents=new EnterprizeInfo[getEnterprizeInfoCount()];
			return (EnterprizeInfo[])entSvrs.values().toArray(ents);
		}		
		public boolean isExistsEnterprize(String entsvrName){
			return entSvrs.get(entsvrName)!=null;
		}
		public boolean isExistsEnterprize(String[] entsvrNames){
			for(int i=0;i<entsvrNames.length;i++){
				if(isExistsEnterprize(entsvrNames[i]))
					return true;
			}
			return false;			
		}
		
		/**
		 * Keyed by the server's name at the time of adding; a second server with the same name
		 * replaces the first.
		 */
		public void addEnterprizeInfo(EnterprizeInfo entsvr) {
			entSvrs.put(entsvr.getName(),entsvr);
		}
		public void removeEnterprizeInfo(String entsvrName) {
			entSvrs.remove(entsvrName);
		}
		
		/**
		 * Called by the handler for each Enterprize element; a missing attribute yields a null
		 * field rather than an error.
		 */
		protected EnterprizeInfo createEnterprizeInfo(Attributes attributes)
			throws SAXException {

			String name=attributes.getValue("name");
			String serverId=attributes.getValue("serverid");
			String ipAddr=attributes.getValue("ip");
			
			return createEnterprizeInfo(name,serverId,ipAddr);
		}

		/**
		 * The attribute overload delegates here, so overriding this method changes the objects
		 * parsing produces.
		 */
		public EnterprizeInfo createEnterprizeInfo(
										String name,
										String serverId,
										String ipAddr) {
			return new EnterprizeInfo(name,serverId,ipAddr);
		}

	/**
	 * Static, unlike EnterprizeInfo, so it holds no link to a table and can be built on its own.
	 */
	public static class TomcatInfo {
		private String name;
		private int port;
		private String url;

		protected TomcatInfo(){
			url=null;
			name=null;
			port=0;
		}

		protected TomcatInfo(String name, int port, String url){
			this.name=name;
			this.port=port;
			this.url=url;
		}

		public String getName(){
			return name;
		}

		public int getPortNumber(){
			return port;
		}
		public void setPortNumber(int port){
			this.port=port;
		}
		public String getUrl(){
			return url;
		}
		public void setUrl(String url){
			this.url=url;
		}

		public String toString() {
		StringBuffer sb = new StringBuffer(100);
		Object[] args=new Object[3];
			args[0]=getName();
			// Numbers are turned into strings first so MessageFormat does not apply locale
			// grouping; 5000 would otherwise come out as "5,000".
			args[1]=Integer.toString(getPortNumber());
			args[2]=getUrl();
		sb.append(MessageFormat.format("    <Tomcat name=\"{0}\" port=\"{1}\" dir=\"{2}\"/>\n",args));
		return sb.toString();
		}
	}

	protected TomcatInfo createTomcatInfo(Attributes attributes)
		throws SAXException, java.lang.NumberFormatException {
		
		String name=attributes.getValue("name");
		// A missing or non-numeric port throws NumberFormatException, which is not a SAXException.
		int port=Integer.parseInt(attributes.getValue("port"));
		String url=attributes.getValue("dir");
	
		return createTomcatInfo(name,port,url);
	}

/**
 * Overridable factory used by the attribute overload above.
 */
public TomcatInfo createTomcatInfo(
							String name,
							int port,
							String url) {
	return new TomcatInfo(name,port,url);
}
	


	/** Store server (WinServer element) with its sessions.
	  */
	public class StoreServerInfo	{

		private String ccid ;
		private long onlineInterval;
		private long offlineInterval;
		private LinkedHashMap sessions; // keyed by session ID and connection name
			
		protected StoreServerInfo(){
			ccid=null;
			offlineInterval=0L;
			onlineInterval=0L;
			sessions=new LinkedHashMap(); 
		}

		protected StoreServerInfo(String ccid, long onlineInterval, long offlineInterval){
			this.ccid=ccid;
			this.onlineInterval=onlineInterval;
			this.offlineInterval=offlineInterval;
			sessions=new LinkedHashMap(); 
		}

		public String getCCID(){
			return ccid;
		}
		public long getOnlineInterval(){
			return onlineInterval;
		}
		public void setOnlineInterval(long interval){
			this.onlineInterval=interval;
		}
		public long getOfflineInterval(){
			return offlineInterval;
		}
		public void setOfflineInterval(long interval){
			this.offlineInterval=interval;
		}
		public void addSessionInfo(SessionInfo session){
			// Sessions are keyed by the pair of ID and connection name. Adding a second session
			// with the same pair replaces the first but keeps the first one's position in
			// iteration order.
			sessions.put(sessionKey(session.getID(),session.getConnectionName()),session);
		}
		/**
		 * Arrays.asList gives a list whose equals and hashCode depend on its elements, so two keys
		 * built separately from the same ID and connection name find the same entry; null elements
		 * are allowed.
		 */
		private Object sessionKey(String sessionID, String connectionName){
			return Arrays.asList(new Object[]{sessionID,connectionName});
		}
		public void removeSessionInfo(String sessionID, String connectionName){
			sessions.remove(sessionKey(sessionID,connectionName));
		}
		/**
		 * Iterates over a snapshot array, so removing map entries inside the loop does not disturb
		 * the iteration.
		 */
		public void removeSessionInfosFromID(String sessionID){
			SessionInfo[] ss=getAllSessionInfos();
			if(ss!=null){
				for(int i=0;i<ss.length;i++){
					if(ss[i].getID().equals(sessionID))
						removeSessionInfo(sessionID,ss[i].getConnectionName());
				}
			}
		}
		/**
		 * Same snapshot approach as removeSessionInfosFromID, removing each session on the given
		 * connection whatever its ID.
		 */
		public void removeSessionInfosFromConnection(String connectionName){
			SessionInfo[] ss=getAllSessionInfos();
			if(ss!=null){
				for(int i=0;i<ss.length;i++){
					if(ss[i].getConnectionName().equals(connectionName))
						removeSessionInfo(ss[i].getID(),connectionName);
				}
			}
		}
		
		public SessionInfo getSessionInfo(String sessionID, String connectionName){
			return (SessionInfo)sessions.get(sessionKey(sessionID,connectionName));
		}
		/**
		 * Linear scan that can return several sessions, since one ID may be paired with several
		 * connection names; no match gives an empty array.
		 */
		public SessionInfo[] getSessionInfosFromID(String sessionID){
			SessionInfo[] ss=getAllSessionInfos();
			LinkedList list=new LinkedList();
			int index=0;
			if(ss!=null){
				for(int i=0;i<ss.length;i++){
					if(ss[i].getID().equals(sessionID))
						list.add(ss[i]);
				}
			}
			SessionInfo[] sis=new SessionInfo[list.size()];
			return (SessionInfo[])list.toArray(sis);
		}
		public SessionInfo[] getSessionInfosFromConnection(String connectionName){
			SessionInfo[] ss=getAllSessionInfos();
			LinkedList list=new LinkedList();
			int index=0;
			if(ss!=null){
				for(int i=0;i<ss.length;i++){
					if(ss[i].getConnectionName().equals(connectionName))
						list.add(ss[i]);
				}
			}
			SessionInfo[] sis=new SessionInfo[list.size()];
			return (SessionInfo[])list.toArray(sis);
		}
		
		public int getSessionInfoCount(){
			return sessions.size();
		}
		public SessionInfo[] getAllSessionInfos(){
			SessionInfo[] ss=new SessionInfo[getSessionInfoCount()];
			return (SessionInfo[])sessions.values().toArray(ss);
		}
		public boolean isExistsSession(String sessionID, String connectionName){
			return sessions.get(sessionKey(sessionID,connectionName))!=null;
		}
		/**
		 * Matches by ID alone across every connection, unlike the two-argument form, which is a
		 * direct map lookup.
		 */
		public boolean isExistsSession(String sessionID){
			SessionInfo[] ss=getAllSessionInfos();
			for(int i=0;i<ss.length;i++){
				if(ss[i].getID().equals(sessionID))
					return true;
			}
			return false;
		}
		/**
		 * True if any stored session ID equals any of the given IDs; an empty array or no sessions
		 * gives false.
		 */
		public boolean isExistsSession(String[] sessionIDs){
			SessionInfo[] ss=getAllSessionInfos();
			for(int i=0;i<ss.length;i++){
				String sessionId=ss[i].getID();
				for(int j=0;j<sessionIDs.length;j++){
					if(sessionId.equals(sessionIDs[j]))
						return true;
				}
			}
			return false;
		}
		public boolean isExistsConnection(String connectionName){
			SessionInfo[] ss=getAllSessionInfos();
			for(int i=0;i<ss.length;i++){
					if(ss[i].getConnectionName().equals(connectionName))
						return true;
			}
			return false;
		}
		/** True if any session uses one of the given connection names.
		  */
		public boolean isExistsConnection(String[] connectionNames){
			// Used by EnterprizeInfo.getUnderStoreServerInfos with that server's Tomcat names.
			SessionInfo[] ss=getAllSessionInfos();
			for(int i=0;i<ss.length;i++){
				String connectionName=ss[i].getConnectionName();
				for(int j=0;j<connectionNames.length;j++){
					if(connectionName.equals(connectionNames[j]))
						return true;
				}
			}
			return false;
		}
		/** Enterprise servers owning a Tomcat that one of this server's sessions connects to.
		*/
		public EnterprizeInfo[] getOverEnterprizeInfos(){
			// Mirror of getUnderStoreServerInfos: gathers this server's connection names and keeps
			// each enterprise server owning a Tomcat of one of those names. Example: sessions on
			// t2 and t5, with A owning t1 and t2 and B owning t3, gives just A.
			SessionInfo[] ss=getAllSessionInfos();
			String[] conns=new String[ss.length];
			for(int i=0;i<ss.length;i++){
				conns[i]=ss[i].getConnectionName();
			}
			EnterprizeInfo[] ents=getAllEnterprizeInfos();
			LinkedList list=new LinkedList();
			int index=0;
			if(ents!=null){
				for(int i=0;i<ents.length;i++){
					if(ents[i].isExistsTomcat(conns))
						list.add(ents[i]);
				}
			}
			EnterprizeInfo[] overEnts=new EnterprizeInfo[list.size()];
			return (EnterprizeInfo[])list.toArray(overEnts);

		}
		/**
		 * Compares enterprise server names with the given name; no sessions means no over servers
		 * and false.
		 */
		public boolean isExistsOverEnterprize(String nodeName){
			EnterprizeInfo[] ents=getOverEnterprizeInfos();
			for(int i=0;i<ents.length;i++){
				if(ents[i].getName().equals(nodeName))
					return true;
			}
			return false;
		}

		public String toString() {
		StringBuffer sb = new StringBuffer(100);
		Object[] args=new Object[3];
			args[0]=getCCID();
			// Converted to strings first for the same reason as in TomcatInfo.toString, so
			// intervals print without grouping.
			args[1]=Long.toString(getOnlineInterval());
			args[2]=Long.toString(getOfflineInterval());
		sb.append(MessageFormat.format("  <WinServer ccid=\"{0}\" OnlineInterval=\"{1}\" OfflineInterval=\"{2}\">\n",args));
		return sb.toString();
		}
	
	}
		/**
		 * Keyed by ccid; a second store server with the same ccid replaces the first.
		 */
		public void addStoreServerInfo(StoreServerInfo storeSvr) {
			storeSvrs.put(storeSvr.getCCID(),storeSvr);
		}
		public void removeStoreServerInfo(String ccid) {
			storeSvrs.remove(ccid);
		}
		public StoreServerInfo getStoreServerInfo(String ccid) {
			return (StoreServerInfo)storeSvrs.get(ccid);
		}
		public int getStoreServerInfoCount(){
			return storeSvrs.size();
		}
		public StoreServerInfo[] getAllStoreServerInfos(){
			StoreServerInfo[] stores=new StoreServerInfo[getStoreServerInfoCount()];
			return (StoreServerInfo[])storeSvrs.values().toArray(stores);
		}
		
		public boolean isExistsStoreServer(String ccid){
			return storeSvrs.get(ccid)!=null;
		}

		public boolean isExistsStoreServer(String[] ccids){
			for(int i=0;i<ccids.length;i++){
				if(isExistsStoreServer(ccids[i]))
					return true;
			}
			return false;
		}
		
		protected StoreServerInfo createStoreServerInfo(Attributes attributes)
			throws SAXException,java.lang.NumberFormatException {
			String ccid=attributes.getValue("ccid");
			// Both interval attributes are required in practice: a missing or non-numeric value
			// throws NumberFormatException.
			long onlineInterval=Long.parseLong(attributes.getValue("OnlineInterval"));
			long offlineInterval=Long.parseLong(attributes.getValue("OfflineInterval"));
			
			return createStoreServerInfo(ccid,onlineInterval,offlineInterval);
		}
		

		/**
		 * Overridable factory used by the attribute overload; builds an inner instance tied to
		 * this table.
		 */
		public StoreServerInfo createStoreServerInfo(
									String ccid,
									long onlineInterval,
									long offlineInterval) {
			return new StoreServerInfo(ccid,onlineInterval,offlineInterval);
		}

	
	/** Session
	  */
	public static class SessionInfo {

		private String id;
		private String connection;
		private long connectTimeout;
		private int connectRetry;
		private long sendTimeout;
		private long recvTimeout;
		private int sessionNumber;
		private boolean primary;

		protected SessionInfo(){
			connection=null;
			id=null;
			recvTimeout=0L;
			sendTimeout=0L;
			connectTimeout=0L;
			sessionNumber=0;
			connectRetry=0;
			// The default constructor marks a session primary, while parsing a Session element
			// without a Primary attribute yields false.
			primary=true;
		}
		
		protected SessionInfo(
								String id, 
								String connection, 
								long  connectTimeout,
								int connectRetry,
								long sendTimeout,
								long recvTimeout,
								int sessionNumber,
								boolean primary ){
			this.id=id;
			this.connection=connection;
			this.connectTimeout=connectTimeout;
			this.connectRetry=connectRetry;
			this.sendTimeout=sendTimeout;
			this.recvTimeout=recvTimeout;
			this.sessionNumber=sessionNumber;
			this.primary=primary;
		}
		public String getID(){
			return id;
		}
		public void setID(String id){
			this.id=id;
		}
		public String getConnectionName(){
			return connection;
		}
		public long getConnectionTimeout(){
			return connectTimeout;
		}
		public void setConnectionTimeout(long timeout){
			this.connectTimeout=timeout;
		}
		public int getConnectRetry(){
			return connectRetry;
		}
		public void setConnectRetry(int retry){
			this.connectRetry=retry;
		}
		public long getSendTimeout(){
			return sendTimeout;
		}
		public void setSendTimeout(long timeout){
			this.sendTimeout=timeout;
		}
		public long getReceiveTimeout(){
			return recvTimeout;
		}
		public void setReceiveTimeout(long timeout){
			this.recvTimeout=timeout;
		}
		public int getSessionNumber(){
			return sessionNumber;
		}
		public void setSessionNumber(int number){
			this.sessionNumber=number;
		}
		public boolean isPrimary(){
			return primary;
		}
		/**
		 * Boolean.valueOf gives true only for "true" in any letter case; any other text, or null,
		 * gives false.
		 */
		public void setPrimary(String primary){
			this.primary=Boolean.valueOf(primary).booleanValue();
		}
		public void setPrimary(boolean primary){
			this.primary=primary;
		}
		public String toString() {
		StringBuffer sb = new StringBuffer(200);
		Object[] args=new Object[8];
			args[0]=getID();
			args[1]=getConnectionName();
			args[2]=Long.toString( getConnectionTimeout() );
			args[3]=Integer.toString( getConnectRetry() );
			args[4]=Long.toString( getSendTimeout());
			args[5]=Long.toString( getReceiveTimeout());
			args[6]=Integer.toString(getSessionNumber());
			args[7]=Boolean.toString(isPrimary());
		// Primary prints as true or false, which the parser reads back through Boolean.valueOf.
		sb.append(MessageFormat.format("    <Session ID=\"{0}\" Connection=\"{1}\" ConnectTimeout=\"{2}\" ConnectRetry=\"{3}\" SendTimeout=\"{4}\" RecvTimeout=\"{5}\" SessionNumber=\"{6}\" Primary=\"{7}\"/>\n",args));
		return sb.toString();
		}
	}

	protected SessionInfo createSessionInfo(Attributes attributes)
		throws SAXException, java.lang.NumberFormatException {
		String id=attributes.getValue("ID");
		String connection=attributes.getValue("Connection");
		// Each numeric attribute is parsed in turn, and the first missing or malformed one throws
		// NumberFormatException out of the handler.
		long connectTimeout=Long.parseLong(attributes.getValue("ConnectTimeout"));
		int connectRetry=Integer.parseInt(attributes.getValue("ConnectRetry"));
		long sendTimeout=Long.parseLong(attributes.getValue("SendTimeout"));
		long recvTimeout=Long.parseLong(attributes.getValue("RecvTimeout"));
		int sessionNumber=Integer.parseInt(attributes.getValue("SessionNumber"));
		boolean primary=Boolean.valueOf(attributes.getValue("Primary")).booleanValue();

		return createSessionInfo(id,connection,connectTimeout,connectRetry,sendTimeout,recvTimeout,sessionNumber,primary);
	}

	/**
	 * Overridable factory behind the attribute overload above.
	 */
	public SessionInfo createSessionInfo(
								String id,
								String connection,
								long connectTimeout,
								int connectRetry,
								long sendTimeout,
								long recvTimeout,
								int sessionNumber,
								boolean primary) {
		return new SessionInfo(id,connection,connectTimeout,connectRetry,sendTimeout,recvTimeout,sessionNumber,primary);
	}


		/**
		 * Called from the constructor, so an override runs before any field initialisers of a
		 * subclass have been applied.
		 */
		protected ServerTableHandler getInstance(){
			return new ServerTableHandler();
		}
		/**
		 * Inner class, so it adds finished entries straight into the enclosing table's maps
		 * through addEnterprizeInfo and addStoreServerInfo.
		 */
		protected class ServerTableHandler extends DefaultHandler	{
			/**
			 * The enterprise and store servers whose start tag has been seen but not their end
			 * tag; Tomcat and session are cleared as soon as they are attached.
			 */
			private EnterprizeInfo currentEntSvr;
			private TomcatInfo currentTomcat;
			private StoreServerInfo currentStoreSvr;
			private SessionInfo currentSession;
			/**
			 * True until the first element arrives, which must be the root check.
			 */
			private boolean startElem;
			/**
			 * setBytes calls this before every parse, so state left by an earlier parse that was
			 * aborted cannot leak into the next one.
			 */
			protected void initNew() {
				currentEntSvr=null;
				currentTomcat=null;
				currentStoreSvr=null;
				currentSession=null;
				startElem=true;
			}
			/**
			 * Called by setBytes only after a parse returns without an exception; it does nothing
			 * here.
			 */
			protected void cleanUp() {
			}
			public void startElement(
				String uri,
				String localName,
				String qName,
				Attributes attributes)
				throws SAXException {
				// The first element of the document must be ServerTable, otherwise parsing stops
				// with a SAXException.
				if (startElem) {
					if (!qName.equals("ServerTable")) { //$NON-NLS-1$
						throw new SAXException("\u958b\u59cb\u8981\u7d20\u304cServerTable\u3067\u306f\u306a\u3044");
					}
					startElem = false;
				}			
				if (qName.equals("Enterprize")) { //$NON-NLS-1$
					// Rejects an Enterprize that starts while another is still open.
					if (currentEntSvr != null||currentTomcat!=null ) {
						throw new SAXException("Enterprize \u30b7\u30fc\u30b1\u30f3\u30b9\u30a8\u30e9\u30fc");
					}
					try {
						// The new server is only registered in the table at its end tag, so an
						// aborted parse leaves it out.
						currentEntSvr = createEnterprizeInfo(attributes);
						if (currentEntSvr == null) {
							throw new SAXException("EnterprizeInfo \u4f5c\u6210\u30a8\u30e9\u30fc(null)");
						}
					} catch (SAXException e) {
						throw e;
					}
				} else if (qName.equals("Tomcat")) { //$NON-NLS-1$
					// A Tomcat is only accepted inside an open Enterprize.
					if (currentEntSvr == null||currentTomcat!=null) {
						throw new SAXException("Tomcat \u30b7\u30fc\u30b1\u30f3\u30b9\u30a8\u30e9\u30fc");
					}
					try {
						currentTomcat = createTomcatInfo(attributes);
						if (currentTomcat == null) {
							throw new SAXException("TomcatInfo \u4f5c\u6210\u30a8\u30e9\u30fc(null)");
						}
						// A Tomcat is attached at its start tag and currentTomcat is cleared at
						// once, as it has no child elements to wait for.
						currentEntSvr.addTomcatInfo(currentTomcat);
						currentTomcat=null;
					} catch (SAXException e) {
						throw e;
					}

				} else if (qName.equals("WinServer")) { //$NON-NLS-1$
					// Rejects a WinServer that starts while another is still open.
					if (currentStoreSvr!=null||currentSession != null) {
						throw new SAXException("WinServer \u30b7\u30fc\u30b1\u30f3\u30b9\u30a8\u30e9\u30fc");
					}
					try {
						currentStoreSvr = createStoreServerInfo(attributes);
						if (currentStoreSvr == null) {
							throw new SAXException("StoreServerInfo \u4f5c\u6210\u30a8\u30e9\u30fc(null)");
						}
					} catch (SAXException e) {
						throw e;
					}
				} else if (qName.equals("Session")) { //$NON-NLS-1$
					if ( currentStoreSvr == null||currentSession != null) {
						throw new SAXException("Session \u30b7\u30fc\u30b1\u30f3\u30b9\u30a8\u30e9\u30fc");
					}
					try {
						currentSession = createSessionInfo(attributes);
						if (currentSession == null) {
							throw new SAXException("SessionInfo \u4f5c\u6210\u30a8\u30e9\u30fc(null)");
						}
						// Sessions are attached at their start tag, the same way Tomcats are.
						currentStoreSvr.addSessionInfo(currentSession);
						currentSession=null;
					} catch (SAXException e) {
						throw e;
					}
				}else{
					// Any other element, including ServerTable itself, passes to DefaultHandler,
					// which ignores it.
					super.startElement(uri,localName,qName,attributes);
				}
			}

			public void endElement(String uri, String localName, String qName)
				throws SAXException {
				// Reaching an Enterprize end tag without an open Enterprize is a sequence error;
				// otherwise the completed server, with all its Tomcats, goes into the table.
				if (qName.equals("Enterprize")) { 
					if (currentEntSvr == null) {
						throw new SAXException("Enterprize\u7d42\u4e86 \u30b7\u30fc\u30b1\u30f3\u30b9\u30a8\u30e9\u30fc");
					}
					addEnterprizeInfo(currentEntSvr);
					currentEntSvr = null;
				} else if (qName.equals("WinServer")) { 
					if (currentStoreSvr == null) {
						throw new SAXException("WinServer\u7d42\u4e86 \u30b7\u30fc\u30b1\u30f3\u30b9\u30a8\u30e9\u30fc");
					}
					addStoreServerInfo(currentStoreSvr);
					currentStoreSvr = null;
				}else{
					// End tags of ServerTable, Tomcat and Session need no action because those
					// elements were fully handled at their start.
					super.endElement(uri,localName,qName);
				}
			 }
			
			/**
			 * Turns each recoverable parse or validation error into a thrown exception carrying
			 * the line and column, so any invalid document aborts the parse.
			 */
			public void error(SAXParseException ex)	throws SAXException {
				StringBuffer sb = new StringBuffer(200);
				sb.append("[error ");
				sb.append(Integer.toString(ex.getLineNumber()));
				sb.append(":");
				sb.append(Integer.toString(ex.getColumnNumber()));
				sb.append("] ");
				sb.append(ex.getMessage());
				throw new SAXException(sb.toString());
			}
		 
		}
		
		/** Reads the server table file named by "ServerTable" in the context. */
		public void setDefaultServerTable(AppContext env) throws SAXException{
			// The context value for "ServerTable" must be a String file name; a missing entry
			// reaches setParameterFile as null.
			setParameterFile((String)env.lookup("ServerTable"));
		}
		
		/** Reads the server table from the given file. */
		public void setParameterFile(String fileName) throws SAXException {
			// A null name is rejected with IllegalArgumentException before any file access.
			if(fileName==null)
				throw new java.lang.IllegalArgumentException("ServerTable not define");
			FileInputStream sm;
			try {
				// An open failure is rethrown as IllegalArgumentException with the IOException as
				// its cause.
				sm = new FileInputStream(fileName);
			} catch (IOException ex) {
				IllegalArgumentException e=new IllegalArgumentException(ex.getMessage());
				e.initCause(ex);
				throw e;
			}
			try {
				setStream(sm);
			} finally {
				try {
					// The file is closed whether parsing succeeds or throws, and an error on close
					// is ignored.
					sm.close();
				} catch (IOException ex) {
					// a failed close leaves the parsed table intact
				}
			}
		}
	
		/**
		 * Per-instance read buffer, reused by every setStream call.
		 */
		byte[] ipBuff = new byte[BUFF_SIZE];
		/** XML Parameter
		  */
		public void setStream(InputStream txStream) throws SAXException{
			try {
				ByteArrayOutputStream ba = new ByteArrayOutputStream();
				int len = 0;
				// Reads to end of stream; read returns -1 there, and never 0 while the buffer has
				// a nonzero length.
				while ((len = txStream.read(ipBuff)) > 0) {
					ba.write(ipBuff,0,len);
				}	
				// The whole input is in memory before parsing starts; setStream does not close the
				// stream, so the caller owns it.
				setBytes(ba.toByteArray());
	
			} catch (IOException ex) {
				IllegalArgumentException e=new IllegalArgumentException(ex.getMessage());
				e.initCause(ex);
				throw e;
			}			
		}
		/** Parses the XML parameter bytes into this table.
		  */
		public final void setBytes(byte[] bytes) throws SAXException	{
			try {
				// The maps are not cleared here, so entries from earlier parses remain and entries
				// with the same name or ccid are replaced.
				txData=bytes;
				strData=null;
					// Handlers are reset and installed on the shared reader before each parse.
					handler.initNew();
					reader.setContentHandler(handler);
					reader.setErrorHandler(handler);
					// SAXExceptions from the handler propagate to the caller, and an IOException
					// is wrapped as IllegalArgumentException below.
					reader.parse(new InputSource(new ByteArrayInputStream(txData)));
				handler.cleanUp();
			} catch (IOException ex) {
				IllegalArgumentException e = new IllegalArgumentException(
						ex.getMessage());
				e.initCause(ex);
				throw e;
			}
		}
		
		/**
		 * Writes enterprise servers first, then store servers, each in insertion order, using the
		 * same element and attribute names the handler parses.
		 */
		public String toString() {
		StringBuffer sb = new StringBuffer(BUFF_SIZE);
			sb.append("<ServerTable>\n");
		EnterprizeInfo[] ents=getAllEnterprizeInfos();
			for(int i=0;i<ents.length;i++){
				sb.append(ents[i].toString());
				// Tomcats follow their enterprise server's opening tag, and the closing tag is
				// added here because EnterprizeInfo.toString writes only the opening one.
				TomcatInfo[] toms=ents[i].getAllTomcatInfos();
				for(int j=0;j<toms.length;j++){
					sb.append(toms[j].toString());
				}
				// Closing tags are written here because the child toString methods produce only
				// opening tags or self-closing lines.
				sb.append("  </Enterprize>\n");
			}
			StoreServerInfo[] stores=getAllStoreServerInfos();
			for(int i=0;i<stores.length;i++){
				sb.append(stores[i].toString());
				SessionInfo[] ss=stores[i].getAllSessionInfos();
				for(int j=0;j<ss.length;j++){
					sb.append(ss[j].toString());
				}
				sb.append("  </WinServer>\n");
			}
			sb.append("</ServerTable>\n");
		return sb.toString();
		}

}
