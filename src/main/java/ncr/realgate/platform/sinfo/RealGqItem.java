/*
 * Row of a range table keyed by a CCID string and a GQ range from gqminValue to gqmaxValue. Its
 * compareTo treats a probe whose second key falls inside the range as equal, so a binary search
 * over rows sorted by CCID and minimum finds the range that contains a value.
 */
package ncr.realgate.platform.sinfo;

/**
 * 後苞格のテーブルクラス
 */
 
public class RealGqItem extends InfoItemBase {
	/** 
	 * CCIDをあらわします。
	 * このクラスが対応するテーブルのカラム項目の値を示します。
	 */
    private String ccid;
	/** 血圧GQ範囲MINをあらわします。
	 * このクラスが対応するテーブルのカラム項目の値を示します。
	 */
    private int gqminValue;
	/** 血圧GQ範囲MAXをあらわします。
	 * このクラスが対応するテーブルのカラム項目の値を示します。
	 */
    private int gqmaxValue;

	/** CCIDを設定する
	 **/
    public void setCcid(String newccid) {
        ccid = newccid;
    }
	/** CCIDを取得する
	 **/
    public String getCcid() {
        return ccid;
    }
	/** 血圧GQ範囲MINを設定する
	 **/
    public void setGqminValue(int newgqminValue) {
        gqminValue = newgqminValue;
    }
	/** 血圧GQ範囲MINを取得する
	 **/
    public int getGqminValue() {
        return gqminValue;
    }
	/** 血圧GQ範囲MAXを設定する
	 **/
    public void setGqmaxValue(int newgqmaxValue) {
        gqmaxValue = newgqmaxValue;
    }
	/** 血圧GQ範囲MAXを取得する
	 **/
    public int getGqmaxValue() {
        return gqmaxValue;
    }
    /**
	 * getSubKeyのオーバライド
     * 0->CCID
     * 1->血圧GQ範囲MIN
     * 2->血圧GQ範囲MAX
     **/
    public Object getSubKey(int index) {
        if (index < 0) throw new IndexOutOfBoundsException("bad index");
        switch(index) {
            case 0:
                return keyItems[0];
            case 1:
                return keyItems[1];
            case 2:
                // Index 2 reads the field rather than keyItems, since the table stores only the
                // CCID and the minimum as sub-keys.
                return new Integer(gqmaxValue);
            default:
                return null;
        }
    }
    /**
     * 比較対象のkeyItems[1]のGQ値がgqminValue～gqmaxValueの範囲内であれば一致とするため、InfoItemBaseの比較をオーバライドする
     **/
    public int compareTo(Object o) {//比較用keyitemsは[CCID, GQ値]
		assert keyItems != null;
		if (o == null) return 1;
		if (o == this) return 0;
		InfoItemBase ib = (InfoItemBase)o;
        int comp;
		// The probe's keys are read through getSubKey as [CCID, GQ value]; e.g. with a range of 10
		// to 20, a value of 25 gives -1, 5 gives 1 and 15 gives 0, so the search moves right,
		// moves left or stops.
		if (ccid.equals(ib.getSubKey(0))){
            //gqminValue <= ib.keyItems[1] <= gqmaxValue なら一致
            if (gqmaxValue < ((Integer)ib.getSubKey(1)).intValue()) return -1;
            else if (((Integer)ib.getSubKey(1)).intValue() < gqminValue) return 1;
            else return 0;
        }else {
            // For different CCIDs the result is the String order of this CCID against the probe's,
            // which matches the query's CCID ordering.
            comp = ccid.compareTo((String)ib.getSubKey(0));
		    if (comp != 0) return comp;
            return 0;
        }
	    
	}
	/**
	 * オブジェクトの中身を文字列化した内容を返します。
	 * @return フィールド内容をもとにした文字列
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer(200);
		sb.append("CCID").append("=").append(getCcid()).append(",");
		sb.append("MIN").append("=").append(getGqminValue()).append(",");
		sb.append("MAX").append("=").append(getGqmaxValue());
		return sb.toString();
	}
}
