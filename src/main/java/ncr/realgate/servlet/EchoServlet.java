/*
 * Test servlet: GET sends an XML document of repeated A-to-Z lines, and POST echoes the request
 * body back as Windows-31J text.
 */
package ncr.realgate.servlet;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EchoServlet extends HttpServlet {
    protected void doGet(HttpServletRequest req, HttpServletResponse resp)
	    throws ServletException, IOException
    {
	PrintWriter w = resp.getWriter();
	// Number of lines to send; a missing or non-numeric count keeps 1000, and zero or a negative
	// count gives an empty data element.
	int loop = 1000;
	String count = req.getParameter("count");
	if (count != null) {
	    try {
		loop = Integer.parseInt(count);
	    } catch (NumberFormatException e) {
		// keep the default count
	    }
	}
	w.println("<?xml version=\"1.0\"?>");
	w.print("<data>");
	for (int i = 0; i < loop; i++) {
	    for (char c = 'A'; c <= 'Z'; c++) {
		w.print(c);
	    }
	    w.println();
	}
	w.print("</data>");
    }

    protected void doPost(HttpServletRequest req, HttpServletResponse resp)
	    throws ServletException, IOException
    {
	resp.setContentType("text/plain; charset=Windows-31J");
	PrintWriter w = resp.getWriter();
	Reader r = req.getReader();
	int c;
	// Copies one character at a time until read returns -1 at the end of the body.
	while ((c = r.read()) >= 0) {
	    w.write(c);
	}
	w.close();
    }
}
