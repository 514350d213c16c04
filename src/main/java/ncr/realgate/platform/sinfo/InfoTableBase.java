/*
 * Holds an in-memory lookup table loaded from a database query and answers key lookups by binary
 * search. setup runs the subclass SQL from getSql and lets setupStatement bind parameters. It then
 * builds one item per row through newItem and createInfoItem, and stores the items in itemTable in
 * the order the query returned them. The valid flag is cleared while loading and set at the end,
 * so the public findBy and keyed iterator methods throw IllegalStateException until a load
 * completes. setItemClassName must be called before setup, since newItem instantiates that class
 * for every row.
 */
package ncr.realgate.platform.sinfo;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import ncr.realgate.platform.AppContext;
import ncr.realgate.platform.StoreInfo;

/**
 * 基底テーブル項目。
 * 
 * @see ncr.realgate.platform.StoreInfo
 */
public abstract class InfoTableBase implements StoreInfo.InfoTable {
	/** 
	 * true のときテーブルが設定済みです。
	 * セットアップ実行時には必ずfalseになります。
	 */
	protected boolean valid;
	/** 
	 * 項目のクラス InfoItemBaseから派生するもの
	 * である必要があります。
	 */
	Class itemClass;
	/**
	 * インデックス設定とデータの実体
	 */
	protected InfoItemBase[] itemTable;
	/**
	 * 派生クラスのInfoItemの実行時インスタンスを返す。
	 */
	protected InfoItemBase newItem() {
		// Instantiates itemClass through its no-argument constructor; the class must be an
		// InfoItemBase subtype or the cast fails.
		try {
			// InfoItemBaseに派生するクラスのインスタンスを返す。
			return (InfoItemBase)itemClass.newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		// Reached only when instantiation failed; the stack trace has been printed and the caller
		// receives null.
		return null;
	}
	/*------------------------------------------------------------------------*/
	/**
	 * テーブル検索を行う。
	 * このメソッドは{@link InfoItemBase}のサブタイプを返すがコンバートはせずに検索して返すだけです。
	 * @param corpID 企業ID。
	 * @param storeID 店ID。
	 * @param subKey 企業・店以外のキー
	 * @param conn ここでは使用されないが独自にテーブル再設定を実装する場合 のためのパラメータ。
	 * @return 指定企業店IDの設定済みインスタンスを返す。
	 */
	public StoreInfo.InfoItem findBy(long corpID, int storeID, Object subKey, Connection conn) {
		if(!valid) throw new IllegalStateException( "未初期化:"+corpID+":"+storeID+":"+subKey);
		// The probe is a plain InfoItemBase built from the keys; Arrays.binarySearch calls each
		// table element's compareTo with the probe, so a subclass compareTo such as a range check
		// decides what counts as a match.
		int idx = Arrays.binarySearch(itemTable, new InfoItemBase(corpID, storeID, subKey));
		// A negative index encodes the insertion point of an unmatched key, so null is returned.
		if(idx >= 0 && idx < itemTable.length) return itemTable[idx];
		else return null;
	}

	/**
	 * 実装用テーブルが設定済みかチェックする。
	 * テーブルから項目値を取得する実装では最初に呼び出すことで
	 * 契約違反を回避できます。
	 * @exception IllegalStateException テーブルが未設定値の場合発生する。
	 */
	protected void checkValidity() {
		if (!valid) throw new IllegalStateException();
	}
	/**
	 * 企業店・その他キーの配列を指定する検索。
	 * @param corpID 企業ID
	 * @param storeID 店ID。
	 * @param subKeys 企業店以外のキー配列。比較に使用される優先順序は配列の順序。
	 * @exception IllegalStateException テーブルが設定済みでない場合
	 */
	public StoreInfo.InfoItem findBy(long corpID, int storeID, Object[] subKeys, Connection conn) {
		if(!valid) throw new IllegalStateException( "未初期化:"+corpID+":"+storeID+":"+subKeys);
		return findBy(new InfoItemBase(corpID, storeID, subKeys));
	}

	/**
	 * 検索処理の実装。
	 * キーのみ正しく設定した InfoItemBase インスタンスで検索が行われる。
	 * 検索結果を返す。nullの場合は未検出
	 */
	protected StoreInfo.InfoItem findBy(InfoItemBase item) {
		// Needs itemTable sorted consistently with the items' compareTo, which only the query
		// order provides; this overload does not check valid.
		int idx = Arrays.binarySearch(itemTable, item);
		if(idx >= 0 && idx < itemTable.length) return itemTable[idx];
		else return null;
	}

	/**
	 * 全てのキーによる順序でテーブルを巡回するイテレータを返す。
	 */
	public Iterator iterator() {
		return Arrays.asList(itemTable).iterator();
	}
	/**
	 * 先頭キー
	 * に一致する項目より巡回するイテレータを返す。
	 * @param corpID,storeID,subKey 一致とする先頭値
	 * @param conn ここの実装では使用されない
	 */
	public Iterator iterator(long corpID, int storeID, Object subKey, Connection conn) {
		if(!valid) throw new IllegalStateException( "未初期化:"+corpID+":"+storeID+":"+subKey);
		return iterator(new InfoItemBase(corpID, storeID, subKey));
	}
	/**
	 * 派生公開用イテレータ。
	 */
	protected Iterator iterator(InfoItemBase item) {
		int idx = Arrays.binarySearch(itemTable, item);
		// binarySearch returns -(insertion point)-1 when nothing matches; e.g. -4 becomes 4 then
		// 3, so iteration starts at the first element greater than the key, or is exhausted when
		// the key sorts after every element.
		if (idx < 0) {idx = Math.abs(idx); idx--;}
		return Arrays.asList(itemTable).listIterator(idx);
	}

	/**
	 * 先頭キーに一致する項目以降を返す。
	 * 一致する項目がなければ挿入位置の項目より巡回する。
	 */
	public Iterator iterator(long corpID, int storeID, Object[] subKeys, Connection conn) {
		if(!valid) throw new IllegalStateException("未初期化:"+corpID+":"+storeID+":"+subKeys);
		int idx = Arrays.binarySearch
			(itemTable, new InfoItemBase(corpID, storeID, subKeys));
		if (idx < 0) {idx = Math.abs(idx); idx--;}
		return Arrays.asList(itemTable).listIterator(idx);
	}
	
	/*------------------------------------------------------------------------*/
	/**
	 * 設定処理を行う。
	 * このメソッドではテーブルの再設定を行います。
	 * 設定クエリーを呼び出すことによりDBからの取得後に
	 * テーブルへ格納されます。
	 */
	public void setup(AppContext env, Date newToday) throws SQLException {
		assert env != null;
		assert newToday != null;
		// テーブルの設定を行う 無効状態とすることでテーブルが変更されていることをたしかめる。
		valid = false;
		// Lookups throw from here until the load completes; if the query or any row mapping
		// throws, valid stays false and itemTable keeps its previous array.
		Connection conn = env.getConnection(); // 配置済みのコネクションを取得できる。
		// データベースから取得して メンバを設定する。
		PreparedStatement stm = conn.prepareStatement(getSql(),ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		ResultSet rs = null;
		List al = new ArrayList(100);
		try {
		// Parameters are bound inside the try so the statement is still closed when binding fails.
		setupStatement(stm, env, newToday);
		rs = stm.executeQuery();
		
			while (rs.next()) {
				//全てのインスタンスを基底クラスから生成する
				InfoItemBase item = newItem();
				createInfoItem(env, rs, item);
				al.add(item);
			}
		} finally {
			if (rs != null) rs.close();
			stm.close();
		}
		
		// アイテム配列を生成。
		itemTable = new InfoItemBase[al.size()];
		// No sort is done here, so getSql must order rows the same way the items' compareTo does
		// or binary searches return wrong results.
		al.toArray(itemTable);
		// 二分探索のため、SQLでキー順に取得されている必要がある。
		valid = true;
	}
	/**
	 * 読み込むSQLを返す。
	 */
	protected abstract String getSql();
	/**
	 * PreparedStatementにパラメータを設定する場合はオーバライドしてください。
	 */
	protected void setupStatement(PreparedStatement stm, AppContext env, Date today) throws SQLException {
	}
	/**
	 * ResultSetからinfoItemに設定する。
	 * @param env コンテキストを渡します。
	 * @param rs getSql()でSelect実行した結果。
	 * @param item 返却のInfoItemBaseインスタンス。
	 */
	protected abstract void createInfoItem(AppContext env, ResultSet rs, InfoItemBase item) throws SQLException;
	/*-----------------------------------------------------------------------*/

	/**
	 * 法人指定の設定はサポートしないので例外を発生します。
	 */
	public void setup(AppContext env, long corpID, Date newToday) throws SQLException {
		throw new UnsupportedOperationException("全法人一括セットアップを使用してください");
	}
	/**
	 * ここではインスタンスのInfoItemのクラス設定を行う。
	 * @param className パッケージ指定クラス名を渡す。
	 */
	public void setItemClassName(String className) throws ClassNotFoundException {
		// The item class may only change while the table is not loaded.
		if (valid) throw new IllegalStateException("初期化済:"+className);
		itemClass = Class.forName(className);
	}
	
}
