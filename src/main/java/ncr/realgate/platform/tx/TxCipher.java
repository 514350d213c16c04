/*
 * Derives per-transaction keys from store, terminal and transaction numbers mixed with fixed and
 * site-configured key factors, and uses them for two kinds of encryption. Static encryptPIN and
 * decryptPIN handle one 8-byte block with DES, keyed from the IDs, a six-character yymmdd date and
 * the customer ID. An instance from getInstance holds an AES cipher initialised once in encrypt
 * mode, which encrypt reuses for each call until close drops it. The static block runs first: it
 * loads site.id and customer.id from the siteid bundle into keyfactor2 and custid, and registers
 * the provider that both ciphers are requested from.
 */
package ncr.realgate.platform.tx;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.Security;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.util.Arrays;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import ncr.realgate.platform.TxException;
import ncr.realgate.util.Base64;
import ncr.realgate.util.Nibble;

/**
   TxCipherは取引データの暗号化を行う.
*/
class TxCipher {

    /**
     * Fixed key factor; the AES createKey reads only its characters at indices 2 to 11.
     */
    private static final char[] keyfactor = "KEYFACTOR-PLACEHOLDER-00000".toCharArray(); 
    /**
     * Site-specific factor of the same length as keyfactor, filled from site.id by the static
     * block.
     */
    private static final byte[] keyfactor2 = new byte[keyfactor.length];
    /**
     * Customer ID bytes XORed into every DES key byte, filled from customer.id.
     */
    private static final byte[] custid = new byte[8];

