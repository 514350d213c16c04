package ncr.realgate.platform.message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import ncr.realgate.platform.TransactionBase;

/** TxLog 経由で RealGateServer へメッセージを送信する実装です。
 */
public class MessageImpl implements Message {
	private int type;
	private int mtc;
	private long corpID;
	private String ccpID;
	private int gq, tq;
	private int txtype;
	private int storeID, terminalID, txID;
	private boolean real;
	private boolean recoverable;

	private String hostid; // ホスト識別子
	private int devtype;   // 装置タイプ
	private int mlcno;     // 装置番号
	private long apladdr;  // 業務データ構造のアドレス

	private ByteArrayOutputStream stream;

	protected String serverID;
	protected byte[] data;

	/**
	 * MessageImpl のインスタンスを生成します。
	 * <p>{@link MessageFactory} とサブクラスから呼ばれます。
	 *
	 * @param aType	送信モード
	 * @param aServerID	宛先 ID
	 * @exception AssertionError 送信モードが不正か aServerID が null の場合
	 */
	protected MessageImpl(final int aType, final String aServerID) {
		assert aType >= Message.MSEND_LOGONLY && aType <= Message.MSEND_DELAY;
		assert aServerID != null;
		this.type = aType;
		this.serverID = aServerID;

		// The MTC defaults to MTC_GENERAL, so Interaction6gImpl writes it unless it is explicitly
		// set to 0.
		this.mtc = Message.MTC_GENERAL;
	}

	/**
	 * Subclasses override this to choose a different sending path.
	 */
	protected MessageSend.Interaction getInteraction() {
		return Interaction6gImpl.getInstance();
	}

	/**
	 * メッセージの送信モードを取り出します。
	 */
	public int getType() {
		return type;
	}

	/**
	 * 宛先ＩＤを取り出します。
	 */
	public String getDestinationID() {
		return serverID;
	}

	public void setMtc(final int mtc) {
		this.mtc = mtc;
	}

	public int getMtc() { return mtc; }

	public void setHostID(final String newHostid) {
		this.hostid = newHostid;
	}

	public String getHostID() {
		return hostid;
	}

	public void setDeviceType(final int newDevtype) {
		this.devtype = newDevtype;
	}

  public int getDeviceType() {
    return devtype;
  }

  public void setMlcNo(final int newMlcno) {
    this.mlcno = newMlcno;
  }

  public int getMlcNo() {
    return mlcno;
  }

  public void setApplicationAddress(final long newApladdr) {
    this.apladdr = newApladdr;
  }

  public long getApplicationAddress() {
    return apladdr;
  }

	/**
	 * 会社IDを設定します。
	 *
	 * @param cid	会社ID
	 */
	public void setCorporateID(final long cid) {
	  this.corpID = cid;
	}

	public long getCorporateID() {
	  return corpID;
	}

  /**
   * テレコム定義 ID を設定します。
   *
   * @param newCcpId	テレコム定義 ID
   */
	public void setCcpID(final String newCcpId) {
		this.ccpID = newCcpId;
	}

	/**
	 * テレコム定義 ID を取り出します。
	 *
	 * @return	テレコム定義 ID
	 */
	public String getCcpID() {
		return ccpID;
	}

	/**
	 * 要求キューを設定します。
	 *
	 * @param newGq	要求キューＩＤ
	 */
	public void setGQ(final int newGq) {
		this.gq = newGq;
	}

	/**
	 * 要求キューを取り出します。
	 *
	 * @return	要求キューＩＤ
	 */
	public int getGQ() {
		return gq;
	}

	/**
	 * 応答キューを設定します。
	 *
	 * @param newTq	応答キューＩＤ
	 */
	public void setTQ(final int newTq) {
		this.tq = newTq;
	}

	/**
	 * 応答キューを取り出します。
   *
   * @return	応答キューＩＤ
	 */
	public int getTQ() {
		return tq;
	}

