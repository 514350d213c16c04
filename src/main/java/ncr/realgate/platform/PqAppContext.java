/*
 * Extends AppContext with an output stream for inquiry results and a report list that is created,
 * appended to and cleared.
 */
package ncr.realgate.platform;

import java.io.OutputStream;
import java.util.LinkedList;
import java.util.ListIterator;

public interface PqAppContext extends AppContext{
	public void setPqOutputStream(OutputStream os);
	public OutputStream getPqOutputStream();
	public LinkedList createInqOutReports();
	public void    inqOutReport(ListIterator newReport);
	public void    clearInqOutReports();
}
