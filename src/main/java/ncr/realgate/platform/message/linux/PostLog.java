/*
 * Sends log data to one URL as gzip-compressed XML in an HTTP POST and returns the server's reply
 * as text. Three public send overloads load a Reader, an InputStream or an AiwLog.AiwStat into a
 * reused Log adapter whose put writes into the gzip stream. The protected send(Log) opens the
 * connection, compresses the body and reads the reply through recvResponse, which inflates it only
 * when it starts with the gzip header bytes. Timeouts are JVM-wide system properties set by the
 * static setTimeout, and after the first send of any instance the read timeout can no longer
 * change. The adapters and the reply buffer are per-instance fields reused by every call without
 * locking.
 */
package ncr.realgate.platform.message.linux;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import ncr.realgate.platform.aiwlog.AiwLog;

/**
 * ログ情報送信.<br>
 *
 */
public class PostLog {

	/** ZIPデータの先頭 マジックナンバー 1 下位 */
	static final int GZIP_LOW = 31;
	
	/** ZIPデータの先頭 マジックナンバー 2 上位 */
	static final int GZIP_HIGH = 139;
	
	/** 既定の文字セット */
	public static final String DEF_CHARENC = "Windows-31J";
	
	/** バイト配列サイズ */
	private static final int LEN_BYTEBUFF = 4000;
	
	/** 文字配列サイズ */
	private static final int LEN_CHARBUFF = 2000;
	
	/** URL */
	private URL url;
	
	/** URL（文字列） */
	private String urlString;
	
	/**
	 * Static and shared by every instance; the first send of any instance clears it, and from then
	 * on setTimeout accepts only the current read timeout.
	 */
	static boolean firstInstance = true;
	
	/**
	 * Static, so all instances report the same read timeout; it is 0 until setTimeout is called.
	 */
	private static int timeoutValue;
	
	/** ログリーダインスタンス */
	private LogReader logReader = null;
	
	/** ログストリームインスタンス */
	private LogStream logStream = null;
	
	/** AiW統合テーブルクラス */
	private LogAiw logAiw = null;
	
	/** バッファ(byte) */
	private byte[] resultBuff = new byte[LEN_BYTEBUFF];
	
	/**
	 * POST URL文字列から接続先作成.<br>
	 * @param initUrl URL文字列
	 */
	public PostLog(final String initUrl)
	throws MalformedURLException {

		urlString = initUrl;
		
		// A malformed string fails here with MalformedURLException; no connection is opened until
		// send.
		url = new URL(initUrl);
	}
	
	/**
	 * リソースを解放をする.
	 */
	public void destroy() {
	}
	
	/** 
	 * 同一のconnect/recvタイムアウトを設定
         * @param newValue タイムアウトミリ秒
	 */
	public void setTimeout(final int newValue) {
		// Delegates to the static overload with the same value for both timeouts.
		setTimeout(newValue, newValue);
	}
	
	/** 
	 * connect/recvタイムアウトを設定.<br>
	 * @param connTimeout: connectタイムアウトミリ秒
	 * @param recvTimeout: recvタイムアウトミリ秒
	 */
	public static void setTimeout(
			int connTimeout,
			int recvTimeout) {

		// Any negative value becomes -1, so -5 and -1 are stored alike.
		if (connTimeout < 0) connTimeout = -1;
		if (recvTimeout < 0) recvTimeout = -1;
		// After a send, a different read timeout throws IllegalStateException; for example
		// setTimeout(5000), a send, then setTimeout(3000) fails, while setTimeout(1000, 5000)
		// passes because the connect timeout is not checked.
		if (!firstInstance && recvTimeout != timeoutValue) {
			throw new IllegalStateException("");
		}
		timeoutValue = recvTimeout;
		// These JDK networking properties apply JVM-wide, not only to this instance's URL.
		System.setProperty(
					"sun.net.client.defaultConnectTimeout", 
					String.valueOf(connTimeout));
		System.setProperty(
					"sun.net.client.defaultReadTimeout", 
					String.valueOf(recvTimeout));	
	}
		
	/** 
	 * recvタイムアウトを取得.<br>
	 * @return timeout
	 */
	public int getTimeout() {
		return timeoutValue;
	}
	
	/**
	 * POST URL文字列取得.<br>
	 * @return POST URL文字列
	 */
	public String getUrlString() {
		assert urlString != null : "url string";
		return urlString;
	}
	
	/**
	 * ログデータ(XML)、Readerを使用してPOST送信.<br>
	 * 
	 * 渡されたReaderはクローズされない。
	 * 
	 * @param xml ログデータストリーム(Reader)
	 * @return  サーバーからの送信結果文字列
	 * @throws IOException 入出力エラー　
	 */
	public String send(final Reader xml) throws IOException {
		if (logReader == null) {
			logReader = new LogReader();
		}
		// The adapter is created once per instance and reused; put clears the reader after
		// writing, so each send must set it again.
		logReader.setReader(xml);
		return send(logReader);
	}
	
