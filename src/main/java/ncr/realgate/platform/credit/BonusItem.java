/*
 * Holds one bonus-payment row loaded from PRM_CRE_Bonus. Each row is keyed by company and payment
 * method and scoped by corporate and store ID, and getSubKey exposes its values by position.
 * BonusTable fills every field from a result row and then stores the company and payment method as
 * the item's two sub-keys. The lighter constructor builds a probe that carries only the four
 * comparison values. compareTo orders items by company, payment method, corporate ID and store ID,
 * which is the same order the loading query sorts by.
 */
package ncr.realgate.platform.credit;

import ncr.realgate.platform.sinfo.InfoItemBase;

/**
 * クレジット情報集合であるBonusTableに対する個々のアイテムで、
 * 会社コード・支払い方法区分などがキーになっている。
 */

public class BonusItem extends InfoItemBase {
	/** ユニークな会社コードを示す。InternalCompanyId
	 */
	int internalCompanyId;

	/** 支払い方法区分 PaymentMethod
	 */
	int paymentMethod;

	/** ボーナス時期 BonusTimes
	 */
	int bonusTimes;

	/** １回目期間開始月日 Period1BeginDate
	 */
	int period1BeginDate;

	/** １回目期間終了月日 Period1EndDate
	 */
	int period1EndDate;

	/** １回目支払月日 PaymentMonth1
	 */
	int paymentMonth1;

	/** １回目の月のカウント PaymentMonth1Count
	 */
	int paymentMonth1Count;

	/** ２回目期間開始月日 Period2BeginDate
	 */
	int period2BeginDate;

	/** ２回目期間終了月日 Period2EndDate
	 */
	int period2EndDate;

	/** ２回目支払月日 PaymentMonth2
	 */
	int paymentMonth2;

	/** ２回目の月のカウント PaymentMonth2Count
	 */
	int paymentMonth2Count;

	/**
	 * Leaves every field of this class at zero; the values are filled in afterwards through the
	 * setters.
	 */
	public BonusItem() {
	}

	/**
	 * Builds an item that carries only the four comparison values, used as the search probe by
	 * BonusTable's four-argument iterator; the bonus schedule fields stay zero and keyItems is not
	 * set here.
	 */
	BonusItem(int company, int payment, long corp, int store) {
		this.internalCompanyId = company;
		this.paymentMethod = payment;
		this.corpID = corp;
		this.storeID = store;
	}

	/**
	 * Positions 0 and 1 come from keyItems rather than from the company and payment fields, and
	 * positions 2 to 10 box the schedule fields in declaration order. A negative position throws,
	 * and any position above 10 gives null.
	 */
	public Object getSubKey(int pos) {
		if (pos < 0)
			throw new IndexOutOfBoundsException("bad index");
		
		switch (pos) {
		case 0: return keyItems[0];
		case 1: return keyItems[1];
		case 2: return new Integer(bonusTimes);
		case 3: return new Integer(period1BeginDate);
		case 4: return new Integer(period1EndDate);
		case 5: return new Integer(paymentMonth1);
		case 6: return new Integer(paymentMonth1Count);
		case 7: return new Integer(period2BeginDate);
		case 8: return new Integer(period2EndDate);
		case 9: return new Integer(paymentMonth2);
		case 10: return new Integer(paymentMonth2Count);
		default:
			return null;
		}
	}

	public void setInternalCompanyId(int newid)
	{
		internalCompanyId = newid;
	}
	
	/** ユニークな会社コードを示す。InternalCompanyId
	 @return ユニークな会社コードを示す。InternalCompanyId
	 */
	public int getInternalCompanyId() {
		return internalCompanyId;
	}

	public void setPaymentMethod(int newpayment)
	{
		paymentMethod = newpayment;
	}
	
	/** 支払い方法区分 PaymentMethod
	 @return 支払い方法区分 PaymentMethod
	 */
	public int getPaymentMethod() {
		return paymentMethod;
	}

	public void setBonusTimes(int newtimes)
	{
		bonusTimes = newtimes;
	}
	
	/** ボーナス時期 BonusTimes
	 @return ボーナス時期 BonusTimes
	 */
	public int getBonusTimes() {
		return bonusTimes;
	}

	public void setPeriod1BeginDate(int newperiod)
	{
		period1BeginDate = newperiod;
	}
	
	/** １回目期間開始月日 Period1BeginDate
	 @return １回目期間開始月日 Period1BeginDate
	 */
	public int getPeriod1BeginDate() {
		return period1BeginDate;
	}

