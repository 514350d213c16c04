/*
 * Redirects requests from test terminals away from selected servlets. Init parameters map servlet
 * paths to redirect URLs. For a mapped path, `doFilter` reads up to 300 leading body bytes and
 * looks there for `TermID = "digits"`. A terminal number from 9800 through 9899 triggers a
 * redirect. Otherwise the request continues wrapped in `DummyRequestWrapper`, whose stream replays
 * the sampled bytes before the remaining original input, so the consumed sample is not lost.
 */
package ncr.realgate.servlet.filter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

public class TestOnlineFilter implements Filter {

	static final String DEFAULT_CHAR_ENCODE = "Windows-31J";

	/**
	 * Keyed by servlet path and filled from every init parameter except `debug`.
	 */
	private Map redirectUrls = new HashMap();

	private static final int SAMPLING_LEN = 300;
	static final int TEST_START = 9800;
	static final int TEST_LAST = 9899;

	private int debugLevel = 0;
	private static final String KEY_DEBUG = "debug";

	private int getKeyValue( FilterConfig cfg, String key, int defaultValue ) {
		String s = cfg.getInitParameter( key );
		try {
			return ( s == null ) ? defaultValue : Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
	FilterConfig filterConfig;
	public void init( FilterConfig initFilterConfig ) {
		if ( initFilterConfig != null ) {
			filterConfig = initFilterConfig;
			debugLevel = getKeyValue(initFilterConfig, KEY_DEBUG, 0);
			for ( Enumeration e = initFilterConfig.getInitParameterNames() ; e.hasMoreElements() ; ) {
				String nm = (String)e.nextElement();
				if ( nm.equals(KEY_DEBUG) ) continue;
				redirectUrls.put( nm, initFilterConfig.getInitParameter(nm) );
			}
		}
	}
	public void destroy() {
	}

	public void doFilter( ServletRequest request, ServletResponse response, FilterChain chain )
		throws IOException, ServletException
	{
		if ( !( response instanceof HttpServletResponse ) ) {
			chain.doFilter(request, response);
			return;
		}
		if ( !(request instanceof HttpServletRequest) ) {
			chain.doFilter(request, response);
			return;
		}
		String servletPath = ((HttpServletRequest)request).getServletPath();
		// The context is fetched only when debugging, and every later use sits behind the same
		// debugLevel check.
		ServletContext context = null;
		if ( debugLevel > 0 ) {
			context = filterConfig.getServletContext();
			context.log("TestOnlineFilter:"+servletPath);
		}
		String redirectUrl = (String)redirectUrls.get( servletPath );
		if ( redirectUrl == null ) {
			// don't filter
			chain.doFilter(request, response);
			return;
		}
		ServletInputStream inputStream = request.getInputStream();
		byte[] buff = new byte[SAMPLING_LEN];
		int n;
		int bufflen = 0;
		// sampling
		while ( bufflen < SAMPLING_LEN ) {
			n = inputStream.read(buff,bufflen,SAMPLING_LEN-bufflen);
			if ( n < 0 ) break;
			bufflen += n;
		}

		// search TermID
		int off=0;
		// The scan starts at index 12 and stops 8 bytes early. After `TermID` it skips spaces,
		// needs `=`, skips spaces, then needs `"`. Any other byte abandons that candidate, and off
		// is left at the first digit position.
		search:
		for ( int i=12; i<bufflen-8 ; ++i ) {
			if ( buff[i]=='T' && buff[i+1]=='e' && buff[i+2]=='r' &&
				 buff[i+3]=='m' && buff[i+4]=='I' && buff[i+5]=='D'   ) {
				scan:
				for ( int j=i+6; j<bufflen-3; ++j ) {
					if      ( buff[j]==' ' ) continue; // skip
					else if ( buff[j]=='=' ) {
						for ( int k=j+1; k<bufflen-3; ++k ) {
							if      ( buff[k]==' ' ) continue; // skip
							else if ( buff[k]=='"' ) {
								off = k+1;
								break search;
							}
							else break scan;
						}
					} else break;
				}
			}
		}

		// parse TermID digits
		if ( off > 0 ) {
			// Parsing stops at the first non-digit, so `"9812"` gives 9812. An opening quote with
			// no digits after it gives 0.
			int termid=0;
			for ( int j=off; j<bufflen; ++j ) {
				if ( buff[j]>='0' && buff[j]<='9' ) {
					termid *= 10;
					termid += (int)(buff[j]-'0');
				}
				else break;
			}
			if ( debugLevel > 0 ) {
				context.log("TestOnlineFilter: termID="+termid);
			}
			// Only terminal numbers from 9800 to 9899 inclusive are redirected. Anything else, or
			// no TermID in the sample, continues down the chain.
			if ( termid >= TEST_START && termid <= TEST_LAST ) {
				// do not pass.
				((HttpServletResponse)response).sendRedirect(redirectUrl);
				return;
			}
		}

		// create wrapped request and send it to chain
		chain.doFilter( new DummyRequestWrapper( (HttpServletRequest)request, inputStream, buff, bufflen ), response );
	}

	/**
	 * Replaces body access on the wrapped request so that both the stream and the reader start
	 * with the saved sample.
	 */
	static class DummyRequestWrapper extends HttpServletRequestWrapper {
		HttpServletRequest origRequest;
		ServletInputStream origStream;
		ServletInputStream stream = null;
		BufferedReader reader = null;
		byte[] buff;
		int buffLen;

		DummyRequestWrapper(HttpServletRequest rq, ServletInputStream stm, byte[] b, int len) {
			super(rq);
			origRequest = rq;
			origStream = stm;
			buff = b;
			buffLen = len;
		}

		public ServletInputStream getInputStream() throws IOException {
			if ( stream != null ) return stream;
			// As with a plain request, choosing one of getInputStream or getReader locks out the
			// other, and repeat calls return the same object.
			if ( reader != null ) throw new IllegalStateException("getReader() already been called");
			stream = createInputStream();
			return stream;
		}

		public BufferedReader getReader() throws IOException {
			if ( reader != null ) return reader;
			if ( stream != null ) throw new IllegalStateException("getInputStream() already been called");
			String charEnc = origRequest.getCharacterEncoding();
			// Falls back to Windows-31J when the request declares no encoding.
			if ( charEnc == null ) charEnc = DEFAULT_CHAR_ENCODE;
			reader = new BufferedReader( new InputStreamReader(  createInputStream(), charEnc ) );
			return reader;
		}

		ServletInputStream createInputStream() throws IOException {
			return new DummyInputStream();
		}
		class DummyInputStream extends ServletInputStream {
			int offset=0;
			public void close() throws IOException {
				origStream.close();
			}
			public int read() throws IOException {
				if ( offset < buffLen ) {
					return buff[offset++] & 0xff;
				} else {
					return origStream.read();
				}
			}
			/**
			 * The stream is finished only after the sample is used up and the underlying stream
			 * also reports finished.
			 */
			public boolean isFinished() {
				return offset >= buffLen && origStream.isFinished();
			}
			/**
			 * Buffered bytes count as ready even when the underlying stream is not.
			 */
			public boolean isReady() {
				return offset < buffLen || origStream.isReady();
			}
			public void setReadListener( javax.servlet.ReadListener l ) {
				origStream.setReadListener( l );
			}
			public int read( byte[] b ) throws IOException {
				return read( b, 0, b.length );
			}
			/**
			 * While sample bytes remain, only they are returned, so a call may read fewer bytes
			 * than requested. For example, 100 bytes left against len 300 returns 100, and only
			 * the next call reaches the original stream.
			 */
			public int read( byte[]b, int off, int len) throws IOException {
				if ( offset < buffLen ) {
					int oldoffset = offset;
					int i=0;
					while ( offset < buffLen && i < len ) {
						b[off+i] = buff[offset];
						++i;
						++offset;
					}
					return (offset-oldoffset);
				} else {
					return origStream.read(b,off,len);
				}
			}
		}
	}
}
