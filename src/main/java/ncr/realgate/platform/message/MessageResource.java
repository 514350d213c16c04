/*
 * Keeps one process-wide MessageResource, preferring one bound in JNDI under java:comp/env, plus a
 * ServerTable shared by all instances through a static field. getInstance caches whichever
 * resource it finds first.
 */
package ncr.realgate.platform.message;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import ncr.realgate.platform.tx.ServerTable;

import org.xml.sax.SAXException;

/** 
	MessageResource.java
<pre>
　resourceを提供する。
</pre>
 */
public class MessageResource
{
	private static volatile MessageResource instance;
	private static ServerTable serverTable;
	private String serverTablePath;

	/**
	コンストラクタ
	*/
	public MessageResource()
	{
		// The first object constructed becomes the instance, whether built by getInstance or
		// elsewhere.
		if(instance == null) instance = this;
	}

	/**
	静的メソッド
	*/
	public static synchronized MessageResource getInstance()
	{
		if(instance != null) return instance;
		MessageResource resource = null;
		try {
			Context context = new InitialContext();
			context = (Context)context.lookup("java:comp/env");
			resource = (MessageResource)context.lookup("realgate/Messaging");
		}
		catch (NamingException e) {
			System.out.println("MessageResource not found: " + e.getMessage());
		}
		// On lookup failure the new object registers itself through the constructor.
		if(resource == null) {
			// 見つからない場合は自身がインスタンスになる
			new MessageResource();
		}
		else {
			instance = resource;
		}
		return instance;
	}
	/**
	ServerTableを取得するプロパティ
	*/
	public ServerTable getServerTable()
	{
		return serverTable;
	}
	public void setServerTable(ServerTable svt)
	{
		serverTable = svt;
	}

	/**
	ServerTable設定用のプロパティ
	*/
	public String getServerTablePath()
	{
		return serverTablePath;
	}
	public void setServerTablePath(String path)
	{
		// The table and path change only after the file parses; on SAXException both keep their
		// old values.
		ServerTable st = new ServerTable();
		try{
			st.setParameterFile(path);
			serverTable = st;
			serverTablePath = path;
		}
		catch(SAXException e ) {
			IllegalArgumentException x = new IllegalArgumentException(path + " failed");
			x.initCause(e);
			throw x;
		}
	}
}
