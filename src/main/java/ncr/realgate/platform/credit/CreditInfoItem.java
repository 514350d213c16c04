/*
 * Holds one card-definition row, keyed by sampling code and credit kind and scoped by corporate
 * and store ID. Each row also carries the JIS sampling codes, card number length, expiry type, CDV
 * code and two company IDs. getSubKey and compareTo read the two keys from keyItems, where index 0
 * is the sampling code and index 1 is the credit kind. Comparison orders by sampling code, credit
 * kind, corporate ID and store ID, and toString prints the keys in the same order first.
 */
package ncr.realgate.platform.credit;

import ncr.realgate.platform.sinfo.InfoItemBase;

/**
 * カードの種別やCheckerがリクエストするあらゆる値に関する定義情報を提供するテーブルに
 * 対する個々のアイテムで、SamplingCodeとCreditKindがキーになっている。
 */

public class CreditInfoItem extends InfoItemBase {
	/** ユニークなコードを示す。CreditKind
	 */
	int creditKind;

	/** サンプリングコード SamplingCode
	 */
	int samplingCode;

	/** マイクロフィルムＪＩＳ属性１サンプリングコード JIS1SamplingCode
	 */
	int jis1SamplingCode;

	/** マイクロフィルムＪＩＳ属性２サンプリングコード JIS2SamplingCode
	 */
	int jis2SamplingCode;

	/** カード番号の桁数 CardNumberDigits
	 */
	int cardNumberDigits;

	/** 有効期限欄のタイプ ExpireDateType
	 */
	int expireDateType;

	/** カードのチェック種別 CdvCode
	 */
	int cdvCode;

	/** Checker用のカード会社種別 CreditCompanyId
	 */
	int creditCompanyId;

	/** ユニークな会社コードを示す。InternalCompanyId
	 */
	int internalCompanyId;

	/**
	 * Sets the default scope to -1 for both corporate and store ID; the probe constructor
	 * overwrites both.
	 */
	public CreditInfoItem() {
		storeID = -1;
		corpID = -1;
	}

	/**
	 * Takes the sampling code first and the credit kind second, although the fields are assigned
	 * in the opposite order; keyItems is not set here.
	 */
	CreditInfoItem(int code, int kind, long corp, int store) {
		this.creditKind = kind;
		this.samplingCode = code;
		this.corpID = corp;
		this.storeID = store;
	}

	/**
	 * Positions 0 and 1 come from keyItems (sampling code, then credit kind), and positions 2 to 8
	 * come from the remaining fields in declaration order. A negative position throws, and any
	 * position above 8 gives null.
	 */
	public Object getSubKey(int pos) {
		if (pos < 0)
			throw new IndexOutOfBoundsException("bad index");
		
		switch (pos) {
		case 0: return keyItems[0];
		case 1: return keyItems[1];
		case 2: return new Integer(jis1SamplingCode);
		case 3: return new Integer(jis2SamplingCode);
		case 4: return new Integer(cardNumberDigits);
		case 5: return new Integer(expireDateType);
		case 6: return new Integer(cdvCode);
		case 7: return new Integer(creditCompanyId);
		case 8: return new Integer(internalCompanyId);
		default:
			return null;
		}
	}

	public void setCreditKind(int newkind)
	{
		creditKind = newkind;
	}
	
	/** ユニークなコードを示す。CreditKind
	 @return ユニークなコードを示す。CreditKind
	 */
	public int getCreditKind() {
		return creditKind;
	}

	public void setSamplingCode(int newcode) {
		samplingCode = newcode;
	}

	/** サンプリングコード
	 @return サンプリングコード
	 */
	public int getSamplingCode() {
		return samplingCode;
	}

	public void setJis1SamplingCode(int newcode) {
		jis1SamplingCode = newcode;
	}

	/** マイクロフィルムＪＩＳ属性１サンプリングコード
	 @return マイクロフィルムＪＩＳ属性１サンプリングコード
	 */
	public int getJis1SamplingCode() {
		return jis1SamplingCode;
	}

	public void setJis2SamplingCode(int newcode) {
		jis2SamplingCode = newcode;
	}

	/** マイクロフィルムＪＩＳ属性２サンプリングコード
	 @return マイクロフィルムＪＩＳ属性２サンプリングコード
	 */
	public int getJis2SamplingCode() {
		return jis2SamplingCode;
	}

	public void setCardNumberDigits(int newdigits) {
		cardNumberDigits = newdigits;
	}

	/** カード番号の桁数
	 @return カード番号の桁数
	 */
	public int getCardNumberDigits() {
		return cardNumberDigits;
	}

	public void setExpireDateType(int newtype) {
		expireDateType = newtype;
	}

	/** 有効期限欄のタイプ
	 @return 有効期限欄のタイプ
	 */
	public int getExpireDateType() {
		return expireDateType;
	}

	public void setCdvCode(int newcode) {
		cdvCode = newcode;
	}

	/** カードのチェック種別 Cdv
	 @return カードのチェック種別 Cdv
	 */
	public int getCdvCode() {
		return cdvCode;
	}

	public void setCreditCompanyId(int newid) {
		creditCompanyId = newid;
	}

	/** Checker用のカード会社種別 CreditCompanyId
	 @return Checker用のカード会社種別 CreditCompanyId
	 */
	public int getCreditCompanyId() {
		return creditCompanyId;
	}

	public void setInternalCompanyId(int newid) {
		internalCompanyId = newid;
	}

	/** ユニークな会社コードを示す。InternalCompanyId
	 @return ユニークな会社コードを示す。InternalCompanyId
	 */
	public int getInternalCompanyId() {
		return internalCompanyId;
	}

	/**
	 * The receiver must already have its sub-keys set, as the assertion requires.
	 */
	public int compareTo(Object o) {
		assert keyItems != null;

		if (o == null) return 1;

		if (o == this) return 0;

		CreditInfoItem info = (CreditInfoItem)o;

		// When the argument has keyItems, its sampling code and credit kind fields are rewritten
		// from them, so its stored keys decide the order; this writes into the argument object.
		if (info.keyItems != null) {
			info.samplingCode = (Integer)info.keyItems[0];
			info.creditKind = (Integer)info.keyItems[1];
		}

		// For example, with equal sampling codes, kinds 4 and 4, equal corporate IDs, and stores
		// 10 and 2, the result is 8; a smaller sampling code sorts first with -1.
		if (samplingCode == info.samplingCode) {
			int kind = creditKind - info.creditKind;
			if (kind != 0)
				return kind;

			// The corporate ID is a long, so it is compared with < instead of subtracted.
			if (corpID < info.corpID)
				return -1;
			else if (info.corpID < corpID)
				return 1;

			int store = storeID - info.storeID;
			if (store != 0)
				return store;
			
			return 0;
		}
		else if (samplingCode < info.samplingCode)
			return -1;
		else
			return 1;
	}

	/**
	 * Prints sampling code, credit kind, corporate ID and store ID, then the seven remaining
	 * fields, all comma-separated with no trailing comma.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer(200);

		sb.append(samplingCode).append(",");
		sb.append(creditKind).append(",");
		sb.append(corpID).append(",");
		sb.append(storeID).append(",");
		sb.append(jis1SamplingCode).append(",");
		sb.append(jis2SamplingCode).append(",");
		sb.append(cardNumberDigits).append(",");
		sb.append(expireDateType).append(",");
		sb.append(cdvCode).append(",");
		sb.append(creditCompanyId).append(",");
		sb.append(internalCompanyId);

		return sb.toString();
	}
}
