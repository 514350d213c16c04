/*
 * Loads the GQ range rows sorted by CCID and range minimum, and finds the row whose range contains
 * a given value for a CCID. The table's item class must be RealGqItem, set through
 * setItemClassName, because createInfoItem casts to it.
 */
package ncr.realgate.platform.sinfo;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;

import ncr.realgate.platform.AppContext;
import ncr.realgate.platform.StoreInfo;

/**
 * 后苞格定义テーブル項目のためのクラスです。
 */
public class RealGqTable extends InfoTableBase {

	/**
	 * インスタンスを取得する
	 */
	public static RealGqTable getInstance(StoreInfo si) {
		return (RealGqTable) si.table(RealGqTable.class);
	}

	/**
	 * 読み込むSQLを定義します。
	 */
	protected String getSql() {
		return "Select DISTINCT CCID, GQMINVALUE, GQMAXVALUE from PRM_IRT_REALGQ  order by CCID ASC, GQMINVALUE ASC";
	}
	/** 
	 * ResultSetの内容をItemインスタンスに転記します。
	 * @param env このメソッド中では使用しないが拡張のためapiに含みます。
	 * @param rs SQL実行結果のインスタンス。このメソッドから呼び出し後に閉じられます
	 * @param item Itemインスタンス
	 */
	protected void createInfoItem(AppContext env, ResultSet rs, InfoItemBase item) throws SQLException {
		// Every row gets corporation and store -1, the same values the lookups below pass.
		item.setCorporateID(-1);
		item.setStoreID(-1);
		RealGqItem i = (RealGqItem)item;
		String k1 = rs.getString(1); i.setCcid(k1);
		int k2 = rs.getInt(2); i.setGqminValue(k2);
		int k3 = rs.getInt(3); i.setGqmaxValue(k3);
		// Sub-keys are [CCID, minimum], the order that getSql sorts by.
		item.setSubKeys(new Object[] {i.getCcid(),
									new Integer(i.getGqminValue())
										});
	}
	/*----------------------------------------------------------------------*/
	/**
	 * CCIDとGQ値が範囲内に入る項目を取得する
	 */
	public RealGqItem getRealGqItem(String ccid, int gq) {
		RealGqItem gqi = (RealGqItem)findBy(-1, -1, new Object[] {
			ccid,
			new Integer(gq)
		}, null);
        //未登録区分の場合
        if (gqi == null) {
            // When no range matches for the given CCID, the same value is looked up again under
            // the fixed CCID "DFFF".
            gqi = (RealGqItem)findBy(-1, -1, new Object[] {
            "DFFF",
            new Integer(gq)
         }, null);
        }
		return gqi;
	}
	/**
	 * 主キーによる反復子を獲得する
	 */
	public Iterator iterator(String ccid, int gq) {
		// Starts at the row whose range contains gq, or at the insertion point when none does.
		return iterator(-1, -1, new Object[] {
			ccid,
			new Integer(gq)
		}, null);
	}
}
