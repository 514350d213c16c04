/*
 * Computes and verifies check digits for digit strings using per-position weights, a modulus and
 * one of six SKIP_ rules for the remainder. generate and isValid validate their arguments, then
 * share getCheckDigit, which sums weighted digits while skipping the check-digit position. isValid
 * then compares the result with the character at that position. Overloads taking a CharSequence of
 * weights turn each weight character into a digit first.
 */
package ncr.realgate.util;

/** 汎用チェックディジットクラス
 */
public final class CheckDigitValue {
	
	/**
	 * Returns the check digit as a character, or the NUL char (0) when the SKIP_ rule rejects the
	 * value. Example: "123" with position 3, weights 1,2,3, modulus 10, SKIP_0_OK and prodadd
	 * false gives sum 1+4+9=14, remainder 4 and digit 10-4=6, so '6'.
	 */
	static final char getCheckDigit(
		CharSequence check,
			int position,
				int[] weight,
					int modulus,
						int skip,
							boolean prodadd)
	{
		int len = check.length();
		int integ = 0, x, y, prod, remainder, cdv;
		for (int i = 0; i < len; i++) {
			if (i == position) continue;
			// The weight array must reach every summed index; the check-digit index itself is
			// skipped before this test.
			if (weight.length <= i)
				throw new IllegalArgumentException("CheckDigit weigth too small (" + check + ") , (" + weight + ")");
			x = Character.digit(check.charAt(i), 10);
			y = weight[i];
			if (x < 0 || y < 0)
				throw new IllegalArgumentException("CheckDigit illegal Parameter (" + check + ") , (" + weight + ")");
			prod = x * y;
			// Without prodadd a two-digit product is reduced to its digit sum, e.g. 7×2=14 counts
			// as 1+4=5.
			integ += (prodadd || prod < 10) ? prod : prod - 10 + 1;
		}
		remainder = integ % modulus;
		cdv = modulus - remainder;
		switch (skip) {
			case SKIP_0_OK:
				if (remainder == 0) cdv = 0;
				if (cdv >= 10) cdv -= 10;
				break;
			case SKIP_11_ERR:
				if (remainder == 0) cdv = 0;
				else if (remainder == 1) return (char) 0;
				break;
			// Falls through into the SKIP_11_OK rule after its zero-remainder adjustment.
			case SKIP_2DGT_OK2:
				if (remainder == 0 && modulus > 10) cdv = modulus - 10;
			case SKIP_11_OK:
			case SKIP_2DGT_OK1:
				if (cdv >= 10) cdv -= 10;
				break;
			case SKIP_2DGT_ERR:
				if (cdv >= 10) return (char) 0;
		}
		return (char) ('0' + cdv);
	}
	public static final boolean isValid(
		CharSequence check,
			int position,
				CharSequence weight,
					int modulus,
						int skip,
							boolean prodadd) {
		return isValid(check, position, toIntArray(weight), modulus, skip, prodadd);
	}
	/** チェックディジットが正しいかどうかをチェックします
	 * @param check				チェック対象の文字シーケンス
	 * @param position			チェックディジットの位置(先頭の位置は0)
	 * @param weight			重み
	 * @param modulus			基準値
	 * @param skip				SKIP_ で始まる定数のいずれか
	 * @param prodadd			乗算結果の2桁算入
	 * @return	チェックディジットが正しければtrue
	 */
	public static final boolean isValid(
		CharSequence check,
			int position,
				int[] weight,
					int modulus,
						int skip,
							boolean prodadd) {
		checkArgument(check, position, weight, skip, false);
		char ch = CheckDigitValue.getCheckDigit(check, position, weight, modulus, skip, prodadd);
		return ch == check.charAt(position);
	}
	private static final void checkArgument(CharSequence check, int position, int[] weight, int skip, boolean gen) {
		if (check == null || weight == null) throw new NullPointerException("CheckDigitValue.isValid");
		// SKIP_ values run 0 to 5, so this range test accepts exactly the six constants.
		if (skip > SKIP_2DGT_OK2 || skip < SKIP_0_OK)
			throw new IllegalArgumentException("CheckDigitValue.isValid skip is " + skip);
		checkArgument(check, position, gen);
	}
	private static final void checkArgument(CharSequence check, int position, boolean gen) {
		boolean validPos = false;
		if (gen) {
			// Generating allows position equal to the length, meaning the digit goes after all
			// characters and every character is weighted; checking requires an existing character
			// at that position.
			if (position >= 0 && position <= check.length())
				validPos = true;
		} else if (position >= 0 && position < check.length())
			validPos = true;

		if (!validPos)
			throw new IndexOutOfBoundsException("CheckDigitValue.isValid " + position + " for " + check.length());
	}
	public static final char generate(
		CharSequence check,
			int position,
				CharSequence weight,
					int modulus,
						int skip,
							boolean prodadd)
	{
		return generate(check, position, toIntArray(weight), modulus, skip, prodadd);
	}
	/** チェックディジットを生成します
	 * @param check				チェック対象の文字シーケンス
	 * @param position			チェックディジットの位置(先頭の位置は0)
	 * @param weight			重み
	 * @param modulus			基準値
	 * @param skip				SKIP_ で始まる定数のいずれか
	 * @param prodadd			乗算結果の2桁算入
	 * @return	チェックディジットの文字(エラーの場合はnull文字)
	 */
	public static final char generate(
		CharSequence check,
			int position,
				int[] weight,
					int modulus,
						int skip,
							boolean prodadd) {
		checkArgument(check, position, weight, skip, true);		
		char ch = CheckDigitValue.getCheckDigit(check, position, weight, modulus, skip, prodadd);
		return ch;
	}
	private static final int[] toIntArray(CharSequence c) {
		int[] c2 = new int[c.length()];
		for (int i = 0; i < c.length(); i++)
			c2[i] = Character.digit(c.charAt(i), 10);
		return c2;
	}
	/** 2桁になった値は10を引いて1桁にします . */
	public final static int SKIP_11_OK = 2;
	/** 余りが0なら0、余りが1の場合はエラー(null文字)とします . */
	public final static int SKIP_11_ERR = 1;
	/** 2桁になった値は10を引いて1桁にします . */
	public final static int SKIP_2DGT_OK1 = 4;
	/** 余りが0かつ基準値が10より大きければ基準値-10とし、2桁になった値は10を引きます . */
	public final static int SKIP_2DGT_OK2 = 5;
	/** 2桁になる場合はエラー(null文字)とします . */
	public final static int SKIP_2DGT_ERR = 3;
	/** 余りが0なら0とし、2桁になった値は10を引きます . */
	public final static int SKIP_0_OK = 0;
}
