/*
 * Keeps a property map for each POS session, keyed by application ID, corporate ID, store ID and
 * terminal ID. get builds a Session key from those four values, then finds or creates the matching
 * HashMap under a lock and attaches it to the Session. Separate Session objects with the same four
 * values therefore share one map. remove drops the map from the holder, but Sessions already
 * returned keep their reference to it.
 */
package ncr.realgate.servlet;

import java.util.HashMap;
import java.util.Map;

/**
 * Middleware, SessionHolder<br>
 * POSセッションを管理します。
 * アプリケーションID・会社・店舗・端末が同一のセッションは<br>
 * 同一MAPオブジェクトを共有して使用できます。
 */
public class POSSessionHolder
{
	public static class Session
	{
		/**
		 * The map is left unset here; the holder attaches it exactly once through setMap.
		 */
		Session(String initAppID,long initCorpID,int initStoreID,int initTermID) {
			assert initAppID != null;
			this.appID = initAppID;
			this.corpID = initCorpID;
			this.storeID = initStoreID;
			this.termID = initTermID;
			assert this.map == null;
		}
		public String getAppID() { return(appID); }
		public long getCorporateID() { return(corpID); }
		public int getStoreID()  { return(storeID); }
		public int getTerminalID( ) { return(termID); }
		public String toString()
		{
			StringBuffer sb = new StringBuffer(this.appID);
			sb.append(',').append(this.corpID).append(',').append(this.storeID);
			sb.append(',').append(this.termID);
			return(sb.toString());
		}
		public int hashCode()
		{
			int x = appID.hashCode();
			// termID and the shifted storeID combine as int values, while corpID << 16 makes the
			// expression long; the int cast keeps the low 32 bits, so only the low 16 bits of
			// corpID affect the hash. For example, termID 3 and storeID 2 give 3 ^ 131072 =
			// 131075, which is then XORed with the appID hash.
			x = (int)(x^(termID ^ (storeID << 16) ^ (corpID << 16)));
			return(x);
		}
		public boolean equals(Object o) {
			if(o == this) return(true);
			if(o instanceof Session)
			{
				Session opponent = (Session)o;
				// All four fields are compared, so keys that hashCode places together are still
				// told apart here.
				return(this.appID.equals(opponent.appID)		&&
					   this.corpID == opponent.corpID				&&
					   this.storeID == opponent.storeID			&&
					   this.termID == opponent.termID);
			}
			return(false);
		}
		String appID;
		long corpID;
		int storeID;
		int termID;
		void setMap(Map newMap) {
			assert this.map == null;
			this.map = newMap;
		}
		public Object put(String key,Object val) {
			assert this.map != null;
			return(this.map.put(key, val));
		}
		public Object get(String key) {
			assert this.map != null;
			return(this.map.get(key));
		}
		public int getInt(String key) {
			assert this.map != null;
			Object o = this.map.get(key);
			// A missing key reads as 0, and a value of another type throws with the text
			// "key=value". getLong behaves the same way but requires a Long, so a stored Integer
			// cannot be read through getLong.
			if(o == null) return(0);
			if(o instanceof Integer)
				return(((Integer)o).intValue());
			throw new ClassCastException(key + "=" + o);
		}
		public long getLong(String key) {
			assert this.map != null;
			Object o = this.map.get(key);
			if(o == null) return(0);
			if(o instanceof Long)
				return(((Long)o).longValue());
			throw new ClassCastException(key + "=" + o);
		}
		Map map;
	}
	private Map map = new HashMap();
	public Session get(String appID,long corpID,int storeID,int termID)
	{
		Session sess = new Session(appID,corpID,storeID,termID);
		Map prop = null;
		// Locking the holder's map makes find-or-create atomic, so concurrent callers with equal
		// keys receive the same inner map.
		synchronized(this.map) {
			prop = (Map)this.map.get(sess);
			if(prop == null) {
				prop = new HashMap();
				this.map.put(sess,prop);
			}
		}
		sess.setMap(prop);
		return(sess);
	}
	public void remove(Session sess)
	{
		assert sess != null;
		synchronized(this.map) {
			this.map.remove(sess);
		}
	}
	public void remove(String appID,long corpID,int storeID,int termID)
	{
		assert appID != null;
		Session sess = new Session(appID,corpID,storeID,termID);
		// A new key with the same four values equals the stored one, so it finds and removes the
		// entry.
		POSSessionHolder.this.remove(sess);
	}

}
