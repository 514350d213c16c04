/*
 * Wraps an output stream so that chosen spans of output are encrypted with a per-transaction
 * TxCipher, while everything else passes straight through. Instances come from newInstance.
 * Between startEncryption and endEncryption, write calls only buffer bytes. endEncryption then
 * pads the buffer to 16 bytes, encrypts it, and writes it Base64-encoded between the start and end
 * markers. The phase flag decides, for each write, whether bytes go to the buffer or to the
 * wrapped stream.
 */
package ncr.realgate.platform.tx;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import ncr.realgate.platform.TxException;
import ncr.realgate.util.Base64;

/**
   RealGate で使用されている特殊な暗号化方式を実装する.
   要は<code>OutputStream</code>に暗号化式を加えたものである.
   
   この暗号化は必ずblock cipherを利用した暗号化形式になる.
   <br>
   使用方法は<code>newInstance</code>メソッドで暗号化器を初期化した後に
   <ul>
 	<li>通常(マスキングが入っていない)データは<code>write</code>メソッドでの出力
   	<li>暗号化されたデーターは<code>startEncryption</code>メソッドで暗号化開始を宣言した後に<code>write</code>,<code>endEncryption</code>メソッドを呼び出すことによって暗号化されたデータを出力することができる
   </ul>
*/
public class TxCipherOutputStream extends FilterOutputStream {
    /**
     * Both markers are encoded with the platform default charset.
     */
    static final byte[] startMarker = "<EncryptedData><CipherData><CipherValue>".getBytes();
    static final byte[] endMarker = "</CipherValue></CipherData></EncryptedData>".getBytes();

    private TxCipher txCipher;
    private ByteArrayOutputStream bout;
    /**
     * True between startEncryption and endEncryption; while set, every write goes into bout.
     */
    private boolean startEncryption = false;
    
    public static TxCipherOutputStream newInstance(int store, int term, int txid, OutputStream os) throws IOException {
	TxCipherOutputStream to = new TxCipherOutputStream(os);
	try {
	    to.txCipher = TxCipher.getInstance(store, term, txid);
	} catch (TxException e) {
	    IOException ie = new IOException("Cipher Inititalize:" + "S="+store+",T="+term+",X="+txid);
	    ie.initCause(e);
	    throw ie;
	}
	return to;
    }

    public void write(byte[] b) throws IOException {
	write(b, 0, b.length);
    }

    public void write(byte[] b, int off, int len) throws IOException {
	if (startEncryption) {
	    assert bout != null;
	    
	    bout.write(b, off, len);
	} else {
	    // FilterOutputStream writes these one byte at a time through write(int), which checks the
	    // flag again.
	    super.write(b, off, len);
	}
    }

    public void write(int b) throws IOException {
	if (startEncryption) {
	    assert bout != null;
	    
	    bout.write(b);
	} else {
	    super.write(b);
	}
    }

    /**
       暗号化を完了する.
       このClassの利用者がわざわざ暗号化Cipherをcloseしない場合はこのメソッドで
       暗号化を開始してから確実に呼び出せば<code>TxCipher</code>の資源を解放できる.
       あるいは<code>close</code>によっても暗号化Cipherをcloseすることができる.
    */
    public void finish() throws IOException {
	// Releases the cipher and flushes but leaves the wrapped stream open; after this, no further
	// span can be encrypted.
	assert txCipher != null;
	txCipher.close();
	flush();
    }

    public void close() throws IOException {
	assert txCipher != null;
	txCipher.close();
	super.close();
    }

    /**
       暗号化を開始する. ここから終了するまでに<code>write</code>で出力したデータは
       暗号化され<code>write</code>の呼び出し順序どおりに同じストリームに出力される.
       <code>write</code>はバッファリングするだけで実際にストリームに書き出すのは
       <code>endEncryption</code>メソッドコールから.
       すでに暗号化を開始してから呼び出すと
       {@link java.lang.IllegalStateException}が発生する.
    */
    public void startEncryption() throws IOException {
	if (startEncryption) {
	    throw new IllegalStateException("already encryption phase");
	}
	// The marker is written before the flag is set because the superclass sends it through this
	// class's write(int), which would otherwise buffer it.
	super.write(startMarker, 0, startMarker.length);
	bout = new ByteArrayOutputStream();
	startEncryption = true;
    }

    /**
       暗号化を終了する.
       2重呼び出しの場合{@link java.lang.IllegalStateException}が発生する.
       暗号化される最後の一連のデータは16バイトの区切りに満たないたびっとを引数
       <code>pad</code>でパディングされる.
    */
    public void endEncryption(byte pad) throws IOException {
	assert bout != null;

	if (!startEncryption) {
	    throw new IllegalStateException("not encryption phase");
	}
	if ((bout.size() % 16) != 0) {
	    // E.g. 20 buffered bytes give 20 % 16 = 4, so 12 pad bytes bring the total to 32.
	    int i = 16 - (bout.size() % 16);
	    for (; i > 0; i--) {
		bout.write(pad);
	    }
	}
	bout.close();
	// Cleared before the ciphertext is written, so those writes, which route back through this
	// class, reach the wrapped stream rather than bout.
	startEncryption = false;
	try {
	    // Padding has made the length a multiple of 16, as encrypt(byte[]) requires.
	    byte[] b = txCipher.encrypt(bout.toByteArray());
	    super.write(Base64.encodeToBytes(b));
	} catch (TxException e) {
	    IOException ie = new IOException("encryption");
	    ie.initCause(e);
	    throw ie;
	}
	bout = null;
	super.write(endMarker, 0, endMarker.length);
    }

    private TxCipherOutputStream(OutputStream os) {
	super(os);
    }
}
