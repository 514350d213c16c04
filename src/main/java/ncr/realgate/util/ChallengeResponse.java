package ncr.realgate.util;

/** チャレンジレスポンスのインターフェースです
 * 
 */
public interface ChallengeResponse {

	/** レスポンスを作成します
	 * @param challenge	チャレンジ
	 * @param secret	秘密情報
	 * @return	レスポンス
	 */
	public  String makeResponse(final String challenge, final String secret);
	
	/** チャレンジを作成します
	 * @return	チャレンジ
	 */
	public String makeChallenge();

}
