/*
 * Chooses per request whether to encrypt the response body. `init` reads configurable parameter
 * names and defaults, then `doFilter` pulls store, terminal, transaction and cipher numbers from
 * the query string. When all four are usable, the filter hands the chain an
 * `EncryptionResponseWrapper` keyed by store, terminal and transaction and finishes that wrapper
 * afterwards. Otherwise the request passes through untouched.
 */
package ncr.realgate.servlet.filter;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EncryptionFilter implements Filter {
	FilterConfig filterConfig;
	String storeIdKey;
	int    storeIdDefault;
	String terminalIdKey;
	int    terminalIdDefault;
	String txIdKey;
	int    txIdDefault;
	int    debugLevel;
	String cipherKey;
	int    cipherDefault;

	/**
	 * A missing init parameter yields the supplied default name.
	 */
	private String getKeyName( FilterConfig cfg, String key, String defaultValue ) {
		String s = cfg.getInitParameter( key );
		return ( s == null ) ? defaultValue : s;
	}
	/**
	 * A missing or non-integer init parameter yields the default, so "abc" behaves like no
	 * setting.
	 */
	private int getKeyValue( FilterConfig cfg, String key, int defaultValue ) {
		String s = cfg.getInitParameter( key );
		try {
			return ( s == null ) ? defaultValue : Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
	/**
	 * The store and terminal defaults are -1 and the cipher default is 0, so without query values
	 * the check in doFilter routes to the pass-through branch.
	 */
	public void init( FilterConfig initFilterConfig ) {
		filterConfig = initFilterConfig;
		storeIdKey = getKeyName(initFilterConfig,"storeIdKey","STOREID");
		terminalIdKey = getKeyName(initFilterConfig,"terminalIdKey","TERMID");
		txIdKey = getKeyName(initFilterConfig,"txIdKey","TXID");
		storeIdDefault = getKeyValue(initFilterConfig,"storeIdDefault",-1);
		terminalIdDefault = getKeyValue(initFilterConfig,"terminalIdDefault",-1);
		txIdDefault = getKeyValue(initFilterConfig,"txIdDefault",0);
		debugLevel = getKeyValue(initFilterConfig,"debug",0);
		cipherKey = getKeyName(initFilterConfig,"cipherKey","CIPHER");
		cipherDefault = getKeyValue(initFilterConfig,"cipherDefault",0);
	}
	public void destroy() {
	}
	/**
	 * Lazily matches `word=word` pairs ended by `&` or end of input. Values holding other
	 * characters, such as a minus sign, never match, so negative numbers cannot be supplied.
	 */
	static final Pattern queryPattern = Pattern.compile("(\\w+?)=(\\w+?)(&|\\z)");
	public void doFilter( ServletRequest request, ServletResponse response, FilterChain chain )
		throws IOException, ServletException
	{
		ServletContext context = filterConfig.getServletContext();
		if ( debugLevel>0 ) {
			context.log("enter EncryptionFilter");
		}
		int storeId = storeIdDefault;
		int terminalId = terminalIdDefault;
		int txId = txIdDefault;
		int cipher = cipherDefault;
		if ( request instanceof HttpServletRequest ) {
			String query = ( (HttpServletRequest)request).getQueryString();
			if ( query != null ) {
				if ( debugLevel>0 ) {
					context.log("query="+query);
				}
				Matcher matcher = queryPattern.matcher(query);
				while ( matcher.find() ) {
					String key = matcher.group(1);
					String val = matcher.group(2);
					try {
						if ( key.equals(storeIdKey) ) {
							storeId = Integer.parseInt(val);
						} else if ( key.equals(terminalIdKey) ) {
							terminalId = Integer.parseInt(val);
						} else if ( key.equals(txIdKey) ) {
							txId = Integer.parseInt(val);
						} else if ( key.toUpperCase().equals(cipherKey) ) {
							cipher = Integer.parseInt(val);
						}
					} catch (NumberFormatException e) {
					}
				}
			}
		}
		if ( debugLevel>0 ) {
			context.log("EncryptionFilter args="+storeId+","+terminalId+","+txId);
		}
		// For example, `STOREID=12&TERMID=3&TXID=0&CIPHER=1` passes this check because txId may be
		// zero but the other three must be positive.
		if ( storeId <= 0 || terminalId <= 0 || txId < 0 || cipher <= 0) {
			chain.doFilter(request, response);
		} else {
			if ( response instanceof HttpServletResponse ) {
				EncryptionResponseWrapper encResponse = new EncryptionResponseWrapper( ((HttpServletResponse)response) ) ;
				encResponse.setKey(storeId, terminalId, txId);
				try {
					if ( debugLevel>0 ) {
						context.log("start filter");
					}
					chain.doFilter(request, encResponse);
					if ( debugLevel>0 ) {
						context.log("end filter");
					}
				} finally {
					encResponse.finishResponse();
				}
			}
			if ( debugLevel>0 ) {
				context.log("exit EncryptionFilter");
			}
		}
	}
}
