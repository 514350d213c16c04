/*
 * Builds a challenge from the current time and a random integer, and answers it with the
 * hexadecimal SHA-1 digest of the challenge joined with the password. Both methods are
 * synchronized because every call shares the one Random and MessageDigest instance. The main
 * method computes a response from command-line arguments.
 */
package ncr.realgate.util.impl;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import ncr.realgate.util.ChallengeResponse;

/**
 * パスワード送信の際に用いるChallenge/Responseを生成する。
 * 以下の手順で処理が行われる。
 *	 1. 適当にワンタイムパスワードのもとを生成する
 *		2. 1の値とパスワードを連結させて文字列をつくる
 *		3. 2の文字列に対してハッシュアルゴリズムを適用し、16進数文字列にする
 */
public class SimpleChallengeResponse implements ChallengeResponse
{
	// ハッシュを生成するアルゴリズム。
	public static final String ALGORITHM = "SHA1";
	
	java.util.Random _random;
	java.security.MessageDigest _messageDigest;
	
	/**
	 * コンストラクタ。
	 */
	public SimpleChallengeResponse()
	{
		_random = new SecureRandom();
		try
		{
			_messageDigest = MessageDigest.getInstance(ALGORITHM);
		}
		catch(NoSuchAlgorithmException e)
		{
			throw new RuntimeException("SHA1がサポートされていません", e);
		}
	}
	
	/**
	 * oneTimeをつくる。
	 * @return Challengeを作成し返す。
	 */
	public synchronized String makeChallenge()
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		
		// The result is fourteen timestamp digits followed by a signed int, so a minus sign can
		// appear after the timestamp.
		return new StringBuffer().append(sdf.format(new java.util.Date())).
			append(_random.nextInt()).toString();		
	}
	
	/**
	 * oneTimeとpasswordからResponseを生成する。
	 */
	public synchronized String makeResponse(String challenge, String password)
	{
		StringBuffer sb = new StringBuffer();
		
		// 連結。
		sb.append(challenge);
		sb.append(password);
		
		String input = new String(sb);
		String response = null;
		
		try
		{
			// The digest() call below resets the shared digest, so each response starts from a
			// clean state.
			_messageDigest.update(input.getBytes("UTF-8"));
		
			// 生成。
			byte[] hash = _messageDigest.digest();
		
			// 結果の文字列を作成する。
			response = convToHexString(hash);
		}
		catch(UnsupportedEncodingException e)
		{			
		}
		
		return response;
	}
	
	/**
	 * byte[]を16進数文字列の文字列に変換する。
	 * @param hash 変換したい値。
	 * @return 変換された文字列をStringオブジェクトで返す。
	 */
	String convToHexString(byte[] hash)
	{
		StringBuffer sb = new StringBuffer();
		
		for(int i=0; i<hash.length; i++)
		{
			// Masking with 0xff turns a negative byte into 0 to 255; for example, -1 becomes "ff".
			String hex = Integer.toHexString(hash[i] & 0xff);
			// A byte such as 0x0a gives "a", so it is padded to "0a". This keeps two characters
			// per byte, giving 40 characters for SHA-1's 20 bytes.
			if(hex.length() == 1)
				sb.append('0').append(hex);
			else
				sb.append(hex);
		}
		return new String(sb);
	}
	
	/**
	 * テスト用プログラム。以下の動作をする。
	 * ワンタイムパスワードもと と パスワードを入力する。
	 * そうするとレスポンスを生成する。
	 */
	public static void main(String[] args)
	{
		// Exactly two arguments are required: the challenge and the password.
		if(args.length != 2)
		{
			System.out.println("Usage: java class challenge password");
			System.exit(1);
		}
		
		SimpleChallengeResponse scr = new SimpleChallengeResponse();
		System.out.println(scr.makeResponse(args[0], args[1]));
		System.exit(0);		
	}
}
