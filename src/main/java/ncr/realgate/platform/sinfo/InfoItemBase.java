package ncr.realgate.platform.sinfo;

import java.io.Serializable;

import ncr.realgate.platform.StoreInfo;

/**
 * StoreInfoのテーブル項目の基底クラス。
 * 実装具象項目は、このクラスから派生し、
 * 必要なフィールドを定義する。
 * 
 * @see ncr.realgate.platform.StoreInfo
 */
public class InfoItemBase implements StoreInfo.InfoItem, Serializable, Comparable {
	/** 企業ＩＤ */
	protected long corpID;
	/** 店ＩＤ */
	protected int storeID;
	/** 企業店ＩＤ以外のキー項目 */
	protected Object[] keyItems;

	/*----------------------------------------------------------------------*/
	/** コンストラクタ */
	public InfoItemBase() {}
	/** コンストラクタ */
	InfoItemBase(long initCorpID, int initStoreID, Object subKey) {
		corpID = initCorpID;
		storeID = initStoreID;
		keyItems = new Object[] {subKey};
	}
	/** コンストラクタ　*/
	InfoItemBase(long initCorpID, int initStoreID, Object[] subKeys) {
		corpID = initCorpID;
		storeID = initStoreID;
		// The caller's array is kept as is, not copied, so later changes to it change this item's
		// key and its place in a sorted table.
		keyItems = subKeys;
	}

	/** 企業ＩＤを設定する */
	public void setCorporateID(long newID) {
		corpID = newID;
	}
	/** 店ＩＤを設定する */
	public void setStoreID(int newID) {
		storeID = newID;
	}
	/** 企業IDを取得する */
	public long getCorporateID() {
		return corpID;
	}
	/** 店IDを取得する */
	public int getStoreID() {
		return storeID;
	}

	/** 全社共通の項目であれば
	 * true を返す。
	 **/
	public boolean isInterCorporation() {
		return corpID == StoreInfo.COMMON_CORPID;
	}

	/** 店間共通の項目かどうか。
	 *
	 */
	public boolean isInterStore() {
		return storeID == StoreInfo.COMMON_STOREID;
	}
	
	/**
	 * キー項目一覧を設定する。
	 * 企業・店項目を除くキー項目の一覧を設定する。
	 * 設定する一覧の順序で比較が行われる。
	 * @param initSubKeys 比較に使用されるキー項目の一覧。
	 */
	public void setSubKeys(Object[] initSubKeys) {
		keyItems = initSubKeys;
	}
	/**
	 * キー項目を指定して中身を取得する
	 * @param index 比較優先順位の順序。最優先のキー項目は0。
	 */
	public Object getSubKey(int index) {
		assert keyItems != null;
		return keyItems[index];
	}
	/*----------------------------------------------------------------------*/
	/**
	 * 二つのオブジェクトをキー項目(企業・店項目含み)で比較する。
	 * <p>項目が{@link Comparable}を実装しない場合は
	 * {@link #compareKey(Object,Object)}をオーバライドしてください。
	 * @exception NullPointerException keyItemsにオブジェクトが設定されていない場合他
	 * @exception ClassCastException 比較対象のオブジェクトが{@link InfoItemBase}ではない
	 * ClassCastExceptionが発生する恐れがあります。
	 * @see #compareKey(Object, Object)
	 */
	public int compareTo(Object o) {
		assert keyItems != null;
		if (o == null) return 1;
		if (o == this) return 0;
		int comp;
		InfoItemBase ib = (InfoItemBase)o;
		// check corpid,storeid
		if (corpID < ib.corpID) return -1;
		if (corpID> ib.corpID) return 1;
		comp = storeID - ib.storeID;
		if (comp != 0) return comp;
		// check keyitems[0...]
		int n = keyItems.length;
		if (n > ib.keyItems.length) n = ib.keyItems.length;
		for (int i = 0; i < n; i++) {
			// java.lang.Comparable
			if (keyItems[i] instanceof Comparable ) {
				comp = ((Comparable) keyItems[i]).compareTo(ib.keyItems[i]);
			} else {
				// With the default compareKey, a non-Comparable key always counts as equal and has
				// no effect on the order.
				comp = compareKey(keyItems[i], ib.keyItems[i]);
			}
			if (comp != 0 ) return comp;
		}
		return 0;
	}
	/**
	 * キー項目を比較する。
	 * この実装は、キー項目が
	 * {@link Comparable}を実装しない場合に
	 * 比較対象のオブジェクトを引数としてポリモルフィズムで呼び出されます。
	 * サブクラスは項目に応じて任意に実装を行う。
	 * @return 比較結果を返します。 {@link #compareTo(Object)} 参照
	 */
	protected int compareKey(Object o1, Object o2) {
		return 0;
	}
	/** 
	 * 等価比較をオーバライドする。
	 * 企業店、その他のキー項目で比較する
	 * @exception NullPointerException キー項目が設定されていない場合(keyItems)
	 */
	public boolean equals(Object obj) {
		assert keyItems != null;
		if (obj == this) return true;
		if (obj == null) return false;
		// check class type.
		if (obj.getClass() != this.getClass()) return false;
		InfoItemBase oponent = (InfoItemBase)obj;
		if (oponent.corpID != corpID) return false;
		if (oponent.storeID != storeID) return false;
		int n = keyItems.length;
		for (int i=0; i < n; i++) {
			if( ! keyItems[i].equals(oponent.keyItems[i])) return false;
		}
		return true;
	}
	/**
	 * ハッシュ値を返すようにオーバライドする。
	 * 企業、店、キー項目からハッシュ値を求めます。
	 * @exception NullPointerException キー項目が設定されていない場合(keyItems)
	 */
	public int hashCode() {
		assert keyItems != null;
		// Only the low 32 bits of corpID are used. For example, corpID 5 and storeID 2 give 5 ^
		// 65536 = 65541. Key hashes are XORed, so their order does not change the result.
		int hash = ((int)corpID) ^ (storeID<<15);
		int n = keyItems.length;
		for (int i=0; i < n; i++) {
			hash ^= keyItems[i].hashCode();
		}
		return hash;
	}
}