    /**
     * AES cipher in encrypt mode, set by init and set to null by close.
     */
    private Cipher cipher;

    
    static {
	ResourceBundle rb = null;
	try {

	    // A missing bundle is ignored, leaving keyfactor2 and custid with their initial contents.
	    rb = ResourceBundle.getBundle("siteid");
	} catch (MissingResourceException ignore) {
	}
	if (rb != null) {
	    readSiteID(rb, "site.id", keyfactor2);
	    readSiteID(rb, "customer.id", custid);
	}
	try {
	    // Registers the provider by reflection; any failure is only printed, not rethrown.
	    Security.addProvider((Provider)Class.forName("com.sun.crypto.provider.SunJCE").newInstance());
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }



    // factor methods
    static byte[] encryptPIN(int store, int term, int txid, String yymmdd, String data) throws TxException {
	assert yymmdd.length() == 6: "yymmdd must 6 chars";
	assert data.length() <= 8: "data must be less than or equal 8 chars";
	// Unused bytes stay zero, so a PIN shorter than 8 characters is zero-padded to one DES block;
	// each char keeps only its low byte.
	byte[] d = new byte[8];
	for (int i = 0; i < data.length(); i++) {
	    d[i] = (byte) data.charAt(i);
	}
	byte [] key = createKey(store, term, txid, yymmdd);
	Cipher c;

	try {
	    c = Cipher.getInstance("DES/ECB/NoPadding", "SunJCE");
	    c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"));
	    // Encrypts the single 8-byte block in place, so d becomes the ciphertext.
	    c.doFinal(d, 0, 8, d);

	    return d;
	} catch (Exception e) {
	    throw new TxException("decrypt fail", e);
	}
    }

    static byte[] decryptPIN(int store, int term, int txid, String yymmdd, byte[] data) throws TxException {
	assert yymmdd.length() == 6: "yymmdd must 6 chars";
	assert data.length == 8: "data must be less than or equal 8 chars";
	byte [] key = createKey(store, term, txid, yymmdd);
	byte [] d = new byte[data.length];
	Cipher c;

	try {
	    c = Cipher.getInstance("DES/ECB/NoPadding", "SunJCE");
	    c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DES"));
	    // Decrypts into a fresh array, leaving data unchanged.
	    c.doFinal(data, 0, 8, d);

	    return d;
	} catch (Exception e) {
	    throw new TxException("decrypt fail", e);
	}
    }

    private static byte[] createKey(int store, int term, int txid, String yymmdd) {
	byte[] key = new byte[8];
	FieldPosition fp = new FieldPosition(0);
	DecimalFormat dec = new DecimalFormat("0000");
	StringBuffer sb = new StringBuffer();
	
	// used temporary for keyfactors
 	dec.format(0L, sb, fp);
 	dec.format(store, sb, fp);
 	dec.format(term, sb, fp);
 	dec.format(txid, sb, fp);

 	byte[] storeKey = Nibble.toBytes(sb);
	sb.setLength(0);
	// Subtracting '0' appends each digit as an int, reordering the date to ddmm, then century,
	// then yy: eight characters, one per key byte.
	sb.append(yymmdd.charAt(4) - '0');
	sb.append(yymmdd.charAt(5) - '0');
	sb.append(yymmdd.charAt(2) - '0');
	sb.append(yymmdd.charAt(3) - '0');
	if (yymmdd.charAt(0) == '9') {
	    sb.append("19");
	} else {
	    sb.append("20");
	}
	sb.append(yymmdd.charAt(0) - '0');
	sb.append(yymmdd.charAt(1) - '0');

	for (int i = 0; i < 8; i++) {
	    // Each byte mixes storeKey, the date character and custid, keeping only the low 7 bits.
	    byte b = (byte) ((storeKey[i] ^ sb.charAt(i) ^ custid[i]) & 0x7F);
	    byte c = b;
	    // After the three shift-XORs, bit 7 of c holds the XOR of all seven low bits of b; bit 7
	    // is set when that parity is even, so every key byte ends with odd parity as DES keys use.
	    c ^= (c << 4);
	    c ^= (c << 2);
	    c ^= (c << 1);
	    key[i] = (byte) (b ^ ((~c) & 0x80));
	}
	return key;
    }


    // instance methods
    /**
       暗号化器を生成する. 生成された暗号化器を使って暗号化するときは
       <code>encrypt</code>メソッドを使用する.
       暗号化の終了は<code>close</code>メソッドを使用する.
       このオブジェクトはGCされるまで、保持しておいてよい.
       すなわち1取引中のすべての暗号化をこのオブジェクトを経由して行う.
       @param store store id
       @param term term id
       @param txid txid
       @return 暗号化器
       @exception TxException 暗号化初期化に失敗した
    */
    static TxCipher getInstance(int store, int term, int txid) throws TxException {
	// One instance can serve every encrypt call of a transaction, since doFinal returns the cipher
	// to its initialised state.
	TxCipher t = new TxCipher();
	t.init(store, term, txid);
	return t;
    }

    private TxCipher() {
    }

    private void init(int store, int term, int txid) throws TxException {
	// The IDs go in as decimal strings; createKey(String,String,String) builds the 16-byte AES key
	// from them.
	byte[] b = createKey(String.valueOf(store), String.valueOf(term), String.valueOf(txid));
	SecretKeySpec key = new SecretKeySpec(b, "AES");
	
	try {
	    cipher = getCipher();
	    cipher.init(Cipher.ENCRYPT_MODE, key);
	} catch (Exception e) {
	    throw new TxException("Cipher init", e);
	}
    }

    /**
       暗号化を行う.
       返却値はBase64でエンコードされた文字列である.
       @param s 暗号化対象文字列
       @return 暗号化され,Base64エンコードされた文字列
       @exception TxException 暗号化に失敗した
    */
    String encrypt(CharSequence s) throws TxException {
	assert cipher != null;

	byte[] b = null;
	try {
	    // Windows-31J bytes, with the platform default charset used if that encoding is
	    // unavailable.
	    b = s.toString().getBytes("Windows-31J");
	} catch (UnsupportedEncodingException e) {
	    b = s.toString().getBytes();
	}
	// Pads with space bytes (32) to a 16-byte multiple before encrypting and Base64-encoding.
	return Base64.encode(encrypt(b, 32));
    }

    /**
       暗号化を行う.
       @param b 暗号化対象
       @return 暗号化された値（バイト配列）
       @exception TxException 暗号化に失敗した
    */
    byte[] encrypt(byte[] b) throws TxException {
	assert cipher != null;

	if (b == null) {
	    throw new NullPointerException("null parm");
	}
	// There is no padding on this path: the caller must supply whole 16-byte blocks, and because
	// no copy is made, the array passed in is overwritten with ciphertext.
	if ((b.length % 16) != 0) {
	    throw new IllegalArgumentException("bad param len=" + b.length);
	}
	return encrypt(b, 0);
    }

    private byte[] encrypt(byte[] b, int fill) throws TxException {
	byte[] bo = b;

	try {
	    // Rounds up to the next 16-byte multiple, e.g. 20 bytes become 32 with bytes 20 to 31 set
	    // to fill; a length already aligned is encrypted in place in b.
	    if ((b.length % 16) != 0) {
		// 16バイト境界になるように詰める
		bo = new byte[(b.length + 15) & ~0xF];
		System.arraycopy(b, 0, bo, 0, b.length);
		Arrays.fill(bo, b.length, bo.length, (byte) fill);
	    }
	    cipher.doFinal(bo, 0, bo.length, bo);
	    return bo;
	} catch (Exception e) {
	    // The message carries at most the first 128 input bytes.
	    throw new TxException("encryption for " + Nibble.toString(b, 0, (b.length>128)?128:b.length), e);
	}
    }

    /**
       暗号化器を破棄する.
       結果的に String encrypt(java.lang.CharSequence text)がfailとなる.
    */
    public void close() {
	// Later encrypt calls can no longer use the cipher.
	cipher = null;
    }

    // helper methods
    static Cipher getCipher() throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException {
	return Cipher.getInstance("AES/ECB/NoPadding", "SunJCE");
    }



    /**
       ストア端末情報から鍵を作成する. (AES用).
       @param storeID ストアID
       @param termID 端末ID
       @param txID 取引ID
    */
    static byte[] createKey(String storeID, String termID, String txID) {
	byte[] bkey = new byte[16];
	
	// zero fill and set id's data
	for (int i = 1; i < 15; i++) {
	    bkey[i] = '0';
	}
	// Each ID is right-aligned in its slot over the '0' fill: store ends at index 4, terminal at
	// 8, transaction at 14. E.g. "12", "3", "45" put '1','2' at 3 and 4, '3' at 8, and '4','5' at
	// 13 and 14.
	int i = 5 - storeID.length();
	for (int j = 0; i < 5; i++, j++) {
	    bkey[i] = (byte) storeID.charAt(j);
	}
	i = 9 - termID.length();
	for (int j = 0; i < 9; i++, j++) {
	    bkey[i] = (byte) termID.charAt(j);
	}
	i = 15 - txID.length();
	for (int j = 0; i < 15; i++, j++) {
	    bkey[i] = (byte) txID.charAt(j);
	}
	// set id
	bkey[0] = (byte) 0x87;
	bkey[15] = (byte) 0x9F;
	// mix key factors into key
	for (int k = 2; k < 12; k++) {
	    // Only indices 2 to 11 take both factors; byte 1 is then XORed with the low 8 bits of txID
	    // parsed as an integer, which throws NumberFormatException if txID is not decimal.
	    bkey[k] ^= (byte) keyfactor[k] ^ keyfactor2[k];
	}
	// txidずらし
	bkey[1] ^= (byte) Integer.parseInt(txID);

	return bkey;
    }

    private static void readSiteID(ResourceBundle rb, String id, byte[] target) {
	assert target.length > 0;

	byte[] b = null;
	String s = null;
	// A missing key or any other lookup failure gives an empty array, so target is left unchanged.
	try {
	    s = rb.getString(id);
	    b = s.getBytes("Windows-31J");
	} catch (UnsupportedEncodingException e) {
	    assert s != null;
	    b = s.getBytes();
	} catch (Exception e) {
	    b = new byte[0];
	}
	// Copies at most target.length bytes; a shorter value overwrites only the leading bytes.
	int n = b.length;
	if (n > target.length) {
	    n = target.length;
	}
	System.arraycopy(b, 0, target, 0, n);
    }
}
