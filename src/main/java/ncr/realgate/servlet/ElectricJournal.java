/*
 * Logger servlet whose XML replies use the RealEJ top element with a status element, using CRLF
 * line endings.
 */
package ncr.realgate.servlet;

import java.io.IOException;
import java.io.PrintWriter;

public class ElectricJournal extends LoggerServlet {
    static final String myName = "RealEJ";

    protected void writeXML(PrintWriter wtr, int status, CharSequence message) throws IOException {
	wtr.print("<?xml version=\"1.0\" encoding=\"shift_JIS\"?>\r\n<RealEJ>\r\n  <status>");
	// Status 0 writes just "0"; any other status is followed by a message element nested inside
	// status, left empty when message is null.
	if (status == 0) {
	    wtr.print("0");
	} else {
	    wtr.print(status);
	    wtr.print("<message>");
	    if (message != null) {
		wtr.print(message);
	    }
	    wtr.print("</message>");
	}
	wtr.print("</status>\r\n</RealEJ>");
	wtr.flush();
    }

    protected String getTopElementName() {
	return myName;
    }
}