	/**
	 * ログデータ(XML)、InputStreamを使用してPOST送信.<br>
	 * 
	 * 渡されたInputStreamはクローズされない。
	 * 
	 * @param xml ログデータストリーム(InputStream)
	 * @return  サーバーからの送信結果文字列
	 * @throws IOException 入出力エラー　
	 */
	public String send(final InputStream xml) throws IOException {
		if (logStream == null) {
			logStream = new LogStream();
		}
		logStream.setStream(xml);
		return send(logStream);
	}
	
	/**
	 * AIW端末ステータス情報を使用してPOST送信.
	 * @param aiwStat AiW端末ステータス情報
	 * @throws IOException 送信ログ異常を通知する。
	 * @return サーバーからの送信結果文字列
	 */
	public String send(final AiwLog.AiwStat aiwStat)
	throws IOException {
		if (logAiw == null) {
			logAiw = new LogAiw();
		}
		logAiw.setAiw(aiwStat);
		return send(logAiw);		
	}
	
	
	/**
	 * POST送信.<br>
	 * 
	 * @param log 送信データ
	 * @return サーバーからのレスポンスデータ（文字列）
	 * @throws IOException 送信エラー内容を通知する。
	 */
	protected String send(final Log log)
	throws IOException {
		//----------------------------------------
		// Connection
		//----------------------------------------
		final HttpURLConnection conn = (HttpURLConnection)url.openConnection();
		// From the first send on, the read timeout is locked for every instance.
		if (firstInstance) {
			firstInstance = false;
		}
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Cache-Control", "no-cache");
		conn.setRequestProperty("Content-Encoding", "gzip");
		conn.setRequestProperty("Content-Language", "ja");
		conn.setRequestProperty("Content-Type", "text/xml; " + DEF_CHARENC);
		conn.setRequestProperty("Accept", "*/*");
		conn.setRequestProperty("Accept-Encoding", "gzip");
		conn.setDoOutput(true);
		// This static setting applies to every HttpURLConnection in the JVM.
		HttpURLConnection.setFollowRedirects(true);
		//----------------------------------------
		// GZIP出力
		//----------------------------------------
		final OutputStream out = conn.getOutputStream();
		try {
			final GZIPOutputStream zo = new GZIPOutputStream(out);
			log.put(zo);
			// finish writes the gzip trailer without closing out; out is closed separately after
			// the body is complete.
			zo.finish();
			out.flush();
		} catch (IOException e) {
			// On a write failure the stream and connection are released before the exception is
			// rethrown.
			try { out.close(); } catch (Exception ignore) {
			}
			try { conn.disconnect(); } catch (Exception ignore) {
			}
			throw e;
		}
		out.close();
		boolean fail = false;
		
		try {
			//----------------------------------------
			// サーバーからの応答
			//----------------------------------------
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			return recvResponse(conn);
			
		} catch (IOException e) {
			try { conn.disconnect(); } catch (Exception ignore) {
			}
			throw e;
		}         
	}
	
	/**
	 * Webサーバーからの応答を受け取ります
	 */
	private String recvResponse(final HttpURLConnection conn)
	throws IOException {
		
		InputStream in = conn.getInputStream();
		// The first two bytes are read ahead to detect a gzip-compressed reply.
		final int firstByte = in.read();
		if (firstByte < 0) return "";
		final int secondByte = in.read();
		// A one-byte body is returned as the char of that byte with no charset decoding, so 0x4F
		// gives "O".
		if (secondByte < 0) {
			StringBuffer sb = new StringBuffer(String.valueOf((char)firstByte));
			return sb.toString();
		}
		
		final ByteArrayOutputStream abo = new ByteArrayOutputStream(LEN_BYTEBUFF);	
		
		// 31 and 139 are the gzip header bytes 0x1f 0x8b; since they are already consumed, the
		// wrapper below replays them so GZIPInputStream sees a complete header.
		if (firstByte == GZIP_LOW && secondByte == GZIP_HIGH) {
			// 読み込み済みのマジックナンバーを先頭に戻してGZIP展開する
			in = new GZIPInputStream(new FilterInputStream(in) {
			
				// Counts replayed header bytes: 0 none, 1 the first, 2 both, after which reads
				// pass through to the response stream.
				int curr = 0;
				public int read() throws java.io.IOException {
					if (curr == 0) {
						curr++;
						return GZIP_LOW;
					} else if (curr == 1) {
						curr++;
						return GZIP_HIGH;
					} else {
						return super.read();
					}
				}
				public int read(byte[] b) throws java.io.IOException {
					return read(b, 0, b.length);
				}
				public int read(final byte[] b, final int off, final int len) throws java.io.IOException {
					if (len <= 0) {
						return 0;
					} else if (curr == 0) {
						curr++;
						b[0] = (byte) GZIP_LOW;
						if (len < 2) return 1;
						curr++;
						b[1] = (byte) GZIP_HIGH;
						return 2;
					} else if (curr == 1) {
						curr++;
						b[0] = (byte) GZIP_HIGH;
						return 1;
					} else {
						return super.read(b, off, len);
					}
				}
			});
		} else {
			// A reply that is not gzip keeps the two bytes read ahead as the start of its body.
			abo.write(firstByte);
			abo.write(secondByte);
		}
                
		int len;        
		// After wrapping, in is the GZIPInputStream, so inflated bytes are collected; otherwise
		// raw bytes are.
		while ((len = in.read(resultBuff)) >= 0) {
			abo.write(resultBuff, 0, len);
		}
		in.close();
		
		// The body is decoded as Windows-31J whether it arrived compressed or not.
		return abo.toString(PostLog.DEF_CHARENC);
	}
	
