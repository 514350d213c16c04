/*
 * Turns the parent's hex reply into XML text. getItem parses the hex into RsfLayawayCaTx items and
 * fields, then emits one element for each field that has tag info in LayawayTxConf. If a (255,
 * 255) entry exists, every field without tag info is gathered into one summary element, rebuilt
 * with MakeRsfLayCa.makeByteData. Values are copied as text, converted from BCD, or decoded with a
 * configured charset, and may be wrapped as EncryptedData when the crypt flag is on and the tag
 * asks for AES. initialize must run before getItem, since it sets conf and crypt.
 */
package ncr.realgate.platform.tx;

import ncr.realgate.platform.AppContext;
import ncr.realgate.platform.DbException;
import ncr.realgate.platform.TransactionBase;
import ncr.realgate.platform.TxException;
import ncr.realgate.util.ConvBCD;
import ncr.realgate.util.Nibble;
import ncr.realgate.util.Trace;

/**
 * XML形式電文用リアルゲート取引別共通処理の取引編集アプリケーションクラス。<br>
 *
 * 受信した拡張型電文を一度解析して中間オブジェクトに格納し、
 * 設定されたタグ情報に従ってXML文字列を編集する。<br>
 */
public class MakeXmlLayCa extends MakeXmlCa {

	/** <I>暗号化するか否かフラグ</I> */
	private boolean crypt;
	private LayawayTxConf conf;

	/**
	 * <B>説明</B>
	 * 初期化処理。親クラスのinitializeを呼んだあと、タグ情報を含む独自の情報
	 * セットを読み込む。
	 *
	 * @param	env	<I, O>	アプリケーションコンテキスト
	 * @exception	DbException	
	 */
	public void initialize(AppContext env) throws DbException {

		super.initialize(env);
		// 業務COMタグ情報の読み込み
		try {
			conf = new LayawayTxConf();
			conf.setDefaultConf(env);
		} catch (Exception e) {
			// A failure to load the tag settings stops initialization rather than leaving conf
			// unset.
			throw new DbException("初期化エラー:" + e.getMessage());
		}

		// 暗号化するか否か
		try {
			// Boolean.valueOf gives true only for the text true, ignoring case; when the lookup
			// fails, encryption stays on.
			crypt = Boolean.valueOf(env.lookup("MakeXmlLayCa/encrypt").toString());
		} catch(Exception e) {
			crypt = true;
		}
	}
	
	/**
	 * <B>説明</B>
	 * 親クラスで取得した拡張型電文を解析し、タグ情報に従って
	 * XML形式の返信文字列を編集して返す。
	 *
	 * @param	env	<I, O>	アプリケーションコンテキスト
	 * @param	tx	<I>	取引
	 * @return	XML形式の返信文字列
	 * @exception	TxException	
	 */
	protected String getItem(AppContext env, TransactionBase tx)
		throws TxException {

		Trace.Printer dbg = env.createPrinter(this.getClass().getName());
		dbg.methodEnter("getItem");

		// 変数の定義
		RsfLayawayCaTx rsftx = new RsfLayawayCaTx();
		StringBuffer xml = new StringBuffer(200);

		// 親クラスのgetItemを呼び出して構造を変換。
		makeRsfLayCaTxItem(env, rsftx, super.getItem(env, tx));

		// タグ付け
		xml.append(makeTagItems(rsftx, tx));

		// 合算応答のタグ付け
		if (null != conf.getRespInfo(255, 255)) {
			xml.append(makeSumUpItems(rsftx, tx));
		}
			
		return dbg.methodExit(xml.toString());
	}

