/*
 * Data accessor that also exposes SAX content and error handlers.
 */
package ncr.realgate.platform;

import org.xml.sax.ContentHandler;
import org.xml.sax.ErrorHandler;

public interface TxAccessorBase extends DataAccessorBase{
	public ContentHandler getContentHandler();
	public ErrorHandler getErrorHandler();
}