	public void setPeriod1EndDate(int newperiod) {
		period1EndDate = newperiod;
	}

	/** １回目期間終了月日 Period1EndDate
	 @return １回目期間終了月日 Period1EndDate
	 */
	public int getPeriod1EndDate() {
		return period1EndDate;
	}

	public void setPaymentMonth1(int newmonth)
	{
		paymentMonth1 = newmonth;
	}
	
	/** １回目支払月日 PaymentMonth1
	 @return １回目支払月日 PaymentMonth1
	 */
	public int getPaymentMonth1() {
		return paymentMonth1;
	}

	public void setPaymentMonth1Count(int newcount)
	{
		paymentMonth1Count = newcount;
	}
	
	/** １回目の月のカウント PaymentMonth1Count
	 @return １回目の月のカウント PaymentMonth1Count
	 */
	public int getPaymentMonth1Count() {
		return paymentMonth1Count;
	}

	public void setPeriod2BeginDate(int newperiod)
	{
		period2BeginDate = newperiod;
	}
	
	/** ２回目期間開始月日 Period2BeginDate
	 @return ２回目期間開始月日 Period2BeginDate
	 */
	public int getPeriod2BeginDate() {
		return period2BeginDate;
	}

	public void setPeriod2EndDate(int newperiod) {
		period2EndDate = newperiod;
	}
	
	/** ２回目期間終了月日 Period2EndDate
	 @return ２回目期間終了月日 Period2EndDate
	 */
	public int getPeriod2EndDate() {
		return period2EndDate;
	}

	public void setPaymentMonth2(int newmonth)
	{
		paymentMonth2 = newmonth;
	}
	
	/** ２回目支払い月 PaymentMonth2
	 @return ２回目支払い月 PaymentMonth2
	 */
	public int getPaymentMonth2() {
		return paymentMonth2;
	}

	public void setPaymentMonth2Count(int newcount)
	{
		paymentMonth2Count = newcount;
	}
	
	/** ２回目の月のカウント PaymentMonth2Count
	 @return ２回目の月のカウント PaymentMonth2Count
	 */
	public int getPaymentMonth2Count() {
		return paymentMonth2Count;
	}

	/**
	 * Orders by company, then payment method, then corporate ID, then store ID, returning the
	 * difference of the first unequal int key. For example, with equal companies, payment 3
	 * against payment 1 gives 2.
	 */
	public int compareTo(Object o) {
		// The receiving item must already have its sub-keys set; with assertions enabled, a
		// receiver without them fails here.
		assert keyItems != null;

		if (o == null) return 1;

		if (o == this) return 0;

		BonusItem bns = (BonusItem)o;

		// When the argument has sub-keys, its company and payment fields are overwritten from
		// keyItems[0] and keyItems[1] before comparing, so its stored keys decide the result; this
		// writes into the argument object.
		if (bns.keyItems != null) {
			bns.internalCompanyId = (Integer)bns.keyItems[0];
			bns.paymentMethod = (Integer)bns.keyItems[1];
		}

		if (this.internalCompanyId == bns.internalCompanyId) {
			int pm = this.paymentMethod - bns.paymentMethod;
			if (pm != 0)
				return pm;

			// Corporate IDs are long, so they are compared with < rather than subtracted into the
			// int result.
			if (this.corpID < bns.corpID)
				return -1;
			else if (bns.corpID < this.corpID)
				return 1;

			int st = this.storeID - bns.storeID;
			if (st != 0)
				return st;
			
			return 0;
		}
		else if (this.internalCompanyId < bns.internalCompanyId)
			return -1;
		else
			return 1;
	}

	/**
	 * Joins company, payment method, corporate ID and store ID, then the eight schedule fields,
	 * with commas and no trailing comma, for example "1,2,10,20,..." for company 1, payment 2,
	 * corporate 10 and store 20.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer(200);

		sb.append(internalCompanyId).append(",");
		sb.append(paymentMethod).append(",");
		sb.append(corpID).append(",").append(storeID).append(",");
		sb.append(bonusTimes).append(",").append(period1BeginDate).append(",");
		sb.append(period1EndDate).append(",").append(paymentMonth1);
		sb.append(",").append(paymentMonth1Count).append(",");
		sb.append(period2BeginDate).append(",").append(period2EndDate);
		sb.append(",").append(paymentMonth2);
		sb.append(",").append(paymentMonth2Count);

		return sb.toString();
	}
}
