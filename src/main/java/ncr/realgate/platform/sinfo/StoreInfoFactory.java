/*
 * Builds a StoreInfo object from configuration found in one of four places: system properties
 * keyed by an application name, a Java Preferences node tree, an XML parameter file, or the
 * addresses of a JNDI Reference. The properties, file and Reference routes all feed getInstance,
 * which takes an Enumeration, an Entry adapter that turns each element into a key and value, and
 * three patterns that pick out the root class key and the per-table class and item-class keys. The
 * Preferences route reads its own node layout. All routes instantiate classes by name through
 * reflection.
 */
package ncr.realgate.platform.sinfo;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NamingException;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import ncr.realgate.platform.StoreInfo;
import ncr.realgate.platform.TxException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class StoreInfoFactory implements ObjectFactory {
	final static String NAMESPACE_URI = "http://www.ncr.com/realgate/sinfo";
	
	/**
	 * System properties are tried only when "<appName>.storeInfo.class" is set. If that yields
	 * nothing, the Preferences tree is used. A BackingStoreException is printed and leaves info
	 * null.
	 */
	public static StoreInfo createInstance(String appName) throws TxException {
		if (appName == null) throw new NullPointerException("null for StoreInfoFactory#createInstance");
		StoreInfo info = null;
		String klass = System.getProperty(appName+".storeInfo.class");
		if (klass != null) {
			info = byProps(appName);
			if (info != null) return info;
		}
		try {
			Preferences node = getStoreInfoNode(appName);
			if (node != null) info = byPrefs(node.node("storeInfo"));
		} catch (BackingStoreException e) {
			e.printStackTrace();
		}
		assert (info != null);
		return info;
	}
	
	/**
	 * Lookup order under the user root: "<name>" if it has a "storeInfo" child; otherwise
	 * "<name>/context"; or, when "<name>" is absent, "context" if that has a "storeInfo" child.
	 * The caller reads the "storeInfo" node beneath whatever is returned, and null means no node
	 * was found.
	 */
	public static Preferences getStoreInfoNode(String name) throws BackingStoreException {
		Preferences pref = Preferences.userRoot();
		Preferences node = null;
		if (pref.nodeExists(name)) {
			node = pref.node(name);
			if (!node.nodeExists("storeInfo")) {
				if (node.nodeExists("context"))
					node = node.node("context"); 
				else 
					node = null;
			}
		} else {
			if (pref.nodeExists("context")) {
				node = pref.node("context");
				if (!node.nodeExists("storeInfo")) node = null;
			}
		}
		return node;
	}

	public static StoreInfo createInstance(File param) throws TxException {
		if (param == null) throw new NullPointerException("null for StoreInfoFactory#createInstance");
		StoreInfo info = byParam(param);
		assert (info != null);
		return info;
	}

	// ObjectFactory interfaceのメソッド
	public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable env) throws NamingException {
		// A "filePath" address takes priority. If building from that file throws TxException, the
		// method falls through and reads the Reference's other addresses instead.
		Reference ref = (Reference)obj;
		RefAddr paramDef = ref.get("filePath");
		if (paramDef != null) {
			try {
				return createInstance(new File((String)paramDef.getContent()));
			} catch (TxException e) {
			}				
		}
		// matches() must cover the whole key, so the lazy group still reaches the last ".class":
		// "a.b.class" gives the table id "a.b".
		Pattern cclass = Pattern.compile("class");
		Pattern tclass = Pattern.compile("(.+?)\\.class");
		Pattern iclass = Pattern.compile("(.+?)\\.itemClass");
		StoreInfo info = getInstance(ref.getAll(), cclass, tclass, iclass,
				new Entry() { void next(Enumeration em) {
					RefAddr addr = (RefAddr)em.nextElement();
					key = addr.getType();
					value = (String)addr.getContent();
				}
		});
		return info;
	}

	private static StoreInfo byProps(String appName) throws TxException {
		Properties prop = System.getProperties();
		// With appName "pos", the key "pos.storeInfo.store.itemClass" matches iclass and yields
		// the table id "store".
		Pattern cclass = Pattern.compile(appName+"\\.storeInfo\\.class");
		Pattern tclass = Pattern.compile(appName+"\\.storeInfo\\.(.+?)\\.class");
		Pattern iclass = Pattern.compile(appName+"\\.storeInfo\\.(.+?)\\.itemClass");
		StoreInfo info = null;
		try {
			info = getInstance(prop.propertyNames(), cclass, tclass, iclass,
					new Entry() { void next(Enumeration em) {
						key = (String)em.nextElement();
						value = System.getProperty(key, null);
					}
			});
		} catch (Exception e) {
			throw new TxException("StoreInfo作成エラー", e);
		}
		return info;
	}
	
	private static StoreInfo byPrefs(Preferences pref) throws TxException {
		String klass = pref.get("class", null);
		// A missing root "class" key is reported as null rather than as an error, so
		// createInstance returns null in that case.
		if (klass == null) return null;
		StoreInfoImpl info = create(klass);
		try {
			// Each child node is one table, named by the child, holding "class" and "itemClass"
			// keys. Any failure for a table is wrapped with that table's name.
			for (Iterator it = Arrays.asList(pref.childrenNames()).iterator();it.hasNext();) {
				String tblnm = (String)it.next();
				Preferences pr = pref.node(tblnm);
				try {
					String cls = pr.get("class", null);
					StoreInfo.InfoTable t = (StoreInfo.InfoTable)Class.forName(cls).newInstance();
					info.addTable(tblnm, t);
					t.setItemClassName(pr.get("itemClass", null));
				} catch (Exception e) {
					throw new TxException("Bad Table Config:"+tblnm, e);
				}
			}
		} catch (BackingStoreException e) {
			throw new TxException("Bad reading", e);
		}
		return info;
	}
	
	private static StoreInfo byParam(File param) throws TxException {
		SAXParserFactory fac = SAXParserFactory.newDefaultInstance();
		SAXParser sax;
		try {
			// Namespace processing must be on, because the handler compares the namespace URI and
			// local name, which are only filled in when namespaces are processed.
			fac.setFeature("http://xml.org/sax/features/namespaces", true);
			// 外部エンティティを読み込まない
			fac.setFeature("http://xml.org/sax/features/external-general-entities", false);
			fac.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			sax = null;
		} catch (Exception e) {
			throw new TxException("SAX 設定エラー", e);
		}
		try {
			sax = fac.newSAXParser();
		} catch (ParserConfigurationException e) {
			throw new TxException("SAX 作成エラー", e);
		} catch (SAXException e) {
			throw new TxException("SAX 作成エラー", e);
		}
		// The LinkedHashMap keeps parameters in file order. When a name repeats, the later value
		// replaces the earlier one.
		final Map map = new LinkedHashMap();
		try {
			sax.parse(param, new DefaultHandler() {
				StringBuffer name, value;
				StringBuffer cbuff;
				public void startElement(String uri, String lname, String qName, Attributes	atts) throws SAXException {
					if (!uri.equals(NAMESPACE_URI)) return;
					if (lname.equals("parameter")) {
						name = new StringBuffer();
						value = new StringBuffer();
					} else if (lname.equals("name")) {
						cbuff = name;
					} else if (lname.equals("value")) {
						cbuff = value;
					}
				}
				public void characters(char[] ch, int start, int length) throws SAXException {
					// The parser may deliver one text node in several chunks, so the text is
					// appended rather than assigned.
					if (cbuff != null) cbuff.append(ch, start, length);
				}
				public void endElement(String uri, String lname, String qName) throws SAXException {
					if (lname.equals("parameter")) {
						// Name and value are trimmed, so whitespace around the element text does
						// not become part of a key such as "store.class".
						map.put(name.toString().trim(), value.toString().trim());
						value = name = null;
						cbuff = null;
					} else if (lname.equals("name") || lname.equals("value")) {
						cbuff = null;
					}
				}
			});
		} catch (SAXException e) {
			throw new TxException("パラメータ("+param.getName()+")構成エラー", e);
		} catch (IOException e) {
			throw new TxException("パラメータ("+param.getName()+")処理エラー", e);
		}
		Pattern cclass = Pattern.compile("class");
		Pattern tclass = Pattern.compile("(.+?)\\.class");
		Pattern iclass = Pattern.compile("(.+?)\\.itemClass");
		StoreInfo info = null;
		try {
			// The map's entries are wrapped as an Enumeration so that getInstance can consume them
			// the same way as property names and Reference addresses.
			info = getInstance(new Enumeration() {
				Iterator i = map.entrySet().iterator();
				public boolean hasMoreElements() { return i.hasNext(); }
				public Object   nextElement() { return i.next(); }
				}, cclass, tclass, iclass, new Entry() {	void next(Enumeration em) {
				Map.Entry ent = (Map.Entry)em.nextElement();
				key = (String)ent.getKey();
				value = (String)ent.getValue();
			}});
		} catch (Exception e) {
			throw new TxException("StoreInfo作成エラー("+param.getName()+")", e);
		}
		return info;
	}

	/**
	 * A key matching cclass creates the root object; a later match replaces it. Other keys are
	 * grouped into Pairs by table id, for example "store.class"=X and "store.itemClass"=Y become
	 * one Pair{X,Y}. After the loop, a root object and a complete pair for every table are
	 * required.
	 */
	static StoreInfo getInstance(Enumeration addrs, Pattern cclass, Pattern tclass, Pattern iclass, Entry entry) 
	throws NamingException {
		StoreInfoImpl info = null;
		// プロパティからテーブルを生成// javax.naming.Reference プロパティ対応
		HashMap map = new HashMap();
		while (addrs.hasMoreElements()) {
			entry.next(addrs);
			String name = entry.getKey();
			String value = entry.getValue();
			Matcher mtc = cclass.matcher(name);
			if (mtc.matches()) {
				try {
					info = create(value);
				} catch (TxException e) {
					NamingException ex = new NamingException("class can't create by "+value);
					ex.initCause(e);
					throw ex;
				}
				// continue keeps a root class key from also being tested against the table
				// patterns.
				continue;
			}
			Matcher mt = tclass.matcher(name);
			if (mt.matches()) {
				String key = mt.group(1);
				Pair p = (Pair)map.get(key);
				if (p == null) { map.put(key, (p = new Pair()));	}
				p.table = value;
			}
			mt = iclass.matcher(name);
			if (mt.matches()) {
				String key = mt.group(1);
				Pair p = (Pair)map.get(key);
				if (p == null) { map.put(key, (p = new Pair()));	}
				p.item = value;
			}
		}
		if (info == null) throw new NamingException("no storInfo class name");
		// Tables are added in HashMap iteration order, which has no defined relation to the order
		// of the source keys.
		for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
			Map.Entry ent = (Map.Entry)it.next();
			Pair p = (Pair)ent.getValue();
			if (p.table == null || p.item == null)
				throw new NamingException((String)ent.getKey()+" contains "+p.table+"/"+p.item);
			try {
				StoreInfo.InfoTable t = (StoreInfo.InfoTable)Class.forName(p.table).newInstance();
				info.addTable((String)ent.getKey(), t);
				t.setItemClassName(p.item);
			} catch (Exception e) {
				NamingException ex = new NamingException("can't create "+ent.getKey());
				ex.initCause(e);
				throw ex;
 			}
		} 
		return info;
	}
	
	/**
	 * This is a single mutable holder reused for every element. Each call to next consumes exactly
	 * one element and overwrites key and value.
	 */
	abstract static class Entry {
		String key;
		String value;
		abstract void next(Enumeration em);
		String getKey() { return key; }
		String getValue() { return value; }
	}
	static class Pair {
		String table;
		String item;
	}

	/**
	 * The named class must be a StoreInfoImpl or a subclass with a public no-argument constructor.
	 * Any failure is wrapped in a TxException.
	 */
	private static StoreInfoImpl create(String klass) throws TxException {
		StoreInfoImpl info;
		try {
			info = (StoreInfoImpl)Class.forName(klass).newInstance();
		} catch (Exception e) {
			throw new TxException("bad configuration for "+klass, e);
		}
		return info;
	}
}
