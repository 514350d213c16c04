/*
 * Holds one row of the first sampling parameter table: a code plus a fixed table of 20
 * position/length pairs. The public constructor allocates all 20 entries at zero, so a loader can
 * fill them in place through getSamplingIterator. The package-private constructor builds a probe
 * that holds only a code. Ordering, equality and hash all use the code alone, so two items with
 * the same code match whatever their tables hold.
 */
package ncr.realgate.platform.credit;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import ncr.realgate.platform.sinfo.InfoItemBase;

public class Jis1SamplingItem extends InfoItemBase {

	int jis1SamplingCode;
	/**
	 * Holds 20 entries once built by the public constructor; the iterator and toString both assume
	 * it is non-null.
	 */
	Sampling[] sampTbl;
	
	public Jis1SamplingItem() {
		storeID = -1;
		corpID = -1;
		sampTbl = new Sampling[20];
		for (int i = 0, n = sampTbl.length; i < n; i++) {
			sampTbl[i] = new Sampling(0, 0);
		}
	}

	//このメソッドはテーブルを検索するときのみ使う
	Jis1SamplingItem(int code) {
		storeID = -1;
		corpID = -1;
		// sampTbl is left null here, so this probe must not be iterated or printed; only its code
		// takes part in comparison.
		jis1SamplingCode = code;
	}

	public Object getSubKey(int index) {
		if (index < 0) {
			throw new IndexOutOfBoundsException("bad index");
		}
		switch (index) {
			case 0 :
				return sampTbl;
		}
		return null;
	}

	public java.util.Iterator getSamplingIterator() {
		// Arrays.asList wraps the array without copying, so setPosition and setLength on each
		// element change this item directly.
		List lst = Arrays.asList(sampTbl);
		return lst.listIterator(0);
	}

	public Sampling[] getSamplingTable() {
		return sampTbl;
	}

	public void setJis1SamplingCode(int newcode) {
		jis1SamplingCode = newcode;
	}

	public int getJis1SamplingCode() {
		return jis1SamplingCode;
	}

	public class Sampling {

		int pos; //データ位置
		int len; //取得データ長

		//コンストラクタ
		Sampling(int pos, int len) {
			this.pos = pos;
			this.len = len;
		}

		//データ位置の設定
		public void setPosition(int newpos) {
			pos = newpos;
		}
		
		//データ位置の取得
		public int getPosition() {
			return pos;
		}

		//取得データ長の設定
		public void setLength(int newlen) {
			len = newlen;
		}

		//取得データ長の取得
		public int getLength() {
			return len;
		}

		public String toString() {
			StringBuffer sb = new StringBuffer(10);
			sb.append(pos).append(",").append(len);
			return sb.toString();
		}
	}
		
	//------------------------
	// override Comparable
	//------------------------

	public int compareTo(Object o) {
		if (o == this) return 0;
		return compareTo((Jis1SamplingItem)o);
	}

	public int compareTo(Jis1SamplingItem j1) {
		return jis1SamplingCode - j1.jis1SamplingCode;
	}

	//------------
	// override equals
	//-------------

	@Override
	public boolean equals(Object obj) {
		if (obj == this) return true;
		if (obj instanceof Jis1SamplingItem) {
			// Delegates to the private equals(int) on the other item, so only the two codes are
			// compared.
			return ((Jis1SamplingItem)obj).equals(jis1SamplingCode);
		} else {
			return false;
		}
	}
	
	private boolean equals(int code) {
		return jis1SamplingCode == code;
	}

	//-------------
	// override hashCode
	//-------------
	@Override
	public int hashCode() {
		return jis1SamplingCode;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer(200);
		// The output is the code, then pos,len for each entry up to and including the first whose
		// position is 0 or below. With code 5 and entries (3,2),(0,0),… it gives 5,3,2,0,0.
		sb.append(jis1SamplingCode).append(",");
		Iterator it = getSamplingIterator();
		while (it.hasNext()) {
			Sampling samp = (Sampling)it.next();
			sb.append(samp.toString());
			if (samp.getPosition() <= 0) {
				break;
			}
			sb.append(",");
		}
		return sb.toString();
	}

}
