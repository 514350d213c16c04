/*
 * Lets the servlet chain read a compressed request body as plain bytes, through both
 * getInputStream and getReader. Gzip bodies are read through GZIPInputStream and raw-deflate
 * bodies through InflaterInputStream; any other request goes down the chain unchanged. The
 * inflating stream wraps the original input, is created before the chain runs and is closed once
 * the chain returns. The chain must therefore finish reading the body inside doFilter.
 */
package ncr.realgate.servlet.filter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ReadListener;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * Inflates the bodies that DataSenderUI marks by their content type only:
 * application/x-armis-zipped (gzip) and application/x-armis-deflated (raw deflate). The content
 * type is passed on as sent.
 */
public class InflateFilter implements Filter {

	static final String DEFAULT_CHAR_ENCODE = "Windows-31J";

	public void init( FilterConfig initFilterConfig ) {
	}
	public void destroy() {
	}

	public void doFilter( ServletRequest request, ServletResponse response, FilterChain chain )
		throws IOException, ServletException
	{
		String type = request.getContentType();
		InputStream in;
		// Set only in the raw-deflate case, because InflaterInputStream does not end an Inflater
		// it was given, so the finally block ends it to release its native memory.
		Inflater inflater = null;
		if ( "application/x-armis-zipped".equals(type) ) {
			in = new GZIPInputStream( request.getInputStream() );
		} else if ( "application/x-armis-deflated".equals(type) ) {
			in = new InflaterInputStream( request.getInputStream(), inflater = new Inflater(true) );
		} else {
			chain.doFilter(request, response);
			return;
		}
		// Both getInputStream and every reader from getReader read from this one stream, so they
		// share one read position.
		final InflatedStream stream = new InflatedStream(in);
		try {
		chain.doFilter( new HttpServletRequestWrapper( (HttpServletRequest)request ) {
			public ServletInputStream getInputStream() {
				return stream;
			}
			public BufferedReader getReader() throws IOException {
				String charEnc = getCharacterEncoding();
				return new BufferedReader( new InputStreamReader( stream, charEnc == null ? DEFAULT_CHAR_ENCODE : charEnc ) );
			}
		}, response );
		} finally {
			try {
				in.close();
			} finally {
				if ( inflater != null ) {
					inflater.end();
				}
			}
		}
	}

	static class InflatedStream extends ServletInputStream {
		InputStream in;
		boolean finished = false;
		InflatedStream( InputStream in ) {
			this.in = in;
		}
		public int read() throws IOException {
			int b = in.read();
			// Any read that returns -1 sets finished; a later read that returns data clears it
			// again.
			finished = b < 0;
			return b;
		}
		public int read( byte[] b, int off, int len ) throws IOException {
			int n = in.read(b, off, len);
			finished = n < 0;
			return n;
		}
		public boolean isFinished() {
			return finished;
		}
		public boolean isReady() {
			return true;
		}
		public void setReadListener( ReadListener l ) {
		}
	}
}