	/**
	 * 文字列の拡張型電文を分析してRSF取引オブジェクトにセットする。
	 */
	void makeRsfLayCaTxItem(AppContext env, RsfLayawayCaTx tx, String rsf) {

		Trace.Printer dbg = env.createPrinter(this.getClass().getName());
		dbg.methodEnter("makeRsfLayCaTxItem");

		// 変数定義
		int hlen = 0;
		byte[] brsf = Nibble.toBytes(rsf);

		// RSFの分析
		int ivli = 0;
		int ic = 0;
		int attr = 0;

		tx.initItems();
		hlen = 0;
		while (hlen < brsf.length) {

			// The item layout read here is a length at the item start, the IC one byte at offset
			// 2, the attribute at offset 3, and fields from offset 4 until length minus 4 bytes
			// are consumed.
			ivli = Nibble.toIntFromBS(brsf, hlen);
			ic = Nibble.toInt(brsf, hlen+2, 1);
			attr = brsf[hlen+3] & 0xff;

			// アイテムオブジェクトを作成・格納
			RsfLayawayCaTx.ItemData itm = tx.new ItemData(ic, attr);

			if (env.isDebugging()) {
				dbg.println("ivli=" + ivli + " ic=" + ic + " attr=" + attr);
			}

			int fvli = 0;
			int fc = 0;

			int ftotal = 0;
			while (ftotal < ivli - 4) {
				
				// フィールド長
				fvli = brsf[hlen + 4 + ftotal] & 0xff;

				// FC
				fc = Nibble.toInt(brsf, hlen + 4 + ftotal + 1, 1);

				// フィールドオブジェクトを作成
				RsfLayawayCaTx.FieldData fld = tx.new FieldData(fc, Nibble.toString(brsf, hlen + 4 + ftotal + 2, fvli - 2));
				if (env.isDebugging()) {
					dbg.println("fvli=" + fvli + " fc=" + fc + " data=" + fld.getData());
				}

				// アイテムに追加
				itm.addField(fld);
				
				// 次のF領域の頭へ
				ftotal += fvli;
			}
			// 現在アイテムをコンテナに追加
			tx.addItem(itm);

			// 次のアイテムの位置へ
			hlen += ivli;
		}

		dbg.methodExit();
	}

	/**
	 * <B>説明</B>
	 * RSF形式の構造体から、レスポンスタグを構築する。
	 *
	 * @param	rsftx
	 * @param	tx
	 * @return	拡張型テキスト
	 * @exception	TxException	
	 */
	String makeTagItems(RsfLayawayCaTx rsftx, TransactionBase tx)
		throws TxException {

		StringBuffer xml = new StringBuffer();
		RsfLayawayCaTx.ItemData[] items = rsftx.getAllItems();

        for (int i = 0; i < rsftx.getItemCount(); i++) {

        	RsfLayawayCaTx.FieldData[] fields = items[i].getAllFields();
        	for (int j = 0; j < items[i].getFieldCount(); j++) {

            	LayawayTxConf.LayawayTxInfo inf = conf.getRespInfo(items[i].getCode(), fields[j].getCode());
            	// Fields with no tag info are skipped here; makeSumUpItems collects them.
            	if (null != inf) {

            		StringBuffer sb = new StringBuffer();

            		xml.append("<").append(inf.getElementName()).append(">");

            		// エンコード情報がないなら、Fieldの文字列をそのまま格納。
            		if (null == inf.getEncodeInfo()) {
            			sb.append(fields[j].getData());
            		} else {
            			// エンコード情報がある場合
            			// 数値の場合は、数値に変換。
            			if (inf.getEncodeInfo().isValue()) {
            				// A BCD value is output as a decimal number.
            				sb.append(ConvBCD.parseLong(fields[j].getData()));
            			} else {
            				// その他の場合は、RSFから、一度Byte配列として取得して、
            				// その後エンコード情報に則って文字列へ変換
            				try {
		                		String s = new String(Nibble.toBytes(fields[j].getData()), inf.getEncodeInfo().getEncode());
		                		// Null characters left by fixed-width fields are turned into
		                		// spaces after decoding.
		                		sb.append(s.replace('\0', ' '));
            				} catch(Exception ex) {
            					throw new TxException("変換エラー");
            				}
            			}
            		}

            		// タグの状況に応じて暗号化して格納。
            		if (isCrypt(tx) && (null != inf.getEncryptInfo()) && (inf.getEncryptInfo().isAES())) {
            			xml.append(encrypt(sb.toString(), tx));
            		} else {
                		xml.append(sb.toString());
            		}
            		xml.append("</").append(inf.getElementName()).append(">\r\n");
            	}
        	}
        }
		
		return xml.toString();
	}