	/**
	 * ログデータ送信インタフェース.<br>
	 * ログデータをGZIP圧縮の上、送信する.<br>
	 */
	public interface Log {
		
		/**
		 * データを書き込む.<br>
		 * 書き込み先はGZIP圧縮ストリーム.<br>
		 */
		void put(OutputStream os)
		throws IOException;
	}
	
	/**
	 * AiWログ送信
	 */
	private class LogAiw implements Log {
		
		/** AiWステータス */
		private AiwLog.AiwStat aiwStat;
		
		private LogAiw() {
		}
		
		/**
		 * ログ情報セット.<br>
		 * @param aiw AiW情報
		 */
		private void setAiw(final AiwLog.AiwStat aiw) {
			aiwStat = aiw;
		}
		
		/**
		 * ログ情報出力.<br>
		 * @param os 書き込み先
		 * @exception IOException ストリーム操作による。
		 */
		public void put(final OutputStream os)
		throws IOException {
			assert aiwStat != null;
			// Characters are encoded as Windows-31J before compression.
			final Writer wtr = new OutputStreamWriter(os, DEF_CHARENC);
			wtr.write("<?xml version=\"1.0\" encoding=\"shift_jis\"?>\n");
			aiwStat.getData().toXml(wtr);
			// Flushing pushes buffered characters into the gzip stream; closing the writer would
			// also close that stream before send calls finish.
			wtr.flush();
			// Cleared after writing, so each send needs a fresh setAiw.
			aiwStat = null;
		}
	}
	
	/**
	 * ストリーム形式のログ送信
	 */
	private class LogStream implements Log {
		
		private LogStream() {
		}
		
		/** XMLデータ */
		private InputStream xml;
		
		/**
		 * ログ情報セット.<br>
		 * @param stm 読み込み元
		 */
		private void setStream(final InputStream stm) {
			xml = stm;
		}
		
		/** バッファ */
		private byte[] buff = new byte[LEN_BYTEBUFF];
		
		
		/**
		 * ログ情報出力.<br>
		 * @param os 書き込み先
		 * @exception IOException ストリーム操作による。
		 */
		public void put(final OutputStream os)
		throws IOException {
			
			assert xml != null;
		
			int len;
			// Bytes are copied unchanged until end of stream; the caller's stream is not closed.
			while ((len = xml.read(buff)) >= 0) {
				os.write(buff, 0, len);
			}
			os.flush();
			// Cleared so a later send cannot reread a stream that was not set again.
			xml = null;
			
		}
		
	}
	
	
	/**
	 * リーダ形式のログデータ送信クラス.<br>
	 * 
	 */
	private class LogReader implements Log {

        /** XMLデータ */
		private Reader xml;
		
		private LogReader() {
		}
		
		/**
		 * ログ情報セット.<br>
		 * @param rdr リーダ
		 */
		private void setReader(final Reader rdr) {
			xml = rdr;
		}
		
		/** バッファ */
		private char[] cbuff = new char[LEN_CHARBUFF];
		
		/**
		 * ログ情報出力.<br>
		 * @param os 書き込み先
		 * @exception IOException ストリーム操作による。
		 */
		public void put(final OutputStream os)
		throws IOException {
			assert xml != null;
			// The reader's characters are encoded as Windows-31J before compression.
			final Writer wtr = new OutputStreamWriter(os, DEF_CHARENC);		
			int len;
			while ((len = xml.read(cbuff)) >= 0) {
				wtr.write(cbuff, 0, len);
			}
			// Flushes without closing, which would also close the gzip stream before send calls
			// finish.
			wtr.flush();
			xml = null;	// リーダは変動するのでクリア
		}
	}
}