	/**
	 * トランザクションタイプを設定します。
	 *
	 * @param newTxType	取引タイプ
	 */
	public void setTxType(final int newTxType) {
		this.txtype = newTxType;
	}

	/**
	 * トランザクションタイプを取り出します。
   *
   * @return	取引タイプ
	 */
	public int getTxType() {
		return txtype;
	}

	/**
	 * ストアＩＤを設定します。
	 *
	 * @param newStoreID	ストアＩＤ
	 */
	public void setStoreID(final int newStoreID) {
		this.storeID = newStoreID;
	}

	/**
	 * ストアＩＤを取り出します。
	 *
	 * @return ストアＩＤ
	 */
	public int getStoreID() {
		return storeID;
	}

	/**
	 * ワークステーションＩＤを設定します。
	 *
	 * @param newTerminalID	ワークステーションＩＤ
	 */
	public void setTerminalID(final int newTerminalID) {
		this.terminalID = newTerminalID;
	}

	/**
	 * ワークステーションＩＤを取り出します。
   *
   * @return	ワークステーションＩＤ
	 */
	public int getTerminalID() {
		return terminalID;
	}

	/**
	 * トランザクションIDを設定します。
	 *
	 * @param newTxID	トランザクションID
	 */
	public void setTransactionID(final int newTxID) {
		this.txID = newTxID;
	}

	/**
	 * トランザクションIDを取り出します。
   *
   * @return	トランザクションID
	 */
	public int getTransactionID() {
		return txID;
	}

	/**
	 * リアルのフラグを設定します。
	 *
	 * @param newValue	リアルのフラグ
	 */
	public void setReal(final boolean newValue) {
		this.real = newValue;
	}

	/**
	 * リアルのフラグを取り出します。
	 * 送信モードが MSEND_REAL なら常に true です。
	 *
	 * @return	リアルのフラグ
	 */
	public boolean isReal() {
		return type == Message.MSEND_REAL ? true : real;
	}

	public void setRecoverable(final boolean newValue) {
		this.recoverable = newValue;
	}

	public boolean isRecoverable() {
		return recoverable;
	}

  /**
   * Copies corporate ID, ccp ID, both queues, tx type, store, terminal and transaction ID. Host
   * ID, device type, MLC number and application address are left unchanged.
   */
  public void fromTransaction(final TransactionBase tx) {
    this.corpID = tx.getCorporateID();
    this.ccpID = tx.getCcpID();
    this.gq = tx.getGQ();
    this.tq = tx.getTQ();
    this.txtype = tx.getTxType();
    this.storeID = tx.getStoreID();
    this.terminalID = tx.getTerminalID();
    this.txID = tx.getTransactionID();
  }

  /**
   * Stream and byte data are mutually exclusive. Whichever is used first locks out the other. The
   * buffer starts at 8000 bytes and grows as needed.
   */
  public OutputStream getOutputStream() {
	if (data != null) throw new IllegalStateException("Buffer already allocated");
	if (stream == null) {
	  stream = new ByteArrayOutputStream(8000);
	}
	return stream;
  }

  public void setData(final byte[] newData) {
	setData(newData, 0, newData.length);
  }

  public void setData(final byte[] newData, final int offset, final int length) {
	if (stream != null) throw new IllegalStateException("Stream already allocated");
	// Copies just the slice, so later changes to the caller's array do not reach the message. For
	// example, offset 2 and length 3 copy elements 2 to 4.
	data = new byte[length];
	System.arraycopy(newData, offset, data, 0, length);
  }

  public byte[] getData() {
 	// The stream takes precedence, and each call returns a fresh copy of its contents. If neither
 	// path was used, the result is null.
 	if (stream != null) {
 		try {
 			stream.flush();
 		} catch (final IOException e) {
 			assert false;
 		}
 		return stream.toByteArray();
 	}
	return data;
  }
}