	/**
	 * <B>説明</B>
	 * RSF形式の構造体から、タグ情報のないフィールドをまとめた合算応答タグを構築する。
	 *
	 * @param	rsftx
	 * @param	tx
	 * @return	拡張型テキスト
	 * @exception	TxException	
	 */
	String makeSumUpItems(RsfLayawayCaTx rsftx, TransactionBase tx)
		throws TxException {

		RsfLayawayCaTx wrktx = new RsfLayawayCaTx();
		RsfLayawayCaTx.ItemData itm = null;
		RsfLayawayCaTx.FieldData fld = null;
		RsfLayawayCaTx.ItemData[] items = rsftx.getAllItems();

		// 変数
		LayawayTxConf.LayawayTxInfo inf = conf.getRespInfo(255, 255);
		// The tag and the encrypt decision are taken now because inf is reused for each field in
		// the loop below.
		String tag = inf.getElementName();
		boolean enc = false;

		// 合算応答を暗号化するかどうかを先に判定しておく。
		if (null != inf.getEncryptInfo() && inf.getEncryptInfo().isAES()) {
			enc = true;
		}

		// 合算応答の構造体を作る
		wrktx.initItems();
		
        for (int i = 0; i < rsftx.getItemCount(); i++) {

        	RsfLayawayCaTx.FieldData[] fields = items[i].getAllFields();
        	for (int j = 0; j < items[i].getFieldCount(); j++) {

            	inf = conf.getRespInfo(items[i].getCode(), fields[j].getCode());
            	if (null == inf) {

            		// アイテムがまだなければアイテムを作成して取込
            		if (null == itm) {
            			// The summary item keeps the code and modifier of the source item; all
            			// untagged fields of one source item go into that one item.
            			itm = wrktx.new ItemData(items[i].getCode(), items[i].getModifier());
            		}
            		// フィールドをカレントアイテムに追加
            		itm.addField(fields[j]);
            	}
        	}

			// アイテムに一つでもフィールドを追加できたなら、この段階でアイテムを追加。
			if (null != itm) {
				wrktx.addItem(itm);
			}
			// フィールドがないならnullで次を回す
			itm = null;
        }

        // フィールドが一つも合算応答になかったら空文字列を返す。
        if (0 == wrktx.getItemCount()) {
        	return "";
        }

        // この段階まで来ると、合算応答があることが分かっている。
		StringBuffer xml = new StringBuffer(300);

		// 編集
		// 開始タグ
		xml.append("<").append(tag).append(">");

		// 暗号化とそうでないときで、中身を変える。
		if (isCrypt(tx) && enc) {
			// The collected items are rebuilt into extended-format bytes, shown as hex, and then
			// encrypted or copied as plain text.
			xml.append(encrypt(Nibble.toString(MakeRsfLayCa.makeByteData(wrktx)), tx));
		} else {
			// 暗号化を使わないのなら、ただの文字列をそのまま格納。
			xml.append(Nibble.toString(MakeRsfLayCa.makeByteData(wrktx)));
		}

		// 終了タグ
		xml.append("</").append(tag).append(">\r\n");

		return xml.toString();
	}

	/**
	 * <B>説明</B>
	 * 暗号化するか否かを返す。
	 * 
	 * @param	tx
	 * @return	設定で暗号化が有効な場合true, そうでない場合はfalse
	 */
	public boolean isCrypt(TransactionBase tx) {
		// The transaction is not consulted; only the configured flag decides.
		return crypt;
	}

	/**
	 * 要素名を取得
	 */
	public String getElementName() {
		// An empty name replaces the parent's Item for the response element.
		return "";
	}

	/**
	 * <B>処理内容</B>
	 * タイムアウト時のデフォルトのレスポンスデータを返す。
	 * これと違う場合は、オーバーライドすればいい。
	 */
	 public String makeTimeoutMessage() {
		// This is XML text rather than hex, matching what getItem returns in this class.
		return "<MKAStatus>00000019</MKAStatus>\r\n<Warning>オフライン</Warning>\r\n";
	 }

	/**
	 * <B>説明</B>
	 * 暗号化処理
	 * 
	 * @param	data
	 * @param	tx
	 * @return	暗号化電文部分
	 * @exception	TxException	
	 */
	String encrypt(CharSequence data, TransactionBase tx)
		throws TxException {
		
		// 暗号化処理はオブジェクトに任せる。
		TxCipher t = TxCipher.getInstance(tx.getStoreID(), tx.getTerminalID(), tx.getTransactionID());

		String s =  t.encrypt(data);
		t.close();

		StringBuffer sb = new StringBuffer(300);

		sb.append("<EncryptedData>\r\n");
		sb.append("  <CipherData>\r\n");
		sb.append("    <CipherValue>").append(s).append("</CipherValue>\r\n");
		sb.append("  </CipherData>\r\n");
		sb.append("</EncryptedData>\r\n");
		
		return sb.toString();
	}
}
