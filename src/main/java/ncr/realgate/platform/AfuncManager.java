package ncr.realgate.platform;

/**
 * AfuncManager<BR>
 * afuncインターフェイス実装のベースクラス.
 * 何もしないデフォルト実装を持っているのですべてのメソッドをオーバーライドしなくてもよい.
 */
public class AfuncManager implements RetailApplication {

	public AfuncManager() {
		super();
	}

	/**
	 * 初期化.
	 * @param env アプリケーション環境情報
	 */
	public void initialize(AppContext env) throws DbException {
	}

	/**
	 * トランザクション実行処理.
	 * @param env アプリケーション環境情報
	 * @param tx トランザクション
	 */
	public boolean execute(AppContext env, TransactionBase tx) throws DbException, TxException {
		// This default does nothing and reports success, so subclasses override only the calls
		// they need.
		return true;
	}
}
