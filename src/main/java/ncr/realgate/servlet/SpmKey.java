/*
 * Identifies one counter by corporate ID, store ID, transaction type, gq value and name. equals
 * and hashCode use all five fields, so keys work in hash maps, and compareTo orders keys by the
 * same fields in the same order. toString and writeKeys print them in that order too, with the
 * transaction type as four hex digits.
 */
package ncr.realgate.servlet;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * カウンタを一意に特定するためのキーオブジェクトです。
 */
public class SpmKey implements Comparable{
    long corpID;
    int storeID;
    int txtype;
    String hexTxType;
    int gq;
    String name;

        /**
         * コンストラクタ
         */
    public SpmKey(long corp, int store, int tx, int gq, String name) {
        this.corpID = corp;
        this.storeID = store;
        this.txtype = tx;
        this.gq = gq;
        this.name = name;
    }

        /**
         * ハッシュコードを返します。
         */
    public int hashCode() {
        // name must be non-null here and in equals and compareTo. Because + binds tighter than <<,
        // gq is shifted by 12 + txtype bits, of which Java uses only the low five; e.g. gq 1 and
        // txtype 4 give 1 << 16. The cast keeps only the low 32 bits of corpID.
        int h = name.hashCode();
        return (h ^ (this.gq << 12 +this.txtype))
              + (this.storeID << 24 ) + (int)this.corpID;
    }

        /**
         * 比較判定をします。
         */
    public boolean equals(Object o) {
      if (!(o instanceof SpmKey)) {
    	  return false;
      }
      SpmKey op = (SpmKey)o;
      if (op == this) {
	  return true;
      }
      return
    	corpID == op.corpID &&
    	storeID == op.storeID &&
    	txtype == op.txtype &&
    	gq == op.gq &&
    	name.equals(op.name);
   }

        /**
         * 比較します。
         */
  	public int compareTo(Object o) {
            // An argument that is not an SpmKey throws ClassCastException.
            SpmKey s = (SpmKey)o;
            // The long IDs are compared instead of subtracted, since a long difference cast to int
            // could lose its sign.
            long l = corpID < s.corpID ? -1 : (corpID == s.corpID ? 0 : 1);
            if (l !=0) {
        	return (int) l;
	    }
            int x = this.storeID - s.storeID;
            if (x !=0) {
        	return x;
		      }
            x = txtype - s.txtype;
            if (x !=0) {
        	return x;
		      }
		        x = this.gq - s.gq;
            if (x !=0) {
        	return x;
		      }
            return name.compareTo(s.name);
    }

    /**
     * 名前を返します。
     */
    public String getName() {
        return name;
    }

    /**
     * 会社を返します。
     */
    public long getCorporateID() {
        return corpID;
    }

    /**
     * 店舗を返します。
     */
    public int getStoreID() {
        return storeID;
    }

    /**
     * トランザクションタイプを返します。
     */
    public int getTxType() {
        return txtype;
    }
    /**
     * トランザクションタイプを4桁の16進数文字列で返します。
     */
    public String getHexTxType() {
        // Computed on the first call and cached in hexTxType.
        if (hexTxType == null) {
            StringBuffer sb = new StringBuffer("0000");
            sb.append(Integer.toHexString(txtype));
            // Prefixing four zeros and keeping the last four characters fixes the width: txtype
            // 0x1a gives "00001a", then "001a"; above 0xffff only the low four lowercase hex
            // digits remain, e.g. 0x12345 gives "2345".
            hexTxType=sb.substring(sb.length()-4);

        }
        return hexTxType;
    }

    public int getGQ() {
        return gq;
    }

        /**
     * カウンタキーを':'区切りの文字列で返します。
     */
    public String toString() {
            // For example corporation 10, store 3, txtype 0x1a, gq 0 and name "x" print as
            // "10:3:001a:0:x".
            StringWriter s = new StringWriter();
            PrintWriter p = new PrintWriter(s);
            writeKeys(p, ':');
            p.flush();
            return s.toString();
    }
        /**
         * カンマ区切りでカウンタキーをwriterに書き込みます。
         */
    public void writeKeys(PrintWriter p) {
        writeKeys(p, ',');
    }
        /**
         * カウンタキーをwriterに書き込みます。
         * @param seq 区切り文字
         */
    public void writeKeys(PrintWriter p, char seq) {
        p.print(corpID);
        p.print(seq);
        p.print(storeID);
        p.print(seq);
        p.print(getHexTxType());
        p.print(seq);
        p.print(gq);
                p.print(seq);
        p.print(name);
    }
}
