package ncr.realgate.servlet.filter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import ncr.realgate.platform.tx.TxCipherOutputStream;

/**
 * Response of EncryptionFilter: the servlet's output is held and, at finishResponse, written to
 * the client enciphered with the store, terminal and transaction key, as TxCipherOutputStream
 * writes it (EncryptedData, CipherData, CipherValue around the Base64 of the cipher text).
 */
public class EncryptionResponseWrapper extends HttpServletResponseWrapper {
	int storeId;
	int terminalId;
	int txId;
	ByteArrayOutputStream body = new ByteArrayOutputStream();
	ServletOutputStream stream = null;
	PrintWriter writer = null;

	public EncryptionResponseWrapper( HttpServletResponse response ) {
		super(response);
	}

	public void setKey( int storeId, int terminalId, int txId ) {
		this.storeId = storeId;
		this.terminalId = terminalId;
		this.txId = txId;
	}

	public ServletOutputStream getOutputStream() throws IOException {
		if ( writer != null ) throw new IllegalStateException("getWriter() already been called");
		if ( stream == null ) {
			stream = new ServletOutputStream() {
				public void write( int b ) {
					body.write(b);
				}
				public void write( byte[] b, int off, int len ) {
					body.write(b, off, len);
				}
				public boolean isReady() {
					return true;
				}
				public void setWriteListener( WriteListener l ) {
				}
			};
		}
		return stream;
	}

	public PrintWriter getWriter() throws IOException {
		if ( writer == null ) {
			if ( stream != null ) throw new IllegalStateException("getOutputStream() already been called");
			writer = new PrintWriter( new OutputStreamWriter( body, getCharacterEncoding() ) );
		}
		return writer;
	}

	/** The length changes with the enciphering, so the servlet's length is not passed on. */
	public void setContentLength( int len ) {
	}

	public void flushBuffer() throws IOException {
		if ( writer != null ) writer.flush();
	}

	/**
	 * Enciphers what the servlet wrote and sends it to the client.
	 */
	public void finishResponse() throws IOException {
		if ( writer != null ) writer.flush();
		TxCipherOutputStream os = TxCipherOutputStream.newInstance(storeId, terminalId, txId, getResponse().getOutputStream());
		os.startEncryption();
		body.writeTo(os);
		os.endEncryption((byte)' ');
		os.finish();
	}
}
