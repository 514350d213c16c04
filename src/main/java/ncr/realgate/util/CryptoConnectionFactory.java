/*
 * Creates sockets that encrypt outgoing and decrypt incoming data with AES in CBC mode. Connecting
 * with a timeout runs a handshake: a key string built from the store, terminal and transaction
 * numbers is sent with the cipher's IV, and the AES key is derived from that string by a byte
 * transform and SHA-1. Output is buffered and sent as one length-prefixed ciphertext on flush.
 * Input is decrypted by a stream built lazily with the same key and parameters.
 */
package ncr.realgate.util;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketAddress;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.MessageDigest;
import java.text.MessageFormat;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.SecretKeySpec;

/**
 * 暗号化通信を行うソケットを作成するクラスです。
 * <p>下記の方法で作成した鍵を使用し、AES-128でデータを暗号化して通信します。
 * <ol>
 * <li>店舗番号・端末号機・取引番号からキー文字列を作成
 * <li>キー文字列の各バイトを変換したものからSHA-1のダイジェストを作成
 * <li>ダイジェストの先頭128bit(16バイト)を暗号キーとします。
 * </ol>
 * <p>シーケンスは次の通り。
 * <p>(1) 上記に従って暗号キーを作成する。
 * <p>(2) 暗号を初期化する (AES/CBC/PKCS5Padding)
 * <p>(3) キー文字列とIVをサーバーに送信する。
 * <p>(4) 以降、データを暗号化して通信する。
 */
public class CryptoConnectionFactory {

	/**
	 * ソケットを作成して返します。
	 * 引数は暗号キーの作成に用います。
	 * @param store 店舗番号
	 * @param term	端末号機
	 * @param txno	取引番号
	 * @exception	IOException	作成に失敗
	 * @return 作成されたソケット
	 */
	public static Socket newSocket(int store, int term, int txno) throws IOException {
		try {
			return new CryptoSocket(store, term, txno);
		} catch (GeneralSecurityException e) {
			IOException ioe = new IOException("CyprtoSocket creation failed");
			ioe.initCause(e);
			throw ioe;
		}
	}

	static class CryptoSocket extends Socket {

		/**
		 * Number of bytes of the 20-byte SHA-1 digest kept as the key, giving AES-128.
		 */
		final static int KEY_LENGTH = 16;
		int store;
		int term;
		int txno;
		byte[] ukey, iv;
		Cipher cipher;
		AlgorithmParameters prm;
		CryptoOutputStream os;
		InputStream is;
		boolean first;

		public CryptoSocket(int s, int t, int tx) throws GeneralSecurityException {
			store = s;
			term = t;
			txno = tx;
			cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		}

		public void connect(SocketAddress end, int timeout) throws IOException {
			super.connect(end, timeout);
			
			try {
				// The handshake runs only after the TCP connection exists, since it writes to the
				// socket.
				internalConnect();
			} catch (GeneralSecurityException e) {
				IOException ioe = new IOException("AES init failed");
				ioe.initCause(e);
				throw ioe;
			}
		}
		public void connect(SocketAddress end) throws IOException {
			super.connect(end);
		}

		/**
		 * この {@code Socket} に書き込みを行う出力ストリームを返します。
		 */
		public OutputStream getOutputStream() throws IOException {
			// os is set by the handshake, so this needs a prior connect with a timeout.
			assert os != null;
			return os;
		}
		/**
		 * この {@code Socket} から読み込みを行う入力ストリームを返します。
		 */
		public InputStream getInputStream() throws IOException {
			if (is == null) {
				assert prm != null;
				Cipher dc;
				try {
					dc = Cipher.getInstance("AES/CBC/PKCS5Padding");
					// Reusing prm from the encrypting cipher makes decryption use the same IV that
					// was sent to the peer.
					dc.init(Cipher.DECRYPT_MODE, createKey(), prm);
				} catch (GeneralSecurityException e) {
					IOException ioe = new IOException("invalid key");
					ioe.initCause(e);
					throw ioe;
				}
				is = new CipherInputStream(super.getInputStream(), dc);
			}
			return is;
		}
		void internalConnect() throws IOException, GeneralSecurityException {
			// Each number is zero-padded to four digits, e.g. store 12, term 3 and txno 45 give
			// 001200030045 after the fixed prefix.
			this.ukey = MessageFormat
					.format("NCR:{0,number,0000}{1,number,0000}{2,number,0000}", 
					new Integer(store), new Integer(term), new Integer(txno)).getBytes();
			cipher.init(Cipher.ENCRYPT_MODE, createKey());
			iv = cipher.getIV();
			prm = cipher.getParameters();
			OutputStream os = super.getOutputStream();
			// The peer gets the key string and IV before any ciphertext, so it can rebuild the
			// same key.
			os.write(ukey);
			os.write(iv);
			os.flush();
			this.os = new CryptoOutputStream(os);
		}
		Key createKey() throws GeneralSecurityException {
			byte[] k = new byte[ukey.length];
			// Each byte is XORed with 0xf0, 0xe0 and so on, dropping 0x10 per byte; for a 16-byte
			// string the last mask is 0x00.
			for(int i=0,x=0xf0; i < k.length; i ++, x -= 0x10)
				k[i] = (byte) (ukey[i] ^ x);
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			k = md.digest(k);
			byte[] rkey = new byte[KEY_LENGTH];
			System.arraycopy(k, 0, rkey, 0, KEY_LENGTH);
			return new SecretKeySpec(rkey, "AES");
		}
		class CryptoOutputStream extends FilterOutputStream {
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			CryptoOutputStream(OutputStream o) {
				super(o);
			}

			public void write(byte[] b) throws IOException {
				assert bao != null;
				bao.write(b);
			}

			public void write(byte[] b, int off, int len) throws IOException {
				assert bao != null;
				bao.write(b, off, len);
			}

			public void write(int b) throws IOException {
				assert bao != null;
				bao.write(b);
			}
			public void close() throws IOException {
				if(bao != null)
					flush();
				out.close();
			}
			/**
			 * Encrypts the whole buffer in one doFinal and writes a 4-byte length, low byte first
			 * (32 bytes gives 32,0,0,0), before the ciphertext. Dropping the buffer afterwards
			 * makes each stream carry one message, and close flushes only if that has not happened
			 * yet.
			 */
			public void flush() throws IOException {
				assert bao != null;
				try {
					byte[] data = bao.toByteArray();
					data = cipher.doFinal(data);
					byte[] len = new byte[4];
					for (int i = 0; i < 4; i++)
						len[i] = (byte) (data.length >> (i * 8));
					out.write(len, 0, len.length);
					out.write(data, 0, data.length);
				} catch (GeneralSecurityException e) {
					IOException ioe = new IOException("decrypt error");
					ioe.initCause(e);
					throw ioe;
				}
				super.flush();
				bao = null;
			}
		}
	}
}//class
