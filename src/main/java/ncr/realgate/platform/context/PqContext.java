/*
 * Holds an output stream and a report list for one context. The list must be created with
 * createInqOutReports before reports are appended, and clearInqOutReports drops it so that appends
 * fail until it is created again.
 */
package ncr.realgate.platform.context;

import java.io.OutputStream;
import java.util.LinkedList;
import java.util.ListIterator;

class PqContext {
    private LinkedList outreports = null;
    private OutputStream pqos = null;

    public void setPqOutputStream(OutputStream os) {
        pqos = os;
    }

    public OutputStream getPqOutputStream() {
        return pqos;
    }


    /**
     * Reuses the existing list by clearing it, so a list returned by an earlier call is emptied as
     * well.
     */
    public LinkedList createInqOutReports() {
        if (outreports == null) {
            outreports = new LinkedList();
        } else {
            outreports.clear();
        }
        return outreports;
    }

    /**
     * Drains the iterator into the list. For example, an iterator over [a, b] appended to [x]
     * gives [x, a, b].
     */
    public void inqOutReport(ListIterator newReport) {
        if (outreports == null) {
            throw new NullPointerException("You must call createInqOutReports() first.");
        }
        if (newReport == null) {
            throw new NullPointerException("newReport is null.");
        }
        while(newReport.hasNext()) {
            outreports.add(newReport.next());
        }
    }
    
    /**
     * Sets the list to null rather than emptying it.
     */
    public void clearInqOutReports() {
        outreports = null;
    }
}
