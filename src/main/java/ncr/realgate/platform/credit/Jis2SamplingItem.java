/*
 * Holds one row of the second sampling parameter table: a code plus 20 entries of position, length
 * and compare value. As with the first kind, the public constructor allocates all entries at zero
 * for in-place loading, and the package-private one builds a probe that holds only a code.
 * Ordering, equality and hash use the code alone.
 */
package ncr.realgate.platform.credit;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import ncr.realgate.platform.sinfo.InfoItemBase;

public class Jis2SamplingItem extends InfoItemBase {

	int jis2SamplingCode;
	Sampling[] sampTbl;
	
	public Jis2SamplingItem() {
		storeID = -1;
		corpID = -1;
		sampTbl = new Sampling[20];
		for (int i = 0, n = sampTbl.length; i < n; i++) {
			sampTbl[i] = new Sampling(0, 0, 0);
		}
	}

	//このメソッドはテーブルを検索するときのみ使う
	Jis2SamplingItem(int code) {
		storeID = -1;
		corpID = -1;
		// sampTbl stays null in this probe, so it must not be iterated or printed.
		jis2SamplingCode = code;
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
		List lst = Arrays.asList(sampTbl);
		// The list view shares the array, so the loader's setters write straight into this item.
		return lst.listIterator(0);
	}

	public Sampling[] getSamplingTable() {
		return sampTbl;
	}

	public void setJis2SamplingCode(int newcode) {
		jis2SamplingCode = newcode;
	}

	public int getJis2SamplingCode() {
		return jis2SamplingCode;
	}

	public class Sampling {

		int pos; //データ位置
		int len; //取得データ長
		int val; //比較データ

		//コンストラクタ
		Sampling(int initPos, int initLen, int initVal) {
			pos = initPos;
			len = initLen;
			val = initVal;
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

		//比較データの設定
		public void setValue(int newval) {
			val = newval;
		}
		
		//比較データの取得
		public int getValue() {
			return val;
		}

		public String toString() {
			StringBuffer sb = new StringBuffer(10);
			sb.append(pos).append(",").append(len).append(",").append(val);
			return sb.toString();
		}
	}
		
	//------------------------
	// override Comparable
	//------------------------

	public int compareTo(Object o) {
		if (o == this) return 0;
		return compareTo((Jis2SamplingItem)o);
	}

	public int compareTo(Jis2SamplingItem j2) {
		return jis2SamplingCode - j2.jis2SamplingCode;
	}

	//------------
	// override equals
	//-------------

	public boolean equals(Object obj) {
		if (obj == this) return true;
		if (obj instanceof Jis2SamplingItem) {
			// Compares the other item's code with this one through the private equals(int).
			return ((Jis2SamplingItem)obj).equals(jis2SamplingCode);
		} else {
			return false;
		}
	}
	
	private boolean equals(int code) {
		return jis2SamplingCode == code;
	}

	//-------------
	// override hashCode
	//-------------
	public int hashCode() {
		return jis2SamplingCode;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer(200);
		// Prints the code, then pos,len,val for each entry, through the first entry whose position
		// and length are both 0 or below. Unlike the first kind, an entry with position 0 but
		// length 4 does not end the output. Code 7 with (2,3,9),(0,0,0) gives 7,2,3,9,0,0,0.
		sb.append(jis2SamplingCode).append(",");
		Iterator it = getSamplingIterator();
		while (it.hasNext()) {
			Sampling samp = (Sampling)it.next();
			sb.append(samp.toString());
			if (samp.getPosition() <= 0 && samp.getLength() <= 0) {
				break;
			}
			sb.append(",");
		}
		return sb.toString();
	}

}
