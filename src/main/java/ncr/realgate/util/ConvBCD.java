package ncr.realgate.util;

/**
 * <p>数値と固定長の10進文字列(BCD形式)を相互に変換します。<br>
 * 負数は10の補数で表します。</p>
 */

public class ConvBCD {
	private ConvBCD(){
	}
	/**
	 * Java data to BCD format
	 * @param data  input data
	 * @return BCD format data
	 */
	public static String toBCD(int data){
		return toBCD(Integer.toString(data));
	}
	/**
	 * Java data to BCD format
	 * @param data input data
	 * @return  BCD format data
	 */
	public static String toBCD(long data){
		return toBCD(Long.toString(data));
	}
	public static String toBCD(String data){
		if(data==null)
			return null;
		long val = Long.parseLong(data);
		int len = (data.length()/4+1)*4;
		StringBuffer sb = new StringBuffer(len);
		int ilen;
		long base;
		if(0<=val){// base+
			sb.append(Long.toString(val));
			while(sb.length()<len)
				sb.insert(0,0);
		}
		else{// base-
			// 絶対値の桁数
			ilen = Long.toString(Math.abs(val)).length();
			// 10の補数を求める
			base=1;
			for(int i=0; i<ilen; i++)
				base*=10;
			sb.append(Long.toString((base - Math.abs(val)) ));
			while(sb.length()<ilen)
				sb.insert(0,0);
			while(sb.length()<len)
				sb.insert(0,9);
		}
		return sb.toString();
	}
	/**
	 * BCD format data to Java data
	 * @param data input data
	 * @return	Java data
	 */
	public static long parseLong(String data){
		if(data==null)
			return 0;
		if(18<data.length())
			throw new IllegalArgumentException("\u6587\u5b57\u5217\u9577\u304c18\u6587\u5b57\u3092\u8d85\u3048\u3066\u307e\u3059");
		long val = Long.parseLong(data);
		if(data.charAt(0)!='9')
			return val;
		// 10の補数から戻す
		int ilen = data.length(); // 文字列長
		long base=1;
		for(int i=0; i<ilen; i++)
			base*=10;
		return (base-val)*-1;
	}
}
